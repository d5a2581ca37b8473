/*
 * Holds an encoded bit string as a byte array whose first byte is read as the count of unused low
 * bits in the last byte, and supplies checks, hex text, hashing, equality and conversions for it.
 * One constructor hands content bytes and a pad count to a static builder method, and the other
 * accepts an already encoded array and checks its leading pad byte. Most methods reach the shared
 * data field and helper methods through reflective lookups keyed by a numeric id and a long l, so
 * callers must pass the matching key. Messages come from an encoded table that the static
 * initializer fills and decrypt decodes and caches on first use. Every throwable passes through
 * rethrow unchanged.
 */
package com.jetbrains.crypto.codec.encoding.types.bytes;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ActionGroupItem extends TypedValue implements TextConvertible, BitDataProvider {

    /**
     * Set once in the static initializer from this class, the combined keyBase and the count 3.
     */
    static final Binding key;
    /**
     * Upper-case hex digits indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS;
    /**
     * Encoded content. hashCode and contentEquals read byte 0 as the number of unused low bits in
     * the final byte and treat the remaining bytes as the bits themselves.
     */
    byte[] data;
    /**
     * Eight encoded message strings built by the static initializer; decrypt picks one by slot and
     * never changes it.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache parallel to encryptedStrings. A null slot means that entry has not been decoded yet;
     * once filled, it is reused.
     */
    private static final String[] decryptedStrings;

    /**
     * Builds the stored array from content bytes and a pad-bit count. The long l is both a branch
     * selector for the checks and the source of a key that is split up and passed to the builder.
     */
    ActionGroupItem(byte[] data, long l, int padBits) {
        // argumentKey is cut into a 16-bit high part (bits 63..48), a 16-bit middle part (bits
        // 47..32) and a 32-bit low part. Shifting left first lets the unsigned right shift drop
        // the higher bits, so 0x0001000200000003 gives 1, 2 and 3.
        long argumentKey = l ^ 0x1cab30dcd881L;
        int keyHigh = (int) (argumentKey >>> 48);
        int keyMiddle = (int) (argumentKey << 16 >>> 48);
        int keyLow = (int) (argumentKey << 32 >>> 32);
        String[] flags = FlowGuard.flags();
        try {
            // Null content is rejected before data.length would be read.
            if (flags == null && data == null) {
                throw new NullPointerException(decrypt(-1496164050 - -5200, 1496164050 - 1542, (int) l));
            }
            int length = data.length;
            if (flags == null) {
                // Empty content with a nonzero pad count is refused when l is positive, because
                // there is no final byte to hold unused bits.
                if (length == 0 && l > 0L && padBits != 0) {
                    throw new IllegalArgumentException(decrypt(-1496164050 - -5201, 1496164050 + 5770, (int) l));
                }
                // The pad count must not be negative, and the upper limit of 7 applies when the
                // content is empty or l is non-negative. For example, padBits 8 with l = 5 throws,
                // and so does padBits -1 for any l.
                if (padBits > 7 && (length == 0 || l >= 0L) || padBits < 0) {
                    throw new IllegalArgumentException(decrypt(-1496164050 - -5198, 1496164050 + 1641, (int) l));
                }
            }
            // The key parts travel as short, short and int, and the pad count is narrowed to a
            // byte. That narrowing is lossless only because the checks above kept padBits small.
            Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArguments(data, (short) keyHigh,
                    (short) keyMiddle, keyLow, (byte) padBits);
            // The builder is found by a fixed id together with l and is invoked with a null
            // receiver, so it must be a static method.
            Method method = com.jetbrains.codeWithMe.model.MemberLookup.method(-7804964670195818967L, l);
            byte[] result;
            try {
                result = (byte[]) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so that the builder's own exception reaches the
                // caller instead of InvocationTargetException.
                throw e.getTargetException();
            }
            // The array returned by the builder becomes the stored content, replacing nothing
            // since this is construction.
            this.data = result;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables escape the constructor without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Wraps an already encoded array. When validate is false, the array is stored with no checks
     * at all, including none for null.
     */
    ActionGroupItem(byte[] fromWire, boolean validate, long l) {
        String[] flags = FlowGuard.flags();
        if (flags == null) {
            if (validate) {
                if (null == fromWire) {
                    throw new NullPointerException(decrypt(-1175566830 + -(char) -15140, 1175566830 + (char) -24977,
                            (int) l));
                }
                // padBits starts as the array length and is replaced by the leading byte, read
                // unsigned, when l is positive. A leading byte of 0x03 gives 3, and 0xFF gives 255
                // rather than -1.
                int padBits = fromWire.length;
                if (l > 0L) {
                    // An encoded value needs at least its leading pad byte before that byte can be
                    // read.
                    if (fromWire.length < 1) {
                        throw new IllegalArgumentException(decrypt(-1175566830 + -(char) -15135,
                                1175566830 + 25109, (int) l));
                    }
                    padBits = 255 & fromWire[0];
                }
                // When unused bits are declared and l is non-negative, at least two bytes are
                // required, the pad byte plus one content byte, and the count must not exceed 7.
                // For example, {0x03} fails the length check and {0x08, 0xFF} fails the limit of
                // 7.
                if (padBits > 0) {
                    if (l < 0L) {
                        if (fromWire.length > 2) {
                            throw new IllegalArgumentException(decrypt(-1175566830 + -(char) -15137,
                                    -1175566830 + -(char) -18192, (int) l));
                        }
                    } else if (fromWire.length < 2) {
                        throw new IllegalArgumentException(decrypt(-1175566830 + -(char) -15134,
                                -1175566830 - 22508, (int) l));
                    } else if (padBits > 7) {
                        throw new IllegalArgumentException(decrypt(-1175566830 + -(char) -15137,
                                -1175566830 + -(char) -18192, (int) l));
                    }
                }
            }

            // The caller's array is stored by reference, so later changes to it show through in
            // this object.
            this.data = fromWire;
        }
    }

    @Override
    public String toHexString(long l) throws IllegalAccessException {
        try {
            // Two keys are derived from l. One is passed to the encoding method, and the other
            // goes to CodecException if encoding fails.
            long argumentKey = l ^ 0xec9d5daa463L;
            long exceptionKey = l ^ 0x2febb5e16a35L;
            String[] flags = FlowGuard.flags();
            byte[] bytes;

            try {
                Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArguments(argumentKey);
                // The encoding method is an instance method looked up by id and l and invoked on
                // this object with argumentKey.
                Method method = com.jetbrains.codeWithMe.model.MemberLookup.method(1547202154644442470L, l);
                try {
                    bytes = (byte[]) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } catch (IOException e) {
                // An IOException from encoding becomes a CodecException. Its message is a decoded
                // table entry followed by the original message, and the original exception is kept
                // as the cause.
                throw new CodecException(decrypt(552066840 - (char) -3222, -551935770 + -(char) -16491, (int) l)
                        + e.getMessage(), e, exceptionKey);
            }

            // The capacity is exact: one char for '#' and two per byte, so 3 bytes need 7 chars.
            StringBuffer toStringBuffer = new StringBuffer(1 + bytes.length * 2);
            toStringBuffer.append('#');
            int index = 0;

            while (index != bytes.length) {
                byte element = bytes[index];
                // Emits the high nibble first. On a negative byte, >>> 4 works on the
                // sign-extended int, and & 0xf keeps only the nibble, so 0xAB (-85) yields index
                // 10, the digit A.
                toStringBuffer.append(((char[]) com.jetbrains.codeWithMe.model.MemberLookup
                        .field(1547129459142779105L, l).get(null))[element >>> 4 & 0xf]);
                if (l > 0L) {
                    // Emits the low nibble second, so 0xAB renders as "AB".
                    toStringBuffer.append(((char[]) com.jetbrains.codeWithMe.model.MemberLookup
                            .field(1547129459142779105L, l).get(null))[element & 0xf]);
                    if (flags != null) {
                        break;
                    }
                    index++;
                }
                if (flags != null) {
                    // a negative key never gets past this point
                    while (l < 0L) {
                    }
                    break;
                }
            }

            return toStringBuffer.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        try {
            // A fixed key that the lookups below need in order to resolve their members.
            long l = 103563167016728L;
            Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArguments(l ^ 0x46872d1371aL);
            Method method = com.jetbrains.codeWithMe.model.MemberLookup.method(2477914713876616895L, l);
            try {
                return (String) method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int hashCode() {
        try {
            long l = 108079061472855L;
            long mask = l ^ 0x6508f4e77adbL;
            // flags is fetched once and decides which branch below sets padBits.
            String[] flags = FlowGuard.flags();
            int padBits;
            if (flags != null) {
                padBits = ((byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(1381500928396063651L, l)
                        .get(this)).length & 2;
            } else if (((byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(1381500928396063651L, l)
                    .get(this)).length < 2) {
                // An array with no content byte, whether empty or holding only the pad byte,
                // hashes to 1.
                return 1;
            } else {
                // The leading byte, read unsigned, is the count of unused low bits.
                padBits = ((byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(1381500928396063651L, l)
                        .get(this))[0] & 255;
            }

            // lastIndex points at the final content byte, which is masked separately rather than
            // hashed raw.
            int lastIndex = ((byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(1381500928396063651L, l)
                    .get(this)).length - 1;
            // Clears the unused low bits; shift binds tighter than &, so the mask is 255 <<
            // padBits. With padBits 3 and a last byte of 0xFF, the mask is 0x7F8 and the byte
            // becomes 0xF8, so last bytes 0xF8 and 0xFF hash the same.
            byte lastByte = (byte) (((byte[]) com.jetbrains.codeWithMe.model.MemberLookup
                    .field(1381500928396063651L, l).get(this))[lastIndex] & 255 << padBits);
            // The whole array, the mask, 0 and lastIndex go to a static helper found by id. Its
            // int result is combined with the masked last byte below.
            Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArguments(
                    (byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(1381500928396063651L, l).get(this),
                    mask, 0, lastIndex);
            Method method = com.jetbrains.codeWithMe.model.MemberLookup.method(1381716369066713250L, l);
            int base257Hash;
            try {
                base257Hash = (Integer) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Combines the two as helper result times 257, xored with the masked byte. Overflow
            // wraps silently. For example, a helper result of 1 and a last byte of 0xF8 (-8) give
            // 257 ^ -8 = -263.
            return base257Hash * 257 ^ lastByte;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    boolean contentEquals(long l, TypedValue otherObj) {
        try {
            String[] flags = FlowGuard.flags();
            // Any other TypedValue subtype compares unequal.
            if (flags == null && !(otherObj instanceof ActionGroupItem)) {
                return false;
            }
            ActionGroupItem other = (ActionGroupItem) otherObj;
            // Both arrays are read through the same reflective field lookup, once on this object
            // and once on other.
            byte[] firstArray = (byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(-315407134741325040L, l)
                    .get(this);
            byte[] secondArray = (byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(-315407134741325040L, l)
                    .get(other);
            int firstArraySize = firstArray.length;
            int secondArrayLength = secondArray.length;
            int lastIndex;
            if (flags != null) {
                lastIndex = secondArrayLength - firstArraySize;
            } else if (secondArrayLength == firstArraySize && (l <= 0L || firstArraySize == 1)) {
                return true;
            } else if (l > 0L && secondArrayLength != firstArraySize) {
                return false;
            } else {
                // Every byte before the final one, including the pad byte at index 0, must match
                // exactly.
                lastIndex = firstArraySize - 1;
            }

            for (int index = 0; index < lastIndex; index++) {
                byte firstArrayIndexByte = firstArray[index];
                if (flags != null) {
                    return (firstArrayIndexByte & 1) != 0;
                }
                byte secondArrayIndexByte = secondArray[index];
                if (firstArrayIndexByte != secondArrayIndexByte) {
                    return false;
                }
            }

            // The pad count is taken from this array only. Byte 0 has already been compared, so
            // both arrays agree on it whenever this point is reached with two or more bytes.
            int unusedBits = firstArray[0] & 0xff;
            byte lastByte = firstArray[lastIndex];
            if (l < 0L && flags == null) {
                // a signed byte never equals the unshifted mask 255
                return false;
            }
            int lastByteMask = l < 0L ? 255 : 255 << unusedBits;
            byte firstLastByte = (byte) (lastByte & lastByteMask);
            // For example, with pad count 2 and last bytes 0x8C and 0x8F, the mask 0x3FC leaves
            // 0x8C in both, so the values compare equal.
            byte secondLastByte = (byte) (secondArray[lastIndex] & 255 << unusedBits);
            if (flags == null) {
                return firstLastByte == secondLastByte;
            }
            return (firstLastByte & 1) != 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    TypedValue derive(short keyHigh, short keyMiddle, int keyLow) {
        try {
            // Reverses the split done in the first constructor. keyHigh goes to bits 63..48.
            // keyMiddle goes to bits 47..32, with << 48 >>> 16 removing its sign extension. keyLow
            // goes to bits 31..0, with << 32 >>> 32 clearing the sign bits. Parts 1, 2 and 3 give
            // 0x0001000200000003.
            long l = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            long derivedKey = l ^ 0x33e591237442L;
            // The derived key is split into high, middle and low again and passed in the order
            // PackedBytes takes, with the data array between the high and middle parts and false
            // last.
            return new PackedBytes((short) (int) (derivedKey >>> 48),
                    (byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(8404113754008851502L, l).get(this),
                    (short) (int) (derivedKey << 16 >>> 48), (int) (derivedKey << 32 >>> 32), false);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    TypedValue toRawBytes(long l) {
        try {
            return new RawBytes((byte[]) com.jetbrains.codeWithMe.model.MemberLookup.field(2777710666225108483L, l)
                    .get(this), false, l ^ 0x3556e440f981L);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // decodes a string table entry on first use and caches it
    private static String decrypt(int id, int seed, int key) {
        // The slot is id ^ key ^ a constant, cut to 16 bits. Both tables have eight entries, so
        // any slot outside 0..7 ends in ArrayIndexOutOfBoundsException.
        int slot = (id ^ key ^ 0xfffffbab) & 0xffff;
        if (decryptedStrings[slot] == null) {
            int offset;
            char[] chars = encryptedStrings[slot].toCharArray();
            // The first encoded char, reduced to 0..255, selects a per-entry offset from this
            // table; 255 falls to the default. The same offset is subtracted from both starting
            // keys below.
            switch (chars[0] & 0xFF) {
                case 0:
                    offset = 39;
                    break;
                case 1:
                    offset = 253;
                    break;
                case 2:
                    offset = 172;
                    break;
                case 3:
                    offset = 202;
                    break;
                case 4:
                    offset = 203;
                    break;
                case 5:
                    offset = 103;
                    break;
                case 6:
                    offset = 100;
                    break;
                case 7:
                    offset = 222;
                    break;
                case 8:
                    offset = 133;
                    break;
                case 9:
                    offset = 69;
                    break;
                case 10:
                    offset = 138;
                    break;
                case 11:
                    offset = 73;
                    break;
                case 12:
                    offset = 19;
                    break;
                case 13:
                    offset = 164;
                    break;
                case 14:
                    offset = 234;
                    break;
                case 15:
                    offset = 237;
                    break;
                case 16:
                    offset = 68;
                    break;
                case 17:
                    offset = 42;
                    break;
                case 18:
                    offset = 81;
                    break;
                case 19:
                    offset = 224;
                    break;
                case 20:
                    offset = 121;
                    break;
                case 21:
                    offset = 2;
                    break;
                case 22:
                    offset = 159;
                    break;
                case 23:
                    offset = 241;
                    break;
                case 24:
                    offset = 33;
                    break;
                case 25:
                    offset = 72;
                    break;
                case 26:
                    offset = 34;
                    break;
                case 27:
                    offset = 35;
                    break;
                case 28:
                    offset = 123;
                    break;
                case 29:
                    offset = 77;
                    break;
                case 30:
                    offset = 220;
                    break;
                case 31:
                    offset = 105;
                    break;
                case 32:
                    offset = 27;
                    break;
                case 33:
                    offset = 38;
                    break;
                case 34:
                    offset = 10;
                    break;
                case 35:
                    offset = 117;
                    break;
                case 36:
                    offset = 18;
                    break;
                case 37:
                    offset = 226;
                    break;
                case 38:
                    offset = 75;
                    break;
                case 39:
                    offset = 240;
                    break;
                case 40:
                    offset = 147;
                    break;
                case 41:
                    offset = 30;
                    break;
                case 42:
                    offset = 254;
                    break;
                case 43:
                    offset = 53;
                    break;
                case 44:
                    offset = 108;
                    break;
                case 45:
                    offset = 195;
                    break;
                case 46:
                    offset = 40;
                    break;
                case 47:
                    offset = 215;
                    break;
                case 48:
                    offset = 13;
                    break;
                case 49:
                    offset = 29;
                    break;
                case 50:
                    offset = 181;
                    break;
                case 51:
                    offset = 168;
                    break;
                case 52:
                    offset = 28;
                    break;
                case 53:
                    offset = 200;
                    break;
                case 54:
                    offset = 212;
                    break;
                case 55:
                    offset = 101;
                    break;
                case 56:
                    offset = 97;
                    break;
                case 57:
                    offset = 31;
                    break;
                case 58:
                    offset = 120;
                    break;
                case 59:
                    offset = 231;
                    break;
                case 60:
                    offset = 126;
                    break;
                case 61:
                    offset = 169;
                    break;
                case 62:
                    offset = 111;
                    break;
                case 63:
                    offset = 157;
                    break;
                case 64:
                    offset = 228;
                    break;
                case 65:
                    offset = 8;
                    break;
                case 66:
                    offset = 135;
                    break;
                case 67:
                    offset = 89;
                    break;
                case 68:
                    offset = 64;
                    break;
                case 69:
                    offset = 124;
                    break;
                case 70:
                    offset = 160;
                    break;
                case 71:
                    offset = 183;
                    break;
                case 72:
                    offset = 246;
                    break;
                case 73:
                    offset = 139;
                    break;
                case 74:
                    offset = 178;
                    break;
                case 75:
                    offset = 198;
                    break;
                case 76:
                    offset = 46;
                    break;
                case 77:
                    offset = 51;
                    break;
                case 78:
                    offset = 109;
                    break;
                case 79:
                    offset = 205;
                    break;
                case 80:
                    offset = 137;
                    break;
                case 81:
                    offset = 219;
                    break;
                case 82:
                    offset = 199;
                    break;
                case 83:
                    offset = 15;
                    break;
                case 84:
                    offset = 192;
                    break;
                case 85:
                    offset = 201;
                    break;
                case 86:
                    offset = 213;
                    break;
                case 87:
                    offset = 88;
                    break;
                case 88:
                    offset = 150;
                    break;
                case 89:
                    offset = 214;
                    break;
                case 90:
                    offset = 110;
                    break;
                case 91:
                    offset = 32;
                    break;
                case 92:
                    offset = 141;
                    break;
                case 93:
                    offset = 154;
                    break;
                case 94:
                    offset = 1;
                    break;
                case 95:
                    offset = 76;
                    break;
                case 96:
                    offset = 223;
                    break;
                case 97:
                    offset = 94;
                    break;
                case 98:
                    offset = 225;
                    break;
                case 99:
                    offset = 114;
                    break;
                case 100:
                    offset = 112;
                    break;
                case 101:
                    offset = 9;
                    break;
                case 102:
                    offset = 128;
                    break;
                case 103:
                    offset = 173;
                    break;
                case 104:
                    offset = 87;
                    break;
                case 105:
                    offset = 196;
                    break;
                case 106:
                    offset = 162;
                    break;
                case 107:
                    offset = 92;
                    break;
                case 108:
                    offset = 171;
                    break;
                case 109:
                    offset = 167;
                    break;
                case 110:
                    offset = 99;
                    break;
                case 111:
                    offset = 36;
                    break;
                case 112:
                    offset = 5;
                    break;
                case 113:
                    offset = 71;
                    break;
                case 114:
                    offset = 48;
                    break;
                case 115:
                    offset = 206;
                    break;
                case 116:
                    offset = 62;
                    break;
                case 117:
                    offset = 60;
                    break;
                case 118:
                    offset = 239;
                    break;
                case 119:
                    offset = 175;
                    break;
                case 120:
                    offset = 186;
                    break;
                case 121:
                    offset = 37;
                    break;
                case 122:
                    offset = 90;
                    break;
                case 123:
                    offset = 24;
                    break;
                case 124:
                    offset = 44;
                    break;
                case 125:
                    offset = 193;
                    break;
                case 126:
                    offset = 130;
                    break;
                case 127:
                    offset = 149;
                    break;
                case 128:
                    offset = 116;
                    break;
                case 129:
                    offset = 189;
                    break;
                case 130:
                    offset = 244;
                    break;
                case 131:
                    offset = 197;
                    break;
                case 132:
                    offset = 66;
                    break;
                case 133:
                    offset = 22;
                    break;
                case 134:
                    offset = 43;
                    break;
                case 135:
                    offset = 174;
                    break;
                case 136:
                    offset = 221;
                    break;
                case 137:
                    offset = 79;
                    break;
                case 138:
                    offset = 58;
                    break;
                case 139:
                    offset = 67;
                    break;
                case 140:
                    offset = 165;
                    break;
                case 141:
                    offset = 245;
                    break;
                case 142:
                    offset = 96;
                    break;
                case 143:
                    offset = 204;
                    break;
                case 144:
                    offset = 251;
                    break;
                case 145:
                    offset = 210;
                    break;
                case 146:
                    offset = 82;
                    break;
                case 147:
                    offset = 170;
                    break;
                case 148:
                    offset = 235;
                    break;
                case 149:
                    offset = 131;
                    break;
                case 150:
                    offset = 119;
                    break;
                case 151:
                    offset = 250;
                    break;
                case 152:
                    offset = 74;
                    break;
                case 153:
                    offset = 84;
                    break;
                case 154:
                    offset = 104;
                    break;
                case 155:
                    offset = 93;
                    break;
                case 156:
                    offset = 14;
                    break;
                case 157:
                    offset = 153;
                    break;
                case 158:
                    offset = 249;
                    break;
                case 159:
                    offset = 236;
                    break;
                case 160:
                    offset = 177;
                    break;
                case 161:
                    offset = 70;
                    break;
                case 162:
                    offset = 83;
                    break;
                case 163:
                    offset = 25;
                    break;
                case 164:
                    offset = 252;
                    break;
                case 165:
                    offset = 85;
                    break;
                case 166:
                    offset = 118;
                    break;
                case 167:
                    offset = 91;
                    break;
                case 168:
                    offset = 209;
                    break;
                case 169:
                    offset = 227;
                    break;
                case 170:
                    offset = 50;
                    break;
                case 171:
                    offset = 125;
                    break;
                case 172:
                    offset = 61;
                    break;
                case 173:
                    offset = 144;
                    break;
                case 174:
                    offset = 23;
                    break;
                case 175:
                    offset = 218;
                    break;
                case 176:
                    offset = 140;
                    break;
                case 177:
                    offset = 98;
                    break;
                case 178:
                    offset = 163;
                    break;
                case 179:
                    offset = 47;
                    break;
                case 180:
                    offset = 16;
                    break;
                case 181:
                    offset = 113;
                    break;
                case 182:
                    offset = 185;
                    break;
                case 183:
                    offset = 3;
                    break;
                case 184:
                    offset = 6;
                    break;
                case 185:
                    offset = 63;
                    break;
                case 186:
                    offset = 26;
                    break;
                case 187:
                    offset = 238;
                    break;
                case 188:
                    offset = 243;
                    break;
                case 189:
                    offset = 248;
                    break;
                case 190:
                    offset = 20;
                    break;
                case 191:
                    offset = 145;
                    break;
                case 192:
                    offset = 52;
                    break;
                case 193:
                    offset = 180;
                    break;
                case 194:
                    offset = 57;
                    break;
                case 195:
                    offset = 132;
                    break;
                case 196:
                    offset = 166;
                    break;
                case 197:
                    offset = 156;
                    break;
                case 198:
                    offset = 233;
                    break;
                case 199:
                    offset = 194;
                    break;
                case 200:
                    offset = 54;
                    break;
                case 201:
                    offset = 208;
                    break;
                case 202:
                    offset = 134;
                    break;
                case 203:
                    offset = 11;
                    break;
                case 204:
                    offset = 49;
                    break;
                case 205:
                    offset = 21;
                    break;
                case 206:
                    offset = 115;
                    break;
                case 207:
                    offset = 80;
                    break;
                case 208:
                    offset = 242;
                    break;
                case 209:
                    offset = 148;
                    break;
                case 210:
                    offset = 190;
                    break;
                case 211:
                    offset = 216;
                    break;
                case 212:
                    offset = 229;
                    break;
                case 213:
                    offset = 41;
                    break;
                case 214:
                    offset = 155;
                    break;
                case 215:
                    offset = 7;
                    break;
                case 216:
                    offset = 107;
                    break;
                case 217:
                    offset = 230;
                    break;
                case 218:
                    offset = 184;
                    break;
                case 219:
                    offset = 232;
                    break;
                case 220:
                    offset = 217;
                    break;
                case 221:
                    offset = 127;
                    break;
                case 222:
                    offset = 102;
                    break;
                case 223:
                    offset = 78;
                    break;
                case 224:
                    offset = 152;
                    break;
                case 225:
                    offset = 86;
                    break;
                case 226:
                    offset = 188;
                    break;
                case 227:
                    offset = 191;
                    break;
                case 228:
                    offset = 129;
                    break;
                case 229:
                    offset = 106;
                    break;
                case 230:
                    offset = 247;
                    break;
                case 231:
                    offset = 207;
                    break;
                case 232:
                    offset = 56;
                    break;
                case 233:
                    offset = 187;
                    break;
                case 234:
                    offset = 255;
                    break;
                case 235:
                    offset = 65;
                    break;
                case 236:
                    offset = 95;
                    break;
                case 237:
                    offset = 136;
                    break;
                case 238:
                    offset = 0;
                    break;
                case 239:
                    offset = 59;
                    break;
                case 240:
                    offset = 4;
                    break;
                case 241:
                    offset = 176;
                    break;
                case 242:
                    offset = 146;
                    break;
                case 243:
                    offset = 45;
                    break;
                case 244:
                    offset = 143;
                    break;
                case 245:
                    offset = 161;
                    break;
                case 246:
                    offset = 55;
                    break;
                case 247:
                    offset = 151;
                    break;
                case 248:
                    offset = 12;
                    break;
                case 249:
                    offset = 122;
                    break;
                case 250:
                    offset = 182;
                    break;
                case 251:
                    offset = 142;
                    break;
                case 252:
                    offset = 158;
                    break;
                case 253:
                    offset = 211;
                    break;
                case 254:
                    offset = 17;
                    break;
                default:
                    offset = 179;
            }

            // seed ^ key yields two 8-bit starting keys: the low byte for even positions and the
            // next byte for odd ones. Each has the offset subtracted and is wrapped into 0..255,
            // so a low byte of 10 with offset 39 gives 10 - 39 + 256 = 227.
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((mixed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Each char is xored with the key of its lane. That key is then rotated left by 5
            // within 8 bits and mixed with the decoded char, so every char depends on all earlier
            // chars in the same lane.
            for (int index = 0; index < chars.length; ++index) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = (evenKey << 5 | evenKey >>> 3) ^ chars[index];
                    evenKey &= 255;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = (oddKey << 5 | oddKey >>> 3) ^ chars[index];
                    oddKey &= 255;
                }
            }

            // The interned result is cached, so later calls for the same slot skip decoding and
            // return the same instance.
            decryptedStrings[slot] = (new String(chars)).intern();
        }

        return decryptedStrings[slot];
    }

    /**
     * The unchecked cast to T is erased at runtime, so any throwable, checked or not, is thrown
     * unchanged. The RuntimeException return type exists only so callers can write throw
     * rethrow(...) and satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // keyBase is formed by xoring two constants and is later handed to KeyReference.
        long keyBase = 0x270f5e8e2400L ^ 0x74df80181ea4L;
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // partLength is the size of the first part of a block. The size of each later part is read
        // from the char that directly follows the previous part.
        char partLength = '\u0015';
        int position = -1;
        int xorKey = 46;
        boolean secondBlock = false;

        // the string table is stored in two blocks of length-prefixed, xor-masked parts
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;

            do {
                int salt;
                // A seven-step salt cycle, combined with the block's xorKey, masks each char by
                // its position within the part.
                switch (index % 7) {
                    case 0:
                        salt = 105;
                        break;
                    case 1:
                        salt = 69;
                        break;
                    case 2:
                        salt = 96;
                        break;
                    case 3:
                        salt = 45;
                        break;
                    case 4:
                        salt = 107;
                        break;
                    case 5:
                        salt = 53;
                        break;
                    default:
                        salt = 4;
                }

                chars[index] = (char) (chars[index] ^ (xorKey ^ salt));
                ++index;
            } while (index < chars.length);

            // Each decoded part takes the next of the eight entries, and the two string caches are
            // sized to match.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // After a part, position points at the next length char. When the first block runs
            // out, the second block is loaded with its own first length and xorKey, and running
            // out again ends the loop.
            if (position < packedLength) {
                partLength = packed.charAt(position);
            } else if (secondBlock) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                partLength = '0';
                position = -1;
                xorKey = 63;
                secondBlock = true;
            }
        }

        // Each static final field is assigned exactly once here, as the language requires.
        // decryptedStrings starts empty so that decrypt fills it on demand.
        encryptedStrings = decoded;
        decryptedStrings = new String[8];
        key = new KeyReference(ActionGroupItem.class, keyBase, 3);
        // The digit order matches nibble values, so index 10 is A and index 15 is F.
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }
}
