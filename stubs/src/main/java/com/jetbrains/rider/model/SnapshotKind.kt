// Stand-in for the IDE protocol model's profiler snapshot kinds (host code): the kinds a backend
// profiling run can be asked for.
package com.jetbrains.rider.model

enum class SnapshotKind { Sampling, Tracing, LineByLine, Timeline }
