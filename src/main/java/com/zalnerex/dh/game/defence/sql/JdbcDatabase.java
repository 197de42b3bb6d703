/*
 * Keeps one SQLite connection to a file under external storage and runs statements and queries on
 * it. setupDatabase must come first because it sets file, and openOrCreateDatabase must come next
 * because it sets connection. Every other method uses both. Each public method is synchronized on
 * this instance, so a multi-statement transaction runs without another thread's statements in
 * between. Query results are copied into a JdbcCursor, so the Statement and ResultSet are closed
 * before rawQuery returns.
 */
package com.zalnerex.dh.game.defence.sql;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * {@link Database} on the SQLite JDBC driver (org.xerial:sqlite-jdbc). The schema version is kept in PRAGMA user_version.
 * Worker threads write too, so the calls are serialized (a transaction never takes in another thread's statement).
 */
class JdbcDatabase implements Database {

	private final String dbPath;
	private final String dbName;
	private final int dbVersion;
	private final String dbOnCreateQuery;

	private FileHandle file;
	private Connection connection;

	JdbcDatabase(String dbPath, String dbName, int dbVersion, String dbOnCreateQuery) {
		this.dbPath = dbPath;
		this.dbName = dbName;
		this.dbVersion = dbVersion;
		this.dbOnCreateQuery = dbOnCreateQuery;
	}

	@Override
	public void setupDatabase() {
		file = Gdx.files.external(dbPath + "/" + dbName);
		file.parent().mkdirs();
	}

	@Override
	public synchronized void openOrCreateDatabase() throws SQLiteGdxException {
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file.file().getAbsolutePath());
			int version;
			try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("PRAGMA user_version")) {
				// An empty result counts as version 0, which is treated as a new file.
				version = rs.next() ? rs.getInt(1) : 0;
			}
			// The create script and the version number are committed together, so a failed create
			// leaves the version at 0 and is tried again on the next open. Any nonzero version
			// skips creation, even one that differs from dbVersion.
			if (version == 0) {
				execInTransaction(dbOnCreateQuery, ";", true);
			}
		} catch (SQLException e) {
			throw new SQLiteGdxException("could not open " + file.path(), e);
		}
	}

	@Override
	public synchronized void closeDatabase() throws SQLiteGdxException {
		if (connection == null) return;
		try {
			connection.close();
		} catch (SQLException e) {
			throw new SQLiteGdxException("could not close " + file.path(), e);
		} finally {
			// The field is cleared even when close fails, so a second close returns at once.
			connection = null;
		}
	}

	@Override
	public synchronized void execSQL(String sql) throws SQLiteGdxException {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}

	@Override
	public synchronized void TransactionalExecSQL(String sql, String delimiter) throws SQLiteGdxException {
		try {
			execInTransaction(sql, delimiter, false);
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}

	/** Runs every non-blank piece of sql between delimiters in one transaction (and stores dbVersion if asked); rolls back on failure. */
	private void execInTransaction(String sql, String delimiter, boolean setVersion) throws SQLException {
		connection.setAutoCommit(false);
		try (Statement st = connection.createStatement()) {
			// Pattern.quote makes split treat the delimiter literally, so "|" splits on the bar
			// itself rather than acting as a regex operator.
			for (String piece : sql.split(Pattern.quote(delimiter))) {
				// Text after the last delimiter, such as a newline, is blank and is skipped rather
				// than sent as an empty statement.
				if (piece.trim().length() > 0) st.execute(piece);
			}
			if (setVersion) st.execute("PRAGMA user_version = " + dbVersion);
			connection.commit();
		} catch (SQLException e) {
			// The rollback undoes the pieces that already ran before the exception is rethrown to
			// the caller.
			connection.rollback();
			throw e;
		} finally {
			// Auto-commit is turned back on, so later execSQL calls commit one at a time.
			connection.setAutoCommit(true);
		}
	}

	@Override
	public synchronized DatabaseCursor rawQuery(String sql) throws SQLiteGdxException {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			int count = rs.getMetaData().getColumnCount();
			String[] columnNames = new String[count];
			for (int i = 0; i < count; i++) {
				// JDBC columns are 1-based and the cursor's are 0-based. The label gives the alias
				// when the select has one.
				columnNames[i] = rs.getMetaData().getColumnLabel(i + 1);
			}
			ArrayList<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[count];
				for (int i = 0; i < count; i++) {
					// SQL NULL comes back as null, which the cursor's getInt turns into 0.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			return new JdbcCursor(columnNames, rows);
		} catch (SQLException e) {
			throw new SQLiteGdxException(sql, e);
		}
	}
}
