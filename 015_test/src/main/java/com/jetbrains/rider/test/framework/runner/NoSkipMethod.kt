package com.jetbrains.rider.test.framework.runner

/**
 * A configuration method so marked runs even when the class or method it belongs to is skipped or muted.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class NoSkipMethod
