package com.intellij.ide.remote;

import java.io.IOException;

/** JSON that {@link JsonReflectionCodec} cannot read. */
public class JsonParseException extends IOException {
    public JsonParseException(String message) {
        super(message);
    }
}
