package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.ChatDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;

import org.junit.Test;

public class ChatDialogTest {

	/** Opens the chat as MainScreen's chat button does. */
	private static ChatDialog open(MainScreen main) {
		ChatDialog shown = GdxTestApp.find(main.stage, ChatDialog.class);
		// Any chat already open is hidden first, so the find below returns the newly opened one.
		if (shown != null) shown.hide(null);
		GdxTestApp.tap(GdxTestApp.at(main.stage.getRoot(), ImageButton.class, Assets.WIDTH - 170, Assets.HEIGHT / 2 - 180));
		return GdxTestApp.find(main.stage, ChatDialog.class);
	}

	/** The player taps the message box and types the text, if the platform input box opens; true if it did. */
	private static boolean type(ChatDialog chat, String text) {
		return GdxTestApp.type(GdxTestApp.at(chat, ImageButton.class, 230, 515), text);
	}

	/** MainScreen's chat: a sent message shows in the list and uses one of the day's messages; with none left the
	 *  message box does not open; the next day the allowance is 30 again. */
	@Test
	public void aSentMessageShowsAndTheDayLimitRefusesMore() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		long day1 = GdxTestApp.noon(2024, Calendar.MARCH, 10);
		helper.time = day1;
		GdxGame game = GdxTestApp.startGame(helper);
		ChatDialog[] chat = new ChatDialog[1];
		String message = "hello from the chat test";

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				dm.setUserInfo("s18chat", "Chatter18");
				// The chat date is today's, so opening the chat keeps the count of 1 instead of
				// resetting it.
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
			assertNotNull(GdxTestApp.label(chat[0], message)); // a row of the chat list shows it
			assertEquals(0, DataManager.getInstance().getChatCnt());
			// With 0 messages left the box does not open, so type returns false.
			assertFalse(type(chat[0], "one more"));

			// the next day
			helper.time = day1 + 86_400_000L + 60_000L;
			GameUtils.setServerTime(helper.getCurrentTime());
			chat[0] = open((MainScreen) game.getScreen());
			// Opening the chat on the new date resets the allowance to 30.
			assertEquals(30, DataManager.getInstance().getChatCnt());
		});
	}
}
