package com.jetbrains.rider.test.scriptingApi

/**
 * No popup item matched the selector; withPopup cancels the popup and retries the action on it.
 */
class SelectorException(message: String) : Exception(message)
