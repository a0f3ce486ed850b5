/*
 * Sets up process-wide state and tracks whether any activity is started. onCreate publishes the
 * context and a Handler through the companion, initialises ARouter and picks an external storage
 * directory. The class registers itself for activity callbacks, logs each event and counts started
 * activities, so subclasses get onAppBackground when the last one stops and onAppForeground when
 * one starts again.
 */
package cn.gallelia.framework.ui.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter

import cn.gallelia.framework.constants.StoragePaths
import cn.gallelia.log.AppLog

open class FrameworkApplication : Application() , Application.ActivityLifecycleCallbacks{

	companion object {

		/**
		 * Application Context.
		 */
		var appContext: Context? = null
			private set

		/**
		 * Global Handler.
		 */
		var handler: Handler? = null
			private set

		/** For Print log  */
		private var tag = FrameworkApplication::class.java.simpleName

	}

	private var startedCount = 0
	private var lastStopTime: Long = 0

	override fun onCreate() {
		super.onCreate()
		registerActivityLifecycleCallbacks(this)
		appContext = this
		// Created during Application.onCreate on the main thread, so it posts to the main looper.
		handler = Handler()
		ARouter.init(this)
		// Uses the shared external storage root when the SD card is mounted, otherwise the app's
		// own external files directory.
		StoragePaths.externalStorageDir = if (StoragePaths.isSdCardMounted)
			Environment.getExternalStorageDirectory()
		else
			this.getExternalFilesDir(null)

	}

	/**
	 * Fetches the resources again when the font scale is not 1.0f.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		if (newConfig.fontScale != 1f)
			resources
		super.onConfigurationChanged(newConfig)
	}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
		AppLog.debug(tag, "onActivityCreated - $activity")
	}

	override fun onActivityStarted(activity: Activity) {
		AppLog.debug(tag, "onActivityStarted - $activity")
		startedCount++
		if (lastStopTime > 0) {
			// lastStopTime is nonzero only after the count reached zero, so the first launch never
			// fires this; a stop from 1 to 0 sets it, and the next start fires the callback and
			// clears it.
			onAppForeground(activity)
		}
		lastStopTime = 0
	}

	override fun onActivityResumed(activity: Activity) {
		AppLog.debug(tag, "onActivityResumed - $activity")
	}

	override fun onActivityPaused(activity: Activity) {
		AppLog.debug(tag, "onActivityPaused - $activity")
	}

	override fun onActivityStopped(activity: Activity) {
		AppLog.debug(tag, "onActivityStopped - $activity")
		startedCount--
		if (startedCount == 0) {
			lastStopTime = System.currentTimeMillis()
			onAppBackground(activity)
		}
	}

	protected open fun onAppForeground(activity: Activity) {

	}

	protected open fun onAppBackground(activity: Activity) {

	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
		AppLog.debug(tag, "onActivitySaveInstanceState - $activity")
	}

	override fun onActivityDestroyed(activity: Activity) {
		AppLog.debug(tag, "onActivityDestroyed - $activity")
	}

	override fun onTerminate() {
		Log.d("FrameworkApplication", "onTerminate:程序终止")
		// Drops the static context reference before the callbacks are unregistered.
		appContext = null
		unregisterActivityLifecycleCallbacks(this)
		super.onTerminate()
	}

	override fun onLowMemory() {
		Log.d("FrameworkApplication", "onLowMemory低内存执行")
		super.onLowMemory()
	}

	override fun onTrimMemory(level: Int) {
		Log.d("FrameworkApplication", "onTrimMemory程序在内存清理的时候执行")
		super.onTrimMemory(level)
	}

}
