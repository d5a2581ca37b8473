package com.intellij.ide.actions.links;

/** A contact that stands for a number of participants (counted through the hidden member access). */
public interface CountableContact {
}
