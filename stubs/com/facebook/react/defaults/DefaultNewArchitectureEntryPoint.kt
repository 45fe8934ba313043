// Stand-in for React Native's DefaultNewArchitectureEntryPoint (README, "stubs/").
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  var fabricEnabled: Boolean = false
    private set

  fun load() {
    fabricEnabled = true
  }
}
