package com.intellij.ide.settings.panels;

/** The content of a settings card, enabled or disabled through the hidden member access. */
interface CardContent {
}
