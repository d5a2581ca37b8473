package com.jetbrains.crypto.bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DeferredString extends TypedValue {

    static final Binding factory;
    private static final ConcurrentMap<InternKey, DeferredString> cache;
    private byte[] payload;
    private String resolved;
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    static {
        long key = 0x6c8e9016b40aL ^ 0x66cca2d1d51aL;
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\u001b';
        int pos = -1;
        int mask = 85;
        boolean firstBlock = true;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int salt;
                switch (j % 7) {
                    case 0: salt = 91; break;
                    case 1: salt = 27; break;
                    case 2: salt = 51; break;
                    case 3: salt = 47; break;
                    case 4: salt = 51; break;
                    case 5: salt = 42; break;
                    default: salt = 127; break;
                }
                chars[j] = (char) (chars[j] ^ (mask ^ salt));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (!firstBlock) {
                break;
            }
            // the second block is decoded with another mask
            firstBlock = false;
            data = "";
            length = "".length();
            chunk = '\u0007';
            pos = -1;
            mask = 21;
        }
        encryptedStrings = strings;
        decodedStrings = new String[4];
        factory = new ConfigLoader(DeferredString.class, 13, key);
        cache = new ConcurrentHashMap<>();
    }

    public synchronized String resolve(long key) {
        try {
            long decodeKey = key ^ 0x7805fc69330aL;
            String[] flags = ControlState.flags();
            String cached = (String) com.jetbrains.codeWithMe.model.ReflectionTable.field(-4883359504420555523L, key).get(this);
            if (flags != null) {
                return cached;
            }
            if (cached == null) {
                Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args((byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(-4883558003175081846L, key).get(this), decodeKey);
                Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-4883415552162358759L, key);
                Object decoded;
                try {
                    decoded = method.invoke(null, os);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                com.jetbrains.codeWithMe.model.ReflectionTable.field(-4883359504420555523L, key).set(this, decoded);
            }
            return (String) com.jetbrains.codeWithMe.model.ReflectionTable.field(-4883359504420555523L, key).get(this);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public int hashCode() {
        try {
            long key = 133425465101646L;
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args((byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(-8613357069265957689L, key).get(this), key ^ 0x1182e0e6539cL);
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-8612087715340363543L, key);
            try {
                return (Integer) method.invoke(null, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public String toString() {
        try {
            long key = 59806927515070L;
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args(key ^ 0x67822daed4bdL);
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(7531207418244871644L, key);
            try {
                return (String) method.invoke(this, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    boolean matches(long key, TypedValue other) {
        try {
            String[] flags = ControlState.flags();
            TypedValue candidate = this;
            if (key >= 0L && flags == null) {
                if (this == other) return true;
                candidate = other;
            }
            if (flags == null) {
                if (!(candidate instanceof DeferredString)) return false;
                candidate = other;
            }
            DeferredString that = (DeferredString) candidate;
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args((byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(-297994780047376531L, key).get(this), (byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(-297994780047376531L, key).get(that));
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-301145912377308792L, key);
            try {
                return (Boolean) method.invoke(null, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    int computeHash(short keyHigh, boolean isSignificantForHash, short keyMid, int keyLow) {
        try {
            long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args(isSignificantForHash, ((byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(6919060706766906549L, key).get(this)).length, key ^ 0xce4fb42060cL);
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(6920130638481267451L, key);
            try {
                return (Integer) method.invoke(null, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    void writeTo(long key, Sink sink, boolean isSignificantForHash) throws IOException {
        try {
            long packed = key ^ 0x7deb11acadbfL;
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args((short) (int) (packed >>> 48), (short) (int) (packed << 16 >>> 48), isSignificantForHash, 13, (byte[]) com.jetbrains.codeWithMe.model.ReflectionTable.field(-5404208980095684176L, key).get(this), (int) (packed << 32 >>> 32));
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-5400731092924440265L, key);
            try {
                method.invoke(sink, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static void checkValid(long key, String s) {
        try {
            long validateKey = key ^ 0x412ca29c6f6cL;
            if (s == null) {
                throw new NullPointerException(decodeString(-1214756760 - -(char) -11410, 1214625690 + (char) -8140, (int) key));
            }
            // holds the length first, then the validation result
            int length = s.length();
            if (key > 0L) {
                if (length > 16383) {
                    throw new IllegalArgumentException(decodeString(-1214756760 - -(char) -11409, 1214756760 - (char) -15689, (int) key));
                }
                Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args(s, 0, validateKey);
                Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-4632162816767770349L, key);
                try {
                    length = ((Boolean) method.invoke(null, os)) ? 1 : 0;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (length == 0) {
                throw new IllegalArgumentException(decodeString(-1214756760 - -(char) -11412, -1214756760 - -(char) -92, (int) key) + s + decodeString(-1214756760 - -(char) -11411, 1214756760 - (char) -5151, (int) key));
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static boolean isNumericSegment(String s, int start, long key) {
        int digits = 0;
        for (int j = s.length(); --j >= start;) {
            char ch = s.charAt(j);
            if (key <= 0L) {
                return false;
            }
            if (ch == '.') {
                if (digits == 0 || digits > 1 && s.charAt(j + 1) == '0') {
                    return false;
                }
                digits = 0;
            } else if (ch < '0' || ch > '9') {
                return false;
            } else {
                digits++;
            }
        }
        if (key <= 0L) {
            return false;
        }
        return !(digits == 0 || digits > 1 && s.charAt(start) == '0');
    }

    static String decodeSegments(byte[] segments, long key) {
        try {
            StringBuffer sb = new StringBuffer();
            String[] flags = ControlState.flags();
            long acc = 0L;
            BigInteger big = null;
            boolean first = true;
            int index = 0;
            while (index != segments.length) {
                int bi = segments[index] & 0xFF;
                if (flags != null) {
                    break;
                }
                if (key < 0L) {
                    // a negative key never moves past the current byte
                    continue;
                }
                if (acc <= 72057594037927808L) {
                    acc += bi & 0x7F;
                    if ((bi & 0x80) != 0) {
                        acc <<= 7;
                    } else {
                        if (first) {
                            first = false;
                        } else {
                            sb.append('.');
                        }
                        sb.append(acc);
                        acc = 0L;
                    }
                } else {
                    // larger values continue as a BigInteger
                    if (big == null) {
                        Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args(acc);
                        Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-8569686308345603126L, key);
                        try {
                            big = (BigInteger) method.invoke(null, os);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    BigInteger current = big;
                    Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args((long) (bi & 0x7F));
                    Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-8569686308345603126L, key);
                    Object low;
                    try {
                        low = method.invoke(null, os);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] os1 = com.jetbrains.codeWithMe.model.ReflectionTable.args(low);
                    Method method1 = com.jetbrains.codeWithMe.model.ReflectionTable.method(-8125989809979142511L, key);
                    BigInteger combined;
                    try {
                        combined = (BigInteger) method1.invoke(current, os1);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if ((bi & 0x80) != 0) {
                        Object[] os2 = com.jetbrains.codeWithMe.model.ReflectionTable.args(7);
                        Method method2 = com.jetbrains.codeWithMe.model.ReflectionTable.method(-8125967534722805214L, key);
                        try {
                            big = (BigInteger) method2.invoke(combined, os2);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } else {
                        if (first) {
                            first = false;
                            if (key > 0L) {
                                sb.append(combined);
                            }
                        } else {
                            sb.append('.');
                            sb.append(combined);
                        }
                        big = null;
                        acc = 0L;
                    }
                }
                index++;
            }
            return sb.toString();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static byte[] encodeSegments(String str, long key) {
        try {
            long tokenizerKey = key ^ 0x792b3d220d47L;
            long hasMoreKey = key ^ 0x5cf18003a855L;
            long nextKey = key ^ 0x2e23e9528b49L;
            long varintKey = key ^ 0x40c8891b6e2eL;
            int varintKeyHigh = (int) (varintKey >>> 48);
            int varintKeyMid = (int) (varintKey << 16 >>> 48);
            int varintKeyLow = (int) (varintKey << 32 >>> 32);
            long bigKey = key ^ 0x1d4c0c0503abL;
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Tokenizer st = new Tokenizer(tokenizerKey, str);
            while (true) {
                Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.args(hasMoreKey);
                Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(657203474092907716L, key);
                boolean hasMore;
                try {
                    hasMore = (Boolean) method.invoke(st, os);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!hasMore) {
                    break;
                }
                Object[] os1 = com.jetbrains.codeWithMe.model.ReflectionTable.args(nextKey);
                Method method1 = com.jetbrains.codeWithMe.model.ReflectionTable.method(657031739805131418L, key);
                String token;
                try {
                    token = (String) method1.invoke(st, os1);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (key > 0L) {
                    // up to 18 digits always fit in a long
                    if (token.length() <= 18) {
                        Object[] os2 = com.jetbrains.codeWithMe.model.ReflectionTable.args((short) varintKeyHigh, outstr, (short) varintKeyMid, varintKeyLow, Long.parseLong(token));
                        Method method2 = com.jetbrains.codeWithMe.model.ReflectionTable.method(657060600596626477L, key);
                        try {
                            method2.invoke(null, os2);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } else {
                        Object[] os2 = com.jetbrains.codeWithMe.model.ReflectionTable.args(outstr, bigKey, new BigInteger(token));
                        Method method2 = com.jetbrains.codeWithMe.model.ReflectionTable.method(657104245862597733L, key);
                        try {
                            method2.invoke(null, os2);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                }
                if (key < 0L) {
                    break;
                }
            }
            return outstr.toByteArray();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static void writeVarint(short keyHigh, ByteArrayOutputStream out, short keyMid, int keyLow, long varint) {
        byte[] segments = new byte[9];
        int segment = 8;
        segments[segment] = (byte) ((int) varint & 0x7F);
        while (varint >= 128L) {
            varint >>= 7;
            segments[--segment] = (byte) ((int) varint | 0x80);
            if (keyMid < 0) {
                return;
            }
            if (keyHigh < 0) {
                break;
            }
        }
        out.write(segments, segment, 9 - segment);
    }

    static void writeBigInteger(ByteArrayOutputStream out, long key, BigInteger vecOffset) {
        try {
            Object[] os = com.jetbrains.codeWithMe.model.ReflectionTable.noArgs();
            Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(930475627136477198L, key);
            int bitlen;
            try {
                bitlen = (Integer) method.invoke(vecOffset, os);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            int segments = (bitlen + 6) / 7;
            if (key <= 0L) {
                return;
            }
            if (segments == 0) {
                out.write(0);
                return;
            }
            byte[] buf = new byte[segments];
            for (int i = segments - 1; i >= 0; i--) {
                Object[] os2 = com.jetbrains.codeWithMe.model.ReflectionTable.noArgs();
                Method method2 = com.jetbrains.codeWithMe.model.ReflectionTable.method(818055838946909873L, key);
                try {
                    buf[i] = (byte) (((Integer) method2.invoke(vecOffset, os2)) | 0x80);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] os3 = com.jetbrains.codeWithMe.model.ReflectionTable.args(7);
                Method method3 = com.jetbrains.codeWithMe.model.ReflectionTable.method(930363725066271056L, key);
                try {
                    vecOffset = (BigInteger) method3.invoke(vecOffset, os3);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            buf[segments - 1] = (byte) (buf[segments - 1] & 0x7F);
            out.write(buf, 0, buf.length);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static String decodeString(int slot, int seed, int key) {
        int index = (slot ^ key ^ 0xffffa158) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 192; break;
                case 1: shift = 133; break;
                case 2: shift = 226; break;
                case 3: shift = 93; break;
                case 4: shift = 11; break;
                case 5: shift = 71; break;
                case 6: shift = 134; break;
                case 7: shift = 58; break;
                case 8: shift = 149; break;
                case 9: shift = 106; break;
                case 10: shift = 160; break;
                case 11: shift = 168; break;
                case 12: shift = 19; break;
                case 13: shift = 140; break;
                case 14: shift = 216; break;
                case 15: shift = 132; break;
                case 16: shift = 138; break;
                case 17: shift = 94; break;
                case 18: shift = 50; break;
                case 19: shift = 212; break;
                case 20: shift = 17; break;
                case 21: shift = 49; break;
                case 22: shift = 25; break;
                case 23: shift = 199; break;
                case 24: shift = 105; break;
                case 25: shift = 218; break;
                case 26: shift = 178; break;
                case 27: shift = 114; break;
                case 28: shift = 221; break;
                case 29: shift = 247; break;
                case 30: shift = 74; break;
                case 31: shift = 61; break;
                case 32: shift = 183; break;
                case 33: shift = 245; break;
                case 34: shift = 224; break;
                case 35: shift = 9; break;
                case 36: shift = 47; break;
                case 37: shift = 1; break;
                case 38: shift = 207; break;
                case 39: shift = 97; break;
                case 40: shift = 18; break;
                case 41: shift = 23; break;
                case 42: shift = 151; break;
                case 43: shift = 41; break;
                case 44: shift = 157; break;
                case 45: shift = 156; break;
                case 46: shift = 21; break;
                case 47: shift = 33; break;
                case 48: shift = 112; break;
                case 49: shift = 200; break;
                case 50: shift = 254; break;
                case 51: shift = 146; break;
                case 52: shift = 194; break;
                case 53: shift = 42; break;
                case 54: shift = 80; break;
                case 55: shift = 169; break;
                case 56: shift = 32; break;
                case 57: shift = 158; break;
                case 58: shift = 135; break;
                case 59: shift = 174; break;
                case 60: shift = 117; break;
                case 61: shift = 126; break;
                case 62: shift = 34; break;
                case 63: shift = 29; break;
                case 64: shift = 5; break;
                case 65: shift = 103; break;
                case 66: shift = 24; break;
                case 67: shift = 198; break;
                case 68: shift = 208; break;
                case 69: shift = 7; break;
                case 70: shift = 201; break;
                case 71: shift = 164; break;
                case 72: shift = 131; break;
                case 73: shift = 120; break;
                case 74: shift = 163; break;
                case 75: shift = 108; break;
                case 76: shift = 186; break;
                case 77: shift = 227; break;
                case 78: shift = 110; break;
                case 79: shift = 241; break;
                case 80: shift = 40; break;
                case 81: shift = 2; break;
                case 82: shift = 251; break;
                case 83: shift = 234; break;
                case 84: shift = 171; break;
                case 85: shift = 175; break;
                case 86: shift = 100; break;
                case 87: shift = 202; break;
                case 88: shift = 12; break;
                case 89: shift = 250; break;
                case 90: shift = 206; break;
                case 91: shift = 118; break;
                case 92: shift = 85; break;
                case 93: shift = 204; break;
                case 94: shift = 38; break;
                case 95: shift = 238; break;
                case 96: shift = 184; break;
                case 97: shift = 155; break;
                case 98: shift = 209; break;
                case 99: shift = 141; break;
                case 100: shift = 15; break;
                case 101: shift = 232; break;
                case 102: shift = 170; break;
                case 103: shift = 236; break;
                case 104: shift = 87; break;
                case 105: shift = 28; break;
                case 106: shift = 233; break;
                case 107: shift = 0; break;
                case 108: shift = 115; break;
                case 109: shift = 228; break;
                case 110: shift = 91; break;
                case 111: shift = 62; break;
                case 112: shift = 78; break;
                case 113: shift = 159; break;
                case 114: shift = 96; break;
                case 115: shift = 99; break;
                case 116: shift = 16; break;
                case 117: shift = 196; break;
                case 118: shift = 161; break;
                case 119: shift = 167; break;
                case 120: shift = 89; break;
                case 121: shift = 243; break;
                case 122: shift = 203; break;
                case 123: shift = 90; break;
                case 124: shift = 193; break;
                case 125: shift = 229; break;
                case 126: shift = 59; break;
                case 127: shift = 35; break;
                case 128: shift = 197; break;
                case 129: shift = 124; break;
                case 130: shift = 244; break;
                case 131: shift = 39; break;
                case 132: shift = 30; break;
                case 133: shift = 31; break;
                case 134: shift = 44; break;
                case 135: shift = 190; break;
                case 136: shift = 65; break;
                case 137: shift = 8; break;
                case 138: shift = 136; break;
                case 139: shift = 246; break;
                case 140: shift = 37; break;
                case 141: shift = 144; break;
                case 142: shift = 191; break;
                case 143: shift = 153; break;
                case 144: shift = 45; break;
                case 145: shift = 252; break;
                case 146: shift = 143; break;
                case 147: shift = 14; break;
                case 148: shift = 189; break;
                case 149: shift = 6; break;
                case 150: shift = 64; break;
                case 151: shift = 63; break;
                case 152: shift = 95; break;
                case 153: shift = 55; break;
                case 154: shift = 145; break;
                case 155: shift = 142; break;
                case 156: shift = 125; break;
                case 157: shift = 176; break;
                case 158: shift = 165; break;
                case 159: shift = 86; break;
                case 160: shift = 195; break;
                case 161: shift = 83; break;
                case 162: shift = 111; break;
                case 163: shift = 150; break;
                case 164: shift = 56; break;
                case 165: shift = 57; break;
                case 166: shift = 129; break;
                case 167: shift = 48; break;
                case 168: shift = 162; break;
                case 169: shift = 109; break;
                case 170: shift = 68; break;
                case 171: shift = 187; break;
                case 172: shift = 101; break;
                case 173: shift = 4; break;
                case 174: shift = 154; break;
                case 175: shift = 177; break;
                case 176: shift = 69; break;
                case 177: shift = 173; break;
                case 178: shift = 123; break;
                case 179: shift = 51; break;
                case 180: shift = 84; break;
                case 181: shift = 46; break;
                case 182: shift = 147; break;
                case 183: shift = 182; break;
                case 184: shift = 222; break;
                case 185: shift = 215; break;
                case 186: shift = 205; break;
                case 187: shift = 214; break;
                case 188: shift = 77; break;
                case 189: shift = 20; break;
                case 190: shift = 139; break;
                case 191: shift = 239; break;
                case 192: shift = 73; break;
                case 193: shift = 79; break;
                case 194: shift = 76; break;
                case 195: shift = 180; break;
                case 196: shift = 210; break;
                case 197: shift = 75; break;
                case 198: shift = 72; break;
                case 199: shift = 237; break;
                case 200: shift = 81; break;
                case 201: shift = 172; break;
                case 202: shift = 102; break;
                case 203: shift = 52; break;
                case 204: shift = 249; break;
                case 205: shift = 148; break;
                case 206: shift = 26; break;
                case 207: shift = 188; break;
                case 208: shift = 181; break;
                case 209: shift = 128; break;
                case 210: shift = 82; break;
                case 211: shift = 54; break;
                case 212: shift = 121; break;
                case 213: shift = 219; break;
                case 214: shift = 67; break;
                case 215: shift = 253; break;
                case 216: shift = 104; break;
                case 217: shift = 10; break;
                case 218: shift = 248; break;
                case 219: shift = 98; break;
                case 220: shift = 223; break;
                case 221: shift = 217; break;
                case 222: shift = 36; break;
                case 223: shift = 22; break;
                case 224: shift = 27; break;
                case 225: shift = 13; break;
                case 226: shift = 211; break;
                case 227: shift = 119; break;
                case 228: shift = 152; break;
                case 229: shift = 70; break;
                case 230: shift = 213; break;
                case 231: shift = 137; break;
                case 232: shift = 92; break;
                case 233: shift = 220; break;
                case 234: shift = 240; break;
                case 235: shift = 231; break;
                case 236: shift = 113; break;
                case 237: shift = 116; break;
                case 238: shift = 242; break;
                case 239: shift = 127; break;
                case 240: shift = 3; break;
                case 241: shift = 53; break;
                case 242: shift = 107; break;
                case 243: shift = 179; break;
                case 244: shift = 230; break;
                case 245: shift = 130; break;
                case 246: shift = 66; break;
                case 247: shift = 43; break;
                case 248: shift = 60; break;
                case 249: shift = 122; break;
                case 250: shift = 88; break;
                case 251: shift = 166; break;
                case 252: shift = 255; break;
                case 253: shift = 235; break;
                case 254: shift = 185; break;
                default: shift = 225; break;
            }
            int mixed = seed ^ key;
            int evenMask = (mixed & 0xff) - shift;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((mixed & 0xffff) >>> 8) - shift;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                if (j % 2 == 0) {
                    chars[j] = (char) (c ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (c ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[j]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
