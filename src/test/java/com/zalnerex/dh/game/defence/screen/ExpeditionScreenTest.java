package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.CastleMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.ExpeditionDialog;
import com.zalnerex.dh.game.defence.effect.other.BattleExpeditionActor;
import com.zalnerex.dh.game.defence.manager.DataManager;

import org.junit.Test;

public class ExpeditionScreenTest {

	/** ExpeditionDialog: up to wave 300 its flags open nothing; past it a later round's flag shows its info with
	 *  play shut, the current round's flag plays it (GameLodingScreen 'E' → ExpeditionScreen), and taking the
	 *  enemy castle moves the expedition to the next round. */
	@Test
	public void clearingTheCurrentRoundMovesToTheNext() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				dm.setExpeditionType("N");
				dm.setExpeditionRound(1);
				// At wave 300 the flags still open nothing; the first opening checks that.
				GdxTestApp.setLastClearWave(300);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ExpeditionDialog locked = openExpedition(game);
		GdxTestApp.run(() -> {
			GdxTestApp.tap(locked.findActor("1"));
			assertNull(locked.expeditionInfoDialog);
			// This takes the last clear wave past 300. The dialog is opened again afterwards
			// because its flags are built for the wave in effect when it opens.
			DataManager.getInstance().setDefenceLastClearWave();
		});

		ExpeditionDialog dialog = openExpedition(game);
		GdxTestApp.run(() -> {
			// The round is 1, so flag "2" is a later round: its info shows with play disabled.
			GdxTestApp.tap(dialog.findActor("2"));
			assertNotNull(dialog.expeditionInfoDialog.getStage());
			assertTrue(playButton(dialog).isDisabled());
			GdxTestApp.tap(dialog.findActor("1"));
			assertFalse(playButton(dialog).isDisabled());
			GdxTestApp.tap(playButton(dialog));
		});
		// The play goes through GameLodingScreen first, so frames are rendered until
		// ExpeditionScreen is current.
		GdxTestApp.renderUntil(game, () -> game.getScreen() instanceof ExpeditionScreen);

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				ExpeditionScreen screen = (ExpeditionScreen) game.getScreen();
				// the heroes' part: the enemy castle falls
				for (MonsterActor m : screen.monsterActorPoolArr) {
					if (m instanceof CastleMonster) m.hp = 0;
				}
				// At most 10 half-second frames, stopping as soon as the round moves, so no second
				// round is played.
				for (int i = 0; i < 10 && dm.getExpeditionRound() == 1; i++) screen.render(0.5f);
				assertEquals(2, dm.getExpeditionRound());
				// Taking the castle moves the round but keeps the expedition type.
				assertEquals("N", dm.getExpeditionType());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A new MainScreen (as after a battle), its expedition button, and frames until the map has loaded. */
	private static ExpeditionDialog openExpedition(GdxGame game) throws Exception {
		// Built on the render thread and handed back by call().
		ExpeditionDialog dialog = GdxTestApp.call(() -> {
			game.setScreen(new MainScreen(game, 'E'));
			MainScreen main = (MainScreen) game.getScreen();
			GdxTestApp.tap(GdxTestApp.find(main.stage, BattleExpeditionActor.class));
			return (ExpeditionDialog) main.mapDialog.get("expeditionDialog");
		});
		// The map loads over several frames; flag "1" exists only once it has.
		GdxTestApp.renderUntil(game, () -> dialog.findActor("1") != null);
		return dialog;
	}

	/** The info dialog's one ImageButton: play. */
	private static ImageButton playButton(ExpeditionDialog dialog) {
		// Returns null when the info dialog holds no ImageButton, so callers then fail with a
		// NullPointerException.
		for (Actor a : dialog.expeditionInfoDialog.getContentTable().getChildren()) {
			if (a instanceof ImageButton) return (ImageButton) a;
		}
		return null;
	}
}
