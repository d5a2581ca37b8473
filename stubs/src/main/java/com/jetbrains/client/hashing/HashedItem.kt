// Stand-in for the host's shared-session item (host code, not fetched): an id, a user's name and the icon addresses for
// light and dark themes (the keys are the callers' own).
package com.jetbrains.client.hashing

class HashedItem(private val id: String, private val userName: String, private val iconUrlLight: String, private val iconUrlDark: String) {
  fun getId(key: Long): String = id
  fun getUserName(keyHigh: Short, keyMiddle: Short, keyLow: Int): String = userName
  fun getIconUrlLight(key: Long): String = iconUrlLight
  fun getIconUrlDark(key: Long): String = iconUrlDark
}
