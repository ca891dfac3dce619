/*
 * checkUpdateInfo() asks first. Choosing download opens a progress dialog and starts a background
 * thread that streams the file to HomeSecurity.apk on external storage. That thread only writes
 * the progress field and posts DOWN_UPDATE or DOWN_OVER; the handler, bound to the constructing
 * thread's looper, then updates the bar or dismisses the dialog and starts the installer. Cancel
 * only sets interceptFlag, which the loop checks before each read.
 */
package com.wt.HomeSecurity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the newer version, downloads it with its progress shown and hands the file to the
 * package installer.
 */
public class UpdateManager {
	private static final String apkUrl = "http://update.example/cn/down.asp?id=53";
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private final Context mContext;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	/**
	 * This is volatile because the dialog's button sets it on the UI thread while the download
	 * thread reads it.
	 */
	private volatile boolean interceptFlag = false;
	private final File apkFile = new File(Environment.getExternalStorageDirectory(),
			"HomeSecurity.apk");

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有新的版本，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		new Thread(mdownApkRunnable).start();
	}

	private final Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
						.openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				apkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					fos.write(buf, 0, numread);
					// The percentage is computed in long so large files cannot overflow: 512000 of
					// 1024000 bytes gives 50. When the server sends no length, getContentLength()
					// returns -1 and the bar stays at 0.
					progress = length > 0 ? (int) (count * 100L / length) : 0;
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				fos.close();
				is.close();
				// After a cancel, the partial file stays on disk and the installer is not started.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets this start succeed from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
