package com.dorvovio.wisefans.bilbao.util;

public class WFException extends Exception {
	private static final long serialVersionUID = 1L;

	public WFException(String message, Throwable cause) {
		super(message, cause);
	}
}
