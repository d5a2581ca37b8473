// Stand-in for the protocol model of build events and output (host code, not fetched).
package com.jetbrains.rider.model

enum class BuildEventKind { Message, Warning, Error }

/** A build event kept by the events service, found by its offset. */
data class BuildEvent(val kind: BuildEventKind, val message: String?)

data class BuildEventRef(val kind: BuildEventKind, val offset: Int)

open class TxOutputItemBase

class TxOutputItemWithMessage(val message: String?) : TxOutputItemBase()

class TxOutputBuildEventReference(val offset: Int) : TxOutputItemBase()
