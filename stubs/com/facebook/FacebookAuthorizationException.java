/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login that was refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
