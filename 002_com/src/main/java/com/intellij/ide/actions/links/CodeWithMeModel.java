package com.intellij.ide.actions.links;

/** The shared-session settings model the settings panel shows (its options and cards are read through the hidden member access). */
public interface CodeWithMeModel {
}
