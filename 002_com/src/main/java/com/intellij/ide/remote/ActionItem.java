package com.intellij.ide.remote;

import com.intellij.jba.data.ActionResult;

/** A licence held as a stored value (read through the hidden member access). */
public abstract class ActionItem extends ActionResult {
}
