// Stand-in for the IDE platform's service annotation (host code, not fetched): marks a class the service
// container creates on first request, at the level given.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}
