package com.intellij.ide.remote;

/** Collects the text of one JSON field read for a context. */
final class TextHolder extends JsonVisitor {
    private final String fieldName;
    private final CodecContext context;
    private String text;

    TextHolder(String fieldName, CodecContext context, long key) {
        this.fieldName = fieldName;
        this.context = context;
    }
}
