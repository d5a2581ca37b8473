// Stand-in for the product's null print stream (host code, not fetched): discards what is printed.
package com.jetbrains.rider.utils

import java.io.OutputStream
import java.io.PrintStream

object NullPrintStream : PrintStream(OutputStream.nullOutputStream())
