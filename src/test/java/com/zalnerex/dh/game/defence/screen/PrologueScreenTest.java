package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class PrologueScreenTest {

	/** A point inside the message box. */
	private static final float MSG_X = Assets.WIDTH / 2 + 335, MSG_Y = Assets.HEIGHT / 2 - 60;

	/** A finger on the screen at a stage point: the pointer moves there, then the game's input gets the press and the
	 *  release (PrologueScreen reads the point from Gdx.input). */
	private static void touch(Stage stage, float x, float y) {
		Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
		Gdx.input.setCursorPosition((int) p.x, (int) p.y);
		InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		input.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	private static void touch(Actor actor) {
		touch(actor.getStage(), actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
	}

	/** The text of the message box (the label placed beside its TOUCH hint). */
	private static String message(Actor actor) {
		if (actor instanceof Label && "TOUCH".contentEquals(((Label) actor).getText())) {
			for (Actor a : actor.getParent().getChildren()) if (a instanceof Label) return ((Label) a).getText().toString();
		}
		if (actor instanceof Group) {
			for (Actor a : ((Group) actor).getChildren()) {
				String text = message(a);
				if (text != null) return text;
			}
		}
		return null;
	}

	/** LodingScreen sends a first start (tutorial step 0) to PrologueScreen: its messages move on when the message
	 *  box is tapped, the hero steps when the player picks the archer, hands it back to auto, picks the knight and
	 *  walks it to the marked spot; a tap outside the message box moves nothing. It ends in MainScreen with tutorial
	 *  step 1 stored (MainScreen then moves it on to its first step). */
	@Test
	public void firstStartStepsAdvanceOnTapsAndEndInMainScreen() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		DataManager dm = DataManager.getInstance();
		PrologueScreen[] shown = new PrologueScreen[1];

		GdxTestApp.run(() -> {
			dm.nextTutorial(0);
			assertTrue(dm.getTutorial() <= 0);
			game.setScreen(new PrologueScreen(game));
			PrologueScreen prologue = (PrologueScreen) game.getScreen();
			shown[0] = prologue;
			prologue.render(0.02f);
			Group root = prologue.stage.getRoot();
			assertEquals(GameUtils.getLocaleStr("prologuel"), message(root));

			touch(prologue.stage, 40, 40); // outside the message box
			assertEquals(GameUtils.getLocaleStr("prologuel"), message(root));
			touch(prologue.stage, MSG_X, MSG_Y);
			assertEquals(GameUtils.getLocaleStr("prologue2"), message(root));
			touch(prologue.stage, MSG_X, MSG_Y);
			assertEquals("", message(root)); // the player's turn: pick the archer
			prologue.render(0.02f);
			touch(prologue.archerHero);
			assertFalse(prologue.archerHero.isAuto);
			assertEquals(GameUtils.getLocaleStr("prologue3"), message(root));
			for (int i = 0; i < 3; i++) {
				prologue.render(0.02f);
				touch(prologue.stage, MSG_X, MSG_Y);
			}
			assertEquals("", message(root)); // hand the archer back to auto
			prologue.render(0.02f);
			touch(prologue.archerHero);
			assertTrue(prologue.archerHero.isAuto);
			assertEquals(GameUtils.getLocaleStr("prologue6"), message(root));
			for (int i = 0; i < 2; i++) {
				prologue.render(0.02f);
				touch(prologue.stage, MSG_X, MSG_Y);
			}
			prologue.render(0.02f);
			assertTrue(prologue.knightHero.isVisible());
			touch(prologue.knightHero); // pick the knight
			assertFalse(prologue.knightHero.isAuto);
			prologue.render(0.02f);
			touch(prologue.stage, Assets.WIDTH / 2 + 115, Assets.HEIGHT / 2 + 125); // where the finger points
		});
		// the knight walks there in real time, one frame of the window at a time
		long deadline = System.currentTimeMillis() + 60_000;
		while (GdxTestApp.call(() -> message(shown[0].stage.getRoot()).isEmpty()) && System.currentTimeMillis() < deadline) {
			GdxTestApp.run(() -> shown[0].render(Gdx.graphics.getDeltaTime()));
		}

		GdxTestApp.run(() -> {
			PrologueScreen prologue = shown[0];
			Group root = prologue.stage.getRoot();
			assertEquals(GameUtils.getLocaleStr("prologue8"), message(root));
			for (int i = 0; i < 4; i++) {
				prologue.render(0.02f);
				touch(prologue.stage, MSG_X, MSG_Y);
			}
			assertEquals("", message(root));
			for (int i = 0; i < 200 && game.getScreen() == prologue; i++) prologue.render(0.02f);
			assertTrue(game.getScreen() instanceof MainScreen);
			assertEquals(2, dm.getTutorial()); // the prologue stores step 1, which MainScreen moves on to 2 at once
		});
	}
}
