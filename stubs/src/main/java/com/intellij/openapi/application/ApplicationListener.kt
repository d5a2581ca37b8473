// Stand-in for the IDE platform's application listener (host code, not fetched): told of write actions.
package com.intellij.openapi.application

interface ApplicationListener {
  fun writeActionStarted(action: Any) {}
  fun writeActionFinished(action: Any) {}
}
