/*
 * Checks the play stats dialog from start to finish. Before any battle it must show the "no
 * records" label and no result line. The test then plays a DefenceScreen wave frame by frame,
 * quits from the clear dialog back to MainScreen and reopens the stats. It compares the shown
 * wave, kills, gold gained and time with values the test counted itself. Gold and the last cleared
 * wave come from the shared DataManager singleton and are read both before and after the run.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.DwarfMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.GameClearDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PlayStatsDialogTest {

	/**
	 * Collects label texts depth-first in child order into the given list and returns it, so a
	 * value can be found by its position after a heading label.
	 */
	private static List<String> texts(Actor actor, List<String> into) {
		if (actor instanceof Label) into.add(((Label) actor).getText().toString());
		if (actor instanceof Group) for (Actor a : ((Group) actor).getChildren()) texts(a, into);
		return into;
	}

	/** MainScreen's right-menu 'battle result' button opens the dialog as the menu does. */
	private static List<String> openStats(MainScreen main) {
		return texts(GdxTestApp.openMenu(main.stage, main.mapDialog, "playStatsDialog"), new ArrayList<>());
	}

	/** PlayStatsDialog shows the last run: the wave played, the monsters killed, the gold they gave and the play
	 *  time. Before any battle it shows no wave and the "no records" line. */
	@Test
	public void showsTheLastRunsWaveKillsGoldAndTime() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		DataManager dm = DataManager.getInstance();
		GdxTestApp.run(() -> {
			List<String> shown = openStats(GdxTestApp.mainScreen(game));
			assertTrue(shown.contains(GameUtils.getLocaleStr("label.t030")));
			assertFalse(shown.contains(GameUtils.getLocaleStr("other.defence.result1")));
		});

		// The wave played is one past the last cleared wave; for example, a last clear of 4 plays
		// wave 5.
		int wave = dm.getDefenceLastClearWave() + 1;
		long gold = Long.parseLong(dm.getGold(false));
		// Taken before the screen is set, so the seconds measured after quitting are an upper
		// bound for the shown time.
		long start = System.currentTimeMillis();
		DefenceScreen screen = GdxTestApp.call(() -> {
			dm.setOption("tutorial0", true);
			game.setScreen(new DefenceScreen(game, wave));
			return (DefenceScreen) game.getScreen();
		});
		// Makes the run last at least one second, which the time check below needs as its lower
		// bound.
		Thread.sleep(1100); // a run of a second or more
		// the castle's part, one frame of the window at a time: every monster that comes is shot down; the bonus
		// dwarf runs off
		Set<MonsterActor> dead = Collections.newSetFromMap(new IdentityHashMap<>());
		int[] kills = new int[1];
		// If the clear dialog never appears, the loop stops after 60 seconds and the assertNotNull
		// below fails.
		long deadline = System.currentTimeMillis() + 60_000;
		while (GdxTestApp.call(() -> GdxTestApp.find(screen.stage, GameClearDialog.class)) == null && System.currentTimeMillis() < deadline) {
			GdxTestApp.run(() -> {
				for (MonsterActor m : screen.monsterActorPoolArr.toArray(MonsterActor.class)) {
					if (m instanceof DwarfMonster) {
						m.remove();
						screen.monsterActorPoolArr.removeValue(m, true);
					} else if (!m.die) {
						// Damage this large kills the monster with a single hit.
						m.hit("castle", 1_000_000_000_000_000L, false);
					}
				}
				screen.render(0.05f);
				for (MonsterActor m : screen.monsterActorPoolArr) if (m.die && dead.add(m)) kills[0]++;
				// Forgets actors that have left the pool, so a pooled actor that comes back and
				// dies again is counted again.
				dead.retainAll(Arrays.asList(screen.monsterActorPoolArr.toArray(MonsterActor.class)));
			});
		}

		GdxTestApp.run(() -> {
			GameClearDialog clear = GdxTestApp.find(screen.stage, GameClearDialog.class);
			assertNotNull(clear);
			assertTrue(kills[0] > 0);
			long goldGained = Long.parseLong(dm.getGold(false)) - gold;
			// GameClearDialog's quit button (the one after 'next') back to MainScreen
			Group buttons = (Group) clear.getButtonTable().getChildren().get(0);
			GdxTestApp.tap(buttons.getChildren().get(1));
			long seconds = (System.currentTimeMillis() - start) / 1000;
			assertTrue(game.getScreen() instanceof MainScreen);

			List<String> shown = openStats((MainScreen) game.getScreen());
			assertFalse(shown.contains(GameUtils.getLocaleStr("label.t030")));
			int at = shown.indexOf(GameUtils.getLocaleStr("other.defence.result1"));
			assertTrue(at >= 0);
			// The wave label follows the result heading, with Korean-locale grouping, so 1234
			// reads "1,234".
			assertEquals(String.format(Locale.KOREA, "%,d", wave), shown.get(at + 1));
			assertTrue(shown.contains(String.format(Locale.KOREA, "%,d", kills[0])));
			assertTrue(shown.contains(String.format(Locale.KOREA, "%,d", goldGained)));
			String time = null;
			for (String s : shown) if (s.matches("\\d\\d:\\d\\d:\\d\\d")) time = s;
			assertNotNull(time);
			// Takes the seconds of the "hh:mm:ss" text; the run must show under a minute and
			// between 1 and the measured seconds.
			int shownSeconds = Integer.parseInt(time.substring(6));
			assertTrue(time.startsWith("00:00:") && shownSeconds >= 1 && shownSeconds <= seconds);
		});
	}
}
