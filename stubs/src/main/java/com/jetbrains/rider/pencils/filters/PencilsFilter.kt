// Stand-in for the product frontend's pencils filter (host code, not fetched): a kind of highlighting that can
// be switched on or off, with its default.
package com.jetbrains.rider.pencils.filters

open class PencilsFilter(val id: String, val enabledDefault: Boolean)
