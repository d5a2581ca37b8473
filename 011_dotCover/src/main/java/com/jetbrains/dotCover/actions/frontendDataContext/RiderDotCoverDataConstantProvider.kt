package com.jetbrains.dotCover.actions.frontendDataContext

/** Gives the coverage actions their data; in pseudo mode it acts as if the coverage tool window were active. */
object RiderDotCoverDataConstantProvider {
  @Volatile var isPseudoToolWindowActivated: Boolean = false
    private set

  fun enterPseudoToolWindowActivatedMode() { isPseudoToolWindowActivated = true }

  fun exitPseudoToolWindowActivatedMode() { isPseudoToolWindowActivated = false }
}
