/*
 * Walks rows that were already copied into memory, keeping a position that starts at -1 so the
 * first next() reaches row 0. Read a value only after next() has returned true; at -1 or past the
 * end, rows.get throws. Past the end, position stops at rows.size(), so further next() calls keep
 * returning false. After close() the rows are empty, so next() returns false.
 */
package com.zalnerex.dh.game.defence.sql;

import java.util.ArrayList;

/**
 * {@link DatabaseCursor} over the rows a query returned, read into memory when it ran (many cursors are never closed).
 */
class JdbcCursor implements DatabaseCursor {

	private final String[] columnNames;
	private ArrayList<String[]> rows;
	private int position = -1;

	JdbcCursor(String[] columnNames, ArrayList<String[]> rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	@Override
	public boolean next() {
		if (position < rows.size()) position++;
		return position < rows.size();
	}

	@Override
	public String getString(String columnName) {
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(columnName)) return getString(i);
		}
		throw new IllegalArgumentException("no column " + columnName);
	}

	@Override
	public String getString(int columnIndex) {
		return rows.get(position)[columnIndex];
	}

	@Override
	public int getInt(int columnIndex) {
		String value = getString(columnIndex);
		// Text that is not a number throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public void close() {
		rows = new ArrayList<String[]>();
		position = -1;
	}
}
