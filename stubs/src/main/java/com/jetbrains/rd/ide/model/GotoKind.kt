// Stand-in for the protocol model's kinds of backend goto search (host code, not fetched).
package com.jetbrains.rd.ide.model

enum class GotoKind { Class, Symbol, File, Snapshot }

data class GotoKindEnumKey(val kind: GotoKind)
