package com.intellij.ide.feedback;

/** The product edition the subscription tips are for (chosen by the name resolver). */
public interface Edition extends com.intellij.ide.actions.ActionContext2 {
}
