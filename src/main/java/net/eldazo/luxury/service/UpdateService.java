/*
 * Runs a one-shot download on a background thread for each start request and reports its progress
 * through a single notification. onStartCommand creates the notification channel on API 26 and up;
 * a worker thread then calls download and stops the service for that startId once the download
 * returns. download builds the URL from the host of MyApplication.httpurl, streams the file to
 * disk in 8 KB chunks and calls notify each time the whole percentage grows, and any exception
 * ends in a failure notification. All notifications share NOTIFY_ID, so each one replaces the
 * last.
 */
package net.eldazo.luxury.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;

/**
 * 版本更新
 * Downloads the version named by extra "app_name" (e.g. "<app_name>_1.2.0") from
 * http://<back end host>/download/<app_name>.apk into the app's external download folder, showing
 * the progress in a notification, and stops when done.
 */
public class UpdateService extends Service {
	private static final String CHANNEL = "update";
	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String app_name = intent.getStringExtra("app_name");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.sc_banbengengxin), NotificationManager.IMPORTANCE_LOW));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(app_name);
				// stopSelf with this startId stops the service only if no later start request has
				// arrived, so a second download started meanwhile is not cut short.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted, so an interrupted download is
		// simply dropped.
		return START_NOT_STICKY;
	}

	private void download(String app_name) {
		notify(app_name, getString(R.string.sc_zhengzaixiazai), 0, true);
		try {
			MyApplication myapp = (MyApplication) getApplicationContext();
			// Only the host of httpurl is kept and the scheme is always http; the name is
			// URL-encoded, so a space in it becomes a plus sign.
			URL url = new URL("http://" + Uri.parse(myapp.httpurl).getHost() + "/download/"
					+ URLEncoder.encode(app_name, "UTF-8") + ".apk");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the length is unknown; the total > 0 check then
			// keeps the percentage and the bar from updating.
			int total = conn.getContentLength();
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app_name + ".apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int done = 0;
			int percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// Only a new percentage updates the notification
				if (total > 0 && done * 100L / total > percent) {
					// 100L makes the product a long, so done * 100 cannot overflow an int for
					// files over about 21 MB; for example, 5,000,000 of 10,000,000 bytes gives 50.
					percent = (int) (done * 100L / total);
					notify(app_name, getString(R.string.sc_zhengzaixiazai) + " " + percent + "%", percent, true);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			notify(app_name, getString(R.string.sc_xiazaiwancheng) + file.getPath(), 100, false);
		} catch (Exception e) {
			Log.d("UpdateService", "download failed: " + e);
			notify(app_name, getString(R.string.sc_xiazaishibai), -1, false);
		}
	}

	/** progress -1 shows no bar; ongoing keeps the notification from being swiped away. */
	@SuppressWarnings("deprecation")
	private void notify(String title, String text, int progress, boolean ongoing) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(ongoing)
				.setOnlyAlertOnce(true);
		// A bar shows only on ongoing notifications, so the final finished or failed notice
		// appears without one.
		if (progress >= 0 && ongoing) {
			builder.setProgress(100, progress, false);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
