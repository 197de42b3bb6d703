package com.zalnerex.dh.game.defence.bean.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.effect.monster.KnightHeadSkill;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.bar.CastleHpBar;
import com.zalnerex.dh.game.defence.manager.bar.CastleWaveBar;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

public class BossMonsterTest {

	/** df's boss waves 20 (golem1) and 80 (knightHead1) spawn GolemMonster and KnightHeadMonster; at the castle line
	 *  both hit the castle, the golem's charge turns on its 70 % aura, the knight's summon fires KnightHeadSkill under a
	 *  90 % aura, and a dead boss ends complete (what the game loop frees it by). */
	@Test
	public void bossWavesSpawnGolemAndKnightHeadThatFight() throws Exception {
		new File(System.getProperty("user.home"), "bosstest/db.db3").delete();
		GdxTestApp.run(() -> {
			Graphics real = Gdx.graphics;
			// the monsters step by Gdx.graphics.getDeltaTime(): 30 frames a second of game time
			Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] {Graphics.class},
					(p, m, a) -> m.getName().equals("getDeltaTime") ? 1 / 30f : m.invoke(real, a));
			SpriteBatch batch = new SpriteBatch();
			try {
				EncryptUtils.getInstance().setP("changeme_key_16b"); // as GdxGame.create
				GameUtils.encryptHeroId = new HashMap<String, String>(); // as LodingScreen
				GameUtils.decryptHeroId = new HashMap<String, String>();
				DataManager.getInstance().init("bosstest");
				Assets.loadAssets();
				Assets.manager.finishLoading();
				GameUtils.effectStage = new Group();
				GameUtils.poolArray = new Array();
				GameUtils.castleHpBar = new CastleHpBar(0, 1, 1, false, new ProgressBar.ProgressBarStyle());
				GameUtils.castleHpBar.initWave();
				batch.begin();

				GolemMonster golem = (GolemMonster) spawnBoss(20, GolemMonster.class);
				assertEquals("golem1", golem.getName());
				golem.setPosition(150, golem.getY());
				float castle = GameUtils.castleHpBar.getValue();
				draw(golem, batch, () -> golem.isArura);
				assertTrue(GameUtils.castleHpBar.getValue() < castle);
				assertTrue(golem.isArura);
				long hp = golem.hp;
				golem.hit("knight", 1000, false);
				assertEquals(hp - 300, golem.hp);

				KnightHeadMonster knight = (KnightHeadMonster) spawnBoss(80, KnightHeadMonster.class);
				assertEquals("knightHead1", knight.getName());
				knight.setPosition(150, knight.getY());
				GameUtils.castleHpBar.initWave();
				castle = GameUtils.castleHpBar.getValue();
				draw(knight, batch, BossMonsterTest::hasSkill);
				assertTrue(GameUtils.castleHpBar.getValue() < castle);
				assertTrue(hasSkill());
				assertTrue(knight.isArura);
				assertEquals(90, knight.aruraData);

				knight.hp = 0;
				draw(knight, batch, knight::isComplete);
				assertTrue(knight.isComplete());
				assertNull(knight.getParent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				if (batch.isDrawing()) batch.end();
				batch.dispose();
				Gdx.graphics = real;
			}
		});
	}

	private static boolean hasSkill() {
		for (Object o : GameUtils.poolArray) {
			if (o instanceof KnightHeadSkill) return true;
		}
		return false;
	}

	/** Calls the wave's groups until the boss of the given class is among the spawned monsters. */
	private static MonsterActor spawnBoss(int wave, Class<?> type) {
		Array<MonsterActor> spawned = new Array<MonsterActor>();
		DefenceWaveManager waves = new DefenceWaveManager(new Stage(), new Array(), new Group(), null, spawned,
				new CastleWaveBar(0, 0, 1, false, new ProgressBar.ProgressBarStyle()), null, 'D');
		waves.init(wave);
		for (int i = 0; i < 100; i++) {
			waves.callMonster(5f);
			for (MonsterActor m : spawned) {
				if (type.isInstance(m)) return m;
			}
		}
		throw new AssertionError("wave " + wave + " spawned no " + type.getSimpleName());
	}

	/** Draws up to 40 s of game time, until the condition holds. */
	private static void draw(MonsterActor m, SpriteBatch batch, BooleanSupplier until) {
		for (int i = 0; i < 30 * 40 && !until.getAsBoolean(); i++) {
			m.draw(batch, 1f);
		}
	}
}
