/*
 * Runs session operations asynchronously. The constructor asks the dispatcher for a collection of
 * descriptors and keeps the first of each of four types. When c.J() returns non-null, most public
 * methods first read a descriptor-typed value through a w.c handle; if that value is null they log
 * an error and return a future built from a new JY. Otherwise they wrap their work in a
 * ThrowableComputable and pass it, with a derived key, to a method on this. The private
 * J(ThrowableComputable, long) makes a CompletableFuture, submits a Runnable to the executor that
 * completes it, and returns the future at once. Calls go through Method objects from w.d and
 * values read from w.c handles, each selected by a long key.
 */
package com.intellij.ide.U.F;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.U.J.J3;
import com.intellij.ide.U.J.UE;
import com.intellij.ide.U.J.U_;
import com.intellij.ide.U.J.Ue;
import com.intellij.ide.U.U.U;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.w;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fields and methods of this class are reached reflectively through {@link w} by encoded ids,
 * so their names must not change; the short/long key arguments seed those lookups.
 */
public class Jk {

  /**
   * Class-wide logger, assigned at the end of the static block after both string tables exist, so
   * it is set before any instance can run.
   */
  private static final Logger H;
  /**
   * Shared application executor taken once in the constructor; final, so an instance keeps
   * whatever pool AppExecutorUtil returned at construction.
   */
  @NotNull
  private final ExecutorService w_2;
  /**
   * The clientInfo constructor argument, stored unchanged.
   */
  @NotNull
  private final U r;
  /**
   * The dispatcher constructor argument, which is also the receiver of the descriptor query in the
   * constructor.
   */
  @NotNull
  private final a F;
  /**
   * The sessionContext constructor argument, which is passed as the argument of that descriptor
   * query.
   */
  @NotNull
  private final com.intellij.ide.U.f U;
  /**
   * First Jr found among the constructor's descriptors, or null when the collection holds none;
   * only one Jr is kept even when several are present.
   */
  @Nullable
  private final com.intellij.ide.U.J.Jr I;
  /**
   * First JG among the constructor's descriptors, or null when there is none.
   */
  @Nullable
  private final com.intellij.ide.U.J.JG k;
  /**
   * First JA among the constructor's descriptors, or null when there is none.
   */
  @Nullable
  private final com.intellij.ide.U.J.JA J;
  /**
   * First Jf among the constructor's descriptors, or null when there is none.
   */
  @Nullable
  private final com.intellij.ide.U.J.Jf q;
  /**
   * Eighteen interned entries filled by the static block; decodeString reads them by slot, so any
   * slot it computes must be below 18.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings: a slot is filled by the first decodeString call that
   * maps to it, and later calls return the same interned String.
   */
  private static final String[] decodedStrings;

  static {
    // Holds the entries as they are produced; count is the next free slot and ends as the number
    // of entries written.
    String[] table = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // A char used as an int, so its code point is the length of the first chunk of the first part.
    char chunkLength = '0';
    // Starts at -1 because each pass begins with position++, which steps over the length char that
    // precedes a chunk; on the first pass it lands on 0.
    int position = -1;
    // Seed XORed with a per-index constant for every char of the first part; the second part
    // switches it to 56.
    int key = 63;
    boolean secondPart = false;
    // the packed strings are length-prefixed chunks; the first chunk of each part has a fixed length
    while (true) {
      position++;
      // Copies the chunk occupying [position, position + chunkLength) so its chars can be changed
      // in place.
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      // Runs the body at least once, so every chunk must be at least one char long or chars[0] is
      // out of range.
      do {
        int mix;
        // Cycles through seven constants by index mod 7; for example, index 8 takes case 1 and
        // uses 78.
        switch (index % 7) {
          case 0:
            mix = 86;
            break;
          case 1:
            mix = 78;
            break;
          case 2:
            mix = 50;
            break;
          case 3:
            mix = 92;
            break;
          case 4:
            mix = 1;
            break;
          case 5:
            mix = 45;
            break;
          default:
            mix = 19;
            break;
        }
        // Applies key ^ mix to each char; with key 63 at index 0 the mask is 63 ^ 86 = 105, so
        // XORing the same char twice gives back the input.
        chars[index] = (char) (chars[index] ^ (key ^ mix));
        index++;
      }
      while (index < chars.length);
      // Interning makes equal entries share one instance.
      table[count++] = new String(chars).intern();
      // Moves past the chunk; when data remains, the char now at position gives the next chunk's
      // length, and the loop's position++ then steps past that char.
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The second part ends the loop; the end of the first part falls through to the reset below.
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      // Fixes the first chunk of the second part at 16 chars and switches the seed to 56, then
      // repeats the same chunk walk.
      chunkLength = '\u0010';
      position = -1;
      key = 56;
      secondPart = true;
    }
    // The table is published only after both parts are done, so no reader sees a partly filled
    // array.
    encodedStrings = table;
    decodedStrings = new String[18];
    // Created last, after both string arrays are assigned.
    H = Logger.getInstance(Jk.class);
  }

  /**
   * Rebuilds a 64-bit key from its three parts, stores the collaborators and the shared executor,
   * and then asks the dispatcher for descriptors. Every failure, checked or not, leaves through
   * sneakyThrow unchanged.
   */
  @SuppressWarnings("unchecked")
  public Jk(@NotNull short keyHigh, @NotNull U clientInfo, @NotNull short keyMid, @NotNull a dispatcher,
            @NotNull com.intellij.ide.U.f sessionContext, int keyLow) {
    try {
      // Packs the parts as high 16 bits, middle 16 bits (bits 32 to 47) and low 32 bits; for
      // example, keyHigh 1, keyMid 2 and keyLow 3 give 0x0001000200000003. The shifts drop the
      // sign extension of each part.
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      // Each call site XORs the same rebuilt key with its own mask, so a single passed key yields
      // a different lookup value at every step.
      long lookupKey = key ^ 0x60cf1b2719ebL;

      w_2 = AppExecutorUtil.getAppExecutorService();

      r = clientInfo;
      F = dispatcher;
      U = sessionContext;

      // Calls a method on the dispatcher with sessionContext and lookupKey; the unchecked cast
      // trusts that the result is a Collection of H.
      Collection<com.intellij.ide.U.H> descriptors = (Collection<com.intellij.ide.U.H>) invoke(
        w.d(2427717109194055398L, key), dispatcher, w.a(sessionContext, lookupKey));
      // ContainerUtil.find returns the first element that passes the predicate, or null, so each
      // of the four fields is either the first match of its type or null.
      k = (com.intellij.ide.U.J.JG) ContainerUtil.find(descriptors,
                                                      descriptor -> descriptor instanceof com.intellij.ide.U.J.JG);
      I = (com.intellij.ide.U.J.Jr) ContainerUtil.find(descriptors,
                                                      descriptor -> descriptor instanceof com.intellij.ide.U.J.Jr);
      J = (com.intellij.ide.U.J.JA) ContainerUtil.find(descriptors,
                                                      descriptor -> descriptor instanceof com.intellij.ide.U.J.JA);
      q = (com.intellij.ide.U.J.Jf) ContainerUtil.find(descriptors,
                                                      descriptor -> descriptor instanceof com.intellij.ide.U.J.Jf);
    }
    catch (Throwable t) {
      // Rethrows the caught Throwable as is, without wrapping, so callers see the original
      // exception type.
      throw sneakyThrow(t);
    }
  }

  /**
   * Accepts a list, checks it and the session mode, and then submits a request built from the list
   * on the executor. It returns a future that carries the result of the resolve step, a future
   * from an IllegalStateException with a message, or a future from a new JY.
   */
  public CompletableFuture J(short keyHigh, short keyMid, int keyLow, List list) {
    try {
      // Uses the same three-part packing as the constructor, for example 1, 2, 3 giving
      // 0x0001000200000003.
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      // Derives one key per step from the rebuilt key with a fixed mask, so each reflective call
      // gets its own value.
      long messageKey = key ^ 0x146412f5db83L;
      long modeKey = key ^ 0x6e84a00e662eL;
      long consentKey = key ^ 0x2d8e32a9460L;
      long requestKey = key ^ 0x45577797d6b6L;
      long runKey = key ^ 0x4eb1735a92f3L;
      // When c.J() returns null, every branch is skipped and control reaches the final return of a
      // JY future without logging.
      int[] flags = c.J();
      if (flags != null) {
        // Reads a Jr-typed value through a w.c handle; the branch below goes on when keyMid is
        // negative or that value is present, and otherwise logs and returns the JY future.
        Object accepted = (com.intellij.ide.U.J.Jr) w.c(5048186163621956896L, key).get(this);
        if (keyMid < 0 || accepted != null) {
          if (keyMid >= 0) {
            // Replaces the value with the result of a method called on the list and a decoded
            // string; that result is then tested as a Boolean.
            accepted = invoke(w.d(5095786159004777160L, key), list,
                              w.a(decodeString(-61602900 - 21334, -61602900 - 23527, (int) key)));
          }
          // A false check builds a message from a decoded string and messageKey, and a static
          // method turns an IllegalStateException carrying it into the returned future; nothing is
          // submitted.
          if (!(Boolean) accepted) {
            String message = (String) invoke(w.d(5033169018314611632L, key), null,
                                             w.a(decodeString(-61602900 - 21335, 61602900 + 24639, (int) key),
                                                 messageKey, new Object[0]));
            return (CompletableFuture) invoke(w.d(5057015919431989812L, key), null,
                                              w.a(new IllegalStateException(message)));
          }
          // Second gate: reads the session-like value, asks it for a mode and compares that mode
          // by identity with a static value; any other mode gives the same kind of exceptional
          // return with its own message.
          Object session = w.c(5048353141398866304L, key).get(this);
          com.intellij.ide.U.U.C mode =
            (com.intellij.ide.U.U.C) invoke(w.d(5112363206967708832L, key), session, w.a(modeKey));
          if (mode != (com.intellij.ide.U.U.C) w.c(5113905559731376878L, key).get(null)) {
            String message = (String) invoke(w.d(5033169018314611632L, key), null,
                                             w.a(decodeString(-61602900 - 21336, 61602900 + 26333, (int) key),
                                                 messageKey, new Object[0]));
            return (CompletableFuture) invoke(w.d(5057015919431989812L, key), null,
                                              w.a(new IllegalStateException(message)));
          }
          // Builds a request from a value obtained with consentKey, a static Ue value, requestKey
          // and the caller's list.
          Object consentSource = w.c(5048353141398866304L, key).get(this);
          x consent = (x) invoke(w.d(5085398285715183038L, key), consentSource, w.a(consentKey));
          UE request = new UE(consent, (Ue) w.c(5112182242311742667L, key).get(null), requestKey, list);
          // Runs later on the executor and captures request and this; it uses its own fixed
          // lambdaKey instead of the caller's key.
          Object[] runArguments = w.a((ThrowableComputable) () -> {
            long lambdaKey = 27183944167561L;
            long submitKey = lambdaKey ^ 0x4c01d1402f04L;
            // Splits a 64-bit value back into three parts: bits 48 to 63, bits 32 to 47 and the
            // low 32 bits; for example, 0x0001000200000003 gives 1, 2 and 3.
            int submitHigh = (int) (submitKey >>> 48);
            int submitMid = (int) (submitKey << 16 >>> 48);
            int submitLow = (int) (submitKey << 32 >>> 32);
            long resolveKey = lambdaKey ^ 0x6c401f54878bL;
            int resolveHigh = (int) (resolveKey >>> 48);
            int resolveMid = (int) (resolveKey << 16 >>> 48);
            int resolveLow = (int) (resolveKey << 32 >>> 32);
            Object handler = w.c(-992253312851822316L, lambdaKey).get(this);
            // The request is submitted to the handler before the resolve step below, so that step
            // sees the handler after the submission.
            invoke(w.d(-1074007424190360861L, lambdaKey), handler,
                   w.a((short) submitHigh, (short) submitMid, request, submitLow));
            Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                            w.c(-992253312851822316L, lambdaKey).get(this), resolveLow);
            // The resolve arguments have the shape (short, short, value, int), the same order of
            // parameters as the private registration method that returns a com.intellij.J.H.U.
            return (com.intellij.J.H.U) invoke(w.d(-992387920473298582L, lambdaKey), this, resolveArguments);
          }, runKey);
          // The run arguments are (computable, runKey), the same shape as the private
          // J(ThrowableComputable, long), which submits the computable and returns its future.
          return (CompletableFuture) invoke(w.d(5048510994321439118L, key), this, runArguments);
        }
        ((Logger) w.c(5046627911555243621L, key).get(null))
          .error(new IllegalStateException(decodeString(-61602900 - 21333, -61602900 - 6438, (int) key)));
      }
      // Reached when c.J() is null or when the gate failed after logging; it returns a future
      // built from a new JY.
      return (CompletableFuture) invoke(w.d(5057015919431989812L, key), null, w.a(new JY()));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Refreshes a handler from its own state and returns a future for the resolve result, after a
   * further call that takes the handler and a key. When c.J() is non-null and the JG-typed value
   * is null, it logs an error and returns a JY future instead.
   */
  public CompletableFuture k(long key) {
    try {
      long runKey = key ^ 0x22e633f3111fL;
      int[] flags = c.J();
      // Bails out only when c.J() is non-null and the JG-typed value read through the handle is
      // null.
      if (flags != null && (com.intellij.ide.U.J.JG) w.c(-4187681867760835544L, key).get(this) == null) {
        ((Logger) w.c(-4186846752747561591L, key).get(null))
          .error(new IllegalStateException(decodeString(-1124449530 - 3911, -1124449530 - -11106, (int) key)));
        return (CompletableFuture) invoke(w.d(-4196706723931309608L, key), null, w.a(new JY()));
      }
      // Order inside the computable: read state, write it back with updateKey, resolve, then make
      // the final call; the result is captured before that final call, so that call does not
      // change the returned value.
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 101754037602112L;
        long stateKey = lambdaKey ^ 0x7684546fa472L;
        long updateKey = lambdaKey ^ 0x4fa3c461975aL;
        long resolveKey = lambdaKey ^ 0x28722b457042L;
        int resolveHigh = (int) (resolveKey >>> 48);
        int resolveMid = (int) (resolveKey << 16 >>> 48);
        int resolveLow = (int) (resolveKey << 32 >>> 32);
        long linkKey = lambdaKey ^ 0x37b24f81f050L;
        // Both handler and source come from the same handle, so the state is read from and written
        // back to one object.
        Object handler = w.c(428820175505368121L, lambdaKey).get(this);
        Object source = w.c(428820175505368121L, lambdaKey).get(this);
        Object state = invoke(w.d(489954787133984543L, lambdaKey), source, w.a(stateKey));
        invoke(w.d(490130593301096778L, lambdaKey), handler, w.a(updateKey, state));
        Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                        w.c(428820175505368121L, lambdaKey).get(this), resolveLow);
        com.intellij.J.H.U result =
          (com.intellij.J.H.U) invoke(w.d(428704271842483875L, lambdaKey), this, resolveArguments);
        Object[] linkArguments = w.a(w.c(428820175505368121L, lambdaKey).get(this), linkKey);
        invoke(w.d(429131270875057848L, lambdaKey), this, linkArguments);
        return result;
      }, runKey);
      return (CompletableFuture) invoke(w.d(-4187355520077170078L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds a chain from the handler: map to a result, keep only results whose option flag is
   * Boolean.TRUE, and for each kept result build a URL and open it with BrowserUtil.browse.
   * Exceptions inside each lambda are rethrown unchanged through sneakyThrow.
   */
  private void J(com.intellij.ide.U.J.JG handler, long key) {
    try {
      // A static method turns the handler into the first stage of the chain.
      Object stage = invoke(w.d(-772620296396412240L, key), null, w.a(handler));
      // The mapping function calls a method on each element with no key and casts its return to
      // com.intellij.J.H.U.
      Object mapped = invoke(w.d(-772429833205193383L, key), stage,
                             w.a((Function<com.intellij.ide.U.J.JG, com.intellij.J.H.U>) source -> {
                               try {
                                 long lambdaKey = 44475648661471L;
                                 return (com.intellij.J.H.U) invoke(w.d(6220502077602553005L, lambdaKey), source,
                                                                    w.d());
                               }
                               catch (Throwable t) {
                                 throw sneakyThrow(t);
                               }
                             }));
      // Keeps a result only when it is an e whose options lookup with flagKey and a fresh F yields
      // Boolean.TRUE; Boolean.TRUE.equals treats null or any non-Boolean value as false.
      Object filtered = invoke(w.d(-772272259524512708L, key), mapped,
                               w.a((Predicate<com.intellij.J.H.U>) result -> {
                                 try {
                                   long lambdaKey = 15841893461361L;
                                   long optionsKey = lambdaKey ^ 0x19418ec62e49L;
                                   long flagKey = lambdaKey ^ 0x6f28c289c06eL;
                                   int[] flags = c.J();
                                   if (flags != null && !(result instanceof com.intellij.ide.U.J.e)) {
                                     return false;
                                   }
                                   com.intellij.ide.U.J.e typed = (com.intellij.ide.U.J.e) result;
                                   Object options = invoke(w.d(-6049634134109049042L, lambdaKey), typed,
                                                           w.a(optionsKey));
                                   Object value = invoke(w.d(-6049534824472042138L, lambdaKey), options,
                                                         w.a(flagKey, new com.intellij.ide.U.J.F()));
                                   return Boolean.TRUE.equals(value);
                                 }
                                 catch (Throwable t) {
                                   throw sneakyThrow(t);
                                 }
                               }));
      // For each kept result, takes a number from a component of the handler and a text from a
      // field, passes both to a chain of calls that returns a URL string, and opens it.
      invoke(w.d(-772446486305827946L, key), filtered, w.a((Consumer<com.intellij.J.H.U>) result -> {
        try {
          long lambdaKey = 103267987547474L;
          long componentKey = lambdaKey ^ 0x54a8a7c47821L;
          int componentHigh = (int) (componentKey >>> 48);
          int componentMid = (int) (componentKey << 16 >>> 48);
          int componentLow = (int) (componentKey << 32 >>> 32);
          long numberKey = lambdaKey ^ 0x5e430938c46L;
          long textKey = lambdaKey ^ 0x2bfe3fa1b56aL;
          long startKey = lambdaKey ^ 0x775e6bb9991cL;
          int startHigh = (int) (startKey >>> 48);
          int startMid = (int) (startKey << 16 >>> 48);
          int startLow = (int) (startKey << 32 >>> 32);
          long stepOneKey = lambdaKey ^ 0x6873ad53e85fL;
          long stepTwoKey = lambdaKey ^ 0x70beb0f69799L;
          long urlKey = lambdaKey ^ 0x317e9beda8beL;
          int urlHigh = (int) (urlKey >>> 48);
          int urlMid = (int) (urlKey << 16 >>> 48);
          int urlLow = (int) (urlKey << 32 >>> 32);
          int[] flags = c.J();
          // The component lookup takes the three-part split of componentKey, so the key is rebuilt
          // by the callee.
          Object component = invoke(w.d(-1800649540475121515L, lambdaKey), handler,
                                    w.a((short) componentHigh, (short) componentMid, componentLow));
          int number = (Integer) invoke(w.d(-1948227441448902900L, lambdaKey), component, w.a(numberKey));
          // The number is passed on in decimal form, for example 42 becomes "42".
          String numberText = Integer.toString(number);
          Object owner = w.c(-1736422384183852743L, lambdaKey).get(this);
          String fieldText = (String) invoke(w.d(-2006657735654829637L, lambdaKey), owner, w.a(textKey));
          // A static start value, two chained steps keyed by stepOneKey and stepTwoKey, and then a
          // final call whose arguments mix the key parts with the text and the number.
          Object start = invoke(w.d(-2006561451547859625L, lambdaKey), null,
                                w.a((short) startHigh, (short) startMid, startLow));
          Object stepOne = invoke(w.d(-1957352191063457711L, lambdaKey), start, w.a(stepOneKey));
          Object stepTwo = invoke(w.d(-1771921075601535665L, lambdaKey), stepOne, w.a(stepTwoKey));
          String url = (String) invoke(w.d(-1800726992257844455L, lambdaKey), stepTwo,
                                       w.a((short) urlHigh, fieldText, (short) urlMid, numberText, urlLow, null));
          // Under non-null flags a null URL means there is nothing to open, so the method returns
          // without calling the browser.
          if (flags != null && url == null) {
            return;
          }
          // BrowserUtil.browse hands the URL to the platform's browser support.
          BrowserUtil.browse(url);
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Submits a request built from the caller's list without the acceptance and mode checks of the
   * short-key variant, and returns a future for the resolve result. A missing Jr-typed value logs
   * an error and returns a JY future.
   */
  public CompletableFuture U(long key, List list) {
    try {
      long consentKey = key ^ 0x5d296409d289L;
      long requestKey = key ^ 0x1aa6f0b4905fL;
      long runKey = key ^ 0x1140f479d41aL;
      // As in the other variant, a null c.J() skips straight to the JY future without logging.
      int[] flags = c.J();
      if (flags != null) {
        if ((com.intellij.ide.U.J.Jr) w.c(65193756430289865L, key).get(this) != null) {
          Object consentSource = w.c(64745424211005289L, key).get(this);
          // Builds the request from a value obtained with consentKey, a static Ue value,
          // requestKey and the list, in that order, so it has the same shape as in the short-key
          // variant.
          x consent = (x) invoke(w.d(34807504249312087L, key), consentSource, w.a(consentKey));
          UE request = new UE(consent, (Ue) w.c(271534847126345921L, key).get(null), requestKey, list);
          // Submits the request to the handler and then resolves; the submission must come first
          // so that the resolve step sees it.
          Object[] runArguments = w.a((ThrowableComputable) () -> {
            long lambdaKey = 32528191521647L;
            long submitKey = lambdaKey ^ 0x492d1f58dce2L;
            int submitHigh = (int) (submitKey >>> 48);
            int submitMid = (int) (submitKey << 16 >>> 48);
            int submitLow = (int) (submitKey << 32 >>> 32);
            long resolveKey = lambdaKey ^ 0x696cd14c746dL;
            int resolveHigh = (int) (resolveKey >>> 48);
            int resolveMid = (int) (resolveKey << 16 >>> 48);
            int resolveLow = (int) (resolveKey << 32 >>> 32);
            Object handler = w.c(134206330471434994L, lambdaKey).get(this);
            invoke(w.d(215714135123992837L, lambdaKey), handler,
                   w.a((short) submitHigh, (short) submitMid, request, submitLow));
            Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                            w.c(134206330471434994L, lambdaKey).get(this), resolveLow);
            return (com.intellij.J.H.U) invoke(w.d(134071550781692556L, lambdaKey), this, resolveArguments);
          }, runKey);
          // Hands (computable, runKey) to a method on this, the same shape as the private run
          // method.
          return (CompletableFuture) invoke(w.d(64939294725095271L, key), this, runArguments);
        }
        ((Logger) w.c(63163272612878476L, key).get(null))
          .error(new IllegalStateException(decodeString(2071037070 - (char) -29228,
                                                        2071037070 - (char) -9951, (int) key)));
      }
      // Fallback for a null c.J() or a missing Jr value.
      return (CompletableFuture) invoke(w.d(56153016509562077L, key), null, w.a(new JY()));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Applies the given J3 entry to the handler on the executor and returns a future whose value is
   * the resolve result cast to J3. A missing Jr-typed value under non-null flags logs an error and
   * returns a JY future.
   */
  public CompletableFuture J(@NotNull long key, @NotNull J3 entry) {
    try {
      long runKey = key ^ 0x3d3388d399aaL;
      int[] flags = c.J();
      if (key < 0L) {
        return (CompletableFuture) (Object) this;
      }
      // Logs and returns the JY future only when c.J() is non-null and the Jr-typed value is null.
      if (flags != null && (com.intellij.ide.U.J.Jr) w.c(5573117760016451193L, key).get(this) == null) {
        ((Logger) w.c(5571035039595713852L, key).get(null))
          .error(new IllegalStateException(decodeString(131725350 + (char) -15644,
                                                        131725350 + (char) -4425, (int) key)));
        return (CompletableFuture) invoke(w.d(5582021168391795053L, key), null, w.a(new JY()));
      }
      // Applies the entry with applyKey before resolving, so the resolve step sees the entry; a
      // resolve result that is not a J3 raises ClassCastException inside the computable.
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 20053847424398L;
        long applyKey = lambdaKey ^ 0x6c62409bd718L;
        long resolveKey = lambdaKey ^ 0x66c47872ca8cL;
        int resolveHigh = (int) (resolveKey >>> 48);
        int resolveMid = (int) (resolveKey << 16 >>> 48);
        int resolveLow = (int) (resolveKey << 32 >>> 32);
        Object handler = w.c(-4666357744177679341L, lambdaKey).get(this);
        invoke(w.d(-4881523387036803783L, lambdaKey), handler, w.a(applyKey, entry));
        Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                        w.c(-4666357744177679341L, lambdaKey).get(this), resolveLow);
        Object resolved = invoke(w.d(-4666469228769270675L, lambdaKey), this, resolveArguments);
        return (J3) resolved;
      }, runKey);
      return (CompletableFuture) invoke(w.d(5572810375606825687L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Applies trimmed text to the handler, checks whether the current result is confirmed, and if
   * not waits up to 5000 ms for a follow-up value. A non-null failure found that way is thrown;
   * otherwise the method returns the resolve result. A missing JG-typed value under non-null flags
   * logs an error and returns a JY future.
   */
  public CompletableFuture J(@NotNull String text, long key) {
    try {
      long runKey = key ^ 0x2635192304d3L;
      int[] flags = c.J();
      if (key < 0L) {
        return (CompletableFuture) (Object) this;
      }
      if (flags != null && (com.intellij.ide.U.J.JG) w.c(-3445718445883821596L, key).get(this) == null) {
        ((Logger) w.c(-3447134032164566971L, key).get(null))
          .error(new IllegalStateException(decodeString(-1775605290 - 17251, -1775605290 - -4558, (int) key)));
        return (CompletableFuture) invoke(w.d(-3454742864967980012L, key), null, w.a(new JY()));
      }
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 65678383235967L;
        long applyKey = lambdaKey ^ 0x289341965365L;
        long optionsKey = lambdaKey ^ 0x2c92041b4047L;
        long flagKey = lambdaKey ^ 0x5afb4854ae60L;
        long waitKey = lambdaKey ^ 0x61fc80451531L;
        long resolveKey = lambdaKey ^ 0x4f42aeb2b47dL;
        int resolveHigh = (int) (resolveKey >>> 48);
        int resolveMid = (int) (resolveKey << 16 >>> 48);
        int resolveLow = (int) (resolveKey << 32 >>> 32);
        int[] lambdaFlags = c.J();
        Object handler = w.c(-4482173865246367738L, lambdaKey).get(this);
        // The text is trimmed before it is applied, for example "  abc " becomes "abc".
        invoke(w.d(-4399405382809375371L, lambdaKey), handler, w.a(applyKey, text.trim()));
        // Stays null unless an unconfirmed outcome is cast into it below.
        com.intellij.ide.U.R failure = null;
        try {
          Object probe = w.c(-4482173865246367738L, lambdaKey).get(this);
          com.intellij.J.H.U current =
            (com.intellij.J.H.U) invoke(w.d(-4398967462962739187L, lambdaKey), probe, w.d());
          // Starts as the current result and is replaced by the waited value when the result is
          // not confirmed.
          Object outcome = current;
          boolean confirmed = false;
          if (lambdaFlags != null) {
            // A result counts as confirmed only when it is an e and its options lookup with
            // flagKey and a fresh F gives Boolean.TRUE.
            if (current instanceof com.intellij.ide.U.J.e) {
              Object options = invoke(w.d(-4466070971307572960L, lambdaKey), current, w.a(optionsKey));
              Object value = invoke(w.d(-4466011780709069976L, lambdaKey), options,
                                    w.a(flagKey, new com.intellij.ide.U.J.F()));
              confirmed = Boolean.TRUE.equals(value);
            }
            if (!confirmed) {
              // The inner computable calls a method on a field with closeKey and returns null on
              // success; an R thrown there is returned as a value rather than thrown, so the wait
              // yields it as the outcome.
              Object[] waitArguments = w.a((ThrowableComputable) () -> {
                long innerKey = 38022167137392L;
                long closeKey = innerKey ^ 0x71ecd15710d3L;
                try {
                  Object target = w.c(1063702401112125193L, innerKey).get(this);
                  invoke(w.d(1064489900767189710L, innerKey), target, w.a(closeKey));
                  return null;
                }
                catch (com.intellij.ide.U.R rejected) {
                  return rejected;
                }
              }, waitKey);
              // Hands (computable, waitKey) to a method on this, the same shape as the private run
              // method, and keeps what it returns.
              Object pending = invoke(w.d(-4481709116469707188L, lambdaKey), this, waitArguments);
              // Calls a method on the pending value with 5000 milliseconds; anything thrown while
              // waiting lands in the catch below and leaves failure null.
              outcome = invoke(w.d(-4481773327199509099L, lambdaKey), pending,
                               w.a(5000L, TimeUnit.MILLISECONDS));
            }
          }
          // Only an unconfirmed outcome becomes the failure; a confirmed result leaves it null.
          if (!confirmed) {
            failure = (com.intellij.ide.U.R) outcome;
          }
        }
        catch (Throwable ignored) {
          // any failure while checking or waiting leaves no failure to report
        }
        // A non-null failure is thrown out of the computable, so the future carries it instead of
        // a resolve result.
        if (lambdaFlags == null || failure != null) {
          throw failure;
        }
        Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                        w.c(-4482173865246367738L, lambdaKey).get(this), resolveLow);
        return (com.intellij.J.H.U) invoke(w.d(-4482076193181738340L, lambdaKey), this, resolveArguments);
      }, runKey);
      return (CompletableFuture) invoke(w.d(-3445391685807804498L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Opens an entry on the handler, submits a request built from a value obtained with consentKey,
   * and returns a list taken from the handler. The entry is always passed back with endKey,
   * whatever happens in between. A missing Jr-typed value under non-null flags logs an error and
   * returns a JY future.
   */
  public CompletableFuture U(long key) {
    try {
      long runKey = key ^ 0x3d8b4ec68972L;
      int[] flags = c.J();
      if (flags != null && (com.intellij.ide.U.J.Jr) w.c(6741802519475164833L, key).get(this) == null) {
        ((Logger) w.c(6739718630621988324L, key).get(null))
          .error(new IllegalStateException(decodeString(-1043317200 + -(char) -28066, -1043317200 - 18475,
                                                        (int) key)));
        return (CompletableFuture) invoke(w.d(6750704617683755445L, key), null, w.a(new JY()));
      }
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 17449026938216L;
        long beginKey = lambdaKey ^ 0x6b4e845af763L;
        long consentKey = lambdaKey ^ 0x19f04b8bb5b5L;
        long requestKey = lambdaKey ^ 0x307f64a38e3L;
        long submitKey = lambdaKey ^ 0x5b663b18bae5L;
        int submitHigh = (int) (submitKey >>> 48);
        int submitMid = (int) (submitKey << 16 >>> 48);
        int submitLow = (int) (submitKey << 32 >>> 32);
        long listKey = lambdaKey ^ 0x379423e6234eL;
        long endKey = lambdaKey ^ 0x7181cde50ffeL;
        Object handler = w.c(7483814596178586869L, lambdaKey).get(this);
        // The entry is obtained before the try so that the finally block can pass it back.
        J3 entry = (J3) invoke(w.d(7276016685416034639L, lambdaKey), handler, w.a(beginKey));
        try {
          Object target = w.c(7483814596178586869L, lambdaKey).get(this);
          Object consentSource = w.c(7483365507877283925L, lambdaKey).get(this);
          x consent = (x) invoke(w.d(7442178475744441451L, lambdaKey), consentSource, w.a(consentKey));
          // Uses the two-argument UE constructor (requestKey, value) rather than the four-argument
          // form used by the list-based methods.
          invoke(w.d(7275930887795558146L, lambdaKey), target,
                 w.a((short) submitHigh, (short) submitMid, new UE(requestKey, consent), submitLow));
          Object source = w.c(7483814596178586869L, lambdaKey).get(this);
          return (List) invoke(w.d(7440707113756343963L, lambdaKey), source, w.a(listKey));
        }
        catch (com.intellij.ide.U.O ignored) {
          return (List) invoke(w.d(7263060803544623045L, lambdaKey), null, w.d());
        }
        finally {
          // Runs after success, after the O fallback and after other failures, so every opened
          // entry gets its matching end call.
          Object owner = w.c(7483814596178586869L, lambdaKey).get(this);
          invoke(w.d(7252842365467362783L, lambdaKey), owner, w.a(endKey, entry));
        }
      }, runKey);
      return (CompletableFuture) invoke(w.d(6741494168498135567L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Starts an operation on the handler, registers a listener built from the text that runs the
   * callback on a non-null result, and returns a future for the U_ resolve result. On failure it
   * calls a finishing method before rethrowing, except for an x that is not reportable and has a
   * non-null cause. A missing JA-typed value under non-null flags logs an error and returns a JY
   * future.
   */
  public CompletableFuture J(@NotNull String text, @Nullable Runnable callback, long key) {
    try {
      long runKey = key ^ 0x7696a6a9ba3fL;
      int[] flags = c.J();
      if (key < 0L) {
        return (CompletableFuture) (Object) this;
      }
      if (flags != null && (com.intellij.ide.U.J.JA) w.c(7981528236237647778L, key).get(this) == null) {
        ((Logger) w.c(7981787560498263721L, key).get(null))
          .error(new IllegalStateException(decodeString(698340960 + (char) -15809,
                                                        698340960 + (char) -4376, (int) key)));
        return (CompletableFuture) invoke(w.d(7989976213891191544L, key), null, w.a(new JY()));
      }
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 80936687771989L;
        long startKey = lambdaKey ^ 0x4e3fc7510aadL;
        long listenerKey = lambdaKey ^ 0x50b5aad78283L;
        long registerKey = lambdaKey ^ 0x58a5f6dc70e2L;
        long resolveKey = lambdaKey ^ 0x3d65d4875657L;
        int resolveHigh = (int) (resolveKey >>> 48);
        int resolveMid = (int) (resolveKey << 16 >>> 48);
        int resolveLow = (int) (resolveKey << 32 >>> 32);
        long checkKey = lambdaKey ^ 0x59235f5ab5c7L;
        int checkHigh = (int) (checkKey >>> 48);
        int checkMid = (int) (checkKey << 16 >>> 48);
        int checkLow = (int) (checkKey << 32 >>> 32);
        long causeKey = lambdaKey ^ 0x217c4d72a815L;
        long finishKey = lambdaKey ^ 0x55e63eba4fe1L;
        // Splits into two 32-bit halves, unlike the three-part splits elsewhere;
        // 0x0001000200000003 gives a high half of 0x00010002 and a low half of 3.
        int finishHigh = (int) (finishKey >>> 32);
        int finishLow = (int) (finishKey << 32 >>> 32);
        int[] lambdaFlags = c.J();
        try {
          Object handler = w.c(2585190335519433350L, lambdaKey).get(this);
          // The start call comes before registration, so the listener is attached to an operation
          // that has already begun.
          invoke(w.d(2345341118411910934L, lambdaKey), handler, w.a(startKey));
          Object target = w.c(2585190335519433350L, lambdaKey).get(this);
          invoke(w.d(2355282665933590125L, lambdaKey), target, w.a(registerKey, new com.intellij.ide.U.J.o(
            text, listenerKey, (Consumer<com.intellij.ide.U.J.f>) result -> {
            try {
              int[] callbackFlags = c.J();
              if (result == null) {
                return;
              }
              if (callbackFlags != null && callback == null) {
                return;
              }
              callback.run();
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          })));
          // Resolves after registration so the returned U_ reflects the registered listener.
          Object[] resolveArguments = w.a((short) resolveHigh, (short) resolveMid,
                                          w.c(2585190335519433350L, lambdaKey).get(this), resolveLow);
          Object resolved = invoke(w.d(2586760896237746358L, lambdaKey), this, resolveArguments);
          return (U_) resolved;
        }
        catch (com.intellij.ide.U.x failure) {
          if (lambdaFlags != null) {
            boolean reportable = (Boolean) invoke(w.d(2529241819759266916L, lambdaKey), failure,
                                                  w.a((short) checkHigh, (short) checkMid, checkLow));
            if (reportable || (String) invoke(w.d(2528870078762215057L, lambdaKey), failure, w.a(causeKey)) == null) {
              Object target = w.c(2585190335519433350L, lambdaKey).get(this);
              invoke(w.d(2528825627515362899L, lambdaKey), target, w.a(finishHigh, finishLow));
            }
          }
          throw failure;
        }
        catch (Throwable e) {
          Object target = w.c(2585190335519433350L, lambdaKey).get(this);
          invoke(w.d(2528825627515362899L, lambdaKey), target, w.a(finishHigh, finishLow));
          throw e;
        }
      }, runKey);
      return (CompletableFuture) invoke(w.d(7981454032140882242L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs only the resolve step on the executor for the value behind a handle. A missing Jf-typed
   * value under non-null flags logs an error and returns a JY future.
   */
  public CompletableFuture J(long key) {
    try {
      long runKey = key ^ 0x7e64f4ad67f1L;
      int[] flags = c.J();
      if (flags != null && (com.intellij.ide.U.J.Jf) w.c(-5545454165502771284L, key).get(this) == null) {
        ((Logger) w.c(-5545328013200741529L, key).get(null))
          .error(new IllegalStateException(decodeString(2074313820 + (char) -16140,
                                                        2074313820 + (char) -25917, (int) key)));
        return (CompletableFuture) invoke(w.d(-5536030072298090698L, key), null, w.a(new JY()));
      }
      Object[] runArguments = w.a((ThrowableComputable) () -> {
        long lambdaKey = 120097663581491L;
        long resolveKey = lambdaKey ^ 0x19c334920a31L;
        // Splits resolveKey inline into its high 16 bits, middle 16 bits and low 32 bits before
        // handing over the value read through the handle.
        Object[] resolveArguments = w.a((short) (int) (resolveKey >>> 48),
                                        (short) (int) (resolveKey << 16 >>> 48),
                                        w.c(9189278142537659168L, lambdaKey).get(this),
                                        (int) (resolveKey << 32 >>> 32));
        return (com.intellij.J.H.U) invoke(w.d(9187380565568546000L, lambdaKey), this, resolveArguments);
      }, runKey);
      return (CompletableFuture) invoke(w.d(-5544534954457101172L, key), this, runArguments);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Registers the descriptor with a dispatcher-like value, looks up a binding with the split
   * findKey, and returns the result of calling that binding with invokeKey. Under non-null flags a
   * missing binding gives null.
   */
  @Nullable
  private com.intellij.J.H.U J(short keyHigh, short keyMid, com.intellij.ide.U.H descriptor, int keyLow)
    throws Exception {
    try {
      // Rebuilds the key with the same high, middle and low packing as the constructor.
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long registerKey = key ^ 0x73b55ad1d750L;
      long findKey = key ^ 0x429608501573L;
      int findHigh = (int) (findKey >>> 48);
      int findMid = (int) (findKey << 16 >>> 48);
      int findLow = (int) (findKey << 32 >>> 32);
      long invokeKey = key ^ 0x3cdd8a9d5ad8L;
      int[] flags = c.J();
      Object dispatcher = w.c(8481998306322472476L, key).get(this);
      Object[] registerArguments = w.a(w.c(8482200147996496745L, key).get(this), descriptor, registerKey);
      // Registration must come before the lookup below, which searches the same value with the
      // same companion argument.
      invoke(w.d(8560257743420893316L, key), dispatcher, registerArguments);
      Object lookup = w.c(8481998306322472476L, key).get(this);
      Object[] findArguments = w.a(w.c(8482200147996496745L, key).get(this), (short) findHigh, (short) findMid,
                                   findLow);
      com.intellij.ide.U.B binding =
        (com.intellij.ide.U.B) invoke(w.d(8437523218560840325L, key), lookup, findArguments);
      if (keyLow <= 0) {
        return (com.intellij.J.H.U) (Object) binding;
      }
      // A null binding under non-null flags yields null instead of a call on null.
      if (flags != null && binding == null) {
        return null;
      }
      return (com.intellij.J.H.U) invoke(w.d(8536694990915918990L, key), binding, w.a(invokeKey));
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs the computable on the executor and returns a CompletableFuture that is created here and
   * returned before the task has run. The task passes the computed value, or any exception thrown
   * while computing, to the future through reflected calls.
   */
  private CompletableFuture J(ThrowableComputable computable, long key) {
    try {
      // Created before submission so the caller holds it while the task runs; only the task
      // completes it.
      CompletableFuture future = new CompletableFuture<>();
      Object executor = w.c(-3099102255722658720L, key).get(this);
      Object[] taskArguments = w.a((Runnable) () -> {
        try {
          long lambdaKey = 85742407791050L;
          long failureKey = lambdaKey ^ 0xbc65f5da105L;
          try {
            // The computed value is passed to a method on the future in a one-element argument
            // array, so a null result is passed as a single null.
            Object[] completeArguments = w.a(computable.compute());
            invoke(w.d(3502707874590428095L, lambdaKey), future, completeArguments);
          }
          catch (com.intellij.ide.U.y expected) {
            Object target = w.c(3708718013581688055L, lambdaKey).get(this);
            invoke(w.d(3717949727943146237L, lambdaKey), target, w.a(failureKey));
            invoke(w.d(3709573038199322181L, lambdaKey), future, w.a(expected));
          }
          catch (Throwable e) {
            // Every other Throwable, checked or not, goes to the future without the extra step.
            invoke(w.d(3709573038199322181L, lambdaKey), future, w.a(e));
          }
        }
        catch (Throwable t) {
          // Catches failures of the completion calls themselves; they leave the Runnable instead
          // of reaching the future.
          throw sneakyThrow(t);
        }
      });
      // Submission goes through the executor value read from a handle; the method returns the
      // future whether or not the task has started.
      invoke(w.d(-2915218432450342863L, key), executor, taskArguments);
      return future;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Calls a reflectively resolved method and rethrows whatever the target itself threw.
  private static Object invoke(Method method, Object target, Object[] arguments) throws Throwable {
    // Unwrapping lets callers catch the target's own type, such as the O in U(long); other
    // reflection exceptions pass through unchanged.
    try {
      return method.invoke(target, arguments);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  /**
   * The unchecked cast to T lets a checked Throwable leave without a throws clause. The
   * RuntimeException return type lets callers write throw sneakyThrow(t), which satisfies the
   * compiler's flow analysis, although the method never returns normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Returns the interned string for a slot derived from offset and length, decoding it on first
   * use and caching it in decodedStrings. split and length choose the two starting byte keys.
   */
  private static String decodeString(int offset, int split, int length) {
    // Takes the low 16 bits of offset ^ length ^ 0xfffff4ea; for example, offset ^ length =
    // 0xFFFFF4E8 gives slot 2, and any slot of 18 or more is out of range.
    int hash = (offset ^ length ^ 0xfffff4ea) & 0xffff;
    if (decodedStrings[hash] == null) {
      char[] chars = encodedStrings[hash].toCharArray();
      int rot = 0;
      // The low 8 bits of the first encoded char choose rot from this 256-case table; the default
      // arm covers 255.
      switch (chars[0] & '\u00ff') {
        case 0:
          rot = 82;
          break;
        case 1:
          rot = 72;
          break;
        case 2:
          rot = 179;
          break;
        case 3:
          rot = 142;
          break;
        case 4:
          rot = 168;
          break;
        case 5:
          rot = 2;
          break;
        case 6:
          rot = 192;
          break;
        case 7:
          rot = 194;
          break;
        case 8:
          rot = 103;
          break;
        case 9:
          rot = 135;
          break;
        case 10:
          rot = 222;
          break;
        case 11:
          rot = 250;
          break;
        case 12:
          rot = 197;
          break;
        case 13:
          rot = 217;
          break;
        case 14:
          rot = 40;
          break;
        case 15:
          rot = 6;
          break;
        case 16:
          rot = 14;
          break;
        case 17:
          rot = 5;
          break;
        case 18:
          rot = 137;
          break;
        case 19:
          rot = 19;
          break;
        case 20:
          rot = 84;
          break;
        case 21:
          rot = 158;
          break;
        case 22:
          rot = 240;
          break;
        case 23:
          rot = 57;
          break;
        case 24:
          rot = 200;
          break;
        case 25:
          rot = 34;
          break;
        case 26:
          rot = 55;
          break;
        case 27:
          rot = 221;
          break;
        case 28:
          rot = 77;
          break;
        case 29:
          rot = 24;
          break;
        case 30:
          rot = 69;
          break;
        case 31:
          rot = 83;
          break;
        case 32:
          rot = 115;
          break;
        case 33:
          rot = 248;
          break;
        case 34:
          rot = 71;
          break;
        case 35:
          rot = 204;
          break;
        case 36:
          rot = 42;
          break;
        case 37:
          rot = 9;
          break;
        case 38:
          rot = 233;
          break;
        case 39:
          rot = 38;
          break;
        case 40:
          rot = 144;
          break;
        case 41:
          rot = 122;
          break;
        case 42:
          rot = 190;
          break;
        case 43:
          rot = 90;
          break;
        case 44:
          rot = 85;
          break;
        case 45:
          rot = 238;
          break;
        case 46:
          rot = 155;
          break;
        case 47:
          rot = 102;
          break;
        case 48:
          rot = 193;
          break;
        case 49:
          rot = 36;
          break;
        case 50:
          rot = 32;
          break;
        case 51:
          rot = 252;
          break;
        case 52:
          rot = 91;
          break;
        case 53:
          rot = 182;
          break;
        case 54:
          rot = 151;
          break;
        case 55:
          rot = 17;
          break;
        case 56:
          rot = 243;
          break;
        case 57:
          rot = 215;
          break;
        case 58:
          rot = 92;
          break;
        case 59:
          rot = 104;
          break;
        case 60:
          rot = 152;
          break;
        case 61:
          rot = 60;
          break;
        case 62:
          rot = 139;
          break;
        case 63:
          rot = 50;
          break;
        case 64:
          rot = 205;
          break;
        case 65:
          rot = 59;
          break;
        case 66:
          rot = 58;
          break;
        case 67:
          rot = 123;
          break;
        case 68:
          rot = 153;
          break;
        case 69:
          rot = 39;
          break;
        case 70:
          rot = 11;
          break;
        case 71:
          rot = 184;
          break;
        case 72:
          rot = 95;
          break;
        case 73:
          rot = 206;
          break;
        case 74:
          rot = 15;
          break;
        case 75:
          rot = 23;
          break;
        case 76:
          rot = 157;
          break;
        case 77:
          rot = 224;
          break;
        case 78:
          rot = 159;
          break;
        case 79:
          rot = 129;
          break;
        case 80:
          rot = 214;
          break;
        case 81:
          rot = 251;
          break;
        case 82:
          rot = 37;
          break;
        case 83:
          rot = 33;
          break;
        case 84:
          rot = 125;
          break;
        case 85:
          rot = 191;
          break;
        case 86:
          rot = 148;
          break;
        case 87:
          rot = 213;
          break;
        case 88:
          rot = 12;
          break;
        case 89:
          rot = 133;
          break;
        case 90:
          rot = 67;
          break;
        case 91:
          rot = 203;
          break;
        case 92:
          rot = 195;
          break;
        case 93:
          rot = 93;
          break;
        case 94:
          rot = 31;
          break;
        case 95:
          rot = 131;
          break;
        case 96:
          rot = 183;
          break;
        case 97:
          rot = 226;
          break;
        case 98:
          rot = 229;
          break;
        case 99:
          rot = 173;
          break;
        case 100:
          rot = 166;
          break;
        case 101:
          rot = 18;
          break;
        case 102:
          rot = 244;
          break;
        case 103:
          rot = 98;
          break;
        case 104:
          rot = 172;
          break;
        case 105:
          rot = 160;
          break;
        case 106:
          rot = 237;
          break;
        case 107:
          rot = 65;
          break;
        case 108:
          rot = 109;
          break;
        case 109:
          rot = 227;
          break;
        case 110:
          rot = 51;
          break;
        case 111:
          rot = 235;
          break;
        case 112:
          rot = 16;
          break;
        case 113:
          rot = 130;
          break;
        case 114:
          rot = 150;
          break;
        case 115:
          rot = 107;
          break;
        case 116:
          rot = 97;
          break;
        case 117:
          rot = 246;
          break;
        case 118:
          rot = 121;
          break;
        case 119:
          rot = 3;
          break;
        case 120:
          rot = 239;
          break;
        case 121:
          rot = 185;
          break;
        case 122:
          rot = 143;
          break;
        case 123:
          rot = 212;
          break;
        case 124:
          rot = 189;
          break;
        case 125:
          rot = 110;
          break;
        case 126:
          rot = 181;
          break;
        case 127:
          rot = 127;
          break;
        case 128:
          rot = 106;
          break;
        case 129:
          rot = 163;
          break;
        case 130:
          rot = 88;
          break;
        case 131:
          rot = 113;
          break;
        case 132:
          rot = 178;
          break;
        case 133:
          rot = 149;
          break;
        case 134:
          rot = 35;
          break;
        case 135:
          rot = 111;
          break;
        case 136:
          rot = 199;
          break;
        case 137:
          rot = 89;
          break;
        case 138:
          rot = 116;
          break;
        case 139:
          rot = 162;
          break;
        case 140:
          rot = 220;
          break;
        case 141:
          rot = 234;
          break;
        case 142:
          rot = 201;
          break;
        case 143:
          rot = 61;
          break;
        case 144:
          rot = 66;
          break;
        case 145:
          rot = 156;
          break;
        case 146:
          rot = 62;
          break;
        case 147:
          rot = 188;
          break;
        case 148:
          rot = 99;
          break;
        case 149:
          rot = 198;
          break;
        case 150:
          rot = 30;
          break;
        case 151:
          rot = 145;
          break;
        case 152:
          rot = 105;
          break;
        case 153:
          rot = 56;
          break;
        case 154:
          rot = 49;
          break;
        case 155:
          rot = 228;
          break;
        case 156:
          rot = 1;
          break;
        case 157:
          rot = 47;
          break;
        case 158:
          rot = 27;
          break;
        case 159:
          rot = 161;
          break;
        case 160:
          rot = 87;
          break;
        case 161:
          rot = 48;
          break;
        case 162:
          rot = 138;
          break;
        case 163:
          rot = 128;
          break;
        case 164:
          rot = 218;
          break;
        case 165:
          rot = 43;
          break;
        case 166:
          rot = 80;
          break;
        case 167:
          rot = 76;
          break;
        case 168:
          rot = 119;
          break;
        case 169:
          rot = 223;
          break;
        case 170:
          rot = 26;
          break;
        case 171:
          rot = 253;
          break;
        case 172:
          rot = 10;
          break;
        case 173:
          rot = 120;
          break;
        case 174:
          rot = 70;
          break;
        case 175:
          rot = 100;
          break;
        case 176:
          rot = 68;
          break;
        case 177:
          rot = 45;
          break;
        case 178:
          rot = 175;
          break;
        case 179:
          rot = 209;
          break;
        case 180:
          rot = 22;
          break;
        case 181:
          rot = 117;
          break;
        case 182:
          rot = 171;
          break;
        case 183:
          rot = 164;
          break;
        case 184:
          rot = 64;
          break;
        case 185:
          rot = 170;
          break;
        case 186:
          rot = 165;
          break;
        case 187:
          rot = 53;
          break;
        case 188:
          rot = 136;
          break;
        case 189:
          rot = 126;
          break;
        case 190:
          rot = 86;
          break;
        case 191:
          rot = 25;
          break;
        case 192:
          rot = 174;
          break;
        case 193:
          rot = 7;
          break;
        case 194:
          rot = 132;
          break;
        case 195:
          rot = 0;
          break;
        case 196:
          rot = 81;
          break;
        case 197:
          rot = 140;
          break;
        case 198:
          rot = 29;
          break;
        case 199:
          rot = 20;
          break;
        case 200:
          rot = 146;
          break;
        case 201:
          rot = 75;
          break;
        case 202:
          rot = 219;
          break;
        case 203:
          rot = 177;
          break;
        case 204:
          rot = 176;
          break;
        case 205:
          rot = 169;
          break;
        case 206:
          rot = 216;
          break;
        case 207:
          rot = 101;
          break;
        case 208:
          rot = 41;
          break;
        case 209:
          rot = 118;
          break;
        case 210:
          rot = 254;
          break;
        case 211:
          rot = 54;
          break;
        case 212:
          rot = 141;
          break;
        case 213:
          rot = 124;
          break;
        case 214:
          rot = 8;
          break;
        case 215:
          rot = 96;
          break;
        case 216:
          rot = 186;
          break;
        case 217:
          rot = 255;
          break;
        case 218:
          rot = 147;
          break;
        case 219:
          rot = 232;
          break;
        case 220:
          rot = 210;
          break;
        case 221:
          rot = 28;
          break;
        case 222:
          rot = 202;
          break;
        case 223:
          rot = 187;
          break;
        case 224:
          rot = 46;
          break;
        case 225:
          rot = 208;
          break;
        case 226:
          rot = 245;
          break;
        case 227:
          rot = 180;
          break;
        case 228:
          rot = 114;
          break;
        case 229:
          rot = 231;
          break;
        case 230:
          rot = 78;
          break;
        case 231:
          rot = 196;
          break;
        case 232:
          rot = 44;
          break;
        case 233:
          rot = 4;
          break;
        case 234:
          rot = 154;
          break;
        case 235:
          rot = 52;
          break;
        case 236:
          rot = 247;
          break;
        case 237:
          rot = 230;
          break;
        case 238:
          rot = 241;
          break;
        case 239:
          rot = 13;
          break;
        case 240:
          rot = 112;
          break;
        case 241:
          rot = 207;
          break;
        case 242:
          rot = 211;
          break;
        case 243:
          rot = 21;
          break;
        case 244:
          rot = 74;
          break;
        case 245:
          rot = 225;
          break;
        case 246:
          rot = 63;
          break;
        case 247:
          rot = 249;
          break;
        case 248:
          rot = 167;
          break;
        case 249:
          rot = 242;
          break;
        case 250:
          rot = 79;
          break;
        case 251:
          rot = 108;
          break;
        case 252:
          rot = 236;
          break;
        case 253:
          rot = 94;
          break;
        case 254:
          rot = 73;
          break;
        default:
          rot = 134;
          break;
      }
      // These starting values are overwritten below before any use.
      int key1 = rot;
      int key2 = rot;
      int split1 = split;
      int split2 = length;
      // Both byte keys come from split ^ length.
      int encoded = split1 ^ split2;
      // The low byte minus rot, wrapped into 0 to 255; for example, encoded 0x1234 with rot 5
      // gives 0x34 - 5 = 47, and key2 below gives 0x12 - 5 = 13.
      key1 = (encoded & 0xFF) - rot;
      if (key1 < 0) {
        key1 += 256;
      }
      key2 = ((encoded & 0xFFFF) >>> 8) - rot;
      if (key2 < 0) {
        key2 += 256;
      }
      // Even indexes use key1 and odd indexes use key2, and each key is updated after every char
      // it touches, so a char's result depends on all earlier chars at the same parity.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] ^= key1;
          // Rotates the 8-bit key right by 3 and then XORs in the char just produced; 47
          // (00101111) rotates to 229 (11100101) before that XOR.
          key1 = (((key1 >>> 3) | (key1 << 5)) ^ chars[i]) & 0xFF;
        }
        else {
          chars[i] ^= key2;
          key2 = (((key2 >>> 3) | (key2 << 5)) ^ chars[i]) & 0xFF;
        }
      }
      // Interned and cached, so repeated calls for this slot skip the work and return the same
      // instance.
      decodedStrings[hash] = new String(chars).intern();
    }
    return decodedStrings[hash];
  }
}
