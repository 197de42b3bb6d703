package com.zalnerex.dh.game.defence;

import com.badlogic.gdx.Screen;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.screen.PrologueScreen;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GdxGameTest {

	/** The start: create() hands the key and the platform bridge to the game, LodingScreen loads the encrypted data
	 *  and every asset, takes the time from the desktop bridge and moves on to the first game screen. */
	@Test
	public void startLoadsAndLeavesTheLoadingScreen() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		assertSame(helper, GameUtils.commonHelper);
		Screen screen = game.getScreen();
		assertTrue("still on " + screen, screen instanceof PrologueScreen || screen instanceof MainScreen);
	}
}
