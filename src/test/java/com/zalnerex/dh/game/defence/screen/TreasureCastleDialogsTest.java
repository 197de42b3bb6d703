/*
 * Exercises TreasureDialog, its treasure info dialog and CastleDialog opened from MainScreen. Each
 * test starts its own game and runs inside GdxTestApp.run, wrapping checked exceptions as
 * RuntimeException. Prices and gains are read from the game's JSON tables (treasure levels,
 * castle, magic and relic level tables) rather than fixed, and levels are read back through
 * GdxTestApp.level. The castle test starts a DefenceScreen before and after the upgrades to
 * compare the castle's maximum HP in battle.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.ItemSummonDialog;
import com.zalnerex.dh.game.defence.dialog.TreasureDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class TreasureCastleDialogsTest {

	/** TreasureDialog's level-up: with its treasure items and gold a treasure goes up a level and spends them;
	 *  once the items run short the next level is refused. */
	@Test
	public void treasureLevelUpSpendsItsItemsAndGold() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				JsonValue treasure = null;
				// Takes the first treasure at least two levels below its maximum. After one
				// level-up it still has room, so a refused second tap can only come from missing
				// items.
				for (JsonValue t : QuestManager.getInstance().treasureJson) {
					if (treasureLevel(t.name) < t.getInt("maxLevel") - 1) {
						treasure = t;
						break;
					}
				}
				assertNotNull(treasure);
				int level = treasureLevel(treasure.name);
				// The level table is keyed by the current level as a string; at level 3 the row
				// "3" gives the price of reaching level 4.
				JsonValue cost = treasure.get("level").get(Integer.toString(level));
				// The item field is a comma-separated list of treasure item ids. Each id is given
				// exactly itemCnt, so one level-up uses all of them up.
				String[] items = cost.getString("item").split(",");
				for (String item : items) GdxTestApp.setTreasureItem(item, cost.getInt("itemCnt"));
				// Gold well above any single price, so only the treasure items can run short.
				dm.setGold(true, 10_000_000);
				long gold = Long.parseLong(dm.getGold(false));

				TreasureDialog dialog = (TreasureDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "treasureDialog");
				GdxTestApp.tap(dialog.findActor("btn_" + treasure.name));
				assertEquals(level + 1, treasureLevel(treasure.name));
				// Zero left for every id shows exactly itemCnt of each was spent.
				for (String item : items) assertEquals(0, GdxTestApp.treasureItem(item));
				assertEquals(gold - cost.getInt("buy"), Long.parseLong(dm.getGold(false)));

				// The items are now used up, so this tap must leave the level where it was.
				GdxTestApp.tap(dialog.findActor("btn_" + treasure.name));
				assertEquals(level + 1, treasureLevel(treasure.name));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** TreasureDialog's item box: 35 I08 treasure items and 100,000 gold buy one item; short of the items the
	 *  trade is refused. */
	@Test
	public void itemBoxTradesTreasureItemsAndGoldForAnItem() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// Exactly what one item box takes, so after the trade nothing is left for a
				// second.
				GdxTestApp.setTreasureItem("I08", 35);
				dm.setGold(true, 1_000_000);
				while (dm.getItemCnt() + 1 >= dm.getItemMaxCnt()) dm.setItemMaxCnt();
				long gold = Long.parseLong(dm.getGold(false));
				int items = dm.getItemCnt();

				TreasureDialog dialog = (TreasureDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "treasureDialog");
				GdxTestApp.tap(dialog.findActor("btn_itemBox"));
				assertEquals(0, GdxTestApp.treasureItem("I08"));
				assertEquals(gold - 100_000, Long.parseLong(dm.getGold(false)));
				assertEquals(items + 1, dm.getItemCnt());
				// A successful trade also shows an ItemSummonDialog on the main stage.
				assertSame(main.stage, GdxTestApp.find(main.stage, ItemSummonDialog.class).getStage());

				GdxTestApp.tap(dialog.findActor("btn_itemBox"));
				assertEquals(items + 1, dm.getItemCnt());
				// The refused trade keeps the gold too, not just the item count.
				assertEquals(gold - 100_000, Long.parseLong(dm.getGold(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** TreasureInfoDialog (a treasure item's icon in TreasureDialog): "go to wave" opens PlayDialog on the latest
	 *  cleared block of waves whose boss drops the item. */
	@Test
	public void goToWaveOpensPlayDialogAtTheDroppingWave() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// With wave 95 cleared, the golem block from 91 to 100 is the latest one reached,
				// so the slider is expected at its first wave, 91, not at 95 or 11.
				GdxTestApp.setLastClearWave(95);

				TreasureDialog dialog = (TreasureDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "treasureDialog");
				// I02 drops from the golem bosses: waves 11-20 and 91-100
				GdxTestApp.tap(dialog.findActor("itemImg_I02"));
				assertSame(main.stage, dialog.treasureInfoDialog.getStage());
				GdxTestApp.tap(GdxTestApp.textButton(dialog.treasureInfoDialog, GameUtils.getLocaleStr("other.moveWave")));

				WindowDialog play = main.mapDialog.get("playDialog");
				assertNotNull(play);
				assertSame(main.stage, play.getStage());
				assertEquals(91, (int) GdxTestApp.find(play, Slider.class).getValue());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** CastleDialog: the castle HP, magic and relic upgrades each spend their currency and raise their level
	 *  (refused without it); the next battle's castle has the upgraded HP. */
	@Test
	public void castleUpgradesSpendTheirCurrencyAndRaiseTheNextBattlesCastleHp() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				JsonValue hpTable = dm.getCastleJson().get("castle01").get("levelTbl");
				int hpLevel = castleLevel("castle01");
				// Measured before the main screen is fetched, because battleCastleHp switches the
				// game to a DefenceScreen.
				long hpBefore = battleCastleHp(game);

				MainScreen main = GdxTestApp.mainScreen(game);
				int magicLevel = castleLevel("magic01");
				int relicLevel = castleLevel("infinite01");
				dm.setGold(false, Long.parseLong(dm.getGold(false)));
				dm.setInfiniteStone(false, Integer.parseInt(dm.getInfiniteStone(false)));
				WindowDialog dialog = GdxTestApp.openMenu(main.stage, main.mapDialog, "castleDialog");
				// One tap on each tab's upgrade with the currency as stored; all three levels are
				// expected unchanged, so the starting amounts must fall short of every price.
				GdxTestApp.tap(dialog.findActor("btn_castle01"));
				GdxTestApp.tap(tab(dialog, "other.magic"));
				GdxTestApp.tap(dialog.findActor("btn_magic01"));
				GdxTestApp.tap(tab(dialog, "other.relic"));
				GdxTestApp.tap(dialog.findActor("btn_infinite01"));
				assertEquals(hpLevel, castleLevel("castle01"));
				assertEquals(magicLevel, castleLevel("magic01"));
				assertEquals(relicLevel, castleLevel("infinite01"));

				// Gold starts at exactly 10,000,000 and the local total is lowered by each gold
				// price, so it tracks the stored amount step by step.
				dm.setGold(true, 10_000_000);
				dm.setInfiniteStone(true, 1000);
				long gold = 10_000_000;
				GdxTestApp.tap(main.stage.getRoot().findActor("castleDialog")); // closes it
				// Reopened so the upgrades run on a dialog opened after the new amounts were set.
				dialog = GdxTestApp.openMenu(main.stage, main.mapDialog, "castleDialog");
				// Selects the castle tab explicitly rather than relying on which tab the reopened
				// dialog shows.
				GdxTestApp.tap(tab(dialog, "other.castle"));
				GdxTestApp.tap(dialog.findActor("btn_castle01"));
				assertEquals(hpLevel + 1, castleLevel("castle01"));
				// The price comes from the row of the level before the upgrade; at level 4 that is
				// row "4".
				gold -= hpTable.get(Integer.toString(hpLevel)).getInt("buy");
				assertEquals(gold, Long.parseLong(dm.getGold(false)));

				GdxTestApp.tap(tab(dialog, "other.magic"));
				GdxTestApp.tap(dialog.findActor("btn_magic01"));
				assertEquals(magicLevel + 1, castleLevel("magic01"));
				gold -= dm.getMagicJson().get("magic01").get("levelTbl").get(Integer.toString(magicLevel)).getInt("buy");
				assertEquals(gold, Long.parseLong(dm.getGold(false)));

				GdxTestApp.tap(tab(dialog, "other.relic"));
				GdxTestApp.tap(dialog.findActor("btn_infinite01"));
				assertEquals(relicLevel + 1, castleLevel("infinite01"));
				// The relic is priced in infinite stones, checked against the 1000 set above, not
				// against gold.
				int stones = dm.getInfiniteJson().get("infinite01").get("levelTbl").get(Integer.toString(relicLevel)).getInt("buy");
				assertEquals(1000 - stones, Long.parseLong(dm.getInfiniteStone(false)));

				// Gain between the old and new rows' data; for example 1000 at level 4 and 1200 at
				// level 5 gives 200, which the next battle's castle HP must show.
				int hpGain = hpTable.get(Integer.toString(hpLevel + 1)).getInt("data") - hpTable.get(Integer.toString(hpLevel)).getInt("data");
				assertTrue(hpGain > 0);
				assertEquals(hpBefore + hpGain, battleCastleHp(game));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The castle's full HP in a defence battle started now, as PlayDialog starts one. */
	private static long battleCastleHp(GdxGame game) {
		// Starts the wave after the last cleared one and reads GameUtils.castleHpBar straight
		// away, so it counts on the new screen having set up that bar.
		game.setScreen(new DefenceScreen(game, DataManager.getInstance().getDefenceLastClearWave() + 1));
		return (long) GameUtils.castleHpBar.getMaxValue();
	}

	private static ImageTextButton tab(Group dialog, String key) {
		ImageTextButton tab = GdxTestApp.textButton(dialog, GameUtils.getLocaleStr(key));
		// Uses the key as the failure message, so a missing tab label names the key it was looked
		// up with.
		assertNotNull(key, tab);
		return tab;
	}

	private static int castleLevel(String id) throws Exception {
		// Level of a castle, magic or relic upgrade, all read from the castle table by id.
		return GdxTestApp.level("castle", id);
	}

	private static int treasureLevel(String id) throws Exception {
		// Treasure level read by treasure id from the treasure table.
		return GdxTestApp.level("treasure", id);
	}
}
