package com.intellij.ide.registration.dialog;

/** A registration dialog's panel, as its listeners are told of it. */
public interface DialogPanel {
}
