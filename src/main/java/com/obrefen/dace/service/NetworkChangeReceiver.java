/*
 * Logs connectivity broadcasts by sorting the current network into WIFI, mobile or none, with WIFI
 * taking priority. It keeps the last result in a static field shared by all receiver instances and
 * logs whether the state actually changed.
 */
package com.obrefen.dace.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrefen.dace.utils.DaceLog;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private final static String TAG = "Monitor_NetworkChangeReceiver";

	// 系统状态
	private final static int STATUS_ERROR = 0; // none
	private final static int STATUS_GPRS = 1; // GPRS
	private final static int STATUS_WIFI = 2; // WIFI
	/**
	 * Static, so the last status is shared across receiver instances; it starts as WIFI, so a
	 * first broadcast that reports WIFI counts as unchanged.
	 */
	private static int mStatus = STATUS_WIFI; // systemStatus


	@Override
	public void onReceive(Context context, Intent intent) {
		DaceLog.i(TAG, "网络状态改变,进入onReceive方法");
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取WIFI网络状态及GPRS状态
		NetworkInfo.State state_wifi = null;
		NetworkInfo.State state_gprs = null;
		// On a device without this radio type, the lookup or getState can throw; the exception is
		// caught and the state stays null, which counts as not connected.
		try {
			state_wifi = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
			DaceLog.i(TAG, "测试机没有WIFI模块");
		}

		try {
			state_gprs = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
			DaceLog.i(TAG, "测试机没有GPRS模块");
		}
		// 保存临时状态
		int tempStatus = STATUS_ERROR;
		// 判断当前网络状态为WIFI
		if (null != state_wifi && NetworkInfo.State.CONNECTED == state_wifi) {
			tempStatus = STATUS_WIFI;
			DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为WIFI");
		} else if (null != state_gprs && NetworkInfo.State.CONNECTED == state_gprs) {
			// 判断当前网络状态为GPRS
			tempStatus = STATUS_GPRS;
			DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为GPRS");
		} else {
			// 判断当前网络状态为ERROR
			tempStatus = STATUS_ERROR;
			DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为ERROR");
		}
		// 查看临时状态与系统状态是否相同
		if (mStatus == tempStatus) {
			// 如果相同，则不处理
			DaceLog.i(TAG, "mStatus与改变后的网络相同，不处理");
			return;
		} else {
			// A null state is never equal to CONNECTED, so this branch matches the case where
			// tempStatus is ERROR.
			if (NetworkInfo.State.CONNECTED != state_gprs && NetworkInfo.State.CONNECTED != state_wifi) {
				DaceLog.i(TAG, "网络真的改变了" + "===========================>无网络");
			} else {
				DaceLog.i(TAG, "网络真的改变了" + "===========================>有网络");
			}
		}
		mStatus = tempStatus;
	}
}
