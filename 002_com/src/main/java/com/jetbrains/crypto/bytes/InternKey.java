package com.jetbrains.crypto.bytes;

/** The key of the interned {@link DeferredString}s (the cache is only made; nothing puts into it in the source). */
final class InternKey {
}
