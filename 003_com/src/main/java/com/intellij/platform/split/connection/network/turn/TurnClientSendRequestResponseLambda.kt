/*
 * Suspends the caller until the held CompletableFuture completes, then returns its Message; if the
 * future fails, await rethrows that failure.
 */
package com.intellij.platform.split.connection.network.turn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import org.ice4j.message.Message
import java.util.concurrent.CompletableFuture

private class TurnClientSendRequestResponseLambda(val responseFuture: CompletableFuture<Message>) {
    suspend operator fun invoke(scope: CoroutineScope): Message {
        return responseFuture.await()
    }
}
