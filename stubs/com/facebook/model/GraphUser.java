/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the Graph object of a user.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getUsername();
}
