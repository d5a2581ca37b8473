package com.jetbrains.rider.test.framework

/**
 * Thrown instead of running a muted test; the reporters tell it apart from a failure.
 */
class TestsMutedException(message: String) : Exception(message)
