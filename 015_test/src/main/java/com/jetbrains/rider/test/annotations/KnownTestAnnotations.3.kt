package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

object KnownTestAnnotations {
    private val collector = AnnotationsCollector.default

    // Collects RiderTestTimeout annotations from the method (when given), then from its class,
    // enclosing classes, interfaces and superclasses, as enabled by the collector.
    fun timeouts(clazz: Class<*>, method: Method? = null): List<RiderTestTimeout> {
        // Ordered from most specific to least: method, class, enclosing classes, interfaces, then
        // superclasses. Each contributes at most one timeout.
        val result = mutableListOf<RiderTestTimeout>()
        if (method == null) {
            result.addAll(collectFromClassHierarchy(clazz))
        } else {
            result.addAll(listOfNotNull(method.annotations.filterIsInstance<RiderTestTimeout>().firstOrNull()))
            result.addAll(collectFromClassHierarchy(clazz))
        }
        return result
    }

    private fun collectFromClassHierarchy(clazz: Class<*>): MutableList<RiderTestTimeout> {
        val result = mutableListOf<RiderTestTimeout>()
        result.addAll(listOfNotNull(clazz.annotations.filterIsInstance<RiderTestTimeout>().firstOrNull()))
        val enclosingClassesAnnotations = mutableListOf<RiderTestTimeout>()
        if (collector.processEnclosingClasses) {
            var enclosingClass = clazz.enclosingClass
            while (enclosingClass != null) {
                enclosingClassesAnnotations.addAll(
                    listOfNotNull(enclosingClass.kotlin.annotations.filterIsInstance<RiderTestTimeout>().firstOrNull()))
                enclosingClass = enclosingClass.enclosingClass
            }
        }
        // Enclosing-class timeouts follow the class's own, innermost enclosing class first.
        result.addAll(enclosingClassesAnnotations)
        if (collector.processInterfaces) {
            // Interfaces add at most one timeout in total, the first found across the direct
            // interfaces in declaration order.
            val annotationsFromInterfaces = clazz.interfaces.flatMap { it.annotations.toList() }
            result.addAll(annotationsFromInterfaces
                .filterIsInstance<RiderTestTimeout>().firstOrNull()?.let { listOf(it) } ?: listOf())
        }
        if (collector.processSuperClasses) {
            var currentClass = clazz.superclass
            // Climbs up to but not including java.lang.Object. Each superclass adds its own
            // timeout and, when interfaces are enabled, one from its direct interfaces.
            while (currentClass != Any::class.java) {
                result.addAll(listOfNotNull(currentClass.annotations.filterIsInstance<RiderTestTimeout>().firstOrNull()))
                val superClass = currentClass!!
                if (collector.processInterfaces) {
                    val mappedFromInterfaces = superClass.interfaces.flatMap { it.annotations.toList() }
                    result.addAll(mappedFromInterfaces
                        .filterIsInstance<RiderTestTimeout>().firstOrNull()?.let { listOf(it) } ?: listOf())
                }
                currentClass = currentClass.superclass
            }
        }
        return result
    }
}
