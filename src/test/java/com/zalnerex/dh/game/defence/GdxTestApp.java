package com.zalnerex.dh.game.defence;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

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
			config.setWindowedMode(Assets.WIDTH, Assets.HEIGHT);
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

	/** Runs the frames on the render thread at 30 frames a second of game time: the monsters step by
	 *  Gdx.graphics.getDeltaTime(). */
	public static void at30Fps(Runnable frames) throws Exception {
		run(() -> {
			Graphics real = Gdx.graphics;
			Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] {Graphics.class},
					(p, m, a) -> m.getName().equals("getDeltaTime") ? 1 / 30f : m.invoke(real, a));
			try {
				frames.run();
			} finally {
				Gdx.graphics = real;
			}
		});
	}

	/** The desktop helper with a network that the test may turn off and a clock that it sets (epoch ms; 0 keeps the machine's clock). */
	public static class TestHelper extends DesktopCommonHelper {
		public long time;
		public boolean network = true;

		@Override
		public boolean isNetwork() {
			return network;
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

	/** The actor itself or its first descendant of the type (searched through groups), or null. */
	public static <T> T find(Actor actor, Class<T> type) {
		return find(actor, type, found -> true);
	}

	/** The actor itself or its first descendant of the type that matches (searched through groups), or null. */
	public static <T> T find(Actor actor, Class<T> type, Predicate<T> match) {
		if (type.isInstance(actor) && match.test(type.cast(actor))) return type.cast(actor);
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The group's descendants of the type, in the order the group holds them (searched through groups). */
	public static <T> Array<T> all(Group group, Class<T> type) {
		Array<T> found = new Array<>();
		for (Actor a : group.getChildren()) {
			if (type.isInstance(a)) found.add(type.cast(a));
			if (a instanceof Group) found.addAll(all((Group) a, type));
		}
		return found;
	}

	/** The first actor of the type that the code places at (x, y) in its parent, searched through the group, or null. */
	public static <T extends Actor> T at(Group group, Class<T> type, float x, float y) {
		return find(group, type, a -> a.getX() == x && a.getY() == y);
	}

	/** The first label that shows the text, searched through the group, or null. */
	public static Label label(Group group, String text) {
		return find(group, Label.class, l -> l.getText().toString().equals(text));
	}

	/** The first ImageTextButton that shows the text, searched through the group, or null. */
	public static ImageTextButton textButton(Group group, String text) {
		return find(group, ImageTextButton.class, b -> b.getText().toString().equals(text));
	}

	/** The first ImageButton that carries a label with the text, searched through the group, or null. */
	public static ImageButton labelButton(Group group, String text) {
		return find(group, ImageButton.class, b -> {
			for (Actor c : b.getChildren()) {
				if (c instanceof Label && ((Label) c).getText().toString().equals(text)) return true;
			}
			return false;
		});
	}

	/** The image on the stage drawn with the icon atlas region of that name (MainScreen's top-bar icons), or null. */
	public static Image icon(Stage stage, String region) {
		TextureRegion r = GameUtils.getAtlas("icon").findRegion(region);
		for (Actor a : stage.getActors()) {
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == r) return (Image) a;
		}
		return null;
	}

	/** Renders the game frame by frame (draw-driven timers, posted results) until the condition holds; fails after 120 s. */
	public static void renderUntil(GdxGame game, Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 120_000;
		do {
			if (call(() -> {
				game.render();
				return done.call();
			})) return;
		} while (System.currentTimeMillis() < deadline);
		throw new AssertionError("timed out");
	}

	/** Noon of that day on the machine's clock (the calendar's month, 0-based), in epoch ms for TestHelper.time. */
	public static long noon(int year, int month, int day) {
		Calendar noon = Calendar.getInstance();
		noon.set(year, month, day, 12, 0, 0);
		return noon.getTimeInMillis();
	}

	/** Sets the save's last cleared wave through DataManager's own setters (from 1, one wave at a time). Render thread. */
	public static void setLastClearWave(int wave) {
		DataManager dm = DataManager.getInstance();
		dm.setDefenceLastClearWaveInit();
		for (int w = 1; w < wave; w++) dm.setDefenceLastClearWave();
	}

	/** The save's jewels. */
	public static long jewel() {
		return Long.parseLong(DataManager.getInstance().getJewel(false));
	}

	/** The save's gold. */
	public static long gold() {
		return Long.parseLong(DataManager.getInstance().getGold(false));
	}

	/** The stored level of the row with that id in a save table (castle, treasure), 0 without a row. */
	public static int level(String table, String id) throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfoId(table, "level", EncryptUtils.getInstance().encryptAES(id));
		return c.next() ? Integer.parseInt(EncryptUtils.getInstance().decryptAES(c.getString("level"))) : 0;
	}

	/** How many of the treasure item (I01 ...) the save holds. */
	public static int treasureItem(String id) throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfoId("treasureItem", "cnt", EncryptUtils.getInstance().encryptAES(id));
		assertTrue(c.next());
		return Integer.parseInt(EncryptUtils.getInstance().decryptAES(c.getString("cnt")));
	}

	/** Sets the save's count of the treasure item, as QuestManager adds a monster's drop. */
	public static void setTreasureItem(String id, int cnt) throws Exception {
		QuestManager.getInstance().updateTreasureItemMonster(id, cnt - treasureItem(id));
	}

	/** Taps MainScreen's right-menu button of that name and returns the dialog it opened (main.stage, main.mapDialog). */
	public static WindowDialog openMenu(Stage stage, ObjectMap<String, WindowDialog> dialogs, String name) {
		tap(stage.getRoot().findActor(name));
		WindowDialog dialog = dialogs.get(name);
		assertNotNull(name, dialog);
		assertSame(stage, dialog.getStage());
		return dialog;
	}

	/** Opens the options as MainScreen's option icon does and returns them (main.stage, main.mapDialog). */
	public static SettingDialog openSettings(Stage stage, ObjectMap<String, WindowDialog> dialogs) {
		tap(icon(stage, "Square_BTN_option"));
		return (SettingDialog) dialogs.get("settingDialog");
	}

	/** The Done button of the shared confirm dialog (GameUtils.commonOkDialog): the second of the two under its text. */
	public static ImageButton okButton() {
		Table buttons = (Table) GameUtils.commonOkDialog.getButtonTable().getChildren().first();
		return (ImageButton) buttons.getChildren().get(1);
	}

	/** The ranking row of a rank dialog's list (its first scroll pane) that shows the name, or null. */
	public static Group rowOf(Group dialog, String name) {
		Group list = (Group) find(dialog, ScrollPane.class).getActor();
		for (Actor a : list.getChildren()) {
			if (a instanceof Group && label((Group) a, name) != null) return (Group) a;
		}
		return null;
	}

	/** A tap on the actor while the platform's text box answers with the text, as a player types it; true if it was asked. */
	public static boolean type(Actor field, String text) {
		boolean[] asked = new boolean[1];
		Input platform = Gdx.input;
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (p, m, args) -> {
			if (!m.getName().equals("getTextInput")) return m.invoke(platform, args);
			asked[0] = true;
			((Input.TextInputListener) args[0]).input(text);
			return null;
		});
		try {
			tap(field);
		} finally {
			Gdx.input = platform;
		}
		return asked[0];
	}

	/** A stand-in for Gdx.app: the window's, but the game is its listener (as the launcher's) and exit() is only counted. */
	public static Application app(GdxGame game, AtomicInteger exits) {
		Application window = Gdx.app;
		return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> {
					if (method.getName().equals("getApplicationListener")) return game;
					if (!method.getName().equals("exit")) return method.invoke(window, args);
					exits.incrementAndGet();
					return null;
				});
	}
}
