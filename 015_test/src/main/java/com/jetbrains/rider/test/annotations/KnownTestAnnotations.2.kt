package com.jetbrains.rider.test.annotations

import java.lang.reflect.Method

// Gathers the Mute and Mutes annotations for a class or method, including those found
// on enclosing classes, interfaces and superclasses, and returns them as one list.
class KnownTestAnnotations {

  /**
   * Mute results come before Mutes containers; the lists are concatenated as-is, so duplicates
   * stay.
   */
  fun mutes(clazz: Class<*>, method: Method? = null): List<Annotation> =
    collector.collectForClassOrMethod<Mute>(clazz, method) +
    collector.collectForClassOrMethod<Mutes>(clazz, method)

  companion object {
    private val collector = AnnotationsCollector.default
  }
}
