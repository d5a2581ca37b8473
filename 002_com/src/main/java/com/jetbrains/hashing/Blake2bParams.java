package com.jetbrains.hashing;

/** The parameters of a BLAKE2b hash (digest length, tree depth, fan-out, node offsets; read through the hidden member access). */
final class Blake2bParams {
    Blake2bParams() {
    }
}
