/*
 * Drives the week reward dialog through MainScreen's week icon with a TestHelper whose clock the
 * test moves. It claims day 1, tries day 2 an hour later, and claims day 2 a day and a minute
 * after the first claim. After each clock change GameUtils.setServerTime receives the helper's
 * time and the dialog is reopened, so its buttons are built against the new time. The number of
 * claimed days is the part of the stored week reward before the first colon.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.WeekRewardDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;

import org.junit.Test;

public class WeekRewardDialogTest {

	/** Opens the week reward as MainScreen's week icon does (after closing it if shown). */
	private static WeekRewardDialog open(MainScreen main) {
		WeekRewardDialog shown = GdxTestApp.find(main.stage, WeekRewardDialog.class);
		// Hides any open dialog first, so the find below returns the one the icon opens rather
		// than the earlier one.
		if (shown != null) shown.hide(null);
		GdxTestApp.tap(GdxTestApp.icon(main.stage, "weekReward"));
		return GdxTestApp.find(main.stage, WeekRewardDialog.class);
	}

	private static int claimedDays() throws Exception {
		// Only the part before the first colon is parsed as the number of claimed days.
		return Integer.parseInt(DataManager.getInstance().getWeekReward().split(":")[0]);
	}

	/** MainScreen's week icon: day 1 grants its 1000 jewels once; day 2 is refused within 24 hours of the day 1
	 *  claim and grants its 10,000,000 gold once that time has passed. */
	@Test
	public void dayOneIsGrantedOnceAndDayTwoWaitsForItsTime() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		// A fixed start time, so the offsets below are exact distances from the day 1 claim.
		long day1 = GdxTestApp.noon(2024, Calendar.MARCH, 10);
		helper.time = day1;
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				dm.removeDataMap("weekReward"); // no day claimed yet
				// The server time is set from the helper before MainScreen is built, so the first
				// dialog sees the same clock.
				GameUtils.setServerTime(helper.getCurrentTime());
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				long jewel = Long.parseLong(dm.getJewel(false));

				WeekRewardDialog dialog = open(main);
				ImageTextButton first = dialog.findActor("rewardBtn_0");
				assertFalse(first.isDisabled());
				assertTrue(dialog.<ImageTextButton>findActor("rewardBtn_1").isDisabled());
				GdxTestApp.tap(first);
				assertEquals(1, claimedDays());
				assertEquals(jewel + 1000, Long.parseLong(dm.getJewel(false)));
				// Unchanged counts after a second tap show day 1 cannot be claimed twice.
				GdxTestApp.tap(first);
				assertEquals(1, claimedDays());
				assertEquals(jewel + 1000, Long.parseLong(dm.getJewel(false)));

				// an hour later day 2 is shown disabled and its claim is refused
				helper.time = day1 + 3_600_000L;
				GameUtils.setServerTime(helper.getCurrentTime());
				dialog = open(main);
				ImageTextButton second = dialog.findActor("rewardBtn_1");
				assertTrue(second.isDisabled());
				long gold = Long.parseLong(dm.getGold(false));
				// Fires the change event directly, past the disabled state, so it is the claim
				// handler's own time check that refuses it.
				second.fire(new ChangeListener.ChangeEvent());
				assertEquals(1, claimedDays());
				assertEquals(gold, Long.parseLong(dm.getGold(false)));

				// the next day
				helper.time = day1 + 86_400_000L + 60_000L;
				// 86,400,000 ms is 24 hours, plus 60,000 ms makes it one minute past the end of
				// the waiting time.
				GameUtils.setServerTime(helper.getCurrentTime());
				dialog = open(main);
				second = dialog.findActor("rewardBtn_1");
				assertFalse(second.isDisabled());
				GdxTestApp.tap(second);
				assertEquals(2, claimedDays());
				// Day 2 adds exactly 10,000,000 gold to the amount read before the refused
				// attempt.
				assertEquals(gold + 10_000_000L, Long.parseLong(dm.getGold(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
