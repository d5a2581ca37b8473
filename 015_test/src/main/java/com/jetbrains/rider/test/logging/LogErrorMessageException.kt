/*
 * Exception carrying only a message, for error records that have no throwable.
 */
package com.jetbrains.rider.test.logging

class LogErrorMessageException(message: String?) : Exception(message)
