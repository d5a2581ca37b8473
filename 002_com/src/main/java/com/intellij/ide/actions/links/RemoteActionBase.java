package com.intellij.ide.actions.links;

import com.intellij.ide.remote.confirm.DialogKind;

/** The base of a remote action handler: the dialog kind it serves (its members are reached through the hidden member access). */
abstract class RemoteActionBase {
    final DialogKind kind;

    RemoteActionBase(DialogKind kind, long key) {
        this.kind = kind;
    }
}
