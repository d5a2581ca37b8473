/*
 * Fakes a full-line completion client for tests, handing back the proposals a test put into the
 * shared companion list. The list and the delay live in the companion, so all instances share
 * them; set them before completion runs and call clear afterwards.
 */
package com.jetbrains.rider.test.ml

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineCompletionInput
import org.jetbrains.completion.full.line.request.FullLineRequest

class TestFullLineCompletionClientMock : FullLineCompletionClient {
    companion object {
        val variants = mutableListOf<RawMLCompletionProposal>()

        /**
         * When null, getVariants returns at once; clear does not reset it.
         */
        var delay: Long? = null

        fun clear() {
            variants.clear()
        }
    }

    override val name: String
        get() = "test"

    override suspend fun composeContext(request: FullLineRequest): FullLineCompletionContext {
        return FullLineCompletionContext(FullLineCompletionInput.empty, request.snapshot())
    }

    override suspend fun getVariants(
        context: FullLineCompletionContext,
        progress: GenerationProgress,
    ): List<RawMLCompletionProposal> {
        delay?.let { kotlinx.coroutines.delay(it) }
        // Returns the shared list itself, so later changes are visible to callers holding it.
        return variants
    }
}
