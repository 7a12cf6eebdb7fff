/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package com.dorvovio.wisefans.bilbao.media.view;

public interface IDisposable {
	void dispose();
}
