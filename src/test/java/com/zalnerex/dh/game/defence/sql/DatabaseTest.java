package com.zalnerex.dh.game.defence.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/** The game's database as DataManager uses it (dbInit opens db.db3 under the external storage root = user.home). */
public class DatabaseTest {
	private final File file = new File(System.getProperty("user.home"), "dbtest/db.db3");
	private final DataManager dataManager = new DataManager();

	@Before
	public void setUp() throws Exception {
		GdxTestApp.start();
		file.delete();
		dataManager.dbInit("dbtest");
	}

	@After
	public void tearDown() {
		dataManager.dbClose();
	}

	@Test
	public void createsTablesAndKeepsRowsAfterReopening() throws Exception {
		DatabaseCursor tables = dataManager.listDataInfo("sqlite_master", "count(*)", "type = 'table' and name != 'sqlite_sequence'", null);
		assertTrue(tables.next());
		assertEquals(15, tables.getInt(0));

		dataManager.updateTranDataInfo("insert into item (itemId, powerTot) values ('sword', 120); insert into item (itemId) values ('bow'); ");
		dataManager.dbClose();
		assertTrue(file.isFile());
		dataManager.dbInit("dbtest");

		assertEquals(2, dataManager.getItemCnt());
		DatabaseCursor c = dataManager.listDataInfo("item", "itemId as name, powerTot, heroId", " order by id");
		assertArrayEquals(new String[] {"name", "powerTot", "heroId"}, c.getColumnNames());
		assertTrue(c.next());
		assertEquals("sword", c.getString("name"));
		assertEquals("120", c.getString("powerTot"));
		assertNull(c.getString(2));
		assertTrue(c.next());
		assertEquals("bow", c.getString(0));
		assertFalse(c.next());
	}

	@Test
	public void failedTransactionLeavesNoRow() throws Exception {
		try {
			dataManager.updateTranDataInfo("insert into castle (id, level) values ('c1', '1'); insert into noSuchTable values ('x');");
			fail();
		} catch (SQLiteGdxException e) {
		}
		assertFalse(dataManager.getDataInfoId("castle", "id", "c1").next());
	}
}
