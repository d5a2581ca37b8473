package com.intellij.ide.registration.result;

/** What a survey came back with (read through the hidden member access). */
public interface SurveyResult {
}
