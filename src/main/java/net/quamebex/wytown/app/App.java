/*
 * Sets up app-wide services once when the process starts and announces when the app's interface
 * leaves the screen. onCreate runs its setup steps in a fixed sequence: the shared context, a
 * multi-process preferences store, the constants, the X5 web engine, and a Cockroach exception
 * handler whose callback logs each caught throwable on the main thread. onTrimMemory turns the
 * UI-hidden signal into a broadcast with the APP_IN_BACKGROUND action, which ShareDialog listens
 * for so it can close itself.
 */
package net.quamebex.wytown.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.reader.constant.Constant;
import com.example.reader.utils.AppUtils;
import com.example.reader.utils.SharedPreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.wanjian.cockroach.Cockroach;

import java.util.HashMap;

/**
 * 自定义的Application类 用于初始化操作
 */
public class App extends Application {
	/** 应用程序进入后台运行的Action */
	public static final String APP_IN_BACKGROUND = "net.quamebex.wytown.app.background";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化应用上下文
		initAppContext();
		// 初始化全局数据存储工具
		initPrefs();
		// 初始化常量
		initConstant();
		// 初始化腾讯X5SDK
		initQbSDK();
		// 初始化Cockroach替代Crash
		initCockroach();
	}

	/**
	 * 初始化应用上下文
	 */
	private void initAppContext() {
		AppUtils.init(this);
	}

	/**
	 * 初始化全局数据存储工具
	 */
	private void initPrefs() {
		// The file name is the package name plus "_preference", e.g. net.quamebex.wytown_preference
		// when the package is net.quamebex.wytown.
		SharedPreferencesUtil.init(this.getApplicationContext(), this
				.getPackageName()
				+ "_preference", Context.MODE_MULTI_PROCESS);
	}

	private void initConstant() {
		Constant.init();
	}

	/**
	 * 初始化腾讯X5SDK
	 */
	private void initQbSDK() {
		// The settings map is passed to initTbsSettings before initX5Environment is called, so the
		// environment starts with these settings already applied.
		HashMap<String, Object> map = new HashMap<>();
		map.put("use_speedy_classloader", true);
		QbSdk.initTbsSettings(map);
		// Both callbacks are empty, so nothing here acts on whether the X5 core or its views
		// finished loading.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean b) {
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		QbSdk.initX5Environment(this, cb);
	}

	/**
	 * 初始化Cockroach替代Crash
	 */
	private void initCockroach() {
		Cockroach.install(new Cockroach.ExceptionHandler() {
			@Override
			public void handlerException(final Thread thread,
					final Throwable throwable) {
				// The callback can arrive on any thread, so the logging is posted to the main
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("MyApp:", throwable.toString());

						} catch (Throwable e) {
							// Reached only if building the throwable's text fails; the exception
							// from that attempt is logged instead.
							Log.e("MyApp:", e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * 应用程序进入后台运行，发送广播
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI has gone out of view; every
		// other trim level sends nothing.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Intent intent = new Intent();
			intent.setAction(APP_IN_BACKGROUND);
			sendBroadcast(intent);
		}
	}

}
