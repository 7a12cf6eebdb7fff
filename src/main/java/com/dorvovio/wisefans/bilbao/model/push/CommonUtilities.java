package com.dorvovio.wisefans.bilbao.model.push;

import android.content.Context;
import android.content.Intent;

/**
 * Helper constants and methods for push registration.
 */
public final class CommonUtilities {  
	
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Intent action broadcast with the registration status.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
    		"com.dorvovio.wisefans.bilbao.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the registration status.
     */
    public static final String EXTRA_STATUS = "status";
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Broadcasts the registration status.
     *
     * @param context application's context.
     * @param status registration status.
     */
    public static void sendRegisterStatus(Context context, boolean status) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the boolean result from
        // EXTRA_STATUS.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }

}
