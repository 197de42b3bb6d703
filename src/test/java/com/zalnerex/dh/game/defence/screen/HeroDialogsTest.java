/*
 * Drives MainScreen's hero dialogs the way a player would, by tapping their actors inside
 * GdxTestApp.run, and checks the outcome in the save through DataManager. Each test starts its own
 * game and seeds the hero row, gold or items it needs before opening a dialog. The helpers at the
 * bottom read and write hero columns, which are stored AES-encrypted through EncryptUtils, so a
 * test writes with setHero and reads back with hero or heroText. Checked exceptions inside a run
 * block are rethrown as RuntimeException, because the block cannot throw them.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.HeroBookDialog;
import com.zalnerex.dh.game.defence.dialog.HeroDetailDialog;
import com.zalnerex.dh.game.defence.dialog.HeroDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.MainPanelActor;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class HeroDialogsTest {

	/** HeroDialog's level-up button: with the gold the level table asks, the gold is spent and the hero's level and
	 *  attack go up; without it the level stays. */
	@Test
	public void levelUpSpendsGoldAndRaisesLevelAndAttack() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// Level 5 with prestige 0 keeps the archer under its cap, so the button levels up
				// instead of opening the prestige dialog.
				setHero("archer", "level", "5");
				setHero("archer", "prestige", "0");
				dm.setGold(true, 1_000_000);

				HeroDialog dialog = (HeroDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "heroDialog");
				Label attack = dialog.findActor("attackTxt_archer");
				long attackBefore = number(attack);
				// Gold is stored as a string, so it is parsed before the arithmetic.
				long gold = Long.parseLong(dm.getGold(false));

				GdxTestApp.tap(dialog.findActor("btn_archer"));
				assertEquals(6, hero("archer", "level"));
				// The price is read at index 5, the level before the tap: going from 5 to 6 must
				// cost levelTbl[5].gold.
				assertEquals(gold - dm.getHeroLevelTbl().get(5).getInt("gold"), Long.parseLong(dm.getGold(false)));
				assertTrue(number(attack) > attackBefore);

				// Subtracting the current gold leaves exactly 0, as the assertion below confirms,
				// so the second tap has nothing to pay with.
				dm.setGold(false, Long.parseLong(dm.getGold(false)));
				GdxTestApp.tap(dialog.findActor("btn_archer"));
				assertEquals(6, hero("archer", "level"));
				assertEquals("0", dm.getGold(false));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HeroDialog's formation check boxes: from a tapped melee slot a ranged hero is refused and a melee hero goes
	 *  in; opened from the menu, a ranged hero goes in the first free ranged slot. MainScreen's slots show them and
	 *  the deck saves the slots. */
	@Test
	public void checkingTwoHeroesPlacesThemInMainScreenSlots() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				String deck = DataManager.getInstance().getBatch();
				HeroDialog dialog = (HeroDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "heroDialog");
				// an empty formation but for the building in slot 0
				for (MainPanelActor slot : slots(main)) {
					if (!slot.getName().equals("0") && slot.isHeroShow) {
						GdxTestApp.tap(dialog.findActor(slot.panelHeroActor.getName() + "_checkbox"));
					}
				}
				// Each call to slots takes a fresh snapshot of the stage, so this loop sees the
				// state after the unchecking.
				for (MainPanelActor slot : slots(main)) assertFalse(!slot.getName().equals("0") && slot.isHeroShow);
				CheckBox archer = dialog.findActor("archer_checkbox"); // ranged: slots 1-4
				CheckBox knight = dialog.findActor("knight_checkbox"); // melee: slots 5-6

				// Tapping a melee slot opens HeroDialog aimed at that slot, so the ranged archer
				// must be refused there.
				GdxTestApp.tap(slot(main, "5"));
				assertSame(main.stage, dialog.getStage());
				GdxTestApp.tap(archer);
				assertFalse(archer.isChecked());
				// An empty string in the deck's column means the archer was given no position.
				assertEquals("", heroText("archer", deck));
				GdxTestApp.tap(knight);
				assertTrue(knight.isChecked());

				GdxTestApp.tap(dialog.findActor("exitBtn"));
				// Reopened from the menu there is no target slot, so the archer goes to the first
				// free ranged slot, "1", as checked below.
				GdxTestApp.openMenu(main.stage, main.mapDialog, "heroDialog");
				GdxTestApp.tap(archer);
				assertTrue(archer.isChecked());

				assertTrue(slot(main, "1").isHeroShow);
				assertEquals("archer", slot(main, "1").panelHeroActor.getName());
				assertTrue(slot(main, "5").isHeroShow);
				assertEquals("knight", slot(main, "5").panelHeroActor.getName());
				assertEquals("1", heroText("archer", deck));
				assertEquals("5", heroText("knight", deck));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A hero at its level cap: HeroDialog's level-up opens HeroPrestigeDialog. Without the treasure items it asks
	 *  the prestige is refused; with them and the gold, prestige spends them, raises the cap, and the hero levels on. */
	@Test
	public void prestigeAtTheCapSpendsTreasureItemsAndGoldAndRaisesTheCap() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				int prestige = hero("wizard", "prestige");
				// The cap is looked up by the current prestige; the price comes from the next
				// step, prestige + 1.
				int cap = GameUtils.PRESTIGE_MAX_LEVEL[prestige];
				setHero("wizard", "level", Integer.toString(cap));
				dm.setGold(true, 10_000_000);
				JsonValue step = dm.getOtherLevelTbl().get("evolveTbl").get("prestige").get(Integer.toString(prestige + 1));
				int need = step.getInt("hCnt");
				// a hero pays with treasure items I05, I06 and I07
				GdxTestApp.setTreasureItem("I05", need - 1);
				GdxTestApp.setTreasureItem("I06", need);
				GdxTestApp.setTreasureItem("I07", need);

				HeroDialog dialog = (HeroDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "heroDialog");
				ImageButton levelUp = dialog.findActor("btn_wizard");
				GdxTestApp.tap(levelUp);
				assertNotNull(dialog.heroPrestigeDialog);
				assertSame(main.stage, dialog.heroPrestigeDialog.getStage());
				ImageButton prestigeBtn = GdxTestApp.find(dialog.heroPrestigeDialog, ImageButton.class);
				long gold = Long.parseLong(dm.getGold(false));
				GdxTestApp.tap(prestigeBtn);
				// After the refusal the prestige, the I06 count and the gold are all unchanged:
				// nothing is taken when one item is missing.
				assertEquals(prestige, hero("wizard", "prestige"));
				assertEquals(need, GdxTestApp.treasureItem("I06"));
				assertEquals(gold, Long.parseLong(dm.getGold(false)));

				GdxTestApp.setTreasureItem("I05", need);
				GdxTestApp.tap(levelUp);
				// prestigeBtn is tapped again, which relies on the level-up showing the same
				// heroPrestigeDialog instance a second time.
				GdxTestApp.tap(prestigeBtn);
				assertEquals(prestige + 1, hero("wizard", "prestige"));
				assertEquals(0, GdxTestApp.treasureItem("I05"));
				assertEquals(0, GdxTestApp.treasureItem("I06"));
				assertEquals(0, GdxTestApp.treasureItem("I07"));
				assertEquals(gold - step.getLong("gold"), Long.parseLong(dm.getGold(false)));
				assertSame(main.stage, dialog.heroEvolutionDialog.getStage());

				// With the cap raised, the same button now levels the wizard from cap to cap + 1.
				GdxTestApp.tap(levelUp);
				assertEquals(cap + 1, hero("wizard", "level"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HeroDetailDialog's skill tab: a gold skill's level-up spends its price and raises the skill's level; without
	 *  the gold it is refused. */
	@Test
	public void skillLevelUpSpendsGold() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// The skill starts at level 0, so its price is that of level "0".
				setHero("archer", "skill1", "0");
				dm.setGold(true, 1_000_000);
				JsonValue skill = dm.getHeroJson("archer").get("skill").get("skill1");
				int price = skill.get("level").get("0").getInt("buy");

				// as HeroDialog's detail button opens it
				GameUtils.showHeroDetail("archer", main.mapDialog, main.stage, ",archer", '1', 'A');
				HeroDetailDialog detail = (HeroDetailDialog) main.mapDialog.get("heroDetailDialog");
				// tab2 is the tab that holds the skill buttons.
				GdxTestApp.tap(detail.tab2);
				long gold = Long.parseLong(dm.getGold(false));
				GdxTestApp.tap(detail.findActor("skill1"));
				assertEquals(1, hero("archer", "skill1"));
				assertEquals(gold - price, Long.parseLong(dm.getGold(false)));

				// Emptying the gold as above, so the second tap must leave the skill at 1.
				dm.setGold(false, Long.parseLong(dm.getGold(false)));
				GdxTestApp.tap(detail.findActor("skill1"));
				assertEquals(1, hero("archer", "skill1"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HeroDetailDialog's evolve button: too few cards leave an uncalled hero as it is; with enough cards it summons
	 *  the hero, then evolves it for gold, and HeroEvolutionDialog shows the hero each time. */
	@Test
	public void enoughCardsSummonThenEvolveAHero() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				String id = "ninja";
				setHero(id, "grade", "0");
				setHero(id, "isCall", "N");
				setHero(id, "gradeExp", "0");
				dm.setGold(true, 1_000_000);
				JsonValue evolve = dm.getOtherLevelTbl().get("evolveTbl").get("evolve");
				// Entry "0" gives the cards needed to call an uncalled hero, and entry "1" the
				// cards needed for the next evolution.
				int callCards = evolve.get("0").getInt("gradeMax");
				int evolveCards = evolve.get("1").getInt("gradeMax");

				GameUtils.showHeroDetail(id, main.mapDialog, main.stage, "," + id, '1', 'A');
				HeroDetailDialog detail = (HeroDetailDialog) main.mapDialog.get("heroDetailDialog");
				GdxTestApp.tap(detail.evolveBtn);
				assertEquals(0, hero(id, "grade"));
				// The evolution dialog may never have been created, so null counts as not shown.
				assertTrue(detail.heroEvolutionDialog == null || detail.heroEvolutionDialog.getStage() == null);

				// Example: with 10 cards to call and 20 to evolve, gradeExp 30 falls to 20 on the
				// call (grade 1) and to 0 on the evolution (grade 2).
				setHero(id, "gradeExp", Integer.toString(callCards + evolveCards));
				// detail is still used after this call, so showHeroDetail is expected to show the
				// same instance held in mapDialog.
				GameUtils.showHeroDetail(id, main.mapDialog, main.stage, "," + id, '1', 'A');
				GdxTestApp.tap(detail.evolveBtn);
				assertEquals(1, hero(id, "grade"));
				assertEquals("Y", heroText(id, "isCall"));
				assertEquals(evolveCards, hero(id, "gradeExp"));
				assertShowsHero(main, detail.heroEvolutionDialog, id);

				long gold = Long.parseLong(dm.getGold(false));
				GdxTestApp.tap(detail.evolveBtn);
				assertEquals(2, hero(id, "grade"));
				assertEquals(0, hero(id, "gradeExp"));
				// Only the evolution is charged gold; the call costs cards alone.
				assertEquals(gold - evolve.get("1").getInt("gold"), Long.parseLong(dm.getGold(false)));
				assertShowsHero(main, detail.heroEvolutionDialog, id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** MainScreen's guide icon opens HeroBookDialog; a hero's card there opens HeroDetailDialog on that hero. */
	@Test
	public void heroBookCardOpensThatHerosDetail() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			GdxTestApp.tap(main.stage.getRoot().findActor("heroBookBtn"));
			HeroBookDialog book = (HeroBookDialog) main.mapDialog.get("heroBookDialog");
			assertSame(main.stage, book.getStage());

			GdxTestApp.tap(book.findActor("heroPanel_knight"));
			HeroDetailDialog detail = (HeroDetailDialog) main.mapDialog.get("heroDetailDialog");
			assertNotNull(detail);
			assertSame(main.stage, detail.getStage());
			assertEquals("knight", detail.heroInfo.name);
			// The evolve table named after the hero shows that the dialog was built for the
			// knight, not just opened.
			assertNotNull(detail.findActor("evolveMainTbl_knight"));
		});
	}

	/**
	 * The dialog must be on MainScreen's stage and hold a label with the hero's localized name,
	 * the key "hero." + id.
	 */
	private static void assertShowsHero(MainScreen main, WindowDialog dialog, String id) {
		assertNotNull(dialog);
		assertSame(main.stage, dialog.getStage());
		String name = GameUtils.getLocale().get("hero." + id);
		assertNotNull(GdxTestApp.label(dialog, name));
	}

	/**
	 * getActors gives only the stage root's direct children, so slot panels nested deeper would
	 * not be found.
	 */
	private static Iterable<MainPanelActor> slots(MainScreen main) {
		Array<MainPanelActor> slots = new Array<>();
		for (Actor a : main.stage.getActors()) if (a instanceof MainPanelActor) slots.add((MainPanelActor) a);
		return slots;
	}

	private static MainPanelActor slot(MainScreen main, String index) {
		// A missing slot fails the test here rather than returning null.
		for (MainPanelActor slot : slots(main)) if (slot.getName().equals(index)) return slot;
		throw new AssertionError("no slot " + index);
	}

	private static long number(Label label) {
		// Thousands separators are stripped before parsing, e.g. "12,345" gives 12345.
		return Long.parseLong(label.getText().toString().replace(",", ""));
	}

	private static String heroText(String id, String column) throws Exception {
		// Rows are keyed by the encrypted hero id from GameUtils.encryptHeroId; the assertion
		// fails the test when there is no row.
		DatabaseCursor c = DataManager.getInstance().getHeroInfo(GameUtils.encryptHeroId.get(id));
		assertTrue(c.next());
		String value = c.getString(column);
		// Null or empty values and position columns are returned as stored; every other column is
		// AES-decrypted.
		return value == null || value.isEmpty() || column.startsWith("position") ? value : EncryptUtils.getInstance().decryptAES(value);
	}

	private static int hero(String id, String column) throws Exception {
		// An empty or null column throws NumberFormatException here, so call it only on columns
		// known to hold numbers.
		return Integer.parseInt(heroText(id, column));
	}

	private static void setHero(String id, String column, String value) throws Exception {
		// The value is encrypted before the update, matching the decryption in heroText.
		DataManager.getInstance().updateHeroUpdate(column, EncryptUtils.getInstance().encryptAES(value), GameUtils.encryptHeroId.get(id));
	}
}
