package com.jetbrains.crypto.codec.encoding.types.bytes;

/** An encoding that cannot be read or written. */
public class CodecException extends RuntimeException {
    CodecException(String message, Throwable cause, long key) {
        super(message, cause);
    }
}
