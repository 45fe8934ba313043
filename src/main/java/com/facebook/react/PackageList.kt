package com.facebook.react

import android.app.Application

/**
 * The autolinked native packages. React Native's build generates this class into the app; this app
 * autolinks none, so the list starts empty and MainApplication adds its own packages.
 */
class PackageList(private val application: Application) {

  val packages: ArrayList<ReactPackage>
    get() = arrayListOf()
}
