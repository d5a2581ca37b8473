package com.jetbrains.ls.responses;

/** The licence server's answer to the matching request (its values are read through the hidden member access). */
public final class PingResponse extends AbstractFloatingResponse {
}
