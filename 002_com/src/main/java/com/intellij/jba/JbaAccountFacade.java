package com.intellij.jba;

import com.intellij.ide.account.ActionContext;
import com.intellij.ide.confirm.ConsentState;
import com.intellij.ide.remote.ActionItem;
import com.intellij.ide.remote.AssetLicenseResponse;
import com.intellij.ide.account.remote.LicenseSource;
import com.intellij.ide.remote.ValueProbe;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.JBAccountInfoService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.account.hashing.OAuthProviderConfig;
import com.jetbrains.codeWithMe.model.ReflectiveCalls;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JbaAccountFacade {

  private static ActionContext[] cache;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Decodes the encrypted string table from two blobs, each chunk prefixed by its length
  static {
    String[] chunks = new String[23];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u0006';
    setCache(null);
    final int[] masks = {114, 80, 112, 66, 89, 57, 14};
    int key = 69;
    boolean lastBlob = false;
    int position = -1;
    while (true) {
      position++;
      char[] chars = blob.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        index++;
      } while (index < chars.length);
      chunks[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (lastBlob) {
        break;
      }
      // the second blob uses another key
      blob = "";
      blobLength = "".length();
      chunkLength = '\u001e';
      position = -1;
      key = 42;
      lastBlob = true;
    }
    encryptedStrings = chunks;
    decryptedStrings = new String[23];
  }

  @Nullable
  public static JBAccountInfoService.JBAData fetchAccountData(@Nullable short keyHigh, short keyMiddle,
                                                             @Nullable ConsentState consent, int keyLow) {
    // the three key parameters together form the call key
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long emailKey = key ^ 0x61cd20b2e91L;
    long displayNameKey = key ^ 0xc7e4f6c7faL;
    long avatarKey = key ^ 0x32d32ea1c6b1L;
    int avatarKeyHigh = (int) (avatarKey >>> 48);
    int avatarKeyMiddle = (int) (avatarKey << 16 >>> 48);
    int avatarKeyLow = (int) (avatarKey << 32 >>> 32);
    if (consent == null) return null;

    final String name = (String) invokeResolved(-1262050943636556717L, key, consent, ReflectiveCalls.noArguments());
    if (name == null) return null;

    final String email = (String) invokeResolved(-1271951644737876854L, key, consent,
                                                 ReflectiveCalls.arguments(emailKey));
    final String displayName = (String) invokeResolved(-1305423802164191242L, key, consent,
                                                       ReflectiveCalls.arguments(displayNameKey));
    final String avatar = (String) invokeResolved(-1276300607542254348L, key, consent,
                                                  ReflectiveCalls.arguments((short) avatarKeyHigh,
                                                                            (short) avatarKeyMiddle, avatarKeyLow));

    return new JBAccountInfoService.JBAData(name, email, displayName, avatar);
  }

  @NotNull
  public static JBAccountInfoService.LicenseListResult.LicenseList fetchLicenseList(@NotNull LicenseSource jba, long id) {
    List<?> licenses = (List<?>) invokeResolved(4840906847026795745L, id, jba, ReflectiveCalls.noArguments());
    List<JBAccountInfoService.JbaLicense> converted =
      ContainerUtil.map(licenses, license -> toJbaLicense((AssetLicenseResponse) license));
    return new JBAccountInfoService.LicenseListResult.LicenseList(converted);
  }

  @NotNull
  public static JBAccountInfoService.JbaLicense createJbaLicense(@NotNull long l, @NotNull AssetLicenseResponse jbaLicense) {
    long productIdKey = l ^ 0x2591ac9f4b42L;
    int productIdKeyHigh = (int) (productIdKey >>> 48);
    int productIdKeyMiddle = (int) (productIdKey << 16 >>> 48);
    int productIdKeyLow = (int) (productIdKey << 32 >>> 32);
    long productNameKey = l ^ 0x73025f5b08aaL;
    long kindKey = l ^ 0x6e2e3cbb16d3L;
    int kindKeyHigh = (int) (kindKey >>> 48);
    int kindKeyMiddle = (int) (kindKey << 16 >>> 48);
    int kindKeyLow = (int) (kindKey << 32 >>> 32);
    long licenseeTypeKey = l ^ 0x27da935ed04aL;
    long packKey = l ^ 0x7fe5f2554273L;
    long trialKey = l ^ 0x57d81553b25dL;
    long expirationKey = l ^ 0xe93083ebb76L;

    final String productId = (String) invokeResolved(2387670232121691203L, l, jbaLicense,
                                                     ReflectiveCalls.arguments((short) productIdKeyHigh,
                                                                               (short) productIdKeyMiddle,
                                                                               productIdKeyLow));
    final String productName = (String) invokeResolved(2501905024703111490L, l, jbaLicense,
                                                       ReflectiveCalls.arguments(productNameKey));
    final JBAccountInfoService.LicenseKind licenseKind =
      (JBAccountInfoService.LicenseKind) invokeResolved(2364875802928876507L, l, null,
                                                        ReflectiveCalls.arguments(jbaLicense, (short) kindKeyHigh,
                                                                                  (short) kindKeyMiddle, kindKeyLow));
    final JBAccountInfoService.LicenseeType licenseeType =
      (JBAccountInfoService.LicenseeType) invokeResolved(2364889509914726875L, l, null,
                                                         ReflectiveCalls.arguments(licenseeTypeKey, jbaLicense));
    final JBAccountInfoService.LicensePack pack =
      (JBAccountInfoService.LicensePack) invokeResolved(2364447816163429388L, l, null,
                                                        ReflectiveCalls.arguments(jbaLicense, packKey));
    final String trialLicenseTill = (String) invokeResolved(2515408441086184549L, l, jbaLicense,
                                                            ReflectiveCalls.arguments(trialKey));
    final Date endDate = (Date) invokeResolved(2412253526991924727L, l, jbaLicense,
                                               ReflectiveCalls.arguments(expirationKey));
    final Instant expirationDate = endDate == null ? null : endDate.toInstant();

    return new JBAccountInfoService.JbaLicense(productId, productName, licenseKind, licenseeType, pack,
                                               trialLicenseTill, expirationDate);
  }

  @NotNull
  private static JBAccountInfoService.LicensePack resolveLicensePack(@NotNull AssetLicenseResponse jbaLicense, long n) {
    long allProductsKey = n ^ 0x14132bd8a220L;
    long ultimateKey = n ^ 0x23991006c988L;
    int ultimateKeyHigh = (int) (ultimateKey >>> 48);
    int ultimateKeyMiddle = (int) (ultimateKey << 16 >>> 48);
    int ultimateKeyLow = (int) (ultimateKey << 32 >>> 32);
    long studentKey = n ^ 0x59123736dc89L;
    int studentKeyHigh = (int) (studentKey >>> 48);
    int studentKeyMiddle = (int) (studentKey << 16 >>> 48);
    int studentKeyLow = (int) (studentKey << 32 >>> 32);

    boolean all = (Boolean) invokeResolved(7107736854673403622L, n, jbaLicense,
                                           ReflectiveCalls.arguments(allProductsKey));
    if (all) return JBAccountInfoService.LicensePack.ALL_PRODUCTS_PACK;
    boolean ult = (Boolean) invokeResolved(7107666745230444381L, n, jbaLicense,
                                           ReflectiveCalls.arguments((short) ultimateKeyHigh,
                                                                     (short) ultimateKeyMiddle, ultimateKeyLow));
    if (ult) return JBAccountInfoService.LicensePack.DOTULTIMATE;
    boolean student = (Boolean) invokeResolved(7110133794041853799L, n, jbaLicense,
                                               ReflectiveCalls.arguments((short) studentKeyHigh,
                                                                         (short) studentKeyMiddle, studentKeyLow));
    if (student) return JBAccountInfoService.LicensePack.STUDENT;
    return JBAccountInfoService.LicensePack.NONE;
  }

  @NotNull
  private static JBAccountInfoService.LicenseeType resolveLicenseeType(@NotNull long code,
                                                                      @NotNull AssetLicenseResponse jbaLicense) {
    long companyKey = code ^ 0x36caf571b9c1L;
    int companyKeyHigh = (int) (companyKey >>> 48);
    int companyKeyMiddle = (int) (companyKey << 16 >>> 48);
    int companyKeyLow = (int) (companyKey << 32 >>> 32);
    long individualKey = code ^ 0xdfa1001edc4L;
    long otherIndividualKey = code ^ 0x78a83ad6ddd4L;
    long studentKey = code ^ 0x469c00e409f9L;
    long classroomKey = code ^ 0x2f5958ba70d3L;
    int classroomKeyHigh = (int) (classroomKey >>> 48);
    int classroomKeyMiddle = (int) (classroomKey << 16 >>> 48);
    int classroomKeyLow = (int) (classroomKey << 32 >>> 32);

    boolean company = (Boolean) invokeResolved(-1110854881131907882L, code, jbaLicense,
                                               ReflectiveCalls.arguments((short) companyKeyHigh,
                                                                         (short) companyKeyMiddle, companyKeyLow));
    if (company) return JBAccountInfoService.LicenseeType.COMPANY;

    boolean licensed = (Boolean) invokeResolved(-1110809270797103319L, code, jbaLicense,
                                                ReflectiveCalls.arguments(individualKey));
    if (licensed) return JBAccountInfoService.LicenseeType.INDIVIDUAL;

    boolean otherLicensed = (Boolean) invokeResolved(-1110722852126866345L, code, jbaLicense,
                                                     ReflectiveCalls.arguments(otherIndividualKey));
    if (otherLicensed) return JBAccountInfoService.LicenseeType.INDIVIDUAL;

    boolean student = (Boolean) invokeResolved(-1111238350919411358L, code, jbaLicense,
                                               ReflectiveCalls.arguments(studentKey));
    if (student) return JBAccountInfoService.LicenseeType.STUDENT;

    boolean classroom = (Boolean) invokeResolved(-1111168416657866671L, code, jbaLicense,
                                                 ReflectiveCalls.arguments((short) classroomKeyHigh,
                                                                           (short) classroomKeyMiddle,
                                                                           classroomKeyLow));
    if (classroom) return JBAccountInfoService.LicenseeType.CLASSROOM;

    return JBAccountInfoService.LicenseeType.UNKNOWN;
  }

  @NotNull
  private static JBAccountInfoService.LicenseKind resolveLicenseKind(@NotNull AssetLicenseResponse jbaLicense,
                                                                    short n, short n2, int n3) {
    long key = (long) n << 48 | (long) n2 << 48 >>> 16 | (long) n3 << 32 >>> 32;
    long codeKey = key ^ 0x69efa4b5b69cL;
    long textKey = key ^ 0x1f86e8fa58bbL;

    String assetCodeText;
    if (jbaLicense instanceof ActionItem) {
      ActionItem item = (ActionItem) jbaLicense;
      Object assetCode = invokeResolved(3809501441050654715L, key, item, ReflectiveCalls.arguments(codeKey));
      Object text = invokeResolved(3809707250034851251L, key, assetCode,
                                   ReflectiveCalls.arguments(textKey, new ValueProbe()));
      assetCodeText = String.valueOf(text);
    }
    else {
      assetCodeText = "";
    }

    if (assetCodeText.startsWith(decryptString(-1344122850 - -28446, 1344122850 - 16879, (int) key))) {
      return JBAccountInfoService.LicenseKind.TRIAL;
    }

    if (assetCodeText.startsWith(decryptString(-1344122850 - -28447, 1344122850 - 24816, (int) key))) {
      return JBAccountInfoService.LicenseKind.FREE;
    }

    return JBAccountInfoService.LicenseKind.STANDARD;
  }

  @NotNull
  public static JBAccountInfoService.JbaServiceConfiguration fetchServiceConfiguration(long id) throws IOException {
    long firstKey = id ^ 0x5e00e735a28L;
    long secondKey = id ^ 0x56ecc5bf09cbL;
    long thirdKey = id ^ 0x72f0fb1f556eL;
    long sourceKey = id ^ 0x3fbada30a2ecL;
    long providersKey = id ^ 0x2cf0c3cf798L;

    String str = (String) invokeResolved(-4011408724938552801L, id, null, ReflectiveCalls.arguments(firstKey));
    String str2 = (String) invokeResolved(-3920307371168973094L, id, null, ReflectiveCalls.arguments(secondKey));
    String str3 = (String) invokeResolved(-4005907734699029716L, id, null, ReflectiveCalls.arguments(thirdKey));

    Object providerSource = invokeResolved(-3935763644833398852L, id, null, ReflectiveCalls.arguments(sourceKey));
    List<?> groups = (List<?>) invokeResolved(-3969303558434726713L, id, providerSource,
                                              ReflectiveCalls.arguments(providersKey));
    List<JBAccountInfoService.JbaOAuthProvider> providers =
      ContainerUtil.map(groups, (group) -> toOAuthProvider((OAuthProviderConfig) group));

    return new JBAccountInfoService.JbaServiceConfiguration(str, str2, str3, providers);
  }

  @NotNull
  private static JBAccountInfoService.JbaOAuthProvider toOAuthProvider(@NotNull OAuthProviderConfig group) {
    long key = 13091122841521L;
    long idKey = key ^ 0x60334031640aL;
    long nameKey = key ^ 0x25d0b37b3c14L;
    int nameKeyHigh = (int) (nameKey >>> 48);
    int nameKeyMiddle = (int) (nameKey << 16 >>> 48);
    int nameKeyLow = (int) (nameKey << 32 >>> 32);
    long loginPageKey = key ^ 0x69ee9de1c48aL;
    long logoPageKey = key ^ 0x456071bbdedbL;

    String providerId = (String) invokeResolved(342017906659129519L, key, group, ReflectiveCalls.arguments(idKey));
    String providerName = (String) invokeResolved(299666514961274991L, key, group,
                                                  ReflectiveCalls.arguments((short) nameKeyHigh,
                                                                            (short) nameKeyMiddle, nameKeyLow));
    String loginPageUrl = (String) invokeResolved(300352141920328369L, key, group,
                                                  ReflectiveCalls.arguments(loginPageKey));
    String logoPageUrl = (String) invokeResolved(299749381335105726L, key, group,
                                                 ReflectiveCalls.arguments(logoPageKey));

    return new JBAccountInfoService.JbaOAuthProvider(providerId, providerName, loginPageUrl, logoPageUrl);
  }

  @Nullable
  private static String fetchSetting(long n) {
    long settingKey = n ^ 0x8aaf2ed68deL;
    Object[] arguments = ReflectiveCalls.arguments(settingKey);
    Method method = ReflectiveCalls.resolve(-7131300963692473831L, n);
    try {
      return (String) method.invoke(null, arguments);
    }
    catch (InvocationTargetException e) {
      // a failed read yields no value
      if (e.getTargetException() instanceof IOException) {
        return null;
      }
      throw rethrowUnchecked(e.getTargetException());
    }
    catch (IllegalAccessException e) {
      throw rethrowUnchecked(e);
    }
  }

  public static void publishAuthState(@Nullable short keyHigh, @Nullable JBAccountInfoService.JBAData jbaData,
                                      short keyMiddle, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    Application application = ApplicationManager.getApplication();
    if (application == null) {
      return;
    }
    MessageBus bus = (MessageBus) invokeResolved(3493410677032195256L, key, application,
                                                 ReflectiveCalls.noArguments());
    bus.syncPublisher(JBAccountInfoService.AuthStateListener.TOPIC).authStateChanged(jbaData);
  }

  @NotNull
  public static ActionContext getAccountService(short n, short n2, int n3) {
    long key = (long) n << 48 | (long) n2 << 48 >>> 16 | (long) n3 << 32 >>> 32;
    long checkKey = key ^ 0x3ec9ebbc19a0L;
    long serviceKey = key ^ 0x9dd26ace7bbL;
    int serviceKeyHigh = (int) (serviceKey >>> 48);
    int serviceKeyMiddle = (int) (serviceKey << 16 >>> 48);
    int serviceKeyLow = (int) (serviceKey << 32 >>> 32);

    boolean res = (Boolean) invokeResolved(-7337622058907621293L, key, null, ReflectiveCalls.arguments(checkKey));
    if (!res) {
      throw new IllegalStateException(decryptString(1096531620 + 21195, -1096531620 - 22605, (int) key));
    }
    return (ActionContext) invokeResolved(-7313779278801658896L, key, null,
                                          ReflectiveCalls.arguments((short) serviceKeyHigh,
                                                                    (short) serviceKeyMiddle, serviceKeyLow));
  }

  /**
   * @throws IllegalArgumentException if the identifier holds anything but letters, digits and underscores
   */
  public static void requireValidIdentifier(@NotNull long n, @NotNull String identifier) {
    for (char c : identifier.toCharArray()) {
      if (c == '_' || Character.isLetterOrDigit(c)) continue;
      throw new IllegalArgumentException(decryptString(-381544770 - -1070, -381544770 - -13606, (int) n) + identifier);
    }
  }

  private static JBAccountInfoService.JbaLicense toJbaLicense(AssetLicenseResponse license) {
    long key = 5131064928478L;
    return (JBAccountInfoService.JbaLicense) invokeResolved(7743891515345698152L, key, null,
                                                            ReflectiveCalls.arguments(key ^ 0x1442c7eb4ba9L, license));
  }

  public static void setCache(ActionContext[] cache) {
    JbaAccountFacade.cache = cache;
  }

  public static ActionContext[] getCache() {
    return cache;
  }

  /**
   * Resolves the method for the given key and invokes it, rethrowing whatever the invoked method throws.
   */
  private static Object invokeResolved(long methodKey, long key, Object target, Object[] arguments) {
    Method method = ReflectiveCalls.resolve(methodKey, key);
    try {
      return method.invoke(target, arguments);
    }
    catch (InvocationTargetException e) {
      throw rethrowUnchecked(e.getTargetException());
    }
    catch (IllegalAccessException e) {
      throw rethrowUnchecked(e);
    }
  }

  private static String decryptString(final int key1, final int key2, final int key3) {
    final int stringId = (key1 ^ key3 ^ 0xffff8a98) & 0xffff;
    if(decryptedStrings[stringId] == null) {
      final char[] chars = encryptedStrings[stringId].toCharArray();
      final int xor1;
      switch(chars[0] & 0xff) {
        case 0: xor1 = 101; break;
        case 1: xor1 = 154; break;
        case 2: xor1 = 229; break;
        case 3: xor1 = 224; break;
        case 4: xor1 = 178; break;
        case 5: xor1 = 184; break;
        case 6: xor1 = 148; break;
        case 7: xor1 = 225; break;
        case 8: xor1 = 211; break;
        case 9: xor1 = 170; break;
        case 10: xor1 = 181; break;
        case 11: xor1 = 9; break;
        case 12: xor1 = 139; break;
        case 13: xor1 = 205; break;
        case 14: xor1 = 128; break;
        case 15: xor1 = 138; break;
        case 16: xor1 = 227; break;
        case 17: xor1 = 253; break;
        case 18: xor1 = 0; break;
        case 19: xor1 = 249; break;
        case 20: xor1 = 15; break;
        case 21: xor1 = 226; break;
        case 22: xor1 = 100; break;
        case 23: xor1 = 28; break;
        case 24: xor1 = 202; break;
        case 25: xor1 = 130; break;
        case 26: xor1 = 187; break;
        case 27: xor1 = 64; break;
        case 28: xor1 = 38; break;
        case 29: xor1 = 121; break;
        case 30: xor1 = 219; break;
        case 31: xor1 = 89; break;
        case 32: xor1 = 107; break;
        case 33: xor1 = 50; break;
        case 34: xor1 = 44; break;
        case 35: xor1 = 248; break;
        case 36: xor1 = 62; break;
        case 37: xor1 = 162; break;
        case 38: xor1 = 172; break;
        case 39: xor1 = 185; break;
        case 40: xor1 = 17; break;
        case 41: xor1 = 33; break;
        case 42: xor1 = 105; break;
        case 43: xor1 = 45; break;
        case 44: xor1 = 55; break;
        case 45: xor1 = 72; break;
        case 46: xor1 = 177; break;
        case 47: xor1 = 151; break;
        case 48: xor1 = 233; break;
        case 49: xor1 = 150; break;
        case 50: xor1 = 159; break;
        case 51: xor1 = 40; break;
        case 52: xor1 = 11; break;
        case 53: xor1 = 26; break;
        case 54: xor1 = 194; break;
        case 55: xor1 = 18; break;
        case 56: xor1 = 79; break;
        case 57: xor1 = 232; break;
        case 58: xor1 = 175; break;
        case 59: xor1 = 96; break;
        case 60: xor1 = 98; break;
        case 61: xor1 = 189; break;
        case 62: xor1 = 231; break;
        case 63: xor1 = 238; break;
        case 64: xor1 = 155; break;
        case 65: xor1 = 252; break;
        case 66: xor1 = 195; break;
        case 67: xor1 = 160; break;
        case 68: xor1 = 2; break;
        case 69: xor1 = 71; break;
        case 70: xor1 = 157; break;
        case 71: xor1 = 182; break;
        case 72: xor1 = 134; break;
        case 73: xor1 = 104; break;
        case 74: xor1 = 125; break;
        case 75: xor1 = 239; break;
        case 76: xor1 = 73; break;
        case 77: xor1 = 122; break;
        case 78: xor1 = 163; break;
        case 79: xor1 = 37; break;
        case 80: xor1 = 179; break;
        case 81: xor1 = 152; break;
        case 82: xor1 = 143; break;
        case 83: xor1 = 90; break;
        case 84: xor1 = 36; break;
        case 85: xor1 = 57; break;
        case 86: xor1 = 131; break;
        case 87: xor1 = 213; break;
        case 88: xor1 = 68; break;
        case 89: xor1 = 173; break;
        case 90: xor1 = 86; break;
        case 91: xor1 = 223; break;
        case 92: xor1 = 140; break;
        case 93: xor1 = 216; break;
        case 94: xor1 = 222; break;
        case 95: xor1 = 95; break;
        case 96: xor1 = 209; break;
        case 97: xor1 = 77; break;
        case 98: xor1 = 85; break;
        case 99: xor1 = 200; break;
        case 100: xor1 = 167; break;
        case 101: xor1 = 25; break;
        case 102: xor1 = 230; break;
        case 103: xor1 = 215; break;
        case 104: xor1 = 27; break;
        case 105: xor1 = 19; break;
        case 106: xor1 = 176; break;
        case 107: xor1 = 203; break;
        case 108: xor1 = 237; break;
        case 109: xor1 = 201; break;
        case 110: xor1 = 42; break;
        case 111: xor1 = 135; break;
        case 112: xor1 = 118; break;
        case 113: xor1 = 137; break;
        case 114: xor1 = 43; break;
        case 115: xor1 = 210; break;
        case 116: xor1 = 193; break;
        case 117: xor1 = 188; break;
        case 118: xor1 = 84; break;
        case 119: xor1 = 123; break;
        case 120: xor1 = 124; break;
        case 121: xor1 = 111; break;
        case 122: xor1 = 141; break;
        case 123: xor1 = 8; break;
        case 124: xor1 = 24; break;
        case 125: xor1 = 58; break;
        case 126: xor1 = 93; break;
        case 127: xor1 = 221; break;
        case 128: xor1 = 236; break;
        case 129: xor1 = 165; break;
        case 130: xor1 = 63; break;
        case 131: xor1 = 110; break;
        case 132: xor1 = 76; break;
        case 133: xor1 = 21; break;
        case 134: xor1 = 166; break;
        case 135: xor1 = 190; break;
        case 136: xor1 = 119; break;
        case 137: xor1 = 158; break;
        case 138: xor1 = 234; break;
        case 139: xor1 = 1; break;
        case 140: xor1 = 218; break;
        case 141: xor1 = 206; break;
        case 142: xor1 = 116; break;
        case 143: xor1 = 142; break;
        case 144: xor1 = 168; break;
        case 145: xor1 = 94; break;
        case 146: xor1 = 74; break;
        case 147: xor1 = 156; break;
        case 148: xor1 = 29; break;
        case 149: xor1 = 49; break;
        case 150: xor1 = 244; break;
        case 151: xor1 = 129; break;
        case 152: xor1 = 242; break;
        case 153: xor1 = 251; break;
        case 154: xor1 = 241; break;
        case 155: xor1 = 13; break;
        case 156: xor1 = 145; break;
        case 157: xor1 = 46; break;
        case 158: xor1 = 146; break;
        case 159: xor1 = 174; break;
        case 160: xor1 = 196; break;
        case 161: xor1 = 97; break;
        case 162: xor1 = 149; break;
        case 163: xor1 = 6; break;
        case 164: xor1 = 127; break;
        case 165: xor1 = 136; break;
        case 166: xor1 = 117; break;
        case 167: xor1 = 120; break;
        case 168: xor1 = 186; break;
        case 169: xor1 = 10; break;
        case 170: xor1 = 16; break;
        case 171: xor1 = 78; break;
        case 172: xor1 = 5; break;
        case 173: xor1 = 23; break;
        case 174: xor1 = 246; break;
        case 175: xor1 = 82; break;
        case 176: xor1 = 161; break;
        case 177: xor1 = 191; break;
        case 178: xor1 = 39; break;
        case 179: xor1 = 245; break;
        case 180: xor1 = 204; break;
        case 181: xor1 = 113; break;
        case 182: xor1 = 22; break;
        case 183: xor1 = 59; break;
        case 184: xor1 = 254; break;
        case 185: xor1 = 228; break;
        case 186: xor1 = 126; break;
        case 187: xor1 = 109; break;
        case 188: xor1 = 212; break;
        case 189: xor1 = 133; break;
        case 190: xor1 = 56; break;
        case 191: xor1 = 169; break;
        case 192: xor1 = 12; break;
        case 193: xor1 = 3; break;
        case 194: xor1 = 83; break;
        case 195: xor1 = 80; break;
        case 196: xor1 = 197; break;
        case 197: xor1 = 164; break;
        case 198: xor1 = 53; break;
        case 199: xor1 = 88; break;
        case 200: xor1 = 220; break;
        case 201: xor1 = 91; break;
        case 202: xor1 = 183; break;
        case 203: xor1 = 32; break;
        case 204: xor1 = 250; break;
        case 205: xor1 = 114; break;
        case 206: xor1 = 208; break;
        case 207: xor1 = 192; break;
        case 208: xor1 = 217; break;
        case 209: xor1 = 34; break;
        case 210: xor1 = 240; break;
        case 211: xor1 = 51; break;
        case 212: xor1 = 14; break;
        case 213: xor1 = 199; break;
        case 214: xor1 = 106; break;
        case 215: xor1 = 67; break;
        case 216: xor1 = 92; break;
        case 217: xor1 = 87; break;
        case 218: xor1 = 214; break;
        case 219: xor1 = 48; break;
        case 220: xor1 = 4; break;
        case 221: xor1 = 81; break;
        case 222: xor1 = 112; break;
        case 223: xor1 = 61; break;
        case 224: xor1 = 52; break;
        case 225: xor1 = 70; break;
        case 226: xor1 = 108; break;
        case 227: xor1 = 31; break;
        case 228: xor1 = 20; break;
        case 229: xor1 = 144; break;
        case 230: xor1 = 132; break;
        case 231: xor1 = 75; break;
        case 232: xor1 = 103; break;
        case 233: xor1 = 147; break;
        case 234: xor1 = 54; break;
        case 235: xor1 = 171; break;
        case 236: xor1 = 47; break;
        case 237: xor1 = 35; break;
        case 238: xor1 = 66; break;
        case 239: xor1 = 243; break;
        case 240: xor1 = 247; break;
        case 241: xor1 = 207; break;
        case 242: xor1 = 115; break;
        case 243: xor1 = 69; break;
        case 244: xor1 = 60; break;
        case 245: xor1 = 102; break;
        case 246: xor1 = 198; break;
        case 247: xor1 = 180; break;
        case 248: xor1 = 65; break;
        case 249: xor1 = 7; break;
        case 250: xor1 = 99; break;
        case 251: xor1 = 255; break;
        case 252: xor1 = 235; break;
        case 253: xor1 = 41; break;
        case 254: xor1 = 153; break;
        default: xor1 = 30;
      }
      final int xor2;
      int passL, passH;
      if((passL = ((xor2 = key2 ^ key3) & 0xff) - xor1) < 0) passL += 256;
      if((passH = ((xor2 & 0xffff) >>> 8) - xor1) < 0) passH += 256;
      for(int i = 0; i < chars.length; i++) {
        if(i % 2 == 0) {
          chars[i] ^= passL;
          passL = (((passL << 5) | (passL >>> 3)) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] ^= passH;
          passH = (((passH << 5) | (passH >>> 3)) ^ chars[i]) & 0xff;
        }
      }
      decryptedStrings[stringId] = new String(chars).intern();
    }
    return decryptedStrings[stringId];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
    throw (T) throwable;
  }

}
