package com.zalnerex.dh.game.defence.sql;

/**
 * The only place that picks the Database implementation. Callers see just the interface.
 */
public class DatabaseFactory {

	/**
	 * @param dbPath folder of the database file under the external storage root (user home on desktop)
	 * @param dbName file name
	 * @param dbVersion schema version; dbOnCreateQuery runs when the file has none yet
	 * @param dbOnCreateQuery statements separated by ';'
	 * @param dbOnUpgradeQuery not used: the game passes it empty and upgrades its tables itself (DataManager.dataInit)
	 */
	public static Database getNewDatabase(String dbPath, String dbName, int dbVersion, String dbOnCreateQuery, String dbOnUpgradeQuery) {
		// Each call makes a new, unopened Database. setupDatabase and then openOrCreateDatabase
		// must run before any statement.
		return new JdbcDatabase(dbPath, dbName, dbVersion, dbOnCreateQuery);
	}
}
