package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.bean.monster.Skull9Monster;
import com.zalnerex.dh.game.defence.dialog.HeroSelectDialog;
import com.zalnerex.dh.game.defence.dialog.OccupyDialog;
import com.zalnerex.dh.game.defence.effect.other.OccupyActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

import org.junit.Test;

public class OccupyDialogTest {

	/** MainScreen's occupy button: a Lv 1 play (GameLodingScreen 'P' → OccupyScreen) that is cleared adds the level's
	 *  score and occupy stones; the sweep of a cleared level spends a ticket and a play and adds them again; RankRaidDialog
	 *  lists the submitted score; after a restart the next week, with cleared Lv 1, "Rank Reward" pays the week's rank
	 *  (1st) once; the shop's hero box then spends occupy stones through HeroSelectDialog. Refused: the sweep of an
	 *  uncleared level or without tickets, a box the stones do not cover, a hero box with no hero picked. */
	@Test
	public void occupyClearSweepRankRewardAndHeroBox() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		helper.time = System.currentTimeMillis();
		GdxGame game = GdxTestApp.startGame(helper);
		String name = "Occupy" + (helper.time % 100_000_000L);
		JsonValue lv1 = DataManager.getInstance().getDefenceJson().get("occupyTbl").get("reward").get("1");
		long[] stones = {120 + lv1.getInt("reward")};

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				GdxTestApp.setLastClearWave(250);
				dm.setUserInfo("occupy" + helper.time, name);
				dm.setOccupyRewardDate("");
				dm.setOccupyClearLevel(0);
				dm.setRaidLastData("occupy", 1);
				dm.setOccupyPassCnt(2);
				dm.setOccupyStone(false, Integer.parseInt(dm.getOccupyStone(false)));
				dm.setOccupyStone(true, 120);

				// Lv 1 is not cleared yet: no sweep
				OccupyDialog dialog = open(main);
				GdxTestApp.tap(GdxTestApp.at(dialog, ImageButton.class, 505, 0));
				assertEquals(2, dm.getOccupyPassCnt());
				assertEquals(5, dm.getOccupyCnt());

				GdxTestApp.tap(GdxTestApp.at(dialog, ImageButton.class, 335, 0));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// raidCheck grants the run: GameLodingScreen('P'), then OccupyScreen
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof OccupyScreen);
		OccupyScreen screen = (OccupyScreen) game.getScreen();
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			assertEquals(4, dm.getOccupyCnt());
			// the heroes' part: every spawned monster is taken off the field at once
			for (int i = 0; i < 600 && dm.getOccupyClearLevel() < 1; i++) {
				for (MonsterActor m : screen.monsterActorPoolArr) m.remove();
				screen.monsterActorPoolArr.clear();
				screen.render(0.5f);
			}
			assertEquals(1, dm.getOccupyClearLevel());
			assertEquals(lv1.getInt("score"), dm.getOccupyScore());
			assertEquals(stones[0], Long.parseLong(dm.getOccupyStone(false)));
		});

		// back on MainScreen: the sweep of the cleared Lv 1
		OccupyDialog[] dialog = new OccupyDialog[1];
		GdxTestApp.run(() -> {
			MainScreen main = new MainScreen(game, 'P');
			game.setScreen(main);
			dialog[0] = open(main);
			GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 505, 0));
		});
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				int score = 2 * lv1.getInt("score");
				stones[0] += lv1.getInt("reward");
				assertEquals(1, dm.getOccupyPassCnt());
				assertEquals(3, dm.getOccupyCnt());
				assertEquals(score, dm.getOccupyScore());
				assertEquals(stones[0], Long.parseLong(dm.getOccupyStone(false)));

				// no tickets left: no sweep
				dm.setOccupyPassCnt(0);
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 505, 0));
				assertEquals(3, dm.getOccupyCnt());
				assertEquals(score, dm.getOccupyScore());

				// the rank button: the submitted score in the list
				GameUtils.rankRaidData = null;
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageButton.class, 30, 27));
				assertSame(dialog[0].getStage(), dialog[0].rankRaidDialog.getStage());
				assertNotNull(GdxTestApp.label(GdxTestApp.rowOf(dialog[0].rankRaidDialog, name), String.format(Locale.KOREA, "%,d", score)));

				// the shop tab: the stones do not cover the hero box
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageTextButton.class, 476, 390));
				assertTrue(((ImageButton) dialog[0].findActor("btn_box3")).isDisabled());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// next week: the rank button claims last week's reward
		GdxTestApp.TestHelper nextWeek = new GdxTestApp.TestHelper();
		nextWeek.time = helper.time + 7 * 86_400_000L;
		GdxGame restarted = GdxTestApp.startGame(nextWeek);
		GdxTestApp.run(() -> {
			dialog[0] = open(GdxTestApp.mainScreen(restarted));
			GdxTestApp.tap(GdxTestApp.labelButton(dialog[0], GameUtils.getLocaleStr("other.rankReward")));
		});
		GdxTestApp.renderUntil(restarted, () -> GameUtils.progressBarDialog.getStage() == null);
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				stones[0] += Long.parseLong(GameUtils.getRankRaidReward()[0]);
				assertEquals(stones[0], Long.parseLong(dm.getOccupyStone(false)));

				// reopened: the hero box, bought for a picked hero only
				MainScreen main = (MainScreen) restarted.getScreen();
				dialog[0].hide(null);
				dialog[0] = open(main);
				GdxTestApp.tap(GdxTestApp.at(dialog[0], ImageTextButton.class, 476, 390));
				GdxTestApp.tap(dialog[0].findActor("btn_box3"));
				HeroSelectDialog select = dialog[0].heroSelectDialog;
				assertSame(main.stage, select.getStage());
				main.render(0.1f);

				ImageButton buy = GdxTestApp.at(select, ImageButton.class, 305, 45);
				GdxTestApp.tap(buy);
				assertEquals(stones[0], Long.parseLong(dm.getOccupyStone(false)));

				JsonValue box = dm.getOtherLevelTbl().get("occupyShop").get("box3");
				ImageButton pick = GdxTestApp.find(select, ImageButton.class, b -> b.getName() != null && b.getName().startsWith("heroBtn_"));
				String heroId = pick.getName().substring("heroBtn_".length());
				int cards = gradeExp(dm, heroId);
				GdxTestApp.tap(pick);
				GdxTestApp.tap(buy);
				assertEquals(stones[0] - box.getInt("buyData"), Long.parseLong(dm.getOccupyStone(false)));
				assertEquals(cards + box.getInt("reward"), gradeExp(dm, heroId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** An occupy play (GameLodingScreen 'P' → OccupyScreen) that brings skull9 as DefenceWaveManager brings an 'S'
	 *  monster: Skull9Monster throws its stone 1 + baseAttackCntLaunch times at each stop, at its second as at its first. */
	@Test
	public void skull9ThrowsAsOftenAtEveryStop() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());
		GdxTestApp.run(() -> game.setScreen(new GameLodingScreen(game, 'P', DataManager.getInstance().getDefenceJson().get("occupyTbl"), 1)));
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof OccupyScreen);
		OccupyScreen screen = (OccupyScreen) game.getScreen();
		GdxTestApp.at30Fps(() -> {
			JsonValue info = DataManager.getInstance().getMonsterInfoJson().get("skull9");
			Skull9Monster skull = Pools.obtain(Skull9Monster.class);
			skull.init(Assets.WIDTH + 5, 300, info, info.getLong("hp"), info.getInt("power"), info.getInt("gold"), 1, 'P', null, screen.monsterActorPoolArr, screen.playerArray);
			screen.monsterActorPoolArr.add(skull);
			screen.stageGroup.addActor(skull);

			int[] stop = {0}, thrown = new int[2], launch = {skull.baseAttackCntLaunch, 0};
			char state = skull.stateActor;
			game.batch.begin();
			for (int i = 0; i < 30 * 120 && stop[0] < 2; i++) {
				skull.draw(game.batch, 1f);
				if (state == 'A' && skull.stateActor != 'A') thrown[stop[0]]++;
				if (state == 'A' && skull.stateActor == 'W' && ++stop[0] < 2) launch[stop[0]] = skull.baseAttackCntLaunch;
				state = skull.stateActor;
			}
			game.batch.end();
			assertEquals(2, stop[0]);
			assertEquals(launch[0] + 1, thrown[0]);
			assertEquals(launch[1] + 1, thrown[1]);
		});
	}

	/** As MainScreen's occupy button opens it; a frame is drawn so that the dialog lays out and enables its play. */
	private static OccupyDialog open(MainScreen main) {
		GdxTestApp.tap(GdxTestApp.find(main.stage, OccupyActor.class));
		OccupyDialog dialog = (OccupyDialog) main.mapDialog.get("occupyDialog");
		assertSame(main.stage, dialog.getStage());
		main.render(0.1f);
		return dialog;
	}

	private static int gradeExp(DataManager dm, String heroId) throws Exception {
		DatabaseCursor c = dm.getDataInfo("hero", "gradeExp", "id='" + GameUtils.encryptHeroId.get(heroId) + "'");
		return c.next() ? Integer.parseInt(EncryptUtils.getInstance().decryptAES(c.getString("gradeExp"))) : 0;
	}
}
