/*
 * Connection failure to the real-time feed; it fills the inner-error fields from the cause, or
 * leaves them empty when the cause is null.
 */
package com.melmetia.mta.data.exception;

public class MtaConnectionFailedException extends DataException {
	private static final String THIS_EXCEPTION_NAME = MtaConnectionFailedException.class.getSimpleName();
	private static final long serialVersionUID = -2846854232086834174L;
	
	public MtaConnectionFailedException(String msg, Exception e) {
		super(msg,
				THIS_EXCEPTION_NAME, 
				e==null?"":e.getClass().getName(), 
				e==null?"":e.getMessage(), 
				e);
	}
}
