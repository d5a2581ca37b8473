package com.jetbrains.rider.test.contexts

/** The contexts a test needs: a builder per context class, and the contexts built for the running test. */
class TestContexts {
  val contextsBuilders = LinkedHashMap<Class<*>, () -> Any>()
  val contextList = LinkedHashMap<Class<*>, Any>()

  /** Builds every registered context (the last registered builder of a class wins). */
  fun initContexts() = contextsBuilders.forEach { (type, builder) -> contextList[type] = builder() }
}
