/*
 * Holds static IDE startup and status checks that run mostly through reflection. Each public entry
 * point takes a long key and derives sub-keys by XOR with fixed constants. It passes them, or
 * their 16/16/32-bit splits, to Methods and Fields that Invoker resolves from a numeric id plus
 * the key. The static initializer fills a string table, creates an empty decode cache that
 * decryptString fills on demand, and resolves the shared bridge context. Most methods branch on
 * whether FlowState.current() is null, and with a null state several return the raw check result
 * unchanged. Every reflective failure is unwrapped and rethrown unchecked through sneakyThrow.
 */
package com.intellij.ide.confirm;

import com.intellij.jba.status.ActionResult;
import com.intellij.ide.gdpr.localConsents.LocalConsentOptions;
import com.intellij.ide.gdpr.trace.TraceConsentManager;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.actions.ActionContext;
import com.intellij.ide.actions.ActionContext2;
import com.intellij.ide.connection.confirm.ActiveHandler;
import com.intellij.ide.connection.confirm.InactiveHandler;
import com.intellij.ide.product.Binding;
import com.intellij.ide.statistics.proxy.ConfigSource;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.Invoker;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Has only static members. Every result below comes from keyed reflective lookups plus a few
 * direct platform calls. Error branches pass a small integer index, between 0 and 23, to a
 * reflectively resolved method; throwFormattedError switches on indices in that same range.
 */
public final class IdeBootstrap {
  /**
   * Set exactly once, in the static initializer, to the ActionContext2 that a reflective static
   * call returns. A failure during that call aborts class initialization, so no code can observe
   * it unassigned.
   */
  @NotNull
  public static final ActionContext2 bridge;
  /**
   * Decoded first-pass strings, filled in the order the static initializer finishes each chunk.
   * decryptString reads them by computed index.
   */
  private static final String[] strings;
  /**
   * Per-index cache of second-pass results. It has the same length as strings, so an index valid
   * for one array is valid for the other.
   */
  private static final String[] decodedCache;

  // Decodes the string table, then resolves the shared context through keyed reflection.
  static {
    try {
      // The outer key is a fixed local here. Every decryptString call in this block reuses its low
      // 32 bits as the salt.
      long key = 57591642167140L;
      // The XOR result is split below into three parts: bits 63–48, bits 47–32 and bits 31–0. For
      // example, 0x0001_0002_0000_0003 gives high 1, middle 2 and low 3.
      long derived = key ^ 0x4e36eae298dcL;
      int high = (int) (derived >>> 48);
      // Shifting left by 16 discards the top 16 bits, and the unsigned shift back by 48 leaves
      // only the next 16. Without the first shift, the high bits would leak into middle.
      int middle = (int) (derived << 16 >>> 48);
      int low = (int) (derived << 32 >>> 32);
      String[] encoded = new String[26];
      int count = 0;
      String data = "";
      int length = data.length();
      // Only the first chunk's length is fixed. Each later length is read from the char stored
      // right after the previous chunk.
      int chunkLength = 4;
      int mask = 67;
      boolean secondPart = false;
      // Starts at -1 so that the increment at the loop head lands on 0 for the first chunk. Later
      // it steps past the length char that the previous iteration consumed.
      int index = -1;
      while (true) {
        index++;
        char[] chars = data.substring(index, index + chunkLength).toCharArray();
        int position = 0;
        do {
          int shift;
          // The XOR value cycles with period 7 over chunk positions. Position 8, for instance,
          // uses the same shift as position 1 (71).
          switch (position % 7) {
            case 0: shift = 57; break;
            case 1: shift = 71; break;
            case 2: shift = 38; break;
            case 3: shift = 46; break;
            case 4: shift = 111; break;
            case 5: shift = 104; break;
            default: shift = 31; break;
          }
          // Each char is XORed with mask ^ shift, so the same chunk decodes differently under the
          // first-block mask (67) and the second-block mask (111).
          chars[position] = (char) (chars[position] ^ (mask ^ shift));
          position++;
        } while (position < chars.length);
        // Interning lets equal decoded strings share one instance across the table.
        encoded[count++] = new String(chars).intern();
        // index now points at the char after the chunk. If that char is still inside data, it
        // becomes the next chunk length and the loop continues.
        if ((index += chunkLength) < length) {
          chunkLength = data.charAt(index);
          continue;
        }
        // The loop ends only after the second block runs out. The first block's end switches data,
        // length, mask and index instead.
        if (secondPart) {
          break;
        }
        // the second block uses another first chunk length and mask
        secondPart = true;
        data = "";
        length = data.length();
        chunkLength = 24;
        mask = 111;
        index = -1;
      }
      strings = encoded;
      // Left empty on purpose. decryptString decodes each entry on first request and keeps the
      // result.
      decodedCache = new String[26];
      // The argument order is high as short, a decoded string, middle as short, another decoded
      // string, then low. The resolved method receives exactly this sequence, so the order cannot
      // change.
      Object[] args = Invoker.args((short) high,
        decryptString(425715360 + 2279, -425715360 - -17392, (int) key), (short) middle,
        decryptString(425715360 + 2280, 425715360 - 19589, (int) key), low);
      Method method = Invoker.method(-7657190264613676286L, key);
      ActionContext2 context;
      try {
        // The null receiver means the resolved method is static. Its return value is cast straight
        // to ActionContext2 and becomes bridge.
        context = (ActionContext2) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        // Unwrapping makes the caller see the exception the target threw, not the reflection
        // wrapper. Every reflective call in this class repeats this pattern.
        throw e.getTargetException();
      }
      bridge = context;
    }
    catch (Throwable thrown) {
      // Any Throwable that escapes, including ones unwrapped above, is rethrown unchecked. Because
      // this is a static initializer, a non-Error throwable reaches the first user of the class as
      // ExceptionInInitializerError.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Runs an opening static call, picks a handler by comparing two strings, runs that handler with
   * the registry, and always finishes with a closing call. The finally block guarantees that the
   * closing step runs even when the comparison or the handler throws.
   */
  public static void dispatchAction(long key, ProductRegistry registry) {
    try {
      long holderKey = key ^ 0x48a94860486aL;
      long handlerKey = key ^ 0x66521964644eL;
      long closeKey = key ^ 0x43d1a5a70bb2L;
      // The result of this first call is discarded. Only its side effect matters before the try
      // block starts.
      Object[] args = Invoker.args(holderKey);
      Method method = Invoker.method(-346615119645719279L, key);
      try {
        method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      try {
        String expected = decryptString(-89258670 - -32032, -89258670 - -(char) -3321, (int) key);
        Object[] propertyArgs = Invoker.args(decryptString(-89258670 - -32033, 89258670 - (char) -11860, (int) key));
        Method propertyMethod = Invoker.method(-333527379257513647L, key);
        String actual;
        try {
          // The static call receives a single decoded string argument and must return a String.
          // That String is compared with expected below.
          actual = (String) propertyMethod.invoke(null, propertyArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // equalsIgnoreCase returns false for a null actual, so a null result selects
        // InactiveHandler instead of throwing.
        Object handler = expected.equalsIgnoreCase(actual) ? new ActiveHandler() : new InactiveHandler();
        Object[] handlerArgs = Invoker.args(registry, handlerKey);
        Method handlerMethod = Invoker.method(-557499000808434588L, key);
        try {
          // The chosen handler is the receiver, and it gets the registry plus a key derived only
          // for this call.
          handlerMethod.invoke(handler, handlerArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      finally {
        // This finally block resolves the same method id used before the try block, again with
        // holderKey. Its result becomes the receiver of the closing call.
        Object[] holderArgs = Invoker.args(holderKey);
        Method holderMethod = Invoker.method(-346615119645719279L, key);
        Object holder;
        try {
          holder = holderMethod.invoke(null, holderArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] closeArgs = Invoker.args(closeKey);
        Method closeMethod = Invoker.method(-346283585085716114L, key);
        try {
          // The closing call uses a third derived key. If it throws, that exception replaces any
          // exception from the try block.
          closeMethod.invoke(holder, closeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns true as soon as it finds a visible Frame among all windows the AWT toolkit currently
   * knows about. An empty window list, or a null flow state, yields false without inspecting
   * anything.
   */
  public static boolean hasVisibleWindow(long key) {
    int[] state = FlowState.current();
    Window[] windows = Window.getWindows();
    int i = 0;
    while (i < windows.length) {
      Window window = windows[i];
      if (state == null) {
        break;
      }
      if (key > 0L) {
        // Only Frame instances count. Visible dialogs and other plain Window subclasses are passed
        // over.
        if (window instanceof Frame && window.isVisible()) {
          return true;
        }
        i++;
      }
    }
    return false;
  }

  /**
   * Reads the startup deferred and reports its completion, inverted when a flow state is present.
   * With a present state, a non-negative key and no deferred, it returns false before touching the
   * deferred.
   */
  public static boolean isInitialStartCompleted(long key) {
    int[] state = FlowState.current();
    CompletableDeferred<?> initialStart = StartupUtil.isInitialStart;
    if (key >= 0L && state != null && initialStart == null) {
      return false;
    }
    boolean completed = initialStart.isCompleted();
    if (state == null) {
      return completed;
    }
    // With a present state the answer is inverted: a completed deferred yields false, and an
    // incomplete one yields true.
    return !completed;
  }

  /**
   * Rebuilds a 64-bit key from its three parts, then reports whether context is the same object as
   * the one stored in a reflectively resolved static field.
   */
  public static boolean isRegisteredInstance(@NotNull short keyHigh,
                                             short keyMiddle,
                                             @NotNull ActionContext2 context, int keyLow) {
    try {
      // Inverts the split used elsewhere. keyHigh goes to bits 63–48, keyMiddle is masked to 16
      // bits and placed at 47–32, and keyLow is zero-extended into 31–0. For example, parts 1, 2
      // and 3 give 0x0001_0002_0000_0003.
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      int[] state = FlowState.current();
      // A null context goes to the error path with index 0, but only while a flow state is
      // present.
      if (state != null && context == null) {
        Object[] errorArgs = Invoker.args(0);
        Method errorMethod = Invoker.method(-1940969710608218724L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The comparison is by reference, not equals, so an equal but distinct context instance
      // yields false.
      return context == (ActionContext2) Invoker.field(-1937178444469463510L, key).get(null);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * First checks a decoded expected string against a string from a static lookup. If they do not
   * match and a flow state is present, it falls back to a reflective static check that gets the
   * context, a derived key and the registry.
   */
  public static boolean verifyRegistration(@NotNull long key,
                                           @NotNull ActionContext2 context,
                                           @NotNull ProductRegistry registry) {
    try {
      long registrationKey = key ^ 0x52d5d92cea40L;
      int[] state = FlowState.current();
      // Error index 1 fires for a null context whatever the key. Index 2, below, fires for a null
      // registry only when the key is non-negative.
      if (context == null) {
        Object[] errorArgs = Invoker.args(1);
        Method errorMethod = Invoker.method(-1220939027151220862L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && registry == null) {
        Object[] errorArgs = Invoker.args(2);
        Method errorMethod = Invoker.method(-1220939027151220862L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String expected = decryptString(1976666670 - (char) -2831, 1976666670 - (char) -17896, (int) key);
      Object[] args = Invoker.args(decryptString(1976666670 - (char) -2830, -1976666670 - -(char) -8706, (int) key));
      Method method = Invoker.method(-1435948080883876324L, key);
      String actual;
      try {
        actual = (String) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A null actual counts as no match, because equalsIgnoreCase(null) is false.
      boolean matches = expected.equalsIgnoreCase(actual);
      if (state == null) {
        // With no flow state, the string comparison is the whole answer and the fallback check
        // never runs.
        return matches;
      }
      if (matches) {
        return true;
      }
      // The argument order is context, derived key, registry. The fallback's Boolean result is
      // unboxed on return.
      Object[] checkArgs = Invoker.args(context, registrationKey, registry);
      Method checkMethod = Invoker.method(-1185963103362654974L, key);
      try {
        return (Boolean) checkMethod.invoke(null, checkArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Compares the given context with the one the registry reports for a derived key. It may refine
   * that result with a second registry query, then inverts the final value when a flow state is
   * present.
   */
  public static boolean matchesRemote(@NotNull ActionContext2 context,
                                      @NotNull long key, @NotNull ProductRegistry registry) {
    try {
      long currentKey = key ^ 0x5999b53aa86fL;
      long checkKey = key ^ 0x768cb783178eL;
      int[] state = FlowState.current();
      if (context == null) {
        Object[] errorArgs = Invoker.args(3);
        Method errorMethod = Invoker.method(382252611905086914L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // A null registry is reported, with index 4, only for a strictly positive key. A zero key
      // skips this guard.
      if (key > 0L && registry == null) {
        Object[] errorArgs = Invoker.args(4);
        Method errorMethod = Invoker.method(382252611905086914L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args = Invoker.args(currentKey);
      Method method = Invoker.method(396956015337059889L, key);
      ActionContext2 current;
      try {
        // The registry itself is the receiver, unlike the static calls above. The returned context
        // is compared with equals, not by reference.
        current = (ActionContext2) method.invoke(registry, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean result = context.equals(current);
      // Under a non-negative key and a present state, equal contexts return false at once.
      // Otherwise the registry's answer for (checkKey, context) replaces the equality result.
      if (key >= 0L && state != null) {
        if (result) {
          return false;
        }
        Object[] checkArgs = Invoker.args(checkKey, context);
        Method checkMethod = Invoker.method(379381674704646361L, key);
        try {
          result = (Boolean) checkMethod.invoke(registry, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (state == null) {
        return result;
      }
      // Example: with a present state and a non-negative key, differing contexts and a registry
      // answer of false leave result false, so this returns true.
      return !result;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Asks the registry for a Binding of the context, using the split parts of one derived key. It
   * then asks that Binding for a Boolean, using the split parts of a second derived key.
   */
  public static boolean checkRemoteState(@NotNull long key,
                                         @NotNull ActionContext2 context,
                                         @NotNull ProductRegistry registry) {
    try {
      long bindingKey = key ^ 0x7c337a7d0079L;
      // Each derived key is split into 16-bit, 16-bit and 32-bit parts. The high and middle parts
      // are passed as shorts, matching the split that isRegisteredInstance reassembles.
      int bindingHigh = (int) (bindingKey >>> 48);
      int bindingMiddle = (int) (bindingKey << 16 >>> 48);
      int bindingLow = (int) (bindingKey << 32 >>> 32);
      long checkKey = key ^ 0x11b0f947b2f9L;
      int checkHigh = (int) (checkKey >>> 48);
      int checkMiddle = (int) (checkKey << 16 >>> 48);
      int checkLow = (int) (checkKey << 32 >>> 32);
      int[] state = FlowState.current();
      if (context == null) {
        Object[] errorArgs = Invoker.args(5);
        Method errorMethod = Invoker.method(6979744120738742353L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object value = registry;
      if (key >= 0L) {
        // A null registry is reported, with index 6, only while a flow state is present. A null
        // context is reported, with index 5, regardless of state.
        if (state != null && registry == null) {
          Object[] errorArgs = Invoker.args(6);
          Method errorMethod = Invoker.method(6979744120738742353L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] args = Invoker.args(context, (short) bindingHigh, (short) bindingMiddle, bindingLow);
        Method method = Invoker.method(6922635213868689295L, key);
        try {
          value = method.invoke(registry, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Binding binding = (Binding) value;
      Object flag = binding;
      if (key > 0L) {
        // With a present state, a missing Binding answers false instead of being dereferenced.
        if (state != null && binding == null) {
          return false;
        }
        Object[] checkArgs = Invoker.args((short) checkHigh, (short) checkMiddle, checkLow);
        Method checkMethod = Invoker.method(7172618258601137660L, key);
        try {
          // The Binding is the receiver. Its Boolean return becomes the method's result through
          // the unboxing cast below.
          flag = checkMethod.invoke(binding, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return (Boolean) flag;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Picks one of several ConfigSource static fields by walking a fixed chain of checks. The chain
   * covers a context from the registry, a Binding for that context, an ActionResult from the
   * Binding, then up to six Boolean checks. The first check that passes chooses the field, so
   * reordering the checks changes which source wins.
   */
  @NotNull
  static ConfigSource resolveConfigHolder(@NotNull long key, @NotNull ProductRegistry registry) {
    try {
      long contextKey = key ^ 0x4a7f6ba6ae2eL;
      long bindingKey = key ^ 0x6f20243163abL;
      int bindingHigh = (int) (bindingKey >>> 48);
      int bindingMiddle = (int) (bindingKey << 16 >>> 48);
      int bindingLow = (int) (bindingKey << 32 >>> 32);
      long firstCheckKey = key ^ 0x48921d8882c1L;
      long resultKey = key ^ 0x116ba6fc2c00L;
      long secondCheckKey = key ^ 0x28e18d7cfb1eL;
      long thirdCheckKey = key ^ 0x4124d5228234L;
      int thirdHigh = (int) (thirdCheckKey >>> 48);
      int thirdMiddle = (int) (thirdCheckKey << 16 >>> 48);
      int thirdLow = (int) (thirdCheckKey << 32 >>> 32);
      long fourthCheckKey = key ^ 0x39eec95ef0bfL;
      long fifthCheckKey = key ^ 0x63879d991f23L;
      long sixthCheckKey = key ^ 0x16d5b74e2f33L;
      int[] state = FlowState.current();
      // Error indices in this method rise from 7 to 17 in the order the chain reaches each exit,
      // which links a reported index to the step that failed.
      if (state != null && registry == null) {
        Object[] errorArgs = Invoker.args(7);
        Method errorMethod = Invoker.method(220425003572487043L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args = Invoker.args(contextKey);
      Method method = Invoker.method(271155520310784112L, key);
      ActionContext2 context;
      try {
        context = (ActionContext2) method.invoke(registry, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object value = context;
      if (key >= 0L) {
        if (context == null) {
          // A null context, a null Binding and a null ActionResult all return the same static
          // field, the one resolved by id 220579419613153281L. So all three missing-data cases
          // share one fallback source.
          ConfigSource source = (ConfigSource) Invoker.field(220579419613153281L, key).get(null);
          // Each exit returns its field only if the field is non-null. Otherwise it reports an
          // error first and returns the null source only if that report comes back normally.
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(8);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        // The Binding comes from the registry with the context and the three parts of bindingKey,
        // the same argument shape that checkRemoteState uses.
        Object[] bindingArgs = Invoker.args(context, (short) bindingHigh, (short) bindingMiddle, bindingLow);
        Method bindingMethod = Invoker.method(270276588187976797L, key);
        try {
          value = bindingMethod.invoke(registry, bindingArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Binding binding = (Binding) value;
      Object current = binding;
      if (key > 0L && state != null && binding == null) {
        ConfigSource source = (ConfigSource) Invoker.field(220579419613153281L, key).get(null);
        if (source != null) {
          return source;
        }
        Object[] errorArgs = Invoker.args(9);
        Method errorMethod = Invoker.method(220425003572487043L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return source;
      }
      // This first check runs only while a flow state is present. If it passes, a dedicated field
      // is returned before any ActionResult is fetched.
      if (state != null) {
        Object[] checkArgs = Invoker.args(firstCheckKey);
        Method checkMethod = Invoker.method(26857823191632067L, key);
        boolean matched;
        try {
          matched = (Boolean) checkMethod.invoke(current, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (matched) {
          ConfigSource source = (ConfigSource) Invoker.field(219669960833629685L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(10);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
      }
      Object[] resultArgs = Invoker.args(resultKey);
      Method resultMethod = Invoker.method(45110124272364118L, key);
      try {
        // current is reused to hold the ActionResult, which is the receiver for every remaining
        // check.
        current = resultMethod.invoke(current, resultArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ActionResult result = (ActionResult) current;
      Object flagValue = result;
      if (key >= 0L) {
        if (state != null && result == null) {
          ConfigSource source = (ConfigSource) Invoker.field(220579419613153281L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(11);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        Object[] checkArgs = Invoker.args(secondCheckKey);
        Method checkMethod = Invoker.method(272813747356453348L, key);
        try {
          // The second check takes a plain derived key. The third check, below, takes the split
          // parts of its key instead, so the argument shapes differ from check to check.
          flagValue = checkMethod.invoke(result, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      boolean flag = (Boolean) flagValue;
      // Each later check runs only when the previous one failed, under a non-negative key and a
      // present state. Otherwise the earlier flag flows on unchanged to the next decision.
      if (key >= 0L && state != null) {
        if (flag) {
          ConfigSource source = (ConfigSource) Invoker.field(219603550528243557L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(12);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        Object[] checkArgs = Invoker.args((short) thirdHigh, (short) thirdMiddle, thirdLow);
        Method checkMethod = Invoker.method(272674555214442882L, key);
        try {
          flag = (Boolean) checkMethod.invoke(result, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && state != null) {
        if (flag) {
          ConfigSource source = (ConfigSource) Invoker.field(219935351280963613L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(13);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        Object[] checkArgs = Invoker.args(fourthCheckKey);
        Method checkMethod = Invoker.method(272887351209584383L, key);
        try {
          flag = (Boolean) checkMethod.invoke(result, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && state != null) {
        if (flag) {
          ConfigSource source = (ConfigSource) Invoker.field(219702149273411501L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(14);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        Object[] checkArgs = Invoker.args(fifthCheckKey);
        Method checkMethod = Invoker.method(273393962768985862L, key);
        try {
          flag = (Boolean) checkMethod.invoke(result, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The sixth check depends only on a present state, not on the key's sign, unlike the three
      // before it.
      if (state != null) {
        if (flag) {
          ConfigSource source = (ConfigSource) Invoker.field(219854584354077644L, key).get(null);
          if (source != null) {
            return source;
          }
          Object[] errorArgs = Invoker.args(15);
          Method errorMethod = Invoker.method(220425003572487043L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return source;
        }
        Object[] checkArgs = Invoker.args(sixthCheckKey);
        Method checkMethod = Invoker.method(272996479190682075L, key);
        try {
          flag = (Boolean) checkMethod.invoke(result, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // A passing final flag selects its own field. Only when every check fails does control reach
      // the default field below.
      if (flag) {
        ConfigSource source = (ConfigSource) Invoker.field(220067702441078064L, key).get(null);
        if (source != null) {
          return source;
        }
        Object[] errorArgs = Invoker.args(16);
        Method errorMethod = Invoker.method(220425003572487043L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return source;
      }
      // The default source is reported as missing, with index 17, only for a non-negative key.
      // With a negative key a null default is returned silently.
      ConfigSource source = (ConfigSource) Invoker.field(219800002921068465L, key).get(null);
      if (key >= 0L && source == null) {
        Object[] errorArgs = Invoker.args(17);
        Method errorMethod = Invoker.method(220425003572487043L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return source;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Asks the application a no-argument Boolean question reflectively. With a present state it then
   * consults a reflective static count, and a non-zero count yields true.
   */
  public static boolean isApplicationLoaded(long key) {
    try {
      long countKey = key ^ 0x88f22cc9a2cL;
      int[] state = FlowState.current();
      Application application = ApplicationManager.getApplication();
      Object[] args = Invoker.emptyArgs();
      Method method = Invoker.method(8613906219847343925L, key);
      boolean flag;
      try {
        flag = (Boolean) method.invoke(application, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (state == null) {
        return flag;
      }
      if (!flag) {
        // With a present state, a false answer from the application returns true immediately, so
        // the count is consulted only when that answer is true.
        return true;
      }
      Object[] countArgs = Invoker.args(countKey);
      Method countMethod = Invoker.method(8412838060589618683L, key);
      int count;
      try {
        count = (Integer) countMethod.invoke(null, countArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Example: with a present state, an application answer of true and a count of 3 give true,
      // while a count of 0 gives false.
      return count != 0;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Obtains a source object from a static call keyed by split parts, then asks a static check
   * about that source, the context and a derived key.
   */
  public static boolean isFlagSet(@NotNull long key, @NotNull ActionContext2 context) {
    try {
      long derived = key ^ 0x7fe26135412eL;
      int high = (int) (derived >>> 48);
      int middle = (int) (derived << 16 >>> 48);
      int low = (int) (derived << 32 >>> 32);
      long flagKey = key ^ 0x21ca9a5763e6L;
      // This guard ignores flow state, so a null context always reaches the error path with index
      // 18.
      if (context == null) {
        Object[] errorArgs = Invoker.args(18);
        Method errorMethod = Invoker.method(4590600993159733049L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args = Invoker.args((short) high, (short) middle, low);
      Method method = Invoker.method(4329448263023574373L, key);
      Object source;
      try {
        source = method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The argument order is source, context, flagKey. The static check's Boolean result is
      // returned directly.
      Object[] checkArgs = Invoker.args(source, context, flagKey);
      Method checkMethod = Invoker.method(4606211556198256612L, key);
      try {
        return (Boolean) checkMethod.invoke(null, checkArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Asks the context whether something is enabled. With a present state, it also requires a
   * non-null action context whose keyed query answers false.
   */
  public static boolean isPermitted(@Nullable ActionContext actionContext, @NotNull ActionContext2 context, long key) {
    try {
      long enabledKey = key ^ 0x3d377ce322a9L;
      long derived = key ^ 0x3509626553e0L;
      int high = (int) (derived >>> 48);
      int middle = (int) (derived << 16 >>> 48);
      int low = (int) (derived << 32 >>> 32);
      int[] state = FlowState.current();
      if (state != null && context == null) {
        Object[] errorArgs = Invoker.args(19);
        Method errorMethod = Invoker.method(6652721055460768991L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args = Invoker.args(enabledKey);
      Method method = Invoker.method(6655766313265456014L, key);
      boolean enabled;
      try {
        enabled = (Boolean) method.invoke(context, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With no flow state, the context's enabled answer is the whole result, and actionContext is
      // never read.
      if (state == null) {
        return enabled;
      }
      if (!enabled) {
        return false;
      }
      Object value = actionContext;
      if (key >= 0L) {
        if (actionContext == null) {
          // A null action context denies permission instead of failing, which is why the parameter
          // is marked Nullable.
          return false;
        }
        Object[] tokenArgs = Invoker.args((short) high, (short) middle, low);
        Method tokenMethod = Invoker.method(6849940521963881231L, key);
        try {
          value = tokenMethod.invoke(actionContext, tokenArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      boolean blocked = (Boolean) value;
      // The action context's Boolean is treated as a block flag, so true from it means not
      // permitted.
      return !blocked;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Produces a user-facing string built from a version name looked up through the registry. A
   * blank name falls back to a decoded text, and a name over 25 chars is shortened.
   */
  @Nls
  @NotNull
  static String getVersionLabel(@NotNull ProductRegistry registry, long key) {
    try {
      long nameKey = key ^ 0x2686080d5391L;
      long messageKey = key ^ 0x35240092635bL;
      int[] state = FlowState.current();
      Object value = registry;
      if (state != null) {
        if (registry == null) {
          Object[] errorArgs = Invoker.args(20);
          Method errorMethod = Invoker.method(-94444036954874308L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // The name source comes from the registry. It is then wrapped, mapped through a function
        // and resolved with a supplier, in that order, with each step a reflective call on the
        // previous step's result.
        Object[] args = Invoker.args(nameKey);
        Method method = Invoker.method(-109147990191944241L, key);
        Object source;
        try {
          source = method.invoke(registry, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] wrapArgs = Invoker.args(source);
        Method wrapMethod = Invoker.method(-129962960590806587L, key);
        Object wrapped;
        try {
          wrapped = wrapMethod.invoke(null, wrapArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The mapping function resolves its method with a fixed key of its own, not the caller's
        // key. It asks the captured registry for a string for each context it receives.
        Object[] mapArgs = Invoker.args((Function<ActionContext2, String>) context -> {
          try {
            long lambdaKey = 45352157235184L;
            Object[] lambdaArgs = Invoker.args(context);
            Method lambdaMethod = Invoker.method(-4196668297790171505L, lambdaKey);
            try {
              return (String) lambdaMethod.invoke(registry, lambdaArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
        Method mapMethod = Invoker.method(-129872492760273364L, key);
        Object mapped;
        try {
          mapped = mapMethod.invoke(wrapped, mapArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // If the chain yields no name, this supplier provides one from the application info's
        // version name.
        Object[] fallbackArgs = Invoker.args((Supplier<String>) () -> ApplicationInfoImpl.getShadowInstance()
          .getVersionName());
        Method fallbackMethod = Invoker.method(-94397261820528524L, key);
        try {
          value = fallbackMethod.invoke(mapped, fallbackArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String label = (String) value;
      int measure;
      if (state == null) {
        // With no flow state, measure becomes 1 for a blank label and 0 otherwise, and the label
        // text itself is not inspected further.
        measure = StringUtil.isEmptyOrSpaces(label) ? 1 : 0;
      }
      else if (StringUtil.isEmptyOrSpaces(label)) {
        String fallback = decryptString(298577460 - 27055, 298577460 + 2717, (int) key);
        if (key < 0L) {
          return fallback;
        }
        // Formats the fallback through a reflective static call that gets the text, a derived key
        // and an empty argument array.
        Object[] args = Invoker.args(fallback, messageKey, new Object[0]);
        Method method = Invoker.method(-215810157131373720L, key);
        try {
          fallback = (String) method.invoke(null, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (fallback != null) {
          return fallback;
        }
        Object[] errorArgs = Invoker.args(21);
        Method errorMethod = Invoker.method(-94444036954874308L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return fallback;
      }
      else {
        // A label that reaches this point is non-blank and therefore non-null. A non-positive key
        // returns it untouched, without truncation or formatting.
        if (key <= 0L) {
          if (label != null) {
            return label;
          }
          Object[] errorArgs = Invoker.args(22);
          Method errorMethod = Invoker.method(-94444036954874308L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return label;
        }
        // For a positive key, measure is the label length and drives the truncation test below.
        measure = label.length();
      }
      int maxLength = 25;
      int index = measure;
      int salt = maxLength;
      if (key >= 0L) {
        // Example: a 30-char label keeps its first 24 chars plus a decoded suffix. A label of
        // exactly 25 chars is kept whole because the test is strictly greater.
        if (measure > maxLength) {
          label = label.substring(0, 24) + decryptString(298577460 - 27056, -298577460 - 3758, (int) key);
        }
        // A non-negative key replaces index and salt with fixed values, so the message template no
        // longer depends on the label length.
        index = 298577460 - 27053;
        salt = 298577460 - 26248;
      }
      String message = decryptString(index, salt, (int) key);
      if (key < 0L) {
        return message;
      }
      if (state != null) {
        // The label, possibly truncated, is the single format argument passed to the reflective
        // static formatter together with messageKey.
        Object[] args = Invoker.args(message, messageKey, new Object[]{label});
        Method method = Invoker.method(-215810157131373720L, key);
        try {
          message = (String) method.invoke(null, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (message != null) {
          return message;
        }
        Object[] errorArgs = Invoker.args(22);
        Method errorMethod = Invoker.method(-94444036954874308L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return message;
      }
      // This path is reached only with no flow state and a non-negative key. It calls the error
      // method with index 1 before returning the unformatted message.
      Object[] errorArgs = Invoker.args(1);
      Method errorMethod = Invoker.method(-94444036954874308L, key);
      try {
        errorMethod.invoke(null, errorArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return message;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns every installed plugin that isDisabledWithProductCode selects, as the list
   * ContainerUtil.filter builds.
   */
  @NotNull
  public static @Unmodifiable List<IdeaPluginDescriptor> getDisabledProductPlugins(long key) {
    try {
      List<IdeaPluginDescriptor> plugins = ContainerUtil.filter(
        PluginManager.getPlugins(), descriptor -> isDisabledWithProductCode(descriptor));
      // A null filter result is reported with index 23, and only for a strictly positive key.
      if (key > 0L && plugins == null) {
        Object[] errorArgs = Invoker.args(23);
        Method errorMethod = Invoker.method(-9179940738823102442L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return plugins;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Grants trace data collection permission, only ever setting it to true, when the consent
   * manager says trace consent can be collected. It never clears a permission that was set
   * earlier.
   */
  public static void setTraceDataCollectionPermission(long key) {
    int[] state = FlowState.current();
    TraceConsentManager manager = TraceConsentManager.getInstance();
    // Returns early for a missing manager only when the key is positive and a flow state is
    // present.
    if (key > 0L && state != null && manager == null) {
      return;
    }
    if (manager.canCollectTraceConsent()) {
      LocalConsentOptions.INSTANCE.setTraceDataCollectionNonComPermission(true);
    }
  }

  /**
   * With a present state, a plugin is selected only if it is disabled and declares a product code.
   * With no state, the enabled check is skipped and any plugin with a product code qualifies.
   */
  private static boolean isDisabledWithProductCode(IdeaPluginDescriptor pluginDescriptor) {
    int[] state = FlowState.current();
    if (state != null && pluginDescriptor.isEnabled()) {
      return false;
    }
    return pluginDescriptor.getProductCode() != null;
  }

  // Builds the failure message for the given check index and throws it.
  private static void throwFormattedError(int i) {
    // A fixed local key. Its low 32 bits are the salt for every string decoded in this method.
    long key = 136716463365877L;
    int[] state = FlowState.current();
    String format;
    // Indices 8–17 and 21–23 form the state group: they get one format string and, below, an
    // IllegalStateException. Every other index gets another format string and an
    // IllegalArgumentException.
    switch (i) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 21:
      case 22:
      case 23:
        format = decryptString(-935577660 + -(char) -28247, 935577660 + (char) -22563, (int) key);
        break;
      default:
        format = decryptString(-935577660 + -(char) -28244, -935577660 - 18853, (int) key);
        break;
    }
    int size;
    // With a present state, the argument array has two slots for the state group and three for all
    // other indices, matching the placeholders the two formats are built to take.
    if (state == null) {
      size = i;
    }
    else {
      switch (i) {
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 22:
        case 23:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }
    Object[] args = new Object[size];
    if (state != null) {
      // The first argument is chosen by group: {2, 4, 6, 7, 20}, the state group, {18, 19}, and
      // everything else.
      switch (i) {
        case 2:
        case 4:
        case 6:
        case 7:
        case 20:
          args[0] = decryptString(-935577660 + -(char) -28249, -935577660 - 17710, (int) key);
          break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 22:
        case 23:
          args[0] = decryptString(-935577660 + -(char) -28248, 935577660 + 23894, (int) key);
          break;
        case 18:
        case 19:
          args[0] = decryptString(-935577660 + -(char) -28251, -935577660 + -(char) -21924, (int) key);
          break;
        default:
          args[0] = decryptString(-935577660 + -(char) -28246, 935577660 + 15672, (int) key);
          break;
      }
    }
    // without a flow state each case falls through to the following ones
    switch (i) {
      default:
        args[1] = decryptString(-935577660 + -(char) -28250, -935577660 + -(char) -30998, (int) key);
        if (state != null) {
          break;
        }
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        args[1] = decryptString(-935577660 + -(char) -28221, 935577660 + 22380, (int) key);
        if (state != null) {
          break;
        }
      case 21:
      case 22:
        args[1] = decryptString(-935577660 + -(char) -28220, -935577660 - 29754, (int) key);
        if (state != null) {
          break;
        }
      case 23:
        args[1] = decryptString(-935577660 + -(char) -28223, 935577660 + (char) -25961, (int) key);
    }
    switch (i) {
      default:
        args[2] = decryptString(-935577660 + -(char) -28222, -935577660 + -(char) -30860, (int) key);
        if (state != null) {
          break;
        }
      case 1:
      case 2:
        args[2] = decryptString(-935577660 + -(char) -28225, -935577660 + -(char) -21316, (int) key);
        if (state != null) {
          break;
        }
      case 3:
      case 4:
        args[2] = decryptString(-935577660 + -(char) -28224, 935577660 + 30805, (int) key);
        if (state != null) {
          break;
        }
      case 5:
      case 6:
        args[2] = decryptString(-935577660 + -(char) -28227, 935577660 + 17208, (int) key);
        if (state != null) {
          break;
        }
      case 7:
        args[2] = decryptString(-935577660 + -(char) -28226, -935577660 - 18259, (int) key);
        if (state != null) {
          break;
        }
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 21:
      case 22:
      case 23:
        // State-group indices leave args[2] unset under a present state. Their array has only two
        // slots, so a write here would run past its end.
        if (state != null) {
          break;
        }
      case 18:
      case 19:
        args[2] = decryptString(-935577660 + -(char) -28229, -935577660 - 25965, (int) key);
        if (state != null) {
          break;
        }
      case 20:
        args[2] = decryptString(-935577660 + -(char) -28228, -935577660 - 29277, (int) key);
    }
    // The chosen format receives the assembled arguments. The exception type, picked by the same
    // grouping, carries the resulting message.
    String message = String.format(format, args);
    RuntimeException exception;
    switch (i) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 21:
      case 22:
      case 23:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
        break;
    }
    throw exception;
  }

  /**
   * Returns the second-pass decode of one table entry, selected by the low 16 bits of classSeed ^
   * salt ^ 0x78e4. The work happens on the first request only, and later calls return the cached
   * string.
   */
  private static String decryptString(int classSeed, int j, int salt) {
    int hash = (classSeed ^ salt ^ 0x78e4) & 0xffff;
    if (decodedCache[hash] == null) {
      char[] chars = strings[hash].toCharArray();

      // The low byte of the entry's first char selects a seed from the fixed table below. The
      // default case covers only 255, because the mask keeps the value between 0 and 255.
      int k1 = chars[0] & 0xff;
      int s1;
      switch (k1) {
        case 0: s1 = 246; break;
        case 1: s1 = 98; break;
        case 2: s1 = 46; break;
        case 3: s1 = 35; break;
        case 4: s1 = 55; break;
        case 5: s1 = 69; break;
        case 6: s1 = 64; break;
        case 7: s1 = 201; break;
        case 8: s1 = 8; break;
        case 9: s1 = 5; break;
        case 10: s1 = 187; break;
        case 11: s1 = 225; break;
        case 12: s1 = 253; break;
        case 13: s1 = 252; break;
        case 14: s1 = 206; break;
        case 15: s1 = 180; break;
        case 16: s1 = 179; break;
        case 17: s1 = 13; break;
        case 18: s1 = 34; break;
        case 19: s1 = 85; break;
        case 20: s1 = 139; break;
        case 21: s1 = 110; break;
        case 22: s1 = 111; break;
        case 23: s1 = 211; break;
        case 24: s1 = 205; break;
        case 25: s1 = 170; break;
        case 26: s1 = 45; break;
        case 27: s1 = 213; break;
        case 28: s1 = 17; break;
        case 29: s1 = 88; break;
        case 30: s1 = 220; break;
        case 31: s1 = 44; break;
        case 32: s1 = 238; break;
        case 33: s1 = 174; break;
        case 34: s1 = 104; break;
        case 35: s1 = 91; break;
        case 36: s1 = 232; break;
        case 37: s1 = 93; break;
        case 38: s1 = 75; break;
        case 39: s1 = 248; break;
        case 40: s1 = 185; break;
        case 41: s1 = 218; break;
        case 42: s1 = 59; break;
        case 43: s1 = 18; break;
        case 44: s1 = 48; break;
        case 45: s1 = 126; break;
        case 46: s1 = 196; break;
        case 47: s1 = 3; break;
        case 48: s1 = 245; break;
        case 49: s1 = 127; break;
        case 50: s1 = 158; break;
        case 51: s1 = 124; break;
        case 52: s1 = 221; break;
        case 53: s1 = 195; break;
        case 54: s1 = 138; break;
        case 55: s1 = 132; break;
        case 56: s1 = 116; break;
        case 57: s1 = 240; break;
        case 58: s1 = 192; break;
        case 59: s1 = 109; break;
        case 60: s1 = 33; break;
        case 61: s1 = 49; break;
        case 62: s1 = 77; break;
        case 63: s1 = 193; break;
        case 64: s1 = 177; break;
        case 65: s1 = 251; break;
        case 66: s1 = 151; break;
        case 67: s1 = 78; break;
        case 68: s1 = 95; break;
        case 69: s1 = 172; break;
        case 70: s1 = 42; break;
        case 71: s1 = 214; break;
        case 72: s1 = 80; break;
        case 73: s1 = 32; break;
        case 74: s1 = 94; break;
        case 75: s1 = 150; break;
        case 76: s1 = 134; break;
        case 77: s1 = 82; break;
        case 78: s1 = 242; break;
        case 79: s1 = 29; break;
        case 80: s1 = 197; break;
        case 81: s1 = 166; break;
        case 82: s1 = 22; break;
        case 83: s1 = 60; break;
        case 84: s1 = 86; break;
        case 85: s1 = 15; break;
        case 86: s1 = 74; break;
        case 87: s1 = 243; break;
        case 88: s1 = 237; break;
        case 89: s1 = 147; break;
        case 90: s1 = 7; break;
        case 91: s1 = 53; break;
        case 92: s1 = 72; break;
        case 93: s1 = 96; break;
        case 94: s1 = 89; break;
        case 95: s1 = 137; break;
        case 96: s1 = 65; break;
        case 97: s1 = 143; break;
        case 98: s1 = 47; break;
        case 99: s1 = 101; break;
        case 100: s1 = 119; break;
        case 101: s1 = 128; break;
        case 102: s1 = 107; break;
        case 103: s1 = 145; break;
        case 104: s1 = 146; break;
        case 105: s1 = 97; break;
        case 106: s1 = 183; break;
        case 107: s1 = 234; break;
        case 108: s1 = 38; break;
        case 109: s1 = 255; break;
        case 110: s1 = 103; break;
        case 111: s1 = 76; break;
        case 112: s1 = 68; break;
        case 113: s1 = 162; break;
        case 114: s1 = 19; break;
        case 115: s1 = 26; break;
        case 116: s1 = 209; break;
        case 117: s1 = 56; break;
        case 118: s1 = 135; break;
        case 119: s1 = 57; break;
        case 120: s1 = 181; break;
        case 121: s1 = 121; break;
        case 122: s1 = 231; break;
        case 123: s1 = 39; break;
        case 124: s1 = 120; break;
        case 125: s1 = 194; break;
        case 126: s1 = 25; break;
        case 127: s1 = 191; break;
        case 128: s1 = 118; break;
        case 129: s1 = 204; break;
        case 130: s1 = 1; break;
        case 131: s1 = 14; break;
        case 132: s1 = 153; break;
        case 133: s1 = 2; break;
        case 134: s1 = 235; break;
        case 135: s1 = 216; break;
        case 136: s1 = 244; break;
        case 137: s1 = 36; break;
        case 138: s1 = 184; break;
        case 139: s1 = 230; break;
        case 140: s1 = 83; break;
        case 141: s1 = 156; break;
        case 142: s1 = 171; break;
        case 143: s1 = 144; break;
        case 144: s1 = 62; break;
        case 145: s1 = 178; break;
        case 146: s1 = 203; break;
        case 147: s1 = 6; break;
        case 148: s1 = 190; break;
        case 149: s1 = 90; break;
        case 150: s1 = 223; break;
        case 151: s1 = 122; break;
        case 152: s1 = 167; break;
        case 153: s1 = 108; break;
        case 154: s1 = 152; break;
        case 155: s1 = 133; break;
        case 156: s1 = 149; break;
        case 157: s1 = 123; break;
        case 158: s1 = 175; break;
        case 159: s1 = 102; break;
        case 160: s1 = 163; break;
        case 161: s1 = 210; break;
        case 162: s1 = 198; break;
        case 163: s1 = 164; break;
        case 164: s1 = 200; break;
        case 165: s1 = 212; break;
        case 166: s1 = 20; break;
        case 167: s1 = 100; break;
        case 168: s1 = 117; break;
        case 169: s1 = 140; break;
        case 170: s1 = 161; break;
        case 171: s1 = 250; break;
        case 172: s1 = 239; break;
        case 173: s1 = 125; break;
        case 174: s1 = 160; break;
        case 175: s1 = 188; break;
        case 176: s1 = 199; break;
        case 177: s1 = 169; break;
        case 178: s1 = 129; break;
        case 179: s1 = 67; break;
        case 180: s1 = 131; break;
        case 181: s1 = 51; break;
        case 182: s1 = 247; break;
        case 183: s1 = 0; break;
        case 184: s1 = 227; break;
        case 185: s1 = 92; break;
        case 186: s1 = 241; break;
        case 187: s1 = 84; break;
        case 188: s1 = 141; break;
        case 189: s1 = 27; break;
        case 190: s1 = 50; break;
        case 191: s1 = 114; break;
        case 192: s1 = 215; break;
        case 193: s1 = 219; break;
        case 194: s1 = 186; break;
        case 195: s1 = 31; break;
        case 196: s1 = 105; break;
        case 197: s1 = 142; break;
        case 198: s1 = 37; break;
        case 199: s1 = 159; break;
        case 200: s1 = 189; break;
        case 201: s1 = 41; break;
        case 202: s1 = 30; break;
        case 203: s1 = 130; break;
        case 204: s1 = 99; break;
        case 205: s1 = 28; break;
        case 206: s1 = 202; break;
        case 207: s1 = 21; break;
        case 208: s1 = 58; break;
        case 209: s1 = 70; break;
        case 210: s1 = 224; break;
        case 211: s1 = 173; break;
        case 212: s1 = 12; break;
        case 213: s1 = 233; break;
        case 214: s1 = 136; break;
        case 215: s1 = 63; break;
        case 216: s1 = 254; break;
        case 217: s1 = 168; break;
        case 218: s1 = 165; break;
        case 219: s1 = 207; break;
        case 220: s1 = 61; break;
        case 221: s1 = 155; break;
        case 222: s1 = 71; break;
        case 223: s1 = 182; break;
        case 224: s1 = 228; break;
        case 225: s1 = 87; break;
        case 226: s1 = 11; break;
        case 227: s1 = 10; break;
        case 228: s1 = 24; break;
        case 229: s1 = 106; break;
        case 230: s1 = 229; break;
        case 231: s1 = 16; break;
        case 232: s1 = 40; break;
        case 233: s1 = 112; break;
        case 234: s1 = 113; break;
        case 235: s1 = 222; break;
        case 236: s1 = 226; break;
        case 237: s1 = 79; break;
        case 238: s1 = 157; break;
        case 239: s1 = 52; break;
        case 240: s1 = 115; break;
        case 241: s1 = 217; break;
        case 242: s1 = 54; break;
        case 243: s1 = 73; break;
        case 244: s1 = 81; break;
        case 245: s1 = 176; break;
        case 246: s1 = 43; break;
        case 247: s1 = 66; break;
        case 248: s1 = 208; break;
        case 249: s1 = 148; break;
        case 250: s1 = 9; break;
        case 251: s1 = 154; break;
        case 252: s1 = 249; break;
        case 253: s1 = 23; break;
        case 254: s1 = 4; break;
        default: s1 = 236; break;
      }
      // j ^ salt supplies two bytes. The low byte seeds the even positions and the next byte seeds
      // the odd positions, each reduced by the table seed modulo 256.
      int mixed = j ^ salt;
      int r1 = (mixed & 0xff) - s1;
      // Wraps a negative difference back into 0–255. For example, 16 − 20 = −4 becomes 252.
      if (r1 < 0) {
        r1 += 256;
      }
      int r2 = ((mixed & 0xffff) >>> 8) - s1;
      if (r2 < 0) {
        r2 += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if ((i % 2) == 0) {
          chars[i] = (char) (chars[i] ^ r1);
          // The register is rotated right by 3 within eight bits and then XORed with the char just
          // decoded, so each later key byte depends on the earlier output.
          r1 = ((r1 >>> 3 | r1 << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ r2);
          r2 = ((r2 >>> 3 | r2 << 5) ^ chars[i]) & 0xff;
        }
      }
      // Stored interned, so repeated lookups of the same index return the identical String
      // instance.
      decodedCache[hash] = new String(chars).intern();
    }

    return decodedCache[hash];
  }

  /**
   * Throws any Throwable without declaring it, because T is inferred as an unchecked type at each
   * call site. The RuntimeException return type lets callers write throw sneakyThrow(...) so the
   * compiler treats the path as ending, though the method never returns normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
