package com.intellij.ide.settings.panels;

import com.intellij.ide.confirm.ConnectionInfo;

/** Builds the view of a licence list's options for a connection (configured through the hidden member access). */
final class OptionViewBuilder {
    final ConnectionInfo connection;

    OptionViewBuilder(long key, ConnectionInfo connection) {
        this.connection = connection;
    }
}
