/*
 * Reads the update and app_name extras and names the target file after app_name with an .apk
 * suffix in the external files directory. The download runs on a worker thread. The result is
 * posted through a Handler created in onStartCommand, so the install intent or failure toast and
 * stopSelf run on the thread that received the command. stopSelf(startId) stops the service only
 * if no later start request has arrived, so a newer download keeps it running.
 */
package com.zenmenex.mobile.ui.more;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the URL in extra "update" into the app's storage, then starts
 * its install. A failed download says so. The service stops itself either way.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("update");
		final String appName = intent.getStringExtra("app_name");
		final File file = new File(getExternalFilesDir(null), String.format("%s.apk", appName));
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = download(url, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Starting an activity from a service needs a new task.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, String.format("%s下载失败", appName), Toast.LENGTH_SHORT)
									.show();
						}
						stopSelf(startId);
					}
				});
			}
		}).start();
		// If the process is killed, this command is not redelivered.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(60 * 1000);
			// Any status other than 200 counts as a failure, and the file is never opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// The partial file is removed, so a failed download leaves no half-written apk behind.
			file.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
