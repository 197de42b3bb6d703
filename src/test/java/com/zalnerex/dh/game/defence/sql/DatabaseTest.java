package com.zalnerex.dh.game.defence.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;

/** The game's database as DataManager uses it: db.db3 under the external storage root (user.home on desktop). */
public class DatabaseTest {

	@Test
	public void goldAndTutorialSurviveReopening() throws Exception {
		File file = new File(System.getProperty("user.home"), "dbtest/db.db3");
		file.delete();
		GdxTestApp.start();
		// as GdxGame.create and LodingScreen do before DataManager.init
		EncryptUtils.getInstance().setP("changeme_key_16b");
		GameUtils.encryptHeroId = new HashMap<String, String>();
		GameUtils.decryptHeroId = new HashMap<String, String>();
		DataManager dataManager = DataManager.getInstance(); // the first start's bar slots read the singleton's heroes
		dataManager.init("dbtest");
		dataManager.setGold(true, 1234);
		dataManager.nextTutorial(3);
		dataManager.dbClose();
		assertTrue(file.isFile());

		dataManager.init("dbtest");
		assertEquals("1234", dataManager.getGold(false));
		assertEquals(3, dataManager.getTutorial());
	}

	@Test
	public void failedTransactionLeavesNoRow() throws Exception {
		new File(System.getProperty("user.home"), "dbtest-tx/db.db3").delete();
		GdxTestApp.start();
		DataManager dataManager = new DataManager();
		dataManager.dbInit("dbtest-tx");
		try {
			dataManager.updateTranDataInfo("insert into castle (id, level) values ('c1', '1'); insert into noSuchTable values ('x');");
			fail();
		} catch (SQLiteGdxException e) {
		}
		assertFalse(dataManager.getDataInfoId("castle", "id", "c1").next());
		dataManager.dbClose();
	}
}
