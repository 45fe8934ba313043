// Stand-in for React Native's ReactApplication (README, "stubs/").
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
