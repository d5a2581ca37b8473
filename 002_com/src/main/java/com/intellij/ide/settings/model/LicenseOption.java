package com.intellij.ide.settings.model;

/** A licence the licence list offers (read through the hidden member access). */
public interface LicenseOption {
}
