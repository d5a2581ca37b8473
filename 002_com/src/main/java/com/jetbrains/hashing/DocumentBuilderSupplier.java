package com.jetbrains.hashing;

/** The factory of XML document builders that {@link XmlReflectionHelper}'s pool is made with (called through the hidden member access). */
final class DocumentBuilderSupplier {
}
