/*
 * Authentication failure that carries an optional integer code along with the message and cause;
 * constructors without a code pass 0, and getCode turns a null code (possible through the Integer
 * constructors) into 0.
 */
package org.ralmemex.web.security;

import org.springframework.security.core.AuthenticationException;

public class CattleAuthenticationException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	private Integer code;

	public CattleAuthenticationException(String message) {
		this(message, null);
	}

	public CattleAuthenticationException(Integer code, String message) {
		this(code, message, null);
	}

	public CattleAuthenticationException(String message, Throwable cause) {
		this(0, message, cause);
	}

	public CattleAuthenticationException(Integer code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return this.code != null ? this.code : 0;
	}

}
