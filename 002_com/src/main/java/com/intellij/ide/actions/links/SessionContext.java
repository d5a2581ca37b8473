package com.intellij.ide.actions.links;

/** What an experiment session host is made in (handed on). */
interface SessionContext {
}
