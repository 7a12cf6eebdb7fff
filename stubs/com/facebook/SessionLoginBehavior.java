/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): how a login is offered. The
 * stand-in signs in at once whatever the behaviour.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
