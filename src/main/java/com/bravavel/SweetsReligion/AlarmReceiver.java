/*
 * Turns an incoming broadcast into a status-bar notification and a short toast, both showing the
 * intent's "message" extra, and then briefly wakes the screen. Tapping the notification opens the
 * SweetsReligion activity.
 */
package com.bravavel.SweetsReligion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon,
				context.getString(R.string.app_name),
				System.currentTimeMillis());

		Intent i = new Intent(context.getApplicationContext(),
				SweetsReligion.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent and
		// refresh it, rather than create a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getString(R.string.app_name);
		String alert = intent.getStringExtra("message");
		// The "id" extra defaults to 0, so alarms sent without it replace each other's
		// notification instead of stacking.
		int id = intent.getIntExtra("id", 0);

		notification.setLatestEventInfo(context.getApplicationContext(), title,
				alert, contentIntent);

		manager.notify(id, notification);

		// 画面にも直接出す
		Toast.makeText(context, alert, Toast.LENGTH_SHORT).show();

		// スリープ状態の時のためにWakeLockを強制的にもらっている
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
		// for a while after release. Releasing straight away therefore still leaves the screen on
		// briefly.
		WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, title);

		wakeLock.acquire();
		wakeLock.release();
	}

}
