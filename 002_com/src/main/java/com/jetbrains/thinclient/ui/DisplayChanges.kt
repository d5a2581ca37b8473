package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

private val displayChangeListeners = CopyOnWriteArrayList<() -> Unit>()

/** Calls [listener] after each change of the screens (added, removed, resized) while [lifetime] lives. */
fun addDisplayChangeListener(lifetime: Lifetime, listener: () -> Unit) = displayChangeListeners.addUnique(lifetime, listener)

/** The screens changed: tells the listeners. */
fun fireDisplayChanged() = displayChangeListeners.forEach { it() }
