package com.intellij.ide.remote;

/** What {@link JsonReflectionCodec} hands each object, array and value to (its members are reached through the hidden member access). */
abstract class JsonVisitor {
}
