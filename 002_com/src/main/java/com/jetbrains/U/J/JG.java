/*
 * Verifies a signature over byte data and maps key names to handler objects. Both rely on a table
 * of masked strings: the class initializer unpacks it into decodedNames, and decodeString unmasks
 * entries on demand into decodedCache. Class initialization must finish first, because it fills
 * both tables and stores five new instances through handles returned by w.c. verifySignature calls
 * one verifier through reset, update, size and finish steps by reflection, builds an expected
 * encoding and a processed signature, then compares the two. verifySignature and setSharedValue
 * pack a short, a short and an int into one long key, and rethrow lets every method pass any
 * Throwable out unchanged.
 */
package com.jetbrains.U.J;

import com.jetbrains.U.J.J.J.J.k.J;
import com.jetbrains.codeWithMe.model.w;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class JG {
    private static volatile String cachedValue;
    /**
     * These five fields are public and non-final, so any code can replace them after class
     * initialization has run.
     */
    public static JG defaultFactory;
    public static JG alternateFactory;
    public static JG fallbackFactory;
    public static JG pooledFactory;
    public static JG remoteFactory;
    /**
     * Holds the strings unpacked by the class initializer, still masked. decodeString reads them
     * by index, so they must be filled before any decode happens.
     */
    private static final String[] decodedNames;
    /**
     * Has the same seven slots as decodedNames. Each slot stays null until decodeString first
     * unmasks that entry.
     */
    private static final String[] decodedCache;

    // Unpacks the masked string table, then installs the factory instances through reflection.
    static {
        try {
            // This single key is passed to every w.c call in the initializer. The five handles it
            // returns receive the five new instances.
            long key = 99262764945006L;
            // Has room for seven entries, the same size as decodedCache, so every decoded index
            // must stay within 0..6.
            String[] strings = new String[7];
            int count = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            // Holds the length of the first chunk. After each chunk, the next chunk's length is
            // read from the character that follows it.
            char chunkLength = '!';
            int offset = -1;
            int mask = 49;
            boolean secondPart = false;
            // Each pass of this loop unmasks one chunk. The outer loop runs over two packed
            // segments, each with its own mask and first chunk length, and stops after the second
            // one.
            while (true) {
                // Steps past the length character, so the substring starts at the first data
                // character of the chunk.
                offset++;
                char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
                int pos = 0;
                do {
                    int shift;
                    // The XOR key cycles through seven values by position and is combined with the
                    // segment mask. For example, position 7 uses the same key as position 0.
                    switch (pos % 7) {
                        case 0:
                            shift = 47;
                            break;
                        case 1:
                            shift = 102;
                            break;
                        case 2:
                            shift = 105;
                            break;
                        case 3:
                            shift = 114;
                            break;
                        case 4:
                            shift = 5;
                            break;
                        case 5:
                            shift = 1;
                            break;
                        default:
                            shift = 116;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (mask ^ shift));
                    pos++;
                } while (pos < chars.length);
                // Interning stores one shared instance of each string. The count also decides
                // which decodedNames slot the string fills.
                strings[count++] = new String(chars).intern();
                // If the segment has data left, the character at the new offset gives the next
                // chunk's length, and the next loop pass skips over it.
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                // Switches to the second segment: the offset is reset, and the mask and first
                // chunk length change.
                packed = "";
                packedLength = ""
                        .length();
                chunkLength = '\r';
                offset = -1;
                mask = 48;
                secondPart = true;
            }
            decodedNames = strings;
            decodedCache = new String[7];
            Jr firstFactory = new Jr();
            w.c(1002055534102859691L, key).set(null, firstFactory);
            J1 secondFactory = new J1();
            w.c(915343327066770687L, key).set(null, secondFactory);
            JA thirdFactory = new JA();
            w.c(1140123836425720835L, key).set(null, thirdFactory);
            Jb fourthFactory = new Jb();
            w.c(905195765139278466L, key).set(null, fourthFactory);
            J7 fifthFactory = new J7();
            w.c(728816792327517193L, key).set(null, fifthFactory);
        } catch (Throwable t) {
            // rethrow passes the Throwable on unchanged. Any failure here stops class
            // initialization.
            throw rethrow(t);
        }
    }

    public static boolean verifySignature(M signatureKey, short signatureType,
                                          com.jetbrains.U.J.J.J.J.J.H savedParams, short dataType,
                                          byte[] data1, byte[] signature, int magicNumber) {
        // Packs three parts into one long. signatureType fills bits 48..63, dataType fills bits
        // 32..47, and magicNumber fills the low 32 bits. For example, 1, 2 and 3 give
        // 0x0001000200000003. The <<48 >>>16 on dataType drops its sign extension, so a negative
        // short cannot spill into the top bits.
        long salt = (long) signatureType << 48 | (long) dataType << 48 >>> 16 | (long) magicNumber << 32 >>> 32;
        // Each step gets its own derived key: XORing a different constant into the same salt.
        long resetSalt = salt ^ 0x170d87a4cde1L;
        long updateSalt = salt ^ 0x7eaccdd2502L;
        // Splits the derived value back into the same three parts the packing used: the top 16
        // bits, bits 32..47, and the low 32 bits.
        int updateKeyHigh = (int) (updateSalt >>> 48);
        int updateKeyMid = (int) (updateSalt << 16 >>> 48);
        int updateKeyLow = (int) (updateSalt << 32 >>> 32);
        long cipherSalt = salt ^ 0x5daf2f44866cL;
        int cipherKeyHigh = (int) (cipherSalt >>> 48);
        int cipherKeyMid = (int) (cipherSalt << 16 >>> 48);
        int cipherKeyLow = (int) (cipherSalt << 32 >>> 32);
        long initSalt = salt ^ 0x28fceacaf5dcL;
        long finishSalt = salt ^ 0x2c3ad9723bbeL;
        long processSalt = salt ^ 0x2fc5c87d866eL;
        long keySalt = salt ^ 0x6c40f75e0b2L;
        long wrapperSalt = salt ^ 0x377c3928a2beL;
        long encodeSalt = salt ^ 0x7b4d1998f714L;
        long compareSalt = salt ^ 0x4a1404e143c1L;
        // Many branches below depend on whether guard is null. The comments that follow describe
        // the path taken when guard is non-null.
        com.intellij.ide.U.C[] guard = i.J();
        // Any Throwable raised in this block, including reflection failures, makes the method
        // return false, so it never throws.
        try {
            // The verifier is read from signatureKey through a handle. The reset, update, size and
            // finish steps below all run on this one object, in that order.
            com.jetbrains.U.J.J.J.J.O sigVerifier = (com.jetbrains.U.J.J.J.J.O) w.c(8673515447979932020L,
                    salt).get(signatureKey);
            Object[] resetArgs = w.a(resetSalt);
            Method resetMethod = w.d(9034134996132444982L, salt);
            try {
                resetMethod.invoke(sigVerifier, resetArgs);
            } catch (InvocationTargetException ex) {
                // The exception the invoked method threw is rethrown in place of the reflection
                // wrapper. The same pattern follows every invoke below.
                throw ex.getTargetException();
            }
            // The update covers all of data1, from offset 0 to data1.length. Its key parts come
            // from updateSalt.
            Object[] updateArgs = w.a(data1, (short) updateKeyHigh, 0, (short) updateKeyMid, data1.length, updateKeyLow);
            Method updateMethod = w.d(9033790075671422220L, salt);
            try {
                updateMethod.invoke(sigVerifier, updateArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            // The second object is built from the three cipher key parts. It is set up by the init
            // call and later processes the signature.
            J signParams = new J((short) cipherKeyHigh, (short) cipherKeyMid, cipherKeyLow, new com.jetbrains.U.J.J.J.J.r.U());
            Object[] initArgs = w.a(false, savedParams, initSalt);
            Method initMethod = w.d(9033676042913305191L, salt);
            try {
                initMethod.invoke(signParams, initArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            Object[] sizeArgs = w.d();
            Method sizeMethod = w.d(9033913603355591016L, salt);
            int bufSize;
            try {
                // The size returned here sets the length of the buffer that the finish step
                // receives at offset 0.
                bufSize = (Integer) sizeMethod.invoke(sigVerifier, sizeArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            byte[] emptyBuf = new byte[bufSize];
            // The same buffer is later given to the encoder, so what the finish step leaves in it
            // feeds the expected encoding.
            Object[] finishArgs = w.a(finishSalt, emptyBuf, 0);
            Method finishMethod = w.d(9033823814930129572L, salt);
            try {
                finishMethod.invoke(sigVerifier, finishArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            byte[] plausibleHash;
            byte[] receivedHash;
            // In this block, any Exception from processing the signature or building the expected
            // encoding makes the method return false at once.
            try {
                Object[] processArgs = w.a(signature, processSalt, 0, signature.length);
                Method processMethod = w.d(9033471105098483111L, salt);
                try {
                    plausibleHash = (byte[]) processMethod.invoke(signParams, processArgs);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
                com.jetbrains.U.J.J.J.w.J.U encoder = new com.jetbrains.U.J.J.J.w.J.U(new com.jetbrains.U.J.J.J.w.J.J((com.jetbrains.U.J.J.J.w.O) w.c(8672829033039524504L,
                        salt).get(signatureKey),
                        (com.jetbrains.U.J.J.J.w.x) w.c(9033444462335490570L, salt)
                        .get(null), keySalt), emptyBuf, wrapperSalt);
                // The string argument comes from decodeString with the low 32 bits of salt, so a
                // different salt can select a different cached entry.
                Object[] encodeArgs = w.a(encodeSalt,
                        decodeString(666097740 - (char) -2027, 665966670 + (char) -2526, (int) salt));
                Method encodeMethod = w.d(9033619132254974056L, salt);
                try {
                    receivedHash = (byte[]) encodeMethod.invoke(encoder, encodeArgs);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            } catch (Exception e) {
                return false;
            }
            int plausibleLength = plausibleHash.length;
            int receivedLength = receivedHash.length;
            if (guard != null) {
                // Two encodings of equal length are passed to a static comparison, and its Boolean
                // is returned directly.
                if (plausibleLength == receivedLength) {
                    Object[] compareArgs = w.a(compareSalt, plausibleHash, receivedHash);
                    Method compareMethod = w.d(9033533084701844354L, salt);
                    try {
                        return (Boolean) compareMethod.invoke(null, compareArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                }
                // Allows the expected encoding to be exactly two bytes longer than the processed
                // signature. That case is handled by the patch-and-compare path below.
                receivedLength = receivedHash.length - 2;
            }
            if (plausibleLength == receivedLength) {
                // The expected encoding carries two more bytes: patch its length fields and compare around them.
                receivedHash[1] -= 2;
                receivedHash[3] -= 2;
                // Worked example: if receivedHash[3] is 32 after the patch, headerEnd is 36 and
                // bodyStart is 38. With a 70-byte receivedHash, the body loop compares
                // plausibleHash[36..67] with receivedHash[38..69].
                int headerEnd = 4 + receivedHash[3];
                int bodyStart = headerEnd + 2;
                int diff = 0;
                int index = 0;
                int result = 0;
                boolean skipHeader = false;
                while (true) {
                    // The loop runs once for each body byte after bodyStart. It then resets index
                    // to 0 so the header loop can start from the first byte.
                    if (index >= receivedHash.length - bodyStart) {
                        index = 0;
                        break;
                    }
                    // Each byte pair is XORed and ORed into the running difference, so any
                    // mismatch leaves a non-zero bit.
                    result = diff | plausibleHash[headerEnd + index] ^ receivedHash[bodyStart + index];
                    // With a negative signatureType, only the first body byte is mixed in, and the
                    // header loop is skipped.
                    if (signatureType < 0) {
                        skipHeader = true;
                        break;
                    }
                    diff = result;
                    index++;
                    if (guard == null) {
                        break;
                    }
                }
                if (!skipHeader) {
                    result = index;
                }
                // Compares header bytes 0 to headerEnd - 1 at matching positions in both arrays
                // and adds them to the same difference. Once the header is done, result takes the
                // total difference.
                while (true) {
                    if (signatureType >= 0) {
                        if (result < headerEnd) {
                            diff |= plausibleHash[index] ^ receivedHash[index];
                            index++;
                            if (guard == null) {
                                return false;
                            }
                            result = index;
                            continue;
                        }
                        result = diff;
                    }
                    if (guard == null) {
                        return (result & 1) != 0;
                    }
                    // A match requires every compared byte to be equal, which leaves the combined
                    // difference at zero.
                    return result == 0;
                }
            }
            // Reached when the lengths differ by any amount other than 0 or 2.
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Compares signatureKeyName with up to five decoded names in a fixed order. The first match
     * returns a new M holding a handler object and a value read from a static handle. If no block
     * returns, the result is null.
     */
    public static M forName(long salt, String signatureKeyName) {
        try {
            com.intellij.ide.U.C[] guard = i.J();
            // The comparison is made before any branch, so the result of this first check is what
            // the guarded blocks start from.
            boolean matches = decodeString(620747520 - 26796, -620747520 - -24670, (int) salt).equals(signatureKeyName);
            // Only this first check also requires a positive salt. The later checks accept a salt
            // of zero.
            if (salt > 0L && guard != null) {
                if (matches) {
                    return new M<>(new com.jetbrains.U.J.J.J.J.w.k(),
                            (com.jetbrains.U.J.J.J.w.O) w.c(-1207908419917962109L,
                            salt).get(null));
                }
                matches = decodeString(620747520 - 26795, -620747520 - -(char) -20918, (int) salt).equals(signatureKeyName);
            }
            if (salt >= 0L && guard != null) {
                if (matches) {
                    return new M<>(new com.jetbrains.U.J.J.J.J.w.w(),
                            (com.jetbrains.U.J.J.J.w.O) w.c(-1208287414518465682L,
                            salt).get(null));
                }
                matches = decodeString(620747520 - 26798, 620747520 - (char) -28328, (int) salt).equals(signatureKeyName);
            }
            if (salt >= 0L && guard != null) {
                if (matches) {
                    return new M<>(new com.jetbrains.U.J.J.J.J.w.r(),
                            (com.jetbrains.U.J.J.J.w.O) w.c(-1208338307056502819L,
                            salt).get(null));
                }
                matches = decodeString(620747520 - 26797, -620747520 - -(char) -21686, (int) salt).equals(signatureKeyName);
            }
            if (guard != null) {
                if (matches) {
                    return new M<>(new com.jetbrains.U.J.J.J.J.w.H(),
                            (com.jetbrains.U.J.J.J.w.O) w.c(-1208123743889057375L,
                            salt).get(null));
                }
                matches = decodeString(620747520 - 26800, -620747520 - -(char) -15138, (int) salt).equals(signatureKeyName);
            }
            if (matches) {
                return new M<>(new com.jetbrains.U.J.J.J.J.w.I(),
                        (com.jetbrains.U.J.J.J.w.O) w.c(-1208201813690040088L,
                        salt).get(null));
            }
            return null;
        } catch (Throwable t) {
            // Failures are passed on unchanged, so callers see the original exception rather than
            // a null result.
            throw rethrow(t);
        }
    }

    /**
     * Package-private, so only classes in this package can extend or directly construct this type.
     */
    JG() {}

    /**
     * Packs input1, input2 and input3 into one long the same way verifySignature builds its salt.
     * That long selects the handle that receives value as a static field value.
     */
    public static void setSharedValue(short input1, short input2, int input3, String value) {
        try {
            w.c(7498816755561940243L,
                    (long) input1 << 48 | (long) input2 << 48 >>> 16 | (long) input3 << 32 >>> 32).set(null, value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public abstract M createHandler(short headerFlags, short requestFlags,
                                    String secretInputName, int magicNumber, String pluginVersionMinor) throws i;

    /**
     * Reads the hex string two characters at a time. The buffer holds hex.length() / 2 bytes, so
     * an odd trailing character is never read.
     */
    private static byte[] decodeHex(String hex, long salt) throws i {
        try {
            long digitSalt = salt ^ 0x2330ad47838eL;
            com.intellij.ide.U.C[] guard = i.J();
            byte[] buff = new byte[hex.length() / 2];
            int e = 0;
            int i = 0;
            outer:
            while (i < buff.length) {
                // Both digits of a pair are converted by the same reflective call, using a key
                // derived from salt.
                Object[] highArgs = w.a(digitSalt, hex.charAt(e++));
                Method highMethod = w.d(6851909080019227619L, salt);
                int nib1;
                try {
                    nib1 = (Integer) highMethod.invoke(null, highArgs);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
                do {
                    Object[] lowArgs = w.a(digitSalt, hex.charAt(e++));
                    Method lowMethod = w.d(6851909080019227619L, salt);
                    int nib2;
                    try {
                        nib2 = (Integer) lowMethod.invoke(null, lowArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                    if (salt > 0L) {
                        if (guard == null) {
                            return buff;
                        }
                        // Joins the two nibbles into one byte. For example, "3F" gives 3 * 16 + 15
                        // = 63, and "FF" gives 255, which the cast stores as -1.
                        buff[i] = (byte) ((nib1 << 4) + nib2);
                        i++;
                    }
                    // With a non-null guard, control returns to the outer loop after each byte, so
                    // each outer pass fills exactly one slot.
                    if (guard != null) {
                        continue outer;
                    }
                } while (salt <= 0L);
                break;
            }
            return buff;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * convert a hex character to the number which it represents.
     *
     * @return the value of the hex character.
     */
    private static int hexDigitValue(long salt, char c)
            throws i {
        // With a positive salt and a non-null guard, the code tests three ranges in turn: '0'..'9'
        // gives 0..9, 'A'..'F' gives 10..15, and 'a'..'f' gives 10..15. Any other character
        // throws.
        try {
            com.intellij.ide.U.C[] guard = i.J();
            int low;
            int high;
            // '0'..'9'
            if (guard == null) {
                low = '0';
                high = c;
            } else if ('0' > c) {
                low = 'A';
                high = c;
            } else {
                low = c;
                high = '9';
                if (salt > 0L) {
                    if (c <= '9') {
                        return c - '0';
                    }
                    low = 'A';
                    high = c;
                }
            }
            // 'A'..'F'
            if (guard != null) {
                // low > high here means the character is above '9' but below 'A', or the digit
                // test set up the comparison that way. Either way, the lowercase range is tried
                // next.
                if (low > high) {
                    low = 'a';
                    high = c;
                } else {
                    low = c;
                    high = 'F';
                    if (salt >= 0L) {
                        if (c <= 'F') {
                            return c - 'A' + 10;
                        }
                        low = 'a';
                        high = c;
                    }
                }
            }
            // 'a'..'f'
            if (salt > 0L && guard != null) {
                if (low > high) {
                    // The error message is decoded with the same salt the caller passed in.
                    throw new i(decodeString(1615699890 + (char) -24000, 1615699890 + (char) -16914, (int) salt));
                }
                low = c;
                high = 'f';
            }
            if (guard != null) {
                if (low > high) {
                    throw new i(decodeString(1615699890 + (char) -24000, 1615699890 + (char) -16914, (int) salt));
                }
                // Returns c - 'a' plus 10 through the final sum. For example, 'b' gives 1 + 10 =
                // 11.
                low = c - 'a';
                high = '\n';
            }
            return low + high;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument unchanged. No other method shown here calls it.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Picks a table slot from magic and salt and unmasks it once. Later calls that land on the
     * same slot get the cached string, whatever v or salt they pass. The derived index must fall
     * within the seven slots, or the array access throws.
     */
    private static String decodeString(int magic, int v, int salt) {
        int index = (magic ^ salt ^ 0xffff9919) & 0xffff;
        if (decodedCache[index] == null) {
            char[] c = decodedNames[index].toCharArray();
            int K0;
            // Both stream keys are offset by a value chosen from the low byte of the entry's first
            // character through a fixed 256-entry table.
            switch (c[0] & 0xFF) {
                case 0: K0 = 220; break;
                case 1: K0 = 209; break;
                case 2: K0 = 224; break;
                case 3: K0 = 109; break;
                case 4: K0 = 38; break;
                case 5: K0 = 232; break;
                case 6: K0 = 12; break;
                case 7: K0 = 238; break;
                case 8: K0 = 54; break;
                case 9: K0 = 33; break;
                case 10: K0 = 161; break;
                case 11: K0 = 84; break;
                case 12: K0 = 92; break;
                case 13: K0 = 156; break;
                case 14: K0 = 240; break;
                case 15: K0 = 144; break;
                case 16: K0 = 204; break;
                case 17: K0 = 133; break;
                case 18: K0 = 117; break;
                case 19: K0 = 56; break;
                case 20: K0 = 65; break;
                case 21: K0 = 202; break;
                case 22: K0 = 104; break;
                case 23: K0 = 114; break;
                case 24: K0 = 248; break;
                case 25: K0 = 46; break;
                case 26: K0 = 87; break;
                case 27: K0 = 79; break;
                case 28: K0 = 90; break;
                case 29: K0 = 1; break;
                case 30: K0 = 66; break;
                case 31: K0 = 231; break;
                case 32: K0 = 17; break;
                case 33: K0 = 124; break;
                case 34: K0 = 146; break;
                case 35: K0 = 243; break;
                case 36: K0 = 20; break;
                case 37: K0 = 151; break;
                case 38: K0 = 16; break;
                case 39: K0 = 175; break;
                case 40: K0 = 242; break;
                case 41: K0 = 45; break;
                case 42: K0 = 75; break;
                case 43: K0 = 230; break;
                case 44: K0 = 212; break;
                case 45: K0 = 152; break;
                case 46: K0 = 185; break;
                case 47: K0 = 73; break;
                case 48: K0 = 197; break;
                case 49: K0 = 52; break;
                case 50: K0 = 191; break;
                case 51: K0 = 111; break;
                case 52: K0 = 200; break;
                case 53: K0 = 94; break;
                case 54: K0 = 235; break;
                case 55: K0 = 89; break;
                case 56: K0 = 99; break;
                case 57: K0 = 233; break;
                case 58: K0 = 244; break;
                case 59: K0 = 118; break;
                case 60: K0 = 6; break;
                case 61: K0 = 44; break;
                case 62: K0 = 217; break;
                case 63: K0 = 35; break;
                case 64: K0 = 2; break;
                case 65: K0 = 9; break;
                case 66: K0 = 63; break;
                case 67: K0 = 198; break;
                case 68: K0 = 37; break;
                case 69: K0 = 155; break;
                case 70: K0 = 67; break;
                case 71: K0 = 127; break;
                case 72: K0 = 27; break;
                case 73: K0 = 96; break;
                case 74: K0 = 194; break;
                case 75: K0 = 21; break;
                case 76: K0 = 196; break;
                case 77: K0 = 86; break;
                case 78: K0 = 253; break;
                case 79: K0 = 69; break;
                case 80: K0 = 53; break;
                case 81: K0 = 100; break;
                case 82: K0 = 179; break;
                case 83: K0 = 181; break;
                case 84: K0 = 245; break;
                case 85: K0 = 186; break;
                case 86: K0 = 108; break;
                case 87: K0 = 177; break;
                case 88: K0 = 203; break;
                case 89: K0 = 97; break;
                case 90: K0 = 247; break;
                case 91: K0 = 234; break;
                case 92: K0 = 61; break;
                case 93: K0 = 159; break;
                case 94: K0 = 132; break;
                case 95: K0 = 229; break;
                case 96: K0 = 88; break;
                case 97: K0 = 189; break;
                case 98: K0 = 252; break;
                case 99: K0 = 3; break;
                case 100: K0 = 254; break;
                case 101: K0 = 8; break;
                case 102: K0 = 157; break;
                case 103: K0 = 22; break;
                case 104: K0 = 41; break;
                case 105: K0 = 225; break;
                case 106: K0 = 148; break;
                case 107: K0 = 193; break;
                case 108: K0 = 183; break;
                case 109: K0 = 51; break;
                case 110: K0 = 19; break;
                case 111: K0 = 125; break;
                case 112: K0 = 131; break;
                case 113: K0 = 74; break;
                case 114: K0 = 188; break;
                case 115: K0 = 162; break;
                case 116: K0 = 103; break;
                case 117: K0 = 31; break;
                case 118: K0 = 101; break;
                case 119: K0 = 28; break;
                case 120: K0 = 123; break;
                case 121: K0 = 164; break;
                case 122: K0 = 98; break;
                case 123: K0 = 206; break;
                case 124: K0 = 207; break;
                case 125: K0 = 166; break;
                case 126: K0 = 0; break;
                case 127: K0 = 11; break;
                case 128: K0 = 201; break;
                case 129: K0 = 195; break;
                case 130: K0 = 211; break;
                case 131: K0 = 120; break;
                case 132: K0 = 42; break;
                case 133: K0 = 222; break;
                case 134: K0 = 72; break;
                case 135: K0 = 153; break;
                case 136: K0 = 145; break;
                case 137: K0 = 14; break;
                case 138: K0 = 239; break;
                case 139: K0 = 128; break;
                case 140: K0 = 167; break;
                case 141: K0 = 221; break;
                case 142: K0 = 110; break;
                case 143: K0 = 139; break;
                case 144: K0 = 237; break;
                case 145: K0 = 64; break;
                case 146: K0 = 78; break;
                case 147: K0 = 158; break;
                case 148: K0 = 25; break;
                case 149: K0 = 251; break;
                case 150: K0 = 165; break;
                case 151: K0 = 176; break;
                case 152: K0 = 107; break;
                case 153: K0 = 93; break;
                case 154: K0 = 18; break;
                case 155: K0 = 213; break;
                case 156: K0 = 246; break;
                case 157: K0 = 187; break;
                case 158: K0 = 112; break;
                case 159: K0 = 76; break;
                case 160: K0 = 34; break;
                case 161: K0 = 141; break;
                case 162: K0 = 249; break;
                case 163: K0 = 223; break;
                case 164: K0 = 163; break;
                case 165: K0 = 7; break;
                case 166: K0 = 241; break;
                case 167: K0 = 30; break;
                case 168: K0 = 182; break;
                case 169: K0 = 40; break;
                case 170: K0 = 208; break;
                case 171: K0 = 119; break;
                case 172: K0 = 91; break;
                case 173: K0 = 143; break;
                case 174: K0 = 150; break;
                case 175: K0 = 136; break;
                case 176: K0 = 29; break;
                case 177: K0 = 192; break;
                case 178: K0 = 71; break;
                case 179: K0 = 82; break;
                case 180: K0 = 137; break;
                case 181: K0 = 173; break;
                case 182: K0 = 55; break;
                case 183: K0 = 116; break;
                case 184: K0 = 57; break;
                case 185: K0 = 13; break;
                case 186: K0 = 39; break;
                case 187: K0 = 142; break;
                case 188: K0 = 199; break;
                case 189: K0 = 126; break;
                case 190: K0 = 113; break;
                case 191: K0 = 140; break;
                case 192: K0 = 210; break;
                case 193: K0 = 219; break;
                case 194: K0 = 168; break;
                case 195: K0 = 250; break;
                case 196: K0 = 48; break;
                case 197: K0 = 60; break;
                case 198: K0 = 36; break;
                case 199: K0 = 205; break;
                case 200: K0 = 147; break;
                case 201: K0 = 77; break;
                case 202: K0 = 58; break;
                case 203: K0 = 216; break;
                case 204: K0 = 85; break;
                case 205: K0 = 115; break;
                case 206: K0 = 170; break;
                case 207: K0 = 227; break;
                case 208: K0 = 122; break;
                case 209: K0 = 169; break;
                case 210: K0 = 23; break;
                case 211: K0 = 218; break;
                case 212: K0 = 190; break;
                case 213: K0 = 5; break;
                case 214: K0 = 172; break;
                case 215: K0 = 95; break;
                case 216: K0 = 62; break;
                case 217: K0 = 105; break;
                case 218: K0 = 154; break;
                case 219: K0 = 26; break;
                case 220: K0 = 255; break;
                case 221: K0 = 160; break;
                case 222: K0 = 47; break;
                case 223: K0 = 149; break;
                case 224: K0 = 121; break;
                case 225: K0 = 4; break;
                case 226: K0 = 236; break;
                case 227: K0 = 130; break;
                case 228: K0 = 180; break;
                case 229: K0 = 214; break;
                case 230: K0 = 184; break;
                case 231: K0 = 226; break;
                case 232: K0 = 171; break;
                case 233: K0 = 24; break;
                case 234: K0 = 10; break;
                case 235: K0 = 50; break;
                case 236: K0 = 70; break;
                case 237: K0 = 129; break;
                case 238: K0 = 68; break;
                case 239: K0 = 83; break;
                case 240: K0 = 135; break;
                case 241: K0 = 228; break;
                case 242: K0 = 215; break;
                case 243: K0 = 134; break;
                case 244: K0 = 178; break;
                case 245: K0 = 174; break;
                case 246: K0 = 15; break;
                case 247: K0 = 32; break;
                case 248: K0 = 106; break;
                case 249: K0 = 43; break;
                case 250: K0 = 49; break;
                case 251: K0 = 81; break;
                case 252: K0 = 138; break;
                case 253: K0 = 80; break;
                case 254: K0 = 102; break;
                default: K0 = 59; break;
            }
            // The two starting keys come from the low byte and the next byte of v ^ salt, each
            // minus K0 with wraparound. For example, if the low byte is 10 and K0 is 20, then -10
            // + 256 gives 246.
            int key = v ^ salt;
            int nk = (key & 0xff) - K0;
            if (nk < 0) {
                nk += 256;
            }
            int n2 = ((key & 0xffff) >>> 8) - K0;
            if (n2 < 0) {
                n2 += 256;
            }
            for (int i = 0; i < c.length; i++) {
                // Even and odd positions use separate key streams. After each character, its
                // stream key is rotated right by 3 within a byte and XORed with the unmasked
                // character. For example, rotating 9 gives 33 before the XOR.
                if (i % 2 == 0) { c[i] ^= nk; nk = (((nk >>> 3) | (nk << 5)) ^ c[i]) & 0xFF; }
                else { c[i] ^= n2; n2 = (((n2 >>> 3) | (n2 << 5)) ^ c[i]) & 0xFF; }
            }
            // The cache write is not synchronized, so two threads may both decode the same slot.
            // Whichever write lands last is what later callers see.
            decodedCache[index] = new String(c).intern();
        }
        return decodedCache[index];
    }

    /**
     * The unchecked cast to the type variable is erased, so a checked Throwable leaves without
     * being declared. The RuntimeException return type lets callers write throw rethrow(t), but
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
