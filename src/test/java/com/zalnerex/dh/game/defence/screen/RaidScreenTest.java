package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.dialog.PlayDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class RaidScreenTest {

	/** PlayDialog's raid tab: the level above the last cleared one is refused; clearing the open level in
	 *  RaidScreen raises that level's boss exp and opens the next level; until the boss's cooldown (server time)
	 *  has run, its play button stays shut and a play is refused. */
	@Test
	public void clearingARaidLevelRaisesItsExpAndOpensTheNext() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// Arrays carry the raid id and the start exp across the run blocks, since lambdas cannot
		// assign captured locals.
		String[] raid = new String[1];
		int[] exp = new int[1];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				// At least one wave is cleared before the raid tab is opened.
				if (dm.getDefenceLastClearWave() < 1) dm.setDefenceLastClearWave();
				// a boss whose first level is not cleared yet
				for (JsonValue boss : dm.getDefenceJson().get("raidTbl")) {
					// The first boss whose stored clear level is 0, or which has no row yet.
					if (raid[0] == null && clearLevel(boss.name) == 0) raid[0] = boss.name;
				}
				assertNotNull(raid[0]);
				dm.setRaidLastData(raid[0], 1);
				// Exp before the clear, so the clear must raise it by exactly one.
				exp[0] = exp(levelId(raid[0], 1));
				// Pins the test server time to now; the one minute added later counts from here.
				helper.time = System.currentTimeMillis();
				GameUtils.setServerTime(helper.getCurrentTime());

				PlayDialog dialog = openRaidTab(game);
				ImageButton play = dialog.findActor("btn_" + raid[0]);
				assertFalse(play.isDisabled());
				// The arrow stays on level 1: the level above the last cleared one is not offered.
				GdxTestApp.tap(arrowRight(play));
				assertEquals("Lv 1", levelLabel(play).getText().toString());
				GdxTestApp.tap(play);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Outside run, because the screen switch needs frames to be rendered.
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof RaidScreen);

		GdxTestApp.run(() -> {
			try {
				RaidScreen screen = (RaidScreen) game.getScreen();
				// the heroes' part: every spawned monster is taken off the field at once
				for (int i = 0; i < 600 && GdxTestApp.find(screen.stage, GameClearDialog.class) == null; i++) {
					// Removed from the stage and then from the array, so no monster remains on
					// either.
					for (MonsterActor m : screen.monsterActorPoolArr) m.remove();
					screen.monsterActorPoolArr.clear();
					screen.render(0.5f);
				}
				assertEquals(1, clearLevel(raid[0]));
				assertEquals(exp[0] + 1, exp(levelId(raid[0], 1)));

				// back on the main screen one minute later: the boss is still cooling down
				helper.time += 60_000;
				GameUtils.setServerTime(helper.getCurrentTime());
				PlayDialog dialog = openRaidTab(game);
				ImageButton play = dialog.findActor("btn_" + raid[0]);
				assertTrue(play.isDisabled());
				GdxTestApp.tap(arrowRight(play));
				// Level 2 is offered now, because level 1 has been cleared.
				assertEquals("Lv 2", levelLabel(play).getText().toString());
				// Fired directly, since a tap on a disabled button does nothing. The listener must
				// refuse the play and show a toast.
				play.fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Held before waiting, so the check below proves the play did not leave MainScreen.
		MainScreen main = GdxTestApp.call(() -> (MainScreen) game.getScreen());
		GdxTestApp.renderUntil(game, () -> GdxTestApp.find(main.stage, ToastMessage.class) != null);
		assertSame(main, game.getScreen());
	}

	/** MainScreen's battle button, then the raid tab; the dialog's timers run with one frame. Render thread. */
	private static PlayDialog openRaidTab(GdxGame game) {
		MainScreen main = GdxTestApp.mainScreen(game);
		GdxTestApp.tap(GdxTestApp.find(main.stage, BattleActor.class));
		PlayDialog dialog = (PlayDialog) main.mapDialog.get("playDialog");
		for (Actor tab : dialog.getTitleTable().getChildren()) {
			if (tab instanceof ImageTextButton
					&& ((ImageTextButton) tab).getText().toString().equals(GameUtils.getLocale().get("other.playBoss"))) {
				GdxTestApp.tap(tab);
			}
		}
		// One frame, so the dialog's timers run before the buttons are read.
		game.render();
		return dialog;
	}

	/** The boss card's right arrow (the rightmost arrow on the card of that play button). */
	private static Actor arrowRight(ImageButton play) {
		Actor right = null;
		for (Actor a : play.getParent().getChildren()) {
			// The ImageActor with the largest x on the card.
			if (a instanceof ImageActor && (right == null || a.getX() > right.getX())) right = a;
		}
		return right;
	}

	private static Label levelLabel(ImageButton play) {
		for (Actor a : play.getParent().getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().startsWith("Lv ")) return (Label) a;
		}
		return null;
	}

	private static int clearLevel(String raid) throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfo("raid", "lastClearLevel",
				"id='" + EncryptUtils.getInstance().encryptAES(raid) + "'");
		// No row means level 0. The level is parsed as stored, while exp below is decrypted first.
		return c.next() ? Integer.parseInt(c.getString("lastClearLevel")) : 0;
	}

	private static String levelId(String raid, int level) {
		return DataManager.getInstance().getDefenceJson().get("raidTbl").get(raid).get("levelTbl")
				.get(Integer.toString(level)).getString("id");
	}

	private static int exp(String levelId) throws Exception {
		EncryptUtils ec = EncryptUtils.getInstance();
		DatabaseCursor c = DataManager.getInstance().getDataInfoId("raidExp", "exp", ec.encryptAES(levelId));
		// A missing row counts as 0 exp.
		return c.next() ? Integer.parseInt(ec.decryptAES(c.getString("exp"))) : 0;
	}
}
