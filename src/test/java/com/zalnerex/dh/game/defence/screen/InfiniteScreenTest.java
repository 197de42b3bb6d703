package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.dialog.PlayDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

import org.junit.Test;

public class InfiniteScreenTest {

	/** PlayDialog's infinite tab: its reward info lists every score bracket; a round is refused with no plays
	 *  left for the day, otherwise it takes one play; when the castle falls the run's score becomes the best
	 *  score and the infinite stones of its bracket are paid. */
	@Test
	public void aRunsScoreBecomesTheBestAndPaysItsBracket() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		long[] stones = new long[1];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				helper.time = System.currentTimeMillis();
				GameUtils.setServerTime(helper.getCurrentTime());
				GdxTestApp.setLastClearWave(61);
				// today's plays, and no best score yet
				dm.setInfiniteTime(GameUtils.getServerTimeConvert(helper.time, "yyyy-MM-dd"));
				dm.setInfiniteCnt(0);
				// The best score is stored encrypted; "0" means no run has scored yet.
				dm.setInfiniteScore(EncryptUtils.getInstance().encryptAES("0"));
				stones[0] = Long.parseLong(dm.getInfiniteStone(false));

				// as MainScreen's battle button opens it, then the infinite tab
				MainScreen main = GdxTestApp.mainScreen(game);
				GdxTestApp.tap(GdxTestApp.find(main.stage, BattleActor.class));
				PlayDialog dialog = (PlayDialog) main.mapDialog.get("playDialog");
				GdxTestApp.tap(GdxTestApp.textButton(dialog.getTitleTable(), GameUtils.getLocale().get("other.playInfinite")));

				GdxTestApp.tap(GdxTestApp.textButton(dialog, GameUtils.getLocale().get("other.rewardInfo")));
				assertNotNull(dialog.infiniteRewardDialog.getStage());
				for (JsonValue bracket : dm.getInfiniteRewardJson()) {
					// Each bracket's label is "~" plus its score with comma grouping, e.g. 12000
					// becomes "~12,000".
					assertNotNull(GdxTestApp.label(dialog.infiniteRewardDialog, "~" + String.format(Locale.KOREA, "%,d", bracket.getLong("score"))));
				}
				dialog.infiniteRewardDialog.hide(null);

				// The label sits inside the round's tappable actor, so its parent gets the tap.
				Actor round1 = GdxTestApp.label(dialog, "1 ROUND").getParent();
				GdxTestApp.tap(round1);
				// With no plays left, the tap keeps the main screen and leaves the count at 0.
				assertSame(main, game.getScreen());
				assertEquals(0, dm.getInfiniteCnt());

				dm.setInfiniteCnt(2);
				GdxTestApp.tap(round1);
				assertTrue(game.getScreen() instanceof InfiniteScreen);
				assertEquals(1, dm.getInfiniteCnt());

				InfiniteScreen screen = (InfiniteScreen) game.getScreen();
				// the heroes' part: the first monsters to come are struck down with their whole hp
				for (int i = 0; i < 600 && GameUtils.playScore <= 0; i++) {
					for (MonsterActor m : screen.monsterActorPoolArr) m.hit("knight", m.hp, false);
					screen.render(0.5f);
				}
				// the monsters' part: the castle falls
				GameUtils.castleHit((int) GameUtils.castleHpBar.getMaxValue());
				screen.render(0.5f);
				assertNotNull(GdxTestApp.find(screen.stage, GameOverDialog.class));

				long score = GameUtils.playScore;
				assertTrue(score > 0);
				assertEquals(score, dm.getInfiniteScore());
				int reward = 0;
				// Brackets are read in file order, so this relies on ascending scores: the reward
				// is that of the first bracket whose score is at least the run's. With brackets
				// 1,000 and 5,000, a score of 3,000 pays the second. A score above every bracket
				// pays the last.
				for (JsonValue bracket : dm.getInfiniteRewardJson()) {
					reward = bracket.getInt("reward");
					if (score <= bracket.getLong("score")) break;
				}
				assertEquals(stones[0] + reward, Long.parseLong(dm.getInfiniteStone(false)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
