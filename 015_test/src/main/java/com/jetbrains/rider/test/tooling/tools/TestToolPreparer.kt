/*
 * Implements Lazy by checking canPrepare, running prepare once and caching the result, with log
 * lines before and after.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.framework.frameworkLogger

abstract class TestToolPreparer<T : TestTool> : Lazy<T> {
    abstract val name: String
    abstract fun canPrepare(): Boolean
    abstract fun prepare(): T

    private var myPreparedPackage: T? = null

    override val value: T
        get() {
            if (myPreparedPackage == null)
            {
                // Nothing is cached on this path, so every read throws again.
                if (!canPrepare())
                    throw Exception("Package '$name' can't be prepared")

                frameworkLogger.info("Start preparing package '$name'")
                myPreparedPackage = prepare()
                frameworkLogger.info("Package '$name' is prepared, path: ${myPreparedPackage!!.root.absolutePath}")
            }
            return myPreparedPackage!!
        }

    /**
     * Becomes true only once prepare returns; if prepare throws, it stays false and the next read
     * retries.
     */
    override fun isInitialized(): Boolean {
        return myPreparedPackage != null
    }
}
