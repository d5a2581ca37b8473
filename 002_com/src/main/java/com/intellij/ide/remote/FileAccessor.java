package com.intellij.ide.remote;

import com.intellij.jba.data.ActionResult;

/** A local licence store: whether it exists, delete, write a licence, read it back (the keys are the callers' own). */
public interface FileAccessor {
    boolean exists2(long key);

    boolean delete(short keyHigh, short keyMid, int offset);

    void writeTo(ActionResult license, short keyHigh, short keyMid, int offset) throws ChannelSpec;

    ActionResult getFile(long key);

    RemoteResult readResult(short keyHigh, short keyMid, int offset);
}
