package com.jetbrains.ls.responses;

/** A response about a floating (licence-server) ticket. */
public abstract class AbstractFloatingResponse extends AbstractResponse {
}
