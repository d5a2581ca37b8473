// Stand-in for the IDE platform's result logging helper (host code, not fetched).
package com.intellij.openapi.diagnostic

/** The value, or null after logging the failure as an error. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
