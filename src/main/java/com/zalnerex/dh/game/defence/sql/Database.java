package com.zalnerex.dh.game.defence.sql;

/**
 * The game's SQLite database (one file, see {@link DatabaseFactory}).
 */
public interface Database {

	/** Prepares the place of the database file (creates its folders). */
	void setupDatabase();

	/** Opens the file, creating it and its tables on first use. */
	void openOrCreateDatabase() throws SQLiteGdxException;

	/**
	 * Closes the file. A second call does nothing, and openOrCreateDatabase must run again before
	 * any statement.
	 */
	void closeDatabase() throws SQLiteGdxException;

	/** Runs one statement (a trailing ';' is allowed). */
	void execSQL(String sql) throws SQLiteGdxException;

	/** Runs the statements of sql separated by delimiter in one transaction: all of them or none. */
	void TransactionalExecSQL(String sql, String delimiter) throws SQLiteGdxException;

	/** Runs a query; the returned cursor holds all its rows. */
	DatabaseCursor rawQuery(String sql) throws SQLiteGdxException;
}
