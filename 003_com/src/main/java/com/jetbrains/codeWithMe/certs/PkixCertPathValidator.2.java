/*
 * Supplies private static helpers: one joins byte arrays and appends the UTF-8 bytes of a decoded
 * string, one hands an exception back unchanged, one throws any Throwable without the compiler's
 * checked-exception rules, and one turns an entry of encodedStrings into text. decodeString is the
 * shared piece, and concatBytes calls it for its trailer. decodeString fills decodedCache lazily,
 * so a later call that reaches the same index returns the stored string without decoding again.
 */
package com.jetbrains.codeWithMe.certs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/*
 * Byte concatenation helper, an exception pass-through, a generic rethrow helper
 * and the cached string decoder.
 */
@SuppressWarnings("unused")
public class PkixCertPathValidator {

    private static final String label;
    /**
     * Encoded texts, addressed by the index that decodeString computes; every index a caller can
     * reach must hold a non-empty entry.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings: slot i holds the interned decoded form of encodedStrings[i], or
     * null until that slot is first requested.
     */
    private static final String[] decodedCache;

    /**
     * Returns a new array holding every input array's bytes in iteration order, followed by the
     * UTF-8 bytes of one decoded string.
     */
    private static byte[] concatBytes(Collection<byte[]> bytes) {
        // The (int) cast below keeps only the low 32 bits of this long, and those bits are what
        // decodeString receives as its third argument.
        long realLong = 6290896555394L;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // A null element makes the write call throw a NullPointerException, and nothing is
            // returned.
            for (byte[] b : bytes) {
                stream.write(b);
            }
            // The trailer is written after all inputs, so an empty collection yields only these
            // bytes. Casting the negative literal to char gives a value in 0..65535 before it is
            // negated and added.
            stream.write(decodeString(-1230485160 + -(char) -22586, 1230485160 + 31592, (int) realLong).getBytes(StandardCharsets.UTF_8));
            return stream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identity helper: gives back the same reference, and a null argument comes back as null.
     */
    private static Exception asException(Exception exception) {
        return exception;
    }

    /**
     * Decodes the entry picked by the first and third arguments. The second and third arguments
     * together set the two starting keys, and the result is cached per index.
     */
    private static String decodeString(int encodedLen, int secLen, int secCh) {
        // XOR with a constant, then a 16-bit mask, so the index always falls in 0..65535. The
        // second argument plays no part in choosing the slot.
        int index = (encodedLen ^ secCh ^ 0x2c01) & 0xFFFF;

        // A null slot means this entry has not been decoded yet. After a slot is filled, the key
        // arguments of later calls are ignored for it.
        if (decodedCache[index] == null) {
            // toCharArray returns a fresh array, so decoding in place leaves the stored entry
            // untouched. An empty entry makes array[0] below throw.
            char[] array = encodedStrings[index].toCharArray();
            int ch;

            // Substitution table keyed by the low byte of the first character
            switch (array[0] & 255) {
                // Masking with 255 gives 0..255, so cases 0 to 254 plus the default cover every
                // value. Only the first char's low byte picks ch, and that char is still decoded
                // with the rest below.
                case 0: ch = 72; break;
                case 1: ch = 102; break;
                case 2: ch = 195; break;
                case 3: ch = 217; break;
                case 4: ch = 167; break;
                case 5: ch = 63; break;
                case 6: ch = 108; break;
                case 7: ch = 15; break;
                case 8: ch = 169; break;
                case 9: ch = 8; break;
                case 10: ch = 138; break;
                case 11: ch = 134; break;
                case 12: ch = 4; break;
                case 13: ch = 39; break;
                case 14: ch = 12; break;
                case 15: ch = 44; break;
                case 16: ch = 52; break;
                case 17: ch = 118; break;
                case 18: ch = 60; break;
                case 19: ch = 210; break;
                case 20: ch = 224; break;
                case 21: ch = 234; break;
                case 22: ch = 141; break;
                case 23: ch = 191; break;
                case 24: ch = 230; break;
                case 25: ch = 101; break;
                case 26: ch = 166; break;
                case 27: ch = 122; break;
                case 28: ch = 16; break;
                case 29: ch = 61; break;
                case 30: ch = 213; break;
                case 31: ch = 163; break;
                case 32: ch = 204; break;
                case 33: ch = 214; break;
                case 34: ch = 190; break;
                case 35: ch = 66; break;
                case 36: ch = 125; break;
                case 37: ch = 87; break;
                case 38: ch = 120; break;
                case 39: ch = 156; break;
                case 40: ch = 46; break;
                case 41: ch = 215; break;
                case 42: ch = 139; break;
                case 43: ch = 1; break;
                case 44: ch = 187; break;
                case 45: ch = 189; break;
                case 46: ch = 55; break;
                case 47: ch = 203; break;
                case 48: ch = 29; break;
                case 49: ch = 228; break;
                case 50: ch = 85; break;
                case 51: ch = 13; break;
                case 52: ch = 133; break;
                case 53: ch = 252; break;
                case 54: ch = 208; break;
                case 55: ch = 51; break;
                case 56: ch = 181; break;
                case 57: ch = 7; break;
                case 58: ch = 176; break;
                case 59: ch = 222; break;
                case 60: ch = 218; break;
                case 61: ch = 111; break;
                case 62: ch = 114; break;
                case 63: ch = 192; break;
                case 64: ch = 197; break;
                case 65: ch = 54; break;
                case 66: ch = 152; break;
                case 67: ch = 3; break;
                case 68: ch = 142; break;
                case 69: ch = 93; break;
                case 70: ch = 6; break;
                case 71: ch = 196; break;
                case 72: ch = 164; break;
                case 73: ch = 105; break;
                case 74: ch = 121; break;
                case 75: ch = 246; break;
                case 76: ch = 148; break;
                case 77: ch = 99; break;
                case 78: ch = 199; break;
                case 79: ch = 140; break;
                case 80: ch = 162; break;
                case 81: ch = 89; break;
                case 82: ch = 147; break;
                case 83: ch = 227; break;
                case 84: ch = 33; break;
                case 85: ch = 223; break;
                case 86: ch = 236; break;
                case 87: ch = 37; break;
                case 88: ch = 91; break;
                case 89: ch = 205; break;
                case 90: ch = 153; break;
                case 91: ch = 86; break;
                case 92: ch = 179; break;
                case 93: ch = 18; break;
                case 94: ch = 34; break;
                case 95: ch = 247; break;
                case 96: ch = 248; break;
                case 97: ch = 106; break;
                case 98: ch = 69; break;
                case 99: ch = 75; break;
                case 100: ch = 36; break;
                case 101: ch = 182; break;
                case 102: ch = 2; break;
                case 103: ch = 110; break;
                case 104: ch = 94; break;
                case 105: ch = 42; break;
                case 106: ch = 58; break;
                case 107: ch = 45; break;
                case 108: ch = 26; break;
                case 109: ch = 82; break;
                case 110: ch = 183; break;
                case 111: ch = 24; break;
                case 112: ch = 79; break;
                case 113: ch = 207; break;
                case 114: ch = 209; break;
                case 115: ch = 161; break;
                case 116: ch = 10; break;
                case 117: ch = 100; break;
                case 118: ch = 126; break;
                case 119: ch = 30; break;
                case 120: ch = 27; break;
                case 121: ch = 19; break;
                case 122: ch = 62; break;
                case 123: ch = 56; break;
                case 124: ch = 104; break;
                case 125: ch = 135; break;
                case 126: ch = 83; break;
                case 127: ch = 220; break;
                case 128: ch = 74; break;
                case 129: ch = 92; break;
                case 130: ch = 158; break;
                case 131: ch = 70; break;
                case 132: ch = 233; break;
                case 133: ch = 38; break;
                case 134: ch = 21; break;
                case 135: ch = 165; break;
                case 136: ch = 160; break;
                case 137: ch = 231; break;
                case 138: ch = 48; break;
                case 139: ch = 145; break;
                case 140: ch = 149; break;
                case 141: ch = 5; break;
                case 142: ch = 137; break;
                case 143: ch = 65; break;
                case 144: ch = 143; break;
                case 145: ch = 175; break;
                case 146: ch = 154; break;
                case 147: ch = 119; break;
                case 148: ch = 80; break;
                case 149: ch = 23; break;
                case 150: ch = 146; break;
                case 151: ch = 128; break;
                case 152: ch = 132; break;
                case 153: ch = 157; break;
                case 154: ch = 180; break;
                case 155: ch = 109; break;
                case 156: ch = 115; break;
                case 157: ch = 81; break;
                case 158: ch = 249; break;
                case 159: ch = 226; break;
                case 160: ch = 20; break;
                case 161: ch = 64; break;
                case 162: ch = 32; break;
                case 163: ch = 47; break;
                case 164: ch = 43; break;
                case 165: ch = 242; break;
                case 166: ch = 186; break;
                case 167: ch = 97; break;
                case 168: ch = 57; break;
                case 169: ch = 11; break;
                case 170: ch = 28; break;
                case 171: ch = 107; break;
                case 172: ch = 188; break;
                case 173: ch = 250; break;
                case 174: ch = 59; break;
                case 175: ch = 177; break;
                case 176: ch = 68; break;
                case 177: ch = 173; break;
                case 178: ch = 31; break;
                case 179: ch = 238; break;
                case 180: ch = 96; break;
                case 181: ch = 150; break;
                case 182: ch = 151; break;
                case 183: ch = 41; break;
                case 184: ch = 88; break;
                case 185: ch = 243; break;
                case 186: ch = 77; break;
                case 187: ch = 225; break;
                case 188: ch = 201; break;
                case 189: ch = 185; break;
                case 190: ch = 0; break;
                case 191: ch = 50; break;
                case 192: ch = 53; break;
                case 193: ch = 113; break;
                case 194: ch = 17; break;
                case 195: ch = 232; break;
                case 196: ch = 193; break;
                case 197: ch = 116; break;
                case 198: ch = 178; break;
                case 199: ch = 206; break;
                case 200: ch = 98; break;
                case 201: ch = 71; break;
                case 202: ch = 229; break;
                case 203: ch = 216; break;
                case 204: ch = 123; break;
                case 205: ch = 67; break;
                case 206: ch = 129; break;
                case 207: ch = 255; break;
                case 208: ch = 251; break;
                case 209: ch = 240; break;
                case 210: ch = 171; break;
                case 211: ch = 253; break;
                case 212: ch = 95; break;
                case 213: ch = 172; break;
                case 214: ch = 202; break;
                case 215: ch = 241; break;
                case 216: ch = 211; break;
                case 217: ch = 136; break;
                case 218: ch = 131; break;
                case 219: ch = 155; break;
                case 220: ch = 40; break;
                case 221: ch = 90; break;
                case 222: ch = 184; break;
                case 223: ch = 25; break;
                case 224: ch = 78; break;
                case 225: ch = 170; break;
                case 226: ch = 254; break;
                case 227: ch = 245; break;
                case 228: ch = 73; break;
                case 229: ch = 130; break;
                case 230: ch = 159; break;
                case 231: ch = 9; break;
                case 232: ch = 103; break;
                case 233: ch = 219; break;
                case 234: ch = 198; break;
                case 235: ch = 127; break;
                case 236: ch = 212; break;
                case 237: ch = 194; break;
                case 238: ch = 221; break;
                case 239: ch = 174; break;
                case 240: ch = 237; break;
                case 241: ch = 35; break;
                case 242: ch = 117; break;
                case 243: ch = 22; break;
                case 244: ch = 76; break;
                case 245: ch = 14; break;
                case 246: ch = 124; break;
                case 247: ch = 244; break;
                case 248: ch = 235; break;
                case 249: ch = 84; break;
                case 250: ch = 144; break;
                case 251: ch = 200; break;
                case 252: ch = 49; break;
                case 253: ch = 239; break;
                case 254: ch = 112; break;
                // The default is reached only when the low byte is 255.
                default: ch = 168; break;
            }

            // Two rolling keys, one for even and one for odd positions
            int num = (secLen ^ secCh);
            // The low byte of num minus ch lies in -255..255. For example, a low byte of 10 and a
            // ch of 72 give -62, which the wrap below turns into 194.
            int firstKey = (num & 0xFF) - ch;
            // Adding 256 keeps the key in 0..255, the same as subtracting modulo 256.
            if (firstKey < 0) {
                firstKey = firstKey + 256;
            }

            // After this mask only bits 0 to 15 remain, so the shift below yields bits 8 to 15, a
            // value in 0..255.
            num = num & 0xFFFF;
            // The second key is built like the first but from the high byte, with the same ch and
            // the same wrap.
            int secondKey = (num >>> 8) - ch;
            if (secondKey < 0) {
                secondKey = secondKey + 256;
            }

            // Even positions use firstKey and odd positions use secondKey, and each key advances
            // only on its own positions.
            for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
                if (i % 2 == 0) {
                    // The key never exceeds 255, so only the low 8 bits of the char change and any
                    // higher bits pass through.
                    array[i] = (char) (array[i] ^ firstKey);
                    // The next key mixes the just-decoded char with the old key. After the 255
                    // mask, the shift pair equals rotating the 8-bit key left by five. For
                    // example, key 1 becomes 32, and a decoded char of 65 gives a next key of 97.
                    // Each even char therefore depends on every earlier even char.
                    firstKey = (array[i] ^ (firstKey << 5 | firstKey >>> 3)) & 255;
                } else {
                    // Same chain for odd positions, driven by secondKey.
                    array[i] = (char) (array[i] ^ secondKey);
                    // Like the even chain, a change to any odd char alters every later odd char,
                    // so entries must be kept whole.
                    secondKey = (array[i] ^ (secondKey << 5 | secondKey >>> 3)) & 255;
                }
            }

            // Interning makes equal decoded strings share one instance, and storing it lets later
            // calls skip the decoding.
            decodedCache[index] = new String(array).intern();
        }
        // Returns the cached value whether it was just decoded or stored by an earlier call.
        return decodedCache[index];
    }

    /**
     * The cast to T is erased at runtime, so the Throwable is thrown as it is, checked or not, and
     * no throws clause is enforced at the call site. The method never returns normally. Its
     * RuntimeException return type lets callers write throw rethrow$(e) so that flow analysis sees
     * the branch end. A null argument leads to a NullPointerException when it is thrown.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
