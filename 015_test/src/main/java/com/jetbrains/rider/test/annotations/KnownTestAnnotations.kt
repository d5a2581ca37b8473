package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

// Collects the TestSettings annotations that apply to a class or a method, from the class itself,
// its enclosing classes, its interfaces and its superclasses.
object KnownTestAnnotations {

    private val collector = AnnotationsCollector.default

    /**
     * Returns a list of [TestSettings] annotations for the given class and method.
     * - Supports resolution of settings from method-level and class-level annotations.
     * - Support classes, their enclosing classes, interfaces and superclasses as specified in [AnnotationsCollector].
     *
     * @param clazz The class to resolve settings for.
     * @param method Optional method to resolve settings from.
     *
     * @return The found annotations, the method annotation first, then the class, enclosing class, interface and superclass ones.
     */
    fun testSettings(clazz: Class<out Any>, method: Method? = null): List<TestSettings> {
        val result: MutableList<TestSettings> = mutableListOf()

        // Method annotations
        method?.annotations?.firstNotNullOfOrNull { settings ->
            when (settings) {
                is TestSettings -> settings
                else -> null
            }
        }?.let { result.add(it) }

        // Class annotations
        clazz.annotations.firstNotNullOfOrNull { it as? TestSettings }?.let { result.add(it) }

        if (collector.processEnclosingClasses) {
            // Enclosing class annotations
            var enclosingClass: Class<*>? = clazz.enclosingClass
            // Walks outward one nesting level at a time, and each level adds at most one
            // annotation.
            while (enclosingClass != null) {
                enclosingClass.kotlin.annotations.firstNotNullOfOrNull { it as? TestSettings }?.let { result.add(it) }
                enclosingClass = enclosingClass.enclosingClass
            }
        }

        // Only the first TestSettings across the directly implemented interfaces is taken, in the
        // order the class declares them; interfaces those interfaces extend are not visited.
        if (collector.processInterfaces) {
            // Interface annotations
            clazz.interfaces.flatMap { it.annotations.asIterable() }.firstNotNullOfOrNull { it as? TestSettings }?.let { result.add(it) }
        }

        if (collector.processSuperClasses) {
            // Superclass annotations (excluding Any)
            var currentClass = clazz.superclass
            // Walks up to but not including Object. Each superclass adds at most one annotation of
            // its own and one from its direct interfaces.
            while (currentClass != Any::class.java) {
                currentClass.annotations.firstNotNullOfOrNull { it as? TestSettings }?.let { result.add(it) }
                if (collector.processInterfaces) {
                    // Superclass interface annotations
                    currentClass.interfaces.flatMap { it.annotations.asIterable() }.firstNotNullOfOrNull { it as? TestSettings }?.let { result.add(it) }
                }
                currentClass = currentClass.superclass
            }
        }

        // The list is empty when nothing is annotated, and the order of its entries follows the
        // search order above.
        return result
    }

}
