package com.intellij.ide.confirm;

/** The scope a consent link presenter is made for (handed on to its service factory). */
public interface ActionScope {
}
