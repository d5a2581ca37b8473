package com.intellij.ide.actions.links;

import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

/** The action that opens an experiment session's survey: its title and description, and the survey it starts. */
final class SurveyAction implements ContactItem {
    final Supplier<CompletionStage<Void>> survey;
    final String title;
    final String description;

    SurveyAction(Supplier<CompletionStage<Void>> survey, String title, String description) {
        this.survey = survey;
        this.title = title;
        this.description = description;
    }
}
