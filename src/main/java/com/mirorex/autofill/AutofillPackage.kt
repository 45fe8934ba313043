/*
 * Supplies React Native with one new AutofillBridge, bound to the given React context, each time a
 * host asks this package for its native modules.
 */
package com.mirorex.autofill

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Registers [AutofillBridge] with React Native. */
class AutofillPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(AutofillBridge(reactContext))
}
