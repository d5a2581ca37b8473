/*
 * Builds a machine identifier string. It hashes the anonymized id from MachineIdManager into a
 * name-based UUID and puts one of two decoded prefixes in front of it, picked by whether hardware
 * identifiers match a set of known patterns. getMachineId drives the flow: isVirtualEnvironment
 * asks queryPlatformIds for a pair of platform identifiers, and queryPlatformIds switches on the
 * current OS to a WMI query, an IOKit registry lookup or two file reads. Each literal comes from
 * decodeString, which unmasks entries of stringTable and caches them in strings, so the static
 * initializer must fill stringTable first. Numeric keys start from the caller's statistic key and
 * are XORed with constants, and sometimes split into parts and rebuilt, on the way down.
 */
package com.intellij.ide.remote;

import com.intellij.internal.statistic.eventLog.fus.MachineIdManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.system.OS;
import com.sun.jna.Native;
import com.sun.jna.platform.mac.IOKit;
import com.sun.jna.platform.mac.IOKitUtil;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import com.sun.jna.platform.win32.Ole32;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

final class MachineIdProvider {
  /**
   * Only queryPlatformIds writes to this logger, and only at debug level.
   */
  private static final Logger log = Logger.getInstance(MachineIdProvider.class);

  static String getMachineId(long codeWithMeStatisticKey, String codeWithMeMachineId) {
    // The key for the hardware check is the caller's key XORed with a constant, while the string
    // lookups in this method keep using the low 32 bits of the unmodified key.
    long virtualCheckKey = codeWithMeStatisticKey ^ 0x1a7cd7393782L;

    // An empty id is rejected before any lookup, so MachineIdManager never receives it.
    if (codeWithMeMachineId.isEmpty()) {
      throw new IllegalArgumentException(decodeString(-528580996, 528608170, (int)codeWithMeStatisticKey));
    }

    // Obtain machine ID normally through MachineIdManager
    var result = MachineIdManager.INSTANCE.getAnonymizedMachineId(codeWithMeMachineId);

    // Turn the anonymized id into a name-based UUID; without one a fixed value is used
    String machineIdValue;
    if (result != null) {
      // nameUUIDFromBytes yields a type 3 (MD5-based) UUID, so the same anonymized id always maps
      // to the same 36-character string.
      machineIdValue = UUID.nameUUIDFromBytes(result.getBytes(StandardCharsets.UTF_8)).toString();
    }
    else {
      // The fallback is decoded, not computed, so every call without an anonymized id gets the
      // same suffix.
      machineIdValue = decodeString(-528580995, -528581974, (int)codeWithMeStatisticKey);
    }

    // The result is one of two decoded prefixes followed by the UUID text, so only the prefix
    // carries the outcome of the hardware check.
    if (isVirtualEnvironment(virtualCheckKey)) {
      return decodeString(-528580994, 528595324, (int)codeWithMeStatisticKey) + machineIdValue;
    }
    else {
      return decodeString(-528580993, -528607601, (int)codeWithMeStatisticKey) + machineIdValue;
    }
  }

  /**
   * The parameter holds the XORed key from getMachineId, not the caller's original, so the
   * decodeString calls below take their mask from its low 32 bits.
   */
  private static boolean isVirtualEnvironment(long codeWithMeStatisticKey) {
    long platformKey = codeWithMeStatisticKey ^ 0x3c6efdccf3bcL;
    // The key is XORed again and split into its top 16 bits, its next 16 bits and its low 32 bits,
    // and queryPlatformIds rebuilds exactly the same long from these parts.
    var virtualEnvironmentInfo = queryPlatformIds((short)(platformKey >>> 48), (short)(platformKey << 16 >>> 48), (int)(platformKey << 32 >>> 32));

    String motherboardSerialNumber = null;
    String systemUuid = null;

    // A null pair covers unsupported systems, failed queries and missing values alike.
    if (virtualEnvironmentInfo != null) {
      motherboardSerialNumber = virtualEnvironmentInfo.first;
      // On macOS the second element is the model property read by queryMacIoRegistry, and on Linux
      // it is the contents of the second file, so the checks below compare those values against
      // the same decoded patterns.
      systemUuid = virtualEnvironmentInfo.second;
    }
    else {
      // Couldn't get values needed to determine virtual environment, default to false
      return false;
    }

    // Use the values to identify known virtualized environments
    boolean isProbablyVirtualEnvironment =
      List.of(decodeString(927418874, 927420718, (int)codeWithMeStatisticKey),
              decodeString(927418875, -927412139, (int)codeWithMeStatisticKey),
              decodeString(927418872, 927406684, (int)codeWithMeStatisticKey),
              decodeString(927418873, -927415584, (int)codeWithMeStatisticKey),
              decodeString(927418870, 927423903, (int)codeWithMeStatisticKey),
              decodeString(927418871, 927430235, (int)codeWithMeStatisticKey)).contains(motherboardSerialNumber)

      || List.of(decodeString(927418868, 927423321, (int)codeWithMeStatisticKey),
                 decodeString(927418869, 927426721, (int)codeWithMeStatisticKey),
                 decodeString(927418866, 927423131, (int)codeWithMeStatisticKey),
                 decodeString(927418867, -927414223, (int)codeWithMeStatisticKey)).contains(systemUuid)

      || motherboardSerialNumber.startsWith(decodeString(927418864, -927406378, (int)codeWithMeStatisticKey))
         && systemUuid.startsWith(decodeString(927418865, 927402180, (int)codeWithMeStatisticKey))

      || motherboardSerialNumber.startsWith(decodeString(927418862, 927429120, (int)codeWithMeStatisticKey))
         && (systemUuid.startsWith(decodeString(927418863, 927411359, (int)codeWithMeStatisticKey))
             || systemUuid.contains(decodeString(927418860, 927410261, (int)codeWithMeStatisticKey)))

      || systemUuid.startsWith(decodeString(927418861, -927428604, (int)codeWithMeStatisticKey));

    // The expression above is true when the first value equals one of six decoded strings, the
    // second equals one of four, or the values start with (or in one case contain) decoded
    // prefixes in the paired combinations; the || chain stops at the first match, and both
    // elements must be non-null for the startsWith calls.
    return isProbablyVirtualEnvironment;
  }

  /**
   * Returns the pair of platform identifiers for the current OS, or null when the OS is not
   * handled or the lookup fails.
   */
  private static Pair<String,String> queryPlatformIds(short keyHigh, short keyMiddle, int keyLow) {
    // keyHigh, sign-extended and shifted left 48, fills bits 48-63; keyMiddle, shifted left 48 and
    // then unsigned right 16, fills bits 32-47 without its sign bits; keyLow, shifted left and
    // then unsigned right 32, fills bits 0-31. Example: parts 0x0001, 0x0002 and 0x00000003 give
    // 0x0001000200000003.
    long key = (long)keyHigh << 48 | (long)keyMiddle << 48 >>> 16 | (long)keyLow << 32 >>> 32;
    // Only the macOS branch uses this derived key, and it passes it split into parts again, just
    // as isVirtualEnvironment did.
    long macKey = key ^ 0x597b18d07208L;

    try {
      // Any OS other than Windows, macOS and Linux returns null without querying anything.
      switch (OS.CURRENT) {
        case Windows:
          return MachineIdProvider.queryWmiSystemIds(key ^ 0x77e1cbcea24bL);
        case macOS:
          return MachineIdProvider.queryMacIoRegistry((short)(macKey >>> 48), (short)(macKey << 16 >>> 48), (int)(macKey << 32 >>> 32));
        case Linux:
          return MachineIdProvider.readLinuxIds(key ^ 0x469c182c3c0dL);
        default:
          return null;
      }
    }
    catch (Throwable ec) {
      // Any failure, including native errors that are not Exceptions, is logged at debug level and
      // becomes null, so isVirtualEnvironment then reports false.
      log.debug(ec);
    }
    return null;
  }

  /**
   * Returns the serial number and UUID from the first row of a WMI query whose text is decoded, or
   * null when no row exists or either value is not a String.
   */
  private static Pair<String,String> queryWmiSystemIds(long codeWithMeStatisticKey) throws Exception{
    // COM is initialized in apartment-threaded mode on the calling thread before the query runs.
    Ole32.INSTANCE.CoInitializeEx(null, Ole32.COINIT_APARTMENTTHREADED);

    // The query waits at most 2000 milliseconds, and only row 0 is read even if more rows come
    // back.
    WbemcliUtil.WmiResult<WmiProperty> queryResult =
        new WbemcliUtil.WmiQuery(decodeString(21305373, -21314231, (int)codeWithMeStatisticKey), WmiProperty.class).execute(2000);

    if (queryResult.getResultCount() <= 0) {
      return null;
    }

    Object motherboardSerialNumber = queryResult.getValue(WmiProperty.SerialNumber, 0);
    Object systemUuid = queryResult.getValue(WmiProperty.UUID, 0);

    String motherboardSerialNumberString = null;
    // Anything other than a String, including null, ends with null instead of a pair with a null
    // member, which the startsWith calls in isVirtualEnvironment depend on.
    if (motherboardSerialNumber instanceof String) {
      motherboardSerialNumberString = (String)motherboardSerialNumber;
    }
    else {
      return null;
    }

    String systemUuidString = null;
    if (systemUuid instanceof String) {
      systemUuidString = (String)systemUuid;
    }
    else {
      return null;
    }

    return new Pair<>(motherboardSerialNumberString, systemUuidString);
  }

  private static Pair<String,String> queryMacIoRegistry(short keyHigh, short keyMiddle, int keyLow) {
    // Rebuilds the long key from its three parts the same way queryPlatformIds does.
    long codeWithMeStatisticKey = (long)keyHigh << 48 | (long)keyMiddle << 48 >>> 16 | (long)keyLow << 32 >>> 32;

    // The service name and both property names are decoded with the low 32 bits of the rebuilt
    // key.
    IOKit.IOService ioService = IOKitUtil.getMatchingService(decodeString(-765736865, 765736480, (int)codeWithMeStatisticKey));
    // No matching service means no pair, and there is nothing to release on this path.
    if (ioService == null) {
      return null;
    }

    byte[] serialArray = ioService.getByteArrayProperty(decodeString(-765736868, -765741838, (int)codeWithMeStatisticKey));
    String serial = null;
    if (serialArray != null) {
      // Native.toString stops at the first zero byte, so a NUL-terminated property loses its
      // terminator and any bytes after it.
      serial = Native.toString(serialArray, StandardCharsets.UTF_8);
    }

    byte[] modelArray = ioService.getByteArrayProperty(decodeString(-765736867, -765744131, (int)codeWithMeStatisticKey));
    String model = null;
    if (modelArray != null) {
      model = Native.toString(modelArray, StandardCharsets.UTF_8);
    }

    // The service is released after both properties are read and before the null checks, so both
    // return paths after a successful lookup free it.
    ioService.release();

    // Both properties must be present, so a pair with one null member is never returned.
    if (serial != null && model != null) {
      return new Pair<>(serial, model);
    }
    return null;
  }

  /**
   * Reads two files under a decoded directory and returns their trimmed contents; a missing or
   * unreadable file throws, and queryPlatformIds turns that into null.
   */
  private static Pair<String,String> readLinuxIds(long codeWithMeStatisticKey) throws Exception {
    Path idPath = Path.of(decodeString(-760773033, -760762154, (int)codeWithMeStatisticKey));
    // trim drops the trailing newline and surrounding whitespace, so the exact and prefix
    // comparisons see only the value.
    String machineId = Files.readString(idPath.resolve(decodeString(-760773034, 760756116, (int)codeWithMeStatisticKey))).trim();
    String bootId = Files.readString(idPath.resolve(decodeString(-760773035, -760756569, (int)codeWithMeStatisticKey))).trim();
    return new Pair(machineId, bootId);
  }

  /**
   * Masked strings in the order decodeTable writes them; decodeString reads an entry by index and
   * never changes it.
   */
  private static final String[] stringTable;

  /**
   * Cache of unmasked values with the same indexes as stringTable, where a null entry means the
   * value has not been decoded yet.
   */
  private static final String[] strings;

  static {
    // Both arrays hold 27 entries, so the two decodeTable calls together must produce at most 27
    // chunks.
    String[] table = new String[27];
    int count = decodeTable("", 25, 114, table, 0);
    // The second call appends after the first call's entries by starting at the count that call
    // returned.
    decodeTable("", 10, 117, table, count);
    stringTable = table;
    // The cache is created after stringTable is filled and starts with every entry null.
    strings = new String[27];
  }

  // Splits a blob of length-prefixed chunks (the first chunk has a fixed length) and unmasks each chunk
  private static int decodeTable(String blob, int firstLength, int seed, String[] target, int count) {
    // Returns the index just past the last entry written. The first chunk is firstLength chars
    // long, and each later chunk is preceded by one char whose code gives its length, read further
    // down.
    int chunkLength = firstLength;
    int position = 0;
    while (true) {
      // A chunk that runs past the end of the blob makes substring throw.
      char[] chars = blob.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      // The do-while handles chars[0] before it checks the length, so each chunk must hold at
      // least one char.
      do {
        int key;
        // The mask cycles with period 7 over the position within the chunk, restarting at 0 for
        // each chunk, and the seed is XORed into every value. Example with seed 114: position 0
        // uses 114 ^ 41 = 91 and position 3 uses 114 ^ 69 = 55.
        switch (i % 7) {
          case 0: key = 41; break;
          case 1: key = 43; break;
          case 2: key = 45; break;
          case 3: key = 69; break;
          case 4: key = 31; break;
          case 5: key = 38; break;
          default: key = 126; break;
        }
        chars[i] = (char)(chars[i] ^ (seed ^ key));
        i++;
      }
      while (i < chars.length);

      // count advances once per chunk, so the caller's array must have room for every chunk.
      target[count++] = new String(chars).intern();

      position += chunkLength;
      // The loop ends when the position reaches or passes the blob length, which happens right
      // after a chunk that ends at the end of the blob.
      if (position >= blob.length()) {
        return count;
      }
      chunkLength = blob.charAt(position);
      position++;
    }
  }

  /**
   * Unmasks stringTable entries on first use and caches them; later calls that compute the same
   * index get the cached value, whatever masks they pass.
   */
  private static String decodeString(int index, int additionalStateMask, int statisticMask) {

    //Decrypt the initial string
    int stringIndex = (index ^ statisticMask ^ 0x4F8A) & 0xFFFF;

    // The index is index ^ statisticMask ^ 0x4F8A kept to its low 16 bits, so it depends on the
    // caller's key and must fall within 0..26 or the array access throws.
    if (strings[stringIndex] == null) {
      String target = stringTable[stringIndex];
      char[] chars = target.toCharArray();

      // Offset subtracted from both rolling keys, selected by the first character
      final int base;
      // Only the low byte of the first masked char selects the base: codes 0 to 254 each have
      // their own value, and 255 falls to the default.
      switch (chars[0] & 0xFF) {
        case 0: base = 0x42; break;
        case 1: base = 0x0B; break;
        case 2: base = 0x63; break;
        case 3: base = 0x46; break;
        case 4: base = 0x83; break;
        case 5: base = 0xD8; break;
        case 6: base = 0xEB; break;
        case 7: base = 0xD2; break;
        case 8: base = 0x31; break;
        case 9: base = 0x24; break;
        case 10: base = 0xFA; break;
        case 11: base = 0x5F; break;
        case 12: base = 0xBB; break;
        case 13: base = 0x8C; break;
        case 14: base = 0xC3; break;
        case 15: base = 0xB1; break;
        case 16: base = 0x74; break;
        case 17: base = 0x50; break;
        case 18: base = 0x17; break;
        case 19: base = 0x45; break;
        case 20: base = 0x7C; break;
        case 21: base = 0x66; break;
        case 22: base = 0xD9; break;
        case 23: base = 0xDA; break;
        case 24: base = 0xEA; break;
        case 25: base = 0x14; break;
        case 26: base = 0x1A; break;
        case 27: base = 0x3B; break;
        case 28: base = 0x2C; break;
        case 29: base = 0x1F; break;
        case 30: base = 0xCB; break;
        case 31: base = 0x4B; break;
        case 32: base = 0xF8; break;
        case 33: base = 0xC6; break;
        case 34: base = 0xD6; break;
        case 35: base = 0xE2; break;
        case 36: base = 0xB9; break;
        case 37: base = 0x95; break;
        case 38: base = 0xD0; break;
        case 39: base = 0x0C; break;
        case 40: base = 0xD7; break;
        case 41: base = 0x65; break;
        case 42: base = 0x20; break;
        case 43: base = 0xF4; break;
        case 44: base = 0x41; break;
        case 45: base = 0x1D; break;
        case 46: base = 0x91; break;
        case 47: base = 0xCA; break;
        case 48: base = 0x51; break;
        case 49: base = 0x76; break;
        case 50: base = 0xC7; break;
        case 51: base = 0xE1; break;
        case 52: base = 0xB5; break;
        case 53: base = 0x4E; break;
        case 54: base = 0x92; break;
        case 55: base = 0x9E; break;
        case 56: base = 0x2B; break;
        case 57: base = 0x43; break;
        case 58: base = 0xAC; break;
        case 59: base = 0xD1; break;
        case 60: base = 0xFD; break;
        case 61: base = 0x7A; break;
        case 62: base = 0x8D; break;
        case 63: base = 0xCC; break;
        case 64: base = 0xEC; break;
        case 65: base = 0x30; break;
        case 66: base = 0x0D; break;
        case 67: base = 0xFF; break;
        case 68: base = 0x59; break;
        case 69: base = 0xCF; break;
        case 70: base = 0x6D; break;
        case 71: base = 0x01; break;
        case 72: base = 0x11; break;
        case 73: base = 0x18; break;
        case 74: base = 0xAA; break;
        case 75: base = 0xA8; break;
        case 76: base = 0x0F; break;
        case 77: base = 0x58; break;
        case 78: base = 0x71; break;
        case 79: base = 0x98; break;
        case 80: base = 0x68; break;
        case 81: base = 0x48; break;
        case 82: base = 0x62; break;
        case 83: base = 0x26; break;
        case 84: base = 0x28; break;
        case 85: base = 0x96; break;
        case 86: base = 0x70; break;
        case 87: base = 0xBC; break;
        case 88: base = 0x87; break;
        case 89: base = 0x61; break;
        case 90: base = 0x22; break;
        case 91: base = 0x82; break;
        case 92: base = 0x36; break;
        case 93: base = 0x2F; break;
        case 94: base = 0x5C; break;
        case 95: base = 0x3A; break;
        case 96: base = 0xA2; break;
        case 97: base = 0xC8; break;
        case 98: base = 0xBA; break;
        case 99: base = 0x86; break;
        case 100: base = 0x53; break;
        case 101: base = 0xBE; break;
        case 102: base = 0x27; break;
        case 103: base = 0x7F; break;
        case 104: base = 0x44; break;
        case 105: base = 0xCD; break;
        case 106: base = 0x5B; break;
        case 107: base = 0xC5; break;
        case 108: base = 0xED; break;
        case 109: base = 0xC0; break;
        case 110: base = 0x6F; break;
        case 111: base = 0xF0; break;
        case 112: base = 0x8A; break;
        case 113: base = 0xAD; break;
        case 114: base = 0xC1; break;
        case 115: base = 0x07; break;
        case 116: base = 0xB8; break;
        case 117: base = 0x5E; break;
        case 118: base = 0x2A; break;
        case 119: base = 0xE8; break;
        case 120: base = 0x25; break;
        case 121: base = 0x34; break;
        case 122: base = 0xB3; break;
        case 123: base = 0xAE; break;
        case 124: base = 0x21; break;
        case 125: base = 0x4F; break;
        case 126: base = 0x16; break;
        case 127: base = 0xA1; break;
        case 128: base = 0x49; break;
        case 129: base = 0x64; break;
        case 130: base = 0x1B; break;
        case 131: base = 0xE4; break;
        case 132: base = 0x4D; break;
        case 133: base = 0x81; break;
        case 134: base = 0x8B; break;
        case 135: base = 0xE9; break;
        case 136: base = 0x97; break;
        case 137: base = 0x23; break;
        case 138: base = 0xAB; break;
        case 139: base = 0xA7; break;
        case 140: base = 0x93; break;
        case 141: base = 0x9D; break;
        case 142: base = 0xC9; break;
        case 143: base = 0xFE; break;
        case 144: base = 0x75; break;
        case 145: base = 0x29; break;
        case 146: base = 0xB2; break;
        case 147: base = 0x3C; break;
        case 148: base = 0xA5; break;
        case 149: base = 0x55; break;
        case 150: base = 0xE7; break;
        case 151: base = 0x0A; break;
        case 152: base = 0xB4; break;
        case 153: base = 0x08; break;
        case 154: base = 0xE5; break;
        case 155: base = 0x33; break;
        case 156: base = 0x85; break;
        case 157: base = 0x90; break;
        case 158: base = 0xD4; break;
        case 159: base = 0xC4; break;
        case 160: base = 0x52; break;
        case 161: base = 0x9C; break;
        case 162: base = 0xDF; break;
        case 163: base = 0x6C; break;
        case 164: base = 0xA9; break;
        case 165: base = 0x13; break;
        case 166: base = 0x7D; break;
        case 167: base = 0x94; break;
        case 168: base = 0x60; break;
        case 169: base = 0xEF; break;
        case 170: base = 0x8E; break;
        case 171: base = 0xB6; break;
        case 172: base = 0x15; break;
        case 173: base = 0xF9; break;
        case 174: base = 0xEE; break;
        case 175: base = 0x7B; break;
        case 176: base = 0xBD; break;
        case 177: base = 0x67; break;
        case 178: base = 0xF2; break;
        case 179: base = 0x1E; break;
        case 180: base = 0xF6; break;
        case 181: base = 0x12; break;
        case 182: base = 0x4C; break;
        case 183: base = 0x56; break;
        case 184: base = 0x9B; break;
        case 185: base = 0x38; break;
        case 186: base = 0x54; break;
        case 187: base = 0xB7; break;
        case 188: base = 0x39; break;
        case 189: base = 0x69; break;
        case 190: base = 0x73; break;
        case 191: base = 0x03; break;
        case 192: base = 0x89; break;
        case 193: base = 0x78; break;
        case 194: base = 0xA3; break;
        case 195: base = 0x40; break;
        case 196: base = 0x37; break;
        case 197: base = 0xDC; break;
        case 198: base = 0xCE; break;
        case 199: base = 0x09; break;
        case 200: base = 0xDD; break;
        case 201: base = 0xFC; break;
        case 202: base = 0x6E; break;
        case 203: base = 0xD3; break;
        case 204: base = 0x2E; break;
        case 205: base = 0xA4; break;
        case 206: base = 0xF1; break;
        case 207: base = 0x8F; break;
        case 208: base = 0x10; break;
        case 209: base = 0x99; break;
        case 210: base = 0xE6; break;
        case 211: base = 0x57; break;
        case 212: base = 0x9A; break;
        case 213: base = 0xD5; break;
        case 214: base = 0x88; break;
        case 215: base = 0x6A; break;
        case 216: base = 0xA6; break;
        case 217: base = 0x3D; break;
        case 218: base = 0xDB; break;
        case 219: base = 0x00; break;
        case 220: base = 0xE3; break;
        case 221: base = 0xAF; break;
        case 222: base = 0x84; break;
        case 223: base = 0x9F; break;
        case 224: base = 0x7E; break;
        case 225: base = 0xC2; break;
        case 226: base = 0x3F; break;
        case 227: base = 0x02; break;
        case 228: base = 0x06; break;
        case 229: base = 0xF7; break;
        case 230: base = 0x35; break;
        case 231: base = 0x6B; break;
        case 232: base = 0x5A; break;
        case 233: base = 0xB0; break;
        case 234: base = 0xF5; break;
        case 235: base = 0xE0; break;
        case 236: base = 0x1C; break;
        case 237: base = 0x32; break;
        case 238: base = 0xDE; break;
        case 239: base = 0x80; break;
        case 240: base = 0x19; break;
        case 241: base = 0x79; break;
        case 242: base = 0x04; break;
        case 243: base = 0x5D; break;
        case 244: base = 0x72; break;
        case 245: base = 0xF3; break;
        case 246: base = 0xFB; break;
        case 247: base = 0x4A; break;
        case 248: base = 0x0E; break;
        case 249: base = 0xA0; break;
        case 250: base = 0x2D; break;
        case 251: base = 0xBF; break;
        case 252: base = 0x05; break;
        case 253: base = 0x3E; break;
        case 254: base = 0x47; break;

        default:
          base = 0x77;
          break;
      }

      // Two rolling keys: one for even positions, one for odd positions
      int mixedMask = additionalStateMask ^ statisticMask;

      // Key A is the low byte of additionalStateMask ^ statisticMask minus base, wrapped into
      // 0..255, and key B does the same with the second byte. Example: a low byte of 0x20 with
      // base 0x46 gives -38, corrected to 218.
      int indexA = (mixedMask & 0xFF) - base;
      if (indexA < 0) indexA += 256;

      int indexB = ((mixedMask & 0xFFFF) >>> 8) - base;
      if (indexB < 0) indexB += 256;

      // Each char is XORed with its key, then that key is rotated right by 3 within eight bits and
      // XORed with the just-unmasked char, so each value depends on all earlier ones of the same
      // parity. Example: key 0x10 rotates to 0x02, and after unmasking 0x41 the next key is 0x43.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ indexA);
          indexA = ((indexA >>> 3 | indexA << 5) ^ chars[i]) & 0xFF;
        }
        else {
          chars[i] = (char)(chars[i] ^ indexB);
          indexB = ((indexB >>> 3 | indexB << 5) ^ chars[i]) & 0xFF;
        }
      }

      // The value is interned so equal strings share one instance, and stored so the unmasking
      // runs only once per index.
      strings[stringIndex] = new String(chars).intern();
    }
    return strings[stringIndex];
  }
}
