// Stand-in for the reactive framework's `Maybe<T>.asNullable` (host code, not fetched). The stand-in
// `adviseWithPrev` already hands the previous value as `T?` (null before the first value), so this reads it as is.
package com.jetbrains.rd.util.reactive

val <T> T?.asNullable: T? get() = this
