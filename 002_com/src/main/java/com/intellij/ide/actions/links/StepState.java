package com.intellij.ide.actions.links;

/** The state of an experiment session's step (its states are read through the hidden member access). */
interface StepState {
}
