/*
 * Holds two-letter product codes as compile-time constants, one per product.
 */
package com.jetbrains.rider.test.scriptingApi

object ProductCodes {
    const val RIDER = "RD"
    const val DOT_COVER = "DC"
}
