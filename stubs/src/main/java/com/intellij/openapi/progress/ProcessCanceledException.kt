// Stand-in for the IDE's cancellation exception (host code, not fetched).
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()
