/*
 * Implements com.intellij.ide.U.j by forwarding each operation through invoke calls: most methods
 * first invoke a lookup on this object, passing the context and the segment XORed with a
 * per-method constant, then invoke the matching operation on the returned delegate with the
 * caller's original arguments. A few methods skip the lookup and invoke on a value read from this
 * object instead. Methods marked @NotNull pass a small failure code to a static invoke when the
 * result is null and the segment is in range, and the private J(int) turns such a code into a
 * thrown exception whose text comes from the string tables a and b. Two private helpers resolve a
 * com.intellij.ide.U.j for a context, one by walking registered entries with a fallback. Every
 * throwable from these calls is rethrown unchecked, with InvocationTargetException unwrapped
 * first.
 */
package com.intellij.ide.U.J;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import com.intellij.J.H.U;
import com.intellij.ide.U.B;
import com.intellij.ide.U.F.o;
import com.intellij.ide.U.F.s;
import com.intellij.ide.U.f;
import com.intellij.ide.U.n;
import com.jetbrains.codeWithMe.model.w;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ko implements com.intellij.ide.U.j {
  /**
   * Both captured references are final and are set only by the constructor.
   */
  final UM this$0;
  final s val$defaultMessages;
  /**
   * Holds the strings produced by the static initializer; a(int, int, int) reads an entry from
   * here and applies a second pass before returning it.
   */
  private static final String[] a;
  /**
   * Cache parallel to a: a slot stays null until a(int, int, int) first finishes that entry, and
   * later calls return the cached value.
   */
  private static final String[] b;

  // Unpacks the encrypted string table read by a(int, int, int).
  static {
    // Eleven slots, filled in order by count across both packed blocks, so the chunks of the two
    // blocks must add up to eleven.
    String[] unpacked = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first chunk length is the char value itself: '*' is 42, so the first chunk covers
    // positions 0 to 41.
    char chunkLength = '*';
    // Starts at -1 because the loop increments before reading; later increments skip over the
    // length character that follows each chunk.
    int pos = -1;
    int key = 84;
    boolean secondBlock = false;
    while (true) {
      pos++;
      // Chunk bounds come from pos and chunkLength; if the length character points past the end of
      // packed, substring throws StringIndexOutOfBoundsException.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        // Each position in the chunk picks one of seven masks by j mod 7, so the mask pattern
        // repeats every seven characters and restarts at every chunk.
        switch (j % 7) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 45;
            break;
          case 3:
            mask = 69;
            break;
          case 4:
            mask = 37;
            break;
          case 5:
            mask = 36;
            break;
          default:
            mask = 124;
        }
        // The same block key is combined with the position mask, so one character value decodes
        // differently at different positions within a chunk.
        chars[j] = (char)(chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      unpacked[count++] = new String(chars).intern();
      // After a chunk of length 42 starting at 0, pos becomes 42; the character at 42 gives the
      // next length, and the next chunk starts at 43 after the increment at the top.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // Stops after the second block is consumed; the first time through, the reset below switches
      // to the second block instead.
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0014';
      pos = -1;
      key = 114;
      secondBlock = true;
    }
    a = unpacked;
    // Same size as a so that each index from a(int, int, int) has a cache slot.
    b = new String[11];
  }

  /**
   * Stores the two references passed in; no other setup is done, so all lookups happen later, per
   * call.
   */
  ko(UM proxy, s messages) {
    this$0 = proxy;
    val$defaultMessages = messages;
  }

  /**
   * Two-stage forwarding: the first invoke runs on this with lookup arguments and returns the
   * delegate, and the second runs the operation on that delegate; the cast to n fails with
   * ClassCastException if the delegate returns another type.
   */
  @Override
  public n J(f contextId, boolean carrier, long segment, boolean state) {
    try {
      // The lookup receives the segment XORed with a constant, while the second call below gets
      // the untouched segment, so both values reach the delegate side.
      Object[] lookupArgs = w.a(segment ^ 0x1c3a509527beL, contextId, carrier);
      Object delegate = w.d(-9185657691168564126L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, carrier, segment, state);
      return (n)w.d(-9152626284989806270L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same two-stage shape; the result is cast to Boolean and unboxed, so a null result raises
   * NullPointerException, which the catch below rethrows as is.
   */
  @Override
  public boolean J_3(f contextId, long segment, boolean value1, boolean value2) {
    try {
      Object[] lookupArgs = w.a(segment ^ 0x55afd6957aadL, contextId, value1);
      Object delegate = w.d(-2479595074064727695L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment, value1, value2);
      return (Boolean)w.d(-2453750181048638363L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Void variant: the second invoke's return value is discarded, so only its side effects and
   * exceptions matter.
   */
  @Override
  public void J(f contextId, long segment, boolean carrier, boolean value) {
    try {
      Object[] lookupArgs = w.a(segment ^ 0x58c802ae26d4L, contextId, carrier);
      Object delegate = w.d(-9083839556542063352L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment, carrier, value);
      w.d(-9112559339499384660L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The lookup array puts contextId first and the XORed segment second, while the operation call
   * keeps this method's own order of segment then context.
   */
  @Override
  public void J(long segment, f contextId) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x61980f4a579fL);
      Object delegate = w.d(4002450812450438099L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(segment, contextId);
      w.d(4032109618843819562L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Carries the two shorts and the int through one long tag, which then also serves as the segment
   * for both lookups.
   */
  @Override
  public void J(f contextId, j channelSpec, short value1, short value2, int value3) {
    try {
      // value1 fills bits 48 to 63, value2 bits 32 to 47 and value3 bits 0 to 31; the shifts drop
      // sign extension, so 1, 2, 3 give 0x0001000200000003 and value3 of -1 yields only
      // 0x00000000FFFFFFFF in the low half.
      long tag = (long)value1 << 48 | (long)value2 << 48 >>> 16 | (long)value3 << 32 >>> 32;
      Object[] lookupArgs = w.a(contextId, tag ^ 0x4c9b0a75f280L);
      Object delegate = w.d(-7884498042539516212L, tag).invoke(this, lookupArgs);
      // Unpacks the same bit ranges; the casts back to short and int restore the signs, so the
      // delegate receives the original three values.
      Object[] callArgs =
        w.a(contextId, channelSpec, (short)(int)(tag >>> 48), (short)(int)(tag << 16 >>> 48), (int)(tag << 32 >>> 32));
      w.d(-7877448977376840814L, tag).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The result is returned as a raw List, so the element type is not checked at this point.
   */
  @Override
  public List J(f contextId, long segment, U result) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x129dca14de4dL);
      Object delegate = w.d(-4730471984259239423L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment, result);
      return (List)w.d(-4747969241126460496L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same two-stage shape as the other forwarding methods, with the XORed segment placed after the
   * context in the lookup array.
   */
  @Override
  public String J(f contextId, long segment, boolean state) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x665155ba26a6L);
      Object delegate = w.d(5094283694334839530L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment, state);
      return (String)w.d(5101503673101841517L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Here the XORed segment comes first in the lookup array, followed by the context and the flag.
   */
  @Override
  public String w(f contextId, long segment, boolean state) {
    try {
      Object[] lookupArgs = w.a(segment ^ 0x54f778644b62L, contextId, state);
      Object delegate = w.d(-1415902479758823234L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment, state);
      return (String)w.d(-1423377729668615152L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The lookup again puts the XORed segment first, and the operation call keeps this method's
   * order of context, flag, segment.
   */
  @Override
  public String r(f contextId, boolean state, long segment) {
    try {
      Object[] lookupArgs = w.a(segment ^ 0x235ac0dcd01bL, contextId, state);
      Object delegate = w.d(8584075981492972487L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, state, segment);
      return (String)w.d(8584789167381832635L, segment).invoke(delegate, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Single-stage call: a value is read from this through get and the operation is invoked on it
   * directly, with no XORed key and no lookup step.
   */
  @Override
  public String k(f contextId, long segment, boolean carrier) {
    try {
      Object target = w.c(159651780751658205L, segment).get(this);
      Object[] callArgs = w.a(contextId, segment, carrier);
      return (String)w.d(159241558979742586L, segment).invoke(target, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Single-stage like the method above, with the segment passed first in the call arguments.
   */
  @Override
  public String U(long segment, f contextId, boolean carrier) {
    try {
      Object target = w.c(-4997023068988001203L, segment).get(this);
      Object[] callArgs = w.a(segment, contextId, carrier);
      return (String)w.d(-4997340133308182738L, segment).invoke(target, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Single-stage call that passes only the segment; the result is cast to o.
   */
  @Override
  public o J(long segment) {
    try {
      Object target = w.c(8298491765938486720L, segment).get(this);
      Object[] callArgs = w.a(segment);
      return (o)w.d(8299922879504148835L, segment).invoke(target, callArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * After two-stage forwarding, a null label with a segment of zero or more passes failure code 0
   * to a static invoke; with a negative segment the null is returned unchanged.
   */
  @Override
  @NotNull
  public String J(@Nullable f contextId, long segment) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x2fdc6757eab4L);
      Object delegate = w.d(-8457547298748414216L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(contextId, segment);
      String label = (String)w.d(-8456795265085813719L, segment).invoke(delegate, callArgs);
      if (label == null && segment >= 0) {
        Object[] errorArgs = w.a(0);
        // Invoked with a null receiver, so the target must be static; if it throws, the exception
        // leaves through the catch blocks below.
        w.d(-8456727450958255747L, segment).invoke(null, errorArgs);
      }
      return label;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same pattern as the previous label method, but with failure code 1.
   */
  @Override
  @NotNull
  public String U(@Nullable long segment, @Nullable f contextId) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x5aa19c5f42bbL);
      Object delegate = w.d(2499415292371922679L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(segment, contextId);
      String label = (String)w.d(2498515298675833555L, segment).invoke(delegate, callArgs);
      // The test is strictly greater than zero, so a segment of exactly zero returns a null label
      // without the failure call.
      if (label == null && segment > 0) {
        Object[] errorArgs = w.a(1);
        w.d(2498616318133928306L, segment).invoke(null, errorArgs);
      }
      return label;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same pattern with failure code 2 and the same strictly positive segment test.
   */
  @Override
  @NotNull
  public String w(@Nullable long segment, @Nullable f contextId) {
    try {
      Object[] lookupArgs = w.a(contextId, segment ^ 0x61230bb817edL);
      Object delegate = w.d(8645098696144763809L, segment).invoke(this, lookupArgs);
      Object[] callArgs = w.a(segment, contextId);
      String label = (String)w.d(8645597921508033601L, segment).invoke(delegate, callArgs);
      if (label == null && segment > 0) {
        Object[] errorArgs = w.a(2);
        w.d(8645475112175883300L, segment).invoke(null, errorArgs);
      }
      return label;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Returns text unchanged when the flag from U6.U() is zero; otherwise it checks text, then
   * replaces it with the delegate's result.
   */
  @Override
  @NotNull
  public String J(@Nullable f contextId, @NotNull long segment, @NotNull String text) {
    try {
      long lookupKey = segment ^ 0x302978ad8e8cL;
      int flag = U6.U();
      String label = text;
      if (flag != 0) {
        // Code 3 covers a null text argument and is checked before the delegate is resolved, so no
        // lookup runs for a null input.
        if (label == null) {
          Object[] errorArgs = w.a(3);
          w.d(-1253209310999294651L, segment).invoke(null, errorArgs);
        }
        Object[] lookupArgs = w.a(contextId, lookupKey);
        Object delegate = w.d(-1254007856278854976L, segment).invoke(this, lookupArgs);
        Object[] callArgs = w.a(contextId, segment, text);
        label = (String)w.d(-1253589695633576888L, segment).invoke(delegate, callArgs);
      }

      // Code 4 covers a null result, from either path, when the segment is zero or more; both
      // checks invoke through the same key.
      if (label == null && segment >= 0) {
        Object[] errorArgs = w.a(4);
        w.d(-1253209310999294651L, segment).invoke(null, errorArgs);
      }

      return label;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Single-stage lookup of a message by key; a null message with a positive segment passes failure
   * code 5.
   */
  @Override
  @NotNull
  public String J(long segment, String key) {
    try {
      Object target = w.c(-8624068022830332229L, segment).get(this);
      Object[] callArgs = w.a(segment, key);
      String message = (String)w.d(-8623137596142327958L, segment).invoke(target, callArgs);
      if (segment > 0 && message == null) {
        Object[] errorArgs = w.a(5);
        w.d(-8623649603253654644L, segment).invoke(null, errorArgs);
      }
      return message;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Resolves the handler for the context; when the plain lookup yields the fallback, retries with the second flag set.
  private com.intellij.ide.U.j J_4(f contextId, long segment) {
    try {
      long lookupKey = segment ^ 0x7807f2bdc72fL;
      // A nonzero flag from U6.k_3() returns the first lookup's result with no retry.
      int flag = U6.k_3();
      Object[] lookupArgs = w.a(lookupKey, contextId, false);
      com.intellij.ide.U.j provider =
        (com.intellij.ide.U.j)w.d(6923326489450052851L, segment).invoke(this, lookupArgs);
      if (flag != 0) {
        return provider;
      }
      // Compared by identity with the value read from this, not with equals, so only that exact
      // instance triggers the retry with the last argument true.
      if (provider == (s)w.c(6923166633569906430L, segment).get(this)) {
        Object[] retryArgs = w.a(lookupKey, contextId, true);
        provider = (com.intellij.ide.U.j)w.d(6923326489450052851L, segment).invoke(this, retryArgs);
      }
      return provider;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Walks the registered entries for one bound to the context and returns its handler, else the fallback.
  private com.intellij.ide.U.j J(long segment, f contextId, boolean carrier) {
    try {
      // Per-call keys derived from the segment; each is passed to the entry or item call that uses
      // it.
      long itemsKey = segment ^ 0x575db966422aL;
      long contextKey = segment ^ 0x5df35119c6ddL;
      long handlerKey = segment ^ 0x4ddebd99abd7L;
      long primaryKey = segment ^ 0x4015653784eL;
      int flag = U6.k_3();

      // A null context returns the value read from this at once, before the registry is touched.
      if (contextId == null) {
        return (s)w.c(-6396378827257763375L, segment).get(this);
      }

      // Reads a value from this, reads the registry from it, then takes a snapshot and iterates
      // that rather than the registry itself.
      Object outerRef = w.c(-6396496949037671602L, segment).get(this);
      Object registry = w.c(-6411370550837377077L, segment).get(outerRef);
      Object[] snapshotArgs = w.d();
      Object snapshot = w.d(-6411243162380503767L, segment).invoke(registry, snapshotArgs);
      Object[] iteratorArgs = w.d();
      Iterator iterator = (Iterator)w.d(-6375467611290900103L, segment).invoke(snapshot, iteratorArgs);

      // Set when the entries run out, or when a later step asks to stop scanning; the next pass of
      // the loop then takes the fallback.
      boolean useFallback = false;
      Object current = null;
      while (true) {
        if (!useFallback) {
          Object[] hasNextArgs = w.d();
          if ((Boolean)w.d(-6372731973335633582L, segment).invoke(iterator, hasNextArgs)) {
            Object[] nextArgs = w.d();
            current = w.d(-6373599592916464812L, segment).invoke(iterator, nextArgs);
          }
          else {
            useFallback = true;
          }
        }
        if (useFallback) {
          current = (s)w.c(-6396378827257763375L, segment).get(this);
          // With a positive segment the fallback is returned once every entry has been seen
          // without a match.
          if (segment > 0L) {
            return (com.intellij.ide.U.j)current;
          }
          useFallback = false;
        }

        U6 entry = (U6)current;
        // The carrier flag selects the matching mode: true scans every item of an entry, false
        // checks only the entry's primary item.
        boolean matched = carrier;
        // Entry matching runs only with a positive segment and a zero flag from U6.k_3().
        if (segment > 0L && flag == 0) {
          if (matched) {
            Object[] itemsArgs = w.a(itemsKey);
            // Each item is cast to B and its bound context is compared with contextId; the handler
            // of the first entry with a matching item is returned, in snapshot order.
            Iterable items = (Iterable)w.d(-6387280925859123231L, segment).invoke(entry, itemsArgs);
            Iterator itemIterator = items.iterator();
            while (true) {
              Object[] hasNextArgs = w.d();
              boolean hasNext = (Boolean)w.d(-6372731973335633582L, segment).invoke(itemIterator, hasNextArgs);
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = w.d();
              Object item = w.d(-6373599592916464812L, segment).invoke(itemIterator, nextArgs);
              B binding = (B)item;
              Object[] contextArgs = w.a(contextKey);
              f boundContext = (f)w.d(-6367897808219037782L, segment).invoke(binding, contextArgs);
              // contextId is the receiver of equals, so a null bound context counts as no match
              // and does not throw.
              if (contextId.equals(boundContext)) {
                Object[] handlerArgs = w.a(handlerKey);
                return (com.intellij.ide.U.j)w.d(-6386611007160138791L, segment).invoke(entry, handlerArgs);
              }
            }
            // No item matched, so the scan moves on to the next entry without reaching the checks
            // below.
            continue;
          }
          Object[] primaryArgs = w.a(primaryKey);
          Object primary = w.d(-6387743299566574059L, segment).invoke(entry, primaryArgs);
          Object[] contextArgs = w.a(contextKey);
          f boundContext = (f)w.d(-6367897808219037782L, segment).invoke(primary, contextArgs);
          // In the primary mode an entry matches only when its primary item's context equals
          // contextId.
          matched = contextId.equals(boundContext);
        }

        // A match returns that entry's handler; otherwise a nonzero flag marks the scan to end
        // with the fallback on the next pass.
        if (segment > 0L) {
          if (matched) {
            Object[] handlerArgs = w.a(handlerKey);
            return (com.intellij.ide.U.j)w.d(-6386611007160138791L, segment).invoke(entry, handlerArgs);
          }
          matched = flag != 0;
        }

        if (matched) {
          useFallback = true;
        }
      }
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Builds the message for the given failure code and throws it.
  private static void J(int i) {
    // The key stays fixed and, cast to int, is passed to every a(int, int, int) call below.
    long key = 84678390535794L;
    int flag = U6.U();
    String pattern;
    // Code 3 has its own pattern; codes 0 to 2, 4 and 5 share the other one.
    switch (i) {
      case 3:
        pattern = a(1184741730 - (char) -5606, 1184610660 + (char) -11997, (int)key);
        break;
      default:
        pattern = a(1184741730 - (char) -5607, -1184741730 - -(char) -7765, (int)key);
    }
    // With a nonzero flag from U6.U() the array has three slots for code 3 and two for any other
    // code; with a zero flag its length is the code itself.
    int size;
    if (flag == 0) {
      size = i;
    }
    else if (i == 3) {
      size = 3;
    }
    else {
      size = 2;
    }
    Object[] args = new Object[size];
    // Fills the first format argument, with one string for code 3 and another for all other codes.
    if (flag != 0) {
      switch (i) {
        case 3:
          args[0] = a(1184741730 - (char) -5608, 1184610660 + (char) -4060, (int)key);
          break;
        default:
          args[0] = a(1184741730 - (char) -5609, -1184741730 - -(char) -15615, (int)key);
      }
    }
    // With a nonzero flag each case sets args[1] once and breaks; with a zero flag control falls
    // through, so later cases overwrite it and case 5's value is what remains.
    switch (i) {
      default:
        args[1] = a(1184741730 - (char) -5611, 1184741730 - (char) -16970, (int)key);
        if (flag != 0) {
          break;
        }
      case 1:
        args[1] = a(1184741730 - (char) -5610, 1184741730 - (char) -14418, (int)key);
        if (flag != 0) {
          break;
        }
      case 2:
        args[1] = a(1184741730 - (char) -5613, 1184741730 - (char) -14129, (int)key);
        if (flag != 0) {
          break;
        }
      case 3:
        args[1] = a(1184741730 - (char) -5612, -1184610660 + -(char) -11993, (int)key);
        if (flag != 0) {
          break;
        }
      case 4:
        args[1] = a(1184741730 - (char) -5599, -1184741730 - -(char) -16486, (int)key);
        if (flag != 0) {
          break;
        }
      case 5:
        args[1] = a(1184741730 - (char) -5598, 1184741730 - (char) -3643, (int)key);
    }
    // The third argument is set only for code 3, or whenever the flag is zero.
    if (i == 3 || flag == 0) {
      args[2] = a(1184741730 - (char) -5601, -1184610660 + -(char) -3919, (int)key);
    }
    // The pattern and arguments both come from the string table, so the exception text is built
    // here each time a failure code is raised.
    String formattedMessage = String.format(pattern, args);
    // A null argument (code 3) raises IllegalArgumentException; every other code raises
    // IllegalStateException.
    switch (i) {
      case 3:
        throw new IllegalArgumentException(formattedMessage);
      default:
        throw new IllegalStateException(formattedMessage);
    }
  }

  // Decrypts and caches one entry of the string table.
  private static String a(int blockA, int blockB, int blockC) {
    // The index mixes the first and third arguments and is cut to 16 bits; a value of 11 or more
    // would throw ArrayIndexOutOfBoundsException on a or b.
    int idx = blockA ^ blockC ^ 0xffff993b;
    idx = idx & 0xffff;
    // Only the first call for an index does the work below; later calls skip straight to the
    // cached string.
    if (b[idx] == null) {
      char[] tempArray = a[idx].toCharArray();
      int basePatch;

      // The base is picked by the low byte of the first character before that character is itself
      // changed; cases cover 0x00 to 0xFE and the default takes 0xFF.
      switch (tempArray[0] & 0xff) {
        case 0x0:
          basePatch = 0x63;
          break;
        case 0x1:
          basePatch = 0xB0;
          break;
        case 0x2:
          basePatch = 0xF6;
          break;
        case 0x3:
          basePatch = 0xFF;
          break;
        case 0x4:
          basePatch = 0x29;
          break;
        case 0x5:
          basePatch = 0x65;
          break;
        case 0x6:
          basePatch = 0x3A;
          break;
        case 0x7:
          basePatch = 0x24;
          break;
        case 0x8:
          basePatch = 0x0C;
          break;
        case 0x9:
          basePatch = 0x1F;
          break;
        case 0xA:
          basePatch = 0x6F;
          break;
        case 0xB:
          basePatch = 0x1A;
          break;
        case 0xC:
          basePatch = 0xA1;
          break;
        case 0xD:
          basePatch = 0xCE;
          break;
        case 0xE:
          basePatch = 0xE3;
          break;
        case 0xF:
          basePatch = 0xEF;
          break;
        case 0x10:
          basePatch = 0xF7;
          break;
        case 0x11:
          basePatch = 0x68;
          break;
        case 0x12:
          basePatch = 0x8D;
          break;
        case 0x13:
          basePatch = 0x54;
          break;
        case 0x14:
          basePatch = 0xF9;
          break;
        case 0x15:
          basePatch = 0xA7;
          break;
        case 0x16:
          basePatch = 0xC9;
          break;
        case 0x17:
          basePatch = 0x3B;
          break;
        case 0x18:
          basePatch = 0xD3;
          break;
        case 0x19:
          basePatch = 0x05;
          break;
        case 0x1A:
          basePatch = 0x49;
          break;
        case 0x1B:
          basePatch = 0x81;
          break;
        case 0x1C:
          basePatch = 0xCC;
          break;
        case 0x1D:
          basePatch = 0xD7;
          break;
        case 0x1E:
          basePatch = 0xBC;
          break;
        case 0x1F:
          basePatch = 0x1C;
          break;
        case 0x20:
          basePatch = 0x94;
          break;
        case 0x21:
          basePatch = 0xE4;
          break;
        case 0x22:
          basePatch = 0x8C;
          break;
        case 0x23:
          basePatch = 0xAB;
          break;
        case 0x24:
          basePatch = 0x80;
          break;
        case 0x25:
          basePatch = 0x0A;
          break;
        case 0x26:
          basePatch = 0x58;
          break;
        case 0x27:
          basePatch = 0xF5;
          break;
        case 0x28:
          basePatch = 0xC0;
          break;
        case 0x29:
          basePatch = 0xEA;
          break;
        case 0x2A:
          basePatch = 0xFC;
          break;
        case 0x2B:
          basePatch = 0xC1;
          break;
        case 0x2C:
          basePatch = 0xDB;
          break;
        case 0x2D:
          basePatch = 0xD1;
          break;
        case 0x2E:
          basePatch = 0xAD;
          break;
        case 0x2F:
          basePatch = 0x77;
          break;
        case 0x30:
          basePatch = 0x23;
          break;
        case 0x31:
          basePatch = 0xF4;
          break;
        case 0x32:
          basePatch = 0x4A;
          break;
        case 0x33:
          basePatch = 0x9F;
          break;
        case 0x34:
          basePatch = 0x91;
          break;
        case 0x35:
          basePatch = 0xAE;
          break;
        case 0x36:
          basePatch = 0x89;
          break;
        case 0x37:
          basePatch = 0x35;
          break;
        case 0x38:
          basePatch = 0x7B;
          break;
        case 0x39:
          basePatch = 0x6A;
          break;
        case 0x3A:
          basePatch = 0x34;
          break;
        case 0x3B:
          basePatch = 0xC4;
          break;
        case 0x3C:
          basePatch = 0xB1;
          break;
        case 0x3D:
          basePatch = 0xA8;
          break;
        case 0x3E:
          basePatch = 0x4F;
          break;
        case 0x3F:
          basePatch = 0x4E;
          break;
        case 0x40:
          basePatch = 0xCB;
          break;
        case 0x41:
          basePatch = 0x0D;
          break;
        case 0x42:
          basePatch = 0xFB;
          break;
        case 0x43:
          basePatch = 0xC6;
          break;
        case 0x44:
          basePatch = 0x22;
          break;
        case 0x45:
          basePatch = 0x8B;
          break;
        case 0x46:
          basePatch = 0x5A;
          break;
        case 0x47:
          basePatch = 0xFA;
          break;
        case 0x48:
          basePatch = 0x95;
          break;
        case 0x49:
          basePatch = 0xAA;
          break;
        case 0x4A:
          basePatch = 0xB5;
          break;
        case 0x4B:
          basePatch = 0x9E;
          break;
        case 0x4C:
          basePatch = 0x88;
          break;
        case 0x4D:
          basePatch = 0xA9;
          break;
        case 0x4E:
          basePatch = 0xC3;
          break;
        case 0x4F:
          basePatch = 0x09;
          break;
        case 0x50:
          basePatch = 0x62;
          break;
        case 0x51:
          basePatch = 0x6D;
          break;
        case 0x52:
          basePatch = 0x3D;
          break;
        case 0x53:
          basePatch = 0x6B;
          break;
        case 0x54:
          basePatch = 0x3E;
          break;
        case 0x55:
          basePatch = 0x5F;
          break;
        case 0x56:
          basePatch = 0x3F;
          break;
        case 0x57:
          basePatch = 0xDA;
          break;
        case 0x58:
          basePatch = 0x5D;
          break;
        case 0x59:
          basePatch = 0xE0;
          break;
        case 0x5A:
          basePatch = 0x5B;
          break;
        case 0x5B:
          basePatch = 0x07;
          break;
        case 0x5C:
          basePatch = 0x87;
          break;
        case 0x5D:
          basePatch = 0xCD;
          break;
        case 0x5E:
          basePatch = 0x52;
          break;
        case 0x5F:
          basePatch = 0x40;
          break;
        case 0x60:
          basePatch = 0x01;
          break;
        case 0x61:
          basePatch = 0x66;
          break;
        case 0x62:
          basePatch = 0x50;
          break;
        case 0x63:
          basePatch = 0x98;
          break;
        case 0x64:
          basePatch = 0x00;
          break;
        case 0x65:
          basePatch = 0x30;
          break;
        case 0x66:
          basePatch = 0xFE;
          break;
        case 0x67:
          basePatch = 0x7A;
          break;
        case 0x68:
          basePatch = 0xDC;
          break;
        case 0x69:
          basePatch = 0x8A;
          break;
        case 0x6A:
          basePatch = 0x46;
          break;
        case 0x6B:
          basePatch = 0x5C;
          break;
        case 0x6C:
          basePatch = 0xE5;
          break;
        case 0x6D:
          basePatch = 0x9A;
          break;
        case 0x6E:
          basePatch = 0xDF;
          break;
        case 0x6F:
          basePatch = 0xEC;
          break;
        case 0x70:
          basePatch = 0x11;
          break;
        case 0x71:
          basePatch = 0xE8;
          break;
        case 0x72:
          basePatch = 0x43;
          break;
        case 0x73:
          basePatch = 0xB4;
          break;
        case 0x74:
          basePatch = 0xD6;
          break;
        case 0x75:
          basePatch = 0x4C;
          break;
        case 0x76:
          basePatch = 0x15;
          break;
        case 0x77:
          basePatch = 0x4D;
          break;
        case 0x78:
          basePatch = 0x20;
          break;
        case 0x79:
          basePatch = 0x2B;
          break;
        case 0x7A:
          basePatch = 0x41;
          break;
        case 0x7B:
          basePatch = 0xD9;
          break;
        case 0x7C:
          basePatch = 0xB7;
          break;
        case 0x7D:
          basePatch = 0x90;
          break;
        case 0x7E:
          basePatch = 0xE1;
          break;
        case 0x7F:
          basePatch = 0xEB;
          break;
        case 0x80:
          basePatch = 0xD2;
          break;
        case 0x81:
          basePatch = 0xE6;
          break;
        case 0x82:
          basePatch = 0xC5;
          break;
        case 0x83:
          basePatch = 0x9D;
          break;
        case 0x84:
          basePatch = 0x76;
          break;
        case 0x85:
          basePatch = 0x9B;
          break;
        case 0x86:
          basePatch = 0x6E;
          break;
        case 0x87:
          basePatch = 0x57;
          break;
        case 0x88:
          basePatch = 0x8E;
          break;
        case 0x89:
          basePatch = 0x92;
          break;
        case 0x8A:
          basePatch = 0x2E;
          break;
        case 0x8B:
          basePatch = 0x39;
          break;
        case 0x8C:
          basePatch = 0x04;
          break;
        case 0x8D:
          basePatch = 0xDD;
          break;
        case 0x8E:
          basePatch = 0xBB;
          break;
        case 0x8F:
          basePatch = 0x86;
          break;
        case 0x90:
          basePatch = 0x14;
          break;
        case 0x91:
          basePatch = 0x85;
          break;
        case 0x92:
          basePatch = 0x03;
          break;
        case 0x93:
          basePatch = 0xED;
          break;
        case 0x94:
          basePatch = 0x16;
          break;
        case 0x95:
          basePatch = 0x1B;
          break;
        case 0x96:
          basePatch = 0x38;
          break;
        case 0x97:
          basePatch = 0xA2;
          break;
        case 0x98:
          basePatch = 0xD8;
          break;
        case 0x99:
          basePatch = 0x1D;
          break;
        case 0x9A:
          basePatch = 0x3C;
          break;
        case 0x9B:
          basePatch = 0x4B;
          break;
        case 0x9C:
          basePatch = 0xD5;
          break;
        case 0x9D:
          basePatch = 0x51;
          break;
        case 0x9E:
          basePatch = 0xBA;
          break;
        case 0x9F:
          basePatch = 0xF1;
          break;
        case 0xA0:
          basePatch = 0x74;
          break;
        case 0xA1:
          basePatch = 0x31;
          break;
        case 0xA2:
          basePatch = 0x9C;
          break;
        case 0xA3:
          basePatch = 0x2F;
          break;
        case 0xA4:
          basePatch = 0xCF;
          break;
        case 0xA5:
          basePatch = 0x82;
          break;
        case 0xA6:
          basePatch = 0xAC;
          break;
        case 0xA7:
          basePatch = 0x99;
          break;
        case 0xA8:
          basePatch = 0xCA;
          break;
        case 0xA9:
          basePatch = 0xAF;
          break;
        case 0xAA:
          basePatch = 0x56;
          break;
        case 0xAB:
          basePatch = 0x33;
          break;
        case 0xAC:
          basePatch = 0x78;
          break;
        case 0xAD:
          basePatch = 0x21;
          break;
        case 0xAE:
          basePatch = 0x18;
          break;
        case 0xAF:
          basePatch = 0xF2;
          break;
        case 0xB0:
          basePatch = 0xF8;
          break;
        case 0xB1:
          basePatch = 0x13;
          break;
        case 0xB2:
          basePatch = 0x7C;
          break;
        case 0xB3:
          basePatch = 0x71;
          break;
        case 0xB4:
          basePatch = 0x36;
          break;
        case 0xB5:
          basePatch = 0x93;
          break;
        case 0xB6:
          basePatch = 0x73;
          break;
        case 0xB7:
          basePatch = 0x44;
          break;
        case 0xB8:
          basePatch = 0xFD;
          break;
        case 0xB9:
          basePatch = 0x6C;
          break;
        case 0xBA:
          basePatch = 0xEE;
          break;
        case 0xBB:
          basePatch = 0x12;
          break;
        case 0xBC:
          basePatch = 0xC7;
          break;
        case 0xBD:
          basePatch = 0xD4;
          break;
        case 0xBE:
          basePatch = 0xA4;
          break;
        case 0xBF:
          basePatch = 0x1E;
          break;
        case 0xC0:
          basePatch = 0x55;
          break;
        case 0xC1:
          basePatch = 0x7F;
          break;
        case 0xC2:
          basePatch = 0xA5;
          break;
        case 0xC3:
          basePatch = 0xE7;
          break;
        case 0xC4:
          basePatch = 0x2D;
          break;
        case 0xC5:
          basePatch = 0x45;
          break;
        case 0xC6:
          basePatch = 0xC8;
          break;
        case 0xC7:
          basePatch = 0xB3;
          break;
        case 0xC8:
          basePatch = 0x0B;
          break;
        case 0xC9:
          basePatch = 0xA6;
          break;
        case 0xCA:
          basePatch = 0x60;
          break;
        case 0xCB:
          basePatch = 0x7E;
          break;
        case 0xCC:
          basePatch = 0x84;
          break;
        case 0xCD:
          basePatch = 0x2C;
          break;
        case 0xCE:
          basePatch = 0x79;
          break;
        case 0xCF:
          basePatch = 0xBF;
          break;
        case 0xD0:
          basePatch = 0x64;
          break;
        case 0xD1:
          basePatch = 0xBD;
          break;
        case 0xD2:
          basePatch = 0x70;
          break;
        case 0xD3:
          basePatch = 0xA0;
          break;
        case 0xD4:
          basePatch = 0xB9;
          break;
        case 0xD5:
          basePatch = 0x28;
          break;
        case 0xD6:
          basePatch = 0x61;
          break;
        case 0xD7:
          basePatch = 0xBE;
          break;
        case 0xD8:
          basePatch = 0xC2;
          break;
        case 0xD9:
          basePatch = 0x67;
          break;
        case 0xDA:
          basePatch = 0x97;
          break;
        case 0xDB:
          basePatch = 0x08;
          break;
        case 0xDC:
          basePatch = 0xA3;
          break;
        case 0xDD:
          basePatch = 0x37;
          break;
        case 0xDE:
          basePatch = 0xD0;
          break;
        case 0xDF:
          basePatch = 0xE2;
          break;
        case 0xE0:
          basePatch = 0xB8;
          break;
        case 0xE1:
          basePatch = 0x8F;
          break;
        case 0xE2:
          basePatch = 0x19;
          break;
        case 0xE3:
          basePatch = 0x72;
          break;
        case 0xE4:
          basePatch = 0x59;
          break;
        case 0xE5:
          basePatch = 0x48;
          break;
        case 0xE6:
          basePatch = 0xF0;
          break;
        case 0xE7:
          basePatch = 0x10;
          break;
        case 0xE8:
          basePatch = 0x02;
          break;
        case 0xE9:
          basePatch = 0x53;
          break;
        case 0xEA:
          basePatch = 0x42;
          break;
        case 0xEB:
          basePatch = 0x06;
          break;
        case 0xEC:
          basePatch = 0xB6;
          break;
        case 0xED:
          basePatch = 0xE9;
          break;
        case 0xEE:
          basePatch = 0x5E;
          break;
        case 0xEF:
          basePatch = 0x0F;
          break;
        case 0xF0:
          basePatch = 0x17;
          break;
        case 0xF1:
          basePatch = 0x83;
          break;
        case 0xF2:
          basePatch = 0x75;
          break;
        case 0xF3:
          basePatch = 0x0E;
          break;
        case 0xF4:
          basePatch = 0x7D;
          break;
        case 0xF5:
          basePatch = 0x27;
          break;
        case 0xF6:
          basePatch = 0xB2;
          break;
        case 0xF7:
          basePatch = 0x32;
          break;
        case 0xF8:
          basePatch = 0x26;
          break;
        case 0xF9:
          basePatch = 0x47;
          break;
        case 0xFA:
          basePatch = 0x2A;
          break;
        case 0xFB:
          basePatch = 0x69;
          break;
        case 0xFC:
          basePatch = 0x25;
          break;
        case 0xFD:
          basePatch = 0xF3;
          break;
        case 0xFE:
          basePatch = 0xDE;
          break;
        default:
          basePatch = 0x96;
      }

      // The second and third arguments combine into the seed that supplies both starting keys.
      int seed = blockB ^ blockC;
      // Subtraction can go negative: a seed low byte of 0x10 with a base of 0x20 gives -0x10,
      // which the wrap below turns into 0xF0.
      int batchA = (seed & 0xff) - basePatch;
      // keep the key within one byte
      if (batchA < 0) {
        batchA += 0x100;
      }
      // The second key comes from bits 8 to 15 of the seed, so a seed of 0x1234 starts from 0x12
      // before the same base subtraction and wrap.
      int batchAShifted = ((seed & 0x0000FFFF) >>> 8) - basePatch;
      if (batchAShifted < 0) {
        batchAShifted += 0x100;
      }

      for (int i = 0; i < tempArray.length; ++i) {
        // Even positions use the first key and odd positions the second, giving two interleaved
        // key streams over one string.
        if ((i % 2) == 0) {
          tempArray[i] = (char)(tempArray[i] ^ batchA);
          // rotate the byte right by 3, for example 10001010 -> 01010001
          batchA = (batchA >>> 3 | batchA << 8 - 3) & 255;
          // The next key for this parity mixes in the character just produced, so the characters
          // must be processed from the start in order; a rotated key of 0x51 and an output of 0x41
          // give 0x10.
          batchA = ((tempArray[i] ^ batchA) & 255);
        } else {
          tempArray[i] = (char)(tempArray[i] ^ batchAShifted);
          batchAShifted = (batchAShifted >>> 3 | batchAShifted << 8 - 3) & 255;
          batchAShifted = ((tempArray[i] ^ batchAShifted) & 255);
        }
      }
      // Interned and cached, so repeated calls for one index return the same String instance.
      b[idx] = new String(tempArray).intern();
    }
    return b[idx];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T lets checked exceptions pass without wrapping; the RuntimeException
    // return type exists only so callers can write throw rethrow(...), and this method never
    // returns normally.
    throw (T)thrown;
  }
}
