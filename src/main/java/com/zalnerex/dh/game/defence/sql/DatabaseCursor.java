package com.zalnerex.dh.game.defence.sql;

/**
 * Forward-only rows of a query. Values are read as text; a NULL value is null.
 */
public interface DatabaseCursor {

	/** Moves to the next row; false when there is none. */
	boolean next();

	/** Value of the column with this name or alias (first match). */
	String getString(String columnName);

	/** Value of the column at this index, 0 = first column of the select. */
	String getString(int columnIndex);

	/** Value of the column at this index (0-based) as int; NULL is 0. */
	int getInt(int columnIndex);

	/** Column names (aliases) in select order. */
	String[] getColumnNames();

	/**
	 * Drops the rows, and next() returns false from then on.
	 */
	void close();
}
