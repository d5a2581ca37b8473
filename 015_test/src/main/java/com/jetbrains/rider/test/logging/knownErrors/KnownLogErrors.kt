/*
 * Holds named predicates that mark log errors as known; lists can be joined with plus.
 */
package com.jetbrains.rider.test.logging.knownErrors

import com.jetbrains.rider.test.framework.TestFrameworkSettings

open class KnownLogErrors(val knownErrors: List<Pair<String, (String) -> Boolean>>) {
    constructor(vararg knownErrorsList: Pair<String, (String) -> Boolean>)
            : this(knownErrorsList.toList())

    operator fun plus(other: KnownLogErrors): KnownLogErrors {
        return KnownLogErrors(this.knownErrors + other.knownErrors)
    }

    /**
     * An error is ignored when some predicate matches it and that entry's reason contains no item
     * of the ignore-mutes list. When all mutes are ignored, nothing is.
     */
    fun shouldBeIgnored(logError: String) : Boolean {
        return if (TestFrameworkSettings.Mutes.isAllMutesIgnored) false
        else
            knownErrors.any { (reason, condition) ->
                TestFrameworkSettings.Mutes.ignoreMutesList.none { reason.contains(it) }
                && condition(logError) }
    }
}
