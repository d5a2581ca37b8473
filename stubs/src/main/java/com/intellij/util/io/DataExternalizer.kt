// Stand-in for the IDE platform's value serializer (host code, not fetched): writes a value to a data stream
// and reads it back.
package com.intellij.util.io

import java.io.DataInput
import java.io.DataOutput

interface DataExternalizer<T> {
  fun save(out: DataOutput, value: T)
  fun read(input: DataInput): T
}
