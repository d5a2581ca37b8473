/*
 * Gathers annotations of a requested type for a test method or class by walking outward through
 * the class hierarchy. collectForClassOrMethod hands off to collectForMethod when a method is
 * given. That puts the method's annotation first, then appends what collectForClass finds. Results
 * are ordered as the class itself, then its enclosing classes from innermost outward, then its
 * direct interfaces, then each superclass followed by that superclass's interfaces.
 */
package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

/**
 * Each flag is read when its collect function runs, and a false flag makes that function return an
 * empty list.
 */
public class AnnotationsCollector(public val processSuperClasses: Boolean = true,
                                  public val processInterfaces: Boolean = true,
                                  public val processEnclosingClasses: Boolean = true) {

    public inline fun <reified T : Annotation> collectForMethod(method: Method, clazz: Class<out Any>): List<T> {
        val list = mutableListOf<T>()

        val annotations: Array<Annotation> = method.annotations
        // Only the first matching annotation is kept, so each level adds at most one entry, and
        // none when nothing matches.
        val methodAnnotation: T? = annotations.asSequence().filterIsInstance<T>().firstOrNull()
        list.addAll(listOfNotNull(methodAnnotation))

        list.addAll(collectForClass(clazz))
        return list
    }

    public inline fun <reified T : Annotation> collectForClass(clazz: Class<out Any>): List<T> {
        val result: MutableList<T> = mutableListOf()

        val classAnnotations: Array<Annotation> = clazz.annotations
        val classAnnotation: T? = classAnnotations.asSequence().filterIsInstance<T>().firstOrNull()
        result.addAll(listOfNotNull(classAnnotation))

        result.addAll(collectForEnclosingClasses(clazz))

        result.addAll(collectForInterfaces(clazz))

        result.addAll(collectForSuperClasses(clazz))

        return result
    }

    public inline fun <reified T> collectForInterfaces(clazz: Class<out Any>): List<T> {
        val result: MutableList<T> = mutableListOf()
        if (!processInterfaces) return result

        // Only the first matching annotation across all directly implemented interfaces is taken
        val interfaceAnnotation: T? = clazz.interfaces.asSequence().flatMap { it.annotations.asSequence() }.filterIsInstance<T>().firstOrNull()
        result.addAll(listOfNotNull(interfaceAnnotation))

        return result
    }

    public inline fun <reified T> collectForEnclosingClasses(clazz: Class<out Any>): List<T> {
        val result: MutableList<T> = mutableListOf()
        if (!processEnclosingClasses) return result

        var enclosingClass: Class<*>? = clazz.enclosingClass
        while (enclosingClass != null) {
            // Unlike the other levels, this reads annotations through Kotlin reflection. The walk
            // stops when a top-level class reports no enclosing class.
            val enclosingClassAnnotation: T? = enclosingClass.kotlin.annotations.asSequence().filterIsInstance<T>().firstOrNull()
            result.addAll(listOfNotNull(enclosingClassAnnotation))
            enclosingClass = enclosingClass.enclosingClass
        }

        return result
    }

    public inline fun <reified T> collectForSuperClasses(clazz: Class<out Any>): List<T> {
        val result: MutableList<T> = mutableListOf()
        if (!processSuperClasses) return result

        var superClass = clazz.superclass
        // java.lang.Object itself is never inspected. For C extends B extends A, B and A are
        // checked, each followed by its direct interfaces.
        while (superClass != Any::class.java) {
            val superClassAnnotation: T? = superClass.annotations.asSequence().filterIsInstance<T>().firstOrNull()
            result.addAll(listOfNotNull(superClassAnnotation))
            result.addAll(collectForInterfaces(superClass))
            superClass = superClass.superclass
        }

        return result
    }

    /**
     * A null method falls back to class-level collection only.
     */
    public inline fun <reified T : Annotation> collectForClassOrMethod(clazz: Class<out Any>, method: Method? = null): List<T> =
        method?.let { collectForMethod(it, clazz) } ?: collectForClass(clazz)

    public companion object {
        public val default: AnnotationsCollector = AnnotationsCollector()
    }
}
