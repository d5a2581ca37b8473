package com.jetbrains.dotTrace;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

// Helper that decodes an obfuscated string from its packed key, caches the result,
// and returns its index.
public class EncryptedStrings {

  // Not final: no static initializer of the source assigns these tables, so they stay null and
  // every decode fails plainly when it is reached.
  /**
   * Typed Object because slots 3, 6, 10 and 18 hold Class objects, while every other slot written
   * here holds whatever decryptString returns. A reader must not assume one element type.
   * initSymbols writes slots 0 through 726, so the array needs at least 727 elements. With fewer,
   * an ArrayIndexOutOfBoundsException stops the fill part way.
   */
  private static Object[] cache;
  /**
   * Parallel to cache: classNames[i] is written only where cache[i] is a primitive Class, at
   * indices 3, 6, 10 and 18. Those writes need at least 19 elements. initSymbols writes no other
   * index of this array.
   */
  private static String[] classNames;

  private static String[] encodedStrings;
  private static String[] decodedStrings;

    /**
     * Unpacks a key into an index into the string tables. On first use it decodes the cached
     * String at that index into classNames. It returns the index in every case.
     */
    private static int resolveString(long value, long seedPart) {
        long v = value;
        // The seed is mirrored into the top and bottom 16 bits. If seedPart uses more than 16
        // bits, the two copies overlap. Example: 0x1234 becomes 0x1234000000001234.
        final long seed = seedPart << 48 | seedPart;
        int index;
        v = (v ^ seed);
        // The top 18 bits of v form the index, so it is never negative but can be up to 262143.
        // Both arrays must be at least that long for any key passed in.
        index = ((int) (v >>> 0x2e));
        // check if the string is already decoded
        String planted = classNames[index];
        if (planted != null) {
            return index;
        }
        final Object cached = cache[index];
        // If the entry is not a String, nothing is decoded and classNames[index] stays null.
        if (!(cached instanceof String)) {
            return index;
        }
        int first;
        // Bits 42 to 47 pick the offset. These overlap the two lowest index bits. The cases cover
        // 0 to 62, so default handles only 63.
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
            // The low 42 bits give six 7-bit fields, and key[0] comes from the highest one. Each
            // field has first subtracted, wrapping mod 128. Example: field 3 with first 5 gives
            // 126.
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
            final int k = key[i % key.length];
            // A zero key value ends decoding early, so the rest of the characters are kept
            // unchanged.
            if (k == 0) {
                break;
            }
            chars[i] = ((char) (chars[i] ^ k));
            i++;
        }
        // This is written only after all characters are processed, so a non-null entry is always
        // fully decoded.
        classNames[index] = new String(chars);
        return index;
    }


  // Fills the constant table; slots holding a primitive type also get an entry in classNames.
  private static void initSymbols() {
    {
      // Local alias of the static field. Every store below goes into that same array object, so
      // the results are seen through EncryptedStrings.cache.
      final Object[] cache = EncryptedStrings.cache;
      // Every call here follows one rule: the first argument is 0x350E XOR the slot index. Slot 0
      // gets 0x350E, slot 1 gets 0x350F and slot 2 gets 0x350C. The second argument always lies in
      // the signed 16-bit range -32768..32767, so a constant like 0xFFFF8636 is the negative int
      // -31178 rather than a large positive value. Calls run strictly in index order. If one
      // throws, this method leaves all later slots unassigned.
      cache[0] = decryptString(0x350E, 0xFFFF8636);
      cache[1] = decryptString(0x350F, 0x174C);
      cache[2] = decryptString(0x350C, 0x8DF);
      // Primitive slot: cache holds int.class itself. The decryptString result keyed for this
      // index, 0x350E ^ 3 = 0x350D, goes into classNames[3] instead of into cache.
      cache[3] = int.class;
      classNames[3] = decryptString(0x350D, 0xFFFF8469);
      cache[4] = decryptString(0x350A, 0x39DB);
      cache[5] = decryptString(0x350B, 0x76FE);
      // Same pattern for void.class at slot 6. Its key is 0x350E ^ 6 = 0x3508, and the result is
      // stored in classNames[6].
      cache[6] = void.class;
      classNames[6] = decryptString(0x3508, 0x7FD1);
      cache[7] = decryptString(0x3509, 0xFFFF81E9);
      cache[8] = decryptString(0x3506, 0x2B4D);
      cache[9] = decryptString(0x3507, 0xFFFFE342);
      // Same pattern for long.class at slot 10. Its key is 0x350E ^ 0xA = 0x3504, and the result
      // is stored in classNames[10].
      cache[10] = long.class;
      classNames[10] = decryptString(0x3504, 0x606F);
      cache[11] = decryptString(0x3505, 0xFFFF89F5);
      cache[12] = decryptString(0x3502, 0xFFFFEC54);
      cache[13] = decryptString(0x3503, 0x292D);
      cache[14] = decryptString(0x3500, 0xFFFFAC70);
      cache[15] = decryptString(0x3501, 0x4489);
      // At slot 16 the XOR reaches bit 4: 0x350E ^ 0x10 = 0x351E. From here on the keys step in
      // blocks of sixteen, with the low four bits permuted inside each block.
      cache[16] = decryptString(0x351E, 0x4E44);
      cache[17] = decryptString(0x351F, 0x30B2);
      // Same pattern for boolean.class at slot 18. Its key is 0x350E ^ 0x12 = 0x351C, and the
      // result is stored in classNames[18]. This is the highest classNames index written.
      cache[18] = boolean.class;
      classNames[18] = decryptString(0x351C, 0x5723);
      cache[19] = decryptString(0x351D, 0x27DA);
      cache[20] = decryptString(0x351A, 0xFFFFBDF8);
      cache[21] = decryptString(0x351B, 0xFFFFA8FD);
      cache[22] = decryptString(0x3518, 0xFFFFD58F);
      cache[23] = decryptString(0x3519, 0xFFFF90B9);
      cache[24] = decryptString(0x3516, 0xFFFFD7BC);
      cache[25] = decryptString(0x3517, 0x6520);
      cache[26] = decryptString(0x3514, 0x7B70);
      cache[27] = decryptString(0x3515, 0xFFFFEEAF);
      cache[28] = decryptString(0x3512, 0x5016);
      cache[29] = decryptString(0x3513, 0x17C4);
      cache[30] = decryptString(0x3510, 0x61CC);
      cache[31] = decryptString(0x3511, 0x4878);
      cache[32] = decryptString(0x352E, 0x2263);
      cache[33] = decryptString(0x352F, 0x71E);
      cache[34] = decryptString(0x352C, 0xFFFF8D84);
      cache[35] = decryptString(0x352D, 0xFFFFA34B);
      cache[36] = decryptString(0x352A, 0xFFFFDD96);
      cache[37] = decryptString(0x352B, 0xFFFFB9F5);
      cache[38] = decryptString(0x3528, 0xFFFFBCF6);
      cache[39] = decryptString(0x3529, 0xFFFFB3F1);
      cache[40] = decryptString(0x3526, 0xFFFFBA92);
      cache[41] = decryptString(0x3527, 0x4B87);
      cache[42] = decryptString(0x3524, 0x5DEA);
      cache[43] = decryptString(0x3525, 0x534D);
      cache[44] = decryptString(0x3522, 0x49C0);
      cache[45] = decryptString(0x3523, 0xE34);
      cache[46] = decryptString(0x3520, 0x537);
      cache[47] = decryptString(0x3521, 0x5E3);
      cache[48] = decryptString(0x353E, 0x2383);
      cache[49] = decryptString(0x353F, 0xFFFF9AD7);
      cache[50] = decryptString(0x353C, 0x433E);
      cache[51] = decryptString(0x353D, 0x7A7D);
      cache[52] = decryptString(0x353A, 0xFFFFB939);
      cache[53] = decryptString(0x353B, 0x4025);
      cache[54] = decryptString(0x3538, 0x7CCE);
      cache[55] = decryptString(0x3539, 0x4759);
      cache[56] = decryptString(0x3536, 0xFFFFAF28);
      cache[57] = decryptString(0x3537, 0xFFFFC100);
      cache[58] = decryptString(0x3534, 0x372D);
      cache[59] = decryptString(0x3535, 0xABC);
      cache[60] = decryptString(0x3532, 0x38BF);
      cache[61] = decryptString(0x3533, 0xFFFFEE20);
      cache[62] = decryptString(0x3530, 0x7C21);
      cache[63] = decryptString(0x3531, 0xFFFFDAA3);
      cache[64] = decryptString(0x354E, 0x356A);
      cache[65] = decryptString(0x354F, 0x1AE1);
      cache[66] = decryptString(0x354C, 0xFFFF9725);
      cache[67] = decryptString(0x354D, 0x3850);
      cache[68] = decryptString(0x354A, 0x518A);
      cache[69] = decryptString(0x354B, 0xFFFFFFB0);
      cache[70] = decryptString(0x3548, 0x22E5);
      cache[71] = decryptString(0x3549, 0x476C);
      cache[72] = decryptString(0x3546, 0x1C4E);
      cache[73] = decryptString(0x3547, 0x7D7C);
      cache[74] = decryptString(0x3544, 0xFFFFBB07);
      cache[75] = decryptString(0x3545, 0xFFFFDE3B);
      cache[76] = decryptString(0x3542, 0x680C);
      cache[77] = decryptString(0x3543, 0x7FE7);
      cache[78] = decryptString(0x3540, 0xFFFFD882);
      cache[79] = decryptString(0x3541, 0x6475);
      cache[80] = decryptString(0x355E, 0xFFFF9CF9);
      cache[81] = decryptString(0x355F, 0x210A);
      cache[82] = decryptString(0x355C, 0x5B35);
      cache[83] = decryptString(0x355D, 0xFFFFF907);
      cache[84] = decryptString(0x355A, 0xFFFFC247);
      cache[85] = decryptString(0x355B, 0xFFFFD40C);
      cache[86] = decryptString(0x3558, 0x48C5);
      cache[87] = decryptString(0x3559, 0x3BC6);
      cache[88] = decryptString(0x3556, 0x6598);
      cache[89] = decryptString(0x3557, 0xFFFF9883);
      cache[90] = decryptString(0x3554, 0xFFFFC627);
      cache[91] = decryptString(0x3555, 0x7523);
      cache[92] = decryptString(0x3552, 0x6F8D);
      cache[93] = decryptString(0x3553, 0x1B8F);
      cache[94] = decryptString(0x3550, 0x3455);
      cache[95] = decryptString(0x3551, 0xFFFFA591);
      cache[96] = decryptString(0x356E, 0x7230);
      cache[97] = decryptString(0x356F, 0xFFFF8803);
      cache[98] = decryptString(0x356C, 0xFFFF8083);
      cache[99] = decryptString(0x356D, 0xFFFFC226);
      cache[100] = decryptString(0x356A, 0xFFFFE1EA);
      cache[101] = decryptString(0x356B, 0x34F8);
      cache[102] = decryptString(0x3568, 0xFFFF89DD);
      cache[103] = decryptString(0x3569, 0x6A24);
      cache[104] = decryptString(0x3566, 0x4E77);
      cache[105] = decryptString(0x3567, 0x277);
      cache[106] = decryptString(0x3564, 0x27B9);
      cache[107] = decryptString(0x3565, 0xBCA);
      cache[108] = decryptString(0x3562, 0x22AA);
      cache[109] = decryptString(0x3563, 0x3B98);
      cache[110] = decryptString(0x3560, 0xFFFF859B);
      cache[111] = decryptString(0x3561, 0xFFFFA6EE);
      cache[112] = decryptString(0x357E, 0x4538);
      cache[113] = decryptString(0x357F, 0xFFFFEBBD);
      cache[114] = decryptString(0x357C, 0xFFFFDAB8);
      cache[115] = decryptString(0x357D, 0x6EB1);
      cache[116] = decryptString(0x357A, 0xFFFFA18E);
      cache[117] = decryptString(0x357B, 0x754F);
      cache[118] = decryptString(0x3578, 0x6EA1);
      cache[119] = decryptString(0x3579, 0xFFFF8613);
      cache[120] = decryptString(0x3576, 0xAEB);
      cache[121] = decryptString(0x3577, 0x59B9);
      cache[122] = decryptString(0x3574, 0xFFFF9E70);
      cache[123] = decryptString(0x3575, 0x4037);
      cache[124] = decryptString(0x3572, 0x88F);
      cache[125] = decryptString(0x3573, 0x5816);
      cache[126] = decryptString(0x3570, 0xFFFF800E);
      cache[127] = decryptString(0x3571, 0xFFFFB163);
      cache[128] = decryptString(0x358E, 0xFFFF8212);
      cache[129] = decryptString(0x358F, 0xFFFF90A5);
      cache[130] = decryptString(0x358C, 0xFFFFC67D);
      cache[131] = decryptString(0x358D, 0x68E0);
      cache[132] = decryptString(0x358A, 0xFFFFE78D);
      cache[133] = decryptString(0x358B, 0xFFFF8F51);
      cache[134] = decryptString(0x3588, 0x687D);
      cache[135] = decryptString(0x3589, 0x7304);
      cache[136] = decryptString(0x3586, 0xFFFF9459);
      cache[137] = decryptString(0x3587, 0xFFFFF19B);
      cache[138] = decryptString(0x3584, 0xFFFFE7A9);
      cache[139] = decryptString(0x3585, 0xFFFF9654);
      cache[140] = decryptString(0x3582, 0xFFFFCCFC);
      cache[141] = decryptString(0x3583, 0x4064);
      cache[142] = decryptString(0x3580, 0xFFFF95A3);
      cache[143] = decryptString(0x3581, 0xFFFFE37C);
      cache[144] = decryptString(0x359E, 0x5BC7);
      cache[145] = decryptString(0x359F, 0x1231);
      cache[146] = decryptString(0x359C, 0x7AC8);
      cache[147] = decryptString(0x359D, 0xFFFFF546);
      cache[148] = decryptString(0x359A, 0x7FC7);
      cache[149] = decryptString(0x359B, 0x316);
      cache[150] = decryptString(0x3598, 0xFFFFC751);
      cache[151] = decryptString(0x3599, 0xFFFFE67F);
      cache[152] = decryptString(0x3596, 0xFFFF9BEA);
      cache[153] = decryptString(0x3597, 0x471E);
      cache[154] = decryptString(0x3594, 0x1FD);
      cache[155] = decryptString(0x3595, 0x7D63);
      cache[156] = decryptString(0x3592, 0x5B06);
      cache[157] = decryptString(0x3593, 0x57A8);
      cache[158] = decryptString(0x3590, 0x30E7);
      cache[159] = decryptString(0x3591, 0xFFFFA84C);
      cache[160] = decryptString(0x35AE, 0x4AEA);
      cache[161] = decryptString(0x35AF, 0xFFFFD1A6);
      cache[162] = decryptString(0x35AC, 0x4F3C);
      cache[163] = decryptString(0x35AD, 0x2E61);
      cache[164] = decryptString(0x35AA, 0xFFFFBCD0);
      cache[165] = decryptString(0x35AB, 0xFFFFC208);
      cache[166] = decryptString(0x35A8, 0x7A66);
      cache[167] = decryptString(0x35A9, 0xFFFFFA8C);
      cache[168] = decryptString(0x35A6, 0xFFFFA8E2);
      cache[169] = decryptString(0x35A7, 0x2B0C);
      cache[170] = decryptString(0x35A4, 0x38B6);
      cache[171] = decryptString(0x35A5, 0xFFFFB7A6);
      cache[172] = decryptString(0x35A2, 0x3181);
      cache[173] = decryptString(0x35A3, 0x51E0);
      cache[174] = decryptString(0x35A0, 0xFFFF909C);
      cache[175] = decryptString(0x35A1, 0x55D4);
      cache[176] = decryptString(0x35BE, 0x5DFA);
      cache[177] = decryptString(0x35BF, 0x344B);
      cache[178] = decryptString(0x35BC, 0xFFFF8327);
      cache[179] = decryptString(0x35BD, 0xFFFFF8DD);
      cache[180] = decryptString(0x35BA, 0x36BD);
      cache[181] = decryptString(0x35BB, 0x649);
      cache[182] = decryptString(0x35B8, 0xFFFFC3F9);
      cache[183] = decryptString(0x35B9, 0xFFFFCB65);
      cache[184] = decryptString(0x35B6, 0xFFFFD3A2);
      cache[185] = decryptString(0x35B7, 0x5DF8);
      cache[186] = decryptString(0x35B4, 0xFFFFA8E5);
      cache[187] = decryptString(0x35B5, 0x2A1A);
      cache[188] = decryptString(0x35B2, 0x6479);
      cache[189] = decryptString(0x35B3, 0xFFFF9FA6);
      cache[190] = decryptString(0x35B0, 0xFFFF8FE5);
      cache[191] = decryptString(0x35B1, 0xFFFF824E);
      cache[192] = decryptString(0x35CE, 0xFFFF857F);
      cache[193] = decryptString(0x35CF, 0x7C93);
      cache[194] = decryptString(0x35CC, 0xFFFF9840);
      cache[195] = decryptString(0x35CD, 0xFFFFCE8D);
      cache[196] = decryptString(0x35CA, 0xFFFFF9BB);
      cache[197] = decryptString(0x35CB, 0xFFFFC4CC);
      cache[198] = decryptString(0x35C8, 0x2AA6);
      cache[199] = decryptString(0x35C9, 0x167B);
      cache[200] = decryptString(0x35C6, 0x2E7);
      cache[201] = decryptString(0x35C7, 0xFFFF9325);
      cache[202] = decryptString(0x35C4, 0xFFFF9967);
      cache[203] = decryptString(0x35C5, 0x3DA1);
      cache[204] = decryptString(0x35C2, 0x6FE1);
      cache[205] = decryptString(0x35C3, 0xFFFFA1C4);
      // Second arguments are not unique. 0xFFFFB163 appears at slots 127 and 206, and 0x1740 at
      // slots 422 and 550. Only the first argument differs across all slots, since XOR with
      // distinct indices gives distinct results.
      cache[206] = decryptString(0x35C0, 0xFFFFB163);
      cache[207] = decryptString(0x35C1, 0xFFFFEE5B);
      cache[208] = decryptString(0x35DE, 0xFFFF86C5);
      cache[209] = decryptString(0x35DF, 0x5FB3);
      cache[210] = decryptString(0x35DC, 0xFFFF876B);
      cache[211] = decryptString(0x35DD, 0x38AD);
      cache[212] = decryptString(0x35DA, 0x3791);
      cache[213] = decryptString(0x35DB, 0x53D);
      cache[214] = decryptString(0x35D8, 0xFFFFB8C3);
      cache[215] = decryptString(0x35D9, 0x4D8);
      cache[216] = decryptString(0x35D6, 0x4118);
      cache[217] = decryptString(0x35D7, 0xFFFFA92E);
      cache[218] = decryptString(0x35D4, 0xFFFFC60C);
      cache[219] = decryptString(0x35D5, 0xFFFFFEA5);
      cache[220] = decryptString(0x35D2, 0x6400);
      cache[221] = decryptString(0x35D3, 0x7457);
      cache[222] = decryptString(0x35D0, 0x37FB);
      cache[223] = decryptString(0x35D1, 0x7D76);
      cache[224] = decryptString(0x35EE, 0xFFFF9525);
      cache[225] = decryptString(0x35EF, 0xFFFFD0D4);
      cache[226] = decryptString(0x35EC, 0xFFFFA836);
      cache[227] = decryptString(0x35ED, 0xFFFFAA7C);
      cache[228] = decryptString(0x35EA, 0xFFFFB73B);
      cache[229] = decryptString(0x35EB, 0x6E31);
      cache[230] = decryptString(0x35E8, 0xFFFFB5DE);
      cache[231] = decryptString(0x35E9, 0x5233);
      cache[232] = decryptString(0x35E6, 0x3BA3);
      cache[233] = decryptString(0x35E7, 0x52A6);
      cache[234] = decryptString(0x35E4, 0x78AD);
      cache[235] = decryptString(0x35E5, 0xFFFFC2FD);
      cache[236] = decryptString(0x35E2, 0x2D);
      cache[237] = decryptString(0x35E3, 0x2671);
      cache[238] = decryptString(0x35E0, 0xFFFFE6EF);
      cache[239] = decryptString(0x35E1, 0x27B4);
      cache[240] = decryptString(0x35FE, 0x4D85);
      cache[241] = decryptString(0x35FF, 0xFFFFD8DD);
      cache[242] = decryptString(0x35FC, 0xFFFFB3BB);
      cache[243] = decryptString(0x35FD, 0x1D2A);
      cache[244] = decryptString(0x35FA, 0xFFFF8237);
      cache[245] = decryptString(0x35FB, 0x1EA6);
      cache[246] = decryptString(0x35F8, 0x77F5);
      cache[247] = decryptString(0x35F9, 0xACF);
      cache[248] = decryptString(0x35F6, 0xFFFFC748);
      cache[249] = decryptString(0x35F7, 0x6EE2);
      cache[250] = decryptString(0x35F4, 0xFFFFE09D);
      cache[251] = decryptString(0x35F5, 0xFFFFAA7E);
      cache[252] = decryptString(0x35F2, 0x827);
      cache[253] = decryptString(0x35F3, 0x25DC);
      cache[254] = decryptString(0x35F0, 0xFFFFF5C0);
      cache[255] = decryptString(0x35F1, 0xFFFFB487);
      // Slot 256 is 0x100, which flips bit 8 of the key: 0x350E ^ 0x100 = 0x340E. That is why the
      // first arguments drop from 0x35xx to 0x34xx here and stay there through slot 511.
      cache[256] = decryptString(0x340E, 0xFFFF9CB0);
      cache[257] = decryptString(0x340F, 0xFFFFB20C);
      cache[258] = decryptString(0x340C, 0xFFFFDBA1);
      cache[259] = decryptString(0x340D, 0xFFFFF4F2);
      cache[260] = decryptString(0x340A, 0xFFFF8511);
      cache[261] = decryptString(0x340B, 0x5959);
      cache[262] = decryptString(0x3408, 0x7A92);
      cache[263] = decryptString(0x3409, 0xFFFF82EB);
      cache[264] = decryptString(0x3406, 0x5417);
      cache[265] = decryptString(0x3407, 0xFFFFD5C1);
      cache[266] = decryptString(0x3404, 0x4A28);
      cache[267] = decryptString(0x3405, 0xFFFFADD0);
      cache[268] = decryptString(0x3402, 0xFFFFFD49);
      cache[269] = decryptString(0x3403, 0x4FAD);
      cache[270] = decryptString(0x3400, 0xFFFFDBA0);
      cache[271] = decryptString(0x3401, 0xFFFFC014);
      cache[272] = decryptString(0x341E, 0x4F3);
      cache[273] = decryptString(0x341F, 0x7797);
      cache[274] = decryptString(0x341C, 0x57B9);
      cache[275] = decryptString(0x341D, 0xFFFFD3E5);
      cache[276] = decryptString(0x341A, 0x2564);
      cache[277] = decryptString(0x341B, 0x442F);
      cache[278] = decryptString(0x3418, 0xFFFFDD00);
      cache[279] = decryptString(0x3419, 0xFFFFC1D6);
      cache[280] = decryptString(0x3416, 0x335B);
      cache[281] = decryptString(0x3417, 0x18DE);
      cache[282] = decryptString(0x3414, 0x663E);
      cache[283] = decryptString(0x3415, 0x6CDD);
      cache[284] = decryptString(0x3412, 0x274C);
      cache[285] = decryptString(0x3413, 0xFFFFC06C);
      cache[286] = decryptString(0x3410, 0x61BB);
      cache[287] = decryptString(0x3411, 0xFFFF8C97);
      cache[288] = decryptString(0x342E, 0x21DB);
      cache[289] = decryptString(0x342F, 0x4458);
      cache[290] = decryptString(0x342C, 0xFFFF9E7A);
      cache[291] = decryptString(0x342D, 0xFFFFEBDF);
      cache[292] = decryptString(0x342A, 0xFFFFF943);
      cache[293] = decryptString(0x342B, 0x2522);
      cache[294] = decryptString(0x3428, 0x2F);
      cache[295] = decryptString(0x3429, 0xFFFF8DF0);
      cache[296] = decryptString(0x3426, 0xFFFFA4F8);
      cache[297] = decryptString(0x3427, 0x634);
      cache[298] = decryptString(0x3424, 0x2EE5);
      cache[299] = decryptString(0x3425, 0x3C23);
      cache[300] = decryptString(0x3422, 0xFFFFA6AA);
      cache[301] = decryptString(0x3423, 0xFFFFC789);
      cache[302] = decryptString(0x3420, 0x5DDF);
      cache[303] = decryptString(0x3421, 0xFFFFA4DF);
      cache[304] = decryptString(0x343E, 0x3BDE);
      cache[305] = decryptString(0x343F, 0x7208);
      cache[306] = decryptString(0x343C, 0xFFFFEDDD);
      cache[307] = decryptString(0x343D, 0x2232);
      cache[308] = decryptString(0x343A, 0x44F6);
      cache[309] = decryptString(0x343B, 0x37CB);
      cache[310] = decryptString(0x3438, 0x1042);
      cache[311] = decryptString(0x3439, 0xFFFFA31D);
      cache[312] = decryptString(0x3436, 0x534C);
      cache[313] = decryptString(0x3437, 0xFFFF8357);
      cache[314] = decryptString(0x3434, 0xFFFFD0D3);
      cache[315] = decryptString(0x3435, 0xFFFFDD95);
      cache[316] = decryptString(0x3432, 0xFFFF8021);
      cache[317] = decryptString(0x3433, 0xFFFF8A71);
      cache[318] = decryptString(0x3430, 0xFFFFB4FF);
      cache[319] = decryptString(0x3431, 0x38D);
      cache[320] = decryptString(0x344E, 0x1930);
      cache[321] = decryptString(0x344F, 0xFFFFA9D8);
      cache[322] = decryptString(0x344C, 0xFFFF801D);
      cache[323] = decryptString(0x344D, 0xFFFF9965);
      cache[324] = decryptString(0x344A, 0x51BA);
      cache[325] = decryptString(0x344B, 0xFFFF9911);
      cache[326] = decryptString(0x3448, 0x4C65);
      cache[327] = decryptString(0x3449, 0xFFFF9527);
      cache[328] = decryptString(0x3446, 0xFFFFA99F);
      cache[329] = decryptString(0x3447, 0x4754);
      cache[330] = decryptString(0x3444, 0x50E2);
      cache[331] = decryptString(0x3445, 0x1408);
      cache[332] = decryptString(0x3442, 0xFFFFD2FE);
      cache[333] = decryptString(0x3443, 0x104);
      cache[334] = decryptString(0x3440, 0x4851);
      cache[335] = decryptString(0x3441, 0xFFFFCC2F);
      cache[336] = decryptString(0x345E, 0x2FDD);
      cache[337] = decryptString(0x345F, 0x3AD4);
      cache[338] = decryptString(0x345C, 0xFFFFD49E);
      cache[339] = decryptString(0x345D, 0x69ED);
      cache[340] = decryptString(0x345A, 0xFFFFD232);
      cache[341] = decryptString(0x345B, 0x71FA);
      cache[342] = decryptString(0x3458, 0xFFFFECF4);
      cache[343] = decryptString(0x3459, 0xFFFF953D);
      cache[344] = decryptString(0x3456, 0x5CDB);
      cache[345] = decryptString(0x3457, 0xFFFFDD38);
      cache[346] = decryptString(0x3454, 0x39B9);
      cache[347] = decryptString(0x3455, 0xFFFFE917);
      cache[348] = decryptString(0x3452, 0x7D13);
      cache[349] = decryptString(0x3453, 0xFFFFC0DF);
      cache[350] = decryptString(0x3450, 0xFFFFD2F6);
      cache[351] = decryptString(0x3451, 0x7509);
      cache[352] = decryptString(0x346E, 0xFFFFD8C1);
      cache[353] = decryptString(0x346F, 0x439D);
      cache[354] = decryptString(0x346C, 0xFFFFE9ED);
      cache[355] = decryptString(0x346D, 0x3085);
      cache[356] = decryptString(0x346A, 0x25E1);
      cache[357] = decryptString(0x346B, 0xFFFFDC6E);
      cache[358] = decryptString(0x3468, 0xFFFFC304);
      cache[359] = decryptString(0x3469, 0x3CCB);
      cache[360] = decryptString(0x3466, 0x545B);
      cache[361] = decryptString(0x3467, 0xFFFFD579);
      cache[362] = decryptString(0x3464, 0xFFFFFF57);
      cache[363] = decryptString(0x3465, 0x38A1);
      cache[364] = decryptString(0x3462, 0x674B);
      cache[365] = decryptString(0x3463, 0xFFFF8496);
      cache[366] = decryptString(0x3460, 0xFFFFDF88);
      cache[367] = decryptString(0x3461, 0xFFFFF6ED);
      cache[368] = decryptString(0x347E, 0x7093);
      cache[369] = decryptString(0x347F, 0xFFFF8CBC);
      cache[370] = decryptString(0x347C, 0x39CC);
      cache[371] = decryptString(0x347D, 0x2B20);
      cache[372] = decryptString(0x347A, 0x2B28);
      cache[373] = decryptString(0x347B, 0x1266);
      cache[374] = decryptString(0x3478, 0xFFFFEFF2);
      cache[375] = decryptString(0x3479, 0x4BF7);
      cache[376] = decryptString(0x3476, 0xFFFFDFFA);
      cache[377] = decryptString(0x3477, 0x53D0);
      cache[378] = decryptString(0x3474, 0xFFFFE010);
      cache[379] = decryptString(0x3475, 0xA0B);
      cache[380] = decryptString(0x3472, 0xFFFFC062);
      cache[381] = decryptString(0x3473, 0xFFFFC4F3);
      cache[382] = decryptString(0x3470, 0xFFFF94AB);
      cache[383] = decryptString(0x3471, 0x46D1);
      cache[384] = decryptString(0x348E, 0x2ABD);
      cache[385] = decryptString(0x348F, 0x4E24);
      cache[386] = decryptString(0x348C, 0xFFFF9A1F);
      cache[387] = decryptString(0x348D, 0x343B);
      cache[388] = decryptString(0x348A, 0x1438);
      cache[389] = decryptString(0x348B, 0x25E7);
      cache[390] = decryptString(0x3488, 0xFFFFD34C);
      cache[391] = decryptString(0x3489, 0x77E1);
      cache[392] = decryptString(0x3486, 0xFFFF8A8A);
      cache[393] = decryptString(0x3487, 0x61EA);
      cache[394] = decryptString(0x3484, 0xFFFFF4B5);
      cache[395] = decryptString(0x3485, 0xFFFFCEF9);
      cache[396] = decryptString(0x3482, 0xFFFF88F0);
      cache[397] = decryptString(0x3483, 0x4D0D);
      cache[398] = decryptString(0x3480, 0x6BC2);
      cache[399] = decryptString(0x3481, 0xFFFFFB83);
      cache[400] = decryptString(0x349E, 0x4DFA);
      cache[401] = decryptString(0x349F, 0xFFFF997A);
      cache[402] = decryptString(0x349C, 0x5CD);
      cache[403] = decryptString(0x349D, 0x5BA4);
      cache[404] = decryptString(0x349A, 0x26FF);
      cache[405] = decryptString(0x349B, 0xFFFFF1E4);
      cache[406] = decryptString(0x3498, 0xFFFFF884);
      cache[407] = decryptString(0x3499, 0x49EE);
      cache[408] = decryptString(0x3496, 0xFFFFB4DC);
      cache[409] = decryptString(0x3497, 0x1C5E);
      cache[410] = decryptString(0x3494, 0x666);
      cache[411] = decryptString(0x3495, 0xFFFFCDE6);
      cache[412] = decryptString(0x3492, 0x34A8);
      cache[413] = decryptString(0x3493, 0xFFFF9757);
      cache[414] = decryptString(0x3490, 0x178F);
      cache[415] = decryptString(0x3491, 0x7C0F);
      cache[416] = decryptString(0x34AE, 0x5D33);
      cache[417] = decryptString(0x34AF, 0x6AE7);
      cache[418] = decryptString(0x34AC, 0xFFFF9368);
      cache[419] = decryptString(0x34AD, 0x65B7);
      cache[420] = decryptString(0x34AA, 0x3D9F);
      cache[421] = decryptString(0x34AB, 0xFFFFD20B);
      cache[422] = decryptString(0x34A8, 0x1740);
      cache[423] = decryptString(0x34A9, 0x14FD);
      cache[424] = decryptString(0x34A6, 0x7702);
      cache[425] = decryptString(0x34A7, 0xD43);
      cache[426] = decryptString(0x34A4, 0x5672);
      cache[427] = decryptString(0x34A5, 0x206A);
      cache[428] = decryptString(0x34A2, 0x78BC);
      cache[429] = decryptString(0x34A3, 0x4C66);
      // 0xFFFF8000 is -32768 as an int. It is the lowest value in the signed 16-bit range that
      // every second argument in this method stays within.
      cache[430] = decryptString(0x34A0, 0xFFFF8000);
      cache[431] = decryptString(0x34A1, 0xFFFF951D);
      cache[432] = decryptString(0x34BE, 0xFFFFFF03);
      cache[433] = decryptString(0x34BF, 0x1063);
      cache[434] = decryptString(0x34BC, 0xFFFF9419);
      cache[435] = decryptString(0x34BD, 0xFFFFAFD5);
      cache[436] = decryptString(0x34BA, 0xFFFFA566);
      cache[437] = decryptString(0x34BB, 0x1F42);
      cache[438] = decryptString(0x34B8, 0x9D1);
      cache[439] = decryptString(0x34B9, 0xFFFFAD63);
      cache[440] = decryptString(0x34B6, 0xFFFFE7E4);
      cache[441] = decryptString(0x34B7, 0x67D5);
      cache[442] = decryptString(0x34B4, 0xFFFF87B4);
      cache[443] = decryptString(0x34B5, 0xFFFFBC83);
      cache[444] = decryptString(0x34B2, 0xFFFFC234);
      cache[445] = decryptString(0x34B3, 0x5DC1);
      cache[446] = decryptString(0x34B0, 0x2387);
      cache[447] = decryptString(0x34B1, 0x4AC6);
      cache[448] = decryptString(0x34CE, 0x5B3B);
      cache[449] = decryptString(0x34CF, 0x5FA6);
      cache[450] = decryptString(0x34CC, 0x3E4F);
      cache[451] = decryptString(0x34CD, 0x1ACA);
      cache[452] = decryptString(0x34CA, 0x42EB);
      cache[453] = decryptString(0x34CB, 0x3B06);
      cache[454] = decryptString(0x34C8, 0x678D);
      cache[455] = decryptString(0x34C9, 0xFFFFF5D6);
      cache[456] = decryptString(0x34C6, 0xFFFFB25D);
      cache[457] = decryptString(0x34C7, 0x3440);
      cache[458] = decryptString(0x34C4, 0xFFFFD4D6);
      cache[459] = decryptString(0x34C5, 0xFFFF9DBF);
      cache[460] = decryptString(0x34C2, 0x7ACA);
      cache[461] = decryptString(0x34C3, 0x70);
      cache[462] = decryptString(0x34C0, 0xDF0);
      cache[463] = decryptString(0x34C1, 0xFFFFFAE4);
      cache[464] = decryptString(0x34DE, 0xFFFFA8C0);
      cache[465] = decryptString(0x34DF, 0xFFFFA335);
      cache[466] = decryptString(0x34DC, 0x63E5);
      cache[467] = decryptString(0x34DD, 0xFFFFE684);
      cache[468] = decryptString(0x34DA, 0x78AF);
      cache[469] = decryptString(0x34DB, 0x7A9C);
      cache[470] = decryptString(0x34D8, 0xFFFFE5BB);
      cache[471] = decryptString(0x34D9, 0xFFFFDFC8);
      cache[472] = decryptString(0x34D6, 0xFFFFBB76);
      cache[473] = decryptString(0x34D7, 0x78C6);
      cache[474] = decryptString(0x34D4, 0xFFFFC659);
      cache[475] = decryptString(0x34D5, 0x5B44);
      cache[476] = decryptString(0x34D2, 0xFFFF8FC4);
      cache[477] = decryptString(0x34D3, 0xFFFF8123);
      cache[478] = decryptString(0x34D0, 0x3898);
      cache[479] = decryptString(0x34D1, 0xFFFFE6BC);
      cache[480] = decryptString(0x34EE, 0x5F44);
      cache[481] = decryptString(0x34EF, 0xFFFF94B8);
      cache[482] = decryptString(0x34EC, 0x5BED);
      cache[483] = decryptString(0x34ED, 0xD02);
      cache[484] = decryptString(0x34EA, 0x52);
      cache[485] = decryptString(0x34EB, 0x7569);
      cache[486] = decryptString(0x34E8, 0xFFFF8758);
      cache[487] = decryptString(0x34E9, 0xFFFFAD2D);
      cache[488] = decryptString(0x34E6, 0xFFFFABEB);
      cache[489] = decryptString(0x34E7, 0xFFFFE5C6);
      cache[490] = decryptString(0x34E4, 0xFFFFB4F9);
      cache[491] = decryptString(0x34E5, 0xFFFFE799);
      cache[492] = decryptString(0x34E2, 0x2094);
      cache[493] = decryptString(0x34E3, 0xFFFFE220);
      cache[494] = decryptString(0x34E0, 0x16BF);
      cache[495] = decryptString(0x34E1, 0xFFFFB1CD);
      cache[496] = decryptString(0x34FE, 0x1BE9);
      cache[497] = decryptString(0x34FF, 0xFFFF8DF6);
      cache[498] = decryptString(0x34FC, 0x308);
      cache[499] = decryptString(0x34FD, 0x2147);
      cache[500] = decryptString(0x34FA, 0x5CA);
      cache[501] = decryptString(0x34FB, 0x35FF);
      cache[502] = decryptString(0x34F8, 0xFFFFA6A7);
      cache[503] = decryptString(0x34F9, 0xFFFFFC16);
      cache[504] = decryptString(0x34F6, 0x5FA5);
      cache[505] = decryptString(0x34F7, 0xFFFFF176);
      cache[506] = decryptString(0x34F4, 0x367A);
      cache[507] = decryptString(0x34F5, 0xFFFF804E);
      cache[508] = decryptString(0x34F2, 0xFFFFB2D3);
      cache[509] = decryptString(0x34F3, 0x65C5);
      cache[510] = decryptString(0x34F0, 0xFFFFF7AC);
      cache[511] = decryptString(0x34F1, 0xFFFFC78E);
      // Slot 512 is 0x200, so the key becomes 0x350E ^ 0x200 = 0x370E. The 0x37xx keys continue to
      // the end of the table.
      cache[512] = decryptString(0x370E, 0xFFFF8814);
      cache[513] = decryptString(0x370F, 0xFFFF91DE);
      cache[514] = decryptString(0x370C, 0xFFFFAA18);
      cache[515] = decryptString(0x370D, 0x4606);
      cache[516] = decryptString(0x370A, 0xFFFFFC09);
      cache[517] = decryptString(0x370B, 0x781F);
      cache[518] = decryptString(0x3708, 0x5C0F);
      cache[519] = decryptString(0x3709, 0x7400);
      cache[520] = decryptString(0x3706, 0x728F);
      cache[521] = decryptString(0x3707, 0xFFFFD5E1);
      cache[522] = decryptString(0x3704, 0xFFFFB6EF);
      cache[523] = decryptString(0x3705, 0x5BCF);
      cache[524] = decryptString(0x3702, 0xFFFFE13D);
      cache[525] = decryptString(0x3703, 0x6B4E);
      cache[526] = decryptString(0x3700, 0xFFFFA9FD);
      cache[527] = decryptString(0x3701, 0xFFFFFE7A);
      cache[528] = decryptString(0x371E, 0xFFFF91D1);
      cache[529] = decryptString(0x371F, 0x7423);
      cache[530] = decryptString(0x371C, 0x2096);
      cache[531] = decryptString(0x371D, 0xFFFFD788);
      cache[532] = decryptString(0x371A, 0x7E58);
      cache[533] = decryptString(0x371B, 0x43CC);
      cache[534] = decryptString(0x3718, 0x4A46);
      cache[535] = decryptString(0x3719, 0xFFFFB27C);
      cache[536] = decryptString(0x3716, 0xFFFFD0AA);
      cache[537] = decryptString(0x3717, 0x690C);
      cache[538] = decryptString(0x3714, 0xFFFFC14C);
      cache[539] = decryptString(0x3715, 0x62F6);
      cache[540] = decryptString(0x3712, 0x60E6);
      cache[541] = decryptString(0x3713, 0xFFFFDEF6);
      cache[542] = decryptString(0x3710, 0x20F9);
      cache[543] = decryptString(0x3711, 0x4A4E);
      cache[544] = decryptString(0x372E, 0xFFFFD890);
      cache[545] = decryptString(0x372F, 0x1422);
      cache[546] = decryptString(0x372C, 0xFFFFEE74);
      cache[547] = decryptString(0x372D, 0xFFFFF813);
      cache[548] = decryptString(0x372A, 0xFFFFDC27);
      cache[549] = decryptString(0x372B, 0xFFFFF8BF);
      cache[550] = decryptString(0x3728, 0x1740);
      cache[551] = decryptString(0x3729, 0xFFFFF29B);
      cache[552] = decryptString(0x3726, 0x1A21);
      cache[553] = decryptString(0x3727, 0xFFFF9307);
      cache[554] = decryptString(0x3724, 0xFFFF8F99);
      cache[555] = decryptString(0x3725, 0xFFFF9DD6);
      cache[556] = decryptString(0x3722, 0x777B);
      cache[557] = decryptString(0x3723, 0xFFFFC70D);
      cache[558] = decryptString(0x3720, 0xFFFFB065);
      cache[559] = decryptString(0x3721, 0x6F47);
      cache[560] = decryptString(0x373E, 0xC14);
      cache[561] = decryptString(0x373F, 0xFFFFC862);
      cache[562] = decryptString(0x373C, 0xFFFFE5DB);
      cache[563] = decryptString(0x373D, 0x5219);
      cache[564] = decryptString(0x373A, 0x4E10);
      cache[565] = decryptString(0x373B, 0x1A63);
      cache[566] = decryptString(0x3738, 0x282E);
      cache[567] = decryptString(0x3739, 0x1EE9);
      cache[568] = decryptString(0x3736, 0xFFFF9E28);
      cache[569] = decryptString(0x3737, 0x7C24);
      cache[570] = decryptString(0x3734, 0xFFFFDEF0);
      cache[571] = decryptString(0x3735, 0x108B);
      cache[572] = decryptString(0x3732, 0x6C32);
      cache[573] = decryptString(0x3733, 0x1723);
      cache[574] = decryptString(0x3730, 0x3830);
      cache[575] = decryptString(0x3731, 0xFFFFD6A9);
      cache[576] = decryptString(0x374E, 0xFFFFF63D);
      cache[577] = decryptString(0x374F, 0x2FC2);
      cache[578] = decryptString(0x374C, 0x34D4);
      cache[579] = decryptString(0x374D, 0x1530);
      cache[580] = decryptString(0x374A, 0x4EE9);
      cache[581] = decryptString(0x374B, 0x50D5);
      cache[582] = decryptString(0x3748, 0x7298);
      cache[583] = decryptString(0x3749, 0x46D0);
      cache[584] = decryptString(0x3746, 0xFFFF9B5A);
      cache[585] = decryptString(0x3747, 0x6907);
      cache[586] = decryptString(0x3744, 0xA23);
      cache[587] = decryptString(0x3745, 0xFFFFC0CE);
      cache[588] = decryptString(0x3742, 0x41BC);
      cache[589] = decryptString(0x3743, 0xFFFFD961);
      cache[590] = decryptString(0x3740, 0xFFFFB597);
      cache[591] = decryptString(0x3741, 0x2915);
      cache[592] = decryptString(0x375E, 0x284);
      cache[593] = decryptString(0x375F, 0xFFFFD7D8);
      cache[594] = decryptString(0x375C, 0xFFFFE9DE);
      cache[595] = decryptString(0x375D, 0x32E1);
      cache[596] = decryptString(0x375A, 0x32A1);
      cache[597] = decryptString(0x375B, 0xFFFFD030);
      cache[598] = decryptString(0x3758, 0xF3A);
      cache[599] = decryptString(0x3759, 0xFFFFF6FC);
      cache[600] = decryptString(0x3756, 0x8CC);
      cache[601] = decryptString(0x3757, 0x7C18);
      cache[602] = decryptString(0x3754, 0xCCC);
      cache[603] = decryptString(0x3755, 0xFFFF88DA);
      cache[604] = decryptString(0x3752, 0x79F5);
      cache[605] = decryptString(0x3753, 0x5DC1);
      cache[606] = decryptString(0x3750, 0xFFFFB70A);
      cache[607] = decryptString(0x3751, 0x4E55);
      cache[608] = decryptString(0x376E, 0x745A);
      cache[609] = decryptString(0x376F, 0x6219);
      cache[610] = decryptString(0x376C, 0xFFFF8902);
      cache[611] = decryptString(0x376D, 0xFFFF88FC);
      cache[612] = decryptString(0x376A, 0xFFFF8099);
      cache[613] = decryptString(0x376B, 0x441A);
      cache[614] = decryptString(0x3768, 0xFFFFD1B3);
      cache[615] = decryptString(0x3769, 0x73AE);
      cache[616] = decryptString(0x3766, 0xFFFF9997);
      cache[617] = decryptString(0x3767, 0xFFFF8337);
      cache[618] = decryptString(0x3764, 0x2771);
      cache[619] = decryptString(0x3765, 0x4557);
      cache[620] = decryptString(0x3762, 0x107E);
      cache[621] = decryptString(0x3763, 0xFFFF8E36);
      cache[622] = decryptString(0x3760, 0xFFFFD202);
      cache[623] = decryptString(0x3761, 0xFFFF9570);
      cache[624] = decryptString(0x377E, 0xA1C);
      cache[625] = decryptString(0x377F, 0xFFFFE094);
      cache[626] = decryptString(0x377C, 0xFFFFA162);
      cache[627] = decryptString(0x377D, 0x158D);
      cache[628] = decryptString(0x377A, 0x3DB3);
      cache[629] = decryptString(0x377B, 0x1796);
      cache[630] = decryptString(0x3778, 0x7CF3);
      cache[631] = decryptString(0x3779, 0xFFFFF52A);
      cache[632] = decryptString(0x3776, 0x4316);
      cache[633] = decryptString(0x3777, 0x6377);
      cache[634] = decryptString(0x3774, 0xFFFFD462);
      cache[635] = decryptString(0x3775, 0x12D4);
      cache[636] = decryptString(0x3772, 0x299);
      cache[637] = decryptString(0x3773, 0xFFFF9C05);
      cache[638] = decryptString(0x3770, 0xFFFFE3A8);
      cache[639] = decryptString(0x3771, 0xC02);
      cache[640] = decryptString(0x378E, 0xACA);
      cache[641] = decryptString(0x378F, 0x5828);
      cache[642] = decryptString(0x378C, 0xFFFFB48E);
      cache[643] = decryptString(0x378D, 0xFFFFA3C8);
      cache[644] = decryptString(0x378A, 0xFDA);
      cache[645] = decryptString(0x378B, 0xFFFF8867);
      cache[646] = decryptString(0x3788, 0xFFFF880E);
      cache[647] = decryptString(0x3789, 0xFFFF81D5);
      cache[648] = decryptString(0x3786, 0xFFFF931B);
      cache[649] = decryptString(0x3787, 0xAA4);
      cache[650] = decryptString(0x3784, 0xFFFFD730);
      cache[651] = decryptString(0x3785, 0x3C93);
      cache[652] = decryptString(0x3782, 0x4726);
      cache[653] = decryptString(0x3783, 0x3274);
      cache[654] = decryptString(0x3780, 0xFFFFCAE5);
      cache[655] = decryptString(0x3781, 0x49FE);
      cache[656] = decryptString(0x379E, 0xFFFFE04A);
      cache[657] = decryptString(0x379F, 0xFFFF995A);
      cache[658] = decryptString(0x379C, 0x4467);
      cache[659] = decryptString(0x379D, 0xFFFF8AB6);
      cache[660] = decryptString(0x379A, 0x422C);
      cache[661] = decryptString(0x379B, 0x1AAE);
      cache[662] = decryptString(0x3798, 0x3159);
      cache[663] = decryptString(0x3799, 0xFFFFB352);
      cache[664] = decryptString(0x3796, 0x1D8B);
      cache[665] = decryptString(0x3797, 0x5216);
      cache[666] = decryptString(0x3794, 0xFFFFCB1E);
      cache[667] = decryptString(0x3795, 0xFFFFE197);
      cache[668] = decryptString(0x3792, 0x18A5);
      cache[669] = decryptString(0x3793, 0x5B06);
      cache[670] = decryptString(0x3790, 0x75A7);
      cache[671] = decryptString(0x3791, 0xFFFFAE2E);
      cache[672] = decryptString(0x37AE, 0x6BC4);
      cache[673] = decryptString(0x37AF, 0x65DE);
      cache[674] = decryptString(0x37AC, 0x6613);
      cache[675] = decryptString(0x37AD, 0x696A);
      cache[676] = decryptString(0x37AA, 0x3941);
      cache[677] = decryptString(0x37AB, 0xFFFFC51F);
      cache[678] = decryptString(0x37A8, 0x4F41);
      cache[679] = decryptString(0x37A9, 0x558D);
      cache[680] = decryptString(0x37A6, 0xFFFFB9DF);
      cache[681] = decryptString(0x37A7, 0x7668);
      cache[682] = decryptString(0x37A4, 0x467E);
      cache[683] = decryptString(0x37A5, 0x22DB);
      cache[684] = decryptString(0x37A2, 0xFFFFAD69);
      cache[685] = decryptString(0x37A3, 0xFFFF90B5);
      cache[686] = decryptString(0x37A0, 0x3276);
      cache[687] = decryptString(0x37A1, 0x4C37);
      cache[688] = decryptString(0x37BE, 0xFFFF8148);
      cache[689] = decryptString(0x37BF, 0x1CA);
      cache[690] = decryptString(0x37BC, 0xFFFF9D8E);
      cache[691] = decryptString(0x37BD, 0xFFFFFFDD);
      cache[692] = decryptString(0x37BA, 0x7ABB);
      cache[693] = decryptString(0x37BB, 0xFFFFDAA3);
      cache[694] = decryptString(0x37B8, 0xFFFFF8E0);
      cache[695] = decryptString(0x37B9, 0x4DB);
      cache[696] = decryptString(0x37B6, 0xFFFF98C9);
      cache[697] = decryptString(0x37B7, 0x1416);
      cache[698] = decryptString(0x37B4, 0xFFFFCA71);
      cache[699] = decryptString(0x37B5, 0x5B16);
      cache[700] = decryptString(0x37B2, 0xFFFFB127);
      cache[701] = decryptString(0x37B3, 0x5E8B);
      cache[702] = decryptString(0x37B0, 0x2318);
      cache[703] = decryptString(0x37B1, 0xFFFFE9F0);
      cache[704] = decryptString(0x37CE, 0x3F83);
      cache[705] = decryptString(0x37CF, 0xFFFFF45B);
      cache[706] = decryptString(0x37CC, 0x1A30);
      cache[707] = decryptString(0x37CD, 0x70D2);
      cache[708] = decryptString(0x37CA, 0xFFFFB996);
      cache[709] = decryptString(0x37CB, 0x7D8E);
      cache[710] = decryptString(0x37C8, 0x5BC1);
      cache[711] = decryptString(0x37C9, 0xFFFFF04B);
      cache[712] = decryptString(0x37C6, 0x2DD8);
      cache[713] = decryptString(0x37C7, 0xFFFFF529);
      cache[714] = decryptString(0x37C4, 0x7BCE);
      cache[715] = decryptString(0x37C5, 0x20E6);
      cache[716] = decryptString(0x37C2, 0xFFFFF587);
      cache[717] = decryptString(0x37C3, 0x517);
      cache[718] = decryptString(0x37C0, 0x54BC);
      cache[719] = decryptString(0x37C1, 0xFFFFEAB4);
      cache[720] = decryptString(0x37DE, 0x3C81);
      cache[721] = decryptString(0x37DF, 0x2465);
      cache[722] = decryptString(0x37DC, 0xFFFFE482);
      cache[723] = decryptString(0x37DD, 0x35FE);
      cache[724] = decryptString(0x37DA, 0x508B);
      cache[725] = decryptString(0x37DB, 0xFFFFF655);
      // Last slot written. Index 726 is 0x2D6, and 0x350E ^ 0x2D6 = 0x37D8, matching the first
      // argument. This highest index is what sets the 727-element minimum for cache.
      cache[726] = decryptString(0x37D8, 0x4944);
    }
  }

	private static Class loadClass(long encodedClassName, long key) {
		int idx = resolveString(encodedClassName, key);
		Object obj = cache[idx];
		try {
			if (obj instanceof String) {
				Class clazz = Class.forName(classNames[idx]);
				cache[idx] = clazz;
				return clazz;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		return (Class) obj;
	}

	private static Field findDeclaredField(Class currentClass, String fname, Class ftype) {
		// 1. try to find in this class
		Field[] fields = currentClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(fname) && fields[i].getType() == ftype) {
				return fields[i];
			}
		}

		return null;
	}

	private static Field findFieldInHierarchy(Class currentClass, String fname, Class ftype) {
		// 1. try to find in this class
		Field f = findDeclaredField(currentClass, fname, ftype);
		if (f != null)
			return f;

		// 2. try to find in this class's interface
		Class[] interfaces = currentClass.getInterfaces();
		if (interfaces != null) {
			for (int j = 0; j < interfaces.length; j++) {
				f = findFieldInHierarchy(interfaces[j], fname, ftype);
				if (f != null)
					return f;
			}
		}

		return null;

	}

	public static Field resolveField(long ownerClassName, long key) {
		int idx = resolveString(ownerClassName, key);
		Object obj = cache[idx];
		if (obj instanceof String) {
			String s = classNames[idx];
			int dbl = s.indexOf('\u0008');
			Class clazz = loadClass(Long.parseLong(s.substring(0, dbl), 36), 0);
			int dbl2 = s.indexOf('\u0008', dbl + 1);
			String fname = s.substring(dbl + 1, dbl2);
			Class ftype = loadClass(Long.parseLong(s.substring(dbl2 + 1), 36), 0);
			Field f = null;
			Class currentClass = clazz;
			do {
				f = findDeclaredField(currentClass, fname, ftype);
				if (f != null) {
					cache[idx] = f;
					return f;
				}

				// 2. try to find in this class's interface
				Class[] interfaces = currentClass.getInterfaces();
				if (interfaces != null) {
					for (int j = 0; j < interfaces.length; j++) {
						Field f2 = findFieldInHierarchy(interfaces[j], fname, ftype);
						if (f2 != null) {
							cache[idx] = f2;
							return f2;
						}
					}
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null)
					currentClass = loadClass(1682468689832460L, 0);
			} while (true);

			StringBuffer sb = new StringBuffer();
			sb.append("NoSuchFieldException in ").append(clazz.getName()).append(' ').append(ftype.getName()).append(' ')
					.append(fname);
			throw new RuntimeException(sb.toString());
		} else {
			return (Field) obj;
		}
	}

	private static Method findDeclaredMethod(Class currentClass, String mname, Class rtype, int paramCount,
			Class[] params) {
		Method[] methods = currentClass.getDeclaredMethods();
		methods_in_declared_class: for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(mname) && methods[i].getReturnType() == rtype) {
				Class[] declaredParams = methods[i].getParameterTypes();
				if (declaredParams.length == paramCount) {
					for (int j = 0; j < paramCount; j++)
						if (declaredParams[j] != params[j])
							continue methods_in_declared_class;

					return methods[i];
				}
			}
		}

		return null;
	}

	private static Method findMethodInHierarchy(Class currentClass, String mname, Class rtype, int paramCount,
			Class[] params) {
		// 1. check in this class
		Method m = findDeclaredMethod(currentClass, mname, rtype, paramCount, params);
		if (m != null)
			return m;

		// 2. check in its interfaces
		Class[] interfaces = currentClass.getInterfaces();
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				Class iface = interfaces[i];
				m = findMethodInHierarchy(iface, mname, rtype, paramCount, params);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	public static Method resolveMethod(long ownerClassName, long key) {
		int idx = resolveString(ownerClassName, key);
		Object obj = cache[idx];
		if (obj instanceof String) {
			String s = classNames[idx];
			int dbl = s.indexOf('\u0008');
			Class clazz = loadClass(Long.parseLong(s.substring(0, dbl), 36), 0);
			int dbl2 = s.indexOf('\u0008', dbl + 1);
			String mname = s.substring(dbl + 1, dbl2);
			// number of separators following the method name
			int signatureSize = -1;
			int sep = dbl2;
			do {
				signatureSize++;
				sep++;
			} while ((sep = s.indexOf('\u0008', sep)) > -1);
			Class[] params = new Class[signatureSize - 1];
			Class rtype = null;
			int startIdx = dbl2 + 1;
			for (int j = 0; j < signatureSize; j++) {
				int end = s.indexOf('\u0008', startIdx);
				rtype = loadClass(Long.parseLong(s.substring(startIdx, end), 36), 0);
				if (j < params.length)
					params[j] = rtype;
				startIdx = end + 1;
			}
			Method m = null;
			Class currentClass = clazz;
			do {
				// 1. try to find in this class
				m = findDeclaredMethod(currentClass, mname, rtype, params.length, params);
				if (m != null) {
					cache[idx] = m;
					return m;
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null) {
					loadClass(1682468689832460L, 0);
					break;
				}

			} while (true);

			currentClass = clazz;
			do {
				// 2. try to find in this class's interface
				Class[] interfaces = currentClass.getInterfaces();
				if (interfaces != null) {
					for (int i = 0; i < interfaces.length; i++) {
						Class iface = interfaces[i];
						m = findMethodInHierarchy(iface, mname, rtype, params.length, params);
						if (m != null) {
							cache[idx] = m;
							return m;
						}
					}
				}

				if (currentClass.getName().equals("java.lang.Object"))
					break;

				currentClass = currentClass.getSuperclass();
				if (currentClass == null)
					currentClass = loadClass(1682468689832460L, 0);

			} while (true);

			StringBuffer sb = new StringBuffer();
			sb.append("NoSuchMethodException in ").append(clazz.getName()).append(' ').append(rtype.getName())
					.append(' ').append(mname).append('(');
			for (int i = 0; i < params.length;) {
				sb.append(params[i].getName());
				if (++i < params.length)
					sb.append(", ");
			}

			sb.append(')');
			throw new RuntimeException(sb.toString());
		} else {
			return (Method) obj;
		}
	}

	public static MethodHandle resolveHandle(MethodHandles.Lookup lookup, MutableCallSite cs, String methodName,
			MethodType methodType, long encClassName, long key) {
		char marker = methodName.charAt(0);
		Field field = null;
		Method method = null;
		try {
			MethodHandle mh = null;
			if (marker == 'e' || marker == 0xE0 || marker == 0xF2 || marker == 0xCF) {
				field = resolveField(encClassName, key);
				Class ownerType = field.getDeclaringClass();
				String fname = field.getName();
				Class ftype = field.getType();
				if (marker == 'e') {
					mh = lookup.findGetter(ownerType, fname, ftype);
				} else if (marker == 0xE0) {
					mh = lookup.findSetter(ownerType, fname, ftype);
				} else if (marker == 0xF2) {
					mh = lookup.findStaticGetter(ownerType, fname, ftype);
				} else {
					mh = lookup.findStaticSetter(ownerType, fname, ftype);
				}
			} else {
				method = resolveMethod(encClassName, key);
				Class ownerType = method.getDeclaringClass();
				String mname = method.getName();
				MethodType mt = MethodType.methodType(method.getReturnType(), method.getParameterTypes());
				if (marker == 0xDE) {
					mh = lookup.findVirtual(ownerType, mname, mt);
				} else if (marker == 0xFB) {
					mh = lookup.findStatic(ownerType, mname, mt);
				} else {
					mh = lookup.findSpecial(ownerType, mname, mt, ownerType);
				}
			}

			return MethodHandles.dropArguments(mh, methodType.parameterCount() - 2, long.class, long.class);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(e.getClass().getName()).append(" : ")
					.append(field != null ? field.toString() : (method != null ? method.toString() : " null "))
					.append(" : ").append(e.toString());
			throw new RuntimeException(sb.toString());
		}
	}

	public static Object linkAndInvoke(MethodHandles.Lookup lookup, MutableCallSite cs, String methodName,
			MethodType methodType, Object[] args) throws Throwable {
		long l1 = ((Long) args[args.length - 2]).longValue();
		long l2 = ((Long) args[args.length - 2 + 1]).longValue();
		MethodHandle mh = resolveHandle(lookup, cs, methodName, methodType, l1, l2);
		cs.setTarget(MethodHandles.explicitCastArguments(mh, methodType));
		return mh.asSpreader(Object[].class, args.length).invoke(args);
	}

	public static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
		MutableCallSite cs = new MutableCallSite(methodType);
		try {
			MethodHandle initialTarget = MethodHandles.insertArguments(
					linkHandle().asCollector(Object[].class, methodType.parameterCount()), 0, lookup, cs,
					methodName, methodType);
			cs.setTarget(MethodHandles.explicitCastArguments(initialTarget, methodType));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("com/jetbrains/dotTrace/w").append(" : ")
					.append(methodName).append(" : ").append(methodType.toString()).toString(), e);
		}
		return cs;
	}


	// Returns the decrypted string at the given index.
	private static String decryptString(int index, int auth)
	{
		// Callers pass the index XORed with 0x350e; this undoes it and keeps 16 bits, so 0x350f
		// maps to index 1. The result must be within both arrays, or an
		// ArrayIndexOutOfBoundsException is thrown.
		index = (index ^ 0x350e) & 0xffff;
		// Decoding is deterministic, so two threads racing here both store equal interned strings.
		if (decodedStrings[index] == null)
		{
			// An empty encoded string fails at chars[0] with ArrayIndexOutOfBoundsException.
			char[] chars = encodedStrings[index].toCharArray();

			// The first character selects the seed for both keys.
			int seed;
			// Only the low 8 bits of the first character choose the seed, so characters above 0xff
			// share seeds with lower ones. Masked value 255 takes the default branch. This
			// character is also decoded by the loop below and stays in the result.
			switch (chars[0] & 0xff)
			{
				case 0: seed = 13; break;
				case 1: seed = 36; break;
				case 2: seed = 31; break;
				case 3: seed = 253; break;
				case 4: seed = 223; break;
				case 5: seed = 141; break;
				case 6: seed = 75; break;
				case 7: seed = 108; break;
				case 8: seed = 18; break;
				case 9: seed = 179; break;
				case 10: seed = 40; break;
				case 11: seed = 168; break;
				case 12: seed = 205; break;
				case 13: seed = 82; break;
				case 14: seed = 186; break;
				case 15: seed = 58; break;
				case 16: seed = 69; break;
				case 17: seed = 55; break;
				case 18: seed = 135; break;
				case 19: seed = 232; break;
				case 20: seed = 182; break;
				case 21: seed = 184; break;
				case 22: seed = 189; break;
				case 23: seed = 124; break;
				case 24: seed = 17; break;
				case 25: seed = 16; break;
				case 26: seed = 238; break;
				case 27: seed = 191; break;
				case 28: seed = 88; break;
				case 29: seed = 95; break;
				case 30: seed = 119; break;
				case 31: seed = 202; break;
				case 32: seed = 133; break;
				case 33: seed = 9; break;
				case 34: seed = 105; break;
				case 35: seed = 250; break;
				case 36: seed = 208; break;
				case 37: seed = 244; break;
				case 38: seed = 129; break;
				case 39: seed = 110; break;
				case 40: seed = 11; break;
				case 41: seed = 12; break;
				case 42: seed = 106; break;
				case 43: seed = 237; break;
				case 44: seed = 235; break;
				case 45: seed = 196; break;
				case 46: seed = 231; break;
				case 47: seed = 130; break;
				case 48: seed = 15; break;
				case 49: seed = 131; break;
				case 50: seed = 30; break;
				case 51: seed = 149; break;
				case 52: seed = 152; break;
				case 53: seed = 45; break;
				case 54: seed = 145; break;
				case 55: seed = 104; break;
				case 56: seed = 103; break;
				case 57: seed = 148; break;
				case 58: seed = 14; break;
				case 59: seed = 90; break;
				case 60: seed = 156; break;
				case 61: seed = 243; break;
				case 62: seed = 200; break;
				case 63: seed = 177; break;
				case 64: seed = 198; break;
				case 65: seed = 164; break;
				case 66: seed = 206; break;
				case 67: seed = 190; break;
				case 68: seed = 247; break;
				case 69: seed = 162; break;
				case 70: seed = 158; break;
				case 71: seed = 172; break;
				case 72: seed = 185; break;
				case 73: seed = 210; break;
				case 74: seed = 116; break;
				case 75: seed = 63; break;
				case 76: seed = 228; break;
				case 77: seed = 193; break;
				case 78: seed = 59; break;
				case 79: seed = 153; break;
				case 80: seed = 60; break;
				case 81: seed = 204; break;
				case 82: seed = 21; break;
				case 83: seed = 48; break;
				case 84: seed = 178; break;
				case 85: seed = 140; break;
				case 86: seed = 34; break;
				case 87: seed = 201; break;
				case 88: seed = 61; break;
				case 89: seed = 181; break;
				case 90: seed = 194; break;
				case 91: seed = 171; break;
				case 92: seed = 41; break;
				case 93: seed = 84; break;
				case 94: seed = 102; break;
				case 95: seed = 187; break;
				case 96: seed = 151; break;
				case 97: seed = 212; break;
				case 98: seed = 80; break;
				case 99: seed = 29; break;
				case 100: seed = 38; break;
				case 101: seed = 6; break;
				case 102: seed = 46; break;
				case 103: seed = 227; break;
				case 104: seed = 188; break;
				case 105: seed = 50; break;
				case 106: seed = 37; break;
				case 107: seed = 218; break;
				case 108: seed = 33; break;
				case 109: seed = 1; break;
				case 110: seed = 251; break;
				case 111: seed = 132; break;
				case 112: seed = 175; break;
				case 113: seed = 245; break;
				case 114: seed = 166; break;
				case 115: seed = 107; break;
				case 116: seed = 71; break;
				case 117: seed = 101; break;
				case 118: seed = 126; break;
				case 119: seed = 92; break;
				case 120: seed = 49; break;
				case 121: seed = 169; break;
				case 122: seed = 74; break;
				case 123: seed = 213; break;
				case 124: seed = 72; break;
				case 125: seed = 234; break;
				case 126: seed = 97; break;
				case 127: seed = 85; break;
				case 128: seed = 4; break;
				case 129: seed = 27; break;
				case 130: seed = 83; break;
				case 131: seed = 224; break;
				case 132: seed = 120; break;
				case 133: seed = 54; break;
				case 134: seed = 209; break;
				case 135: seed = 112; break;
				case 136: seed = 154; break;
				case 137: seed = 220; break;
				case 138: seed = 134; break;
				case 139: seed = 173; break;
				case 140: seed = 143; break;
				case 141: seed = 76; break;
				case 142: seed = 214; break;
				case 143: seed = 5; break;
				case 144: seed = 117; break;
				case 145: seed = 176; break;
				case 146: seed = 99; break;
				case 147: seed = 39; break;
				case 148: seed = 56; break;
				case 149: seed = 64; break;
				case 150: seed = 91; break;
				case 151: seed = 207; break;
				case 152: seed = 138; break;
				case 153: seed = 25; break;
				case 154: seed = 230; break;
				case 155: seed = 77; break;
				case 156: seed = 159; break;
				case 157: seed = 67; break;
				case 158: seed = 174; break;
				case 159: seed = 57; break;
				case 160: seed = 3; break;
				case 161: seed = 255; break;
				case 162: seed = 10; break;
				case 163: seed = 160; break;
				case 164: seed = 197; break;
				case 165: seed = 139; break;
				case 166: seed = 79; break;
				case 167: seed = 150; break;
				case 168: seed = 144; break;
				case 169: seed = 65; break;
				case 170: seed = 155; break;
				case 171: seed = 89; break;
				case 172: seed = 53; break;
				case 173: seed = 115; break;
				case 174: seed = 170; break;
				case 175: seed = 32; break;
				case 176: seed = 226; break;
				case 177: seed = 203; break;
				case 178: seed = 96; break;
				case 179: seed = 68; break;
				case 180: seed = 87; break;
				case 181: seed = 167; break;
				case 182: seed = 254; break;
				case 183: seed = 163; break;
				case 184: seed = 225; break;
				case 185: seed = 111; break;
				case 186: seed = 94; break;
				case 187: seed = 137; break;
				case 188: seed = 211; break;
				case 189: seed = 86; break;
				case 190: seed = 180; break;
				case 191: seed = 52; break;
				case 192: seed = 157; break;
				case 193: seed = 215; break;
				case 194: seed = 20; break;
				case 195: seed = 219; break;
				case 196: seed = 242; break;
				case 197: seed = 26; break;
				case 198: seed = 73; break;
				case 199: seed = 165; break;
				case 200: seed = 28; break;
				case 201: seed = 114; break;
				case 202: seed = 43; break;
				case 203: seed = 109; break;
				case 204: seed = 216; break;
				case 205: seed = 7; break;
				case 206: seed = 199; break;
				case 207: seed = 142; break;
				case 208: seed = 0; break;
				case 209: seed = 195; break;
				case 210: seed = 241; break;
				case 211: seed = 93; break;
				case 212: seed = 146; break;
				case 213: seed = 246; break;
				case 214: seed = 236; break;
				case 215: seed = 22; break;
				case 216: seed = 81; break;
				case 217: seed = 229; break;
				case 218: seed = 123; break;
				case 219: seed = 239; break;
				case 220: seed = 62; break;
				case 221: seed = 233; break;
				case 222: seed = 23; break;
				case 223: seed = 8; break;
				case 224: seed = 249; break;
				case 225: seed = 127; break;
				case 226: seed = 221; break;
				case 227: seed = 70; break;
				case 228: seed = 78; break;
				case 229: seed = 113; break;
				case 230: seed = 118; break;
				case 231: seed = 183; break;
				case 232: seed = 100; break;
				case 233: seed = 240; break;
				case 234: seed = 128; break;
				case 235: seed = 51; break;
				case 236: seed = 248; break;
				case 237: seed = 192; break;
				case 238: seed = 121; break;
				case 239: seed = 44; break;
				case 240: seed = 42; break;
				case 241: seed = 136; break;
				case 242: seed = 222; break;
				case 243: seed = 19; break;
				case 244: seed = 147; break;
				case 245: seed = 161; break;
				case 246: seed = 217; break;
				case 247: seed = 98; break;
				case 248: seed = 122; break;
				case 249: seed = 35; break;
				case 250: seed = 24; break;
				case 251: seed = 47; break;
				case 252: seed = 2; break;
				case 253: seed = 125; break;
				case 254: seed = 252; break;
				default: seed = 66; break;
			}

			// The low byte of auth minus the seed, wrapped into 0..255. For example, low byte 16
			// with seed 66 gives -50 + 256 = 206.
			int key1 = (auth & 0xff) - seed;
			if (key1 < 0)
				key1 += 0x100;

			// Bits 8 to 15 of auth give the second key; bits above 15 are ignored.
			int key2 = ((auth & 0xffff) >>> 8) - seed;
			if (key2 < 0)
				key2 += 0x100;

			// Even positions use key1 and odd positions use key2. Each key is at most 0xff, so
			// only the low byte of each character changes.
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] ^= key1;
					// This rotates the key byte right by 3 and mixes in the just-decoded
					// character, so characters must be decoded in order from 0. For key 0x81, the
					// rotation gives 0x30 before the XOR and mask.
					key1 = ((key1 >>> 3) | (key1 << 5)) ^ chars[i];
					key1 &= 0xFF;
				}
				else
				{
					chars[i] ^= key2;
					key2 = ((key2 >>> 3) | (key2 << 5)) ^ chars[i];
					key2 &= 0xFF;
				}
			}
			// Interned, so equal decoded strings share one instance.
			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

	/**
	 * Looks up the static method "linkAndInvoke" once and keeps it in slot 0. A lookup failure is kept too, so
	 * every later call rethrows the same error instead of retrying.
	 */
	private static MethodHandle linkHandle()
	{
		int index = 0;
		CallSiteLinker linker = CallSiteLinker.cells.get(index);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(index,
						MethodHandles.lookup()
								.findStatic(EncryptedStrings.class, "linkAndInvoke",
										linkType()),
						null);
			} catch (ReflectiveOperationException e) {
				linker = CallSiteLinker.keep(index, null,
						CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(index, null, e);
			}
		}
		// Throws the stored LinkageError if the lookup failed.
		return (MethodHandle)linker.get();
	}

	/**
	 * The signature is (Lookup, MutableCallSite, String, MethodType, Object[]) returning Object.
	 */
	private static MethodType linkType() {
		Class<?>[] param =  new Class[] {
				MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, MethodType.class, Object[].class };
		return MethodType.methodType(Object.class, param);
	}

	/**
	 * A one-slot holder for either a value or a LinkageError.
	 */
	private static final class CallSiteLinker {
		static final AtomicReferenceArray<CallSiteLinker> cells =
				new AtomicReferenceArray<>(1);

		/**
		 * Only the first store into an empty slot takes effect. The returned holder may be another
		 * thread's, not the one built here.
		 */
		static CallSiteLinker keep(int index, Object value,
								   LinkageError error) {
			cells.compareAndSet(index, null,
					new CallSiteLinker(value, error));
			return cells.get(index);
		}

		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs the bootstrap. It requires a CallSite whose target type equals args[2]. Errors pass
		 * through unchanged; any other throwable, including the ClassCastException and
		 * WrongMethodTypeException thrown here, is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object ...  args) {
			try {
				Object value = bootstrap.invokeWithArguments(args);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				CallSite cs = (CallSite)value;
				if (!cs.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * The bootstrap must take at least two parameters, the first a Lookup. The result is
		 * adapted to the class in args[2] through an identity handle, and a value that cannot
		 * convert fails and is wrapped.
		 */
		static Object constant(MethodHandle bootstrap, Object ...  args) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
						bootstrap.type().parameterType(0) !=
								MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2])
						.invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. An existing LinkageError cause
		 * is returned as is; otherwise IncompatibleClassChangeError is used unless a narrower type
		 * fits. The new error's cause is the original cause, or the exception itself when there is
		 * none.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			LinkageError error =
					new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException)
				error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			error.initCause( e.getCause() == null ? e : e.getCause());
			return error;
		}

		/**
		 * The unchecked cast lets a checked throwable be thrown without being declared. The return
		 * type only lets callers write "throw pass(t)"; it never returns.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t;
		}
	}
}
