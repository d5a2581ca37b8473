// Stand-in for the reactive framework's scheduler name in its reactive package (host code, not fetched).
package com.jetbrains.rd.util.reactive

typealias IScheduler = com.jetbrains.rd.util.threading.IScheduler
