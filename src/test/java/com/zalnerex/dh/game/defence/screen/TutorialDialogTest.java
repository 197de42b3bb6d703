package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.QuestDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.Assets;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TutorialDialogTest {

	/** A player's tap at a point of the stage, handed to the stage as the window's input. */
	private static void tapAt(Stage stage, float x, float y) {
		// Stage.touchDown takes screen coordinates, hence the conversion. Going through the stage
		// makes hit-testing pick the actor, so an overlay that blocks the tap is exercised too.
		Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
		stage.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		stage.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
	}

	/** MainScreen's tutorial 2 points at the quest icon: a tap beside the finger does nothing, a tap on it opens
	 *  the quests. Closing them after the first quest's claim moves the tutorial to 3 (stored 4), whose finger on the
	 *  village opens HomeScreen. */
	@Test
	public void tappingTheFingersTargetMovesTheTutorialOn() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// Set after startGame and before the screen is built inside run.
		helper.network = false; // no attendance or idle reward over the tutorial

		GdxTestApp.run(() -> {
			DataManager data = DataManager.getInstance();
			data.nextTutorial(2);
			QuestManager.getInstance().testTutorial("0", "20", 0); // first main quest (tutorial 2), its 20 kills done
			game.setScreen(new MainScreen(game, 'L'));
			MainScreen main = (MainScreen) game.getScreen();
			TutorialDialog tutorial = (TutorialDialog) main.mapDialog.get("tutorialDialog");
			assertSame(main.stage, tutorial.getStage());
			// The stored value is one above the tutorial shown: 3 while tutorial 2 points at the
			// quest icon.
			assertEquals(3, data.getTutorial());

			// The centre of the screen is away from the finger, so this tap must not open the
			// quests.
			tapAt(main.stage, Assets.WIDTH / 2, Assets.HEIGHT / 2);
			assertNull(main.mapDialog.get("questDialog"));

			// the finger of tutorial 2, placed at (WIDTH - 140, HEIGHT - 115) over the quest icon
			tapAt(main.stage, Assets.WIDTH - 140 + 20, Assets.HEIGHT - 115 + 20);
			QuestDialog quests = (QuestDialog) main.mapDialog.get("questDialog");
			assertSame(main.stage, quests.getStage());

			GdxTestApp.tap(quests.findActor("btn_Q"));
			assertEquals(1, data.getMainQuest());
			// the dialog's close icon, at (490, 520) of its 540 x 580 board centred on the screen
			tapAt(main.stage, Assets.WIDTH / 2 - 270 + 515, Assets.HEIGHT / 2 - 290 + 545);
			assertNull(quests.getStage());
			assertEquals(4, data.getTutorial());
			// After the quests close, the tutorial dialog is the topmost actor again.
			assertSame(tutorial, main.stage.getActors().peek());

			// the finger of tutorial 3 at (75, HEIGHT - 125), over the village button; it starts the village through
			// the application's listener, which the desktop launcher makes the game
			Application app = Gdx.app;
			// Restored in finally, so a failing tap still leaves the original Gdx.app in place.
			Gdx.app = GdxTestApp.app(game, new AtomicInteger());
			try {
				tapAt(main.stage, 75 + 20, Assets.HEIGHT - 125 + 20);
			} finally {
				Gdx.app = app;
			}
			assertTrue(game.getScreen() instanceof HomeScreen);
		});
	}
}
