/*
 * Computes BLAKE2b-style digests over 128-byte blocks. Input is staged in a 128-byte buffer held
 * by the state, and full blocks are compressed by twelve mixing rounds over a sixteen-word work
 * vector. Finishing zero-pads the last block, adds its byte count, sets the flag words and
 * compresses once more; the chain words are then written out or tested as little-endian bytes.
 * Members reach one another and the shared Blake2bState and Blake2bParams objects through
 * ReflectiveAccess lookups by numeric id plus a long key, so each private method takes a key,
 * sometimes split into two shorts and an int, and derives the keys it passes on by XOR. The
 * constructor builds the state from parameter values before any input is fed, and a static
 * initializer fills the string tables that decodeString reads for exception messages.
 */
package com.jetbrains.hashing;

import com.intellij.ide.context.ActionContext;
import com.jetbrains.codeWithMe.model.ReflectiveAccess;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Predicate;

/**
 * Holds one hashing session: the parameter object, the current state, and static tables shared by
 * every instance. Private methods are invoked reflectively rather than by direct call, and the
 * argument arrays built for those calls have the same shapes as the private method signatures, so
 * a change to one signature must be matched in every args list of that shape in this class.
 */
final class Blake2bHasher {
    /**
     * Static 128-byte array created in the static initializer. Its length equals the block size
     * used throughout this class, and no shown statement writes to it after it is allocated.
     */
    private static final byte[] block;
    /**
     * True when assertions are disabled for this class; computed once from desiredAssertionStatus
     * in the static initializer.
     */
    static final boolean assertionsDisabled;
    /**
     * Encoded strings built by the static initializer. decodeString reads an entry, decodes it and
     * stores the result in internCache at the same index.
     */
    private static final String[] decodedStrings;
    /**
     * Lazily filled cache of decoded, interned strings, sized to match decodedStrings so both use
     * one index; a null slot means that entry has not been decoded yet.
     */
    private static final String[] internCache;
    /**
     * Parameter object, created in the constructor before the first reflective field read.
     */
    private final Blake2bParams engine;
    /**
     * Mutable, non-final state reference. The constructor stores a new Blake2bState into a field
     * of this reflectively, and the hashing methods fetch their buffer, counter, chain and flag
     * arrays from the object held in a field the same way.
     */
    private Blake2bState state;

    /**
     * Builds the parameter object, reads values from it through reflective getters, and creates
     * the state from one of them. It then marks a boolean on the state when the node values read
     * here say so, and finally invokes one more method on this with a derived key. Every step runs
     * inside one try block, so any failure, including checked exceptions unwrapped from reflective
     * calls, leaves the constructor through sneakyThrow with its type unchanged.
     */
    Blake2bHasher() {
        try {
            // Base key. Each derived key below is this value XORed with a constant, and every
            // reflective lookup in the constructor passes the base key alongside its id.
            long key = 70769807735549L;
            // Keys for the argument lists of the reflective calls made below. Each one is used
            // only as the payload of ReflectiveAccess.args or, once split, as constructor
            // arguments.
            long digestLengthKey = key ^ 0x4e66cd4c5346L;
            long stateKey = key ^ 0x1e746b290635L;
            // Splits the 64-bit key into its top 16 bits, bits 32 to 47, and the low 32 bits. For
            // 0x0000_1234_89AB_CDEF the parts are 0, 0x1234 and 0x89ABCDEF, the last of which is
            // negative as an int; processBlock and compressBlock rebuild the long from such a
            // triple.
            int stateKeyHigh = (int) (stateKey >>> 48);
            int stateKeyMid = (int) (stateKey << 16 >>> 48);
            int stateKeyLow = (int) (stateKey << 32 >>> 32);
            long depthKey = key ^ 0x6e4eb06c84dbL;
            long nodeDepthKey = key ^ 0x1f6a6b597e6dL;
            long nodeOffsetKey = key ^ 0x79192606c764L;
            // Same three-way split, passed as two shorts and an int to the getter invoked for
            // nodeOffset below.
            int nodeOffsetKeyHigh = (int) (nodeOffsetKey >>> 48);
            int nodeOffsetKeyMid = (int) (nodeOffsetKey << 16 >>> 48);
            int nodeOffsetKeyLow = (int) (nodeOffsetKey << 32 >>> 32);
            long fanoutKey = key ^ 0x35e9d35591e2L;
            long resetKey = key ^ 0x2a6e199dbf76L;
            // The parameter object must exist before the reflective reads that follow, since each
            // of them fetches an object from a field of this and invokes a getter on it.
            engine = new Blake2bParams();
            // Reads a field of this and invokes a getter on the object it holds. The int result
            // becomes the second Blake2bState constructor argument.
            Object digestLengthParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
            Object[] digestLengthArgs = ReflectiveAccess.args(digestLengthKey);
            Method digestLengthGetter = ReflectiveAccess.method(4480431164060707512L, key);
            int digestLength;
            try {
                // InvocationTargetException only wraps what the invoked method threw. Unwrapping
                // it here lets that original exception reach the outer catch and leave the
                // constructor unchanged; every reflective invoke in this class follows the same
                // pattern.
                digestLength = (Integer) digestLengthGetter.invoke(digestLengthParams, digestLengthArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The state receives the two short parts and the int part of stateKey around
            // digestLength. This is the same short, short, int key layout that the compression
            // methods take.
            Blake2bState initialState = new Blake2bState((short) stateKeyHigh, digestLength, (short) stateKeyMid,
                    stateKeyLow);
            // Stores the new state into a field of this. The flag writes further down read the
            // state back from this, so they must come after this store.
            ReflectiveAccess.field(4482045985454108681L, key).set(this, initialState);
            Object depthParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
            Object[] depthArgs = ReflectiveAccess.args(depthKey);
            // The same getter id and argument key are used again for currentDepth below, so both
            // reads return that getter's value at the time of each call.
            Method depthGetter = ReflectiveAccess.method(4480035753089287005L, key);
            int depth;
            try {
                depth = (Integer) depthGetter.invoke(depthParams, depthArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The node values are consulted only when depth exceeds 1; with depth 0 or 1 the
            // state's boolean keeps the value it had after construction.
            if (depth > 1) {
                Object nodeDepthParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
                Object[] nodeDepthArgs = ReflectiveAccess.args(nodeDepthKey);
                Method nodeDepthGetter = ReflectiveAccess.method(4479993139902042978L, key);
                int nodeDepth;
                try {
                    nodeDepth = (Integer) nodeDepthGetter.invoke(nodeDepthParams, nodeDepthArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // This getter takes its key split into two shorts and an int, unlike the
                // single-long keys passed to the other getters.
                Object nodeOffsetParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
                Object[] nodeOffsetArgs = ReflectiveAccess.args((short) nodeOffsetKeyHigh, (short) nodeOffsetKeyMid,
                        nodeOffsetKeyLow);
                Method nodeOffsetGetter = ReflectiveAccess.method(4480194610543360580L, key);
                long nodeOffset;
                try {
                    // This getter returns a Long rather than an Integer, so nodeOffset is compared
                    // as a long below.
                    nodeOffset = (Long) nodeOffsetGetter.invoke(nodeOffsetParams, nodeOffsetArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // depth is read again rather than reused, and the comparison below uses this
                // second read.
                Object currentDepthParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
                Object[] currentDepthArgs = ReflectiveAccess.args(depthKey);
                Method currentDepthGetter = ReflectiveAccess.method(4480035753089287005L, key);
                int currentDepth;
                try {
                    currentDepth = (Integer) currentDepthGetter.invoke(currentDepthParams, currentDepthArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // When nodeDepth is exactly one less than currentDepth, the flag is set without
                // consulting fanout. For example, currentDepth 3 and nodeDepth 2 take this branch.
                if (nodeDepth == currentDepth - 1) {
                    Object lastState = ReflectiveAccess.field(4482045985454108681L, key).get(this);
                    // Sets a boolean field on the state object just stored. The object is read
                    // back from this so the write lands on that same instance.
                    ReflectiveAccess.field(4481791910640392513L, key).setBoolean(lastState, true);
                    // A static boolean is read reflectively (getBoolean with a null target). When
                    // it is false and nodeOffset is not zero, an AssertionError with a decoded
                    // message is thrown; so in this branch a nonzero nodeOffset passes only while
                    // that boolean is true.
                    if (!ReflectiveAccess.field(4480121873482652753L, key).getBoolean(null) && nodeOffset != 0L) {
                        throw new AssertionError(decodeString(1631559360 + (char) -17236,
                                -1631559360 + -(char) -14455, (int) key));
                    }
                } else {
                    // Otherwise the flag depends on the node's position. It is set only when
                    // nodeOffset equals fanout minus one, so with fanout 4, offsets 0 to 2 leave
                    // it alone and offset 3 sets it.
                    Object fanoutParams = ReflectiveAccess.field(4481273612919823169L, key).get(this);
                    Object[] fanoutArgs = ReflectiveAccess.args(fanoutKey);
                    Method fanoutGetter = ReflectiveAccess.method(4480920534652061764L, key);
                    int fanout;
                    try {
                        fanout = (Integer) fanoutGetter.invoke(fanoutParams, fanoutArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // fanout - 1 is computed as an int and widened to long for the comparison, so
                    // fanout 0 compares nodeOffset with -1.
                    if (nodeOffset == fanout - 1) {
                        Object lastState = ReflectiveAccess.field(4482045985454108681L, key).get(this);
                        ReflectiveAccess.field(4481791910640392513L, key).setBoolean(lastState, true);
                    }
                }
            }
            // Last step of construction: invokes a method on this with resetKey, after the state
            // and its flag are in place.
            Object[] resetArgs = ReflectiveAccess.args(resetKey);
            Method reset = ReflectiveAccess.method(4480868535947606279L, key);
            try {
                reset.invoke(this, resetArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked or not, without wrapping. sneakyThrow never returns;
            // the throw keyword is there only to satisfy the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies eight long words. An array is fetched through a getter on an object held in a field
     * of this. A static method is then invoked with that array, 0, the long[] field of a second
     * object read from this, 0 and 8, the source, offset, destination, offset, count order of
     * System.arraycopy.
     */
    private void copyStateOut(final long key) {
        try {
            long chainKey = key ^ 0x3b0acc5b5ac1L;
            Object params = ReflectiveAccess.field(-9131465003575581641L, key).get(this);
            Object[] chainArgs = ReflectiveAccess.args(chainKey);
            Method chainGetter = ReflectiveAccess.method(-9131852785467583771L, key);
            long[] chain;
            try {
                // The getter's result is cast to long[]; any other return type fails here with
                // ClassCastException, which the outer catch rethrows.
                chain = (long[]) chainGetter.invoke(params, chainArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Second object read from a field of this; the destination array is one of its fields.
            Object target = ReflectiveAccess.field(-9131814064200577153L, key).get(this);
            // Exactly eight words move, so both arrays must hold at least eight elements from
            // index 0.
            Object[] copyArgs = ReflectiveAccess.args(chain, 0,
                    (long[]) ReflectiveAccess.field(-9131670550002768112L, key).get(target), 0, 8);
            Method copy = ReflectiveAccess.method(-9083064213208590883L, key);
            try {
                copy.invoke(null, copyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Feeds length bytes of input, starting at offset, into the state. With a positive key, bytes
     * are appended to the state's 128-byte buffer. A full buffer is compressed only when more
     * input follows, and whole blocks are compressed straight from input while more than 128 bytes
     * remain, so the last block, full or not, stays buffered for finishing. Example: fill 100 and
     * 300 new bytes: 28 bytes fill the buffer and it is compressed, two blocks go straight from
     * input, and 16 bytes stay buffered (100 + 300 = 128 + 256 + 16).
     */
    private void updateBlocks(final byte[] input, int offset, final long key, int length) {
        try {
            // compressKey is split into two shorts and an int because the compress call takes its
            // key in that form.
            long compressKey = key ^ 0x7e67d161c7d9L;
            int compressKeyHigh = (int) (compressKey >>> 48);
            int compressKeyMid = (int) (compressKey << 16 >>> 48);
            int compressKeyLow = (int) (compressKey << 32 >>> 32);
            // A null input is rejected before any state is touched; the message comes from
            // decodeString keyed by the low 32 bits of key.
            if (input == null) {
                throw new IllegalArgumentException(decodeString(818663220 + 29278, 818663220 + 29889, (int) key));
            }
            // The counter and buffer arrays are fetched once and reused, so every later write
            // through them changes the arrays held by the state. The fill count, by contrast, is
            // re-read from the state at each use.
            Object counterState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
            long[] counter = (long[]) ReflectiveAccess.field(2651649799974150206L, key).get(counterState);
            Object bufferState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
            byte[] buffer = (byte[]) ReflectiveAccess.field(2651899615823335466L, key).get(bufferState);
            // Each pass handles one case: an empty buffer with input left, a partly filled buffer,
            // or a full buffer. The loop ends when length reaches zero or below, and it returns at
            // once for a zero or negative length.
            while (true) {
                if (length <= 0) {
                    return;
                }
                Object lengthState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                // count starts as the number of bytes already in the buffer.
                int count = ReflectiveAccess.field(2651809727379452406L, key).getInt(lengthState);
                fill: {
                    if (key >= 0L) {
                        // An empty buffer lets whole blocks bypass it.
                        if (count == 0) {
                            // whole blocks go straight from the input while more than one block remains
                            while (length > 128) {
                                // The 128-bit byte counter is kept as two longs, low word first.
                                // The low word grows by one block before each compression, so the
                                // compressed block sees a count that includes itself.
                                counter[0] += 128L;
                                long high = counter[1];
                                long carry;
                                // The carry into counter[1] is chosen from the sign of the updated
                                // low word and, when that word is negative, from a comparison
                                // against the buffer fill.
                                if (counter[0] >= 0L) {
                                    carry = 0L;
                                } else {
                                    Object carryState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                                    carry = ReflectiveAccess.field(2651809727379452406L, key).getInt(carryState)
                                            > -counter[0] ? 1L : 0L;
                                }
                                counter[1] = high + carry;
                                // Arguments are the input array, the block's offset and
                                // compressKey as short, short, int, the shape of processBlock's
                                // parameters. The block is read in place, not copied.
                                Object[] blockArgs = ReflectiveAccess.args(input, offset, (short) compressKeyHigh,
                                        (short) compressKeyMid, compressKeyLow);
                                Method compress = ReflectiveAccess.method(2652025528087311888L, key);
                                try {
                                    compress.invoke(this, blockArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                length -= 128;
                                offset += 128;
                            }
                            // After the loop, 1 to 128 bytes remain; for example, 300 bytes leave
                            // 300 - 128 - 128 = 44. They are routed to the copy below, which
                            // places them in the empty buffer.
                            count = length;
                            break fill;
                        }
                        // With a nonempty buffer, the fill count is read again before testing
                        // whether the buffer is full.
                        Object refreshedState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                        count = ReflectiveAccess.field(2651809727379452406L, key).getInt(refreshedState);
                    }
                    if (key > 0L) {
                        // A partly filled buffer is topped up below instead of being compressed.
                        if (count != 128) {
                            count = length;
                            break fill;
                        }
                        // the buffer is full: compress it before taking more input
                        counter[0] += 128L;
                        long high = counter[1];
                        // A carry reaches the high word only when the low word wrapped to exactly
                        // zero.
                        long carry = counter[0] == 0L ? 1L : 0L;
                        counter[1] = high + carry;
                        // The buffer is compressed from offset 0 with the same key triple used for
                        // direct blocks.
                        Object[] bufferArgs = ReflectiveAccess.args(buffer, 0, (short) compressKeyHigh,
                                (short) compressKeyMid, compressKeyLow);
                        Method compress = ReflectiveAccess.method(2652025528087311888L, key);
                        try {
                            compress.invoke(this, bufferArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object flushedState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                        // Resetting the fill to 0 after compression makes the next pass take the
                        // empty-buffer path, where further whole blocks can bypass the buffer.
                        ReflectiveAccess.field(2651809727379452406L, key).setInt(flushedState, 0);
                        continue;
                    }
                }
                if (key > 0L) {
                    if (count == 0) {
                        return;
                    }
                    Object spaceState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                    // count becomes the free space in the buffer, 128 minus its fill; for example,
                    // 128 - 100 = 28.
                    count = 128 - ReflectiveAccess.field(2651809727379452406L, key).getInt(spaceState);
                }
                int space = count;
                int chunk = length;
                if (key > 0L) {
                    // The chunk is the smaller of the remaining input and the free space, so the
                    // fill cannot pass 128.
                    chunk = chunk > space ? space : length;
                }
                Object copyState = ReflectiveAccess.field(2651595585948822262L, key).get(this);
                // Copies chunk bytes from input at offset into the buffer at its current fill, in
                // the source, offset, destination, offset, count order of System.arraycopy.
                Object[] copyArgs = ReflectiveAccess.args(input, offset, buffer,
                        ReflectiveAccess.field(2651809727379452406L, key).getInt(copyState), chunk);
                Method copy = ReflectiveAccess.method(2628803004902551636L, key);
                try {
                    copy.invoke(null, copyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Blake2bState current = (Blake2bState) ReflectiveAccess.field(2651595585948822262L, key).get(this);
                // The fill grows by the chunk and input advances by the same amount. If input
                // remains, the chunk filled the free space, so the next pass finds the buffer full
                // and compresses it.
                int filled = ReflectiveAccess.field(2651809727379452406L, key).getInt(current) + chunk;
                ReflectiveAccess.field(2651809727379452406L, key).setInt(current, filled);
                length -= chunk;
                offset += chunk;
                // With a negative key the loop ends after a single copy.
                if (key < 0L) {
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Tests the first length bytes of the chain words against predicate, low byte of each word
     * first, and returns false at the first byte it rejects. With a positive key, whole words are
     * walked eight bytes each; length 64 returns right after them, and any other length goes on to
     * the low bytes of chain[length / 8]. For example, length 20 tests 16 bytes from chain[0] and
     * chain[1], then 4 bytes from chain[2]. A null from RpcException.getContexts() decides the
     * result before any chain byte is examined.
     */
    private boolean allBytesMatch(final Predicate predicate, final int length, final long key) {
        try {
            // Number of whole eight-byte words; for example, 20 >>> 3 = 2.
            final int words = length >>> 3;
            // contexts is only compared with null; its elements are not used here.
            ActionContext[] contexts = RpcException.getContexts();
            Object state = ReflectiveAccess.field(8797241934970450988L, key).get(this);
            long[] chain = (long[]) ReflectiveAccess.field(8797387798489177155L, key).get(state);
            // Without contexts the chain is not examined. The result is true only for a positive
            // key with length 1, 3, 5 or 7.
            if (contexts == null) {
                return key > 0L && words == 0 && (length & 1) != 0;
            }
            if (key == 0L) {
                // a zero key never advances past the first byte
                long first = chain[0];
                while (true) {
                    predicate.test((byte) first);
                }
            }
            if (key > 0L) {
                for (int index = 0; index < words; ++index) {
                    long word = chain[index];
                    // Bytes are taken from the low end of each word and the word is shifted right
                    // by 8, matching the order in which writeDigest stores bytes.
                    for (int byteIndex = 0; byteIndex < 8; ++byteIndex) {
                        if (!predicate.test((byte) word)) {
                            return false;
                        }
                        word >>>= 8;
                    }
                }
                // At 64 bytes all eight words have been consumed, so returning here keeps the code
                // from reading chain[8].
                if (length == 64) {
                    return true;
                }
            }
            // Tail word for the bytes past the last whole word. When length is a multiple of 8
            // other than 64, this word is still read but the loop body does not run.
            long word = chain[words];
            // Positions continue from words * 8, so they count from the start of the digest; for
            // example, length 20 tests positions 16 to 19.
            for (int position = words << 3; key < 0L || position < length; ++position) {
                if (!predicate.test((byte) word)) {
                    return false;
                }
                word >>>= 8;
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finishes a hash: it feeds input through the update call, zero-fills the buffer beyond its
     * fill, adds the fill to the byte counter, sets the flag words, and compresses the buffer one
     * last time. Example: 200 bytes fed to a fresh state leave one block compressed with counter
     * 128 and 72 bytes buffered; finishing adds 72, so the last compression sees 200. The key
     * arrives as two shorts and an int and is rebuilt into the long used for every lookup.
     */
    private void compressBlock(final byte[] input, final short keyHigh, final short keyMid, final int keyLow) {
        try {
            // (long) keyMid << 48 >>> 16 places the short's 16 bits at bits 32 to 47 and drops its
            // sign extension. keyLow << 32 >>> 32 does the same for the int, so a negative keyLow
            // cannot set upper bits. Together these invert the split done by callers.
            long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            long updateKey = key ^ 0x3f35565f7aadL;
            long compressKey = key ^ 0x4152873ebd74L;
            int compressKeyHigh = (int) (compressKey >>> 48);
            int compressKeyMid = (int) (compressKey << 16 >>> 48);
            int compressKeyLow = (int) (compressKey << 32 >>> 32);
            // Arguments match updateBlocks (input, offset, key, length), so the whole input is
            // absorbed before padding; an empty array adds nothing.
            Object[] updateArgs = ReflectiveAccess.args(input, 0, updateKey, input.length);
            Method update = ReflectiveAccess.method(6809233862183780839L, key);
            try {
                update.invoke(this, updateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A static byte array is read with a null target and used as the padding source.
            byte[] zeros = (byte[]) ReflectiveAccess.field(6809194877692055924L, key).get(null);
            Object bufferState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
            byte[] buffer = (byte[]) ReflectiveAccess.field(6800522930703460999L, key).get(bufferState);
            Object lengthState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
            // The fill is read twice, once as the destination offset and once to size the padding.
            // With fill 72, the copy writes 128 - 72 = 56 bytes starting at index 72.
            int bufferLength = ReflectiveAccess.field(6800472618764847963L, key).getInt(lengthState);
            Object remainingState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
            // zero the unused rest of the last block
            Object[] padArgs = ReflectiveAccess.args(zeros, 0, buffer, bufferLength,
                    128 - ReflectiveAccess.field(6800472618764847963L, key).getInt(remainingState));
            // With a full buffer the pad count is 0 and nothing changes; with an empty buffer, as
            // after empty input, the whole block is padded.
            Method pad = ReflectiveAccess.method(6833752095610194681L, key);
            try {
                pad.invoke(null, padArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // owner and target start as the state object and its fill field. The branches below
            // may replace them with the flag array's holder and field before they are read at the
            // end of the block.
            Object owner = ReflectiveAccess.field(6800825865596194907L, key).get(this);
            Field target = ReflectiveAccess.field(6800472618764847963L, key);
            long[] flags;
            int flagIndex;
            long flagValue;
            setFlag: {
                // The sign of keyMid selects whether the counter update and the first flag word
                // run. The sign of keyHigh, tested next, selects whether the second flag word is
                // written as well.
                if (keyMid >= 0) {
                    // The counter grows only when the buffer holds bytes, so a 128-byte final
                    // block adds 128 and an empty final block adds nothing.
                    if (target.getInt(owner) > 0) {
                        Object counterState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                        long[] counter = (long[]) ReflectiveAccess.field(6800912921635232403L, key).get(counterState);
                        long low = counter[0];
                        Object addedState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                        // Adds the real byte count of the last block rather than 128, because
                        // padding bytes are not counted.
                        counter[0] = low + ReflectiveAccess.field(6800472618764847963L, key).getInt(addedState);
                        Object highState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                        long[] counterWords = (long[]) ReflectiveAccess.field(6800912921635232403L, key).get(highState);
                        long high = counterWords[1];
                        Object carryState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                        // A carry reaches the high word only when the low word is exactly zero
                        // after the addition.
                        long carry = ((long[]) ReflectiveAccess.field(6800912921635232403L, key).get(carryState))[0]
                                == 0L ? 1L : 0L;
                        counterWords[1] = high + carry;
                    }
                    Object flagsState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                    flags = (long[]) ReflectiveAccess.field(6809380088635034314L, key).get(flagsState);
                    flagIndex = 0;
                    // A flagValue of -1 sets all 64 bits of flags[0], marking the block as last.
                    flagValue = -1L;
                    // With a negative keyHigh the block ends here, and flags[0] is written once
                    // below. Otherwise it is written now and the code goes on to flags[1].
                    if (keyHigh < 0) {
                        break setFlag;
                    }
                    flags[flagIndex] = flagValue;
                    owner = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                    target = ReflectiveAccess.field(6809380088635034314L, key);
                }
                // target now names the flag field, so this read returns the flag array again.
                flags = (long[]) target.get(owner);
                flagIndex = 1;
                Object nodeState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
                // flags[1] is all ones when the state's boolean field, the one the constructor may
                // set, is true, and 0 otherwise.
                flagValue = ReflectiveAccess.field(6800589348575377683L, key).getBoolean(nodeState) ? -1L : 0L;
            }
            flags[flagIndex] = flagValue;
            Object finalState = ReflectiveAccess.field(6800825865596194907L, key).get(this);
            // The final compression runs on the padded buffer from offset 0 with compressKey. It
            // comes after the counter and flags are updated because processBlock reads both when
            // building its work vector.
            Object[] compressArgs = ReflectiveAccess.args(
                    (byte[]) ReflectiveAccess.field(6800522930703460999L, key).get(finalState), 0,
                    (short) compressKeyHigh, (short) compressKeyMid, compressKeyLow);
            Method compress = ReflectiveAccess.method(6800677466902236349L, key);
            try {
                compress.invoke(this, compressArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finishes the hash over input and returns a new array holding the digest. The finish call
     * takes the key split into short, short, int, the shape of compressBlock. The array's size
     * comes from an int field of the state, and the output call with (key, array, 0, size) has
     * writeDigest's shape. Each call allocates its own array.
     */
    private byte[] finalizeDigest(final long key, final byte[] input) {
        try {
            final long finishKey = key ^ 0x62e299881eccL;
            final int finishKeyHigh = (int) (finishKey >>> 48);
            final int finishKeyMid = (int) (finishKey << 16 >>> 48);
            final int finishKeyLow = (int) (finishKey << 32 >>> 32);
            final long outputKey = key ^ 0x4ed0d58c339cL;
            Object[] finishArgs = ReflectiveAccess.args(input, (short) finishKeyHigh, (short) finishKeyMid, finishKeyLow);
            Method finish = ReflectiveAccess.method(4661649446555457372L, key);
            try {
                finish.invoke(this, finishArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object sizeState = ReflectiveAccess.field(4660383342044008087L, key).get(this);
            // The array size and the write length both come from the same state field.
            final byte[] digest = new byte[ReflectiveAccess.field(4661754071319788543L, key).getInt(sizeState)];
            Object lengthState = ReflectiveAccess.field(4660383342044008087L, key).get(this);
            Object[] outputArgs = ReflectiveAccess.args(outputKey, digest, 0,
                    ReflectiveAccess.field(4661754071319788543L, key).getInt(lengthState));
            Method output = ReflectiveAccess.method(4661253635809473795L, key);
            try {
                output.invoke(this, outputArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return digest;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finishes the hash over input, then tests the digest bytes in place against predicate instead
     * of copying them out. The match call passes the predicate, the digest length from the state
     * and matchKey, the shape of allBytesMatch, and its Boolean result is returned unboxed.
     */
    private boolean matchesDigest(final long key, final byte[] input, final Predicate predicate) {
        try {
            final long finishKey = key ^ 0x75553afef456L;
            final int finishKeyHigh = (int) (finishKey >>> 48);
            final int finishKeyMid = (int) (finishKey << 16 >>> 48);
            final int finishKeyLow = (int) (finishKey << 32 >>> 32);
            // matchKey is passed whole, not split, because the match call takes a long.
            final long matchKey = key ^ 0x2ac89cdd021L;
            Object[] finishArgs = ReflectiveAccess.args(input, (short) finishKeyHigh, (short) finishKeyMid, finishKeyLow);
            Method finish = ReflectiveAccess.method(-6184683849572450874L, key);
            try {
                finish.invoke(this, finishArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object lengthState = ReflectiveAccess.field(-6181447488388946931L, key).get(this);
            Object[] matchArgs = ReflectiveAccess.args(predicate,
                    ReflectiveAccess.field(-6184577983625703067L, key).getInt(lengthState), matchKey);
            Method match = ReflectiveAccess.method(-6185010274256019083L, key);
            try {
                return (Boolean) match.invoke(this, matchArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the first length bytes of the chain words into output starting at offset, each word
     * low byte first. Whole words go through the unrolled loop, and any remainder comes from
     * chain[length / 8]. For example, length 20 at offset 4 fills output[4..19] from chain[0] and
     * chain[1], and output[20..23] from the low four bytes of chain[2]. output must have room for
     * offset + length bytes.
     */
    private void writeDigest(final long key, final byte[] output, final int offset, final int length) {
        try {
            int words = length >>> 3;
            long word = 0L;
            int position = offset;
            Object state = ReflectiveAccess.field(8300502612413938955L, key).get(this);
            long[] chain = (long[]) ReflectiveAccess.field(8300629290349401444L, key).get(state);
            int index = 0;
            // chain words are written little-endian
            while (index < words) {
                long value = chain[index];
                output[position] = (byte) value;
                value >>>= 8;
                output[position + 1] = (byte) value;
                value >>>= 8;
                output[position + 2] = (byte) value;
                value >>>= 8;
                output[position + 3] = (byte) value;
                value >>>= 8;
                output[position + 4] = (byte) value;
                value >>>= 8;
                output[position + 5] = (byte) value;
                value >>>= 8;
                output[position + 6] = (byte) value;
                // The last shift also lands in word, which the tail code replaces before use when
                // the key is positive.
                word = value >>> 8;
                output[position + 7] = (byte) word;
                position += 8;
                index++;
                // A negative key stops after the first word.
                if (key < 0L) {
                    break;
                }
            }
            int start;
            int shift;
            tail: {
                // With a negative key, start is length and shift is 64. Java masks an int shift
                // count to five bits, so length << 64 equals length and the tail loop writes
                // nothing.
                start = length;
                shift = 64;
                if (key < 0L) {
                    break tail;
                }
                // A 64-byte digest ends after eight whole words, so chain[8] is not read.
                if (start == shift) {
                    return;
                }
                // The tail starts at byte words * 8 and uses the next chain word. When length is a
                // multiple of 8 below 64, the word is read but no byte is written.
                word = chain[words];
                start = words;
                shift = 3;
            }
            int tailIndex = start << shift;
            while (tailIndex < length) {
                // Tail bytes go to offset plus their position, low byte first, the same placement
                // the whole-word loop uses.
                output[offset + tailIndex] = (byte) word;
                word >>>= 8;
                tailIndex++;
                if (key < 0L) {
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Compresses one 128-byte block read from input at offset into the chain words. It loads
     * sixteen message words, builds the sixteen-word work vector from the chain, fixed constants,
     * the byte counter and the flag words, runs twelve mixing rounds over it, and XORs both halves
     * of the result into the chain. input must hold 128 bytes from offset. The message and work
     * arrays come from fields of the state, so no new arrays are created here.
     */
    private void processBlock(final byte[] input, final int offset, final short keyHigh, final short keyMid,
            final int keyLow) {
        try {
            // Same key reconstruction as in compressBlock.
            long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            Object messageState = ReflectiveAccess.field(-2083721572084290257L, key).get(this);
            long[] message = (long[]) ReflectiveAccess.field(-2087209115453546888L, key).get(messageState);
            // All sixteen loads call one static method with the array and an offset stepping by 8,
            // so message[i] is loaded from offset + 8i; message[15] starts at offset + 120.
            Object[] loadArgs0 = ReflectiveAccess.args(input, offset);
            Method load0 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word0;
            try {
                word0 = (Long) load0.invoke(null, loadArgs0);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[0] = word0;
            Object[] loadArgs1 = ReflectiveAccess.args(input, offset + 8);
            Method load1 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word1;
            try {
                word1 = (Long) load1.invoke(null, loadArgs1);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[1] = word1;
            Object[] loadArgs2 = ReflectiveAccess.args(input, offset + 16);
            Method load2 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word2;
            try {
                word2 = (Long) load2.invoke(null, loadArgs2);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[2] = word2;
            Object[] loadArgs3 = ReflectiveAccess.args(input, offset + 24);
            Method load3 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word3;
            try {
                word3 = (Long) load3.invoke(null, loadArgs3);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[3] = word3;
            Object[] loadArgs4 = ReflectiveAccess.args(input, offset + 32);
            Method load4 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word4;
            try {
                word4 = (Long) load4.invoke(null, loadArgs4);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[4] = word4;
            Object[] loadArgs5 = ReflectiveAccess.args(input, offset + 40);
            Method load5 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word5;
            try {
                word5 = (Long) load5.invoke(null, loadArgs5);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[5] = word5;
            Object[] loadArgs6 = ReflectiveAccess.args(input, offset + 48);
            Method load6 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word6;
            try {
                word6 = (Long) load6.invoke(null, loadArgs6);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[6] = word6;
            Object[] loadArgs7 = ReflectiveAccess.args(input, offset + 56);
            Method load7 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word7;
            try {
                word7 = (Long) load7.invoke(null, loadArgs7);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[7] = word7;
            Object[] loadArgs8 = ReflectiveAccess.args(input, offset + 64);
            Method load8 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word8;
            try {
                word8 = (Long) load8.invoke(null, loadArgs8);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[8] = word8;
            Object[] loadArgs9 = ReflectiveAccess.args(input, offset + 72);
            Method load9 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word9;
            try {
                word9 = (Long) load9.invoke(null, loadArgs9);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[9] = word9;
            Object[] loadArgs10 = ReflectiveAccess.args(input, offset + 80);
            Method load10 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word10;
            try {
                word10 = (Long) load10.invoke(null, loadArgs10);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[10] = word10;
            Object[] loadArgs11 = ReflectiveAccess.args(input, offset + 88);
            Method load11 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word11;
            try {
                word11 = (Long) load11.invoke(null, loadArgs11);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[11] = word11;
            Object[] loadArgs12 = ReflectiveAccess.args(input, offset + 96);
            Method load12 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word12;
            try {
                word12 = (Long) load12.invoke(null, loadArgs12);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[12] = word12;
            Object[] loadArgs13 = ReflectiveAccess.args(input, offset + 104);
            Method load13 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word13;
            try {
                word13 = (Long) load13.invoke(null, loadArgs13);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[13] = word13;
            Object[] loadArgs14 = ReflectiveAccess.args(input, offset + 112);
            Method load14 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word14;
            try {
                word14 = (Long) load14.invoke(null, loadArgs14);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[14] = word14;
            Object[] loadArgs15 = ReflectiveAccess.args(input, offset + 120);
            Method load15 = ReflectiveAccess.method(-2087162918693280442L, key);
            long word15;
            try {
                word15 = (Long) load15.invoke(null, loadArgs15);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            message[15] = word15;
            // The work, chain, counter and flag arrays all come from the same state object.
            Object workState = ReflectiveAccess.field(-2083721572084290257L, key).get(this);
            long[] work = (long[]) ReflectiveAccess.field(-2085394442696664742L, key).get(workState);
            Object chainState = ReflectiveAccess.field(-2083721572084290257L, key).get(this);
            long[] chain = (long[]) ReflectiveAccess.field(-2083566577466211008L, key).get(chainState);
            Object counterState = ReflectiveAccess.field(-2083721572084290257L, key).get(this);
            long[] counter = (long[]) ReflectiveAccess.field(-2083491974671751193L, key).get(counterState);
            Object flagsState = ReflectiveAccess.field(-2083721572084290257L, key).get(this);
            long[] flags = (long[]) ReflectiveAccess.field(-2086426330969458754L, key).get(flagsState);
            // work vector: chain value, then the initialization vector with counter and flags mixed into its last words
            work[0] = chain[0];
            work[1] = chain[1];
            work[2] = chain[2];
            work[3] = chain[3];
            work[4] = chain[4];
            work[5] = chain[5];
            work[6] = chain[6];
            work[7] = chain[7];
            // The counter and flags must be current before this point; updateBlocks and
            // compressBlock both adjust them before invoking the compression.
            work[8] = 7640891576956012808L;
            work[9] = -4942790177534073029L;
            work[10] = 4354685564936845355L;
            work[11] = -6534734903238641935L;
            work[12] = counter[0] ^ 0x510e527fade682d1L;
            work[13] = counter[1] ^ 0x9b05688c2b3e6c1fL;
            work[14] = flags[0] ^ 0x1f83d9abfb41bd6bL;
            work[15] = flags[1] ^ 0x5be0cd19137e2179L;
            // Twelve round calls follow, each with the work vector and the message words, the
            // argument shape of the mixRound methods.
            Object[] round1Args = ReflectiveAccess.args(work, message);
            Method round1 = ReflectiveAccess.method(-2085340854206312985L, key);
            try {
                round1.invoke(this, round1Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round2Args = ReflectiveAccess.args(work, message);
            Method round2 = ReflectiveAccess.method(-2085253316146040569L, key);
            try {
                round2.invoke(this, round2Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round3Args = ReflectiveAccess.args(work, message);
            Method round3 = ReflectiveAccess.method(-2085171851108870516L, key);
            try {
                round3.invoke(this, round3Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round4Args = ReflectiveAccess.args(work, message);
            Method round4 = ReflectiveAccess.method(-2085669501607885837L, key);
            try {
                round4.invoke(this, round4Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round5Args = ReflectiveAccess.args(work, message);
            Method round5 = ReflectiveAccess.method(-2085606177291997964L, key);
            try {
                round5.invoke(this, round5Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round6Args = ReflectiveAccess.args(work, message);
            Method round6 = ReflectiveAccess.method(-2085556027375571643L, key);
            try {
                round6.invoke(this, round6Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round7Args = ReflectiveAccess.args(work, message);
            Method round7 = ReflectiveAccess.method(-2085478992634593493L, key);
            try {
                round7.invoke(this, round7Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round8Args = ReflectiveAccess.args(work, message);
            Method round8 = ReflectiveAccess.method(-2085962758305406183L, key);
            try {
                round8.invoke(this, round8Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round9Args = ReflectiveAccess.args(work, message);
            Method round9 = ReflectiveAccess.method(-2085911016973987141L, key);
            try {
                round9.invoke(this, round9Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round10Args = ReflectiveAccess.args(work, message);
            Method round10 = ReflectiveAccess.method(-2085860667529698058L, key);
            try {
                round10.invoke(this, round10Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round11Args = ReflectiveAccess.args(work, message);
            // The eleventh and twelfth calls reuse the ids of the first and second, so rounds 11
            // and 12 repeat the first two rounds' choice of method, as the twelve BLAKE2b rounds
            // reuse the first two message permutations. Rounds 1 to 10 use ten distinct ids.
            Method round11 = ReflectiveAccess.method(-2085340854206312985L, key);
            try {
                round11.invoke(this, round11Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] round12Args = ReflectiveAccess.args(work, message);
            Method round12 = ReflectiveAccess.method(-2085253316146040569L, key);
            try {
                round12.invoke(this, round12Args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Feed-forward: each chain word absorbs both halves of the work vector, chain[i] ^=
            // work[i] ^ work[i + 8], so the new chain depends on both the old chain and the
            // rounds' output.
            chain[0] ^= work[0] ^ work[8];
            chain[1] ^= work[1] ^ work[9];
            chain[2] ^= work[2] ^ work[10];
            chain[3] ^= work[3] ^ work[11];
            chain[4] ^= work[4] ^ work[12];
            chain[5] ^= work[5] ^ work[13];
            chain[6] ^= work[6] ^ work[14];
            chain[7] ^= work[7] ^ work[15];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * One BLAKE2b round. The G function runs on the four columns (v0, v4, v8, v12) to (v3, v7,
     * v11, v15), then on the four diagonals (v0, v5, v10, v15), (v1, v6, v11, v12), (v2, v7, v8,
     * v13) and (v3, v4, v9, v14). Message words are used in plain order m[0] to m[15], two per G.
     * Additions wrap modulo 2^64 as Java long arithmetic does, and the rotations use >>> so no
     * sign bits leak in.
     */
    private void mixRound0(final long[] v, final long[] m) {
        // G on (a, b, c, d): a += b + m; d = (d ^ a) rotated by 32; c += d; b = (b ^ c) rotated
        // right by 24; then the same with the next message word and rotations right by 16 and 63.
        v[0] += v[4] + m[0];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[1];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        // Rotating left by 1 equals rotating right by 63.
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[2];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[3];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[4];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[5];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[6];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[7];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step, using m[8] and m[9], then m[10], m[11]; m[12], m[13]; m[14], m[15]. It
        // needs all four column results, so the column and diagonal halves cannot be reordered.
        v[0] += v[5] + m[8];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[9];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[10];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[11];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[12];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[13];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[14];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[15];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }
    
    /**
     * Round with the same column-then-diagonal G layout as mixRound0, taking message words in the
     * order 14, 10, 4, 8, 9, 15, 13, 6, 1, 12, 0, 2, 11, 7, 5, 3; each of the sixteen words is
     * used once.
     */
    private void mixRound1(final long[] v, final long[] m) {
        v[0] += v[4] + m[14];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[10];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[4];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[8];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[9];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[15];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[13];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[6];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[1] and m[12] for (v0, v5, v10, v15), then m[0], m[2]; m[11], m[7];
        // m[5], m[3].
        v[0] += v[5] + m[1];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[12];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[0];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[2];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[11];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[7];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[5];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[3];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }
    
    /**
     * Round with the mixRound0 layout, taking message words in the order 11, 8, 12, 0, 5, 2, 15,
     * 13, 10, 14, 3, 6, 7, 1, 9, 4; each word is used once.
     */
    private void mixRound2(final long[] v, final long[] m) {
        v[0] += v[4] + m[11];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[8];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[12];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[0];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[5];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[2];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[15];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[13];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[10] and m[14] for (v0, v5, v10, v15), then m[3], m[6]; m[7], m[1];
        // m[9], m[4].
        v[0] += v[5] + m[10];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[14];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[3];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[6];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[7];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[1];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[9];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[4];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 7, 9, 3, 1, 13, 12, 11,
     * 14, 2, 6, 5, 10, 4, 0, 15, 8; each word is used once.
     */
    private void mixRound3(final long[] v, final long[] m) {
        v[0] += v[4] + m[7];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[9];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[3];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[1];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[13];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[12];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[11];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[14];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[2] and m[6] for (v0, v5, v10, v15), then m[5], m[10]; m[4], m[0];
        // m[15], m[8].
        v[0] += v[5] + m[2];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[6];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[5];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[10];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[4];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[0];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[15];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[8];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 9, 0, 5, 7, 2, 4, 10, 15,
     * 14, 1, 11, 12, 6, 8, 3, 13; each word is used once.
     */
    private void mixRound4(final long[] v, final long[] m) {
        v[0] += v[4] + m[9];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[0];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[5];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[7];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[2];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[4];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[10];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[15];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[14] and m[1] for (v0, v5, v10, v15), then m[11], m[12]; m[6], m[8];
        // m[3], m[13].
        v[0] += v[5] + m[14];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[1];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[11];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[12];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[6];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[8];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[3];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[13];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 2, 12, 6, 10, 0, 11, 8,
     * 3, 4, 13, 7, 5, 15, 14, 1, 9; each word is used once.
     */
    private void mixRound5(final long[] v, final long[] m) {
        v[0] += v[4] + m[2];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[12];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[6];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[10];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[0];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[11];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[8];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[3];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[4] and m[13] for (v0, v5, v10, v15), then m[7], m[5]; m[15], m[14];
        // m[1], m[9].
        v[0] += v[5] + m[4];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[13];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[7];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[5];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[15];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[14];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[1];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[9];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 12, 5, 1, 15, 14, 13, 4,
     * 10, 0, 7, 6, 3, 9, 2, 8, 11; each word is used once.
     */
    private void mixRound6(final long[] v, final long[] m) {
        v[0] += v[4] + m[12];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[5];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[1];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[15];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[14];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[13];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[4];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[10];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[0] and m[7] for (v0, v5, v10, v15), then m[6], m[3]; m[9], m[2]; m[8],
        // m[11].
        v[0] += v[5] + m[0];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[7];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[6];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[3];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[9];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[2];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[8];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[11];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 13, 11, 7, 14, 12, 1, 3,
     * 9, 5, 0, 15, 4, 8, 6, 2, 10; each word is used once.
     */
    private void mixRound7(final long[] v, final long[] m) {
        v[0] += v[4] + m[13];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[11];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[7];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[14];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[12];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[1];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[3];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[9];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[5] and m[0] for (v0, v5, v10, v15), then m[15], m[4]; m[8], m[6]; m[2],
        // m[10].
        v[0] += v[5] + m[5];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[0];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[15];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[4];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[8];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[6];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[2];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[10];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 6, 15, 14, 9, 11, 3, 0,
     * 8, 12, 2, 13, 7, 1, 4, 10, 5; each word is used once.
     */
    private void mixRound8(final long[] v, final long[] m) {
        v[0] += v[4] + m[6];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[15];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[14];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[9];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[11];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[3];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[0];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[8];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[12] and m[2] for (v0, v5, v10, v15), then m[13], m[7]; m[1], m[4];
        // m[10], m[5].
        v[0] += v[5] + m[12];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[2];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[13];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[7];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[1];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[4];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[10];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[5];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Round with the mixRound0 layout, taking message words in the order 10, 2, 8, 4, 7, 6, 1, 5,
     * 15, 11, 9, 14, 3, 12, 13, 0; each word is used once.
     */
    private void mixRound9(final long[] v, final long[] m) {
        v[0] += v[4] + m[10];
        v[12] ^= v[0];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[0] += v[4] + m[2];
        v[12] ^= v[0];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[8] += v[12];
        v[4] ^= v[8];
        v[4] = (v[4] << 1 | v[4] >>> 63);
        v[1] += v[5] + m[8];
        v[13] ^= v[1];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[1] += v[5] + m[4];
        v[13] ^= v[1];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[9] += v[13];
        v[5] ^= v[9];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[2] += v[6] + m[7];
        v[14] ^= v[2];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[2] += v[6] + m[6];
        v[14] ^= v[2];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[10] += v[14];
        v[6] ^= v[10];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[3] += v[7] + m[1];
        v[15] ^= v[3];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[3] += v[7] + m[5];
        v[15] ^= v[3];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[11] += v[15];
        v[7] ^= v[11];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        // Diagonal step: m[15] and m[11] for (v0, v5, v10, v15), then m[9], m[14]; m[3], m[12];
        // m[13], m[0].
        v[0] += v[5] + m[15];
        v[15] ^= v[0];
        v[15] = (v[15] << 32 | v[15] >>> 32);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] >>> 24 | v[5] << 40);
        v[0] += v[5] + m[11];
        v[15] ^= v[0];
        v[15] = (v[15] >>> 16 | v[15] << 48);
        v[10] += v[15];
        v[5] ^= v[10];
        v[5] = (v[5] << 1 | v[5] >>> 63);
        v[1] += v[6] + m[9];
        v[12] ^= v[1];
        v[12] = (v[12] << 32 | v[12] >>> 32);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] >>> 24 | v[6] << 40);
        v[1] += v[6] + m[14];
        v[12] ^= v[1];
        v[12] = (v[12] >>> 16 | v[12] << 48);
        v[11] += v[12];
        v[6] ^= v[11];
        v[6] = (v[6] << 1 | v[6] >>> 63);
        v[2] += v[7] + m[3];
        v[13] ^= v[2];
        v[13] = (v[13] << 32 | v[13] >>> 32);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] >>> 24 | v[7] << 40);
        v[2] += v[7] + m[12];
        v[13] ^= v[2];
        v[13] = (v[13] >>> 16 | v[13] << 48);
        v[8] += v[13];
        v[7] ^= v[8];
        v[7] = (v[7] << 1 | v[7] >>> 63);
        v[3] += v[4] + m[13];
        v[14] ^= v[3];
        v[14] = (v[14] << 32 | v[14] >>> 32);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] >>> 24 | v[4] << 40);
        v[3] += v[4] + m[0];
        v[14] ^= v[3];
        v[14] = (v[14] >>> 16 | v[14] << 48);
        v[9] += v[14];
        v[4] ^= v[9];
        v[4] = (v[4] << 1 | v[4] >>> 63);
    }

    /**
     * Returns its argument unchanged. The static initializer throws what it returns, so the
     * exception keeps its type and stack trace.
     */
    private static IllegalArgumentException wrapIllegalArgument(final IllegalArgumentException e) {
        return e;
    }
    
    /**
     * Returns the string at a table slot, decoding it on first use. The slot index comes from
     * slot, key and a constant. The encoded chars are XORed in two interleaved streams, even
     * positions with one running key and odd positions with another, both derived from mask and
     * key minus a seed chosen by the first char. The result is interned and cached, so later calls
     * for the same index return the same instance without decoding.
     */
    private static String decodeString(final int slot, final int mask, final int key) {
        // Only the low 16 bits select the slot, and the result must index the two-element tables
        // filled by the static initializer, or the array access throws.
        final int index = (slot ^ key ^ 0x6191) & 65535;
        if (Blake2bHasher.internCache[index] == null) {
            // toCharArray returns a new array, so decoding in place leaves the encoded table
            // untouched.
            final char[] chars = Blake2bHasher.decodedStrings[index].toCharArray();
            // Seed for a first char whose low byte is 255, the only value the switch below has no
            // case for.
            final int defaultSeed = 178;
            int seed = 0;
            lookup: {
                // Only the low byte of the first char selects the seed, so chars that differ only
                // above bit 7 pick the same one.
                switch (chars[0] & 0xFF) {
                    case 0: {
                        seed = 50;
                        break lookup;
                    }
                    case 1: {
                        seed = 62;
                        break lookup;
                    }
                    case 2: {
                        seed = 77;
                        break lookup;
                    }
                    case 3: {
                        seed = 204;
                        break lookup;
                    }
                    case 4: {
                        seed = 180;
                        break lookup;
                    }
                    case 5: {
                        seed = 195;
                        break lookup;
                    }
                    case 6: {
                        seed = 68;
                        break lookup;
                    }
                    case 7: {
                        seed = 0;
                        break lookup;
                    }
                    case 8: {
                        seed = 131;
                        break lookup;
                    }
                    case 9: {
                        seed = 192;
                        break lookup;
                    }
                    case 10: {
                        seed = 37;
                        break lookup;
                    }
                    case 11: {
                        seed = 102;
                        break lookup;
                    }
                    case 12: {
                        seed = 129;
                        break lookup;
                    }
                    case 13: {
                        seed = 105;
                        break lookup;
                    }
                    case 14: {
                        seed = 249;
                        break lookup;
                    }
                    case 15: {
                        seed = 108;
                        break lookup;
                    }
                    case 16: {
                        seed = 60;
                        break lookup;
                    }
                    case 17: {
                        seed = 198;
                        break lookup;
                    }
                    case 18: {
                        seed = 110;
                        break lookup;
                    }
                    case 19: {
                        seed = 165;
                        break lookup;
                    }
                    case 20: {
                        seed = 54;
                        break lookup;
                    }
                    case 21: {
                        seed = 225;
                        break lookup;
                    }
                    case 22: {
                        seed = 18;
                        break lookup;
                    }
                    case 23: {
                        seed = 94;
                        break lookup;
                    }
                    case 24: {
                        seed = 107;
                        break lookup;
                    }
                    case 25: {
                        seed = 184;
                        break lookup;
                    }
                    case 26: {
                        seed = 214;
                        break lookup;
                    }
                    case 27: {
                        seed = 152;
                        break lookup;
                    }
                    case 28: {
                        seed = 143;
                        break lookup;
                    }
                    case 29: {
                        seed = 124;
                        break lookup;
                    }
                    case 30: {
                        seed = 46;
                        break lookup;
                    }
                    case 31: {
                        seed = 127;
                        break lookup;
                    }
                    case 32: {
                        seed = 246;
                        break lookup;
                    }
                    case 33: {
                        seed = 154;
                        break lookup;
                    }
                    case 34: {
                        seed = 158;
                        break lookup;
                    }
                    case 35: {
                        seed = 104;
                        break lookup;
                    }
                    case 36: {
                        seed = 243;
                        break lookup;
                    }
                    case 37: {
                        seed = 162;
                        break lookup;
                    }
                    case 38: {
                        seed = 8;
                        break lookup;
                    }
                    case 39: {
                        seed = 38;
                        break lookup;
                    }
                    case 40: {
                        seed = 7;
                        break lookup;
                    }
                    case 41: {
                        seed = 56;
                        break lookup;
                    }
                    case 42: {
                        seed = 235;
                        break lookup;
                    }
                    case 43: {
                        seed = 112;
                        break lookup;
                    }
                    case 44: {
                        seed = 161;
                        break lookup;
                    }
                    case 45: {
                        seed = 59;
                        break lookup;
                    }
                    case 46: {
                        seed = 167;
                        break lookup;
                    }
                    case 47: {
                        seed = 73;
                        break lookup;
                    }
                    case 48: {
                        seed = 115;
                        break lookup;
                    }
                    case 49: {
                        seed = 226;
                        break lookup;
                    }
                    case 50: {
                        seed = 13;
                        break lookup;
                    }
                    case 51: {
                        seed = 98;
                        break lookup;
                    }
                    case 52: {
                        seed = 171;
                        break lookup;
                    }
                    case 53: {
                        seed = 122;
                        break lookup;
                    }
                    case 54: {
                        seed = 242;
                        break lookup;
                    }
                    case 55: {
                        seed = 155;
                        break lookup;
                    }
                    case 56: {
                        seed = 116;
                        break lookup;
                    }
                    case 57: {
                        seed = 181;
                        break lookup;
                    }
                    case 58: {
                        seed = 224;
                        break lookup;
                    }
                    case 59: {
                        seed = 9;
                        break lookup;
                    }
                    case 60: {
                        seed = 106;
                        break lookup;
                    }
                    case 61: {
                        seed = 149;
                        break lookup;
                    }
                    case 62: {
                        seed = 65;
                        break lookup;
                    }
                    case 63: {
                        seed = 173;
                        break lookup;
                    }
                    case 64: {
                        seed = 244;
                        break lookup;
                    }
                    case 65: {
                        seed = 218;
                        break lookup;
                    }
                    case 66: {
                        seed = 41;
                        break lookup;
                    }
                    case 67: {
                        seed = 30;
                        break lookup;
                    }
                    case 68: {
                        seed = 39;
                        break lookup;
                    }
                    case 69: {
                        seed = 147;
                        break lookup;
                    }
                    case 70: {
                        seed = 27;
                        break lookup;
                    }
                    case 71: {
                        seed = 75;
                        break lookup;
                    }
                    case 72: {
                        seed = 3;
                        break lookup;
                    }
                    case 73: {
                        seed = 16;
                        break lookup;
                    }
                    case 74: {
                        seed = 211;
                        break lookup;
                    }
                    case 75: {
                        seed = 156;
                        break lookup;
                    }
                    case 76: {
                        seed = 95;
                        break lookup;
                    }
                    case 77: {
                        seed = 88;
                        break lookup;
                    }
                    case 78: {
                        seed = 212;
                        break lookup;
                    }
                    case 79: {
                        seed = 113;
                        break lookup;
                    }
                    case 80: {
                        seed = 118;
                        break lookup;
                    }
                    case 81: {
                        seed = 250;
                        break lookup;
                    }
                    case 82: {
                        seed = 42;
                        break lookup;
                    }
                    case 83: {
                        seed = 144;
                        break lookup;
                    }
                    case 84: {
                        seed = 169;
                        break lookup;
                    }
                    case 85: {
                        seed = 146;
                        break lookup;
                    }
                    case 86: {
                        seed = 138;
                        break lookup;
                    }
                    case 87: {
                        seed = 36;
                        break lookup;
                    }
                    case 88: {
                        seed = 174;
                        break lookup;
                    }
                    case 89: {
                        seed = 201;
                        break lookup;
                    }
                    case 90: {
                        seed = 205;
                        break lookup;
                    }
                    case 91: {
                        seed = 119;
                        break lookup;
                    }
                    case 92: {
                        seed = 238;
                        break lookup;
                    }
                    case 93: {
                        seed = 52;
                        break lookup;
                    }
                    case 94: {
                        seed = 193;
                        break lookup;
                    }
                    case 95: {
                        seed = 202;
                        break lookup;
                    }
                    case 96: {
                        seed = 231;
                        break lookup;
                    }
                    case 97: {
                        seed = 84;
                        break lookup;
                    }
                    case 98: {
                        seed = 247;
                        break lookup;
                    }
                    case 99: {
                        seed = 93;
                        break lookup;
                    }
                    case 100: {
                        seed = 17;
                        break lookup;
                    }
                    case 101: {
                        seed = 72;
                        break lookup;
                    }
                    case 102: {
                        seed = 137;
                        break lookup;
                    }
                    case 103: {
                        seed = 177;
                        break lookup;
                    }
                    case 104: {
                        seed = 160;
                        break lookup;
                    }
                    case 105: {
                        seed = 81;
                        break lookup;
                    }
                    case 106: {
                        seed = 66;
                        break lookup;
                    }
                    case 107: {
                        seed = 221;
                        break lookup;
                    }
                    case 108: {
                        seed = 82;
                        break lookup;
                    }
                    case 109: {
                        seed = 239;
                        break lookup;
                    }
                    case 110: {
                        seed = 151;
                        break lookup;
                    }
                    case 111: {
                        seed = 47;
                        break lookup;
                    }
                    case 112: {
                        seed = 69;
                        break lookup;
                    }
                    case 113: {
                        seed = 251;
                        break lookup;
                    }
                    case 114: {
                        seed = 74;
                        break lookup;
                    }
                    case 115: {
                        seed = 114;
                        break lookup;
                    }
                    case 116: {
                        seed = 76;
                        break lookup;
                    }
                    case 117: {
                        seed = 130;
                        break lookup;
                    }
                    case 118: {
                        seed = 136;
                        break lookup;
                    }
                    case 119: {
                        seed = 34;
                        break lookup;
                    }
                    case 120: {
                        seed = 227;
                        break lookup;
                    }
                    case 121: {
                        seed = 234;
                        break lookup;
                    }
                    case 122: {
                        seed = 49;
                        break lookup;
                    }
                    case 123: {
                        seed = 4;
                        break lookup;
                    }
                    case 124: {
                        seed = 164;
                        break lookup;
                    }
                    case 125: {
                        seed = 132;
                        break lookup;
                    }
                    case 126: {
                        seed = 61;
                        break lookup;
                    }
                    case 127: {
                        seed = 117;
                        break lookup;
                    }
                    case 128: {
                        seed = 15;
                        break lookup;
                    }
                    case 129: {
                        seed = 111;
                        break lookup;
                    }
                    case 130: {
                        seed = 145;
                        break lookup;
                    }
                    case 131: {
                        seed = 48;
                        break lookup;
                    }
                    case 132: {
                        seed = 14;
                        break lookup;
                    }
                    case 133: {
                        seed = 194;
                        break lookup;
                    }
                    case 134: {
                        seed = 109;
                        break lookup;
                    }
                    case 135: {
                        seed = 233;
                        break lookup;
                    }
                    case 136: {
                        seed = 191;
                        break lookup;
                    }
                    case 137: {
                        seed = 32;
                        break lookup;
                    }
                    case 138: {
                        seed = 237;
                        break lookup;
                    }
                    case 139: {
                        seed = 199;
                        break lookup;
                    }
                    case 140: {
                        seed = 213;
                        break lookup;
                    }
                    case 141: {
                        seed = 23;
                        break lookup;
                    }
                    case 142: {
                        seed = 166;
                        break lookup;
                    }
                    case 143: {
                        seed = 196;
                        break lookup;
                    }
                    case 144: {
                        seed = 206;
                        break lookup;
                    }
                    case 145: {
                        seed = 24;
                        break lookup;
                    }
                    case 146: {
                        seed = 159;
                        break lookup;
                    }
                    case 147: {
                        seed = 63;
                        break lookup;
                    }
                    case 148: {
                        seed = 148;
                        break lookup;
                    }
                    case 149: {
                        seed = 20;
                        break lookup;
                    }
                    case 150: {
                        seed = 142;
                        break lookup;
                    }
                    case 151: {
                        seed = 150;
                        break lookup;
                    }
                    case 152: {
                        seed = 91;
                        break lookup;
                    }
                    case 153: {
                        seed = 222;
                        break lookup;
                    }
                    case 154: {
                        seed = 51;
                        break lookup;
                    }
                    case 155: {
                        seed = 25;
                        break lookup;
                    }
                    case 156: {
                        seed = 101;
                        break lookup;
                    }
                    case 157: {
                        seed = 187;
                        break lookup;
                    }
                    case 158: {
                        seed = 6;
                        break lookup;
                    }
                    case 159: {
                        seed = 10;
                        break lookup;
                    }
                    case 160: {
                        seed = 87;
                        break lookup;
                    }
                    case 161: {
                        seed = 133;
                        break lookup;
                    }
                    case 162: {
                        seed = 207;
                        break lookup;
                    }
                    case 163: {
                        seed = 216;
                        break lookup;
                    }
                    case 164: {
                        seed = 215;
                        break lookup;
                    }
                    case 165: {
                        seed = 254;
                        break lookup;
                    }
                    case 166: {
                        seed = 57;
                        break lookup;
                    }
                    case 167: {
                        seed = 245;
                        break lookup;
                    }
                    case 168: {
                        seed = 170;
                        break lookup;
                    }
                    case 169: {
                        seed = 241;
                        break lookup;
                    }
                    case 170: {
                        seed = 64;
                        break lookup;
                    }
                    case 171: {
                        seed = 157;
                        break lookup;
                    }
                    case 172: {
                        seed = 5;
                        break lookup;
                    }
                    case 173: {
                        seed = 208;
                        break lookup;
                    }
                    case 174: {
                        seed = 209;
                        break lookup;
                    }
                    case 175: {
                        seed = 197;
                        break lookup;
                    }
                    case 176: {
                        seed = 153;
                        break lookup;
                    }
                    case 177: {
                        seed = 100;
                        break lookup;
                    }
                    case 178: {
                        seed = 141;
                        break lookup;
                    }
                    case 179: {
                        seed = 22;
                        break lookup;
                    }
                    case 180: {
                        seed = 70;
                        break lookup;
                    }
                    case 181: {
                        seed = 139;
                        break lookup;
                    }
                    case 182: {
                        seed = 29;
                        break lookup;
                    }
                    case 183: {
                        seed = 220;
                        break lookup;
                    }
                    case 184: {
                        seed = 248;
                        break lookup;
                    }
                    case 185: {
                        seed = 219;
                        break lookup;
                    }
                    case 186: {
                        seed = 229;
                        break lookup;
                    }
                    case 187: {
                        seed = 11;
                        break lookup;
                    }
                    case 188: {
                        seed = 210;
                        break lookup;
                    }
                    case 189: {
                        seed = 43;
                        break lookup;
                    }
                    case 190: {
                        seed = 97;
                        break lookup;
                    }
                    case 191: {
                        seed = 90;
                        break lookup;
                    }
                    case 192: {
                        seed = 80;
                        break lookup;
                    }
                    case 193: {
                        seed = 99;
                        break lookup;
                    }
                    case 194: {
                        seed = 123;
                        break lookup;
                    }
                    case 195: {
                        seed = 78;
                        break lookup;
                    }
                    case 196: {
                        seed = 183;
                        break lookup;
                    }
                    case 197: {
                        seed = 12;
                        break lookup;
                    }
                    case 198: {
                        seed = 223;
                        break lookup;
                    }
                    case 199: {
                        seed = 121;
                        break lookup;
                    }
                    case 200: {
                        seed = 230;
                        break lookup;
                    }
                    case 201: {
                        seed = 135;
                        break lookup;
                    }
                    case 202: {
                        seed = 2;
                        break lookup;
                    }
                    case 203: {
                        seed = 128;
                        break lookup;
                    }
                    case 204: {
                        seed = 172;
                        break lookup;
                    }
                    case 205: {
                        seed = 55;
                        break lookup;
                    }
                    case 206: {
                        seed = 188;
                        break lookup;
                    }
                    case 207: {
                        seed = 28;
                        break lookup;
                    }
                    case 208: {
                        seed = 186;
                        break lookup;
                    }
                    case 209: {
                        seed = 35;
                        break lookup;
                    }
                    case 210: {
                        seed = 103;
                        break lookup;
                    }
                    case 211: {
                        seed = 40;
                        break lookup;
                    }
                    case 212: {
                        seed = 58;
                        break lookup;
                    }
                    case 213: {
                        seed = 134;
                        break lookup;
                    }
                    case 214: {
                        seed = 31;
                        break lookup;
                    }
                    case 215: {
                        seed = 33;
                        break lookup;
                    }
                    case 216: {
                        seed = 182;
                        break lookup;
                    }
                    case 217: {
                        seed = 200;
                        break lookup;
                    }
                    case 218: {
                        seed = 190;
                        break lookup;
                    }
                    case 219: {
                        seed = 203;
                        break lookup;
                    }
                    case 220: {
                        seed = 92;
                        break lookup;
                    }
                    case 221: {
                        seed = 89;
                        break lookup;
                    }
                    case 222: {
                        seed = 140;
                        break lookup;
                    }
                    case 223: {
                        seed = 120;
                        break lookup;
                    }
                    case 224: {
                        seed = 45;
                        break lookup;
                    }
                    case 225: {
                        seed = 175;
                        break lookup;
                    }
                    case 226: {
                        seed = 26;
                        break lookup;
                    }
                    case 227: {
                        seed = 96;
                        break lookup;
                    }
                    case 228: {
                        seed = 21;
                        break lookup;
                    }
                    case 229: {
                        seed = 232;
                        break lookup;
                    }
                    case 230: {
                        seed = 53;
                        break lookup;
                    }
                    case 231: {
                        seed = 163;
                        break lookup;
                    }
                    case 232: {
                        seed = 126;
                        break lookup;
                    }
                    case 233: {
                        seed = 228;
                        break lookup;
                    }
                    case 234: {
                        seed = 236;
                        break lookup;
                    }
                    case 235: {
                        seed = 44;
                        break lookup;
                    }
                    case 236: {
                        seed = 1;
                        break lookup;
                    }
                    case 237: {
                        seed = 179;
                        break lookup;
                    }
                    case 238: {
                        seed = 185;
                        break lookup;
                    }
                    case 239: {
                        seed = 86;
                        break lookup;
                    }
                    case 240: {
                        seed = 83;
                        break lookup;
                    }
                    case 241: {
                        seed = 67;
                        break lookup;
                    }
                    case 242: {
                        seed = 217;
                        break lookup;
                    }
                    case 243: {
                        seed = 189;
                        break lookup;
                    }
                    case 244: {
                        seed = 168;
                        break lookup;
                    }
                    case 245: {
                        seed = 253;
                        break lookup;
                    }
                    case 246: {
                        seed = 71;
                        break lookup;
                    }
                    case 247: {
                        seed = 176;
                        break lookup;
                    }
                    case 248: {
                        seed = 19;
                        break lookup;
                    }
                    case 249: {
                        seed = 255;
                        break lookup;
                    }
                    case 250: {
                        seed = 125;
                        break lookup;
                    }
                    case 251: {
                        seed = 85;
                        break lookup;
                    }
                    case 252: {
                        seed = 252;
                        break lookup;
                    }
                    case 253: {
                        seed = 240;
                        break lookup;
                    }
                    case 254: {
                        seed = 79;
                        break lookup;
                    }
                    default: {
                        seed = defaultSeed;
                        break;
                    }
                }
            }
            // The even-position key is the low byte of mask ^ key minus the seed, wrapped into 0
            // to 255; for example, low byte 10 and seed 50 give 10 - 50 + 256 = 216.
            final int low = (mask ^ key) & 0xFF;
            int evenKey = low - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key uses the second byte of mask ^ key in the same way.
            final int high = ((mask ^ key) & 0xFFFF) >>> 8;
            int oddKey = high - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // The first char is itself decoded with the even key; its encoded value was already
            // used to pick the seed before the loop.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] ^= (char) evenKey;
                    // After each char, that stream's key becomes its own 8-bit rotation right by
                    // 3, XORed with the decoded char and masked to a byte; for example, 216
                    // rotates to 27, so the next even key is 27 XOR the decoded char's low byte.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                }
                else {
                    chars[i] ^= (char) oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Interning makes equal decoded strings share one instance, and later calls for the
            // same slot return the cached value.
            Blake2bHasher.internCache[index] = new String(chars).intern();
        }
        return Blake2bHasher.internCache[index];
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave a method that declares none, because
     * T is inferred as RuntimeException at the call sites. It never returns; the RuntimeException
     * return type only lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        // Builds the encoded string table. The packed text holds chunks, each preceded by a char
        // giving its length, except the first, whose length is the initial value of chunkLength.
        // Each chunk is XORed with a seven-entry cycle of masks combined with 26 and interned into
        // the next slot. strings has two slots, the same size as internCache, so decodeString can
        // index both with one value.
        final String[] strings = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        // Length of the first chunk; later lengths are read from the packed text itself.
        char chunkLength = '\u001d';
        int offset = -1;
        while (true) {
            // offset starts at -1 so the first increment lands on 0; later increments step past
            // the length char read at the end of the previous pass.
            ++offset;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven chars and is combined with 26 before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (26 ^ mask));
                ++index;
            } while (index < chars.length);
            // strings has two slots, so the packed text must hold at most two chunks.
            strings[count++] = new String(chars).intern();
            // Advances past the decoded chunk. While text remains, the next char is the next
            // chunk's length; otherwise the table is complete.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        decodedStrings = strings;
        // The cache starts empty with one slot per encoded string.
        internCache = new String[2];
        boolean disabled;
        try {
            // desiredAssertionStatus reports whether assertions would be enabled for this class
            // when it is initialized; its negation is stored.
            disabled = !Blake2bHasher.class.desiredAssertionStatus();
        }
        catch (IllegalArgumentException ex) {
            throw wrapIllegalArgument(ex);
        }
        assertionsDisabled = disabled;
        // Allocated last; like any new Java byte array, it holds 128 zero bytes.
        block = new byte[128];
    }
}
