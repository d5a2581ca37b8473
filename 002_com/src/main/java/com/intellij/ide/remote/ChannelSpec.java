package com.intellij.ide.remote;

/** A licence store that could not be written. */
public class ChannelSpec extends Exception {
    public ChannelSpec(String message, Throwable cause) {
        super(message, cause);
    }
}
