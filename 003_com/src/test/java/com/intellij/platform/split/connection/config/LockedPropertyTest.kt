package com.intellij.platform.split.connection.config

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.IOException

class LockedPropertyTest {
  @Test
  fun `a closed connection stays closed for a late failure`() {
    val state = LockedProperty()
    assertTrue(LockedProperty.isRunning(state))
    assertTrue(state.trySet(ConnectedState))
    assertTrue(LockedProperty.isOpen(state))
    state.set(ClosedState)
    assertFalse(state.tryUpdate(FailedState(IOException("late"))))
    assertEquals(ClosedState, state.value)
    assertFalse(LockedProperty.isRunning(state))
  }
}
