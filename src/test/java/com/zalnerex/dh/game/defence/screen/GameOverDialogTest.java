package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class GameOverDialogTest {

	/** The monsters' part: they break through and the castle falls. Returns the dialog that DefenceScreen shows. */
	private static GameOverDialog castleFalls(DefenceScreen screen) {
		// 2 seconds of play (40 × 0.05 s) before the castle is hit.
		for (int i = 0; i < 40; i++) screen.render(0.05f);
		// A hit of the bar's maximum empties the castle whatever its hp was.
		GameUtils.castleHit((int) GameUtils.castleHpBar.getMaxValue());
		// One more frame lets DefenceScreen react to the fall and show the dialog.
		screen.render(0.05f);
		// null when no GameOverDialog was shown.
		return GdxTestApp.find(screen.stage, GameOverDialog.class);
	}

	/** A defence battle whose castle falls shows GameOverDialog and records no clear; its retry button plays the
	 *  same wave again on the same screen with a full castle, and its quit button returns to MainScreen. */
	@Test
	public void castleFallsRetryPlaysTheSameWaveAgainQuitGoesHome() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			dm.setOption("tutorial0", true);
			dm.setOption("defence2", false);
			int lastClear = dm.getDefenceLastClearWave();
			// The wave after the last clear, so a recorded clear would show as a change in the
			// last clear wave.
			int wave = lastClear + 1;
			DefenceScreen screen = new DefenceScreen(game, wave);
			game.setScreen(screen);

			GameOverDialog over = castleFalls(screen);
			assertNotNull(over);
			assertTrue(GameUtils.isPause);
			assertEquals(1, GameUtils.playResultFail);
			assertEquals(lastClear, dm.getDefenceLastClearWave());

			// its buttons side by side: retry, then quit
			Group buttons = (Group) over.getContentTable().getChildren().get(0);
			GdxTestApp.tap(buttons.getChildren().get(0));
			assertSame(screen, game.getScreen());
			assertNull(over.getStage());
			assertFalse(GameUtils.isPause);
			assertEquals(wave, screen.defenceWaveManager.getWave());
			assertEquals(GameUtils.castleHpBar.getMaxValue(), GameUtils.castleHpBar.getValue(), 0f);
			assertTrue(screen.defenceWaveManager.isMonsters());

			// The fall is played again on the retried wave and must reuse the same dialog.
			assertSame(over, castleFalls(screen));
			GdxTestApp.tap(buttons.getChildren().get(1));
			assertTrue(game.getScreen() instanceof MainScreen);
			// Quitting records no clear either.
			assertEquals(lastClear, dm.getDefenceLastClearWave());
		});
	}
}
