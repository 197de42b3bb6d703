package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.manager.DailyRewardActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class DailyRewardClockTest {

	/** MainScreen's top-bar clock counts the day's play time down, is marked ready at 00:00, opens DailyRewardDialog
	 *  on a click, and a claim moves on to the next reward's countdown. */
	@Test
	public void clockCountsDownMarksTheRewardReadyAndOpensTheDialog() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DailyRewardActor clock = null;
				for (Actor a : main.stage.getActors()) {
					if (a instanceof DailyRewardActor) clock = (DailyRewardActor) a;
				}
				assertNotNull(clock);

				// a new day: first reward, no play time yet
				DataManager.getInstance().setDailyRewardType("0");
				GameUtils.dailyRewardTypeTime = clock.dailyRewardTypes[0];
				GameUtils.playDailyTime = 0;
				main.render(1f);
				assertEquals("00:59", clock.timeLabel.getText().toString());
				assertFalse(clock.isMark);

				Thread.sleep(1100);
				main.render(60f);
				assertEquals("00:00", clock.timeLabel.getText().toString());
				assertTrue(clock.isMark);

				GdxTestApp.tap(clock);
				assertNotNull(clock.dailyRewardDialog);
				assertSame(main.stage, clock.dailyRewardDialog.getStage());

				clock.dailyRewardDialog.reward('B');
				assertEquals("1", DataManager.getInstance().getDailyRewardType());
				assertFalse(clock.isMark);
				assertEquals(clock.dailyRewardTypes[1], (int) GameUtils.dailyRewardTypeTime);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
