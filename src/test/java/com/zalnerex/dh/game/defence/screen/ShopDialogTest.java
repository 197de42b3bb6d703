/*
 * Checks the shop's box tab by buying from four boxes. After each purchase it compares jewels,
 * gold, stones, the item count and the hero cards against prices read from the game's own shop
 * table. One helper reads the stored stone count; the other sums the decrypted gradeExp of every
 * hero row as the card total. The body runs on the game thread, with checked exceptions wrapped as
 * RuntimeException.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.ShopDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;

import org.junit.Test;

public class ShopDialogTest {

	private static long stone() {
		// getStone(false) returns the stored stone count as a numeric string, parsed here into a
		// long.
		return Long.parseLong(DataManager.getInstance().getStone(false));
	}

	/**
	 * Sums the decrypted gradeExp of every hero row, so the cards a hero box grants show up as a
	 * rise in the total.
	 */
	private static int heroCards() throws Exception {
		int cards = 0;
		DatabaseCursor c = DataManager.getInstance().listDataInfo("hero", "gradeExp");
		while (c.next()) cards += Integer.parseInt(EncryptUtils.getInstance().decryptAES(c.getString("gradeExp")));
		return cards;
	}

	/** MainScreen's shop, box tab: the item box, gold box and hero box each take their jewels and grant an item,
	 *  the wave's gold and 5-10 hero cards; the stone box takes its stones for an item, and is refused when the
	 *  stones are short. */
	@Test
	public void boxesSpendTheirPriceAndGrantTheirContents() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				JsonValue box = dm.getOtherLevelTbl().get("shop").get("box");
				// The false call writes the current jewel count back, and the true call then sets
				// the count so the first box's check can expect exactly 1000 before its price.
				dm.setJewel(false, (int) GdxTestApp.jewel());
				dm.setJewel(true, 1000);
				dm.setStone(false, (int) stone());
				// The stone box's price plus 100 leaves exactly 100 stones after one purchase,
				// which the test expects to be too few for a second.
				dm.setStone(true, box.get("boxItem4").getInt("buyData") + 100);
				while (dm.getItemCnt() + 2 >= dm.getItemMaxCnt()) dm.setItemMaxCnt();

				// The actor named shopDialog on the stage root is the shop icon; tapping it puts
				// the dialog in mapDialog under the same name.
				GdxTestApp.tap(main.stage.getRoot().findActor("shopDialog"));
				ShopDialog shop = (ShopDialog) main.mapDialog.get("shopDialog");
				int items = dm.getItemCnt();

				GdxTestApp.tap(shop.findActor("btn_boxItem1"));
				assertEquals(1000 - box.get("boxItem1").getInt("buyData"), GdxTestApp.jewel());
				assertEquals(items + 1, dm.getItemCnt());

				long jewel = GdxTestApp.jewel(), gold = GdxTestApp.gold();
				GdxTestApp.tap(shop.findActor("btn_boxItem3"));
				assertEquals(jewel - box.get("boxItem3").getInt("buyData"), GdxTestApp.jewel());
				// Gold box grant, with integer division. For a last cleared wave of 95: 95 * 30 /
				// 50 = 57, then 57 * 2500 + 100,000 = 242,500 gold.
				assertEquals(gold + (dm.getDefenceLastClearWave() * 30 / 50) * 2500 + 100_000, GdxTestApp.gold());

				jewel = GdxTestApp.jewel();
				int cards = heroCards();
				GdxTestApp.tap(shop.findActor("btn_boxHero1"));
				assertEquals(jewel - box.get("boxHero1").getInt("buyData"), GdxTestApp.jewel());
				int added = heroCards() - cards;
				// The inclusive range of 5 to 10 cards; the message shows the actual count on
				// failure.
				assertTrue("cards " + added, added >= 5 && added <= 10);

				GdxTestApp.tap(shop.findActor("btn_boxItem4"));
				assertEquals(100, stone());
				assertEquals(items + 2, dm.getItemCnt());

				// too few stones for the next one
				GdxTestApp.tap(shop.findActor("btn_boxItem4"));
				// With 100 stones left, the second stone box must change neither the stones nor
				// the item count.
				assertEquals(100, stone());
				assertEquals(items + 2, dm.getItemCnt());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
