/*
 * Supplies the app's React Native host, built from the autolinked packages plus AutofillPackage,
 * and loads React Native at application start.
 */
package com.mirorex

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.mirorex.autofill.AutofillPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Created on first read of reactHost and reused for the life of the process.
   */
  private val lazyReactHost: ReactHost by lazy {
    getDefaultReactHost(
      applicationContext = applicationContext,
      packageList = PackageList(this).packages.apply {
        add(AutofillPackage())
      }
    )
  }

  override val reactHost: ReactHost
    get() = lazyReactHost

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
