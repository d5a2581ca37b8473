package com.intellij.ide.remote;

import com.intellij.jba.data.ActionResult;

/** A licence given as a key (its name is read through the hidden member access). */
public abstract class RemoteResult extends ActionResult {
}
