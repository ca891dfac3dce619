/*
 * IsLatestVision() does a blocking HTTP request with 5-second connect and read timeouts and holds
 * its caller for up to that long.
 */
package com.wt.HomeSecurity;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update address for the newest version code (the first line of its answer) and compares
 * it with the manifest's versionCode.
 */
public class LatestVision {
	private final String mUri;
	private final Context mContext;

	public LatestVision(String uri, Context context) {
		mUri = uri;
		mContext = context;
	}

	/** 当前版本已是最新（或无法获取服务器版本）时返回 true */
	public boolean IsLatestVision() {
		try {
			int own = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			HttpURLConnection conn = (HttpURLConnection) new URL(mUri).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// The first line must hold a bare integer: " 12 " parses to 12, which gives false
			// against an own versionCode of 11 and true against 12 or 13. An empty answer or text
			// that is not a number falls into the catch and yields true.
			int newest = Integer.parseInt(in.readLine().trim());
			in.close();
			return newest <= own;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
}
