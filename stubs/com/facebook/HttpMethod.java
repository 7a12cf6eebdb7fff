/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the HTTP methods of a Graph
 * request.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
