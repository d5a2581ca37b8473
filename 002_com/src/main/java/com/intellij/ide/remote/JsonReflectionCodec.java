/*
 * Decodes JSON bytes into visitor-style holders by walking a Jackson token stream. Each step calls
 * the next through a Method that ReflectionIndex looks up from a long id and a seed. The public
 * readers build an argument list, invoke a static target and then read the result from the
 * returned holder. The private helpers have the same parameter shapes as those argument lists:
 * objects lead to field loops, fields lead to scalar, object or array handling, and unexpected
 * tokens lead to a report built from a lazily decoded string table. Seeds are derived by XOR with
 * constants and often travel split into a short, a short and an int, which the callee puts back
 * together.
 */
package com.intellij.ide.remote;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jetbrains.codeWithMe.model.ReflectionIndex;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.ApiStatus;

/**
 * This class is an internal implementation detail. Do not use it.
 */
@ApiStatus.Internal
public final class JsonReflectionCodec {

  /**
   * Wraps the type contexts, the main context and a derived parser seed in an ArrayHolder, then
   * runs a lookup-selected static parse on the bytes. It then calls a second, instance method on
   * the holder that comes back and returns whatever that call yields. The first argument list
   * (long, byte[], holder) has the same shape as parseInto's parameters.
   */
  public static Object readArray(long seed, byte[] bytes, CodecContext context, CodecContext... typeContexts) throws Throwable {
    long parserSeed = seed ^ 0x0009C2C86E0968L;
    long jsonSeed = seed ^ 0x54087F214541L;
    long lambdaSeed = seed ^ 0x07B2B9CBDA54L;
    // The 64-bit lambda seed is split into its top 16 bits, the next 16 bits and the low 32 bits.
    // For example, 0x0001000200000003 gives high 1, mid 2 and low 3, which readValue-style code
    // reassembles.
    int lambdaHigh = (int)(lambdaSeed >>> 48);
    int lambdaMid = (int)(lambdaSeed << 16 >>> 48);
    int lambdaLow = (int)(lambdaSeed << 32 >>> 32);
    Object[] arguments = ReflectionIndex.args(jsonSeed, bytes, new ArrayHolder(typeContexts, context, parserSeed));
    Method target = ReflectionIndex.method(1815338185782977123L, seed);
    Object parsed;
    try {
      // A null receiver means the target must be static. Unwrapping InvocationTargetException lets
      // callers see the exception the target threw, not the reflection wrapper.
      parsed = target.invoke(null, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    // The cast fails with ClassCastException if the target returns anything other than an
    // ArrayHolder.
    ArrayHolder result = (ArrayHolder)parsed;
    // Casting to short keeps only the low 16 bits of each part, which are exactly the bits
    // extracted above.
    Object[] resultArguments = ReflectionIndex.args((short)lambdaHigh, (short)lambdaMid, lambdaLow);
    Method resultTarget = ReflectionIndex.method(1815463505460923380L, seed);
    try {
      // The returned object is invoked as the receiver, so this target must be an instance method
      // of the holder's type.
      return resultTarget.invoke(result, resultArguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  /**
   * Parses into a TextHolder that carries the given string, the context and a derived seed, then
   * reads a String field from the holder the parse returns. Only that field's value is returned,
   * not the holder itself.
   */
  public static Object readString(long seed, byte[] bytes, CodecContext context, String longLived) throws Throwable {
    Object[] arguments = ReflectionIndex.args(seed ^ 0x391DA004FA28L, bytes, new TextHolder(longLived, context, seed ^ 0x310C41DEC333L));
    Method target = ReflectionIndex.method(-6460398942819558134L, seed);
    Object parsed;
    try {
      parsed = target.invoke(null, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    TextHolder result = (TextHolder)parsed;
    // The field is looked up by id and seed, like the methods. get throws ClassCastException
    // through the cast if the field holds a non-String.
    return (String)ReflectionIndex.field(-6460281566966068985L, seed).get(result);
  }

  /**
   * Rebuilds one 64-bit seed from three parts in the order high, mid, low, then runs a static
   * parse with the bytes, the context and a null fourth argument. The target's own result is
   * returned unchanged.
   */
  public static Object readValue(byte[] bytes, short high, CodecContext context, short mid, int low) throws Throwable {
    // The mid part is shifted to the top and back down by 16 so that its sign extension is
    // cleared. The low part is treated the same way through 32 bits. For example, high 1, mid -1
    // and low -1 give 0x0001FFFFFFFFFFFF, not a value swamped by sign bits.
    long seed = ((long)high << 48) | (((long)mid << 48) >>> 16) | (((long)low << 32) >>> 32);
    Object[] arguments = ReflectionIndex.args(seed ^ 0x5EC3D2FF53EFL, bytes, context, null);
    Method target = ReflectionIndex.method(-979786785660108349L, seed);
    try {
      return target.invoke(null, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  /**
   * Always throws a JsonParseException carrying the message. Its single String parameter matches
   * the one-argument list that reportToken and readScalar build.
   */
  @SuppressWarnings("unused")
  private static void fail(String error) throws IOException {throw new JsonParseException(error);}

  /**
   * The cast to T is erased, so any Throwable, checked or not, leaves without a throws clause. The
   * RuntimeException return type lets callers write throw passThrough(e), so the compiler treats
   * that path as ending.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException passThrough(Throwable error) throws T {throw (T)error;}

  /**
   * Builds an error message from a decoded table entry followed by the token's name, then hands it
   * to a static target that takes one String. Every failure, including one the target throws, is
   * rethrown unchanged through passThrough.
   */
  @SuppressWarnings({"unused", "WeakerAccess"})
  private static void reportToken(long seed, JsonToken errorToken) throws IOException {
    try {
      String tokenName = errorToken.name();
      // The entry that getString picks and the key it uses depend on the low 32 bits of seed, so
      // the same token can produce different text under a different seed.
      Object[] arguments = ReflectionIndex.args(getString(-591387840 + -(char) -15820, -591518910 - -(char) -1913, (int)seed) + tokenName);
      Method target = ReflectionIndex.method(9024291166183740091L, seed);
      try {
        target.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable error) {
      throw passThrough(error);
    }
  }

  @SuppressWarnings("unused")
  private static void readFields(JsonParser parser, long seed, JsonVisitor visitor) throws IOException {
    try {
      long jsonSeed = seed ^ 0x7AAF6E17636AL;
      int jsonHigh = (int)(jsonSeed >>> 48);
      int jsonMid = (int)(jsonSeed << 16 >>> 48);
      int jsonLow = (int)(jsonSeed << 32 >>> 32);
      long listSeed = seed ^ 0x0909649FC2F3L;
      // A nonzero walk mode keeps the do-while running. A zero mode makes each branch act once and
      // leave.
      int flag = FlowFlags.walkMode();
      do {
        JsonToken token = parser.currentToken();

        if (token == JsonToken.FIELD_NAME) {
          String name = parser.currentName();
          // The callee expects the parser to sit on the value token, not on the name. It must also
          // advance past the value, or the next pass sees the same token.
          parser.nextToken();
          Object[] arguments = ReflectionIndex.args((short)jsonHigh, (short)jsonMid, name, jsonLow, parser, visitor);
          Method target = ReflectionIndex.method(-4626091236038508029L, seed);
          try {
            target.invoke(null, arguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (flag == 0) return;
          continue;
        }

        // the closing token ends the object, anything else is reported
        if (seed >= 0 && flag != 0) {
          if (token == JsonToken.END_OBJECT) return;
          if (seed == 0) continue;
          if (token == JsonToken.END_ARRAY) return;
        }
        else if (token == JsonToken.END_OBJECT && flag != 0) {
          return;
        }
        // The (long, JsonToken) argument list matches reportToken's parameters, which turn the
        // token into an error message.
        Object[] arguments = ReflectionIndex.args(listSeed, token);
        Method target = ReflectionIndex.method(-4626179924591213478L, seed);
        try {
          target.invoke(null, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } while (flag != 0);
    } catch (Throwable error) {
      throw passThrough(error);
    }
  }

  @SuppressWarnings("unused")
  private static void readArrayElements(String name, JsonParser parser, JsonVisitor visitor, long seed) throws IOException {
    try {
      long listSeed = seed ^ 0x7E674799F2C3L;
      long jsonSeed = seed ^ 0x280BFBD86754L;
      int jsonHigh = (int)(jsonSeed >>> 48);
      int jsonMid = (int)(jsonSeed << 16 >>> 48);
      int jsonLow = (int)(jsonSeed << 32 >>> 32);
      long lambdaSeed = seed ^ 0x7DD362B02DE8L;
      long tokenSeed = seed ^ 0x5BADF150C6CDL;
      int flag = FlowFlags.walkMode();
      JsonToken token = parser.currentToken();

      // If the walk mode is zero, or the token is not START_ARRAY, nothing is consumed and control
      // drops straight to the report below.
      if (flag != 0 && token == JsonToken.START_ARRAY) {
        Object[] startArguments = ReflectionIndex.args(name, listSeed);
        Method start = ReflectionIndex.method(-4903459260692301571L, seed);
        boolean entered;
        try {
          entered = (Boolean)start.invoke(visitor, startArguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (entered) {
          parser.nextToken();
          // The loop ends only because each element handler advances the parser. The null name
          // shows that elements are unnamed.
          while (parser.currentToken() != JsonToken.END_ARRAY) {
            Object[] elementArguments = ReflectionIndex.args((short)jsonHigh, (short)jsonMid, null, jsonLow, parser, visitor);
            Method element = ReflectionIndex.method(-4903716154348960195L, seed);
            try {
              element.invoke(null, elementArguments);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } else {
          // Jackson's skipChildren on START_ARRAY moves to the matching END_ARRAY, so both
          // branches reach the check below on the closing token.
          parser.skipChildren();
        }

        token = parser.currentToken();
        // A seed that is zero or negative returns here, leaving the parser on END_ARRAY without
        // the end callback.
        if (seed <= 0) return;
        if (token == JsonToken.END_ARRAY) {
          Object[] endArguments = ReflectionIndex.args(lambdaSeed, name);
          Method end = ReflectionIndex.method(-4903548643627029530L, seed);
          boolean closed;
          try {
            closed = (Boolean)end.invoke(visitor, endArguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (closed) {
            parser.nextToken();
            return;
          }
          // When the visitor refuses the end, ParseAbort is thrown. parseInto catches it, so
          // parsing stops without an error and the visitor keeps what it gathered.
          throw new ParseAbort();
        }
      }

      // Reached when the token was not START_ARRAY, the mode was zero, or the current token after
      // the array was not END_ARRAY.
      Object[] reportArguments = ReflectionIndex.args(tokenSeed, token);
      Method report = ReflectionIndex.method(-4903624519379484572L, seed);
      try {
        report.invoke(null, reportArguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable error) {
      throw passThrough(error);
    }
  }

  @SuppressWarnings("unused")
  private static JsonVisitor parseInto(long seed, byte[] bytes, JsonVisitor visitor) throws Throwable {
    long jsonSeed = seed ^ 0x181892DDA77AL;
    int jsonHigh = (int)(jsonSeed >>> 48);
    int jsonMid = (int)(jsonSeed << 16 >>> 48);
    int jsonLow = (int)(jsonSeed << 32 >>> 32);
    int flag = FlowFlags.parserMode();
    try {
      JsonParser parser = new JsonFactory().createParser(bytes);
      if (flag == 0) {
        try {
          if (parser.nextToken() != null) {
            Object[] arguments = ReflectionIndex.args(null, parser, (short)jsonHigh, visitor, (short)jsonMid, jsonLow);
            Method target = ReflectionIndex.method(6661092645441376509L, seed);
            try {
              target.invoke(null, arguments);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (Throwable error) {
          // close the parser on failure too, keeping the original error
          if (seed >= 0) {
            try {
              parser.close();
            } catch (Throwable closeError) {
              error.addSuppressed(closeError);
            }
          }
          throw error;
        }
      }
      // On success this is the only close. After a failure, the error thrown above has already
      // skipped it.
      parser.close();
    }
    catch (ParseAbort ignored) {}
    // This is also reached after a ParseAbort from any depth, so an aborted parse returns the
    // visitor rather than failing.
    return visitor;
  }

  @SuppressWarnings("unused")
  private static void readObjectFields(String name, JsonParser parser, short code, JsonVisitor visitor, short bytes, int shorts)
    throws IOException {
    try {
      // The shifts clear the sign extension of the middle short and the low int, so each part
      // fills only its own bit range.
      long singleSeed = ((long)code << 48) | (((long)bytes << 48) >>> 16) | (((long)shorts << 32) >>> 32);
      long jsonSeed = singleSeed ^ 0x53BE80C15188L;
      long eliminated2 = singleSeed ^ 0x21ABEA1944C4L;
      long p2Processed2 = singleSeed ^ 0x34FCA297E768L;
      int endHigh = (int)(p2Processed2 >>> 48);
      int endMid = (int)(p2Processed2 << 16 >>> 48);
      int endLow = (int)(p2Processed2 << 32 >>> 32);
      long lambdaSeed = singleSeed ^ 0x28A28E868637L;
      int flag = FlowFlags.walkMode();

      JsonToken token = parser.currentToken();

      if (flag != 0 && token == JsonToken.START_OBJECT) {
        Object[] startArguments = ReflectionIndex.args(name, jsonSeed);
        Method start = ReflectionIndex.method(-356975334024733519L, singleSeed);
        boolean entered;
        try {
          entered = (Boolean)start.invoke(visitor, startArguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (entered) {
          parser.nextToken();
          Object[] fieldArguments = ReflectionIndex.args(parser, eliminated2, visitor);
          Method fields = ReflectionIndex.method(-357982084775898294L, singleSeed);
          try {
            fields.invoke(null, fieldArguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } else {
          // On START_OBJECT, skipChildren moves to the matching END_OBJECT, so the check below
          // sees the closing token on both paths.
          parser.skipChildren();
        }

        token = parser.currentToken();
        // The middle part of the seed decides this. If it is zero or negative, the method returns
        // on END_OBJECT without the end callback and without advancing.
        if (bytes <= 0) return;
        if (token == JsonToken.END_OBJECT) {
          Object[] endArguments = ReflectionIndex.args(name, (short)endHigh, (short)endMid, endLow);
          Method end = ReflectionIndex.method(-357944456182865396L, singleSeed);
          boolean closed;
          try {
            closed = (Boolean)end.invoke(visitor, endArguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (closed) {
            parser.nextToken();
            return;
          }
          throw new ParseAbort();
        }
      }

      // Reached when the token was not START_OBJECT, the mode was zero, or no END_OBJECT followed.
      // The arguments match reportToken's parameters.
      Object[] reportArguments = ReflectionIndex.args(lambdaSeed, token);
      Method report = ReflectionIndex.method(-357859743493275490L, singleSeed);
      try {
        report.invoke(null, reportArguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable error) {
      throw passThrough(error);
    }
  }

  @SuppressWarnings("unused")
  private static void readScalar(short bytes, short shorts, String name, int eliminated, JsonParser parser, JsonVisitor visitor)
    throws IOException {
    try {
      long singleSeed = ((long)bytes << 48) | (((long)shorts << 48) >>> 16) | (((long)eliminated << 32) >>> 32);
      long jsonSeed = singleSeed ^ 0x118FB9F4658EL;
      long bProcessed = singleSeed ^ 0x5B04840E27AEL;
      int objectHigh = (int)(bProcessed >>> 48);
      int objectMid = (int)(bProcessed << 16 >>> 48);
      int objectLow = (int)(bProcessed << 32 >>> 32);
      long lambdaSeed = singleSeed ^ 0x280BFBD86754L;
      int flag = FlowFlags.walkMode();
      JsonToken token = parser.currentToken();

      if (flag != 0) {
        // Jackson's isScalarValue covers strings, numbers, booleans and null, and getText gives
        // each as text. A false return from the callback aborts the whole parse through
        // ParseAbort.
        if (token.isScalarValue()) {
          Object[] arguments = ReflectionIndex.args(jsonSeed, name, parser.getText());
          Method target = ReflectionIndex.method(-2547497718823127717L, singleSeed);
          boolean accepted;
          try {
            accepted = (Boolean)target.invoke(visitor, arguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (accepted) {
            parser.nextToken();
            return;
          }
          throw new ParseAbort();
        }
        // A negative high part turns off object handling. An object token then reaches the list
        // check, where START_OBJECT is the expected start in that case.
        if (bytes >= 0 && token == JsonToken.START_OBJECT) {
          // The argument order matches readObjectFields(name, parser, short, visitor, short, int),
          // so the derived seed travels in three parts.
          Object[] arguments = ReflectionIndex.args(name, parser, (short)objectHigh, visitor, (short)objectMid, objectLow);
          Method target = ReflectionIndex.method(-2547709848970883031L, singleSeed);
          try {
            target.invoke(null, arguments);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
      }

      // token that starts a list in the current mode
      JsonToken listStart = flag != 0 && bytes >= 0 ? JsonToken.START_ARRAY : JsonToken.START_OBJECT;
      if (token == listStart) {
        Object[] arguments = ReflectionIndex.args(name, parser, visitor, lambdaSeed);
        Method target = ReflectionIndex.method(-2547627988674402911L, singleSeed);
        try {
          target.invoke(null, arguments);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // With a zero mode, control falls through to the report even after the list was handled.
        if (flag != 0) return;
      }

      String tokenName = token.name();
      // As in reportToken, the decoded prefix depends on the low bits of the rebuilt seed.
      Object[] arguments = ReflectionIndex.args(getString(-700962360 - 26932, 700962360 + 12296, (int)singleSeed) + tokenName);
      Method target = ReflectionIndex.method(-2547407196864679134L, singleSeed);
      try {
        target.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable error) {
      throw passThrough(error);
    }
  }

  // decodes an entry of the string table on first use
  private static String getString(int chs_part0_begin, int chs_part0_end, int prevKey) {
    int lastIndex = (chs_part0_begin ^ prevKey ^ 0x18B8) & 0xFFFF;

    if (decodedStrings[lastIndex] != null) return decodedStrings[lastIndex];
    char[] chs = encodedStrings[lastIndex].toCharArray();

    int tableKey;
    // The low byte of the first encoded char selects the table key. The value 255 falls to the
    // default branch.
    switch ((chs[0] & 0xFF)) {
      case 0 -> tableKey = 38;
      case 1 -> tableKey = 181;
      case 2 -> tableKey = 143;
      case 3 -> tableKey = 50;
      case 4 -> tableKey = 227;
      case 5 -> tableKey = 128;
      case 6 -> tableKey = 103;
      case 7 -> tableKey = 84;
      case 8 -> tableKey = 132;
      case 9 -> tableKey = 246;
      case 10 -> tableKey = 219;
      case 11 -> tableKey = 160;
      case 12 -> tableKey = 80;
      case 13 -> tableKey = 49;
      case 14 -> tableKey = 127;
      case 15 -> tableKey = 216;
      case 16 -> tableKey = 2;
      case 17 -> tableKey = 180;
      case 18 -> tableKey = 18;
      case 19 -> tableKey = 173;
      case 20 -> tableKey = 10;
      case 21 -> tableKey = 174;
      case 22 -> tableKey = 228;
      case 23 -> tableKey = 26;
      case 24 -> tableKey = 153;
      case 25 -> tableKey = 250;
      case 26 -> tableKey = 189;
      case 27 -> tableKey = 146;
      case 28 -> tableKey = 255;
      case 29 -> tableKey = 138;
      case 30 -> tableKey = 252;
      case 31 -> tableKey = 131;
      case 32 -> tableKey = 184;
      case 33 -> tableKey = 25;
      case 34 -> tableKey = 114;
      case 35 -> tableKey = 236;
      case 36 -> tableKey = 110;
      case 37 -> tableKey = 28;
      case 38 -> tableKey = 22;
      case 39 -> tableKey = 42;
      case 40 -> tableKey = 120;
      case 41 -> tableKey = 79;
      case 42 -> tableKey = 158;
      case 43 -> tableKey = 135;
      case 44 -> tableKey = 60;
      case 45 -> tableKey = 133;
      case 46 -> tableKey = 86;
      case 47 -> tableKey = 196;
      case 48 -> tableKey = 129;
      case 49 -> tableKey = 226;
      case 50 -> tableKey = 221;
      case 51 -> tableKey = 229;
      case 52 -> tableKey = 119;
      case 53 -> tableKey = 34;
      case 54 -> tableKey = 147;
      case 55 -> tableKey = 251;
      case 56 -> tableKey = 89;
      case 57 -> tableKey = 177;
      case 58 -> tableKey = 232;
      case 59 -> tableKey = 81;
      case 60 -> tableKey = 65;
      case 61 -> tableKey = 157;
      case 62 -> tableKey = 169;
      case 63 -> tableKey = 141;
      case 64 -> tableKey = 113;
      case 65 -> tableKey = 234;
      case 66 -> tableKey = 192;
      case 67 -> tableKey = 48;
      case 68 -> tableKey = 7;
      case 69 -> tableKey = 59;
      case 70 -> tableKey = 36;
      case 71 -> tableKey = 88;
      case 72 -> tableKey = 51;
      case 73 -> tableKey = 130;
      case 74 -> tableKey = 210;
      case 75 -> tableKey = 118;
      case 76 -> tableKey = 241;
      case 77 -> tableKey = 201;
      case 78 -> tableKey = 203;
      case 79 -> tableKey = 23;
      case 80 -> tableKey = 162;
      case 81 -> tableKey = 97;
      case 82 -> tableKey = 240;
      case 83 -> tableKey = 123;
      case 84 -> tableKey = 211;
      case 85 -> tableKey = 63;
      case 86 -> tableKey = 136;
      case 87 -> tableKey = 41;
      case 88 -> tableKey = 163;
      case 89 -> tableKey = 195;
      case 90 -> tableKey = 248;
      case 91 -> tableKey = 116;
      case 92 -> tableKey = 15;
      case 93 -> tableKey = 19;
      case 94 -> tableKey = 78;
      case 95 -> tableKey = 64;
      case 96 -> tableKey = 30;
      case 97 -> tableKey = 35;
      case 98 -> tableKey = 193;
      case 99 -> tableKey = 100;
      case 100 -> tableKey = 179;
      case 101 -> tableKey = 11;
      case 102 -> tableKey = 37;
      case 103 -> tableKey = 237;
      case 104 -> tableKey = 4;
      case 105 -> tableKey = 254;
      case 106 -> tableKey = 96;
      case 107 -> tableKey = 253;
      case 108 -> tableKey = 122;
      case 109 -> tableKey = 17;
      case 110 -> tableKey = 85;
      case 111 -> tableKey = 1;
      case 112 -> tableKey = 230;
      case 113 -> tableKey = 208;
      case 114 -> tableKey = 187;
      case 115 -> tableKey = 186;
      case 116 -> tableKey = 238;
      case 117 -> tableKey = 159;
      case 118 -> tableKey = 31;
      case 119 -> tableKey = 165;
      case 120 -> tableKey = 32;
      case 121 -> tableKey = 194;
      case 122 -> tableKey = 178;
      case 123 -> tableKey = 44;
      case 124 -> tableKey = 171;
      case 125 -> tableKey = 152;
      case 126 -> tableKey = 70;
      case 127 -> tableKey = 244;
      case 128 -> tableKey = 182;
      case 129 -> tableKey = 140;
      case 130 -> tableKey = 191;
      case 131 -> tableKey = 53;
      case 132 -> tableKey = 209;
      case 133 -> tableKey = 20;
      case 134 -> tableKey = 145;
      case 135 -> tableKey = 217;
      case 136 -> tableKey = 40;
      case 137 -> tableKey = 43;
      case 138 -> tableKey = 190;
      case 139 -> tableKey = 213;
      case 140 -> tableKey = 121;
      case 141 -> tableKey = 222;
      case 142 -> tableKey = 24;
      case 143 -> tableKey = 233;
      case 144 -> tableKey = 243;
      case 145 -> tableKey = 124;
      case 146 -> tableKey = 95;
      case 147 -> tableKey = 6;
      case 148 -> tableKey = 105;
      case 149 -> tableKey = 139;
      case 150 -> tableKey = 149;
      case 151 -> tableKey = 76;
      case 152 -> tableKey = 46;
      case 153 -> tableKey = 156;
      case 154 -> tableKey = 161;
      case 155 -> tableKey = 66;
      case 156 -> tableKey = 115;
      case 157 -> tableKey = 99;
      case 158 -> tableKey = 0;
      case 159 -> tableKey = 239;
      case 160 -> tableKey = 87;
      case 161 -> tableKey = 126;
      case 162 -> tableKey = 21;
      case 163 -> tableKey = 220;
      case 164 -> tableKey = 206;
      case 165 -> tableKey = 225;
      case 166 -> tableKey = 98;
      case 167 -> tableKey = 5;
      case 168 -> tableKey = 71;
      case 169 -> tableKey = 242;
      case 170 -> tableKey = 150;
      case 171 -> tableKey = 245;
      case 172 -> tableKey = 212;
      case 173 -> tableKey = 39;
      case 174 -> tableKey = 108;
      case 175 -> tableKey = 3;
      case 176 -> tableKey = 172;
      case 177 -> tableKey = 137;
      case 178 -> tableKey = 92;
      case 179 -> tableKey = 72;
      case 180 -> tableKey = 134;
      case 181 -> tableKey = 91;
      case 182 -> tableKey = 75;
      case 183 -> tableKey = 125;
      case 184 -> tableKey = 107;
      case 185 -> tableKey = 142;
      case 186 -> tableKey = 55;
      case 187 -> tableKey = 249;
      case 188 -> tableKey = 148;
      case 189 -> tableKey = 74;
      case 190 -> tableKey = 183;
      case 191 -> tableKey = 247;
      case 192 -> tableKey = 175;
      case 193 -> tableKey = 61;
      case 194 -> tableKey = 14;
      case 195 -> tableKey = 117;
      case 196 -> tableKey = 67;
      case 197 -> tableKey = 170;
      case 198 -> tableKey = 144;
      case 199 -> tableKey = 56;
      case 200 -> tableKey = 73;
      case 201 -> tableKey = 154;
      case 202 -> tableKey = 57;
      case 203 -> tableKey = 185;
      case 204 -> tableKey = 199;
      case 205 -> tableKey = 13;
      case 206 -> tableKey = 104;
      case 207 -> tableKey = 164;
      case 208 -> tableKey = 167;
      case 209 -> tableKey = 224;
      case 210 -> tableKey = 29;
      case 211 -> tableKey = 215;
      case 212 -> tableKey = 33;
      case 213 -> tableKey = 101;
      case 214 -> tableKey = 176;
      case 215 -> tableKey = 90;
      case 216 -> tableKey = 218;
      case 217 -> tableKey = 62;
      case 218 -> tableKey = 231;
      case 219 -> tableKey = 9;
      case 220 -> tableKey = 8;
      case 221 -> tableKey = 93;
      case 222 -> tableKey = 77;
      case 223 -> tableKey = 155;
      case 224 -> tableKey = 58;
      case 225 -> tableKey = 202;
      case 226 -> tableKey = 198;
      case 227 -> tableKey = 83;
      case 228 -> tableKey = 204;
      case 229 -> tableKey = 235;
      case 230 -> tableKey = 27;
      case 231 -> tableKey = 69;
      case 232 -> tableKey = 205;
      case 233 -> tableKey = 102;
      case 234 -> tableKey = 94;
      case 235 -> tableKey = 12;
      case 236 -> tableKey = 111;
      case 237 -> tableKey = 16;
      case 238 -> tableKey = 68;
      case 239 -> tableKey = 166;
      case 240 -> tableKey = 82;
      case 241 -> tableKey = 109;
      case 242 -> tableKey = 197;
      case 243 -> tableKey = 47;
      case 244 -> tableKey = 214;
      case 245 -> tableKey = 223;
      case 246 -> tableKey = 168;
      case 247 -> tableKey = 54;
      case 248 -> tableKey = 112;
      case 249 -> tableKey = 106;
      case 250 -> tableKey = 200;
      case 251 -> tableKey = 151;
      case 252 -> tableKey = 188;
      case 253 -> tableKey = 52;
      case 254 -> tableKey = 45;
      default -> tableKey = 207;
    }

    // The low byte of mixedKey seeds the even key and the second byte seeds the odd key. Each has
    // the table key subtracted modulo 256, so a byte of 10 with a table key of 20 gives 246.
    int mixedKey = chs_part0_end ^ prevKey;
    int evenKey = (mixedKey & 0xFF) - tableKey;
    if (evenKey < 0) evenKey += 256;
    int oddKey = ((mixedKey & 0xFFFF) >>> 8) - tableKey;
    if (oddKey < 0) oddKey += 256;

    // Each char is XORed with its position's key. That key then rotates right by 3 within 8 bits
    // and is mixed with the char just decoded. Because of this, each output char depends on every
    // earlier char at the same parity.
    for (int keyShift = 0; keyShift < chs.length; keyShift++) {
      if (keyShift % 2 == 0) {
        chs[keyShift] = (char)(chs[keyShift] ^ evenKey);
        // If evenKey is 1, the rotation gives 32 before the XOR. The final mask keeps the key to 8
        // bits, even when the decoded char is wider.
        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chs[keyShift]) & 0xFF;
      } else {
        chs[keyShift] = (char)(chs[keyShift] ^ oddKey);
        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chs[keyShift]) & 0xFF;
      }
    }

    // Interning lets equal decoded strings share one instance. The assignment fills the cache slot
    // for the next call.
    return (decodedStrings[lastIndex] = new String(chs).intern());
  }

  /**
   * These hold the entries unpacked by the static block, still encoded, and are indexed by
   * getString.
   */
  private final static String[] encodedStrings;
  /**
   * This cache is parallel to encodedStrings. A slot stays null until its entry is first decoded.
   */
  private final static String[] decodedStrings;

  // unpacks the string table from length-prefixed chunks
  static {
    // The array has exactly two slots, so only two chunks can be stored.
    String[] strings = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0011';
    // The offset starts at -1 and is incremented before each chunk is read, so the length char
    // that precedes each later chunk is stepped over.
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles every 7 chars, so index 7 uses case 0 again.
        switch (index % 7) {
          case 0 -> mask = 9;
          case 1 -> mask = 90;
          case 2 -> mask = 35;
          case 3 -> mask = 83;
          case 4 -> mask = 78;
          case 5 -> mask = 23;
          default -> mask = 90;
        }
        chars[index] = (char)(chars[index] ^ (75 ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      // If text remains after the chunk, the char at the new offset gives the next chunk's length
      // and the loop repeats. Otherwise unpacking stops.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    encodedStrings = strings;
    // The cache gets the same two slots as the unpacked table, all null at first.
    decodedStrings = new String[2];
  }
}
