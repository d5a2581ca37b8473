package com.intellij.ide.actions.links;

/** A change of an experiment session's steps, as its listeners are told of it. */
interface StepChange {
}
