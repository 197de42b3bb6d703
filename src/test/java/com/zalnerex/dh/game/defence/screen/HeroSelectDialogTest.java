package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.HeroSelectDialog;

import org.junit.Test;

public class HeroSelectDialogTest {

	/** The shop's hero choice package (package23): reopening the picker clears the last pick, so no hero is shown
	 *  checked while the buy button answers that none is selected. */
	@Test
	public void reopeningFromTheShopClearsTheShownPick() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);

			// as ShopDialog's package23 buy button opens it
			HeroSelectDialog dialog = new HeroSelectDialog("", GdxTestApp.windowStyle(), null);
			dialog.init(null);
			dialog.show(main.stage, null);
			ImageButton pirate = dialog.findActor("heroBtn_pirate");
			assertNotNull(pirate);
			int shown = pirate.getChildren().size;

			dialog.heroCheck("pirate", true);
			assertEquals(shown + 1, pirate.getChildren().size);
			dialog.hide(null);

			dialog.init(null);
			dialog.show(main.stage, null);
			assertEquals(shown, pirate.getChildren().size);
		});
	}
}
