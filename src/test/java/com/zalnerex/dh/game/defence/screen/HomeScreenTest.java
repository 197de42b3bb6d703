package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.BarBuyDialog;
import com.zalnerex.dh.game.defence.dialog.DwarfWorkDialog;
import com.zalnerex.dh.game.defence.dialog.LuckyDialog;
import com.zalnerex.dh.game.defence.dialog.RelicDialog;
import com.zalnerex.dh.game.defence.dialog.SmithyDialog;
import com.zalnerex.dh.game.defence.effect.other.StoneActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenTest {

	/** MainScreen's home button opens HomeScreen, and HomeScreen's home button returns to MainScreen. */
	@Test
	public void homeButtonsGoToTheVillageAndBack() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> GdxTestApp.tap(GdxTestApp.textButton(GdxTestApp.mainScreen(game).stage.getRoot(), GameUtils.getLocaleStr("other.home2"))));
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof HomeScreen);
		GdxTestApp.run(() -> {
			GdxTestApp.tap(GdxTestApp.textButton(((HomeScreen) game.getScreen()).stage.getRoot(), GameUtils.getLocaleStr("other.home1")));
			assertTrue(game.getScreen() instanceof MainScreen);
		});
	}

	/** HomeScreen's tavern: BarBuyDialog's buy of slot 1's hero (grade A) spends the gold of the next of 5,000, 10,000,
	 *  30,000, 50,000 and 100,000 and adds one card (gradeExp), five times a slot; the refresh rerolls the slots for 150
	 *  jewels, their buys back at 0, and a price over the gold is refused. */
	@Test
	public void tavernHiresFiveCardsASlotAndRerollsForJewels() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				EncryptUtils ec = EncryptUtils.getInstance();
				String slot = ec.encryptAES("slot1");
				gold(1_000_000);
				jewels(150);
				HomeScreen home = home(game);
				GdxTestApp.tap(building(home, Assets.WIDTH / 2 - 410 + 50, Assets.HEIGHT / 2 - 20 + 50));
				BarBuyDialog bar = GdxTestApp.find(home.stage, BarBuyDialog.class);
				ImageButton buy = bar.findActor("btn_" + slot);
				String hero = row("barSlot", "heroId", slot);
				int cards = Integer.parseInt(ec.decryptAES(row("hero", "gradeExp", hero)));

				for (int i = 0; i < 5; i++) buy.fire(new ChangeListener.ChangeEvent());
				assertEquals(1_000_000 - 195_000, GdxTestApp.gold());
				assertEquals(cards + 5, Integer.parseInt(ec.decryptAES(row("hero", "gradeExp", hero))));
				assertTrue(buy.isDisabled());

				gold(0);
				GdxTestApp.tap(bar.getTitleTable().getChildren().peek()); // the refresh icon
				GdxTestApp.okButton().fire(new ChangeListener.ChangeEvent());
				assertEquals(0, GdxTestApp.jewel());
				assertEquals("0", row("barSlot", "buyCnt", slot));
				assertTrue(((ImageButton) bar.findActor("btn_" + slot)).isDisabled());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HomeScreen's workshop: each of SmithyDialog's two offers is bought once for the price it shows, in stone or
	 *  jewels, and adds its item; without enough stone or jewels, and a second time, the buy is refused. */
	@Test
	public void smithyOffersAreBoughtOnceWithTheirCurrency() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				dm.setItemTime(0); // new offers when the workshop opens
				stone(0);
				jewels(0);
				HomeScreen home = home(game);
				GdxTestApp.tap(building(home, 15 + 60, Assets.HEIGHT / 2 - 130 + 65));
				SmithyDialog smithy = GdxTestApp.find(home.stage, SmithyDialog.class);
				assertNotNull(smithy);
				ImageButton byStone = smithy.findActor("buyBtn_S");
				ImageButton byJewels = smithy.findActor("buyBtn_J");
				int items = items();

				byStone.fire(new ChangeListener.ChangeEvent());
				byJewels.fire(new ChangeListener.ChangeEvent());
				assertEquals(items, items());
				assertFalse(byStone.isDisabled() || byJewels.isDisabled());

				stone(100_000);
				jewels(10_000);
				byStone.fire(new ChangeListener.ChangeEvent());
				byJewels.fire(new ChangeListener.ChangeEvent());
				assertEquals(100_000 - number(byStone), Long.parseLong(dm.getStone(false)));
				assertEquals(10_000 - number(byJewels), Long.parseLong(dm.getJewel(false)));
				assertEquals(items + 2, items());

				byStone.fire(new ChangeListener.ChangeEvent());
				byJewels.fire(new ChangeListener.ChangeEvent());
				assertTrue(byStone.isDisabled() && byJewels.isDisabled());
				assertEquals(100_000 - number(byStone), Long.parseLong(dm.getStone(false)));
				assertEquals(10_000 - number(byJewels), Long.parseLong(dm.getJewel(false)));
				assertEquals(items + 2, items());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HomeScreen's tower: each DwarfWorkDialog row's upgrade spends the gold or jewels it shows and raises the
	 *  row's level by one; without enough gold or jewels it is refused. */
	@Test
	public void dwarfUpgradesSpendTheirPriceAndRaiseTheirRow() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				HomeScreen home = home(game);
				GdxTestApp.tap(building(home, Assets.WIDTH - 215 + 65, Assets.HEIGHT / 2 - 20 + 75));
				DwarfWorkDialog dwarfs = GdxTestApp.find(home.stage, DwarfWorkDialog.class);
				assertNotNull(dwarfs);
				for (JsonValue row : dm.getOtherLevelTbl().get("dwarfTbl")) {
					ImageButton up = dwarfs.findActor("btn_" + row.name);
					int level = GdxTestApp.level("castle", row.name);
					boolean byGold = row.getChar("buyType") == 'G';

					gold(0);
					jewels(0);
					up.fire(new ChangeListener.ChangeEvent());
					assertEquals(level, GdxTestApp.level("castle", row.name));

					gold(10_000_000);
					jewels(100_000);
					long price = number(up);
					up.fire(new ChangeListener.ChangeEvent());
					assertEquals(level + 1, GdxTestApp.level("castle", row.name));
					assertEquals(byGold ? 10_000_000 - price : 10_000_000, Long.parseLong(dm.getGold(false)));
					assertEquals(byGold ? 100_000 : 100_000 - price, Long.parseLong(dm.getJewel(false)));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HomeScreen's altar: RelicDialog's x1 and x10 draws spend 110 and 1,000 jewels and RelicEffectDialog raises one
	 *  and ten relic levels; with too few jewels both are refused; the free draw after an ad (its 4 hours over) spends
	 *  nothing and raises one level, then is refused during its new cooldown. */
	@Test
	public void relicDrawsSpendJewelsAndRaiseRelics() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		ImageButton[] free = new ImageButton[1];
		int[] levels = new int[1];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				dm.setRelicTime(helper.getServerTime() - 5 * 3600_000L);
				jewels(1_200);
				HomeScreen home = home(game);
				GdxTestApp.tap(building(home, Assets.WIDTH - 200 + 66, 80 + 70));
				RelicDialog relic = GdxTestApp.find(home.stage, RelicDialog.class);
				ImageButton x1 = GdxTestApp.labelButton(relic, "110");
				ImageButton x10 = GdxTestApp.labelButton(relic, "1,000");
				free[0] = GdxTestApp.labelButton(relic, "00:00:00");
				levels[0] = relicLevels();

				x1.fire(new ChangeListener.ChangeEvent());
				assertEquals(1_090, Long.parseLong(dm.getJewel(false)));
				assertEquals(levels[0] + 1, relicLevels());
				x10.fire(new ChangeListener.ChangeEvent());
				assertEquals(90, Long.parseLong(dm.getJewel(false)));
				assertEquals(levels[0] + 11, relicLevels());

				x1.fire(new ChangeListener.ChangeEvent());
				x10.fire(new ChangeListener.ChangeEvent());
				assertEquals(90, Long.parseLong(dm.getJewel(false)));
				assertEquals(levels[0] + 11, relicLevels());

				assertFalse(free[0].isDisabled());
				free[0].fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> DataManager.getInstance().getRelicTime() > helper.getServerTime() - 3600_000L);
		GdxTestApp.run(() -> {
			assertEquals(90, Long.parseLong(DataManager.getInstance().getJewel(false)));
			assertEquals(levels[0] + 12, relicLevels());
			assertTrue(free[0].isDisabled());
			long claimed = DataManager.getInstance().getRelicTime();
			free[0].fire(new ChangeListener.ChangeEvent());
			assertEquals(claimed, DataManager.getInstance().getRelicTime());
			assertEquals(levels[0] + 12, relicLevels());
		});
	}

	/** HomeScreen's sawmill: a LuckyDialog spin spends the shown gold (refused without it), counts one of the day's 8
	 *  spins and grants the goods it lands on; after 8 spins it is refused until a reset for 100, then 300 jewels; a
	 *  third reset that day is refused. */
	@Test
	public void luckySpinSpendsGoldGrantsItsGoodsAndIsResetWithJewels() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		LuckyDialog[] lucky = new LuckyDialog[1];
		HomeScreen[] home = new HomeScreen[1];
		ImageButton[] spin = new ImageButton[1];
		long[] goods = new long[1];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				dm.setLuckyTime(0); // a new day
				gold(1_000);
				jewels(1_000);
				home[0] = home(game);
				GdxTestApp.tap(building(home[0], 20 + 47, 60 + 100));
				lucky[0] = GdxTestApp.find(home[0].stage, LuckyDialog.class);
				spin[0] = GdxTestApp.labelButton(lucky[0], "( 8 / 8 )");
				long price = number(spin[0]);
				goods[0] = Long.parseLong(((Label) lucky[0].findActor("itemCntLabel_0")).getText().toString().replace("X ", ""));

				spin[0].fire(new ChangeListener.ChangeEvent());
				assertEquals(1_000, Long.parseLong(dm.getGold(false)));
				assertEquals(0, dm.getLuckyCnt());

				gold(1_000_000);
				nextSlotIsTheFirst(); // the wheel lands on its first goods, jewels
				spin[0].fire(new ChangeListener.ChangeEvent());
				assertEquals(1_000_000 - price, Long.parseLong(dm.getGold(false)));
				assertEquals(1, dm.getLuckyCnt());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> lucky[0].infiniteRewardAgainDialog != null && lucky[0].infiniteRewardAgainDialog.getStage() != null);
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				assertEquals(1_000 + goods[0], Long.parseLong(dm.getJewel(false)));

				dm.setLuckyCnt(8);
				GdxTestApp.tap(building(home[0], 20 + 47, 60 + 100));
				assertTrue(spin[0].isDisabled());

				ImageButton reset = GdxTestApp.labelButton(lucky[0], GameUtils.getLocaleStr("other.reset"));
				for (int cost : new int[] {100, 300}) {
					long jewel = Long.parseLong(dm.getJewel(false));
					reset.fire(new ChangeListener.ChangeEvent());
					GdxTestApp.okButton().fire(new ChangeListener.ChangeEvent());
					assertEquals(jewel - cost, Long.parseLong(dm.getJewel(false)));
					assertEquals(0, dm.getLuckyCnt());
					assertFalse(spin[0].isDisabled());
				}
				long jewel = Long.parseLong(dm.getJewel(false));
				reset.fire(new ChangeListener.ChangeEvent());
				assertNull(GameUtils.commonOkDialog.getStage());
				assertEquals(jewel, Long.parseLong(dm.getJewel(false)));
				assertEquals(2, dm.getLuckyInitCnt());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HomeScreen's stone pile: the stones the dwarfs made while the player was away fill StoneActor's bar, and a tap
	 *  moves them all into the save's stones; an empty bar collects nothing. */
	@Test
	public void stonesMadeOverTimeAreCollectedWithATap() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		StoneActor[] pile = new StoneActor[1];
		long[] stone = new long[2];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				home(game); // the dwarfs are at work
				dm.setCurrentStone(false, Integer.MAX_VALUE, 0, null);

				helper.time = System.currentTimeMillis() + 3600_000L; // back an hour later
				GameUtils.setServerTime(helper.getCurrentTime());
				pile[0] = GdxTestApp.find(home(game).stage, StoneActor.class);
				stone[0] = pile[0].getCurrentStone();
				assertTrue(stone[0] > 0);
				assertEquals(stone[0], dm.getCurrentStone());
				stone[1] = Long.parseLong(dm.getStone(false));
				GdxTestApp.tap(pile[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> pile[0].getCurrentStone() == 0);
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			assertEquals(stone[1] + stone[0], Long.parseLong(dm.getStone(false)));
			assertEquals(0, dm.getCurrentStone());
			GdxTestApp.tap(pile[0]);
			assertEquals(stone[1] + stone[0], Long.parseLong(dm.getStone(false)));
			GameUtils.setServerTime(Long.toString(System.currentTimeMillis()));
		});
	}

	/** HomeScreen's dwarfs: the work time that a dwarf's delivery to the stone pile saves is the server time of the
	 *  delivery, not later, when the village is opened a while after the server time was fetched. */
	@Test
	public void aDeliverySavesTheServerTimeOfTheDelivery() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());
		StoneActor[] pile = new StoneActor[1];
		long fetched = System.currentTimeMillis();

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(Long.toString(fetched));
				JsonValue speed = dm.getOtherLevelTbl().get("dwarfTbl").get("dwarf03");
				int level = GdxTestApp.level("castle", "dwarf03");
				float work = level == 0 ? speed.getFloat("defaultData") : speed.get("levelTbl").get(Integer.toString(level)).getFloat("data");
				// the dwarfs' last delivery was a work cycle less 5 s ago; the pile is empty
				List<String> dwarfs = new ArrayList<>();
				DatabaseCursor c = dm.listDataInfo("dwarf", null);
				while (c.next()) dwarfs.add(c.getString("id"));
				for (String id : dwarfs) dm.updateDataInfo("dwarf", "lastTime", Long.toString(fetched - (long) (work - 5) * 1000), id);
				dm.setCurrentStone(false, Integer.MAX_VALUE, 0, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> System.currentTimeMillis() > fetched + 2_000); // the village opens 2 s later
		GdxTestApp.run(() -> pile[0] = GdxTestApp.find(home(game).stage, StoneActor.class));
		GdxTestApp.renderUntil(game, () -> pile[0].getCurrentStone() > 0);
		GdxTestApp.run(() -> {
			try {
				long now = GameUtils.getRealServerTime();
				DatabaseCursor c = DataManager.getInstance().listDataInfo("dwarf", null);
				while (c.next()) assertTrue(Long.parseLong(c.getString("lastTime")) <= now);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** HomeScreen as MainScreen's home button opens it. Render thread. */
	private static HomeScreen home(GdxGame game) {
		game.setScreen(new HomeScreen(game, game.rewardAdsListener));
		return (HomeScreen) game.getScreen();
	}

	/** The building button that HomeScreen.show() places at (x, y). */
	private static ImageButton building(HomeScreen home, float x, float y) {
		ImageButton building = GdxTestApp.at(home.stage.getRoot(), ImageButton.class, x, y);
		assertNotNull("no building at " + x + "," + y, building);
		return building;
	}

	/** The number a button's label shows, e.g. its price "1,250". */
	private static long number(Group button) {
		for (Actor c : button.getChildren()) {
			String text = c instanceof Label ? ((Label) c).getText().toString().replace(",", "") : "";
			if (text.matches("\\d+")) return Long.parseLong(text);
		}
		throw new AssertionError("no number on the button");
	}

	/** Seeds libGDX's shared random so that its next MathUtils.random(0, 7) is 0. */
	private static void nextSlotIsTheFirst() {
		long seed = 0;
		do {
			MathUtils.random.setSeed(++seed);
		} while (MathUtils.random(0, 7) != 0);
		MathUtils.random.setSeed(seed);
	}

	/** The column of the save row with that stored id. */
	private static String row(String table, String column, String id) throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfoId(table, column, id);
		assertTrue(c.next());
		return c.getString(column);
	}

	private static int items() throws Exception {
		DatabaseCursor c = DataManager.getInstance().getDataInfo("item", "count(*) as cnt", "1=1");
		assertTrue(c.next());
		return Integer.parseInt(c.getString("cnt"));
	}

	private static int relicLevels() {
		try {
			int sum = 0;
			for (JsonValue r : QuestManager.getInstance().getRelicJson()) sum += GdxTestApp.level("castle", r.name);
			return sum;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void gold(long n) throws Exception {
		DataManager.getInstance().setGold(false, Long.MAX_VALUE);
		DataManager.getInstance().setGold(true, n);
	}

	private static void jewels(int n) throws Exception {
		DataManager.getInstance().setJewel(false, Integer.MAX_VALUE);
		DataManager.getInstance().setJewel(true, n);
	}

	private static void stone(int n) throws Exception {
		DataManager.getInstance().setStone(false, Integer.MAX_VALUE);
		DataManager.getInstance().setStone(true, n);
	}
}
