package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.dialog.BarBuyDialog;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class BarBuyDialogTest {

	/** HomeScreen's tavern: buying a slot's hero spends its price, adds one card (gradeExp) to that hero and counts
	 *  the purchase on the slot. */
	@Test
	public void hiringASlotHeroSpendsThePriceAndAddsACard() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				EncryptUtils ec = EncryptUtils.getInstance();
				dm.setGold(true, 1_000_000);
				dm.setJewel(true, 1_000);
				if (GameUtils.serverTime == null) GameUtils.setServerTime(helper.getCurrentTime());

				// as HomeScreen's tavern button opens it
				BarBuyDialog dialog = new BarBuyDialog("", GdxTestApp.windowStyle(), new ImageButton(new ImageButton.ImageButtonStyle()));
				assertNotNull(dialog.show(main.stage, null));

				String slot = ec.encryptAES("slot1");
				DatabaseCursor c = dm.getDataInfo("barSlot", "buyCnt,heroId", "id='" + slot + "'");
				assertTrue(c.next());
				int buyCnt = Integer.parseInt(c.getString("buyCnt"));
				String heroId = c.getString("heroId");
				assertTrue(buyCnt < 5);
				int cards = gradeExp(dm, ec, heroId);
				long goldBefore = Long.parseLong(dm.getGold(false));
				long jewelBefore = Long.parseLong(dm.getJewel(false));

				ImageButton buy = dialog.findActor("btn_" + slot);
				assertNotNull(buy);
				buy.fire(new ChangeListener.ChangeEvent());

				c = dm.getDataInfo("barSlot", "buyCnt", "id='" + slot + "'");
				assertTrue(c.next());
				assertEquals(buyCnt + 1, Integer.parseInt(c.getString("buyCnt")));
				assertEquals(cards + 1, gradeExp(dm, ec, heroId));
				long goldSpent = goldBefore - Long.parseLong(dm.getGold(false));
				long jewelSpent = jewelBefore - Long.parseLong(dm.getJewel(false));
				assertTrue(goldSpent > 0 ^ jewelSpent > 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static int gradeExp(DataManager dm, EncryptUtils ec, String heroId) throws Exception {
		DatabaseCursor c = dm.getDataInfo("hero", "gradeExp", "id='" + heroId + "'");
		assertTrue(c.next());
		return Integer.parseInt(ec.decryptAES(c.getString("gradeExp")));
	}
}
