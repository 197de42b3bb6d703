/*
 * Checked failure carrying the SQL or file path, with the driver's exception.
 */
package com.zalnerex.dh.game.defence.sql;

/**
 * A database operation failed.
 */
public class SQLiteGdxException extends Exception {

	public SQLiteGdxException(String message, Throwable cause) {
		super(message, cause);
	}
}
