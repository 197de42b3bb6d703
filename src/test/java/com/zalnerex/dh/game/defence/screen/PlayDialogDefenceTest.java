package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.GoblinMonster;
import com.zalnerex.dh.game.defence.bean.monster.GolemMonster;
import com.zalnerex.dh.game.defence.bean.monster.KnightHeadMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.effect.NinjaSkillEffect;
import com.zalnerex.dh.game.defence.effect.monster.KnightHeadSkill;
import com.zalnerex.dh.game.defence.effect.other.BattleActor;
import com.zalnerex.dh.game.defence.effect.other.HealActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

public class PlayDialogDefenceTest {

	/** The test's frames, one per frame of the window, so that the result dialogs' real-time countdowns run. */
	private static void playUntil(BooleanSupplier done, Runnable frame) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) GdxTestApp.run(frame);
	}

	/** PlayDialog's defence tab: the wave picker goes no further than the last cleared wave + 1 and its play button
	 *  starts that wave; clearing it saves it as the best cleared wave and GameClearDialog grants the one clear jewel.
	 *  With "next wave after a clear" ticked, a clear goes on to the next wave by itself; with "restart after a defeat"
	 *  ticked, a fallen castle restarts the battle (at 99% of the wave) by itself. */
	@Test
	public void pickerStopsAtTheNextWaveAndTheOptionsGoOnByThemselves() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());
		DataManager dm = DataManager.getInstance();
		DefenceScreen[] screen = new DefenceScreen[1];
		long jewel = GdxTestApp.jewel();

		GdxTestApp.run(() -> {
			dm.setOption("defence1", false);
			dm.setOption("defence2", false);
			WindowDialog play = playDialog(game, 2);
			Slider picker = GdxTestApp.all(play, Slider.class).get(0);
			Group waves = picker.getParent();
			GdxTestApp.tap(GdxTestApp.textButton(waves, "+100"));
			GdxTestApp.tap(GdxTestApp.all(waves, ImageButton.class).get(0)); // the right arrow
			assertEquals(3, (int) picker.getValue());
			assertNotNull(GdxTestApp.label(waves, "WAVE 3"));

			Array<CheckBox> options = GdxTestApp.all(play, CheckBox.class);
			assertEquals(2, options.size);
			for (CheckBox box : options) GdxTestApp.tap(box);
			assertTrue(dm.getOption("defence1"));
			assertTrue(dm.getOption("defence2"));

			GdxTestApp.tap(GdxTestApp.textButton(waves, GameUtils.getLocaleStr("other.play")));
			screen[0] = (DefenceScreen) game.getScreen();
			assertEquals(3, screen[0].defenceWaveManager.getWave());
		});

		// the heroes' part: every monster that comes is taken off the field
		playUntil(() -> screen[0].defenceWaveManager.getWave() == 4, () -> {
			for (MonsterActor m : screen[0].monsterActorPoolArr) m.remove();
			screen[0].monsterActorPoolArr.clear();
			screen[0].render(0.05f);
		});
		assertSame(screen[0], game.getScreen());
		assertEquals(4, screen[0].defenceWaveManager.getWave());
		assertEquals(3, dm.getDefenceLastClearWave());
		assertEquals(jewel + 1, GdxTestApp.jewel());

		GdxTestApp.run(() -> GameUtils.castleHit((int) GameUtils.castleHpBar.getMaxValue()));
		GameOverDialog[] over = new GameOverDialog[1];
		playUntil(() -> over[0] != null && over[0].getStage() == null, () -> {
			screen[0].render(0.05f);
			if (over[0] == null) over[0] = GdxTestApp.find(screen[0].stage, GameOverDialog.class);
		});
		assertNotNull(over[0]);
		assertSame(screen[0], game.getScreen());
		assertEquals(3, screen[0].defenceWaveManager.getWave()); // 99% of wave 4
		assertEquals(GameUtils.castleHpBar.getMaxValue(), GameUtils.castleHpBar.getValue(), 0f);
	}

	/** PlayDialog's play on df's boss waves 20 (golem1) and 80 (knightHead1) brings GolemMonster and KnightHeadMonster;
	 *  at the castle line both hit the castle, the golem's charge turns on its 70 % aura, the knight's summon fires
	 *  KnightHeadSkill under a 90 % aura, and a dead boss ends complete (what the game loop frees it by). */
	@Test
	public void bossWavesBringGolemAndKnightHeadThatFight() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());

		GdxTestApp.at30Fps(() -> {
			GolemMonster golem = boss(game, 20, GolemMonster.class);
			assertEquals("golem1", golem.getName());
			float castle = GameUtils.castleHpBar.getValue();
			assertTrue(draw(game, golem, () -> golem.isArura));
			assertTrue(GameUtils.castleHpBar.getValue() < castle);
			long hp = golem.hp;
			golem.hit("knight", 1000, false);
			assertEquals(hp - 300, golem.hp);

			KnightHeadMonster knight = boss(game, 80, KnightHeadMonster.class);
			assertEquals("knightHead1", knight.getName());
			castle = GameUtils.castleHpBar.getValue();
			assertTrue(draw(game, knight, () -> GdxTestApp.find(GameUtils.effectStage, KnightHeadSkill.class) != null));
			assertTrue(GameUtils.castleHpBar.getValue() < castle);
			assertTrue(knight.isArura);
			assertEquals(90, knight.aruraData);

			knight.hp = 0;
			assertTrue(draw(game, knight, knight::isComplete));
			assertNull(knight.getParent());
		});
	}

	/** PlayDialog's play on df's boss wave 10 (goblin1) brings GoblinMonster; its heal, cast when its cooldown bar
	 *  fills, leaves a goblin at full hp at its full hp, not above it. */
	@Test
	public void goblinBossHealStopsAtFullHp() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());

		GdxTestApp.at30Fps(() -> {
			GoblinMonster goblin = boss(game, 10, GoblinMonster.class);
			assertEquals("goblin1", goblin.getName());
			assertTrue(draw(game, goblin, () -> GdxTestApp.find(GameUtils.effectStage, HealActor.class) != null));
			assertEquals(goblin.orgHp, goblin.hp);
		});
	}

	/** Boss wave 10's goblin1 at the castle line takes turns with its two attack animations: each attack draws
	 *  the frames of one of them only, from its first frame to its last. */
	@Test
	public void goblinBossPlaysEachAttackWhole() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());

		GdxTestApp.at30Fps(() -> {
			GoblinMonster goblin = boss(game, 10, GoblinMonster.class);
			List<List<TextureRegion>> attacks = new ArrayList<>();
			char[] drawn = {'W'}; // the state that the current draw began in
			SpriteBatch batch = new SpriteBatch() {
				@Override
				public void draw(TextureRegion region, float x, float y, float width, float height) {
					if (drawn[0] == 'A' && width == goblin.getWidth()) attacks.get(attacks.size() - 1).add(region);
					super.draw(region, x, y, width, height);
				}
			};
			batch.begin();
			for (int i = 0; i < 30 * 60 && attacks.size() < 3; i++) {
				if (goblin.stateActor == 'A' && drawn[0] != 'A') attacks.add(new ArrayList<>());
				drawn[0] = goblin.stateActor;
				goblin.draw(batch, 1f);
			}
			batch.end();
			batch.dispose();
			assertEquals(3, attacks.size());
			List<TextureRegion> first = Arrays.asList(goblin.attackAnim.getKeyFrames());
			for (List<TextureRegion> attack : attacks.subList(0, 2)) {
				assertTrue(first.containsAll(attack) || attack.stream().noneMatch(first::contains));
			}
			assertNotEquals(first.containsAll(attacks.get(0)), first.containsAll(attacks.get(1)));
		});
	}

	/** The ninja's master skill kills the lone monster its dagger meets: the poison burst is drawn where the dagger
	 *  stopped (30 px right of it), not where it was thrown from. */
	@Test
	public void ninjaBurstIsDrawnWhereTheDaggerKilled() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());
		GdxTestApp.run(() -> ninja(game, 1, (monsters, dagger) -> {
			monsters.get(0).hp = 1;
			for (int i = 0; i < 30; i++) {
				monsters.get(0).draw(game.batch, 1f);
				dagger.draw(game.batch, 1f);
			}
			assertTrue(monsters.get(0).die);
			assertEquals(dagger.getX() + 30, dagger.rectEffect.x, 0f);
		}));
	}

	/** The ninja's master skill hits one monster and its poison burst catches the two just past it: those two take
	 *  the same hit, whichever of them comes first in the monster list. */
	@Test
	public void ninjaBurstHitsItsMonstersAlike() throws Exception {
		GdxGame game = GdxTestApp.startGame(new DesktopCommonHelper());
		GdxTestApp.run(() -> ninja(game, 3, (monsters, dagger) -> {
			for (int i = 0; i < 30; i++) dagger.draw(game.batch, 1f);
			assertTrue(monsters.get(0).hp < monsters.get(0).orgHp);
			assertTrue(monsters.get(1).poisonPower > 0 && monsters.get(2).poisonPower > 0);
			assertEquals(monsters.get(1).hp, monsters.get(2).hp);
		}));
	}

	/** PlayDialog as MainScreen's battle button opens it, the save's last cleared wave set first. Render thread. */
	private static WindowDialog playDialog(GdxGame game, int lastClearWave) {
		GdxTestApp.setLastClearWave(lastClearWave);
		DataManager.getInstance().setOption("tutorial0", true);
		game.setScreen(new MainScreen(game, 'L'));
		MainScreen main = (MainScreen) game.getScreen();
		GdxTestApp.tap(GdxTestApp.find(main.stage, BattleActor.class));
		WindowDialog play = main.mapDialog.get("playDialog");
		assertSame(main.stage, play.getStage());
		return play;
	}

	/** Plays the wave that PlayDialog's picker offers first (the next one) until its boss is out; the boss at the castle line. */
	private static <T extends MonsterActor> T boss(GdxGame game, int wave, Class<T> type) {
		GdxTestApp.tap(GdxTestApp.textButton(playDialog(game, wave - 1), GameUtils.getLocaleStr("other.play")));
		DefenceScreen screen = (DefenceScreen) game.getScreen();
		assertEquals(wave, screen.defenceWaveManager.getWave());
		for (int i = 0; i < 600; i++) {
			for (MonsterActor m : screen.monsterActorPoolArr) {
				if (type.isInstance(m)) {
					m.setPosition(150, m.getY());
					return type.cast(m);
				}
			}
			screen.render(0.5f);
		}
		throw new AssertionError("wave " + wave + " brought no " + type.getSimpleName());
	}

	/** Wave 1 from PlayDialog with the ninja called and placed (slot 1) and its master skill thrown at the wave's first
	 *  n monsters (at full hp, the rest taken off); after the middle dagger's first frame the first monster is moved to
	 *  where that dagger's blade will be 8 frames on and the others just past it, in the burst. The check gets them and
	 *  that dagger, inside a batch, at 60 frames a second. Render thread. */
	private static void ninja(GdxGame game, int n, BiConsumer<Array<MonsterActor>, NinjaSkillEffect> check) {
		Graphics real = Gdx.graphics;
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] {Graphics.class},
				(p, m, a) -> m.getName().equals("getDeltaTime") ? 1 / 60f : m.getName().equals("getFramesPerSecond") ? 60 : m.invoke(real, a));
		try {
			DataManager dm = DataManager.getInstance();
			String id = GameUtils.encryptHeroId.get("ninja");
			dm.updateHeroUpdate("isCall", EncryptUtils.getInstance().encryptAES("Y"), "grade", EncryptUtils.getInstance().encryptAES("1"), id);
			dm.updateHeroUpdate(dm.getBatch(), "1", id);
			GdxTestApp.tap(GdxTestApp.textButton(playDialog(game, 0), GameUtils.getLocaleStr("other.play")));
			DefenceScreen screen = (DefenceScreen) game.getScreen();
			for (int i = 0; i < 600 && screen.monsterActorPoolArr.size < n; i++) screen.render(0.5f);
			while (screen.monsterActorPoolArr.size > n) screen.monsterActorPoolArr.pop().remove();
			Array<MonsterActor> monsters = screen.monsterActorPoolArr;
			assertEquals(n, monsters.size);
			HeroActor ninja = null;
			for (HeroActor h : screen.playerArray) if (h.getName().equals("ninja")) ninja = h;
			for (MonsterActor m : monsters) {
				m.hp = m.orgHp;
				m.setPosition(ninja.getX() + 600, ninja.getY());
			}
			ninja.targetRotation(ninja.getX() + 600, ninja.getY() + 20);
			ninja.masterSkillLaunch();
			Array<NinjaSkillEffect> daggers = GdxTestApp.all(GameUtils.effectStage, NinjaSkillEffect.class);
			assertEquals(3, daggers.size);
			NinjaSkillEffect dagger = daggers.get(1);
			float x = dagger.getX(), y = dagger.getY();
			game.batch.begin();
			dagger.draw(game.batch, 1f);
			x = dagger.getX() + 8 * (dagger.getX() - x);
			y = dagger.getY() + 8 * (dagger.getY() - y);
			for (MonsterActor m : monsters) m.setPosition(m == monsters.get(0) ? x - 22 : x + 40, y);
			check.accept(monsters, dagger);
			game.batch.end();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Gdx.graphics = real;
		}
	}

	/** Draws the boss alone for up to 40 s of game time until the condition holds; whether it holds. */
	private static boolean draw(GdxGame game, MonsterActor boss, BooleanSupplier until) {
		game.batch.begin();
		for (int i = 0; i < 30 * 40 && !until.getAsBoolean(); i++) boss.draw(game.batch, 1f);
		game.batch.end();
		return until.getAsBoolean();
	}
}
