package com.intellij.ide.actions.links;

import java.util.concurrent.CompletionStage;

/** What the actions of an experiment session ask of its host (as the host implements it). */
interface SessionEvents {
    CompletionStage<Void> scheduleTrialSurvey();

    void detachYFeature();

    void detachFeatureFrame();

    void detachAuxiliaryTask();

    void detachTaskByFlag(long flag);

    void advice();

    void openCheckStep(short keyHigh, short keyMiddle, int keyLow);

    void updateMessage(short keyHigh, short keyMiddle, int keyLow);
}
