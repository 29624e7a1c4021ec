/*
 * Base checked exception whose message packs the thrower's name, its message and the wrapped
 * exception's class and message into one multi-line text block.
 */
package com.melmetia.mta.data.exception;

public class DataException extends Exception {
	private static final String MESSAGE_FORMAT = "\r\nTHIS CLASS: %s.\r\nTHIS ERROR: %s.\r\nINNER CLASS: %s\r\nINNER ERROR: %s\r\nEND------\r\n";
	private static final long serialVersionUID = -7361651757335820398L;

	public DataException(String msg, String name, String innerName,
			String innerMsg, Exception e) {
		// The four values fill the format in the order name, msg, innerName, innerMsg, and the
		// wrapped exception is also kept as the cause.
		super(String.format(MESSAGE_FORMAT, name, msg, innerName, innerMsg), e);
	}
}
