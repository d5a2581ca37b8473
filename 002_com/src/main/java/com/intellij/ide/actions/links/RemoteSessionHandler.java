/*
 * Builds link entries for a list item and sends a remote action request, then writes the outcome
 * back into keyed slots on this instance. The constructor derives per-purpose keys from the action
 * id by XOR, creates a RemoteActionService and then invokes the key-reassembling setup routine.
 * Setup reads presentations from a source, joins their primary and secondary links, and records
 * link items with an external-link icon, plus boolean and null values, through keyed calls on this
 * instance; a runtime flag and a check decide whether the final items are added. run() chooses a
 * target list, records state, and under a lock hands the targets to the service and attaches a
 * callback that stores either a converted result or an error message. Most field and method
 * accesses go through ReflectionTable lookups keyed by constants and derived longs, and text
 * arguments come from decodeString over a table built when the class loads.
 */
package com.intellij.ide.actions.links;

import com.intellij.icons.AllIcons;
import com.intellij.ide.codewithme.proxy.ClientSession;
import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.confirm.ActionPresentation;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.confirm.RemoteActionService;
import com.intellij.ide.actions.ActionContext;
import com.intellij.ide.actions.ActionContext2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as a ListItemHandler on top of AbstractSurvey; all shared state lives in fields that are
 * read and written through ReflectionTable lookups rather than by name.
 */
public final class RemoteSessionHandler extends AbstractSurvey implements ListItemHandler {

  /**
   * Assigned once in the constructor, inside the try block, before the service is built.
   */
  private final @NotNull Executor executor;
  private @NotNull RemoteActionService sessionState;

  /**
   * Derives three keys from actionId: one for the superclass, one split into parts for the
   * service, and one split into parts for the setup call. Any Throwable raised while building or
   * connecting leaves the constructor unchecked through rethrow.
   */
  public RemoteSessionHandler(
    final @NotNull long actionId,
    final @NotNull ActionContext actionContext,
    final @NotNull ActionContext2 actionContext2,
    final @NotNull ActionNameResolver nameResolver,
    final @NotNull ClientSession session,
    final @NotNull Executor executor,
    final @NotNull LicenseContext licenseContext
  )
  {
    // The superclass receives actionId XORed with a fixed constant instead of the raw id, so it
    // gets its own key for its keyed calls.
    super(actionContext, actionContext2, nameResolver, session, actionId ^ 0x5eaf7ed57a3L, licenseContext);
    // the keys are split into (short, short, int) triples for the calls below
    long serviceKey = actionId ^ 0x11749edf6362L;
    // Splits the 64-bit key into its top 16 bits, the next 16 bits and the low 32 bits; for a key
    // 0x0001000200000003 the parts are 1, 2 and 3. connect reassembles them with the inverse
    // shifts.
    int serviceKeyHigh = (int) (serviceKey >>> 48);
    // Shifting left 16 drops the top 16 bits, and the unsigned shift right 48 then leaves only
    // bits 32 to 47 of the original key.
    int serviceKeyMiddle = (int) (serviceKey << 16 >>> 48);
    // Shifting left and then unsigned right by 32 keeps the low 32 bits; the int cast keeps them
    // exactly, even when bit 31 makes the int negative.
    int serviceKeyLow = (int) (serviceKey << 32 >>> 32);
    // Split the same way as serviceKey; the three parts become the arguments of the reflective
    // setup call below.
    long connectKey = actionId ^ 0x3b18f718df0dL;
    int connectKeyHigh = (int) (connectKey >>> 48);
    int connectKeyMiddle = (int) (connectKey << 16 >>> 48);
    int connectKeyLow = (int) (connectKey << 32 >>> 32);
    // One try wraps the whole constructor, so exceptions from the service constructor, the field
    // write and the reflective call all reach the same rethrow.
    try {
      this.executor = executor;
      // The short casts keep only 16 bits of each part, so a top part of 0x8000 or more becomes a
      // negative short; the service's argument order interleaves the key parts with the session,
      // resolver and context.
      RemoteActionService service = new RemoteActionService((short) serviceKeyHigh, session, (short) serviceKeyMiddle, nameResolver, actionContext2, serviceKeyLow);
      // fields and methods are reached through the reflection table by key
      com.jetbrains.codeWithMe.model.ReflectionTable.field(4833068648578535661L, actionId).set(this, service);
      // Packs the connect-key parts in the (short, short, int) order that connect declares,
      // matching the split done just above.
      Object[] args = com.jetbrains.codeWithMe.model.ReflectionTable.args((short) connectKeyHigh, (short) connectKeyMiddle, connectKeyLow);
      // The method is looked up by a constant combined with actionId and invoked on this, so it
      // runs only after the service has been stored in its field by the preceding write.
      Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(4832664863567274436L, actionId);
      try {
        // Method.invoke wraps anything the target throws in InvocationTargetException; the catch
        // below unwraps it, so callers see the target's own exception rather than the reflective
        // wrapper.
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      // rethrow lets checked exceptions leave a constructor that declares none; it never returns,
      // so the throw keyword here only satisfies the compiler.
      throw rethrow(undeclared);
    }
  }

  /**
   * Reassembles the 64-bit key from its three parts, derives per-call keys from it, and then
   * records up to three link items, plus boolean and null values, through one keyed method on
   * this. The title item is always written; the item holding joined primary links and the item
   * holding joined secondary links depend on the flag and on a check, and an early return skips
   * the secondary item.
   */
  private void connect(final short keyHigh,
                       final short keyMiddle,
                       final int   keyLow
  )
  {
    try {
      // Inverse of the constructor's split: the short is sign-extended to long, but shifting left
      // 48 discards the extension bits. For the middle part, keyMiddle = -1 becomes
      // 0xFFFF000000000000 after the left shift and 0x0000FFFF00000000 after the unsigned right
      // shift by 16, which clears the sign bits. Parts 1, 2 and 3 rebuild 0x0001000200000003.
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      // Each derived key XORs the rebuilt key with its own constant; formatKey goes with text
      // lookups, itemKey goes into every RemoteLinkItem, putKey goes into every slot write,
      // listKey goes into the item reads and checkKey goes into the enablement check.
      long formatKey = key ^ 0x538420f000c8L;
      long itemKey = key ^ 0xa5047a76bc9L;
      long putKey = key ^ 0x76d8cd759869L;
      long listKey = key ^ 0xbda8230c91aL;
      long checkKey = key ^ 0x2768d559509dL;
      // Read once at entry and copied to a local variable, so every decision later in this call
      // sees the same value even if the source changes meanwhile.
      boolean flag = RuntimeFlags.isEnabled();
      // A static field value is fetched (get with a null target) and serves as the slot into which
      // the first item is written.
      Object slot = com.jetbrains.codeWithMe.model.ReflectionTable.field(-7197040920858702017L, key).get(null);
      // The static text call receives a decoded string, formatKey and an empty Object array as its
      // trailing variable arguments; its result is cast to String at the invoke site.
      Object[] args = com.jetbrains.codeWithMe.model.ReflectionTable.args(decodeString(833211990 - 19416, 833211990 - 17448, (int) key), formatKey, new Object[0]);
      Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7020496719269789445L, key);
      String title;
      try {
        title = (String) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The first item pairs the fetched title with the external-link arrow icon and a second
      // decoded string in the link position, and it is written into the slot by an instance method
      // on this together with putKey.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(slot,
          new RemoteLinkItem(title, AllIcons.Ide.External_link_arrow, decodeString(833211990 - 19415, -833211990 - -9425, (int) key), itemKey),
          putKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The same instance method is called with a different static slot and Boolean false; this
      // slot is written again with true later in this method, but only on the enabled path.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-7197142763566181432L, key).get(null), Boolean.valueOf(false), putKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The source object is read from a field of this and asked for its items with listKey; the
      // same chain is repeated later for the secondary links instead of reusing this result.
      Object source = com.jetbrains.codeWithMe.model.ReflectionTable.field(-7095828950933431773L, key).get(this);
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(listKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7201148979145998616L, key);
      Object items;
      try {
        items = method.invoke(source, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(items);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7088347229510663594L, key);
      Object stream;
      try {
        // A static call turns the items into an object that is then mapped and combined; each
        // reflective result is kept as Object until the final cast to String.
        stream = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Each presentation is mapped to its primary link; the secondary pass below uses
      // getSecondaryLink through the same three calls.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args((Function<ActionPresentation, String>) ActionPresentation::getPrimaryLink);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7088103929576190529L, key);
      Object mapped;
      try {
        mapped = method.invoke(stream, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The combining call receives only the empty string, and its result is cast to String to
      // form the link text of the second item.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args("");
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7142036756915242562L, key);
      Object joined;
      try {
        joined = method.invoke(mapped, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String primaryLinks = (String) joined;
      // A break out of this labelled block skips to the secondary-link section, while a return
      // inside it ends connect without adding the secondary item.
      setup: {
        try {
          // The second item reuses the icon and itemKey but takes its link text from the joined
          // primary links and gets its own title and slot.
          Object linkSlot = com.jetbrains.codeWithMe.model.ReflectionTable.field(-7196908122912325773L, key).get(null);
          args = com.jetbrains.codeWithMe.model.ReflectionTable.args(decodeString(833211990 - 19418, -833211990 - 5025, (int) key), formatKey, new Object[0]);
          method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7020496719269789445L, key);
          String linkTitle;
          try {
            linkTitle = (String) method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          args = com.jetbrains.codeWithMe.model.ReflectionTable.args(linkSlot,
              new RemoteLinkItem(linkTitle, AllIcons.Ide.External_link_arrow, primaryLinks, itemKey), putKey);
          method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
          try {
            method.invoke(this, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Same field key as the true-write in the second try block, so on the enabled path this
          // false is overwritten; on every other path it stays false.
          args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-7196988693310393638L, key).get(null), Boolean.valueOf(false), putKey);
          method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
          try {
            method.invoke(this, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // This slot is cleared with null here and is the same slot (same field key) that later
          // receives the secondary item, so when connect returns early the slot stays null.
          args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-7196818061769855028L, key).get(null), null, putKey);
          method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
          try {
            method.invoke(this, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Decision trace: keyHigh >= 0 with flag true breaks out and skips the true-write;
          // keyHigh >= 0 with flag false asks the check, and false returns while true writes true
          // and continues; keyHigh < 0 with flag true writes true, while flag false returns.
          boolean enabled = flag;
          // keyHigh is the top 16 bits of the key as a signed short, so this test is the sign of
          // bit 63 of the rebuilt key.
          if (keyHigh >= 0) {
            if (enabled) {
              break setup;
            }
            args = com.jetbrains.codeWithMe.model.ReflectionTable.args(checkKey);
            method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7079695416257378946L, key);
            try {
              // The check result is cast to Boolean and unboxed, so a null result would raise
              // NullPointerException, which the outer catch then rethrows.
              enabled = (Boolean) method.invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // Here a false value ends connect before the secondary item, leaving the slot cleared to
          // null above.
          if (!enabled) {
            return;
          }
        } catch (IllegalArgumentException e) {
          throw unwrap(e);
        }
        try {
          // Writes true into the slot that was set to false above, since both calls use the same
          // field key; the break then moves on to the secondary links.
          args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-7196988693310393638L, key).get(null), Boolean.valueOf(true), putKey);
          method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
          try {
            method.invoke(this, args);
            break setup;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IllegalArgumentException e) {
          throw unwrap(e);
        }
      }
      // The same static slot that was cleared to null inside the setup block now receives the
      // secondary item.
      Object secondarySlot = com.jetbrains.codeWithMe.model.ReflectionTable.field(-7196818061769855028L, key).get(null);
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(decodeString(833211990 - 19417, -833211990 - -2518, (int) key), formatKey, new Object[0]);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7020496719269789445L, key);
      String secondaryTitle;
      try {
        secondaryTitle = (String) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Icon icon = AllIcons.Ide.External_link_arrow;
      // The source field and listKey are read again rather than reusing the earlier items, so the
      // secondary links come from a fresh read of the source.
      Object secondarySource = com.jetbrains.codeWithMe.model.ReflectionTable.field(-7095828950933431773L, key).get(this);
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(listKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7201148979145998616L, key);
      Object secondaryItems;
      try {
        secondaryItems = method.invoke(secondarySource, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(secondaryItems);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7088347229510663594L, key);
      Object secondaryStream;
      try {
        secondaryStream = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Maps each presentation to its secondary link; the combining call and the String cast
      // follow as in the primary pass.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args((Function<ActionPresentation, String>) ActionPresentation::getSecondaryLink);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7088103929576190529L, key);
      Object secondaryMapped;
      try {
        secondaryMapped = method.invoke(secondaryStream, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args("");
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7142036756915242562L, key);
      Object secondaryJoined;
      try {
        secondaryJoined = method.invoke(secondaryMapped, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The secondary item shares the primary items' icon and itemKey but takes the joined
      // secondary links as its link text; the return that follows ends connect normally.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(secondarySlot,
          new RemoteLinkItem(secondaryTitle, icon, (String) secondaryJoined, itemKey), putKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-7077719485147339122L, key);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      // As in the constructor, any Throwable from this method leaves it unchecked.
      throw rethrow(undeclared);
    }
  }

  /**
   * Uses a fixed key, not one from actionId, so every call of run derives the same per-call keys.
   * It picks the target list, reports an enablement value, fills one slot, and then, while holding
   * a lock, asks the service for a result holder and registers a completion callback on it.
   */
  @Override
  public void run() {
    try {
      long key = 56178739308753L;
      long checkKey = key ^ 0x3835f78fdf35L;
      long stateKey = key ^ 0x6089bee1d9f3L;
      long putKey = key ^ 0x16d6dd10ef4eL;
      long requestKey = key ^ 0x27ee2260ac6cL;
      // Split into 16, 16 and 32 bits exactly as in the constructor; the parts become the first
      // three arguments of the service request.
      int requestKeyHigh = (int) (requestKey >>> 48);
      int requestKeyMiddle = (int) (requestKey << 16 >>> 48);
      int requestKeyLow = (int) (requestKey << 32 >>> 32);
      List targets;
      // targets is definitely assigned on both exits of this block: by the break after the
      // decoded-string lookup, or by the no-argument fallback after it.
      select: {
        try {
          Object[] args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-1496887465406356241L, key).get(null), checkKey);
          Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1540712908170671165L, key);
          Object result;
          try {
            // An instance check with a static field and checkKey; its Boolean result picks the
            // list source, and a null result would fail on unboxing.
            result = method.invoke(this, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if ((Boolean) result) {
            // When the check passes, the target list comes from a static call whose only argument
            // is a decoded string.
            args = com.jetbrains.codeWithMe.model.ReflectionTable.args(decodeString(567139890 - (char) -5931, -567008820 + -(char) -8672, (int) key));
            method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1543355601134355798L, key);
            try {
              targets = (List) method.invoke(null, args);
              break select;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (IllegalArgumentException e) {
          throw unwrap(e);
        }
        // Reached when the check returns false; the list then comes from a static call with no
        // arguments.
        Object[] args = com.jetbrains.codeWithMe.model.ReflectionTable.noArgs();
        Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1625043451318457732L, key);
        try {
          targets = (List) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The same check method is called again, now with a different static field, and its outcome
      // is passed on rather than branched on.
      Object[] args = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(-1497366731023301123L, key).get(null), checkKey);
      Method method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1540712908170671165L, key);
      Object enabled;
      try {
        enabled = method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Passes that outcome as a Boolean together with stateKey to a static method; its result is
      // ignored.
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args((Boolean) enabled, stateKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1546196358547134277L, key);
      try {
        method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The slot and the value both come from static sources, and the write uses putKey through an
      // instance method on this.
      Object slot = com.jetbrains.codeWithMe.model.ReflectionTable.field(-1531517520540906411L, key).get(null);
      args = com.jetbrains.codeWithMe.model.ReflectionTable.noArgs();
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1537501084919772641L, key);
      Object value;
      try {
        value = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.ReflectionTable.args(slot, value, putKey);
      method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1521790412580466263L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The lock is the object held in a field of this typed as ActionNameResolver; the service
      // request and the callback registration both happen while it is held, so other code locking
      // the same object cannot interleave with them.
      synchronized ((ActionNameResolver) com.jetbrains.codeWithMe.model.ReflectionTable.field(-1539688858561843964L, key)
          .get(this)) {
        // The service instance is read from a field of this and asked for a result holder, using
        // the request-key parts and the chosen targets.
        Object service = com.jetbrains.codeWithMe.model.ReflectionTable.field(-1497207995876738873L, key).get(this);
        args = com.jetbrains.codeWithMe.model.ReflectionTable.args((short) requestKeyHigh, (short) requestKeyMiddle, requestKeyLow, targets);
        method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1497859920926019856L, key);
        Object future;
        try {
          future = method.invoke(service, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The callback takes (result, error); it is passed with a second value read from a field
        // of this, and both go to a method called on the returned object.
        args = com.jetbrains.codeWithMe.model.ReflectionTable.args((BiConsumer<com.intellij.jba.result.ActionResult, Throwable>) (result, error) -> {
          try {
            // The callback keeps its own fixed key and derived keys, separate from run's.
            long callbackKey = 52233358030312L;
            long clearKey = callbackKey ^ 0x244e57e60455L;
            long notifyKey = callbackKey ^ 0x7f1e16cabb2fL;
            long storeKey = callbackKey ^ 0xa4f7a1c3277L;
            long resetKey = callbackKey ^ 0x2a34edc1e55L;
            long errorKey = callbackKey ^ 0x672dfce7bcafL;
            boolean flag = RuntimeFlags.isEnabled();
            // Trace: flag true jumps straight to the error-message step; a non-null error goes to
            // the failure block, which stores a converted null and then falls through to the
            // message step; otherwise the success steps run and the callback returns.
            finish: {
              failed: {
                try {
                  if (flag) {
                    break finish;
                  }
                  if (error != null) {
                    break failed;
                  }
                } catch (IllegalArgumentException e) {
                  throw unwrap(e);
                }
                try {
                  // On success, a static call with clearKey runs first, then a notify call on
                  // this; the converted result is stored only after both.
                  Object[] callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(clearKey);
                  Method callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(3891144664698988920L, callbackKey);
                  try {
                    callMethod.invoke(null, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(4004920024895677106L, callbackKey).get(null), notifyKey);
                  callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4004442997136366992L, callbackKey);
                  try {
                    callMethod.invoke(this, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // The result slot field has the same key as the one in the failure block, so on
                  // success it gets the converted result and on failure the converted null.
                  Object resultSlot = com.jetbrains.codeWithMe.model.ReflectionTable.field(4001422380127981932L, callbackKey).get(null);
                  callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(result);
                  callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4006254198190008419L, callbackKey);
                  Object converted;
                  try {
                    converted = callMethod.invoke(null, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(resultSlot, converted, storeKey);
                  callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4024141326106168464L, callbackKey);
                  try {
                    callMethod.invoke(this, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // Writes null into the same slot that the error path fills with a message, so a
                  // success clears any earlier error text.
                  callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(com.jetbrains.codeWithMe.model.ReflectionTable.field(4007941024797173919L, callbackKey).get(null), null, resetKey);
                  callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4004586863250017884L, callbackKey);
                  try {
                    callMethod.invoke(this, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (flag) {
                    break failed;
                  }
                  return;
                } catch (IllegalArgumentException e) {
                  throw unwrap(e);
                }
              }
              try {
                // On failure, the converter is called with null, and the result slot receives
                // whatever it returns for null.
                Object resultSlot = com.jetbrains.codeWithMe.model.ReflectionTable.field(4001422380127981932L, callbackKey).get(null);
                Object[] callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(null);
                Method callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4006254198190008419L, callbackKey);
                Object converted;
                try {
                  converted = callMethod.invoke(null, callArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(resultSlot, converted, storeKey);
                callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4024141326106168464L, callbackKey);
                try {
                  callMethod.invoke(this, callArgs);
                  break finish;
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (IllegalArgumentException e) {
                throw unwrap(e);
              }
            }
            // Reached on failure, or directly when the flag is true; the message is built from
            // errorKey and the error, which is null on the flag-only route.
            Object errorSlot = com.jetbrains.codeWithMe.model.ReflectionTable.field(4007941024797173919L, callbackKey).get(null);
            Object[] callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(errorKey, error);
            Method callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4004478050725841235L, callbackKey);
            Object message;
            try {
              message = callMethod.invoke(null, callArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The message is stored with storeKey through the same instance method the result
            // writes use, and the callback then returns.
            callArgs = com.jetbrains.codeWithMe.model.ReflectionTable.args(errorSlot, message, storeKey);
            callMethod = com.jetbrains.codeWithMe.model.ReflectionTable.method(4024141326106168464L, callbackKey);
            try {
              callMethod.invoke(this, callArgs);
              return;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable undeclared) {
            // Exceptions thrown inside the callback escape unchecked to whatever invokes it, not
            // to run.
            throw rethrow(undeclared);
          }
        }, com.jetbrains.codeWithMe.model.ReflectionTable.field(-1496598416273386685L, key).get(this));
        method = com.jetbrains.codeWithMe.model.ReflectionTable.method(-1537952357815431510L, key);
        try {
          method.invoke(future, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns its argument unchanged; every catch site throws the value it returns.
   */
  private static IllegalArgumentException unwrap(IllegalArgumentException e) {
    return e;
  }

  /**
   * Holds the 14 raw entries produced by the static initializer; decodeString turns one entry into
   * text on first use.
   */
  private static final String[] stringTable;
  /**
   * Caches each decoded entry by the same index, so each one is decoded once per cache slot and
   * then reused.
   */
  private static final String[] stringCache;

  static {
    // Room for 14 chunks; count advances by one for each chunk, across both blocks.
    String[] decoded = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first chunk's length is given as a char constant; each later length is the char that
    // comes right after the previous chunk.
    char chunkLength = '%';
    int offset = -1;
    int key = 17;
    boolean lastBlock = false;
    // two packed blocks, each a run of chunks prefixed by their length
    while (true) {
      // Starting from -1, the increment points at the first chunk's characters; for later chunks
      // it steps past the length char.
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mix;
        // The mask depends on the position modulo 7 and on the block key.
        switch (index % 7) {
          case 0:
            mix = 60;
            break;
          case 1:
            mix = 23;
            break;
          case 2:
            mix = 27;
            break;
          case 3:
            mix = 68;
            break;
          case 4:
            mix = 38;
            break;
          case 5:
            mix = 99;
            break;
          default:
            mix = 16;
            break;
        }
        // Worked case: with block key 17 at position 8, 8 % 7 = 1 selects 23, and 17 ^ 23 = 6, so
        // that character is XORed with 6.
        chars[index] = (char) (chars[index] ^ (key ^ mix));
        index++;
      } while (index < chars.length);
      // Each chunk is interned and stored at the next index in order.
      decoded[count++] = new String(chars).intern();
      // Moves past the chunk just read; when data remains, the char at the new offset gives the
      // next chunk's length.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0018';
      offset = -1;
      key = 87;
      lastBlock = true;
    }
    // The decoded chunks become the table, and the cache starts with every entry null.
    stringTable = decoded;
    stringCache = new String[14];
  }

  /**
   * Picks a table entry from index and salt, and builds two rolling byte keys from seed and salt,
   * offset by a value tied to the entry's first char. It decodes even and odd positions with
   * separate keys, then caches the interned result.
   */
  private static String decodeString(int index, int seed, int salt) {
    // The slot is the low 16 bits of index ^ salt ^ 0x1d88; it must fall in 0..13, or the array
    // access throws ArrayIndexOutOfBoundsException.
    int  key = (index ^ salt ^ 0x1d88) & 0xFFFF;
    if (stringCache[key] == null) {
      char[] mask = stringTable[key].toCharArray();
      int xor;
      // The low 8 bits of the entry's first char select the offset; cases 0 to 254 are listed and
      // default covers 255, so every byte value gets one.
      switch (mask[0] & 0xFF) {
        case 0: {
          xor = 147;
          break;
        }
        case 1: {
          xor = 175;
          break;
        }
        case 2: {
          xor = 217;
          break;
        }
        case 3: {
          xor = 249;
          break;
        }
        case 4: {
          xor = 187;
          break;
        }
        case 5: {
          xor = 98;
          break;
        }
        case 6: {
          xor = 214;
          break;
        }
        case 7: {
          xor = 9;
          break;
        }
        case 8: {
          xor = 255;
          break;
        }
        case 9: {
          xor = 10;
          break;
        }
        case 10: {
          xor = 146;
          break;
        }
        case 11: {
          xor = 145;
          break;
        }
        case 12: {
          xor = 205;
          break;
        }
        case 13: {
          xor = 236;
          break;
        }
        case 14: {
          xor = 60;
          break;
        }
        case 15: {
          xor = 142;
          break;
        }
        case 16: {
          xor = 94;
          break;
        }
        case 17: {
          xor = 242;
          break;
        }
        case 18: {
          xor = 248;
          break;
        }
        case 19: {
          xor = 153;
          break;
        }
        case 20: {
          xor = 99;
          break;
        }
        case 21: {
          xor = 38;
          break;
        }
        case 22: {
          xor = 167;
          break;
        }
        case 23: {
          xor = 125;
          break;
        }
        case 24: {
          xor = 250;
          break;
        }
        case 25: {
          xor = 115;
          break;
        }
        case 26: {
          xor = 117;
          break;
        }
        case 27: {
          xor = 137;
          break;
        }
        case 28: {
          xor = 121;
          break;
        }
        case 29: {
          xor = 101;
          break;
        }
        case 30: {
          xor = 89;
          break;
        }
        case 31: {
          xor = 202;
          break;
        }
        case 32: {
          xor = 234;
          break;
        }
        case 33: {
          xor = 2;
          break;
        }
        case 34: {
          xor = 19;
          break;
        }
        case 35: {
          xor = 7;
          break;
        }
        case 36: {
          xor = 183;
          break;
        }
        case 37: {
          xor = 44;
          break;
        }
        case 38: {
          xor = 237;
          break;
        }
        case 39: {
          xor = 66;
          break;
        }
        case 40: {
          xor = 26;
          break;
        }
        case 41: {
          xor = 13;
          break;
        }
        case 42: {
          xor = 156;
          break;
        }
        case 43: {
          xor = 182;
          break;
        }
        case 44: {
          xor = 152;
          break;
        }
        case 45: {
          xor = 58;
          break;
        }
        case 46: {
          xor = 163;
          break;
        }
        case 47: {
          xor = 241;
          break;
        }
        case 48: {
          xor = 213;
          break;
        }
        case 49: {
          xor = 79;
          break;
        }
        case 50: {
          xor = 171;
          break;
        }
        case 51: {
          xor = 215;
          break;
        }
        case 52: {
          xor = 165;
          break;
        }
        case 53: {
          xor = 91;
          break;
        }
        case 54: {
          xor = 252;
          break;
        }
        case 55: {
          xor = 111;
          break;
        }
        case 56: {
          xor = 127;
          break;
        }
        case 57: {
          xor = 5;
          break;
        }
        case 58: {
          xor = 90;
          break;
        }
        case 59: {
          xor = 3;
          break;
        }
        case 60: {
          xor = 31;
          break;
        }
        case 61: {
          xor = 174;
          break;
        }
        case 62: {
          xor = 8;
          break;
        }
        case 63: {
          xor = 161;
          break;
        }
        case 64: {
          xor = 80;
          break;
        }
        case 65: {
          xor = 0;
          break;
        }
        case 66: {
          xor = 29;
          break;
        }
        case 67: {
          xor = 64;
          break;
        }
        case 68: {
          xor = 149;
          break;
        }
        case 69: {
          xor = 135;
          break;
        }
        case 70: {
          xor = 223;
          break;
        }
        case 71: {
          xor = 54;
          break;
        }
        case 72: {
          xor = 15;
          break;
        }
        case 73: {
          xor = 191;
          break;
        }
        case 74: {
          xor = 162;
          break;
        }
        case 75: {
          xor = 63;
          break;
        }
        case 76: {
          xor = 82;
          break;
        }
        case 77: {
          xor = 109;
          break;
        }
        case 78: {
          xor = 198;
          break;
        }
        case 79: {
          xor = 11;
          break;
        }
        case 80: {
          xor = 119;
          break;
        }
        case 81: {
          xor = 247;
          break;
        }
        case 82: {
          xor = 148;
          break;
        }
        case 83: {
          xor = 245;
          break;
        }
        case 84: {
          xor = 57;
          break;
        }
        case 85: {
          xor = 194;
          break;
        }
        case 86: {
          xor = 43;
          break;
        }
        case 87: {
          xor = 39;
          break;
        }
        case 88: {
          xor = 55;
          break;
        }
        case 89: {
          xor = 4;
          break;
        }
        case 90: {
          xor = 232;
          break;
        }
        case 91: {
          xor = 124;
          break;
        }
        case 92: {
          xor = 235;
          break;
        }
        case 93: {
          xor = 208;
          break;
        }
        case 94: {
          xor = 195;
          break;
        }
        case 95: {
          xor = 103;
          break;
        }
        case 96: {
          xor = 170;
          break;
        }
        case 97: {
          xor = 166;
          break;
        }
        case 98: {
          xor = 12;
          break;
        }
        case 99: {
          xor = 27;
          break;
        }
        case 100: {
          xor = 67;
          break;
        }
        case 101: {
          xor = 179;
          break;
        }
        case 102: {
          xor = 42;
          break;
        }
        case 103: {
          xor = 164;
          break;
        }
        case 104: {
          xor = 154;
          break;
        }
        case 105: {
          xor = 116;
          break;
        }
        case 106: {
          xor = 160;
          break;
        }
        case 107: {
          xor = 133;
          break;
        }
        case 108: {
          xor = 176;
          break;
        }
        case 109: {
          xor = 70;
          break;
        }
        case 110: {
          xor = 219;
          break;
        }
        case 111: {
          xor = 83;
          break;
        }
        case 112: {
          xor = 61;
          break;
        }
        case 113: {
          xor = 71;
          break;
        }
        case 114: {
          xor = 87;
          break;
        }
        case 115: {
          xor = 143;
          break;
        }
        case 116: {
          xor = 104;
          break;
        }
        case 117: {
          xor = 211;
          break;
        }
        case 118: {
          xor = 28;
          break;
        }
        case 119: {
          xor = 134;
          break;
        }
        case 120: {
          xor = 75;
          break;
        }
        case 121: {
          xor = 246;
          break;
        }
        case 122: {
          xor = 204;
          break;
        }
        case 123: {
          xor = 185;
          break;
        }
        case 124: {
          xor = 216;
          break;
        }
        case 125: {
          xor = 122;
          break;
        }
        case 126: {
          xor = 210;
          break;
        }
        case 127: {
          xor = 18;
          break;
        }
        case 128: {
          xor = 52;
          break;
        }
        case 129: {
          xor = 35;
          break;
        }
        case 130: {
          xor = 78;
          break;
        }
        case 131: {
          xor = 230;
          break;
        }
        case 132: {
          xor = 132;
          break;
        }
        case 133: {
          xor = 34;
          break;
        }
        case 134: {
          xor = 14;
          break;
        }
        case 135: {
          xor = 188;
          break;
        }
        case 136: {
          xor = 168;
          break;
        }
        case 137: {
          xor = 1;
          break;
        }
        case 138: {
          xor = 238;
          break;
        }
        case 139: {
          xor = 51;
          break;
        }
        case 140: {
          xor = 129;
          break;
        }
        case 141: {
          xor = 46;
          break;
        }
        case 142: {
          xor = 22;
          break;
        }
        case 143: {
          xor = 197;
          break;
        }
        case 144: {
          xor = 85;
          break;
        }
        case 145: {
          xor = 107;
          break;
        }
        case 146: {
          xor = 30;
          break;
        }
        case 147: {
          xor = 126;
          break;
        }
        case 148: {
          xor = 128;
          break;
        }
        case 149: {
          xor = 141;
          break;
        }
        case 150: {
          xor = 150;
          break;
        }
        case 151: {
          xor = 105;
          break;
        }
        case 152: {
          xor = 229;
          break;
        }
        case 153: {
          xor = 157;
          break;
        }
        case 154: {
          xor = 218;
          break;
        }
        case 155: {
          xor = 244;
          break;
        }
        case 156: {
          xor = 20;
          break;
        }
        case 157: {
          xor = 169;
          break;
        }
        case 158: {
          xor = 47;
          break;
        }
        case 159: {
          xor = 233;
          break;
        }
        case 160: {
          xor = 23;
          break;
        }
        case 161: {
          xor = 81;
          break;
        }
        case 162: {
          xor = 123;
          break;
        }
        case 163: {
          xor = 228;
          break;
        }
        case 164: {
          xor = 41;
          break;
        }
        case 165: {
          xor = 72;
          break;
        }
        case 166: {
          xor = 45;
          break;
        }
        case 167: {
          xor = 118;
          break;
        }
        case 168: {
          xor = 231;
          break;
        }
        case 169: {
          xor = 159;
          break;
        }
        case 170: {
          xor = 172;
          break;
        }
        case 171: {
          xor = 25;
          break;
        }
        case 172: {
          xor = 193;
          break;
        }
        case 173: {
          xor = 112;
          break;
        }
        case 174: {
          xor = 158;
          break;
        }
        case 175: {
          xor = 32;
          break;
        }
        case 176: {
          xor = 192;
          break;
        }
        case 177: {
          xor = 88;
          break;
        }
        case 178: {
          xor = 62;
          break;
        }
        case 179: {
          xor = 16;
          break;
        }
        case 180: {
          xor = 240;
          break;
        }
        case 181: {
          xor = 120;
          break;
        }
        case 182: {
          xor = 227;
          break;
        }
        case 183: {
          xor = 69;
          break;
        }
        case 184: {
          xor = 222;
          break;
        }
        case 185: {
          xor = 24;
          break;
        }
        case 186: {
          xor = 92;
          break;
        }
        case 187: {
          xor = 144;
          break;
        }
        case 188: {
          xor = 206;
          break;
        }
        case 189: {
          xor = 155;
          break;
        }
        case 190: {
          xor = 199;
          break;
        }
        case 191: {
          xor = 37;
          break;
        }
        case 192: {
          xor = 113;
          break;
        }
        case 193: {
          xor = 110;
          break;
        }
        case 194: {
          xor = 186;
          break;
        }
        case 195: {
          xor = 251;
          break;
        }
        case 196: {
          xor = 196;
          break;
        }
        case 197: {
          xor = 224;
          break;
        }
        case 198: {
          xor = 84;
          break;
        }
        case 199: {
          xor = 65;
          break;
        }
        case 200: {
          xor = 108;
          break;
        }
        case 201: {
          xor = 226;
          break;
        }
        case 202: {
          xor = 53;
          break;
        }
        case 203: {
          xor = 74;
          break;
        }
        case 204: {
          xor = 76;
          break;
        }
        case 205: {
          xor = 180;
          break;
        }
        case 206: {
          xor = 201;
          break;
        }
        case 207: {
          xor = 77;
          break;
        }
        case 208: {
          xor = 209;
          break;
        }
        case 209: {
          xor = 73;
          break;
        }
        case 210: {
          xor = 184;
          break;
        }
        case 211: {
          xor = 243;
          break;
        }
        case 212: {
          xor = 136;
          break;
        }
        case 213: {
          xor = 254;
          break;
        }
        case 214: {
          xor = 207;
          break;
        }
        case 215: {
          xor = 173;
          break;
        }
        case 216: {
          xor = 21;
          break;
        }
        case 217: {
          xor = 96;
          break;
        }
        case 218: {
          xor = 33;
          break;
        }
        case 219: {
          xor = 59;
          break;
        }
        case 220: {
          xor = 97;
          break;
        }
        case 221: {
          xor = 253;
          break;
        }
        case 222: {
          xor = 36;
          break;
        }
        case 223: {
          xor = 203;
          break;
        }
        case 224: {
          xor = 49;
          break;
        }
        case 225: {
          xor = 151;
          break;
        }
        case 226: {
          xor = 106;
          break;
        }
        case 227: {
          xor = 200;
          break;
        }
        case 228: {
          xor = 140;
          break;
        }
        case 229: {
          xor = 190;
          break;
        }
        case 230: {
          xor = 212;
          break;
        }
        case 231: {
          xor = 102;
          break;
        }
        case 232: {
          xor = 48;
          break;
        }
        case 233: {
          xor = 139;
          break;
        }
        case 234: {
          xor = 114;
          break;
        }
        case 235: {
          xor = 181;
          break;
        }
        case 236: {
          xor = 130;
          break;
        }
        case 237: {
          xor = 189;
          break;
        }
        case 238: {
          xor = 177;
          break;
        }
        case 239: {
          xor = 131;
          break;
        }
        case 240: {
          xor = 68;
          break;
        }
        case 241: {
          xor = 220;
          break;
        }
        case 242: {
          xor = 221;
          break;
        }
        case 243: {
          xor = 178;
          break;
        }
        case 244: {
          xor = 50;
          break;
        }
        case 245: {
          xor = 95;
          break;
        }
        case 246: {
          xor = 225;
          break;
        }
        case 247: {
          xor = 86;
          break;
        }
        case 248: {
          xor = 100;
          break;
        }
        case 249: {
          xor = 138;
          break;
        }
        case 250: {
          xor = 56;
          break;
        }
        case 251: {
          xor = 93;
          break;
        }
        case 252: {
          xor = 239;
          break;
        }
        case 253: {
          xor = 40;
          break;
        }
        case 254: {
          xor = 17;
          break;
        }
        default: {
          xor = 6;
          break;
        }
      }
      int shift = xor;
      int  mixed;
      // Worked case: with seed ^ salt = 0x1234 and shift 100, the low byte 52 gives 52 - 100 =
      // -48, raised to 208; the second byte 18 gives -82, raised to 174.
      int  evenKey = ((mixed = seed ^ salt) & 0xFF) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int  oddKey = ((mixed & 0xFFFF) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate keys; after each step that key is rotated right by 3
      // within 8 bits and mixed with the decoded char. With evenKey 208, the rotation gives 26
      // before the mix.
      for (int position = 0; position < mask.length; position++) {
        if ((position % 2) == 0) {
          mask[position] = (char) (mask[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ mask[position]) & 0xFF;
        }
        else {
          mask[position] = (char) (mask[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ mask[position]) & 0xFF;
        }
      }
      // The cached string is interned; later calls with the same slot return it without decoding
      // again.
      stringCache[key] = new String(mask).intern();
    }
    return stringCache[key];
  }

  /**
   * The unchecked cast to T is erased at runtime, so any Throwable, checked or not, is thrown
   * without a throws clause; it never returns, and its RuntimeException return type lets callers
   * write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
