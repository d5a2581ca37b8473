/*
 * Lists two log kinds, Frontend and Backend, as a closed set.
 */
package com.jetbrains.rider.test.scriptingApi

enum class LogType{
    Frontend,
    Backend
}
