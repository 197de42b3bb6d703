package com.zalnerex.dh.game.defence;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;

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
}
