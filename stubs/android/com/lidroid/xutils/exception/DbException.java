// Stand-in for xUtils 2's DbException (not served by any registry): the checked exception DbUtils
// throws when an SQLite statement or a bean mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
