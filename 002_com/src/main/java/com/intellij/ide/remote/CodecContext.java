package com.intellij.ide.remote;

/** The target type a {@link JsonReflectionCodec} read fills (handed on to the visitors). */
public interface CodecContext {
}
