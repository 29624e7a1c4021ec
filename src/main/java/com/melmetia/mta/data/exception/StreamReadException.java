/*
 * Failure while reading a stream; it tags the message with its own class name and the cause's
 * class name and message.
 */
package com.melmetia.mta.data.exception;

public class StreamReadException extends DataException {
	private static final String THIS_EXCEPTION_NAME = StreamReadException.class.getSimpleName();
	private static final long serialVersionUID = -3968169290488028928L;

	public StreamReadException(String msg, Exception e) {
		super(msg, THIS_EXCEPTION_NAME, 
						e==null?"":e.getClass().getName(), 
						e==null?"":e.getMessage(), 
						e);
	}
}
