/*
 * Plays the ordeal mode through the real game: OrdealDialog is opened from a MainScreen, one round
 * is played in OrdealScreen by removing every spawned monster each frame, and the stored raid row
 * and gold are checked after the claim and after the next day's "Finish Now". Each step runs on
 * the render thread through GdxTestApp.run. Between steps, renderUntil waits for the screen change
 * or for the day's reset. The server clock is set from the shared helper, so moving helper.time by
 * DAY and setting the server time again moves the game to the next day.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.OrdealDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleOrdealActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class OrdealScreenTest {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000).
	 */
	private static final long DAY = 86_400_000L;

	/** OrdealDialog: with no round cleared "Finish Now" is refused; a round cleared in OrdealScreen is stored
	 *  and its row's claim pays the round's reward once; on the next day "Finish Now" clears the rounds again
	 *  and OrdealRewardDialog grants the unclaimed ones. */
	@Test
	public void aClearedRoundIsStoredAndPaysOnce() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// Round 1's gold reward in ordealTbl; both the row's claim and the next day's "Finish Now"
		// are expected to pay exactly this.
		long reward = GdxTestApp.call(() -> DataManager.getInstance().getDefenceJson().get("ordealTbl").get("reward").get("1").getLong("reward"));

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				helper.time = System.currentTimeMillis();
				GameUtils.setServerTime(helper.getCurrentTime());
				GdxTestApp.setLastClearWave(200);
				// today's ordeal: round 1, ten plays, nothing cleared
				dm.setOrdealTime(GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd"));
				// Last cleared round 0 means nothing is cleared, so the row's claim and "Finish
				// Now" both start disabled.
				dm.setLastOrdealRound(0);

				OrdealDialog dialog = openOrdeal(game);
				ImageTextButton claim = dialog.findActor("rankBtn_1");
				assertTrue(claim.isDisabled());
				ImageButton finishNow = finishNow(dialog);
				assertTrue(finishNow.isDisabled());
				// A tap would not reach a disabled button, so the change event is fired directly;
				// the refusal shows a ToastMessage and leaves the round at 1.
				finishNow.fire(new ChangeListener.ChangeEvent());
				assertNotNull(GdxTestApp.find(dialog.getStage(), ToastMessage.class));
				assertEquals(1, dm.getOrdealRound());

				GdxTestApp.tap(playButton(dialog));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof OrdealScreen);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				OrdealScreen screen = (OrdealScreen) game.getScreen();
				// Starting the play used one of the ten daily plays.
				assertEquals(9, dm.getOrdealCnt());
				// the heroes' part: every spawned monster is taken off the field at once
				for (int i = 0; i < 600 && dm.getOrdealRound() == 1; i++) {
					for (MonsterActor m : screen.monsterActorPoolArr) m.remove();
					screen.monsterActorPoolArr.clear();
					screen.render(0.5f);
				}
				assertEquals(2, dm.getOrdealRound());
				assertEquals(1, dm.getLastOrdealRound());
				// An empty clearTime marks a round that is cleared but not yet claimed; the claim
				// turns it into "Y".
				assertEquals("", clearTime(1));

				// back on the main screen the round's row pays once
				OrdealDialog dialog = openOrdeal(game);
				ImageTextButton claim = dialog.findActor("rankBtn_1");
				assertFalse(claim.isDisabled());
				long gold = Long.parseLong(dm.getGold(false));
				GdxTestApp.tap(claim);
				assertEquals(gold + reward, Long.parseLong(dm.getGold(false)));
				assertEquals("Y", clearTime(1));
				// A second change event, which bypasses the button's state, must leave the gold as
				// it is.
				claim.fire(new ChangeListener.ChangeEvent());
				assertEquals(gold + reward, Long.parseLong(dm.getGold(false)));

				// the next day
				helper.time += DAY;
				GameUtils.setServerTime(helper.getCurrentTime());
				openOrdeal(game);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The wait ends when the stored ordeal date equals this new day's date, and that reset
		// also gives back ten plays.
		long today = GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd");
		GdxTestApp.renderUntil(game, () -> DataManager.getInstance().getOrdealTime() == today);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				MainScreen main = (MainScreen) game.getScreen();
				OrdealDialog dialog = (OrdealDialog) main.mapDialog.get("ordealDialog");
				assertEquals(10, dm.getOrdealCnt());
				long gold = Long.parseLong(dm.getGold(false));
				ImageButton finishNow = finishNow(dialog);
				assertFalse(finishNow.isDisabled());
				GdxTestApp.tap(finishNow);
				// "Finish Now" asks first; the claimed state stays "Y" while it pays round 1's
				// reward again and uses up every play.
				GdxTestApp.tap(GdxTestApp.okButton()); // the confirm dialog's Done button

				assertNotNull(dialog.ordealRewardDialog.getStage());
				assertEquals(gold + reward, Long.parseLong(dm.getGold(false)));
				assertEquals("Y", clearTime(1));
				assertEquals(2, dm.getOrdealRound());
				assertEquals(0, dm.getOrdealCnt());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A new MainScreen (as after a battle) and its ordeal button. Render thread. */
	private static OrdealDialog openOrdeal(GdxGame game) {
		// A fresh MainScreen stands in for the return from a battle; from any other screen the
		// current one is left to GdxTestApp.mainScreen.
		if (game.getScreen() instanceof MainScreen) game.setScreen(new MainScreen(game, 'O'));
		MainScreen main = GdxTestApp.mainScreen(game);
		GdxTestApp.tap(GdxTestApp.find(main.stage, BattleOrdealActor.class));
		return (OrdealDialog) main.mapDialog.get("ordealDialog");
	}

	/** The play button and "Finish Now" are the dialog's own ImageButtons, in that order. */
	private static ImageButton playButton(OrdealDialog dialog) {
		// The first ImageButton among the dialog's children, taken in child order.
		return (ImageButton) dialog.getChildren().select(a -> a instanceof ImageButton).iterator().next();
	}

	private static ImageButton finishNow(OrdealDialog dialog) {
		ImageButton last = null;
		// Keeps the last ImageButton child, or null when the dialog has none.
		for (Object a : dialog.getChildren().select(a -> a instanceof ImageButton)) last = (ImageButton) a;
		return last;
	}

	private static String clearTime(int round) throws Exception {
		// Raid rows are keyed by the AES-encrypted "ordeal" + round; null comes back when the row
		// does not exist.
		DatabaseCursor c = DataManager.getInstance().getDataInfo("raid", "clearTime",
				"id='" + EncryptUtils.getInstance().encryptAES("ordeal" + round) + "'");
		return c.next() ? c.getString("clearTime") : null;
	}
}
