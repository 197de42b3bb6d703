package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.HeroSelectDialog;
import com.zalnerex.dh.game.defence.utils.Assets;

import org.junit.Test;

public class HeroSelectDialogTest {

	/** The shop's hero choice package (package23): reopening the picker clears the last pick, so no hero is shown
	 *  checked while the buy button answers that none is selected. */
	@Test
	public void reopeningFromTheShopClearsTheShownPick() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			if (!(game.getScreen() instanceof MainScreen)) game.setScreen(new MainScreen(game, 'L'));
			MainScreen main = (MainScreen) game.getScreen();

			// as ShopDialog's package23 buy button opens it
			Window.WindowStyle style = new Window.WindowStyle();
			style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
			HeroSelectDialog dialog = new HeroSelectDialog("", style, null);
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
