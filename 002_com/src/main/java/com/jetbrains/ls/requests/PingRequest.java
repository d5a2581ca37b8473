package com.jetbrains.ls.requests;

/** Asks the licence server whether it answers (its values are set through the hidden member access). */
public final class PingRequest extends AbstractRequest {
}
