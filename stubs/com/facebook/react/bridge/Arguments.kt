// Stand-in for React Native's Arguments and WritableMap (README, "stubs/"): a map that JavaScript
// reads back as an object, keeping keys whose value is null.
package com.facebook.react.bridge

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = WritableMap()
}

class WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  fun putString(key: String, value: String?) {
    values[key] = value
  }

  fun putNull(key: String) {
    values[key] = null
  }

  fun toHashMap(): HashMap<String, Any?> = HashMap(values)
}
