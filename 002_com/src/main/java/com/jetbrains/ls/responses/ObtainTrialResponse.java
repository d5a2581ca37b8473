package com.jetbrains.ls.responses;

/** The licence server's answer to a trial request (its rejection reason is read through the hidden member access). */
public final class ObtainTrialResponse extends AbstractResponse {
}
