package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

// Gathers the Solution annotations that apply to a class or method: those on
// the method itself, the class, its enclosing classes, its interfaces and its
// superclasses, as the collector's settings allow.
object KnownTestAnnotations {
  private val collector = AnnotationsCollector.default

  /**
   * Extracts Solution annotations for the provided class and method.
   */
  fun solutions(clazz: Class<*>, method: Method? = null): List<Solution> {
    val solutions = mutableListOf<Solution>()
    // The list runs from most specific to least: the method's annotation first, then the class
    // chain, so the first entry is the closest match.
    if (method != null) {
      method.annotations.filterIsInstance<Solution>().firstOrNull()
        ?.let { solutions.add(it) }
    }
    solutions += clazz.solutions()
    return solutions;
  }

  private fun Class<*>.solutions(): List<Solution> {
    val solutions = mutableListOf<Solution>()
    // Each source adds at most one entry, so a second Solution on the same element is ignored.
    this.annotations.filterIsInstance<Solution>().firstOrNull()
      ?.let { solutions.add(it) }

    if (collector.processEnclosingClasses) {
      var clazz = this.enclosingClass
      while (clazz != null) {
        clazz.kotlin.annotations.filterIsInstance<Solution>().firstOrNull()
          ?.let { solutions.add(it) }
        clazz = clazz.enclosingClass
      }
    }

    if (collector.processInterfaces) {
      // All direct interfaces are pooled, so only the first Solution among them is added, not one
      // per interface.
      this.interfaces
        .flatMap { it.annotations.asIterable() }
        .filterIsInstance<Solution>().firstOrNull()
        ?.let { solutions.add(it) }
    }

    if (collector.processSuperClasses) {
      var clazz = this.superclass
      // The walk stops at Object, whose annotations are never read.
      while (clazz != Any::class.java) {
        clazz.annotations.filterIsInstance<Solution>().firstOrNull()
          ?.let { solutions.add(it) }
        if (collector.processInterfaces) {
          clazz.interfaces
            .flatMap { it.annotations.asIterable() }
            .filterIsInstance<Solution>().firstOrNull()
            ?.let { solutions.add(it) }
        }
        clazz = clazz.superclass
      }
    }
    return solutions
  }
}
