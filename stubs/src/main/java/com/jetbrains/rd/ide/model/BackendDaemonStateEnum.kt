// Stand-in for the protocol model's backend daemon states (host code, not fetched).
package com.jetbrains.rd.ide.model

enum class BackendDaemonStateEnum { Idle, Running, Finished, Suspended, UP_TO_DATE, HIDDEN, IN_PROGRESS_LOCAL, IN_PROGRESS_GLOBAL }
