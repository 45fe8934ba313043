// Stand-in for React Native's Promise (README, "stubs/"): the JavaScript caller's answer.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)
}
