package com.zalnerex.dh.game.defence;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.utils.Assets;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: one LWJGL3 window (under Xvfb on CI) whose render thread runs the test's game code. */
public final class GdxTestApp {
	private static CountDownLatch started;

	private GdxTestApp() {
	}

	public static synchronized void start() throws InterruptedException {
		if (started != null) {
			started.await(60, TimeUnit.SECONDS);
			return;
		}
		started = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(1280, 720);
			config.disableAudio(true);
			new Lwjgl3Application(new ApplicationAdapter() {
				@Override
				public void create() {
					started.countDown();
				}
			}, config);
		}, "gdx-test");
		thread.setDaemon(true);
		thread.start();
		if (!started.await(60, TimeUnit.SECONDS)) {
			throw new IllegalStateException("libGDX test window did not start");
		}
	}

	/** Runs the call on the render thread and returns its result; an exception it throws is rethrown. */
	public static <T> T call(Callable<T> callable) throws Exception {
		start();
		CompletableFuture<T> future = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		try {
			return future.get(300, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
			throw new AssertionError(e.getCause());
		}
	}

	/** Starts the game as the desktop launcher does and renders it until LodingScreen hands on to the next screen. */
	public static GdxGame startGame(DesktopCommonHelper helper) throws Exception {
		GdxGame game = new GdxGame("defence", "en", "test", 4096, helper);
		helper.gdxGame = game;
		Screen loading = call(() -> {
			game.create();
			return game.getScreen();
		});
		long deadline = System.currentTimeMillis() + 240_000;
		while (game.getScreen() == loading && System.currentTimeMillis() < deadline) {
			run(game::render);
		}
		return game;
	}

	public static void run(Runnable runnable) throws Exception {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/** The desktop helper with a network and a clock that the test sets (epoch ms; 0 keeps the machine's clock). */
	public static class TestHelper extends DesktopCommonHelper {
		public long time;

		@Override
		public boolean isNetwork() {
			return true;
		}

		@Override
		public long getServerTime() {
			return time == 0 ? super.getServerTime() : time;
		}

		@Override
		public String getCurrentTime() {
			return Long.toString(getServerTime());
		}
	}

	/** MainScreen as the game shows it after the start (a first start ends its prologue this way). Render thread. */
	public static MainScreen mainScreen(GdxGame game) {
		if (!(game.getScreen() instanceof MainScreen)) game.setScreen(new MainScreen(game, 'L'));
		return (MainScreen) game.getScreen();
	}

	/** A player's tap on the actor's centre: touchDown then touchUp, as the stage hands them to its listeners. */
	public static void tap(Actor actor) {
		Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent e = new InputEvent();
			e.setType(type);
			e.setStage(actor.getStage());
			e.setStageX(at.x);
			e.setStageY(at.y);
			actor.fire(e);
		}
	}

	/** The first actor of the type on the stage (searched through groups), or null. */
	public static <T> T find(Stage stage, Class<T> type) {
		return find(stage.getRoot(), type);
	}

	private static <T> T find(Actor actor, Class<T> type) {
		if (type.isInstance(actor)) return type.cast(actor);
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The window style that the game's callers build for a dialog (title font font_06). */
	public static Window.WindowStyle windowStyle() {
		Window.WindowStyle style = new Window.WindowStyle();
		style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
		return style;
	}
}
