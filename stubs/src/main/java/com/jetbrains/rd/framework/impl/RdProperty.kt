// Stand-in for the protocol framework's property (host code, not fetched): a property of a protocol model.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.reactive.Property

class RdProperty<T>(initial: T) : Property<T>(initial)
