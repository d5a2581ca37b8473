package com.intellij.ide.remote;

/** Collects a JSON array read for a context, its elements typed by the element contexts. */
final class ArrayHolder extends JsonVisitor {
    private final CodecContext[] typeContexts;
    private final CodecContext context;

    ArrayHolder(CodecContext[] typeContexts, CodecContext context, long key) {
        this.typeContexts = typeContexts;
        this.context = context;
    }
}
