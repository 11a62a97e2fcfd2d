// Stand-in for xUtils 2's HttpException (not served by any registry): the failure handed to
// RequestCallBack.onFailure (an HTTP status of 300 or more, or the I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
