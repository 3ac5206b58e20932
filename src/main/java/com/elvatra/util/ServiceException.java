/*
 * Checked exception carrying the MSG text of a service error reply.
 */
package com.elvatra.util;

public class ServiceException extends Exception {
	private static final long serialVersionUID = -5547914175006115603L;

	public ServiceException(String msg) {
		super(msg);
	}
}
