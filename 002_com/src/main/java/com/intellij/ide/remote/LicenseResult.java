/*
 * Wraps a license-server reply in a ResponseResult and keeps a request id when one is obtained.
 * Most methods take a long key that is XORed with a fixed constant and split into two shorts and
 * an int, and every member reached through ReflectionLookup is located by a constant paired with
 * that same key. createResult drives the flow: it asks a reflectively found static method for a
 * request id, passing arguments in getRejectionReason's parameter order, and builds either a
 * LicenseResult or a plain ResponseResult. Text constants come from a 13-entry table filled in the
 * static initializer and finished lazily by decodeString.
 */
package com.intellij.ide.remote;

import com.intellij.ide.remote.ResponseResult;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.codeWithMe.model.ReflectionLookup;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ObtainLicenseResponse;
import com.jetbrains.ls.responses.ObtainTrialResponse;
import com.jetbrains.ls.responses.TrialRejectedReason;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a request id alongside the status fields held by ResponseResult; within this class,
 * createResult builds one only when a request id was obtained.
 */
public final class LicenseResult extends ResponseResult {
  /**
   * Set once by the constructor; getRequestId reads a field located through ReflectionLookup
   * instead of reading this one directly.
   */
  private final @NotNull String requestId;

  /**
   * The constructor XORs the key with its own constant before splitting it, so one long gives
   * different parts here than in createResult or describe. For example, if the XOR gives
   * 0x0001_0002_0000_0003, the shorts are 1 and 2 and the int is 3.
   */
  public LicenseResult(@NlsContexts.DetailedDescription @NotNull String title,
                       long key,
                       @NlsContexts.DetailedDescription @Nullable String message,
                       @NotNull String requestId) {
    // the key packs two shorts and an int that are handed to the superclass
    super((short) (int) ((key ^ 0x281dcd724998L) >>> 48),
          (short) (int) ((key ^ 0x281dcd724998L) << 16 >>> 48),
          title,
          message,
          (int) ((key ^ 0x281dcd724998L) << 32 >>> 32));
    this.requestId = requestId;
  }

  /**
   * Builds the result for one server reply: it normalises the message, fetches a request id
   * reflectively, and picks the returned type by whether that id is present. Unwrapping
   * InvocationTargetException together with the outer catch makes the target's own exception reach
   * the caller, undeclared, instead of a reflection wrapper.
   */
  public static @NotNull ResponseResult createResult(@NlsContexts.DetailedDescription @NotNull String title, @NotNull AbstractResponse response, long key) {
    try {
      // Each derived key is the input XORed with a different constant, so the reflective call, the
      // LicenseResult and the fallback result each get their own parts from one caller key.
      long reasonKey = key ^ 0x4d732e61a12eL;
      int reasonHigh = (int) (reasonKey >>> 48);
      int reasonMiddle = (int) (reasonKey << 16 >>> 48);
      int reasonLow = (int) (reasonKey << 32 >>> 32);
      long resultKey = key ^ 0x9df2e1a7e2eL;
      long fallbackKey = key ^ 0x21c2e36837b6L;
      int fallbackHigh = (int) (fallbackKey >>> 48);
      int fallbackMiddle = (int) (fallbackKey << 16 >>> 48);
      int fallbackLow = (int) (fallbackKey << 32 >>> 32);
      // When the flag is 0 the message passes through unchanged; otherwise an empty or
      // whitespace-only message such as "  " becomes null.
      int flag = FlagSource.primaryFlag();
      String message = flag == 0
                       ? response.getMessage()
                       : StringUtil.isEmptyOrSpaces(response.getMessage()) ? null : response.getMessage();
      // The array follows getRejectionReason's parameter order of short, response, short, int, and
      // the call below is static because its receiver is null.
      Object[] arguments = ReflectionLookup.args((short) reasonHigh, response, (short) reasonMiddle, reasonLow);
      Method method = ReflectionLookup.method(-5979952123262441624L, key);
      String requestId;
      try {
        // A failure inside the target is unwrapped here so that the outer catch rethrows the
        // target's own exception.
        requestId = (String) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A non-null id gives a LicenseResult built from resultKey, which its constructor XORs and
      // splits again; a null id gives a plain ResponseResult whose parts come from fallbackKey
      // directly, with no further XOR.
      return (requestId != null) ? new LicenseResult(title, resultKey, message, requestId) : new ResponseResult(
        (short) fallbackHigh,
        (short) fallbackMiddle,
        title,
        message,
        fallbackLow);
    }
    catch (Throwable exception) {
      // rethrowUnchecked never returns normally, so this throw only satisfies the compiler.
      throw rethrowUnchecked(exception);
    }
  }

  /**
   * Takes the three parts that createResult produces. It returns the enum name of a trial
   * rejection reason, null, or an entry from the decoded table. A trial reply with a non-negative
   * first part and a flag of 0 returns early with the reason read from the reply. Other replies
   * may pass through a validation call before a table entry is chosen.
   */
  @Nullable
  private static String getRejectionReason(@NotNull short important, @NotNull AbstractResponse response, short anInt, int param) {
    try {
      // the three parts are joined back into one key
      long key = (long) important << 48 | (long) anInt << 48 >>> 16 | (long) param << 32 >>> 32;
      // Passed as the long argument of the validation call, in the slot that matches
      // isLicenseValid's second parameter.
      long validationKey = key ^ 0x20d8c865ddL;
      int flag = FlagSource.secondaryFlag();
      // matched holds 1 or 0 as a boolean. Before it reaches decodeString it may be replaced by
      // the validation result or by a constant.
      int matched = response instanceof ObtainTrialResponse ? 1 : 0;
      boolean validate;
      if (important >= 0) {
        if (flag == 0) {
          if (matched != 0) {
            ObtainTrialResponse trialResponse = (ObtainTrialResponse) response;
            Object[] noArguments = ReflectionLookup.noArgs();
            Method method = ReflectionLookup.method(877482552285799263L, key);
            TrialRejectedReason reason;
            try {
              reason = (TrialRejectedReason) method.invoke(trialResponse, noArguments);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // A reply without a reason yields null instead of a name.
            if (reason == null) {
              return null;
            }
            return reason.name();
          }
          // Reached only for a reply that is not a trial reply. From here matched says whether the
          // reply is a license reply, which the validation below needs.
          matched = response instanceof ObtainLicenseResponse ? 1 : 0;
        }
        // Validation needs the flag at 0 and, for a non-negative first part, a param of zero or
        // less. For example, param 5 skips it, and matched keeps the type check.
        validate = param <= 0 && flag == 0;
      }
      else {
        // With a negative first part the type checks above are skipped, so matched still holds the
        // trial check and validation depends on the flag alone.
        validate = flag == 0;
      }
      if (validate) {
        // A reply that failed the type check returns null before the cast below.
        if (matched == 0) {
          return null;
        }
        // The arguments follow isLicenseValid's parameter order, and the Boolean returned by the
        // static call replaces matched with 1 or 0.
        Object[] arguments = ReflectionLookup.args((ObtainLicenseResponse) response, validationKey);
        Method method = ReflectionLookup.method(877381390134399904L, key);
        try {
          matched = ((Boolean) method.invoke(null, arguments)).booleanValue() ? 1 : 0;
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // With a positive second part, a zero result ends in null and any non-zero result is swapped
      // for a fixed value, so the table index no longer depends on which non-zero value matched
      // held.
      if (anInt > 0) {
        if (matched == 0) {
          return null;
        }
        matched = -179696970 + -(char) -12320;
      }
      // The index that decodeString derives depends on both matched and the low 32 bits of key, so
      // the same matched value picks a different entry under a different key.
      return decodeString(matched, -179828040 - -(char) -2313, (int) key);
    }
    catch (Throwable exception) {
      throw rethrowUnchecked(exception);
    }
  }

  /**
   * Reads a String field of this instance, located by the constant and key; any reflective failure
   * is rethrown unchecked.
   */
  @NotNull
  public String getRequestId(long key) {
    try {
      return (String) ReflectionLookup.field(5257110049479154352L, key).get(this);
    }
    catch (Throwable exception) {
      throw rethrowUnchecked(exception);
    }
  }

  /**
   * Splits key, XORed with its own constant, into short, short and int, passes them to an instance
   * method on this found through ReflectionLookup, and returns that method's String result.
   */
  @NlsContexts.DetailedDescription
  @Nullable
  public String describe(long key) {
    try {
      long parts = key ^ 0x773c705b318fL;
      Object[] arguments = ReflectionLookup.args((short) (int) (parts >>> 48), (short) (int) (parts << 16 >>> 48),
                                                 (int) (parts << 32 >>> 32));
      Method method = ReflectionLookup.method(-2588253499641981334L, key);
      try {
        return (String) method.invoke(this, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable exception) {
      throw rethrowUnchecked(exception);
    }
  }

  /**
   * Chains three reflective calls. A static factory given a decoded table string builds a
   * validator, the validator is given the reply's message to build a check, and a no-argument call
   * on the check gives the answer. Any failure in the chain, including a null Boolean failing to
   * unbox, is logged through a Logger read from a static field and turns into false. Only a
   * failure of that logging escapes, unchecked.
   */
  private static boolean isLicenseValid(ObtainLicenseResponse response, long key) {
    try {
      try {
        // The factory's argument is the table entry selected by the two constants and the low 32
        // bits of key.
        Object[] validatorArguments = ReflectionLookup.args(decodeString(763482750 - 29556, 763482750 - (char) -31221, (int) key));
        Method validatorFactory = ReflectionLookup.method(7634002009868516421L, key);
        Object validator;
        try {
          validator = validatorFactory.invoke(null, validatorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] checkArguments = ReflectionLookup.args(response.getMessage());
        Method checkFactory = ReflectionLookup.method(7826852402921439238L, key);
        Object check;
        try {
          check = checkFactory.invoke(validator, checkArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] noArguments = ReflectionLookup.noArgs();
        Method checkMethod = ReflectionLookup.method(7823158782968078815L, key);
        try {
          return (Boolean) checkMethod.invoke(check, noArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      catch (Throwable e) {
        ((Logger) ReflectionLookup.field(7840949430245223803L, key).get(null)).error(e);
        return false;
      }
    }
    catch (Throwable exception) {
      throw rethrowUnchecked(exception);
    }
  }

// Obfuscation utilities
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
    throw (T)exception; }

  /**
   * encodedStrings holds the 13 entries after the first XOR pass; decodedStrings caches the second
   * pass for each index and starts with every slot null.
   */
  private static final String[] encodedStrings;  private static final String[] decodedStrings;
  static { //The static block for obfuscated strings
      // Fills 13 slots from two packed sources. Each entry is a length character followed by that
      // many characters, and each character is XORed with the source's seed combined with a key
      // from a 7-step cycle. Once the first source is used up, the loop switches to the second
      // with its own length and seed. It stops when the second is used up too.
      String[] strings = new String[13];
      int i = 0;
      String obfuscatedString = "";
      int obfuscatedLength = "".length();
      char obfuscatedChar = '\u001e';
      int obfuscatedIndex = -1;
      int currentSeed = 21;
      boolean secondPart = false;
      while (true) {
          int m = ++obfuscatedIndex;
          char[] characters = obfuscatedString.substring(m, m + obfuscatedChar).toCharArray();
          int numToDecode = 0;
          // the first character is always decoded, the rest while any remain
          do {
              int d;
              switch (numToDecode % 7) {
                  case 0 -> d = 100;
                  case 1 -> d = 112;
                  case 2 -> d = 64;
                  case 3 -> d = 124;
                  case 4 -> d = 121;
                  case 5 -> d = 2;
                  default -> d = 89;
              }
              // Position n uses cycle entry n % 7, so positions 0, 7 and 14 share one XOR key.
              characters[numToDecode] = (char) (characters[numToDecode] ^ (currentSeed ^ d));
              ++numToDecode;
          } while (numToDecode < characters.length);
          // Interning lets equal strings share one instance.
          strings[i++] = new String(characters).intern();
          // Moves past the characters just read; the character at the new position, if there is
          // one, is the next entry's length.
          obfuscatedIndex += obfuscatedChar;
          if (obfuscatedIndex < obfuscatedLength) {
              obfuscatedChar = obfuscatedString.charAt(obfuscatedIndex);
              continue;
          }
          if (secondPart) {
              break;
          }
          obfuscatedString = "";
          obfuscatedLength = "".length();
          obfuscatedChar = '\u0011';
          obfuscatedIndex = -1;
          currentSeed = 66;
          secondPart = true;
      }
      encodedStrings = strings;
      decodedStrings = new String[13];
  }
  /**
   * Returns the table entry at the computed index, decoding it on first use and serving it from
   * decodedStrings after that. The index must fall in 0 to 12, the size of both arrays.
   */
  private static String decodeString(int i, int currentSeed, int mask) {
      // If mask ^ i equals 0x3265, the XOR with 0x3262 leaves 7, so entry 7 is used.
      int index = (mask^ i^ 0x3262) & 0xFFFF;
      if (decodedStrings[index] == null) {
          char[] obfuscatedData = encodedStrings[index].toCharArray();
          int m;
          // The low byte of the entry's first character picks m from a fixed 256-way substitution,
          // and m is then subtracted from both starting keys.
          switch (obfuscatedData[0] & 255) {
              case 0 -> m = 251;
              case 1 -> m = 187;
              case 2 -> m = 125;
              case 3 -> m = 129;
              case 4 -> m = 83;
              case 5 -> m = 250;
              case 6 -> m = 46;
              case 7 -> m = 23;
              case 8 -> m = 231;
              case 9 -> m = 133;
              case 10 -> m = 62;
              case 11 -> m = 216;
              case 12 -> m = 151;
              case 13 -> m = 255;
              case 14 -> m = 36;
              case 15 -> m = 203;
              case 16 -> m = 233;
              case 17 -> m = 91;
              case 18 -> m = 204;
              case 19 -> m = 114;
              case 20 -> m = 185;
              case 21 -> m = 240;
              case 22 -> m = 182;
              case 23 -> m = 171;
              case 24 -> m = 158;
              case 25 -> m = 79;
              case 26 -> m = 34;
              case 27 -> m = 4;
              case 28 -> m = 195;
              case 29 -> m = 87;
              case 30 -> m = 248;
              case 31 -> m = 38;
              case 32 -> m = 32;
              case 33 -> m = 201;
              case 34 -> m = 165;
              case 35 -> m = 104;
              case 36 -> m = 77;
              case 37 -> m = 25;
              case 38 -> m = 19;
              case 39 -> m = 86;
              case 40 -> m = 170;
              case 41 -> m = 103;
              case 42 -> m = 218;
              case 43 -> m = 149;
              case 44 -> m = 229;
              case 45 -> m = 0;
              case 46 -> m = 172;
              case 47 -> m = 136;
              case 48 -> m = 222;
              case 49 -> m = 140;
              case 50 -> m = 155;
              case 51 -> m = 14;
              case 52 -> m = 7;
              case 53 -> m = 107;
              case 54 -> m = 78;
              case 55 -> m = 154;
              case 56 -> m = 138;
              case 57 -> m = 188;
              case 58 -> m = 180;
              case 59 -> m = 98;
              case 60 -> m = 113;
              case 61 -> m = 198;
              case 62 -> m = 66;
              case 63 -> m = 144;
              case 64 -> m = 27;
              case 65 -> m = 236;
              case 66 -> m = 227;
              case 67 -> m = 93;
              case 68 -> m = 211;
              case 69 -> m = 97;
              case 70 -> m = 127;
              case 71 -> m = 241;
              case 72 -> m = 70;
              case 73 -> m = 175;
              case 74 -> m = 210;
              case 75 -> m = 196;
              case 76 -> m = 28;
              case 77 -> m = 29;
              case 78 -> m = 56;
              case 79 -> m = 40;
              case 80 -> m = 181;
              case 81 -> m = 20;
              case 82 -> m = 12;
              case 83 -> m = 51;
              case 84 -> m = 122;
              case 85 -> m = 43;
              case 86 -> m = 111;
              case 87 -> m = 156;
              case 88 -> m = 116;
              case 89 -> m = 159;
              case 90 -> m = 207;
              case 91 -> m = 131;
              case 92 -> m = 237;
              case 93 -> m = 85;
              case 94 -> m = 102;
              case 95 -> m = 212;
              case 96 -> m = 108;
              case 97 -> m = 249;
              case 98 -> m = 121;
              case 99 -> m = 8;
              case 100 -> m = 192;
              case 101 -> m = 238;
              case 102 -> m = 245;
              case 103 -> m = 244;
              case 104 -> m = 92;
              case 105 -> m = 90;
              case 106 -> m = 106;
              case 107 -> m = 80;
              case 108 -> m = 164;
              case 109 -> m = 232;
              case 110 -> m = 242;
              case 111 -> m = 94;
              case 112 -> m = 49;
              case 113 -> m = 174;
              case 114 -> m = 193;
              case 115 -> m = 135;
              case 116 -> m = 58;
              case 117 -> m = 132;
              case 118 -> m = 88;
              case 119 -> m = 143;
              case 120 -> m = 73;
              case 121 -> m = 247;
              case 122 -> m = 82;
              case 123 -> m = 179;
              case 124 -> m = 150;
              case 125 -> m = 243;
              case 126 -> m = 6;
              case 127 -> m = 110;
              case 128 -> m = 126;
              case 129 -> m = 234;
              case 130 -> m = 148;
              case 131 -> m = 24;
              case 132 -> m = 239;
              case 133 -> m = 16;
              case 134 -> m = 115;
              case 135 -> m = 168;
              case 136 -> m = 65;
              case 137 -> m = 76;
              case 138 -> m = 142;
              case 139 -> m = 177;
              case 140 -> m = 235;
              case 141 -> m = 183;
              case 142 -> m = 153;
              case 143 -> m = 109;
              case 144 -> m = 61;
              case 145 -> m = 96;
              case 146 -> m = 48;
              case 147 -> m = 15;
              case 148 -> m = 31;
              case 149 -> m = 213;
              case 150 -> m = 117;
              case 151 -> m = 157;
              case 152 -> m = 55;
              case 153 -> m = 89;
              case 154 -> m = 54;
              case 155 -> m = 191;
              case 156 -> m = 26;
              case 157 -> m = 124;
              case 158 -> m = 81;
              case 159 -> m = 50;
              case 160 -> m = 147;
              case 161 -> m = 145;
              case 162 -> m = 221;
              case 163 -> m = 53;
              case 164 -> m = 18;
              case 165 -> m = 101;
              case 166 -> m = 30;
              case 167 -> m = 35;
              case 168 -> m = 10;
              case 169 -> m = 13;
              case 170 -> m = 71;
              case 171 -> m = 68;
              case 172 -> m = 75;
              case 173 -> m = 246;
              case 174 -> m = 224;
              case 175 -> m = 220;
              case 176 -> m = 128;
              case 177 -> m = 184;
              case 178 -> m = 41;
              case 179 -> m = 119;
              case 180 -> m = 141;
              case 181 -> m = 176;
              case 182 -> m = 215;
              case 183 -> m = 146;
              case 184 -> m = 162;
              case 185 -> m = 22;
              case 186 -> m = 60;
              case 187 -> m = 214;
              case 188 -> m = 37;
              case 189 -> m = 163;
              case 190 -> m = 39;
              case 191 -> m = 44;
              case 192 -> m = 186;
              case 193 -> m = 3;
              case 194 -> m = 100;
              case 195 -> m = 202;
              case 196 -> m = 123;
              case 197 -> m = 206;
              case 198 -> m = 57;
              case 199 -> m = 194;
              case 200 -> m = 178;
              case 201 -> m = 139;
              case 202 -> m = 2;
              case 203 -> m = 169;
              case 204 -> m = 11;
              case 205 -> m = 52;
              case 206 -> m = 69;
              case 207 -> m = 225;
              case 208 -> m = 67;
              case 209 -> m = 254;
              case 210 -> m = 72;
              case 211 -> m = 200;
              case 212 -> m = 17;
              case 213 -> m = 105;
              case 214 -> m = 42;
              case 215 -> m = 205;
              case 216 -> m = 228;
              case 217 -> m = 167;
              case 218 -> m = 217;
              case 219 -> m = 33;
              case 220 -> m = 209;
              case 221 -> m = 226;
              case 222 -> m = 166;
              case 223 -> m = 189;
              case 224 -> m = 219;
              case 225 -> m = 197;
              case 226 -> m = 208;
              case 227 -> m = 253;
              case 228 -> m = 130;
              case 229 -> m = 64;
              case 230 -> m = 161;
              case 231 -> m = 99;
              case 232 -> m = 95;
              case 233 -> m = 112;
              case 234 -> m = 74;
              case 235 -> m = 5;
              case 236 -> m = 160;
              case 237 -> m = 152;
              case 238 -> m = 137;
              case 239 -> m = 230;
              case 240 -> m = 63;
              case 241 -> m = 252;
              case 242 -> m = 190;
              case 243 -> m = 84;
              case 244 -> m = 59;
              case 245 -> m = 199;
              case 246 -> m = 134;
              case 247 -> m = 118;
              case 248 -> m = 223;
              case 249 -> m = 9;
              case 250 -> m = 21;
              case 251 -> m = 45;
              case 252 -> m = 120;
              case 253 -> m = 47;
              case 254 -> m = 1;
              default -> m = 173;
          }
          // Both starting keys come from seedBits: evenKey from its low byte and oddKey from the
          // byte above it, each minus m and wrapped into 0 to 255. If the low byte is 16 and m is
          // 32, then 16 - 32 = -16, which wraps to 240.
          int seedBits = currentSeed ^ mask;
          int evenKey = (seedBits & 255) - m;
          if (evenKey < 0) {
              evenKey += 256;
          }
          int oddKey = ((seedBits & 65535) >>> 8) - m;
          if (oddKey < 0) {
              oddKey += 256;
          }
          // Characters alternate between the two keys. After each character, its key is rotated
          // right by 3 within 8 bits and XORed with the character just decoded; a key of 1 rotates
          // to 32. Each character therefore depends on the earlier ones of the same parity, so an
          // entry must be decoded from its start.
          for (int l = 0; l < obfuscatedData.length; ++l) {
              char d = obfuscatedData[l];
              if (l % 2 == 0) {
                  obfuscatedData[l] = (char) (d ^ evenKey);
                  evenKey = ((evenKey >>> 3 | evenKey << 5) ^ obfuscatedData[l]) & 255;
              } else {
                  obfuscatedData[l] = (char) (d ^ oddKey);
                  oddKey = ((oddKey >>> 3 | oddKey << 5) ^ obfuscatedData[l]) & 255;
              }
          }
          // The result is stored only once the whole entry is decoded, so a later call with the
          // same index goes straight to the return.
          decodedStrings[index] = new String(obfuscatedData).intern();
      }
      return decodedStrings[index];
  }
}
