package com.intellij.ide.remote;

import com.intellij.ide.licensing.ActionContext2;
import com.intellij.ide.licensing.LicensingException;
import com.intellij.jba.data.ActionResult;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.codeWithMe.model.MemberLookup;
import com.jetbrains.ls.responses.EncodedAsset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteFileAccess implements FileAccessor {

  private static final Logger LOG;
  @NotNull
  private final ActionContext2 context;
  private final Date timestamp;
  private final Date expiryDate;
  private final String label;
  private final String path;
  private final String root;
  private static final String[] encodedStrings;
  private static final String[] decodedCache;

  static {
    long key = 94367165495678L;
    String[] table = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\u0004';
    int pos = -1;
    int charKey = 15;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] cs = packed.substring(pos, pos + segmentLength).toCharArray();
      int j = 0;
      do {
        int mix = switch (j % 7) {case 0 -> 1;case 1 -> 57;case 2 -> 111;case 3 -> 89;case 4 -> 43;case 5 -> 56;default -> 27;};
        cs[j] = (char)(cs[j] ^ (charKey ^ mix));
        j++;
      } while (j < cs.length);
      table[count++] = new String(cs).intern();
      if ((pos += segmentLength) < packedLength) {
        segmentLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      // switch to the second packed table
      packed = "";
      packedLength = "".length();
      segmentLength = '\u0016';
      pos = -1;
      charKey = 64;
      lastPart = true;
    }
    encodedStrings = table;
    decodedCache = new String[20];
    LOG = Logger.getInstance(decode(-1855951200 - -9152, 1855951200 - 27594, (int)key));
  }

  public RemoteFileAccess(@NotNull ActionContext2 context, Date timestamp, long thiz, @Nullable Date expiryDate, @Nullable @NonNls String label,
                          @NonNls String path, @NonNls String root) {
    this.context = context;
    this.path = path;
    this.root = root;
    this.timestamp = timestamp;
    this.expiryDate = expiryDate;
    this.label = label;
  }

  @Override
  public boolean exists2(long key) {
    try {
      return new File((String)MemberLookup.field(2326296052670641691L, key).get(this)).exists();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public boolean delete(short keyHigh, short keyMid, int offset) {
    try {
      String path = (String)MemberLookup.field(2176350717079554144L,
                                               (long)keyHigh << '0' | (long)keyMid << '0' >>> '\020' | (long)offset << ' ' >>> ' ').get(
        this);
      return FileUtil.delete(new File(path));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void writeTo(ActionResult license, short keyHigh, short keyMid, int offset) throws ChannelSpec {
    try {
      long key = (long)keyHigh << '0' | (long)keyMid << '0' >>> '\020' | (long)offset << ' ' >>> ' ';
      long nameKey = key ^ 0x5cf40c805cf6L;
      long writeKey = key ^ 0x43b4f0bda801L;
      long serializeKey = key ^ 0x62d07ffe62a6L;
      int licenseBlock = (int)(serializeKey >>> '0');
      int expiryTimestamp = (int)(serializeKey << '\020' >>> '0');
      int timestampLast = (int)(serializeKey << ' ' >>> ' ');
      long itemKey = key ^ 0x28d694934363L;
      boolean response = HandlerFactory.currentFlag() != 0;

      try {
        try (OutputStream stream = new BufferedOutputStream(
          new FileOutputStream((String)MemberLookup.field(-4415890078929365788L, key).get(this)))) {
          // header bytes
          stream.write(255);
          stream.write(255);
          boolean matches = license instanceof RemoteResult;
          if (response) {
            if (matches) {
              RemoteResult remoteResult = (RemoteResult)license;
              Object[] nameArgs = MemberLookup.args(nameKey);
              Method getName = MemberLookup.method(-4578290124337997316L, key);
              String name;
              try {
                name = (String)getName.invoke(remoteResult, nameArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] writeArgs = MemberLookup.args(writeKey, stream,
                                                     decode(-1988594040 - -29709, -1988594040 - -4023, (int)key) + name);
              Method write = MemberLookup.method(-4417936244074965121L, key);
              try {
                write.invoke(null, writeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              return;
            }
            matches = license instanceof AssetLicenseResponse;
          }
          if (offset < 0 && response) {
            if (matches) {
              Object[] markerArgs = MemberLookup.args(writeKey, stream,
                                                      decode(-1988594040 - -29708, -1988594040 - -18562, (int)key));
              Method writeMarker = MemberLookup.method(-4417936244074965121L, key);
              try {
                writeMarker.invoke(null, markerArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] encoderArgs = MemberLookup.noArgs();
              Method getEncoder = MemberLookup.method(-4418822919819819584L, key);
              Object encoder;
              try {
                encoder = getEncoder.invoke(null, encoderArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] serializeArgs = MemberLookup.args((short)licenseBlock, (AssetLicenseResponse)license,
                                                         (short)expiryTimestamp, timestampLast);
              Method serialize = MemberLookup.method(-4417964515831285033L, key);
              byte[] bytes;
              try {
                bytes = (byte[])serialize.invoke(null, serializeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] encodeArgs = MemberLookup.args(bytes);
              Method encode = MemberLookup.method(-4415834646976514551L, key);
              Object encoded;
              try {
                encoded = encode.invoke(encoder, encodeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] writeArgs = MemberLookup.args(writeKey, stream, encoded);
              Method write = MemberLookup.method(-4417936244074965121L, key);
              try {
                write.invoke(null, writeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              return;
            }
            matches = license instanceof ActionItem;
          }
          if (matches) {
            Object[] markerArgs = MemberLookup.args(writeKey, stream,
                                                    decode(-1988594040 - -29711, -1988594040 - -14177, (int)key));
            Method writeMarker = MemberLookup.method(-4417936244074965121L, key);
            try {
              writeMarker.invoke(null, markerArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] valueArgs = MemberLookup.args(itemKey);
            Method getValue = MemberLookup.method(-4349442968743943591L, key);
            Object value;
            try {
              value = getValue.invoke(license, valueArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] writeArgs = MemberLookup.args(writeKey, stream, value);
            Method write = MemberLookup.method(-4417936244074965121L, key);
            try {
              write.invoke(null, writeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
      } catch (Throwable e) {
        Logger logger = (Logger)MemberLookup.field(-4416361566691653115L, key).get(null);
        String message = e.getMessage();
        logger.info(decode(-1988594040 - -29710, -1988594040 - -8834, (int)key) + message);
        throw new RemoteWrapperException(this, e);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static byte[] serialize(short keyHigh, AssetLicenseResponse asset, short timestamps, int currentTimestamp) throws IOException {
    try {
      long key = (long)keyHigh << '0' | (long)timestamps << '0' >>> '\020' | (long)currentTimestamp << ' ' >>> ' ';
      long codeKey = key ^ 0x4d09c57b88ffL;
      long idsKey = key ^ 0x7b891952f830L;
      long expiryKey = key ^ 0x1cb84a81147bL;
      int licenseBlock = (int)(expiryKey >>> '0');
      int expiryTimestamp = (int)(expiryKey << '\020' >>> '0');
      int timestampLast = (int)(expiryKey << ' ' >>> ' ');
      boolean response = HandlerFactory.currentFlag() != 0;
      ByteArrayOutputStream obj = new ByteArrayOutputStream();

      try (DataOutputStream stream = new DataOutputStream(obj)) {
        Object[] codeArgs = MemberLookup.args(codeKey);
        Method getCode = MemberLookup.method(-6706507084494462697L, key);
        String code;
        try {
          code = (String)getCode.invoke(asset, codeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        stream.writeUTF(code);
        Object[] idsArgs = MemberLookup.args(idsKey);
        Method getIds = MemberLookup.method(-6706441834762373269L, key);
        String ids;
        try {
          ids = (String)getIds.invoke(asset, idsArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        stream.writeUTF(response && ids == null ? "" : ids);
        Object[] expiryArgs = MemberLookup.args((short)licenseBlock, (short)expiryTimestamp, timestampLast);
        Method getExpiry = MemberLookup.method(-6705240273544309292L, key);
        Object expiry;
        try {
          expiry = getExpiry.invoke(asset, expiryArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] textArgs = MemberLookup.noArgs();
        Method toText = MemberLookup.method(-6911151197432041682L, key);
        String expiryText;
        try {
          expiryText = (String)toText.invoke(expiry, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        stream.writeUTF(response && expiryText == null ? "" : expiryText);
      }

      return obj.toByteArray();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  private ActionResult findEntry(String path, long key) {
    try {
      long assetKey = key ^ 0x7cf2cd96b371L, ticketKey = key ^ 0x37cfc9031b33L;
      int licenseBlock = (int)(ticketKey >>> '0');
      int expiryTimestamp = (int)(ticketKey << '\020' >>> '0');
      int timestampLast = (int)(ticketKey << ' ' >>> ' ');
      boolean response = HandlerFactory.currentFlag() != 0;
      boolean startsWith = path.startsWith(decode(1263383730 + (char)-14389, 1263383730 + 22898, (int)key));
      if (response) {
        if (startsWith) {
          Object[] assetArgs = MemberLookup.args(path.substring(decode(1263383730 + (char)-14389, 1263383730 + 22898,
                                                                       (int)key).length()),
                                                 MemberLookup.field(6079155282721023627L, key).get(this),
                                                 MemberLookup.field(6079035718588460017L, key).get(this), assetKey);
          Method createAsset = MemberLookup.method(6079268325957381669L, key);
          try {
            return (AssetLicenseResponse)createAsset.invoke(this, assetArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        startsWith = path.startsWith(decode(1263383730 + (char)-14390, 1263383730 + 19525, (int)key));
      }
      if (startsWith) {
        Object[] ticketArgs = MemberLookup.args(path.substring(decode(1263383730 + (char)-14390, 1263383730 + 19525,
                                                                      (int)key).length()),
                                                MemberLookup.field(6079155282721023627L, key).get(this),
                                                MemberLookup.field(6079035718588460017L, key).get(this), (short)licenseBlock,
                                                (short)expiryTimestamp, timestampLast);
        Method createInfo = MemberLookup.method(6079158494610990572L, key);
        try {
          return (SignedTicket)createInfo.invoke(this, ticketArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static void writeString(long key, OutputStream stream, String response) throws IOException {
    boolean flag = HandlerFactory.currentFlag() != 0;
    int index = 0;

    // two bytes per char, low byte first
    while (index < response.length()) {
      char c = response.charAt(index);
      byte lowByte = (byte)(c & 255);
      byte highByte = (byte)(c >> 8 & 255);
      stream.write(lowByte);
      stream.write(highByte);
      ++index;
      if (!flag) {
        break;
      }
    }
  }

  @Override
  @Nullable
  public ActionResult getFile(long key) {
    try {
      long readKey = key ^ 0x5b62386501caL, entryKey = key ^ 0x58577db81b0dL;

      try {
        Object[] readArgs = MemberLookup.args(readKey);
        Method read = MemberLookup.method(5717116671636802615L, key);
        Object content;
        try {
          content = read.invoke(this, readArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] entryArgs = MemberLookup.args(content, entryKey);
        Method findEntry = MemberLookup.method(5715599514549061318L, key);
        try {
          return (ActionResult)findEntry.invoke(this, entryArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (FileNotFoundException e) {
        // no stored file: nothing to return
      } catch (Throwable e) {
        ((Logger)MemberLookup.field(5716375918321502180L, key).get(null)).info(e.getMessage());
      }

      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  @Nullable
  public RemoteResult readResult(short keyHigh, short keyMid, int offset) {
    try {
      long key = (long)keyHigh << '0' | (long)keyMid << '0' >>> '\020' | (long)offset << ' ' >>> ' ';
      long readKey = key ^ 0x52d7ca803059L;
      long parseKey = key ^ 0x356d2d8ad21L;
      int licenseBlock = (int)(parseKey >>> '0');
      int expiryTimestamp = (int)(parseKey << '\020' >>> '0');
      int timestampLast = (int)(parseKey << ' ' >>> ' ');
      long filterKey = key ^ 0x6fb9cd26706bL;
      long valueKey = key ^ 0x40806c96a293L;
      int flag = HandlerFactory.otherFlag();

      try {
        Object[] readArgs = MemberLookup.args(readKey);
        Method read = MemberLookup.method(9134512700179955108L, key);
        Object content;
        try {
          content = read.invoke(this, readArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] parseArgs = MemberLookup.args((short)licenseBlock, (short)expiryTimestamp, timestampLast, content);
        Method parse = MemberLookup.method(9134576677051800582L, key);
        try {
          return (RemoteResult)parse.invoke(null, parseArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (IOException e) {
        // no readable file: fall back to the stored value, the environment, then a lookup
        Object[] filterArgs = MemberLookup.args(MemberLookup.field(9134704199329583514L, key).get(this), filterKey);
        Method filter = MemberLookup.method(9134766549900836196L, key);
        String value;
        try {
          value = (String)filter.invoke(null, filterArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        Object result = value;
        if (flag == 0 && result == null) {
          Object[] envArgs = MemberLookup.args(EnvironmentUtil.getValue(decode(-1005306900 + -(char)-6901,
                                                                               -1005306900 + -(char)-1121, (int)key)), filterKey);
          Method filterEnv = MemberLookup.method(9134766549900836196L, key);
          try {
            value = (String)filterEnv.invoke(null, envArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          result = value;
          if (keyMid < 0) {
            return (RemoteResult)result;
          }
          if (result == null) {
            Object[] lookupArgs = MemberLookup.args(decode(-1005306900 + -(char)-6900, 1005306900 + (char)-12073, (int)key),
                                                    null);
            Method lookup = MemberLookup.method(8959069825673840967L, key);
            Object found;
            try {
              found = lookup.invoke(null, lookupArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            Object[] filterFoundArgs = MemberLookup.args(found, filterKey);
            Method filterFound = MemberLookup.method(9134766549900836196L, key);
            try {
              value = (String)filterFound.invoke(null, filterFoundArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
          }
          result = value;
        }
        Object[] valueArgs = MemberLookup.args(valueKey, result);
        Method parseValue = MemberLookup.method(9134829848758790256L, key);
        try {
          result = parseValue.invoke(null, valueArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        return (RemoteResult)result;
      } catch (Throwable e) {
        return null;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String filterValue(String value, long key) {
    try {
      int flag = HandlerFactory.otherFlag();
      String stripped = value;
      if (flag == 0) {
        if (stripped == null) {
          return null;
        }
        stripped = value.strip();
      }
      int prefixId = flag;
      if (key >= 0L) {
        if (prefixId != 0) {
          return stripped;
        }
        prefixId = 154531530 - (char)-12218;
      }
      if (StringUtilRt.startsWithIgnoreCase(stripped, decode(prefixId, 154531530 - (char)-20099, (int)key))) {
        return stripped;
      }
      if (flag != 0) {
        return stripped;
      }
      if (StringUtilRt.startsWithIgnoreCase(stripped, decode(154531530 - (char)-12219, 154531530 - (char)-11309, (int)key))) {
        return stripped;
      }
      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  private static RemoteResult parseToken(short keyHigh, short keyMid, int mask, String response) {
    try {
      long key = (long)keyHigh << '0' | (long)keyMid << '0' >>> '\020' | (long)mask << ' ' >>> ' ';
      long tokenKey = key ^ 0x43d6be4e0fb2L;
      int flag = HandlerFactory.currentFlag();
      StringTokenizer tokenizer = new StringTokenizer(response, decode(382462260 + 4760, 382462260 - 7798, (int)key));
      if (flag != 0) {
        Object[] hasMoreArgs = MemberLookup.noArgs();
        Method hasMoreTokens = MemberLookup.method(-3179259252261280347L, key);
        boolean hasMore;
        try {
          hasMore = (Boolean)hasMoreTokens.invoke(tokenizer, hasMoreArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!hasMore) {
          return null;
        }
      }
      Object[] nextArgs = MemberLookup.noArgs();
      Method nextToken = MemberLookup.method(-3179141032958446280L, key);
      String token;
      try {
        token = (String)nextToken.invoke(tokenizer, nextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String scheme = token;
      int start = flag;
      if (mask > 0) {
        if (flag != 0) {
          if (scheme == null) {
            return null;
          }
          scheme = token;
        }
        start = 382462260 + 4761;
      }
      if (keyMid > 0) {
        String prefix = decode(start, -382462260 - -5868, (int)key);
        if (flag != 0) {
          if (!scheme.startsWith(prefix)) {
            return null;
          }
          scheme = token;
          prefix = decode(382462260 + 4761, -382462260 - -5868, (int)key);
        }
        start = prefix.length();
      }
      Object[] parseArgs = MemberLookup.args(tokenKey, scheme.substring(start));
      Method parse = MemberLookup.method(-3178296623050554031L, key);
      try {
        return (RemoteResult)parse.invoke(null, parseArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private String readString(long key) throws IOException {
    try {
      boolean response = HandlerFactory.currentFlag() != 0;
      try (InputStream stream = new BufferedInputStream(new FileInputStream((String)MemberLookup.field(5663778624216394910L,
                                                                                                       key).get(this)))) {
        // skip header bytes
        stream.read();
        stream.read();
        StringBuilder builder = new StringBuilder();

        while (true) {
          int low = stream.read();
          if (low == -1) {
            break;
          }
          int high = stream.read();
          if (key > 0L && response) {
            if (high == -1) {
              break;
            }
            builder.append((char)((high << 8) + low));
          }
          if (!response) {
            break;
          }
        }

        return builder.toString();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private SignedTicket createInfo(String line, Date date1, Date expiredOn, short keyHigh, short keyMid, int mask) {
    try {
      long key = (long)keyHigh << '0' | (long)keyMid << '0' >>> '\020' | (long)mask << ' ' >>> ' ';
      long idKey = key ^ 0x1eaf4e5a1c63L;
      long ticketKey = key ^ 0x4f0d349c6c3fL;
      long detailsKey = key ^ 0x239fe84ca079L;
      int licenseBlock = (int)(detailsKey >>> '0');
      int expiryTimestamp = (int)(detailsKey << '\020' >>> '0');
      int timestampLast = (int)(detailsKey << ' ' >>> ' ');
      boolean response = HandlerFactory.otherFlag() != 0;

      try {
        Object parser = MemberLookup.field(5722529321565099241L, key).get(this);
        Object[] idArgs = MemberLookup.args(idKey);
        Method getId = MemberLookup.method(5561908408224495794L, key);
        String id;
        try {
          id = (String)getId.invoke(parser, idArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return new SignedTicket(line, ticketKey, id, date1, expiredOn);
      } catch (LicensingException e) {
        Object[] detailsArgs = MemberLookup.args((short)licenseBlock, (short)expiryTimestamp, timestampLast);
        Method getDetails = MemberLookup.method(5612322431612618652L, key);
        String details;
        try {
          details = (String)getDetails.invoke(e, detailsArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        StringBuilder builder = new StringBuilder(e.getMessage());
        if (response) {
          return null;
        }
        Object logger = details;
        if (mask <= 0) {
          if (details != null) {
            builder.append(decode(-2108916300 - -(char)-5742, 2108916300 - (char)-21590, (int)key)).append(details);
          }
          logger = MemberLookup.field(5722608398724073434L, key).get(null);
        }
        ((Logger)logger).info(builder.toString());
        return null;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private AssetLicenseResponse createAsset(String response, Date date1, Date expiredOn, long key) {
    try {
      long createKey = key ^ 0x134122631d41L, detailsKey = key ^ 0x68a2ecd9083bL;
      int licenseBlock = (int)(detailsKey >>> '0');
      int expiryTimestamp = (int)(detailsKey << '\020' >>> '0');
      int timestampLast = (int)(detailsKey << ' ' >>> ' ');
      boolean flag = HandlerFactory.currentFlag() != 0;

      try {
        Object[] decoderArgs = MemberLookup.noArgs();
        Method getDecoder = MemberLookup.method(-1813038727720886033L, key);
        Object decoder;
        try {
          decoder = getDecoder.invoke(null, decoderArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] decodeArgs = MemberLookup.args(response);
        Method decodeBytes = MemberLookup.method(-1789301003529427996L, key);
        byte[] bytes;
        try {
          bytes = (byte[])decodeBytes.invoke(decoder, decodeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
          String assetCode = stream.readUTF();
          String licIds = stream.readUTF();
          String find = stream.readUTF();
          Object[] createArgs = MemberLookup.args(licIds, assetCode, MemberLookup.field(-1789959694346830677L, key).get(this),
                                                  date1, expiredOn, createKey, new EncodedAsset(find));
          Method create = MemberLookup.method(-1826373701922185682L, key);
          try {
            return (AssetLicenseResponse)create.invoke(null, createArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (LicensingException e) {
        Object[] detailsArgs = MemberLookup.args((short)licenseBlock, (short)expiryTimestamp, timestampLast);
        Method getDetails = MemberLookup.method(-1900322534546493474L, key);
        String str;
        try {
          str = (String)getDetails.invoke(e, detailsArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        StringBuilder builder = new StringBuilder(e.getMessage());
        if (!flag) {
          return null;
        }
        Object logger = str;
        if (key >= 0L) {
          if (str != null) {
            builder.append(decode(-2032633560 - -21981, 2032633560 - 30106, (int)key)).append(str);
          }
          logger = MemberLookup.field(-1790038766341574760L, key).get(null);
        }
        ((Logger)logger).info(builder.toString());
      } catch (Throwable e) {
        ((Logger)MemberLookup.field(-1790038766341574760L, key).get(null))
          .info(decode(-2032633560 - -21982, 2032633560 - 10119, (int)key));
      }

      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String decode(int p0, int p1, int p2) {
    int index = (p0 ^ p2 ^ 0x2B11) & 0xFFFF;
    if (decodedCache[index] == null) {
      char[] cs = encodedStrings[index].toCharArray();
      int saved = switch (cs[0] & 255) {case 0 -> 167;case 1 -> 204;case 2 -> 79;case 3 -> 200;case 4 -> 72;case 5 -> 196;case 6 -> 74;case 7 -> 146;case 8 -> 181;case 9 -> 245;case 10 -> 31;case 11 -> 50;case 12 -> 220;case 13 -> 242;case 14 -> 67;case 15 -> 208;case 16 -> 69;case 17 -> 234;case 18 -> 188;case 19 -> 192;case 20 -> 112;case 21 -> 59;case 22 -> 207;case 23 -> 109;case 24 -> 203;case 25 -> 106;case 26 -> 118;case 27 -> 24;case 28 -> 164;case 29 -> 233;case 30 -> 252;case 31 -> 241;case 32 -> 41;case 33 -> 198;case 34 -> 115;case 35 -> 37;case 36 -> 169;case 37 -> 104;case 38 -> 149;case 39 -> 99;case 40 -> 20;case 41 -> 222;case 42 -> 183;case 43 -> 84;case 44 -> 66;case 45 -> 82;case 46 -> 127;case 47 -> 199;case 48 -> 13;case 49 -> 14;case 50 -> 22;case 51 -> 125;case 52 -> 210;case 53 -> 142;case 54 -> 93;case 55 -> 92;case 56 -> 108;case 57 -> 250;case 58 -> 161;case 59 -> 189;case 60 -> 177;case 61 -> 68;case 62 -> 244;case 63 -> 119;case 64 -> 87;case 65 -> 78;case 66 -> 182;case 67 -> 178;case 68 -> 175;case 69 -> 136;case 70 -> 217;case 71 -> 171;case 72 -> 123;case 73 -> 121;case 74 -> 36;case 75 -> 176;case 76 -> 19;case 77 -> 8;case 78 -> 107;case 79 -> 63;case 80 -> 15;case 81 -> 214;case 82 -> 29;case 83 -> 122;case 84 -> 39;case 85 -> 10;case 86 -> 153;case 87 -> 216;case 88 -> 58;case 89 -> 229;case 90 -> 251;case 91 -> 76;case 92 -> 133;case 93 -> 89;case 94 -> 4;case 95 -> 62;case 96 -> 54;case 97 -> 126;case 98 -> 237;case 99 -> 65;case 100 -> 173;case 101 -> 179;case 102 -> 105;case 103 -> 42;case 104 -> 18;case 105 -> 120;case 106 -> 56;case 107 -> 172;case 108 -> 83;case 109 -> 209;case 110 -> 77;case 111 -> 152;case 112 -> 33;case 113 -> 235;case 114 -> 148;case 115 -> 110;case 116 -> 154;case 117 -> 151;case 118 -> 102;case 119 -> 162;case 120 -> 9;case 121 -> 5;case 122 -> 227;case 123 -> 40;case 124 -> 90;case 125 -> 221;case 126 -> 246;case 127 -> 86;case 128 -> 191;case 129 -> 97;case 130 -> 218;case 131 -> 116;case 132 -> 81;case 133 -> 160;case 134 -> 168;case 135 -> 23;case 136 -> 117;case 137 -> 253;case 138 -> 48;case 139 -> 186;case 140 -> 70;case 141 -> 137;case 142 -> 240;case 143 -> 159;case 144 -> 26;case 145 -> 139;case 146 -> 249;case 147 -> 80;case 148 -> 98;case 149 -> 101;case 150 -> 238;case 151 -> 75;case 152 -> 21;case 153 -> 94;case 154 -> 147;case 155 -> 57;case 156 -> 201;case 157 -> 52;case 158 -> 255;case 159 -> 46;case 160 -> 124;case 161 -> 45;case 162 -> 145;case 163 -> 213;case 164 -> 2;case 165 -> 128;case 166 -> 53;case 167 -> 225;case 168 -> 230;case 169 -> 71;case 170 -> 248;case 171 -> 25;case 172 -> 47;case 173 -> 158;case 174 -> 35;case 175 -> 6;case 176 -> 11;case 177 -> 219;case 178 -> 111;case 179 -> 73;case 180 -> 247;case 181 -> 132;case 182 -> 140;case 183 -> 174;case 184 -> 144;case 185 -> 157;case 186 -> 254;case 187 -> 60;case 188 -> 190;case 189 -> 155;case 190 -> 28;case 191 -> 100;case 192 -> 211;case 193 -> 134;case 194 -> 51;case 195 -> 129;case 196 -> 131;case 197 -> 212;case 198 -> 85;case 199 -> 163;case 200 -> 55;case 201 -> 231;case 202 -> 205;case 203 -> 195;case 204 -> 17;case 205 -> 7;case 206 -> 180;case 207 -> 226;case 208 -> 143;case 209 -> 170;case 210 -> 202;case 211 -> 64;case 212 -> 43;case 213 -> 0;case 214 -> 96;case 215 -> 138;case 216 -> 197;case 217 -> 223;case 218 -> 239;case 219 -> 16;case 220 -> 224;case 221 -> 166;case 222 -> 185;case 223 -> 114;case 224 -> 243;case 225 -> 194;case 226 -> 184;case 227 -> 165;case 228 -> 215;case 229 -> 3;case 230 -> 193;case 231 -> 187;case 232 -> 135;case 233 -> 113;case 234 -> 206;case 235 -> 32;case 236 -> 141;case 237 -> 150;case 238 -> 130;case 239 -> 49;case 240 -> 156;case 241 -> 232;case 242 -> 27;case 243 -> 1;case 244 -> 91;case 245 -> 12;case 246 -> 30;case 247 -> 236;case 248 -> 103;case 249 -> 88;case 250 -> 228;case 251 -> 61;case 252 -> 44;case 253 -> 34;case 254 -> 38;default -> 95;};
      int deltaA = (p1 ^ p2) & 255, deltaB = (p1 ^ p2) >> 8 & 255;
      int kA = (int)(((Integer)deltaA).intValue() - (short)saved);
      if (kA < 0)
        kA += 256;

      int kB = (int)(((Integer)deltaB).intValue() - (short)saved);
      if (kB < 0)
        kB += 256;

      for (int i = 0; i < cs.length; ++i) {
        if (i % 2 == 0) {
          cs[i] = (char)(cs[i] ^ kA);
          kA = ((kA << 5 | kA >>> 3) ^ cs[i]) & 255;
        } else {
          cs[i] = (char)(cs[i] ^ kB);
          kB = ((kB << 5 | kB >>> 3) ^ cs[i]) & 255;
        }
      }

      decodedCache[index] = (new String(cs)).intern();
    }

    return decodedCache[index];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
