package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.IdleRewardDialog;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class MainScreenAutoDialogTest {

	/** Past the first tutorials MainScreen shows the offline reward (5+ minutes away), which grants its gold, and the
	 *  attendance calendar (last check-in over a day ago), whose button claims the next day's row of attendanceTbl. */
	@Test
	public void idleRewardGrantsGoldAndAttendanceClaimsTheNextDay() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());
		DataManager data = DataManager.getInstance();
		String[] attendance = new String[1];
		WindowDialog[] dialog = new WindowDialog[1];

		GdxTestApp.run(() -> {
			try {
				data.nextTutorial(3);
				long now = System.currentTimeMillis();
				data.setAttendance(now - 2 * 86_400_000L);
				data.setIdleTime(now - 600_000L);
				long gold = GdxTestApp.gold();
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				assertNotNull(GdxTestApp.find(main.stage, IdleRewardDialog.class));
				assertTrue(GdxTestApp.gold() > gold);
				assertEquals(0, data.getIdleTime());
				dialog[0] = main.mapDialog.get("attendanceDialog");
				assertSame(main.stage, dialog[0].getStage());
				attendance[0] = data.getAttendance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String claim = GameUtils.getLocaleStr("other.attendanceReward");
		ImageTextButton[] button = new ImageTextButton[1];
		GdxTestApp.renderUntil(game, () -> (button[0] = GdxTestApp.textButton(dialog[0], claim)) != null);
		long[] before = GdxTestApp.call(() -> new long[] {Long.parseLong(data.getStone(false)), GdxTestApp.jewel(), data.getOccupyPassCnt()});
		GdxTestApp.run(() -> GdxTestApp.tap(button[0]));
		GdxTestApp.renderUntil(game, () -> !data.getAttendance().equals(attendance[0]));

		GdxTestApp.run(() -> {
			String day = Integer.toString(Integer.parseInt(attendance[0].split(":")[0]) % 15 + 1);
			JsonValue row = data.getOtherLevelTbl().get("attendanceTbl").get(day);
			assertEquals(before[0] + row.getInt("stone"), Long.parseLong(data.getStone(false)));
			assertEquals(before[1] + row.getInt("jewel"), GdxTestApp.jewel());
			assertEquals(before[2] + row.getInt("occupy"), data.getOccupyPassCnt());
		});
	}

	/** Once the main quest reaches group 14 (QuestDialog's claim of group 13's third step), MainScreen asks for a review
	 *  once: Done closes it and opens the game's store page, and the next MainScreen asks no more. */
	@Test
	public void reviewPromptComesOnceFromMainQuestGroup14() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				QuestManager.getInstance().testTutorial("13", "0", 2);
				QuestManager.getInstance().nextMainQuest(true);
				assertEquals("14", DataManager.getInstance().getMainQuestGroup());
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				assertSame(main.stage, GameUtils.commonOkDialog.getStage());
				assertNotNull(GdxTestApp.label(GameUtils.commonOkDialog, "\n\n\n" + GameUtils.getLocaleStr("confirm.msg03")));
				main.render(1 / 60f);

				// the platform's browser stands aside while Done is tapped; the address it is asked to open is kept
				String[] opened = new String[1];
				Net platform = Gdx.net;
				Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, args) -> {
					if (!m.getName().equals("openURI")) return m.invoke(platform, args);
					opened[0] = (String) args[0];
					return true;
				});
				try {
					GdxTestApp.tap(GdxTestApp.okButton());
				} finally {
					Gdx.net = platform;
				}
				assertNull(GameUtils.commonOkDialog.getStage());
				assertEquals("market://details/?id=com.zalnerex.dh.game.defence", opened[0]);

				game.setScreen(new MainScreen(game, 'L'));
				assertNull(GameUtils.commonOkDialog.getStage());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
