package com.intellij.ide.product;

/** A product binding the startup checks read (through the hidden member access). */
public interface Binding {
}
