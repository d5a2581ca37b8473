// Stand-in for the IDE platform's Result helper (host code, not fetched): logs a failure and answers null.
package com.intellij.openapi.diagnostic

fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
