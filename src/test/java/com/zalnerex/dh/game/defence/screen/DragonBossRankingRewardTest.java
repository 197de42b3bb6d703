package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.effect.other.BattleDragonActor;
import com.zalnerex.dh.game.defence.dialog.DragonBossDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Calendar;

import org.junit.Test;

public class DragonBossRankingRewardTest {

	/** A dragon-boss score is submitted on one day (play from DragonBossDialog, BossScreen's raidFinish); after a
	 *  restart the next day DragonBossDialog offers the ranking reward for that day and pays it by rank (2nd of 2). */
	@Test
	public void aPreviousDaysRankIsRewardedAfterARestart() throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		long today = noon.getTimeInMillis();
		long yesterday = today - 86_400_000L;

		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		helper.time = yesterday;
		GdxGame game = GdxTestApp.startGame(helper);
		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				dm.setUserInfo("player" + yesterday, "Player");
				while (dm.getDefenceLastClearWave() < 150) dm.setDefenceLastClearWave();
				while (dm.getItemCnt() >= dm.getItemMaxCnt()) dm.setItemMaxCnt();
				dm.setBossTime(GameUtils.getServerTimeConvert(yesterday, "yyyy-MM-dd")); // this boss day: 10 plays, no score
				dm.setBossReward("");

				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
				DragonBossDialog dialog = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
				assertNotNull(dialog.getStage());
				GdxTestApp.labelButton(dialog, GameUtils.getLocale().get("other.play")).fire(new ChangeListener.ChangeEvent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof BossScreen);
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				BossScreen boss = (BossScreen) game.getScreen();
				boss.raidFinish(500);
				// another player beats the score on the same day
				dm.setUserInfo("rival" + yesterday, "Rival");
				dm.setBossScore(0);
				boss.raidFinish(900);
				dm.setUserInfo("player" + yesterday, "Player");
				assertEquals(GameUtils.convertDate(yesterday, "yyyyMMdd"), dm.getBossReward());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		GdxTestApp.TestHelper nextDay = new GdxTestApp.TestHelper();
		nextDay.time = today;
		GdxGame restarted = GdxTestApp.startGame(nextDay);
		long[] jewel = new long[1];
		DragonBossDialog[] dialog = new DragonBossDialog[1];
		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(restarted);
			jewel[0] = Long.parseLong(DataManager.getInstance().getJewel(false));
			GdxTestApp.tap(GdxTestApp.find(main.stage, BattleDragonActor.class));
			dialog[0] = (DragonBossDialog) main.mapDialog.get("dragonBossDialog");
		});
		// the dialog starts the new boss day and offers the previous day's reward
		GdxTestApp.renderUntil(restarted, () -> GdxTestApp.labelButton(dialog[0], GameUtils.getLocaleStr("other.rankReward")) != null);
		GdxTestApp.run(() -> GdxTestApp.labelButton(dialog[0], GameUtils.getLocaleStr("other.rankReward")).fire(new ChangeListener.ChangeEvent()));
		GdxTestApp.renderUntil(restarted, () -> dialog[0].infiniteRewardAgainDialog != null && dialog[0].infiniteRewardAgainDialog.getStage() != null);
		GdxTestApp.run(() -> {
			try {
				assertEquals("", DataManager.getInstance().getBossReward());
				assertEquals(jewel[0] + Long.parseLong(GameUtils.getRankReward()[1]), Long.parseLong(DataManager.getInstance().getJewel(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
