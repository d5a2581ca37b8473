package com.intellij.ide.remote;

/** A write of a licence store that failed, with its cause. */
final class RemoteWrapperException extends ChannelSpec {
    RemoteWrapperException(FileAccessor store, Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
