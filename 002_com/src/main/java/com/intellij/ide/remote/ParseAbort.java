package com.intellij.ide.remote;

/** Ends a {@link JsonReflectionCodec} walk early when its visitor refuses a token (caught where the walk began). */
final class ParseAbort extends RuntimeException {
    ParseAbort() {
        super(null, null, false, false);
    }
}
