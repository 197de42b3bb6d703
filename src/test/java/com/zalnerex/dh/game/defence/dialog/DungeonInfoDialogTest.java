package com.zalnerex.dh.game.defence.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DungeonActor;
import com.zalnerex.dh.game.defence.screen.HomeScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DungeonInfoDialogTest {

	/** HomeScreen's mine: the dungeon panel refuses a start without a hero; DungeonInfoDialog starts a run with the
	 *  chosen heroes, stage and hours; once those hours are over the panel's claim adds exactly the gold and the
	 *  bonus that its reward popup lists, once. */
	@Test
	public void mineRunStartsAndPaysTheRewardItLists() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		long start = System.currentTimeMillis() - (2 * 3600 + 60) * 1000L; // the run begins 2 h 1 min ago
		helper.time = start;
		// One-element arrays let the lambdas hand values to later run blocks; panel is reassigned
		// when the mine is reopened.
		DungeonActor[] panel = new DungeonActor[1];
		List<String> heroes = new ArrayList<>();
		long[] before = new long[2];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				dm.setDungeonPlayFinish("N"); // no run going
				// Two empty hero slots, so the first play below has no hero and must open no
				// dialog.
				dm.setDungeonHero(new HeroActor[2]);
				dm.setDungeonMonsterLevel("1");
				panel[0] = mine(game);
				ImageButton play = GdxTestApp.labelButton(panel[0], GameUtils.getLocaleStr("other.dungeon01"));
				play.fire(new ChangeListener.ChangeEvent());
				assertNull(panel[0].dungeonInfoDialog);

				// The two taps below need at least two hero buttons on the panel.
				heroButtons(panel[0], heroes);
				GdxTestApp.tap(panel[0].findActor(heroes.get(0)));
				GdxTestApp.tap(panel[0].findActor(heroes.get(1)));
				play.fire(new ChangeListener.ChangeEvent());
				DungeonInfoDialog info = panel[0].dungeonInfoDialog;
				GdxTestApp.tap(info.findActor("monsterBtn_1"));
				GdxTestApp.tap(info.timeTabs.getButtons().get(1));
				GdxTestApp.labelButton(info, GameUtils.getLocaleStr("other.dungeon04")).fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The start is stored on a later frame, so the checks wait until the run's time equals the
		// clock set above.
		GdxTestApp.renderUntil(game, () -> Long.toString(start).equals(DataManager.getInstance().getDungeonPlay("time")));
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				assertEquals("1", dm.getDungeonPlay("level"));
				assertEquals("1", dm.getDungeonPlay("type"));
				for (int i = 0; i < 2; i++) {
					// The button name without its "heroBtn_" prefix is the key into encryptHeroId;
					// the hero table is keyed by the encrypted id.
					String id = GameUtils.encryptHeroId.get(heroes.get(i).replace("heroBtn_", ""));
					DatabaseCursor c = dm.getDataInfo("hero", "isDungeon", "id='" + id + "'");
					assertTrue(c.next());
					assertEquals("Y", c.getString("isDungeon"));
				}

				// back at the mine now, after the run's 2 hours
				helper.time = 0;
				GameUtils.setServerTime(helper.getCurrentTime());
				panel[0] = mine(game);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> "Y".equals(DataManager.getInstance().getDungeonPlay("finish")));
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				// Both totals are taken just before the claim, so each change must equal one
				// listed amount.
				before[0] = Long.parseLong(dm.getGold(false));
				before[1] = bonusGoods(dm);
				GdxTestApp.labelButton(panel[0], GameUtils.getLocaleStr("other.dungeon05")).fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> panel[0].infiniteRewardAgainDialog != null && panel[0].infiniteRewardAgainDialog.getStage() != null);
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				List<Long> listed = new ArrayList<>();
				amounts(panel[0].infiniteRewardAgainDialog.rewardTbl, listed); // gold, then the bonus
				// Exactly two visible numbers are expected, gold then one bonus; any other visible
				// number would break this pairing.
				assertEquals(2, listed.size());
				assertTrue(listed.get(0) > 0);
				assertEquals(before[0] + listed.get(0), Long.parseLong(dm.getGold(false)));
				assertEquals(before[1] + listed.get(1), bonusGoods(dm));
				// The claim clears the run's time, so no run is left to pay a second time.
				assertEquals("", dm.getDungeonPlay("time"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The dungeon panel that a tap on the mine of a new HomeScreen (as MainScreen's home button opens it) shows. */
	private static DungeonActor mine(GdxGame game) {
		game.setScreen(new HomeScreen(game, game.rewardAdsListener));
		Stage stage = GameUtils.effectStage.getStage(); // HomeScreen's stage
		GdxTestApp.tap(GdxTestApp.at(stage.getRoot(), ImageButton.class, Assets.WIDTH / 2 - 20 + 40, Assets.HEIGHT / 2 + 50 + 20));
		return GdxTestApp.find(stage, DungeonActor.class);
	}

	/** The names of the dungeon panel's hero buttons ("heroBtn_<id>"). */
	private static void heroButtons(Group root, List<String> out) {
		for (Actor a : root.getChildren()) {
			if (a.getName() != null && a.getName().startsWith("heroBtn_")) out.add(a.getName());
			if (a instanceof Group) heroButtons((Group) a, out);
		}
	}

	/** The numbers that the visible labels show, in order (e.g. "6,000" gold, then "10" jewels or "+2" cards). */
	private static void amounts(Group root, List<Long> out) {
		for (Actor a : root.getChildren()) {
			// Hidden labels are skipped so unused reward slots add no numbers.
			if (!a.isVisible()) continue;
			// "6,000" becomes 6000 and "+2" becomes 2; any other text becomes "" and is never
			// counted.
			String text = a instanceof Label ? ((Label) a).getText().toString().replace(",", "").replace("+", "") : "";
			if (text.matches("\\d+")) out.add(Long.parseLong(text));
			if (a instanceof Group) amounts((Group) a, out);
		}
	}

	/** The run's possible bonus goods together: jewels, stone and hero cards (every hero's gradeExp). */
	private static long bonusGoods(DataManager dm) throws Exception {
		// Only the total of all bonus kinds is compared, so it does not matter which kind the run
		// paid.
		long sum = Long.parseLong(dm.getJewel(false)) + Long.parseLong(dm.getStone(false));
		DatabaseCursor c = dm.getDataInfo("hero", "gradeExp", "1=1");
		while (c.next()) {
			String exp = EncryptUtils.getInstance().decryptAES(c.getString("gradeExp"));
			// An empty decrypted gradeExp adds nothing instead of failing to parse.
			if (exp.length() > 0) sum += Long.parseLong(exp);
		}
		return sum;
	}
}
