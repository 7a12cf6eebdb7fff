package com.dorvovio.wisefans.bilbao.model.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.DeviceProxy;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * The app's push service: sends the registration id to the server, and shows each push message
 * as a notification that opens HomeActivity with the message's data (push_type and the keys of
 * its type) as extras.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		new DeviceProxy().registerDeviceToken();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent open = new Intent(context, HomeActivity.class);
		open.putExtras(intent);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int id = (int) System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String title = intent.getStringExtra("title");
		// The sound chosen in NotificationSettings is a raw resource id.
		String sound = PreferenceManager.getDefaultSharedPreferences(context).getString("list_preference_sound", null);
		Uri soundUri = sound == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				: Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// A channel's sound is fixed, so each chosen sound has its own channel.
			String channelId = "push_" + sound;
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.push_channel),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context).setSound(soundUri);
		}
		builder.setSmallIcon(R.drawable.ic_stat_push)
				.setContentTitle(title == null ? context.getString(R.string.app_name) : title)
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
