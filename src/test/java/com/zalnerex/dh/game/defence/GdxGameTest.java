package com.zalnerex.dh.game.defence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.bean.ArcherHero;
import com.zalnerex.dh.game.defence.bean.KnightHero;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.screen.PrologueScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Plays the game in the shared test window. Game code runs on the render thread through
 * GdxTestApp.
 */
public class GdxGameTest {

	/** A point inside the prologue's message box. */
	private static final float MSG_X = Assets.WIDTH / 2 + 335, MSG_Y = Assets.HEIGHT / 2 - 60;

	/** A finger on the screen at a stage point: the pointer moves there, then the game's input gets the press and the
	 *  release (PrologueScreen reads the point from Gdx.input). */
	private static void touch(Stage stage, float x, float y) {
		// Screen y runs down and stage y runs up, so the point is converted before the pointer is
		// placed.
		Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
		// Set before the events, since PrologueScreen takes the point from Gdx.input and not from
		// the event.
		Gdx.input.setCursorPosition((int) p.x, (int) p.y);
		InputProcessor input = Gdx.input.getInputProcessor();
		// Pointer 0 with the left button, as a single mouse click or finger.
		input.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		input.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	private static void touch(Actor actor) {
		// The actor's x and y are read as stage coordinates. That only holds for actors whose
		// parent is the stage root.
		touch(actor.getStage(), actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
	}

	/** Taps on the message box, each after a frame (the frame sets what the step's touches do). */
	private static void tapMessage(GdxGame game, Stage stage, int taps) {
		for (int i = 0; i < taps; i++) {
			game.render();
			// Tapping without the frame before it would find the step's touch handling not yet
			// set.
			touch(stage, MSG_X, MSG_Y);
		}
	}

	/** The text of the message box: the label beside its TOUCH hint. */
	private static String message(Stage stage) {
		// The TOUCH hint and the message are taken to share one parent group.
		Label hint = GdxTestApp.label(stage.getRoot(), "TOUCH");
		return GdxTestApp.find(hint.getParent(), Label.class, l -> l != hint).getText().toString();
	}

	/** The start as the desktop launcher makes it: LodingScreen loads the data and every asset and sends an empty save
	 *  (tutorial step 0) to PrologueScreen, the scripted first battle. Its messages move on when the message box is
	 *  tapped (a tap outside moves nothing); the player picks the archer, hands it back to auto, picks the knight and
	 *  walks it to the marked spot. It ends in MainScreen with tutorial step 1 stored (MainScreen moves it on to 2),
	 *  so the next start opens MainScreen. */
	@Test
	public void firstStartPlaysThePrologueAndTheNextOpensMainScreen() throws Exception {
		// LodingScreen reads the tutorial step from the save db.db3 in the package's folder: when an earlier test of
		// this run made that save, it is put back to the step an empty save holds
		if (GdxTestApp.call(() -> Gdx.files.external("defence/db.db3").exists())) {
			GdxTestApp.startGame(new DesktopCommonHelper());
			// A started game has the save open, so the step can be reset through DataManager.
			GdxTestApp.run(() -> DataManager.getInstance().nextTutorial(0));
		}
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());
		// Any other screen means the stored tutorial step was not 0.
		assertTrue("on " + game.getScreen(), game.getScreen() instanceof PrologueScreen);
		// the stage that the screen hands its input to
		Stage stage = GdxTestApp.call(() -> (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(1));
		GdxTestApp.run(() -> {
			game.render();
			assertEquals(GameUtils.getLocaleStr("prologuel"), message(stage));
			// A tap outside the box must not advance the script; the next assertions prove it did
			// not.
			touch(stage, 40, 40); // outside the message box: had it counted, two more taps would reach prologue3
			tapMessage(game, stage, 2);
			// An empty message marks a step where the player acts instead of tapping.
			assertEquals("", message(stage)); // the player's turn: pick the archer
			ArcherHero archer = GdxTestApp.find(stage, ArcherHero.class);
			// A frame between steps lets the screen take up the new step before the touch.
			game.render();
			touch(archer);
			assertFalse(archer.isAuto);
			assertEquals(GameUtils.getLocaleStr("prologue3"), message(stage));
			tapMessage(game, stage, 3);
			game.render();
			touch(archer); // back to auto
			assertTrue(archer.isAuto);
			assertEquals(GameUtils.getLocaleStr("prologue6"), message(stage));
			tapMessage(game, stage, 2);
			KnightHero knight = GdxTestApp.find(stage, KnightHero.class);
			game.render();
			touch(knight);
			assertFalse(knight.isAuto);
			game.render();
			touch(stage, Assets.WIDTH / 2 + 115, Assets.HEIGHT / 2 + 125); // where the finger points
		});
		// the knight walks there in real time, one frame of the window at a time
		GdxTestApp.renderUntil(game, () -> !message(stage).isEmpty());
		GdxTestApp.run(() -> {
			assertEquals(GameUtils.getLocaleStr("prologue8"), message(stage));
			tapMessage(game, stage, 4);
		});
		// The last taps start the hand-over; MainScreen may show only after more frames.
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof MainScreen);
		// By now MainScreen has moved the stored step 1 on to 2.
		assertEquals(2, (int) GdxTestApp.call(() -> DataManager.getInstance().getTutorial()));

		// A fresh start reads the stored step and goes straight to MainScreen, skipping the
		// prologue.
		assertTrue(GdxTestApp.startGame(new DesktopCommonHelper()).getScreen() instanceof MainScreen);
	}
}
