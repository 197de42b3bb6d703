package com.zalnerex.dh.game.defence.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;

/** The game's database as DataManager uses it: db.db3 under the external storage root (user.home on desktop). */
public class DatabaseTest {
	private final File file = new File(System.getProperty("user.home"), "dbtest/db.db3");
	private final DataManager dataManager = new DataManager();

	@Before
	public void setUp() throws Exception {
		GdxTestApp.start();
		file.delete();
	}

	@After
	public void tearDown() {
		dataManager.dbClose();
	}

	@Test
	public void goldAndTutorialSurviveReopening() throws Exception {
		// as GdxGame.create and LodingScreen do before DataManager.init
		EncryptUtils.getInstance().setP("changeme_key_16b");
		GameUtils.encryptHeroId = new HashMap<String, String>();
		GameUtils.decryptHeroId = new HashMap<String, String>();
		dataManager.init("dbtest");
		dataManager.setGold(true, 1234);
		dataManager.nextTutorial(3);
		dataManager.dbClose();
		assertTrue(file.isFile());

		DataManager reopened = new DataManager();
		reopened.init("dbtest");
		assertEquals("1234", reopened.getGold(false));
		assertEquals(3, reopened.getTutorial());
		reopened.dbClose();
	}

	@Test
	public void failedTransactionLeavesNoRow() throws Exception {
		dataManager.dbInit("dbtest");
		try {
			dataManager.updateTranDataInfo("insert into castle (id, level) values ('c1', '1'); insert into noSuchTable values ('x');");
			fail();
		} catch (SQLiteGdxException e) {
		}
		assertFalse(dataManager.getDataInfoId("castle", "id", "c1").next());
	}
}
