package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.DragonBossMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.DragonBossDialog;
import com.zalnerex.dh.game.defence.dialog.InputDialog;
import com.zalnerex.dh.game.defence.dialog.RankDetailDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleDragonActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DragonBossDialogTest {

	/** MainScreen's dragon button: below wave 150 the play is refused; with no user the play asks a nickname
	 *  (InputDialog 'R': its help text, an empty name and one with other signs send nothing, a name creates the user);
	 *  BossScreen's score becomes the best score and is submitted, RankDialog lists it and RankDetailDialog shows that
	 *  row's heroes; the next battle shows that best score. A rival beats it the same day; after a restart the next day
	 *  DragonBossDialog offers that day's ranking reward and pays it by rank (2nd of 2). */
	@Test
	public void dragonBossRunIsRankedAndRewardedTheNextDay() throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		// Noon of yesterday: offsets of hours stay on one calendar date, and the next-day restart
		// at +1 day is today's noon, not in the future.
		helper.time = noon.getTimeInMillis() - 86_400_000L;
		GdxGame game = GdxTestApp.startGame(helper);
		// Up to 8 digits from the clock keep the name made of letters and digits and different for
		// each run, so its rank row is this run's.
		String name = "Dragon" + (helper.time % 100_000_000L);
		DragonBossDialog[] dialog = new DragonBossDialog[1];

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// One wave below 150, so the play button at (335, 0) must be disabled.
				GdxTestApp.setLastClearWave(149);
				dm.setBossTime(GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd"));
				dm.setBossReward("");
				// No user, so the play asks for a nickname.
				dm.setUserInfo("", "");
				while (dm.getItemCnt() >= dm.getItemMaxCnt()) dm.setItemMaxCnt();
				dm.updateHeroUpdate(dm.getBatch(), "0", GameUtils.encryptHeroId.get("bow"));

				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				assertSame(main.stage, dialog[0].getStage());
				assertTrue(GdxTestApp.at(dialog[0], ImageButton.class, 335, 0).isDisabled());

				// wave 150 cleared: back on MainScreen, the play opens the nickname box
				dm.setDefenceLastClearWave();
				// A new MainScreen rebuilds the dialog with the new clear wave.
				main = new MainScreen(game, 'D');
				game.setScreen(main);
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				ImageButton play = GdxTestApp.at(dialog[0], ImageButton.class, 335, 0);
				assertFalse(play.isDisabled());
				GdxTestApp.tap(play);
				InputDialog input = dialog[0].inputDialog;
				assertSame(main.stage, input.getStage());
				main.render(0.1f);

				ImageTextButton send = GdxTestApp.find(input, ImageTextButton.class);
				// Three sends that must not create a user: the box's own text, an empty name, and
				// "no name!" with a space and "!".
				GdxTestApp.tap(send);
				input.couponTextField.setText("");
				GdxTestApp.tap(send);
				input.couponTextField.setText("no name!");
				GdxTestApp.tap(send);
				assertFalse(dm.isUserId());
				input.couponTextField.setText(name);
				GdxTestApp.tap(send);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The user is created after the send's frame, so it is checked in a new run block.
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			assertEquals(name, dm.getUserNm());
			assertNull(dialog[0].inputDialog.getStage());
			GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 335, 0));
		});

		// raidCheck grants the run: GameLodingScreen('B') loads the dragon, then BossScreen
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof BossScreen);
		BossScreen boss = (BossScreen) game.getScreen();
		DragonBossMonster dragon = dragon(game, boss);
		List<HeroActor> heroes = new ArrayList<>();
		long[] score = new long[1];
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				assertEquals(9, dm.getBossCnt());
				for (HeroActor h : boss.playerArray) {
					// Heroes whose type is 'S' are left out; the rest, in this order, are the ones
					// RankDetailDialog lists.
					if (h.heroType != 'S') heroes.add(h);
				}
				// the heroes' part: they hit the dragon through its shield, then the castle falls
				for (int i = 0; i < 100 && dragon.getPlayScore() == 0; i++) {
					dragon.hit(heroes.get(0).getName(), 5000, false);
				}
				score[0] = dragon.getPlayScore();
				assertTrue(score[0] > 0);
				// A castle HP of 0 ends the battle on the next render, which saves the score.
				GameUtils.castleHpBar.setValue(0);
				boss.render(0.1f);
				assertEquals(score[0], dm.getBossScore());

				// back on MainScreen: the rank button lists the submitted score
				GameUtils.rankData = null;
				MainScreen main = new MainScreen(game, 'B');
				game.setScreen(main);
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 30, 27));
				assertSame(main.stage, dialog[0].rankDialog.getStage());
				Group row = GdxTestApp.rowOf(dialog[0].rankDialog, name);
				// Locale.KOREA groups digits with commas, e.g. 12345 as "12,345", as the rank list
				// does.
				assertNotNull(GdxTestApp.label(row, String.format(Locale.KOREA, "%,d", score[0])));

				// the row's info button: that row's heroes
				GdxTestApp.tap(GdxTestApp.find(row, ImageButton.class));
				RankDetailDialog detail = dialog[0].rankDialog.rankDetailDialog;
				assertSame(main.stage, detail.getStage());
				for (int i = 0; i < heroes.size(); i++) {
					// The drawable is a new object, so the hero image is matched by its texture
					// and region position, not by identity.
					TextureRegion shown = ((TextureRegionDrawable) ((Image) detail.findActor("heroImg_" + i)).getDrawable()).getRegion();
					TextureRegion panel = GameUtils.getAtlas("icon").findRegion("panel_" + heroes.get(i).getName());
					assertSame(panel.getTexture(), shown.getTexture());
					assertEquals(panel.getRegionX(), shown.getRegionX());
					assertEquals(panel.getRegionY(), shown.getRegionY());
				}
				// The slot after the last hero has no image.
				assertNull(((Image) detail.findActor("heroImg_" + heroes.size())).getDrawable());
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 335, 0));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// the next battle: its "Best Score : " shows the saved best; then a rival beats it on the same day
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof BossScreen);
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				BossScreen next = (BossScreen) game.getScreen();
				assertNotNull("Best Score", GdxTestApp.label(next.stage.getRoot(), String.format(Locale.KOREA, "%,d", score[0])));
				String userId = dm.getUserId();
				// The rival is submitted under a different user id with one point more, then the
				// player's id and name are restored; the player is 2nd of 2.
				dm.setUserInfo("rival" + helper.time, "Rival");
				next.raidFinish(score[0] + 1);
				dm.setUserInfo(userId, name);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		GdxTestApp.TestHelper nextDay = new GdxTestApp.TestHelper();
		// A new game one day later, so the dialog starts a new boss day.
		nextDay.time = helper.time + 86_400_000L;
		GdxGame restarted = GdxTestApp.startGame(nextDay);
		long[] jewel = new long[1];
		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(restarted);
			jewel[0] = GdxTestApp.jewel();
			GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
			dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
		});
		// the dialog starts the new boss day and offers the previous day's reward
		GdxTestApp.renderUntil(restarted, () -> GdxTestApp.labelButton(dialog[0], GameUtils.getLocaleStr("other.rankReward")) != null);
		GdxTestApp.run(() -> GdxTestApp.tap(GdxTestApp.labelButton(dialog[0], GameUtils.getLocaleStr("other.rankReward"))));
		GdxTestApp.renderUntil(restarted, () -> dialog[0].infiniteRewardAgainDialog != null && dialog[0].infiniteRewardAgainDialog.getStage() != null);
		GdxTestApp.run(() -> {
			try {
				// The reward is cleared after payment, so it cannot be claimed twice.
				assertEquals("", DataManager.getInstance().getBossReward());
				// Index 1 of the rank reward is compared because the player holds 2nd place.
				assertEquals(jewel[0] + Long.parseLong(GameUtils.getRankReward()[1]), GdxTestApp.jewel());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** DragonBossDialog shown on a boss day at Lv. 2 lists round 2's rewards; reopened the next day it starts the new
	 *  day at Lv. 1 and lists round 1's rewards instead. */
	@Test
	public void theNextBossDayListsRoundOnesRewards() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		helper.time = GdxTestApp.noon(2024, Calendar.MARCH, 10);
		GdxGame game = GdxTestApp.startGame(helper);
		DragonBossDialog[] dialog = new DragonBossDialog[1];

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				GameUtils.setServerTime(helper.getCurrentTime());
				dm.setBossTime(GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd"));
				dm.setBossRound(2);
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				assertNotNull(GdxTestApp.label(dialog[0], "Lv. 2"));
				assertNotNull(GdxTestApp.label(dialog[0], bossGold(2)));
				// Hidden so the next tap opens the dialog again.
				dialog[0].hide(null);

				// the next day
				helper.time += 86_400_000L;
				GameUtils.setServerTime(helper.getCurrentTime());
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The new day starts on a later frame after the dialog opens, so the test waits for "Lv.
		// 1".
		GdxTestApp.renderUntil(game, () -> GdxTestApp.label(dialog[0], "Lv. 1") != null);
		GdxTestApp.run(() -> {
			assertNotNull(GdxTestApp.label(dialog[0], bossGold(1)));
			assertNull(GdxTestApp.label(dialog[0], bossGold(2)));
		});
	}

	/** The gold reward of the boss round as the dialog shows it. */
	private static String bossGold(int round) {
		for (JsonValue reward : DataManager.getInstance().getDefenceJson().get("bossTbl").get(Integer.toString(round)).get("reward")) {
			// Formatted with commas, as the dialog shows it.
			if (reward.getChar("type") == 'G') return String.format(Locale.KOREA, "%,d", reward.getInt("reward"));
		}
		// A round without a gold reward fails the test instead of finding nothing.
		throw new AssertionError("no gold reward in round " + round);
	}

	/** DragonBossDialog's play at boss round 3: BossScreen gives the dragon that round's 40% power bonus (round 2 has 20%). */
	@Test
	public void roundThreeDragonHasFortyPercentMorePower() throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		helper.time = noon.getTimeInMillis();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				GdxTestApp.setLastClearWave(200);
				dm.setBossTime(GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd"));
				dm.setBossReward("");
				dm.setBossRound(3);
				// A user is created only when none exists, so an existing one is kept.
				if (!dm.isUserId()) dm.setUserInfo("round3" + helper.time, "Round3");
				while (dm.getItemCnt() >= dm.getItemMaxCnt()) dm.setItemMaxCnt();
				MainScreen main = GdxTestApp.mainScreen(game);
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				DragonBossDialog dialog = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				GdxTestApp.tap(GdxTestApp.at(dialog, ImageButton.class, 335, 0));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof BossScreen);
		BossScreen boss = (BossScreen) game.getScreen();
		DragonBossMonster dragon = dragon(game, boss);
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			int strengthen = dm.getDefenceJson().get("bossTbl").get("3").getInt("monsterStrengthen");
			int base = boss.defenceWaveManager.monsterStrengthenPower('B', strengthen, dm.getMonsterInfoJson().get("dragonBoss").getInt("power"));
			// Integer 40% bonus: a base of 1,000 gives 1,000 + 400 = 1,400, and 1,001 also gives
			// 1,400, because 40,040 / 100 truncates to 400.
			assertEquals(base + base * 40 / 100, dragon.orgPower);
		});
	}

	/** Renders until BossScreen has spawned its DragonBossMonster, and returns it. */
	private static DragonBossMonster dragon(GdxGame game, BossScreen boss) throws Exception {
		DragonBossMonster[] dragon = new DragonBossMonster[1];
		GdxTestApp.renderUntil(game, () -> {
			// The whole pool is scanned each frame; if more than one dragon is found, the last one
			// is kept.
			for (MonsterActor m : boss.monsterActorPoolArr) if (m instanceof DragonBossMonster) dragon[0] = (DragonBossMonster) m;
			return dragon[0] != null;
		});
		return dragon[0];
	}
}
