package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Screen;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.desktop.DesktopCommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;

import org.junit.Test;

public class DefenceScreenTest {

	/** PlayDialog's defence play: once every monster of the next wave is gone, the wave is saved as the best cleared
	 *  wave and GameClearDialog grants the one clear jewel. */
	@Test
	public void clearingTheNextWaveRecordsItAndGrantsTheClearJewel() throws Exception {
		DesktopCommonHelper helper = new DesktopCommonHelper();
		GdxGame game = GdxTestApp.startGame(helper);

		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			int wave = dm.getDefenceLastClearWave() + 1;
			long jewel = Long.parseLong(dm.getJewel(false));
			DefenceScreen screen = new DefenceScreen(game, wave);
			game.setScreen(screen);
			// the heroes' part: every spawned monster is taken off the field at once
			for (int i = 0; i < 600 && dm.getDefenceLastClearWave() < wave; i++) {
				for (MonsterActor m : screen.monsterActorPoolArr) m.remove();
				screen.monsterActorPoolArr.clear();
				screen.render(0.5f);
			}
			assertEquals(wave, dm.getDefenceLastClearWave());
			assertEquals(jewel + 1, Long.parseLong(dm.getJewel(false)));
		});
	}
}
