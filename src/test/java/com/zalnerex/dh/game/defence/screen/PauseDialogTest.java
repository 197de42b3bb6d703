package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.IdleDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.lang.reflect.Field;

public class PauseDialogTest {

	/** Where the battle stands: the monsters on the field and how far each has walked. */
	private static String field(DefenceScreen screen) {
		StringBuilder sb = new StringBuilder();
		for (MonsterActor m : screen.monsterActorPoolArr) sb.append(m.getX()).append(',').append(m.getY()).append(' ');
		return sb.toString();
	}

	private static String frames(DefenceScreen screen, int n) {
		for (int i = 0; i < n; i++) screen.render(0.05f);
		return field(screen);
	}

	/** The battle HUD's pause button stops the defence battle and shows PauseDialog; its play button lets the
	 *  battle go on, its idle button (defence only) covers the field with IdleDialog, which shows the wave while the
	 *  battle goes on, and its quit button returns to MainScreen. */
	@Test
	public void pauseStopsTheBattleResumeAndIdleGoOnQuitGoesHome() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager.getInstance().setOption("tutorial0", true);
				int wave = DataManager.getInstance().getDefenceLastClearWave() + 1;
				DefenceScreen screen = new DefenceScreen(game, wave);
				game.setScreen(screen);
				String before = frames(screen, 40);
				assertFalse(screen.monsterActorPoolArr.isEmpty());

				GdxTestApp.tap(screen.pauseImg);
				assertTrue(GameUtils.isPause);
				assertSame(screen.stage, screen.pauseDialog.getStage());
				before = field(screen);
				assertEquals(before, frames(screen, 20)); // nobody moves, nobody comes

				// PauseDialog's buttons: play and quit side by side under the message, idle below them
				Table message = (Table) screen.pauseDialog.getContentTable().getChildren().get(0);
				Group buttons = (Group) message.getChildren().peek();
				Actor play = buttons.getChildren().get(0), quit = buttons.getChildren().get(1);
				ImageTextButton idle = null;
				for (Actor a : screen.pauseDialog.getContentTable().getChildren()) {
					if (a instanceof ImageTextButton) idle = (ImageTextButton) a;
				}

				GdxTestApp.tap(play);
				assertFalse(GameUtils.isPause);
				screen.render(0.05f);
				assertNull(screen.pauseDialog.getStage());
				assertNotEquals(before, frames(screen, 20));

				GdxTestApp.tap(screen.pauseImg);
				GdxTestApp.tap(idle);
				IdleDialog idleDialog = screen.pauseDialog.idleDialog;
				assertSame(screen.stage, idleDialog.getStage());
				assertTrue(GameUtils.isIdle);
				assertFalse(GameUtils.isPause);
				before = field(screen);
				assertNotEquals(before, frames(screen, 20)); // the battle goes on behind it
				Field waveLb = IdleDialog.class.getDeclaredField("waveLb"); // the wave it draws over the black field
				waveLb.setAccessible(true);
				assertEquals("WAVE " + wave, ((Label) waveLb.get(idleDialog)).getText().toString());

				GdxTestApp.tap(idleDialog.getChildren().peek()); // its close icon
				assertFalse(GameUtils.isIdle);
				assertNull(idleDialog.getStage());
				GdxTestApp.tap(screen.pauseImg);
				GdxTestApp.tap(quit);
				assertTrue(game.getScreen() instanceof MainScreen);
				assertTrue(GameUtils.playEndTime > 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
