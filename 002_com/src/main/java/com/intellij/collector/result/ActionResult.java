package com.intellij.collector.result;

/** The answer of the feedback service to a tips request. */
public interface ActionResult {
}
