package com.intellij.ide.settings.panels;

/** A licence view that reloads what it shows. */
interface LicenseView {
    void reload(long key);
}
