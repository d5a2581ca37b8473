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

  /**
   * Mute results come before Mutes containers; the lists are concatenated as-is, so duplicates
   * stay.
   */
  fun mutes(clazz: Class<*>, method: Method? = null): List<Annotation> =
    collector.collectForClassOrMethod<Mute>(clazz, method) +
    collector.collectForClassOrMethod<Mutes>(clazz, method)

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
