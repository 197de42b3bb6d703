package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.DailyRewardDialog;
import com.zalnerex.dh.game.defence.manager.DailyRewardActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class DailyRewardClockTest {

	/** MainScreen's top-bar clock counts the day's play time down, is marked ready at 00:00 and opens DailyRewardDialog
	 *  on a tap; its Claim button pays the listed gold once and moves on to the next reward's countdown. */
	@Test
	public void clockCountsDownThenTheDialogPaysTheListedRewardOnce() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DailyRewardActor clock = GdxTestApp.find(main.stage, DailyRewardActor.class);

				// a new day: first reward, no play time yet
				DataManager.getInstance().setDailyRewardType("0");
				// The countdown restarts from the first reward's time with no play time counted.
				GameUtils.dailyRewardTypeTime = clock.dailyRewardTypes[0];
				GameUtils.playDailyTime = 0;
				main.render(1f);
				// After one second of play the first reward shows "00:59".
				assertEquals("00:59", clock.timeLabel.getText().toString());
				assertFalse(clock.isMark);

				// Over a second of real time passes before the next frame; the 60 s frame then
				// takes the count past zero, and the label stops at "00:00".
				Thread.sleep(1100);
				main.render(60f);
				assertEquals("00:00", clock.timeLabel.getText().toString());
				assertTrue(clock.isMark);

				GdxTestApp.tap(clock);
				DailyRewardDialog dialog = clock.dailyRewardDialog;
				assertSame(main.stage, dialog.getStage());
				// The label at this position is the reward's listed gold; its commas are removed
				// before parsing.
				Label listed = GdxTestApp.at(dialog.getContentTable(), Label.class, 150, 220);
				long gold = GdxTestApp.gold() + Long.parseLong(listed.getText().toString().replace(",", ""));
				ImageButton claim = GdxTestApp.labelButton(dialog, GameUtils.getLocaleStr("other.reward"));
				GdxTestApp.tap(claim);
				GdxTestApp.tap(claim); // a second tap pays nothing more
				assertEquals(gold, GdxTestApp.gold());
				assertEquals("1", DataManager.getInstance().getDailyRewardType());
				assertFalse(clock.isMark);
				// After the claim the countdown moves on to the second reward's time.
				assertEquals(clock.dailyRewardTypes[1], GameUtils.dailyRewardTypeTime);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
