package com.intellij.ide.account;

/** The account service the account facade hands out once its check passes (made through the hidden member access). */
public final class ActionContext {
}
