/*
 * Maps a packed 64-bit value to a slot index and, on the first request for a slot, XOR-decodes the
 * String held in cache and stores the result in classNames. The seed is XORed into the value. The
 * top 18 bits then pick the slot, the next 6 bits pick a subtraction offset, and the lower 42 bits
 * give six 7-bit key values. Both static arrays are shared by every call and must already hold
 * enough slots for any index the value can produce.
 */
package com.jetbrains.dotTrace;

// Helper that decodes an obfuscated string from its packed key, caches the result,
// and returns its index.
public class EncryptedStrings {

    /**
     * Holds the encoded text for each slot; a slot holding anything other than a String is never
     * decoded.
     */
    private static final Object[] cache;
    /**
     * Holds the decoded text for each slot; null means the slot has not been decoded yet.
     */
    private static final String[] classNames;

    /**
     * Always returns the slot index, whether it decoded the slot, found it already decoded, or
     * skipped it. There is no locking, so two threads may decode the same slot, each writing a
     * string built from the same input.
     */
    private static int resolveString(long value, long seedPart) {
        long v = value;
        // For a seedPart below 0x10000, this copies the seed into both bits 48–63 and bits 0–15;
        // for example, 1 becomes 0x0001000000000001.
        final long seed = seedPart << 48 | seedPart;
        int index;
        v = (v ^ seed);
        // Shifting right by 46 leaves the top 18 bits, so the index falls between 0 and 262143.
        // Larger arrays are not needed, but smaller ones can throw ArrayIndexOutOfBoundsException.
        index = ((int) (v >>> 0x2e));
        // check if the string is already decoded
        String planted = classNames[index];
        // An already decoded slot is returned at once, so each slot is decoded at most once per
        // successful store.
        if (planted != null) {
            return index;
        }
        final Object cached = cache[index];
        // If the slot holds no String, or holds null, classNames stays null and the same check
        // runs again on the next call.
        if (!(cached instanceof String)) {
            return index;
        }
        int first;
        // Bits 42–47 give a selector from 0 to 63. Cases 0–62 each pick an offset from the table,
        // and 63 falls to the default.
        switch ((int) ((v >>> 0x2a) & 0x3f)) {
            case 0:
                first = 0x16;
                break;
            case 1:
                first = 0x20;
                break;
            case 2:
                first = 0x6;
                break;
            case 3:
                first = 0x1c;
                break;
            case 4:
                first = 0x24;
                break;
            case 5:
                first = 0x35;
                break;
            case 6:
                first = 0x38;
                break;
            case 7:
                first = 0x27;
                break;
            case 8:
                first = 0x8;
                break;
            case 9:
                first = 0x1f;
                break;
            case 10:
                first = 0x28;
                break;
            case 11:
                first = 0xa;
                break;
            case 12:
                first = 0x3c;
                break;
            case 13:
                first = 0x1b;
                break;
            case 14:
                first = 0x37;
                break;
            case 15:
                first = 0x33;
                break;
            case 16:
                first = 0x39;
                break;
            case 17:
                first = 0x3e;
                break;
            case 18:
                first = 0x0;
                break;
            case 19:
                first = 0x18;
                break;
            case 20:
                first = 0x2b;
                break;
            case 21:
                first = 0x1e;
                break;
            case 22:
                first = 0x11;
                break;
            case 23:
                first = 0x3a;
                break;
            case 24:
                first = 0x1d;
                break;
            case 25:
                first = 0x2e;
                break;
            case 26:
                first = 0x10;
                break;
            case 27:
                first = 0x15;
                break;
            case 28:
                first = 0xc;
                break;
            case 29:
                first = 0xe;
                break;
            case 30:
                first = 0x25;
                break;
            case 31:
                first = 0x2d;
                break;
            case 32:
                first = 0x12;
                break;
            case 33:
                first = 0x3f;
                break;
            case 34:
                first = 0x4;
                break;
            case 35:
                first = 0xf;
                break;
            case 36:
                first = 0xb;
                break;
            case 37:
                first = 0x23;
                break;
            case 38:
                first = 0x1a;
                break;
            case 39:
                first = 0x17;
                break;
            case 40:
                first = 0xd;
                break;
            case 41:
                first = 0x3;
                break;
            case 42:
                first = 0x31;
                break;
            case 43:
                first = 0x32;
                break;
            case 44:
                first = 0x30;
                break;
            case 45:
                first = 0x2c;
                break;
            case 46:
                first = 0x36;
                break;
            case 47:
                first = 0x3b;
                break;
            case 48:
                first = 0x29;
                break;
            case 49:
                first = 0x26;
                break;
            case 50:
                first = 0x2f;
                break;
            case 51:
                first = 0x2a;
                break;
            case 52:
                first = 0x3d;
                break;
            case 53:
                first = 0x14;
                break;
            case 54:
                first = 0x21;
                break;
            case 55:
                first = 0x9;
                break;
            case 56:
                first = 0x2;
                break;
            case 57:
                first = 0x22;
                break;
            case 58:
                first = 0x1;
                break;
            case 59:
                first = 0x13;
                break;
            case 60:
                first = 0x34;
                break;
            case 61:
                first = 0x19;
                break;
            case 62:
                first = 0x7;
                break;
            default:
                first = 5;
                break;
        }
        int[] key = new int[6];
        int j = 0;
        while (j < 6) {
            // Key value j is read from the 7-bit group at shift 7*(5-j), so j=0 uses bits 35–41
            // and j=5 uses bits 0–6. The offset is then subtracted and the result wraps into
            // 0–127; for example, group 3 with offset 5 gives -2 + 128 = 126.
            int current = ((int) (v >>> (0x7 * (5 - j)) & 127)) - first;
            if (current < 0) {
                current += 0x80;
            }
            key[j] = current;
            j++;
        }
        final char[] chars = ((String) cached).toCharArray();
        int i = 0;
        while (i < chars.length) {
            // The six key values repeat, so character 7 uses key[1].
            final int k = key[i % key.length];
            // A zero key value stops decoding, and the remaining characters are kept unchanged.
            if (k == 0) {
                break;
            }
            chars[i] = ((char) (chars[i] ^ k));
            i++;
        }
        // Storing the result makes later calls for this slot return early at the null check.
        classNames[index] = new String(chars);
        return index;
    }

}
