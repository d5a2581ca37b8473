package com.jetbrains.dotProfiler.actions.attach

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.Presentation

/** The text and icon of a dialog's Profile button. */
fun getProfileButtonPresentation(): Presentation = Presentation("Profile").apply { setIcon(AllIcons.Actions.Profile) }
