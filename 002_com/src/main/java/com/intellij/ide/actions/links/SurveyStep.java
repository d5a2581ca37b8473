package com.intellij.ide.actions.links;

/** A step of an experiment session (its members are reached through the hidden member access). */
interface SurveyStep {
}
