package com.jetbrains.certificates;

import com.intellij.ide.context.ActionContext;
import com.jetbrains.codeWithMe.model.Reflection;
import com.jetbrains.hashing.RevocationResult;
import com.jetbrains.hashing.ValidationContext;
import com.jetbrains.license.hashing.crypto.rsa.signature.params.SignatureParameters;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Performs the certificate path validation: checks that the signature on each certificate in the path is valid,
 * the time is within the certificate's validity time range, none of the certificates is revoked.
 */
public class CertificatePathValidator {
  private final ValidationContext context;
  private static String[] strings;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int partLength = '\u0005';
    setStrings(new String[4]);
    int position = -1;
    int mask = 85;
    boolean finalBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int salt;
        switch (index % 7) {
          case 0:
            salt = 73;
            break;
          case 1:
            salt = 39;
            break;
          case 2:
            salt = 59;
            break;
          case 3:
            salt = 70;
            break;
          case 4:
            salt = 74;
            break;
          case 5:
            salt = 67;
            break;
          default:
            salt = 35;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ salt));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < dataLength) {
        partLength = data.charAt(position);
        continue;
      }
      if (finalBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      partLength = 'P';
      position = -1;
      mask = 118;
      finalBlock = true;
    }
    encryptedStrings = decoded;
    decryptedStrings = new String[8];
  }

  public CertificatePathValidator(ValidationContext context) {
    this.context = context;
  }

  @NotNull
  protected Object loadCertificate(short keyHigh, short keyMid, int keyLow) throws Exception {
    try {
      // The key parts are packed into one long that resolves the obfuscated members
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      Object[] arguments = Reflection.args(decode(-1147779990 - -(char) -3239, -1147648920 + -(char) -11309, (int) key));
      Object factory = invoke(Reflection.method(8719136133088655095L, key), null, arguments);
      Object holder = Reflection.field(8720212424227922917L, key).get(this);
      arguments = Reflection.args(new ByteArrayInputStream((byte[]) Reflection.field(8868039587540171323L, key).get(holder)));
      return (Certificate) invoke(Reflection.method(8719315805794115159L, key), factory, arguments);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  public final Object validateChain(short keyHigh, byte[] clientCert, short keyMid, int keyLow, Collection additionalCertificates, boolean useCurrentDate) throws Exception {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long loadKey = key ^ 0x71850f3a752cL;
      int loadKeyHigh = (int) (loadKey >>> 48);
      int loadKeyMid = (int) (loadKey << 16 >>> 48);
      int loadKeyLow = (int) (loadKey << 32 >>> 32);
      long algorithmKey = key ^ 0x7fd66fade403L;
      long parametersKey = key ^ 0x7c53aca533d9L;
      int parametersKeyHigh = (int) (parametersKey >>> 48);
      int parametersKeyMid = (int) (parametersKey << 16 >>> 48);
      int parametersKeyLow = (int) (parametersKey << 32 >>> 32);
      long verifyKey = key ^ 0x6ed86ce07663L;
      int verifyKeyHigh = (int) (verifyKey >>> 48);
      int verifyKeyMid = (int) (verifyKey << 16 >>> 48);
      int verifyKeyLow = (int) (verifyKey << 32 >>> 32);
      long revocationKey = key ^ 0x182735093b10L;

      Object[] arguments = Reflection.args(decode(-1263776940 - -(char) -2150, 1263645870 + (char) -906, (int) key));
      CertificateFactory factory = (CertificateFactory) invoke(Reflection.method(877332870606078939L, key), null, arguments);
      Object holder = Reflection.field(875980340592105161L, key).get(this);
      arguments = Reflection.args(new ByteArrayInputStream((byte[]) Reflection.field(1026674301700637947L, key).get(holder)));
      Collection crls = (Collection) invoke(Reflection.method(877404578490365884L, key), factory, arguments);
      arguments = Reflection.args(new ByteArrayInputStream(clientCert));
      X509Certificate certificate = (X509Certificate) invoke(Reflection.method(877438876064738171L, key), factory, arguments);
      String[] strings = getStrings();
      Set certificates = new HashSet<>();
      certificates.add(certificate);
      boolean valid = false;
      int errorCode = 0;
      try {
        arguments = Reflection.args((short) loadKeyHigh, (short) loadKeyMid, loadKeyLow);
        X509Certificate rootCertificate = (X509Certificate) invoke(Reflection.method(876082985937620613L, key), this, arguments);
        X509CertSelector selector = new X509CertSelector();
        arguments = Reflection.args(certificate);
        invoke(Reflection.method(877507974513348769L, key), selector, arguments);
        PKIXBuilderParameters parameters = new PKIXBuilderParameters(Collections.singleton(new TrustAnchor(rootCertificate, null)), selector);

        setDate:
        {
          Object dateValue;
          if (keyLow >= 0) {
            dateValue = strings;
          } else {
            if (strings != null) {
              arguments = Reflection.args(false);
              invoke(Reflection.method(877617520854867250L, key), parameters, arguments);
              if (useCurrentDate) {
                break setDate;
              }
            }
            arguments = Reflection.noArgs();
            dateValue = invoke(Reflection.method(877666487343767599L, key), certificate, arguments);
          }
          arguments = Reflection.args(dateValue);
          invoke(Reflection.method(877713921469470031L, key), parameters, arguments);
        }

        // Parse the additional certificates that may complete the path to the trust anchor
        Iterator iterator = additionalCertificates.iterator();
        Object builder;
        selectBuilder:
        {
          addCertStore:
          {
            while (iterator.hasNext()) {
              byte[] encoded = (byte[]) iterator.next();
              arguments = Reflection.args(new ByteArrayInputStream(encoded));
              Certificate intermediate = (Certificate) invoke(Reflection.method(877438876064738171L, key), factory, arguments);
              certificates.add(intermediate);
              builder = strings;
              if (keyMid < 0) {
                break selectBuilder;
              }
              if (builder == null) {
                break addCertStore;
              }
            }
            arguments = Reflection.args(decode(-1263776940 - -(char) -2151, -1263645870 + -(char) -2653, (int) key),
              new CollectionCertStoreParameters(certificates));
            Object certStore = invoke(Reflection.method(876136753407420568L, key), null, arguments);
            arguments = Reflection.args(certStore);
            invoke(Reflection.method(877832519734701719L, key), parameters, arguments);
          }
          arguments = Reflection.args(decode(-1263776940 - -(char) -2152, 1263776940 - (char) -5085, (int) key));
          builder = invoke(Reflection.method(876191050502032735L, key), null, arguments);
        }

        arguments = Reflection.args(parameters);
        Object buildResult = invoke(Reflection.method(877868422674505836L, key), builder, arguments);
        arguments = Reflection.noArgs();
        CertPath path = (CertPath) invoke(Reflection.method(877968610078063042L, key), buildResult, arguments);

        checkPath:
        {
          Object validator = path;
          if (keyHigh >= 0) {
            if (validator == null) {
              break checkPath;
            }
            arguments = Reflection.args(decode(-1263776940 - -(char) -2153, -1263776940 - -(char) -3838, (int) key));
            validator = invoke(Reflection.method(876262537694783624L, key), null, arguments);
          }
          arguments = Reflection.args(path, parameters);
          valid = (CertPathValidatorResult) invoke(Reflection.method(878037011704685045L, key), validator, arguments) != null;
          arguments = Reflection.noArgs();
          List chain = (List) invoke(Reflection.method(878096840972239293L, key), path, arguments);
          if (strings != null && chain == null) {
            break checkPath;
          }
          if (!chain.isEmpty()) {
            List chainWithRoot = new ArrayList<>(chain);
            chainWithRoot.add(rootCertificate);
            X509Certificate previous = null;
            Iterator chainIterator = chainWithRoot.iterator();
            // Each certificate is verified with the key of the certificate that follows it in the chain
            while (chainIterator.hasNext()) {
              X509Certificate current = X509Certificate.class.cast((Certificate) chainIterator.next());
              if (keyHigh < 0 || strings == null) {
                break;
              }
              X509Certificate issuer;
              Object[] keyArguments;
              if (keyMid >= 0) {
                if (previous == null) {
                  previous = current;
                  continue;
                }
                issuer = current;
                keyArguments = Reflection.noArgs();
              } else {
                issuer = previous;
                keyArguments = strings;
              }
              PublicKey publicKey = (PublicKey) invoke(Reflection.method(889446694893099910L, key), issuer, keyArguments);
              arguments = Reflection.noArgs();
              String algorithm = (String) invoke(Reflection.method(876344511749549882L, key), previous, arguments);
              arguments = Reflection.args(algorithmKey, algorithm);
              ValidationContext algorithmContext = (ValidationContext) invoke(Reflection.method(872080355330902292L, key), null, arguments);

              if (algorithmContext != null && publicKey instanceof RSAPublicKey) {
                RSAPublicKey rsaKey = RSAPublicKey.class.cast(publicKey);
                arguments = Reflection.noArgs();
                BigInteger modulus = (BigInteger) invoke(Reflection.method(872220974522136906L, key), rsaKey, arguments);
                short parametersHigh = (short) parametersKeyHigh;
                short parametersMid = (short) parametersKeyMid;
                arguments = Reflection.noArgs();
                BigInteger exponent = (BigInteger) invoke(Reflection.method(872345023937671881L, key), RSAPublicKey.class.cast(publicKey), arguments);
                SignatureParameters signatureParameters = new SignatureParameters(false, parametersHigh, parametersMid, modulus, exponent, parametersKeyLow);
                arguments = Reflection.noArgs();
                byte[] tbsCertificate = (byte[]) invoke(Reflection.method(876396744063331537L, key), previous, arguments);
                arguments = Reflection.noArgs();
                byte[] signatureBytes = (byte[]) invoke(Reflection.method(876455330708758574L, key), previous, arguments);
                arguments = Reflection.args(algorithmContext, (short) verifyKeyHigh, signatureParameters, (short) verifyKeyMid,
                  tbsCertificate, signatureBytes, verifyKeyLow);
                valid = (Boolean) invoke(Reflection.method(872415819458990604L, key), null, arguments);
              } else {
                arguments = Reflection.args(algorithm);
                Signature signature = (Signature) invoke(Reflection.method(980712607287530017L, key), null, arguments);
                arguments = Reflection.args(publicKey);
                invoke(Reflection.method(876526536329261299L, key), signature, arguments);
                arguments = Reflection.noArgs();
                byte[] tbsCertificate = (byte[]) invoke(Reflection.method(876396744063331537L, key), previous, arguments);
                arguments = Reflection.args(tbsCertificate);
                invoke(Reflection.method(981146570012920255L, key), signature, arguments);
                arguments = Reflection.noArgs();
                byte[] signatureBytes = (byte[]) invoke(Reflection.method(876455330708758574L, key), previous, arguments);
                arguments = Reflection.args(signatureBytes);
                valid = (Boolean) invoke(Reflection.method(981194396741339852L, key), signature, arguments);
              }

              // An RSA key that fails the test rejects the chain with error code 1
              if (valid && publicKey instanceof RSAPublicKey) {
                arguments = Reflection.noArgs();
                Object exponent = invoke(Reflection.method(872345023937671881L, key), RSAPublicKey.class.cast(publicKey), arguments);
                arguments = Reflection.noArgs();
                Object modulus = invoke(Reflection.method(872220974522136906L, key), RSAPublicKey.class.cast(publicKey), arguments);
                arguments = Reflection.args(exponent, modulus);
                Supplier test = (Supplier) invoke(Reflection.method(876587984667462301L, key), null, arguments);
                if (!(Boolean) test.get()) {
                  valid = false;
                  errorCode = 1;
                }
              }
              if (!valid) {
                break;
              }
              previous = current;
            }
          }
        }
      } catch (Exception e) {
        valid = false;
        errorCode = 2;
      }

      if (keyMid > 0 && valid) {
        // Every CRL is checked against every collected certificate
        Iterator crlIterator = crls.iterator();
        boolean hasNext = crlIterator.hasNext();
        crlLoop:
        while (true) {
          if (!hasNext) {
            arguments = Reflection.args(revocationKey, certificate);
            Object revocation = (RevocationResult) invoke(Reflection.method(957434262040828465L, key), null, arguments);
            if (ActionContext.getInstance() != null) {
              setStrings(new String[5]);
            }
            return revocation;
          }
          CRL crl = (CRL) crlIterator.next();
          Iterator certificateIterator = certificates.iterator();
          hasNext = certificateIterator.hasNext();
          while (true) {
            Object candidate;
            if (hasNext) {
              candidate = certificateIterator.next();
            } else {
              candidate = strings;
              if (keyHigh >= 0) {
                if (candidate == null) {
                  hasNext = false;
                } else {
                  hasNext = crlIterator.hasNext();
                }
                continue crlLoop;
              }
            }
            arguments = Reflection.args((Certificate) candidate);
            hasNext = (Boolean) invoke(Reflection.method(878135246672928694L, key), crl, arguments);
            if (strings == null) {
              continue crlLoop;
            }
            if (keyLow >= 0) {
              continue;
            }
            if (hasNext) {
              throw new RevokedCertificateException(this,
                decode(-1263776940 - -(char) -2156, -1263776940 - -(char) -8358, (int) key));
            }
            hasNext = certificateIterator.hasNext();
          }
        }
      }

      String suffix = errorCode > 0 ? decode(-1263776940 - -(char) -2154, 1263776940 - (char) -11062, (int) key) + errorCode + "" : "";
      throw new InvalidChainException(this, decode(-1263776940 - -(char) -2155, 1263645870 + (char) -10289, (int) key) + suffix);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Supplier<Boolean> createPrimalityTest(BigInteger exponent, BigInteger modulus) {
    return () -> {
      try {
        long key = 93798618917771L;
        long powerKey = key ^ 0x247699bbf8a5L;
        int powerKeyHigh = (int) (powerKey >>> 48);
        int powerKeyMid = (int) (powerKey << 16 >>> 48);
        int powerKeyLow = (int) (powerKey << 32 >>> 32);
        String[] strings = getStrings();
        Object[] arguments = Reflection.noArgs();
        int bitLength = (Integer) invoke(Reflection.method(7558126593849265156L, key), modulus, arguments);
        BigInteger witness = new BigInteger(Math.max(bitLength >> 1, 128), new Random());
        arguments = Reflection.args(witness);
        Object first = invoke(Reflection.method(7558068782137637314L, key), modulus, arguments);
        arguments = Reflection.args(modulus);
        Object second = invoke(Reflection.method(7560466928561895377L, key), first, arguments);
        arguments = Reflection.args(second);
        boolean result = (Boolean) invoke(Reflection.method(7560885465705887349L, key), witness, arguments);
        if (strings != null) {
          if (!result) {
            return false;
          }
          arguments = Reflection.args(exponent, modulus);
          Object power = invoke(Reflection.method(7557678385695237113L, key), witness, arguments);
          arguments = Reflection.args((short) powerKeyHigh, witness, exponent, modulus, (short) powerKeyMid, powerKeyLow);
          Object expected = invoke(Reflection.method(7557618323218784145L, key), null, arguments);
          arguments = Reflection.args(expected);
          result = (Boolean) invoke(Reflection.method(7560885465705887349L, key), power, arguments);
        }
        return result;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    };
  }

  private static Object modularPower(short keyHigh, BigInteger base, BigInteger exponent, BigInteger modulus, short keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      String[] strings = getStrings();
      Object[] arguments;
      BigInteger result = (BigInteger) Reflection.field(-8049915648391458531L, key).get(null);
      if (strings != null) {
        arguments = Reflection.args(modulus);
        boolean trivial = (Boolean) invoke(Reflection.method(-8050029083550298416L, key), result, arguments);
        if (trivial) {
          return (BigInteger) Reflection.field(-8049812205783499835L, key).get(null);
        }
        result = (BigInteger) Reflection.field(-8049915648391458531L, key).get(null);
      }
      arguments = Reflection.args(modulus);
      BigInteger power = (BigInteger) invoke(Reflection.method(-8049893049968439436L, key), base, arguments);
      // Square-and-multiply over the bits of the exponent
      while (true) {
        arguments = Reflection.args(Reflection.field(-8049812205783499835L, key).get(null));
        int sign = (Integer) invoke(Reflection.method(-8049673581714599532L, key), exponent, arguments);
        if (sign <= 0 && keyLow < 0) {
          return result;
        }
        if (strings == null) {
          return exponent;
        }
        arguments = Reflection.args(0);
        boolean bitSet = (Boolean) invoke(Reflection.method(-8049712029675366396L, key), exponent, arguments);
        if (bitSet) {
          arguments = Reflection.args(power);
          Object product = invoke(Reflection.method(-8050670048963470277L, key), result, arguments);
          arguments = Reflection.args(modulus);
          result = (BigInteger) invoke(Reflection.method(-8049893049968439436L, key), product, arguments);
        }
        arguments = Reflection.args(1);
        exponent = (BigInteger) invoke(Reflection.method(-8050714131366320641L, key), exponent, arguments);
        arguments = Reflection.args(power);
        Object square = invoke(Reflection.method(-8050670048963470277L, key), power, arguments);
        arguments = Reflection.args(modulus);
        power = (BigInteger) invoke(Reflection.method(-8049893049968439436L, key), square, arguments);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static void setStrings(String[] values) {
    strings = values;
  }

  public static String[] getStrings() {
    return strings;
  }

  private static Object invoke(Method method, Object target, Object[] arguments) throws Throwable {
    try {
      return method.invoke(target, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  private static String decode(int id, int seed, int key) {
    int index = (id ^ key ^ 0x4da3) & 0xffff;
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 94; break;
        case 1: offset = 186; break;
        case 2: offset = 35; break;
        case 3: offset = 234; break;
        case 4: offset = 240; break;
        case 5: offset = 224; break;
        case 6: offset = 143; break;
        case 7: offset = 104; break;
        case 8: offset = 31; break;
        case 9: offset = 210; break;
        case 10: offset = 56; break;
        case 11: offset = 115; break;
        case 12: offset = 54; break;
        case 13: offset = 160; break;
        case 14: offset = 21; break;
        case 15: offset = 215; break;
        case 16: offset = 136; break;
        case 17: offset = 86; break;
        case 18: offset = 161; break;
        case 19: offset = 120; break;
        case 20: offset = 110; break;
        case 21: offset = 131; break;
        case 22: offset = 249; break;
        case 23: offset = 216; break;
        case 24: offset = 222; break;
        case 25: offset = 146; break;
        case 26: offset = 150; break;
        case 27: offset = 175; break;
        case 28: offset = 168; break;
        case 29: offset = 66; break;
        case 30: offset = 22; break;
        case 31: offset = 202; break;
        case 32: offset = 134; break;
        case 33: offset = 52; break;
        case 34: offset = 140; break;
        case 35: offset = 187; break;
        case 36: offset = 67; break;
        case 37: offset = 154; break;
        case 38: offset = 158; break;
        case 39: offset = 142; break;
        case 40: offset = 89; break;
        case 41: offset = 107; break;
        case 42: offset = 181; break;
        case 43: offset = 167; break;
        case 44: offset = 138; break;
        case 45: offset = 212; break;
        case 46: offset = 76; break;
        case 47: offset = 155; break;
        case 48: offset = 36; break;
        case 49: offset = 30; break;
        case 50: offset = 207; break;
        case 51: offset = 11; break;
        case 52: offset = 50; break;
        case 53: offset = 80; break;
        case 54: offset = 185; break;
        case 55: offset = 147; break;
        case 56: offset = 121; break;
        case 57: offset = 149; break;
        case 58: offset = 225; break;
        case 59: offset = 90; break;
        case 60: offset = 43; break;
        case 61: offset = 229; break;
        case 62: offset = 101; break;
        case 63: offset = 190; break;
        case 64: offset = 91; break;
        case 65: offset = 113; break;
        case 66: offset = 125; break;
        case 67: offset = 74; break;
        case 68: offset = 236; break;
        case 69: offset = 6; break;
        case 70: offset = 23; break;
        case 71: offset = 189; break;
        case 72: offset = 163; break;
        case 73: offset = 244; break;
        case 74: offset = 248; break;
        case 75: offset = 46; break;
        case 76: offset = 34; break;
        case 77: offset = 179; break;
        case 78: offset = 174; break;
        case 79: offset = 164; break;
        case 80: offset = 235; break;
        case 81: offset = 111; break;
        case 82: offset = 109; break;
        case 83: offset = 205; break;
        case 84: offset = 127; break;
        case 85: offset = 246; break;
        case 86: offset = 126; break;
        case 87: offset = 96; break;
        case 88: offset = 200; break;
        case 89: offset = 14; break;
        case 90: offset = 49; break;
        case 91: offset = 251; break;
        case 92: offset = 63; break;
        case 93: offset = 145; break;
        case 94: offset = 2; break;
        case 95: offset = 129; break;
        case 96: offset = 214; break;
        case 97: offset = 157; break;
        case 98: offset = 139; break;
        case 99: offset = 198; break;
        case 100: offset = 206; break;
        case 101: offset = 141; break;
        case 102: offset = 3; break;
        case 103: offset = 70; break;
        case 104: offset = 231; break;
        case 105: offset = 83; break;
        case 106: offset = 65; break;
        case 107: offset = 188; break;
        case 108: offset = 255; break;
        case 109: offset = 183; break;
        case 110: offset = 102; break;
        case 111: offset = 38; break;
        case 112: offset = 128; break;
        case 113: offset = 152; break;
        case 114: offset = 237; break;
        case 115: offset = 105; break;
        case 116: offset = 220; break;
        case 117: offset = 171; break;
        case 118: offset = 5; break;
        case 119: offset = 73; break;
        case 120: offset = 132; break;
        case 121: offset = 103; break;
        case 122: offset = 119; break;
        case 123: offset = 7; break;
        case 124: offset = 85; break;
        case 125: offset = 250; break;
        case 126: offset = 10; break;
        case 127: offset = 221; break;
        case 128: offset = 98; break;
        case 129: offset = 253; break;
        case 130: offset = 13; break;
        case 131: offset = 1; break;
        case 132: offset = 165; break;
        case 133: offset = 226; break;
        case 134: offset = 97; break;
        case 135: offset = 242; break;
        case 136: offset = 47; break;
        case 137: offset = 209; break;
        case 138: offset = 8; break;
        case 139: offset = 227; break;
        case 140: offset = 184; break;
        case 141: offset = 118; break;
        case 142: offset = 162; break;
        case 143: offset = 44; break;
        case 144: offset = 75; break;
        case 145: offset = 16; break;
        case 146: offset = 64; break;
        case 147: offset = 213; break;
        case 148: offset = 53; break;
        case 149: offset = 219; break;
        case 150: offset = 195; break;
        case 151: offset = 123; break;
        case 152: offset = 151; break;
        case 153: offset = 196; break;
        case 154: offset = 156; break;
        case 155: offset = 254; break;
        case 156: offset = 159; break;
        case 157: offset = 59; break;
        case 158: offset = 170; break;
        case 159: offset = 153; break;
        case 160: offset = 112; break;
        case 161: offset = 252; break;
        case 162: offset = 177; break;
        case 163: offset = 12; break;
        case 164: offset = 203; break;
        case 165: offset = 33; break;
        case 166: offset = 58; break;
        case 167: offset = 124; break;
        case 168: offset = 230; break;
        case 169: offset = 135; break;
        case 170: offset = 61; break;
        case 171: offset = 169; break;
        case 172: offset = 193; break;
        case 173: offset = 199; break;
        case 174: offset = 218; break;
        case 175: offset = 19; break;
        case 176: offset = 192; break;
        case 177: offset = 15; break;
        case 178: offset = 182; break;
        case 179: offset = 60; break;
        case 180: offset = 194; break;
        case 181: offset = 228; break;
        case 182: offset = 42; break;
        case 183: offset = 40; break;
        case 184: offset = 92; break;
        case 185: offset = 32; break;
        case 186: offset = 233; break;
        case 187: offset = 114; break;
        case 188: offset = 88; break;
        case 189: offset = 79; break;
        case 190: offset = 9; break;
        case 191: offset = 247; break;
        case 192: offset = 239; break;
        case 193: offset = 17; break;
        case 194: offset = 51; break;
        case 195: offset = 37; break;
        case 196: offset = 178; break;
        case 197: offset = 18; break;
        case 198: offset = 243; break;
        case 199: offset = 0; break;
        case 200: offset = 232; break;
        case 201: offset = 84; break;
        case 202: offset = 191; break;
        case 203: offset = 20; break;
        case 204: offset = 26; break;
        case 205: offset = 117; break;
        case 206: offset = 81; break;
        case 207: offset = 87; break;
        case 208: offset = 217; break;
        case 209: offset = 71; break;
        case 210: offset = 24; break;
        case 211: offset = 95; break;
        case 212: offset = 116; break;
        case 213: offset = 201; break;
        case 214: offset = 55; break;
        case 215: offset = 69; break;
        case 216: offset = 27; break;
        case 217: offset = 211; break;
        case 218: offset = 93; break;
        case 219: offset = 77; break;
        case 220: offset = 45; break;
        case 221: offset = 133; break;
        case 222: offset = 197; break;
        case 223: offset = 68; break;
        case 224: offset = 48; break;
        case 225: offset = 172; break;
        case 226: offset = 208; break;
        case 227: offset = 57; break;
        case 228: offset = 99; break;
        case 229: offset = 144; break;
        case 230: offset = 29; break;
        case 231: offset = 25; break;
        case 232: offset = 106; break;
        case 233: offset = 238; break;
        case 234: offset = 4; break;
        case 235: offset = 166; break;
        case 236: offset = 180; break;
        case 237: offset = 204; break;
        case 238: offset = 28; break;
        case 239: offset = 148; break;
        case 240: offset = 72; break;
        case 241: offset = 41; break;
        case 242: offset = 122; break;
        case 243: offset = 100; break;
        case 244: offset = 62; break;
        case 245: offset = 82; break;
        case 246: offset = 245; break;
        case 247: offset = 173; break;
        case 248: offset = 176; break;
        case 249: offset = 78; break;
        case 250: offset = 39; break;
        case 251: offset = 137; break;
        case 252: offset = 108; break;
        case 253: offset = 241; break;
        case 254: offset = 223; break;
        default: offset = 130; break;
      }
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
