package com.dorvovio.sharing;

import com.facebook.Request;

/**
 * A sharing service (Facebook). It names the listener its user actions report to.
 */
public interface IShare {

	/**
	 * Gets the Graph response of a like, unlike or comment, or hears that the user may not do it
	 * or has already done it.
	 */
	public interface UserActionRequestListener extends Request.Callback {
		public void onNoPermission();
		public void onAlreadyDone();
	}
}
