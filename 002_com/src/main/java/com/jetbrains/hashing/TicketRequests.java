/*
 * Builds request objects for ping, ticket obtain, ticket prolong and ticket release, and hands
 * each one to a shared send step that returns a typed response. Each public method derives several
 * sub-keys from one long key by XOR with fixed constants, resolves reflective Methods from
 * constant ids and that key, and calls them in a fixed order: static producers of field values
 * first, then methods applied to the request, then the send call. sendRequest performs the call
 * for a named request and, when RpcException.getContexts() is non-null and the reply is OK, checks
 * a confirmation string and signature before returning. Strings for error messages and lookups
 * come from a small encoded table that is decoded lazily and cached in a static array.
 */
package com.jetbrains.hashing;

import com.intellij.ide.context.ActionContext;
import com.jetbrains.codeWithMe.model.ReflectiveCalls;
import com.jetbrains.ls.requests.AbstractRequest;
import com.jetbrains.ls.requests.ObtainTicketRequest;
import com.jetbrains.ls.requests.PingRequest;
import com.jetbrains.ls.requests.ProlongTicketRequest;
import com.jetbrains.ls.requests.ReleaseTicketRequest;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.PingResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; every entry point unwraps reflective InvocationTargetExceptions and
 * rethrows whatever was thrown through sneakyThrow, so callers see the underlying exception type.
 */
public class TicketRequests extends RpcBase {
  /**
   * Returns its argument unchanged, so "throw passThrough(x)" throws x itself.
   */
  private static Exception passThrough(Exception e) {return e;}

    /**
     * Raw entries produced by the static initializer, one per chunk of the packed data; indexed by
     * lookupString after masking to 16 bits.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;

    /* decryption parameters */
    private static final int[] seed = {
      20, 242, 191,  56, 102,  83,  46, 100,  58, 138,  64, 101, 123, 134, 199, 151,
     195, 103, 132,  57,   0,  45, 193,  94, 213,  11, 114,  16, 224,  14, 226, 152,
     150, 172, 189,  22, 181,  61, 243, 186,  98, 124, 163,  26,  32,  33, 223, 107,
     173, 192, 221,  67,  96,  54, 144, 214, 217, 238,  81,  18, 175, 198,  88, 131,
      15, 177, 149,   3,   1,  66, 156, 146,  60, 115, 167, 252, 208, 244, 241, 135,
      40, 206, 204, 222, 174, 127, 246, 182,  42, 233, 140,  65,  39, 157, 117,  55,
      68,  72, 160, 105,  84, 239, 113, 180, 142, 110, 162,  23,  92, 215,  21,  86,
     228,  29,  91,  73,  79, 185,   2, 201, 245, 196, 250, 225, 248,  59, 129,  10,
      51,  80,  52,  47, 106, 232, 125, 230, 220, 219,  62, 159,  13,  71, 176, 141,
     235,  17, 187,  76, 130, 104,  12, 170,  43,  89, 128, 218, 249, 154, 197, 164,
       9, 109, 139, 118, 120,  27,  63,  28, 116, 184,  87,  48, 251, 148, 202, 153,
      77,   7, 200, 227, 247,  85, 122, 168,  44, 211,  25, 121, 112,  82, 133, 203,
     231, 108, 147,  53, 178, 171,  49,  30,  35,  38, 237,  75,  19,  69, 255, 183,
     210, 240,  93,  34, 137, 207,  36, 229, 205, 190,  97,  99,  41, 253, 254,   6,
     212, 179,  95,  50, 119, 166,  24, 236, 143,   4,  70,  90,  74, 145, 155, 161,
     158, 209, 111, 169,  78, 126, 165, 188,   5, 234, 136,  31, 194, 216,   8,  37
    };

    // unpacks the encoded string table: chunks prefixed by their length, each char masked by position
    static {
        // Fixed capacity of three; packed data with more chunks than that would overflow this
        // array with an ArrayIndexOutOfBoundsException.
        String[] unpacked = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; every later chunk length is read from the char that follows
        // the previous chunk.
        char chunkLength = 'K';
        int position = -1;
        // Seven-entry mask cycled by position within the chunk, combined with 111 before the XOR,
        // so index 7 reuses mask[0].
        int[] mask = {70, 85, 109, 17, 42, 50, 31};
        while (true) {
            position++;
            // position was advanced past the length char, so this slice is exactly the chunk body
            // of chunkLength chars.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // XOR with (111 ^ mask[i % 7]) is its own inverse, so applying the same mask again
                // restores the input.
                chars[index] = (char) (chars[index] ^ (111 ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            // Interning makes equal entries share one String instance.
            unpacked[count++] = new String(chars).intern();
            // Skips past the chunk; if data remains, the char now under position is the next
            // chunk's length, and the loop's position++ steps over it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        encodedStrings = unpacked;
        decodedStrings = new String[3];
    }

  // decodes and caches an entry of the string table
  private static String lookupString(int propertyKey, int cryptoKey, int saltKey){
      // Maps the caller's two ints to a table slot; the result must land in 0..2 or the array
      // access throws. The same propertyKey and saltKey pair always selects the same slot and thus
      // the same cached string.
      int encodedTableIndex = (propertyKey ^ saltKey ^ 0xFFFFDBC3) & 65535;
      if (decodedStrings[encodedTableIndex] == null) {
          char[] cs = encodedStrings[encodedTableIndex].toCharArray();
          // The table value is chosen by the entry's first char, so every entry carries part of
          // its own key.
          int key1 = seed[cs[0] & 0xFF];
          // Only the low 16 bits of cryptoKey ^ saltKey matter; they supply the starting values
          // for even and odd positions.
          int key2 = cryptoKey ^ saltKey;
          key2 &= 0xFFFF;
          // Subtraction wraps into 0..255; e.g. key2 low byte 0x34 with key1 0x50 gives -28,
          // corrected to 228.
          int byte1 = (key2 & 0x00FF) - key1;
          if (byte1 < 0) {
              byte1 += 256;
          }

          // High byte of key2 minus key1, wrapped the same way; with key2 0x1234 and key1 0x50,
          // 0x12 - 0x50 = -62 becomes 194.
          int byte2 = (key2 >>> 8) - key1;
          if (byte2 < 0) {
              byte2 += 256;
          }
          // Even and odd positions use separate running keys, each advanced only by chars of its
          // own parity.
          for (int i = 0; i < cs.length; i++) {
              if (i % 2 == 0) {
                  cs[i] ^= byte1;
                  // The running key is rotated right by 3 within 8 bits (0x01 becomes 0x20) and
                  // mixed with the char just decoded, so each output char depends on all earlier
                  // same-parity chars.
                  byte1 = ((byte1 >>> 3 | byte1 << 5) ^ cs[i]) & 0xFF;
              } else {
                  cs[i] ^= byte2;
                  byte2 = ((byte2 >>> 3 | byte2 << 5) ^ cs[i]) & 0xFF;
              }
          }
          // Stored so later calls with the same slot skip decoding; concurrent first calls may
          // both decode but write the same interned value.
          decodedStrings[encodedTableIndex] = new String(cs).intern();
      }
      return decodedStrings[encodedTableIndex];
  }

  /**
   * Builds a PingRequest from time zone, three key-derived values, build number, timestamp and
   * properties, then sends it with the protocol version and returns the reply cast to
   * PingResponse.
   */
  public static PingResponse ping(String protocolVersion, long key, String timeZone, Map properties) throws RpcException, IOException {
    try {
      // Each sub-key is the caller's key XOR a distinct constant, so every reflective call
      // receives a different value derived from one input.
      long timeZoneKey = key ^ 0x39B36AEF016FL;
      long secondKey = key ^ 0x2B96CC8CD365L;
      long thirdKey = key ^ 0x28B52141FF08L;
      long buildKey = key ^ 0xE263E7E163DL;
      long sendKey = key ^ 0x58D033EC3EB4L;
      // Splits sendKey into its top 16 bits, the next 16 bits and the low 32 bits; e.g.
      // 0x0001_0002_0000_0003 yields 1, 2 and 3. These are later cast to short, short and int and
      // reassembled by the send step.
      int sendKeyHigh = (int) (sendKey >>> 48);
      int sendKeyMiddle = (int) (sendKey << 16 >>> 48);
      int sendKeyLow = (int) (sendKey << 32 >>> 32);
      PingRequest request = new PingRequest();
      Object[] arguments = ReflectiveCalls.args(timeZone, timeZoneKey);
      Method method = ReflectiveCalls.method(4519042355751573971L, key);
      Object value;
      // Unwrapping InvocationTargetException makes the invoked method's own exception propagate
      // instead of the reflection wrapper.
      try {
        value = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(value);
      method = ReflectiveCalls.method(4549826107235982212L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(secondKey);
      method = ReflectiveCalls.method(4549987654791295494L, key);
      try {
        value = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(value);
      method = ReflectiveCalls.method(4549961826308068250L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(thirdKey);
      method = ReflectiveCalls.method(4549615324965187774L, key);
      try {
        value = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(value);
      method = ReflectiveCalls.method(4549496208193503194L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(timeZone);
      method = ReflectiveCalls.method(4549698730438944696L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(buildKey);
      method = ReflectiveCalls.method(4401594914400460700L, key);
      String buildNumber;
      try {
        buildNumber = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Build number comes from a static reflective call keyed by buildKey and is set directly on
      // the request.
      request.setBuildNumber(buildNumber);
      arguments = ReflectiveCalls.noArgs();
      method = ReflectiveCalls.method(4407711466461549016L, key);
      long timestamp;
      try {
        // Unboxing the Long result throws NullPointerException if the invoked method returns null.
        timestamp = (Long) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(timestamp);
      method = ReflectiveCalls.method(4549648233326269315L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(properties);
      method = ReflectiveCalls.method(4549301653265928014L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Argument order is short, String, short, int, request, matching the parameter layout of
      // sendRequest.
      arguments = ReflectiveCalls.args((short) sendKeyHigh, protocolVersion, (short) sendKeyMiddle, sendKeyLow, request);
      method = ReflectiveCalls.method(4549252661615132847L, key);
      try {
        value = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A ClassCastException here means the send step returned a different response type; it
      // passes through sneakyThrow like any other failure.
      return (PingResponse) value;
    } catch (Throwable thrown) {
      // Catches every Throwable, including those unwrapped above, and rethrows it unchanged
      // without wrapping.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Collects a timestamp and four strings, the first derived from appClientId and clientIdKey,
   * passes them with the API versions and reserve flag to the ObtainTicketRequest constructor,
   * then sets build number and properties and sends it.
   */
  public static ObtainTicketResponse obtainTicket(String protocolVersion, long key, String appClientId, int appClientApiVersion, int currentApiVersion, boolean reserve, Map properties) throws RpcException, IOException {
    try {
      long clientIdKey = key ^ 0x4AA46005AF22L;
      long secondKey = key ^ 0x5BA22BAB5145L;
      long thirdKey = key ^ 0x5881C6667D28L;
      long fourthKey = key ^ 0x27A094422814L;
      long buildKey = key ^ 0x7D313494B870L;
      long sendKey = key ^ 0x2BC7390690F9L;
      int sendKeyHigh = (int) (sendKey >>> 48);
      int sendKeyMiddle = (int) (sendKey << 16 >>> 48);
      int sendKeyLow = (int) (sendKey << 32 >>> 32);
      Object[] arguments = ReflectiveCalls.noArgs();
      Method method = ReflectiveCalls.method(-7825526419585106027L, key);
      long timestamp;
      try {
        timestamp = (Long) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(appClientId, clientIdKey);
      method = ReflectiveCalls.method(-7999608983416539234L, key);
      String firstValue;
      try {
        firstValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(secondKey);
      method = ReflectiveCalls.method(-7967421759524462861L, key);
      String secondValue;
      try {
        secondValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(thirdKey);
      method = ReflectiveCalls.method(-7968628345575973813L, key);
      String thirdValue;
      try {
        thirdValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(fourthKey);
      method = ReflectiveCalls.method(-7829322408065698510L, key);
      String fourthValue;
      try {
        fourthValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The timestamp and all four values must be obtained before construction because the request
      // takes them as constructor arguments rather than through later calls.
      ObtainTicketRequest request = new ObtainTicketRequest(timestamp, appClientId, appClientApiVersion, currentApiVersion, reserve, firstValue, secondValue, thirdValue, fourthValue);
      arguments = ReflectiveCalls.args(buildKey);
      method = ReflectiveCalls.method(-7829252495901986351L, key);
      String buildNumber;
      try {
        buildNumber = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      request.setBuildNumber(buildNumber);
      arguments = ReflectiveCalls.args(properties);
      method = ReflectiveCalls.method(-7967097714541731581L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // sendKey is split into high, middle and low parts here just as in ping; only the constant
      // mixed into the key differs.
      arguments = ReflectiveCalls.args((short) sendKeyHigh, protocolVersion, (short) sendKeyMiddle, sendKeyLow, request);
      method = ReflectiveCalls.method(-7967076483410120990L, key);
      Object response;
      try {
        response = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (ObtainTicketResponse) response;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same sequence as obtainTicket but built around authTokenFromDb and code; key comes last in the
   * parameter list here, unlike ping and obtainTicket.
   */
  public static ProlongTicketResponse prolongTicket(String protocolVersion, String code, String authTokenFromDb, Map properties, long key) throws RpcException, IOException {
    try {
      long tokenKey = key ^ 0x405BFBA2E070L;
      long secondKey = key ^ 0x515DB00C1E17L;
      long thirdKey = key ^ 0x527E5DC1327AL;
      long fourthKey = key ^ 0x2D5F0FE56746L;
      long buildKey = key ^ 0x77CEAF33F722L;
      long sendKey = key ^ 0x2138A2A1DFABL;
      int sendKeyHigh = (int) (sendKey >>> 48);
      int sendKeyMiddle = (int) (sendKey << 16 >>> 48);
      int sendKeyLow = (int) (sendKey << 32 >>> 32);
      Object[] arguments = ReflectiveCalls.noArgs();
      Method method = ReflectiveCalls.method(-2579384110412287801L, key);
      long timestamp;
      try {
        timestamp = (Long) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(authTokenFromDb, tokenKey);
      method = ReflectiveCalls.method(-2330149925875500852L, key);
      String firstValue;
      try {
        firstValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(secondKey);
      method = ReflectiveCalls.method(-2433066533623901791L, key);
      String secondValue;
      try {
        secondValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(thirdKey);
      method = ReflectiveCalls.method(-2433152974454615271L, key);
      String thirdValue;
      try {
        thirdValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(fourthKey);
      method = ReflectiveCalls.method(-2591080240900228512L, key);
      String fourthValue;
      try {
        fourthValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // authTokenFromDb is both passed as a field and used with tokenKey to produce firstValue.
      ProlongTicketRequest request = new ProlongTicketRequest(timestamp, code, authTokenFromDb, firstValue, secondValue, thirdValue, fourthValue);
      arguments = ReflectiveCalls.args(buildKey);
      method = ReflectiveCalls.method(-2591009417582559613L, key);
      String buildNumber;
      try {
        buildNumber = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      request.setBuildNumber(buildNumber);
      arguments = ReflectiveCalls.args(properties);
      method = ReflectiveCalls.method(-2432748467172495791L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args((short) sendKeyHigh, protocolVersion, (short) sendKeyMiddle, sendKeyLow, request);
      method = ReflectiveCalls.method(-2432708123503369808L, key);
      Object response;
      try {
        response = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (ProlongTicketResponse) response;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Takes its key in three pieces interleaved with the other parameters and rebuilds it before
   * following the same sequence as prolongTicket.
   */
  public static ReleaseTicketResponse releaseTicket(String protocolVersion, short keyHigh, String ticketId, short keyMiddle, String authToken, int keyLow, Map properties) throws RpcException, IOException {
    try {
      // Reassembles the 64-bit key; the shifts clear sign extension from the short and int casts,
      // e.g. keyMiddle -1 becomes 0x0000_FFFF_0000_0000 rather than all ones.
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long tokenKey = key ^ 0x1FA017D66A22L;
      long secondKey = key ^ 0xEA65C789445L;
      long thirdKey = key ^ 0xD85B1B5B828L;
      long fourthKey = key ^ 0x72A4E391ED14L;
      long buildKey = key ^ 0x283543477D70L;
      long sendKey = key ^ 0x7EC34ED555F9L;
      int sendKeyHigh = (int) (sendKey >>> 48);
      int sendKeyMiddle = (int) (sendKey << 16 >>> 48);
      int sendKeyLow = (int) (sendKey << 32 >>> 32);
      Object[] arguments = ReflectiveCalls.noArgs();
      Method method = ReflectiveCalls.method(6225786863729392277L, key);
      long timestamp;
      try {
        timestamp = (Long) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(authToken, tokenKey);
      method = ReflectiveCalls.method(6195821720377307806L, key);
      String firstValue;
      try {
        firstValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(secondKey);
      method = ReflectiveCalls.method(6083902517169642483L, key);
      String secondValue;
      try {
        secondValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(thirdKey);
      method = ReflectiveCalls.method(6082651952431634763L, key);
      String thirdValue;
      try {
        thirdValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args(fourthKey);
      method = ReflectiveCalls.method(6222001904221630514L, key);
      String fourthValue;
      try {
        fourthValue = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Constructor argument order is timestamp, authToken, ticketId, then the four derived
      // values.
      ReleaseTicketRequest request = new ReleaseTicketRequest(timestamp, authToken, ticketId, firstValue, secondValue, thirdValue, fourthValue);
      arguments = ReflectiveCalls.args(buildKey);
      method = ReflectiveCalls.method(6221931047164589265L, key);
      String buildNumber;
      try {
        buildNumber = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      request.setBuildNumber(buildNumber);
      arguments = ReflectiveCalls.args(properties);
      method = ReflectiveCalls.method(6084217769484231683L, key);
      try {
        method.invoke(request, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      arguments = ReflectiveCalls.args((short) sendKeyHigh, protocolVersion, (short) sendKeyMiddle, sendKeyLow, request);
      method = ReflectiveCalls.method(6084107057003981794L, key);
      Object response;
      try {
        response = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (ReleaseTicketResponse) response;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends requestName with the request via a reflective static call, reads the reply from a field
   * of the result, and returns it; when RpcException.getContexts() is non-null and the reply code
   * is OK, the confirmation and signature are verified first.
   */
  @NotNull
  public static AbstractFloatingResponse sendRequest(short keyHigh, String requestName, short keyMiddle, int keyLow, AbstractRequest request) throws RpcException, IOException {
    try {
      // Rebuilds the key from its three parts exactly as releaseTicket does, so a key split by a
      // caller round-trips unchanged.
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long callKey = key ^ 0x2009A1170760L;
      int callKeyHigh = (int) (callKey >>> 48);
      int callKeyMiddle = (int) (callKey << 16 >>> 48);
      int callKeyLow = (int) (callKey << 32 >>> 32);
      long verifyKey = key ^ 0x2EE38E9E5185L;
      // Read once before the call; null here means the reply is returned without confirmation
      // checks.
      ActionContext[] contexts = RpcException.getContexts();
      Object[] arguments = ReflectiveCalls.args((short) callKeyHigh, (short) callKeyMiddle, requestName, callKeyLow, request);
      Method method = ReflectiveCalls.method(114419900035762414L, key);
      Object result;
      try {
        result = method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The invoked method returns a wrapper, and the reply is read from one of its fields.
      AbstractFloatingResponse reply = (AbstractFloatingResponse) ReflectiveCalls.field(243976499552551496L, key).get(result);
      // With no contexts the reply is returned as soon as it is read.
      if (contexts == null) {
        return reply;
      }
      // Non-OK replies are returned without verification, leaving error handling to the caller.
      if (reply.getResponseCode() != ResponseCode.OK) {
        return reply;
      }
      arguments = ReflectiveCalls.noArgs();
      // Confirmation is read from the reply itself; a null value causes an RpcException with a
      // message from the string table.
      method = ReflectiveCalls.method(114501586801922224L, key);
      String confirmation;
      try {
        confirmation = (String) method.invoke(reply, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (contexts != null) {
        if (confirmation == null) {
          throw passThrough(new RpcException(lookupString(878300070 + 3627, 878300070 + 1058, (int) key)));
        }
        arguments = ReflectiveCalls.noArgs();
        method = ReflectiveCalls.method(114034867434196704L, key);
        Object signature;
        try {
          signature = method.invoke(reply, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Passes confirmation, signature and verifyKey with an empty option array; a verification
        // failure surfaces as the exception thrown by the invoked method.
        arguments = ReflectiveCalls.args(confirmation, signature, verifyKey, new VerificationOption[]{});
        method = ReflectiveCalls.method(265483078396169834L, key);
        try {
          method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // the confirmation starts with a number followed by ':' that must not lie below the reference value
      long stamp = Long.parseLong(confirmation.substring(0, confirmation.indexOf(58)));
      // The reference value comes from a static call; e.g. a confirmation beginning "1700:" gives
      // stamp 1700, which passes only if the limit is at most 1700. A confirmation with no ':'
      // makes substring throw, and a non-numeric prefix makes parseLong throw
      // NumberFormatException.
      arguments = ReflectiveCalls.noArgs();
      method = ReflectiveCalls.method(260943701414997868L, key);
      long limit;
      try {
        limit = (Long) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A stamp below the limit is rejected with an RpcException using a different table entry
      // from the null-confirmation case.
      if (stamp < limit) {
        throw passThrough(new RpcException(lookupString(878300070 + 3626, -878300070 - -6202, (int) key)));
      }
      if (contexts != null) {
        return reply;
      }
      throw passThrough(new RpcException(lookupString(878300070 + 3627, 878300070 + 1058, (int) key)));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns a string chosen by comparing value with a table entry: the entry itself when
   * RpcException.getContexts() is null, otherwise one of two reflectively obtained strings.
   */
  public static String resolveValue(String value, long key) {
    try {
      long localKey = key ^ 0x3F10312F9CD4L;
      int localKeyHigh = (int) (localKey >>> 48);
      int localKeyMiddle = (int) (localKey << 16 >>> 48);
      int localKeyLow = (int) (localKey << 32 >>> 32);
      long fallbackKey = key ^ 0x65D3540ECFEAL;
      ActionContext[] contexts = RpcException.getContexts();
      // The slot and decoding keys both depend on the low 32 bits of key, so different keys can
      // select different entries or fail.
      String expected = lookupString(1834717860 - (char) -21349, 1834717860 - (char) -6678, (int) key);
      // With no contexts the decoded entry is returned whatever value is.
      if (contexts == null) {
        return expected;
      }
      // equals on the decoded entry tolerates a null value, which takes the fallback path.
      if (expected.equals(value)) {
        Object[] arguments = ReflectiveCalls.args((short) localKeyHigh, (short) localKeyMiddle, localKeyLow);
        Method method = ReflectiveCalls.method(4489784431643056692L, key);
        try {
          return (String) method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // Any non-matching value gets the string produced from fallbackKey.
      Object[] arguments = ReflectiveCalls.args(fallbackKey);
      Method method = ReflectiveCalls.method(4357785962422740861L, key);
      try {
        return (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so the compiler accepts rethrowing
    // checked exceptions; the erased cast does no runtime check, and the RuntimeException return
    // type lets callers write "throw sneakyThrow(x)".
    throw (T) thrown;
  }
}
