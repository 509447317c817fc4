package com.welvinex.awf.security.ticket;

/**
 * Protects forms against forged submissions with one-time tickets. The
 * application hands its implementation in under the application-scope
 * attribute <code>formProtector</code>.
 */
public interface FormProtector {

	/**
	 * @return a new ticket, to be sent back with the form
	 */
	String issueFormTicket();

	/**
	 * @return the name of the form field that carries the ticket
	 */
	String getFormProtectionCode();
}
