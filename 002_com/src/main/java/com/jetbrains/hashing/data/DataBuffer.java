package com.jetbrains.hashing.data;

/** The remote state a session receives, as a buffer (read through the hidden member access). */
public interface DataBuffer {
}
