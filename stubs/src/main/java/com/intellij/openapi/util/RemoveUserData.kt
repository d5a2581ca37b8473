// Stand-in for the IDE platform's user-data removal helper (host code, not fetched).
package com.intellij.openapi.util

/** Takes the value under [key] out of this holder; gives the value it held. */
fun <T> UserDataHolder.removeUserData(key: Key<T>): T? = getUserData(key).also { putUserData(key, null) }
