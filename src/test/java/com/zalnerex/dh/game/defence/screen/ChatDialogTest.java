package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.ChatDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.junit.Test;

public class ChatDialogTest {

	/** The group's own child of the type at that place (as the code places it), or null. */
	private static <T extends Actor> T at(Group group, Class<T> type, float x, float y) {
		for (Actor a : group.getChildren()) {
			if (type.isInstance(a) && a.getX() == x && a.getY() == y) return type.cast(a);
		}
		return null;
	}

	/** Opens the chat as MainScreen's chat button does. */
	private static ChatDialog open(MainScreen main) {
		ChatDialog shown = GdxTestApp.find(main.stage, ChatDialog.class);
		if (shown != null) shown.hide(null);
		GdxTestApp.tap(at(main.stage.getRoot(), ImageButton.class, Assets.WIDTH - 170, Assets.HEIGHT / 2 - 180));
		return GdxTestApp.find(main.stage, ChatDialog.class);
	}

	/** The player taps the message box and types the text, if the platform input box opens; true if it did. */
	private static boolean type(ChatDialog chat, String text) {
		boolean[] asked = new boolean[1];
		Input platform = Gdx.input;
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (p, m, args) -> {
			if (!m.getName().equals("getTextInput")) return m.invoke(platform, args);
			asked[0] = true;
			((Input.TextInputListener) args[0]).input(text);
			return null;
		});
		try {
			GdxTestApp.tap(at(chat, ImageButton.class, 230, 515));
		} finally {
			Gdx.input = platform;
		}
		return asked[0];
	}

	/** A row of the chat list shows the text. */
	private static boolean listed(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return true;
			if (a instanceof Group && listed((Group) a, text)) return true;
		}
		return false;
	}

	/** MainScreen's chat: a sent message shows in the list and uses one of the day's messages; with none left the
	 *  message box does not open; the next day the allowance is 30 again. */
	@Test
	public void aSentMessageShowsAndTheDayLimitRefusesMore() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		Calendar noon = Calendar.getInstance();
		noon.set(2024, Calendar.MARCH, 10, 12, 0, 0);
		long day1 = noon.getTimeInMillis();
		helper.time = day1;
		GdxGame game = GdxTestApp.startGame(helper);
		ChatDialog[] chat = new ChatDialog[1];
		String message = "hello from the chat test";

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				dm.setUserInfo("s18chat", "Chatter18");
				dm.setChatTime(GameUtils.getServerTimeConvert(day1, "yyyy-MM-dd"));
				dm.setChatCnt(1); // one message left today
				GameUtils.setServerTime(helper.getCurrentTime());
				chat[0] = open(GdxTestApp.mainScreen(game));
				assertNotNull(chat[0]);
				assertTrue(type(chat[0], message));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.run(() -> {
			assertTrue(listed(chat[0], message));
			assertEquals(0, DataManager.getInstance().getChatCnt());
			assertFalse(type(chat[0], "one more"));

			// the next day
			helper.time = day1 + 86_400_000L + 60_000L;
			GameUtils.setServerTime(helper.getCurrentTime());
			chat[0] = open((MainScreen) game.getScreen());
			assertEquals(30, DataManager.getInstance().getChatCnt());
		});
	}
}
