package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.dialog.IdleRewardDialog;
import com.zalnerex.dh.game.defence.dialog.TutorialDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;

import org.junit.Test;

public class MainScreenAutoDialogTest {

	private static <T> T onStage(MainScreen main, Class<T> type) {
		for (Actor a : main.stage.getActors()) {
			if (type.isInstance(a)) return type.cast(a);
		}
		return null;
	}

	/** The first main quest carries tutorial 2: once it is complete MainScreen moves the tutorial on and points at
	 *  the quests. Past the first tutorials MainScreen shows the attendance calendar (last check-in over a day ago)
	 *  and the offline reward (5+ minutes away), which grants its gold. */
	@Test
	public void firstQuestMovesTheTutorialOnThenAttendanceAndIdleRewardShow() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper() {
			@Override
			public boolean isNetwork() {
				return true; // the auto dialogs are checked only with a network
			}
		};
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			try {
				DataManager data = DataManager.getInstance();
				// Tutorials 2, 3 and 5..12 each advance on a main quest tagged with that step, met in play order.
				StringBuilder tags = new StringBuilder();
				java.util.Set<String> seen = new java.util.HashSet<>();
				for (JsonValue g = data.getQuest().get("main").get("0"); g != null && seen.add(g.name); g = data.getQuest().get("main").get(g.getString("nextGrup"))) {
					for (JsonValue q : g.get("quest")) if (q.has("tutorial")) tags.append(q.getInt("tutorial")).append(' ');
				}
				assertEquals("2 3 5 6 7 8 9 10 11 12 ", tags.toString());
				data.nextTutorial(2);
				QuestManager.getInstance().testTutorial("0", "20", 0); // first main quest, its 20 kills done
				assertEquals(2, QuestManager.getInstance().getCurrentMainQeust().getInt("tutorial"));
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				assertEquals(3, data.getTutorial());
				assertNotNull(onStage(main, TutorialDialog.class));

				long now = System.currentTimeMillis();
				data.setAttendance(now - 2 * 86_400_000L);
				data.setIdleTime(now - 600_000L);
				long gold = Long.parseLong(data.getGold(false));
				game.setScreen(new MainScreen(game, 'L'));
				main = (MainScreen) game.getScreen();
				assertSame(main.stage, main.mapDialog.get("attendanceDialog").getStage());
				assertNotNull(onStage(main, IdleRewardDialog.class));
				assertTrue(Long.parseLong(data.getGold(false)) > gold);
				assertEquals(0, data.getIdleTime());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
