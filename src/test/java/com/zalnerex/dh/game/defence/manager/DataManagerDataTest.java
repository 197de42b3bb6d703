package com.zalnerex.dh.game.defence.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.bean.monster.DwarfMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.bar.CastleWaveBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DataManagerDataTest {

	/** A first start: DataManager.init decrypts the seven data files the build encrypted, inserts the heroes, and the
	 *  first defence wave spawns the monsters df names for waves 1-10. */
	@Test
	public void initLoadsTheDataAndTheFirstWaveSpawnsItsMonsters() throws Exception {
		new File(System.getProperty("user.home"), "datatest/db.db3").delete();
		GdxTestApp.run(() -> {
			try {
				// as GdxGame.create and LodingScreen do before the data loads
				EncryptUtils.getInstance().setP("changeme_key_16b");
				GameUtils.encryptHeroId = new HashMap<String, String>();
				GameUtils.decryptHeroId = new HashMap<String, String>();
				DataManager dm = DataManager.getInstance();
				dm.init("datatest");
				QuestManager.getInstance().init();
				QuestManager.getInstance().relicInit();
				assertNotNull(QuestManager.getInstance().getCurrentMainQeust());
				for (JsonValue v : new JsonValue[] {dm.getHeroJson(), dm.getHeroLevelTbl(), dm.getDefenceJson(), dm.getMonsterInfoJson(),
						dm.getOtherLevelTbl(), dm.getQuest(), dm.getItem()}) {
					assertNotNull(v);
				}
				DatabaseCursor c = dm.listDataInfo("hero", "count(*)");
				assertTrue(c.next());
				assertEquals(dm.getHeroJson().size, c.getInt(0));

				Set<String> named = new HashSet<String>();
				for (JsonValue m : dm.getDefenceJson().get("1-10").get("monsters")) named.add(m.getString("name"));

				Assets.loadAssets();
				Assets.manager.finishLoading();
				Array<MonsterActor> spawned = new Array<MonsterActor>();
				DefenceWaveManager waves = new DefenceWaveManager(new Stage(), new Array(), new Group(), null, spawned,
						new CastleWaveBar(0, 0, 1, false, new ProgressBar.ProgressBarStyle()), null, 'D');
				waves.init(1);
				for (int i = 0; i < 20; i++) waves.callMonster(5f);
				int fromData = 0;
				for (MonsterActor m : spawned) {
					if (m instanceof DwarfMonster) continue; // the wave's random bonus dwarf, not a df monster
					assertTrue(m.getName(), named.contains(m.getName()));
					fromData++;
				}
				assertEquals(10, fromData);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
