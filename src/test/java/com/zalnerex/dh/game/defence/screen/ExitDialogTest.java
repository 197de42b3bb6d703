package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ExitDialogTest {

	/** The Back key as the window hands it to the screen's input. */
	private static void back() {
		// A whole press, down then up, goes to the screen's input processor.
		Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
	}

	/** Back on MainScreen opens ExitDialog; cancel closes it and the game goes on. The offline-reward quit needs a
	 *  network (without one it stores nothing and stays); with one it stores the server time as the idle time and
	 *  then exits. The exit is caught here so the shared test window stays open. */
	@Test
	public void cancelKeepsTheGameAndTheOfflineRewardQuitStoresTheIdleTime() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// A fixed time, so the idle time stored on the networked quit can be compared exactly at
		// the end.
		helper.network = false; // no attendance or idle reward in the Back key's way
		helper.time = 1_700_000_000_000L;
		AtomicInteger exits = new AtomicInteger();
		// Kept so the finally block puts it back even when an assertion fails.
		Application app = Gdx.app;

		// ExitDialog ends with Gdx.app.exit(): the stand-in counts it and forwards the rest to the window's application
		Gdx.app = GdxTestApp.app(game, exits);
		try {
			GdxTestApp.run(() -> {
				try {
					DataManager.getInstance().nextTutorial(14);
					DataManager.getInstance().setIdleTime(0);
					game.setScreen(new MainScreen(game, 'L'));
					MainScreen main = (MainScreen) game.getScreen();
					back();
					WindowDialog exit = main.mapDialog.get("exitDialog");
					assertSame(main.stage, exit.getStage());
					Array<ImageButton> buttons = GdxTestApp.all(exit, ImageButton.class); // save, cancel, quit, offline reward
					assertEquals(4, buttons.size);

					// Index 1 is cancel in the button order noted above; the dialog must leave the
					// stage while MainScreen stays current.
					GdxTestApp.tap(buttons.get(1));
					assertNull(exit.getStage());
					assertSame(main, game.getScreen());

					back();
					assertSame(main.stage, exit.getStage());
					// Index 3 is the offline-reward quit. With no network it must store nothing
					// and not exit, which the next two checks hold.
					buttons.get(3).fire(new ChangeListener.ChangeEvent());
					assertEquals(0, DataManager.getInstance().getIdleTime());
					assertEquals(0, exits.get());

					helper.network = true;
					buttons.get(3).fire(new ChangeListener.ChangeEvent());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// the server time comes on another thread and is handed back to the render thread
			long deadline = System.currentTimeMillis() + 30_000;
			while (exits.get() == 0 && System.currentTimeMillis() < deadline) GdxTestApp.run(() -> { });
		} finally {
			Gdx.app = app;
		}
		assertEquals(1, exits.get());
		// Read on the render thread through call(), where the reply wrote it.
		assertEquals(helper.time, GdxTestApp.call(() -> DataManager.getInstance().getIdleTime()).longValue());
	}
}
