package com.jetbrains.rdserver.ui.notification

import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SendNotificationExpiryTest {
  @Test
  fun `expiry marks the notification expired and ends its lifetime`() {
    val model = NewNotificationModel()
    val lifetime = LifetimeDefinition()
    val none = Continuation<Any?>(EmptyCoroutineContext) {}
    @Suppress("UNCHECKED_CAST")
    val expiry = SendNotificationExpiry(model, lifetime, none) as suspend CoroutineScope.() -> Unit
    runBlocking { launch(block = expiry).join() }
    assertTrue(model.isExpired.value)
    assertFalse(lifetime.isAlive)
  }
}
