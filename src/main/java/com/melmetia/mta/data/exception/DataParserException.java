/*
 * Data-parsing failure that reports its own class name and, when a cause exists, the cause's class
 * name and message.
 */
package com.melmetia.mta.data.exception;

public class DataParserException extends DataException {
	private static final String THIS_EXCEPTION_NAME = DataParserException.class.getSimpleName();
	private static final long serialVersionUID = 1921989667513667539L;

	public DataParserException(String msg, Exception e) {
		// A null cause gives empty inner fields instead of the text "null", but a cause whose
		// message is null still prints "null".
		super(msg, THIS_EXCEPTION_NAME, 
						e==null?"":e.getClass().getName(), 
						e==null?"":e.getMessage(), 
						e);
	}
}
