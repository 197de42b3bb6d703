package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.GameOverDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class PlayDialogDefenceTest {

	/** The test's frames, one per frame of the window, so that the result dialogs' real-time countdowns run. */
	private static void playUntil(java.util.function.BooleanSupplier done, Runnable frame) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) GdxTestApp.run(frame);
	}

	/** PlayDialog's defence tab: the wave picker goes no further than the last cleared wave + 1 and its play button
	 *  starts that wave. With "next wave after a clear" ticked, a clear goes on to the next wave by itself; with
	 *  "restart after a defeat" ticked, a fallen castle restarts the battle (at 99% of the wave) by itself. */
	@Test
	public void pickerStopsAtTheNextWaveAndTheOptionsGoOnByThemselves() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		DataManager dm = DataManager.getInstance();
		DefenceScreen[] screen = new DefenceScreen[1];

		GdxTestApp.run(() -> {
			GdxTestApp.setLastClearWave(2);
			dm.setOption("defence1", false);
			dm.setOption("defence2", false);
			dm.setOption("tutorial0", true);
			game.setScreen(new MainScreen(game, 'L'));
			MainScreen main = (MainScreen) game.getScreen();
			GdxTestApp.tap(GdxTestApp.find(main.stage, BattleActor.class));
			WindowDialog play = main.mapDialog.get("playDialog");
			assertSame(main.stage, play.getStage());

			Slider picker = GdxTestApp.all(play, Slider.class).get(0);
			Group waves = picker.getParent();
			ImageTextButton step100 = null, start = null;
			for (ImageTextButton b : GdxTestApp.all(waves, ImageTextButton.class)) {
				if (b.getText().toString().equals("+100")) step100 = b;
				if (b.getText().toString().equals(GameUtils.getLocale().get("other.play"))) start = b;
			}
			GdxTestApp.tap(step100);
			GdxTestApp.tap(GdxTestApp.all(waves, ImageButton.class).get(0)); // the right arrow
			assertEquals(3, (int) picker.getValue());
			boolean shown = false;
			for (Label l : GdxTestApp.all(waves, Label.class)) shown |= l.getText().toString().equals("WAVE 3");
			assertTrue(shown);

			Array<CheckBox> options = GdxTestApp.all(play, CheckBox.class);
			assertEquals(2, options.size);
			for (CheckBox box : options) GdxTestApp.tap(box);
			assertTrue(dm.getOption("defence1"));
			assertTrue(dm.getOption("defence2"));

			GdxTestApp.tap(start);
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
}
