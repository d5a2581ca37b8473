// Stand-in for the IDE platform's threading annotation (host code, not fetched): the function runs on the UI thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class RequiresEdt
