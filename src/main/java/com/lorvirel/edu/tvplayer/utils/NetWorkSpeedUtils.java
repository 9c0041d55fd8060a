/*
 * Samples total received bytes from TrafficStats every 500 ms on a Timer thread and posts the rate
 * to the given Handler as a message with what 100 and an "N kb/s" string. startShowNetSpeed begins
 * the sampling and cancleShowNetSpeed stops it.
 */
package com.lorvirel.edu.tvplayer.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {

	private Context context;
	private Handler mHandler;

	private final int count = 2;

	/**
	 * The baseline is taken at construction; each tick measures the bytes received since the
	 * previous reading.
	 */
	long total_data = TrafficStats.getTotalRxBytes();
	Timer mTimer = new Timer();
	MyTimerTask task;

	public NetWorkSpeedUtils(Context context, Handler mHandler) {

		this.context = context;
		this.mHandler = mHandler;
	}

	public void startShowNetSpeed() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		task = new MyTimerTask();
		mTimer.schedule(task, 0, 500);
	}

	public void cancleShowNetSpeed() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A cancelled Timer cannot schedule again, so nulling it lets the next start create a
		// fresh one.
		mTimer = null;
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			showNetSpeed();
		}
	}

	private void showNetSpeed() {

		Message msg = mHandler.obtainMessage();
		msg.what = 100;
		// Integer division by 1024 drops the remainder, so rates under 1024 bytes per second show
		// as "0 kb/s".
		msg.obj = (getNetSpeed() / 1024) + " kb/s";
		mHandler.sendMessage(msg);
	}

	private int getNetSpeed() {

		long traffic_data = TrafficStats.getTotalRxBytes() - total_data;

		total_data = TrafficStats.getTotalRxBytes();

		// Two ticks a second: 51200 bytes since the last tick gives 102400, which is shown as "100 kb/s".
		return (int) (traffic_data * count);
	}

}
