package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

class KnownTestAnnotations {

  companion object {
    /**
     * Shared by all instances; its flags decide which later lookups run.
     */
    private val collector: AnnotationsCollector = AnnotationsCollector.default
  }

  // Gathers TestEnvironment annotations in order: method, class, enclosing classes, interfaces,
  // then superclasses (with their interfaces), as far as the collector is set to follow them.
  fun requirements(clazz: Class<out Any>, method: Method? = null): List<TestEnvironment> =
    buildList<TestEnvironment> {
      if (method != null) {
        // Only the first TestEnvironment is taken, so each level adds at most one entry, nearest
        // first.
        method.annotations
          .filterIsInstance<TestEnvironment>()
          .firstOrNull()
          ?.let { add(it) }
      }

      clazz.annotations
        .filterIsInstance<TestEnvironment>()
        .firstOrNull()
        ?.let { add(it) }

      if (collector.processEnclosingClasses) {
        var enclosingClass = clazz.enclosingClass
        while (enclosingClass != null) {
          enclosingClass.kotlin.annotations
            .filterIsInstance<TestEnvironment>()
            .firstOrNull()
            ?.let { add(it) }
          enclosingClass = enclosingClass.enclosingClass
        }
      }

      if (collector.processInterfaces) {
        // All direct interfaces are pooled, so only the first TestEnvironment in declaration order
        // is kept, not one per interface.
        clazz.interfaces
          .flatMap { it.annotations.toList() }
          .filterIsInstance<TestEnvironment>()
          .firstOrNull()
          ?.let { add(it) }
      }

      if (collector.processSuperClasses) {
        var currentClass = clazz.superclass
        // The walk stops at Object, so Object itself is never read; each superclass adds at most
        // one entry, plus one from its interfaces.
        while (currentClass != Any::class.java) {
          currentClass!!.let { cclazz ->
            cclazz.annotations
              .filterIsInstance<TestEnvironment>()
              .firstOrNull()
              ?.let { add(it) }

            if (collector.processInterfaces) {
              cclazz.interfaces
                .flatMap { it.annotations.toList() }
                .filterIsInstance<TestEnvironment>()
                .firstOrNull()
                ?.let { add(it) }
            }

            currentClass = cclazz.superclass
          }
        }
      }
    }
}
