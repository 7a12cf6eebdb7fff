/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an error of the old Facebook API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
