/*
 * Exercises the item dialogs reached from a hero's item tab: ItemInfoDialog's lock, sale and equip
 * buttons, and the reinforce, synthesis and option dialogs it opens. Each test adds fresh items
 * with newItem, opens the hero's HeroDetailDialog with itemTab and an item with openItem, then
 * taps buttons found by their locale text. Results are read back from the save with item(). The
 * main screen is rendered once after a dialog opens so that its layout exists before taps land. A
 * refusal is checked by the shared confirmation not showing on the main stage, or by a stored
 * value staying the same.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.HeroDetailDialog;
import com.zalnerex.dh.game.defence.dialog.ItemInfoDialog;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ItemDialogsTest {

	/** ItemInfoDialog from a hero's item tab: a locked item cannot be sold; an unlocked one sells for its stones
	 *  and is gone; an item of the hero's type is equipped and unequipped, and a hero of another type cannot
	 *  equip it. */
	@Test
	public void lockSellEquipAndUnequip() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				String sold = newItem("itemB_N", null, null);
				String worn = newItem("itemB_N", null, null);
				HeroDetailDialog detail = itemTab(main, "archer"); // archer wears type B
				// Baseline for the stones the sale must add.
				long stone = Long.parseLong(dm.getStone(false));

				ItemInfoDialog info = openItem(main, detail, sold);
				// The lock is the one unnamed ImageButton in the dialog.
				ImageButton lock = GdxTestApp.find(info, ImageButton.class, b -> b.getName() == null);
				ImageTextButton sale = button(info, "other.sale");
				GdxTestApp.tap(lock);
				assertEquals("Y", item(sold, "isLock"));
				GdxTestApp.tap(sale);
				// A locked item brings up no confirmation, and its row is still there (isLock is
				// non-null).
				assertTrue(GameUtils.commonOkDialog == null || GameUtils.commonOkDialog.getStage() != main.stage);
				assertNotNull(item(sold, "isLock"));

				GdxTestApp.tap(lock);
				assertEquals("N", item(sold, "isLock"));
				GdxTestApp.tap(sale);
				// After confirming, the row is gone, so item() returns null. The item also leaves
				// detail.itemData, and the stones rise by the "sales" value of itemB_N in the item
				// table.
				okCommonDialog(main);
				assertNull(item(sold, "isLock"));
				assertFalse(detail.itemData.containsKey(sold));
				assertEquals(stone + dm.getItem().get("itemB_N").getInt("sales"), Long.parseLong(dm.getStone(false)));

				info = openItem(main, detail, worn);
				GdxTestApp.tap(button(info, "equip1"));
				// heroId is returned undecrypted by item(), so it is compared with the encrypted
				// id from GameUtils.encryptHeroId.
				assertEquals(GameUtils.encryptHeroId.get("archer"), item(worn, "heroId"));
				assertTrue(detail.itemData.get(worn).isEquip);
				info = openItem(main, detail, worn);
				GdxTestApp.tap(button(info, "equip2"));
				// Unequipping leaves heroId as an empty string, not a missing value.
				assertEquals("", item(worn, "heroId"));
				assertFalse(detail.itemData.get(worn).isEquip);

				detail = itemTab(main, "knight"); // knight wears type S
				info = openItem(main, detail, worn);
				GdxTestApp.tap(button(info, "equip1"));
				// A hero of the other type gets a refused equip, and heroId stays empty.
				assertEquals("", item(worn, "heroId"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** ItemInfoDialog: an equipped item stays unsellable after its lock is switched on and off again. */
	@Test
	public void anEquippedItemCannotBeSoldAfterItsLockIsToggled() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				String worn = newItem("itemB_N", null, null);
				HeroDetailDialog detail = itemTab(main, "archer");
				GdxTestApp.tap(button(openItem(main, detail, worn), "equip1"));

				ItemInfoDialog info = openItem(main, detail, worn);
				ImageButton lock = GdxTestApp.find(info, ImageButton.class, b -> b.getName() == null);
				GdxTestApp.tap(lock);
				// Two taps bring the lock back to "N", yet the sale is still refused because the
				// item stays equipped to archer.
				GdxTestApp.tap(lock);
				assertEquals("N", item(worn, "isLock"));
				GdxTestApp.tap(button(info, "other.sale"));
				assertTrue(GameUtils.commonOkDialog == null || GameUtils.commonOkDialog.getStage() != main.stage);
				assertEquals(GameUtils.encryptHeroId.get("archer"), item(worn, "heroId"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** ItemReinforceDialog's +1: refused without the stones it asks; with them it spends gold and stones and the
	 *  item goes up a level (a common item's first level always succeeds). */
	@Test
	public void reinforceSpendsGoldAndStonesAndRaisesTheLevel() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				String id = newItem("itemB_N", null, null);
				dm.setGold(true, 1_000_000);
				dm.setStone(false, Integer.parseInt(dm.getStone(false)));
				HeroDetailDialog detail = itemTab(main, "archer");
				ItemInfoDialog info = openItem(main, detail, id);

				GdxTestApp.tap(info.reinforceBtn);
				assertSame(main.stage, info.itemReinforceDialog.getStage());
				long gold = Long.parseLong(dm.getGold(false));
				// A button key that starts with spaces is passed to button() as literal text.
				GdxTestApp.tap(button(info.itemReinforceDialog, "   +1"));
				// The refused +1 leaves the level at 0 and spends no gold.
				assertEquals("0", level(id));
				assertEquals(gold, Long.parseLong(dm.getGold(false)));

				GdxTestApp.tap(button(info.itemReinforceDialog, "other.cancel"));
				// The later checks expect exactly 1000 stones at the +1, since 980 must remain
				// after it.
				dm.setStone(true, 1000);
				GdxTestApp.tap(info.reinforceBtn);
				GdxTestApp.tap(button(info.itemReinforceDialog, "   +1"));
				assertEquals("1", level(id));
				// A first level on a common item costs 2000 gold and 20 stones, as these
				// assertions fix it.
				assertEquals(gold - 2000, Long.parseLong(dm.getGold(false)));
				assertEquals(1000 - 20, Long.parseLong(dm.getStone(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** ItemSynthesisDialog: synthesis is refused below +10 and with fewer than four materials picked; an item at
	 *  +10 with four more of its grade costs gold and makes one item of the next grade. */
	@Test
	public void fiveSameGradeItemsMakeOneOfTheNextGrade() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				String[] ids = new String[5];
				for (int i = 0; i < ids.length; i++) ids[i] = newItem("itemB_N", null, null);
				// Only ids[0] is raised to +10, stored encrypted like every level.
				dm.updateDataInfo("item", "level", EncryptUtils.getInstance().encryptAES("10"), ids[0]);
				dm.setGold(true, 1_000_000);
				// Next-grade items already in the save, so the result is counted as a difference.
				int nextGrade = count("itemB_M");
				HeroDetailDialog detail = itemTab(main, "archer");

				ItemInfoDialog info = openItem(main, detail, ids[1]);
				GdxTestApp.tap(info.synthesisBtn);
				// ids[1] is not at +10, so the tap opens no dialog and the field stays null.
				assertNull(info.itemSynthesisDialog);

				info = openItem(main, detail, ids[0]);
				GdxTestApp.tap(info.synthesisBtn);
				assertSame(main.stage, info.itemSynthesisDialog.getStage());
				// A render lays out the ItemActors so find can reach them.
				main.render(1 / 60f);
				// ids[1] to ids[3] are picked, one material short of four.
				for (int i = 1; i < 4; i++) {
					String material = ids[i];
					GdxTestApp.tap(GdxTestApp.find(info.itemSynthesisDialog, ItemActor.class, a -> a.id.equals(material)));
				}
				ImageTextButton synthesis = button(info.itemSynthesisDialog, "other.synthesis");
				long gold = Long.parseLong(dm.getGold(false));
				GdxTestApp.tap(synthesis);
				// The refused synthesis keeps all five rows.
				for (String id : ids) assertNotNull(item(id, "isLock"));

				// ids[4] completes the four materials.
				GdxTestApp.tap(GdxTestApp.find(info.itemSynthesisDialog, ItemActor.class, a -> a.id.equals(ids[4])));
				GdxTestApp.tap(synthesis);
				for (String id : ids) assertNull(item(id, "isLock"));
				assertEquals(nextGrade + 1, count("itemB_M"));
				// One itemB_M is added, all five source rows are gone and 5000 gold is spent.
				assertEquals(gold - 5000, Long.parseLong(dm.getGold(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** ItemOptionDialog: a Legend item at +10 gets no option points; above +10 a point goes to an option, and with
	 *  no points left the next one is refused. */
	@Test
	public void optionPointsGoToALegendItemAboveTen() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// Options and their values are passed straight to insertItem for both Legend
				// items.
				String[] options = {"A", "P", "B"};
				String[] values = {"3", "10", "10"};
				String atTen = newItem("itemB_L", options, values);
				String aboveTen = newItem("itemB_L", options, values);
				dm.updateDataInfo("item", "level", EncryptUtils.getInstance().encryptAES("10"), atTen);
				dm.updateDataInfo("item", "level", EncryptUtils.getInstance().encryptAES("11"), aboveTen);
				HeroDetailDialog detail = itemTab(main, "archer");

				ItemInfoDialog info = openItem(main, detail, atTen);
				GdxTestApp.tap(optionButton(info));
				// At +10 the option tap creates no dialog.
				assertNull(info.itemOptionDialog);

				info = openItem(main, detail, aboveTen);
				GdxTestApp.tap(optionButton(info));
				assertSame(main.stage, info.itemOptionDialog.getStage());
				// The add button is found by its actor name; the point is spent only after the
				// confirmation is accepted.
				GdxTestApp.tap(info.itemOptionDialog.findActor("addBtn_1"));
				okCommonDialog(main);
				assertEquals("1", item(aboveTen, "tsOp1"));

				GdxTestApp.tap(info.itemOptionDialog.findActor("addBtn_1"));
				// With no points left, no confirmation shows on the main stage and tsOp1 stays at
				// 1.
				assertNotSame(main.stage, GameUtils.commonOkDialog.getStage());
				assertEquals("1", item(aboveTen, "tsOp1"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A hero's HeroDetailDialog on its item tab, as HeroDialog's item icon opens it, laid out for taps. */
	private static HeroDetailDialog itemTab(MainScreen main, String heroId) {
		GameUtils.showHeroDetail(heroId, main.mapDialog, main.stage, "," + heroId, '3', 'A');
		// One render lays out the dialog before itemData is read.
		main.render(1 / 60f);
		return (HeroDetailDialog) main.mapDialog.get("heroDetailDialog");
	}

	private static ItemInfoDialog openItem(MainScreen main, HeroDetailDialog detail, String id) {
		// The actor in detail.itemData is the tap target for that item's row id.
		GdxTestApp.tap(detail.itemData.get(id));
		assertSame(main.stage, detail.itemInfoDialog.getStage());
		main.render(1 / 60f);
		return detail.itemInfoDialog;
	}

	/** The confirm button of the shared CommonOkDialog, placed after its cancel button. */
	private static void okCommonDialog(MainScreen main) {
		assertSame(main.stage, GameUtils.commonOkDialog.getStage());
		main.render(1 / 60f);
		GdxTestApp.tap(GdxTestApp.okButton());
	}

	/** The option '+' icon of ItemInfoDialog (the axe icon). */
	private static Image optionButton(ItemInfoDialog info) {
		// The icon is matched by identity of its atlas region, not by name or position.
		Object axe = GameUtils.getAtlas("icon").findRegion("Color_ICON_Axe");
		return GdxTestApp.find(info, Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) i.getDrawable()).getRegion() == axe);
	}

	private static ImageTextButton button(Group root, String key) {
		// Keys that start with a space are literal button text such as "   +1"; the rest are
		// looked up in the locale. The key is the assertion message, so a missing button names its
		// key.
		String text = key.startsWith(" ") ? key : GameUtils.getLocale().get(key);
		ImageTextButton button = GdxTestApp.textButton(root, text);
		assertNotNull(key, button);
		return button;
	}

	private static Set<String> itemIds() throws Exception {
		Set<String> ids = new HashSet<>();
		DatabaseCursor c = DataManager.getInstance().listDataInfo("item", "id");
		while (c.next()) ids.add(c.getString("id"));
		return ids;
	}

	/** Adds an item to the save as the game's rewards do and returns its row id. */
	private static String newItem(String itemId, String[] options, String[] values) throws Exception {
		Set<String> before = itemIds();
		DataManager.getInstance().insertItem(itemId, options, values);
		Set<String> after = itemIds();
		// The set difference must hold exactly one id, so this fails if insertItem added no row or
		// added several.
		after.removeAll(before);
		assertEquals(1, after.size());
		return after.iterator().next();
	}

	/** A column of the item's row, decrypted where the game stores it encrypted; null once the row is gone. */
	private static String item(String id, String column) throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfoId("item", column, id);
		if (!c.next()) return null;
		String value = c.getString(column);
		// Columns starting with "is", and heroId, are read as stored; all others are decrypted. So
		// "isLock" gives "Y" or "N" and "level" gives a plain number such as "1".
		return column.startsWith("is") || column.equals("heroId") ? value : EncryptUtils.getInstance().decryptAES(value);
	}

	private static String level(String id) throws Exception {
		return item(id, "level");
	}

	private static int count(String itemId) throws Exception {
		int n = 0;
		DatabaseCursor c = DataManager.getInstance().listDataInfo("item", "itemId");
		while (c.next()) if (itemId.equals(EncryptUtils.getInstance().decryptAES(c.getString("itemId")))) n++;
		return n;
	}
}
