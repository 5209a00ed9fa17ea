/*
 * Downloads an installer into the app's files directory on a background thread, then opens the
 * system package installer on it. onStartCommand reads only the intent extras and starts the
 * thread. The thread copies the body in 8 KB chunks, fires an APK-typed ACTION_VIEW, and stops
 * this start id whether or not the download succeeded.
 */
package com.belrevex.open.fastaccess;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包到应用的files目录，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		// The name comes from the download_app_name extra; FileOutputStream overwrites any
		// existing file with that name.
		final File file = new File(getFilesDir(), intent.getStringExtra("download_app_name"));
		new Thread("UpdateService") {
			@Override
			public void run() {
				try {
					InputStream is = new URL(downloadUrl).openStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is required because startActivity is called from a Service, which
					// has no task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					Log.e("fastaccess", "下载更新失败:" + downloadUrl, e);
				} finally {
					// Stopping by startId keeps the service alive if a newer start command arrived
					// while this download ran.
					stopSelf(startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}
}
