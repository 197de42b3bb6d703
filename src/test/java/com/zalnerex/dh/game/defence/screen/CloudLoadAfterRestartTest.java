/*
 * Saves gold to the cloud from the settings dialog, changes the local gold and starts a second
 * game whose helper clock is three hours later. At three hours the load only adds a toast and
 * shows no OK dialog. Once later.time moves past four hours, the load confirms, runs LodingScreen
 * and restores the saved gold and save time. The clock comes from TestHelper.time, and the second
 * game's clock is changed mid-test to cross the four-hour line.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class CloudLoadAfterRestartTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3_600_000L;

	/** SettingDialog's cloud save, a restart (a new stand-in on the same save folder), then its load: refused within
	 *  4 hours of the save, and past them the saved gold comes back. */
	@Test
	public void aCloudSaveIsLoadedAfterARestart() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		// Starting 5 hours in the past keeps every test time before the real clock; the latest,
		// save plus 4 hours 1 minute, is still 59 minutes earlier.
		helper.time = System.currentTimeMillis() - 5 * HOUR;
		GdxGame game = GdxTestApp.startGame(helper);
		long[] gold = new long[1];
		GdxTestApp.run(() -> {
			try {
				DataManager.getInstance().setGold(true, 1_000);
				// gold[0] is the gold at save time, which the load must bring back.
				gold[0] = Long.parseLong(DataManager.getInstance().getGold(false));
				SettingDialog setting = openSetting(game);
				ImageTextButton save = GdxTestApp.textButton(setting, GameUtils.getLocale().get("other.save"));
				save.fire(new ChangeListener.ChangeEvent()); // signs in
				save.fire(new ChangeListener.ChangeEvent());
				// The OK button confirms the save.
				GdxTestApp.okButton().fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The save is done once its stored time equals the test clock.
		GdxTestApp.renderUntil(game, () -> DataManager.getInstance().getSaveDataTime() == helper.time);
		GdxTestApp.run(() -> {
			try {
				// The restart expects gold[0] + 5000, so this unsaved change is what the load must
				// undo.
				DataManager.getInstance().setGold(true, 5_000);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		GdxTestApp.TestHelper later = new GdxTestApp.TestHelper();
		// Three hours after the save is inside the four-hour lock.
		later.time = helper.time + 3 * HOUR;
		GdxGame restarted = GdxTestApp.startGame(later);
		assertEquals(gold[0] + 5_000, (long) GdxTestApp.call(() -> Long.parseLong(DataManager.getInstance().getGold(false))));
		SettingDialog[] setting = new SettingDialog[1];
		// The toast count before the load lets a new toast be detected.
		int[] toasts = new int[1];
		GdxTestApp.run(() -> {
			setting[0] = openSetting(restarted);
			toasts[0] = toasts(setting[0].getStage().getRoot());
			ImageTextButton load = GdxTestApp.textButton(setting[0], GameUtils.getLocale().get("other.load"));
			load.fire(new ChangeListener.ChangeEvent()); // signs in
			load.fire(new ChangeListener.ChangeEvent());
		});
		// 3 hours after the save: the time remaining is shown and no load is offered
		GdxTestApp.renderUntil(restarted, () -> toasts(setting[0].getStage().getRoot()) > toasts[0]);
		assertTrue(GameUtils.commonOkDialog == null || GameUtils.commonOkDialog.getStage() == null);

		// Four hours and one minute after the save is just past the lock, on the same running
		// game.
		later.time = helper.time + 4 * HOUR + 60_000L;
		GdxTestApp.run(() -> GdxTestApp.textButton(setting[0], GameUtils.getLocale().get("other.load")).fire(new ChangeListener.ChangeEvent()));
		GdxTestApp.renderUntil(restarted, () -> GameUtils.commonOkDialog != null && GameUtils.commonOkDialog.getStage() != null);
		GdxTestApp.run(() -> GdxTestApp.okButton().fire(new ChangeListener.ChangeEvent()));
		GdxTestApp.renderUntil(restarted, () -> restarted.getScreen() instanceof LodingScreen);
		GdxTestApp.renderUntil(restarted, () -> !(restarted.getScreen() instanceof LodingScreen)); // the game starts again on the loaded save
		GdxTestApp.run(() -> {
			assertEquals(gold[0], Long.parseLong(DataManager.getInstance().getGold(false)));
			// The loaded save keeps the first game's save time.
			assertEquals(helper.time, (long) DataManager.getInstance().getSaveDataTime());
		});
	}

	/**
	 * Counts ToastMessage actors anywhere below the group, descending into nested groups.
	 */
	private static int toasts(Group group) {
		int n = 0;
		for (Actor a : group.getChildren()) {
			if (a instanceof ToastMessage) n++;
			else if (a instanceof Group) n += toasts((Group) a);
		}
		return n;
	}

	/** As MainScreen's option icon (top right) opens it. Render thread. */
	private static SettingDialog openSetting(GdxGame game) {
		MainScreen main = GdxTestApp.mainScreen(game);
		SettingDialog setting = GdxTestApp.openSettings(main.stage, main.mapDialog);
		assertNotNull(setting.getStage());
		return setting;
	}
}
