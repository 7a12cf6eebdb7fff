/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
