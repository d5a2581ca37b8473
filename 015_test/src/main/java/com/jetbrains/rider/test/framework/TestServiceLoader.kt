package com.jetbrains.rider.test.framework

import java.util.ServiceLoader

/**
 * Customization of a ServiceLoader.
 * This object only customizes the class loader on which the loader loads classes
 */
object TestServiceLoader {
    /**
     * An internal class loader which is used to search for services.
     * The default class loader is the context class loader of the current thread.
     * It can be replaced with the class loader of a test class via [setClassLoader].
     */
    var classLoader: ClassLoader = Thread.currentThread().contextClassLoader

    /**
     * Updates [classLoader] to a [testClass] class loader, it will change a behavior of [loadGlobalService]
     */
    fun setClassLoader(testClass: Class<*>) {
        // Call this before loadGlobalService so that providers visible only to the test's class
        // loader are found.
        classLoader = testClass.classLoader
    }

    /**
     * Loads first found service of specified type
     *
     * @return first found service or null if there is no any services of type [T]
     */
    inline fun <reified T> loadGlobalService(): T? {
        // When several providers exist, the first in ServiceLoader's discovery order is returned;
        // classLoader is read at each call.
        return ServiceLoader.load(T::class.java, classLoader).findFirst().orElse(null)
    }
}
