/*
 * Builds a panel presenter that registers three external-link entries in keyed slots and reloads
 * remote state, reaching almost every member through ReflectiveAccess lookups keyed by a 64-bit
 * seed. The constructor combines its two shorts and one int into that seed. It obtains a
 * RemoteActionService from the factory and then runs a keyed setup call on itself.
 * addExternalLinks builds link titles from a message lookup and from the concatenated texts of the
 * current ConsentItem list, and it sets one slot's flag depending on Flags and on the sign of
 * keyMid. refresh picks a warning list and sets a panel's visibility. Under a lock on the
 * ConsentState it then asks the service to load state, and registers a completion callback that
 * writes either the converted result or an error description into slots.
 */
package com.intellij.ide.actions.links;

import com.intellij.consent.state.RemoteState;
import com.intellij.icons.AllIcons;
import com.intellij.ide.confirm.ActionContext;
import com.intellij.ide.confirm.ActionScope;
import com.intellij.ide.confirm.actions.ConsentItem;
import com.intellij.ide.confirm.actions.ConsentState;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.confirm.RemoteActionService;
import com.intellij.ide.confirm.RemoteFactory;
import com.intellij.ide.codewithme.proxy.ClientSession;
import com.jetbrains.codeWithMe.model.ReflectiveAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

// Members are reached through ReflectiveAccess by numeric ids derived from the key parameters.
final class RemoteLinkPresenter extends AbstractSurvey implements ConsentPresenter {

  /**
   * Assigned in the constructor before the reflective setup call runs, so that call can already
   * see it.
   */
  @NotNull private final Executor executor;
  @NotNull private final RemoteActionService remoteService;
  /**
   * Assigned before the setup call on this, like the executor and the service.
   */
  @NotNull private final Consumer<Boolean> callback;

  /**
   * The three key parts are packed into one long: keyHigh fills bits 48-63, keyMid bits 32-47 and
   * keyLow bits 0-31. For example, keyHigh=1, keyMid=2, keyLow=3 gives 0x0001_0002_0000_0003. The
   * `<<48>>>16` and `<<32>>>32` shifts drop sign extension, so a negative keyMid or keyLow cannot
   * spill into the higher bits.
   */
  RemoteLinkPresenter(short keyHigh,
                      @NotNull ActionContext context,
                      @NotNull ActionScope scope,
                      short keyMid,
                      @NotNull ConsentState state,
                      @NotNull ClientSession session,
                      @NotNull Executor executor,
                      @NotNull RemoteFactory remoteFactory,
                      @NotNull Consumer<Boolean> callback,
                      int keyLow,
                      @NotNull LicenseContext licenseContext) {
    // The superclass gets the packed seed XORed with its own constant. Because super must be
    // called first, the seed is packed a second time inside the try below.
    super(context, scope, state, session,
          ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x1254095c40e9L,
          licenseContext);
    try {
      long seed = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      // Each derived key is the seed XORed with a fixed constant, so one set of constructor keys
      // decides every key passed on below.
      long factoryKey = seed ^ 0x498113a91823L;
      long initKey = seed ^ 0x4d3240d0534aL;
      // initKey is split back into the same 16/16/32-bit layout the constructor received, so the
      // setup call gets keys of the same shape as the constructor's parameters.
      int initHigh = (int) (initKey >>> 48);
      int initMid = (int) (initKey << 16 >>> 48);
      int initLow = (int) (initKey << 32 >>> 32);
      this.executor = executor;
      // The factory method receives the session, the factory key, the state and the scope, and its
      // return value is cast to RemoteActionService.
      Object[] createArgs = ReflectiveAccess.args(session, factoryKey, state, scope);
      Method create = ReflectiveAccess.method(6179953236998765454L, seed);
      RemoteActionService service;
      try {
        service = (RemoteActionService) create.invoke(remoteFactory, createArgs);
      } catch (InvocationTargetException e) {
        // Rethrowing the target exception makes the caller see the exception thrown inside the
        // invoked method rather than the reflection wrapper.
        throw e.getTargetException();
      }
      // The service is stored before the setup call, so the setup call runs against fully assigned
      // final fields.
      remoteService = service;
      this.callback = callback;
      // The setup arguments are (short, short, int), the same shape as addExternalLinks'
      // parameters, built from initKey.
      Object[] initArgs = ReflectiveAccess.args((short) initHigh, (short) initMid, initLow);
      Method init = ReflectiveAccess.method(6077940786585332311L, seed);
      try {
        init.invoke(this, initArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      // Any checked or unchecked Throwable leaves the constructor as is, undeclared, through
      // sneakyThrow.
      throw sneakyThrow(t);
    }
  }

  /**
   * Adds three link items with the external-link arrow icon to keyed slots and sets one slot's
   * flag. The second and third items carry the joined primary and secondary texts of the current
   * item list. All slot writes go through the one method id 489628148151303555L, taking (slot,
   * value, addKey).
   */
  private void addExternalLinks(short keyHigh, short keyMid, int keyLow) {
    try {
      long seed = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      // Five keys are derived from one seed: messageKey for title lookups, linkKey for each
      // LinkItem, addKey for slot writes, itemsKey for the item-list read and checkKey for the
      // visibility check.
      long messageKey = seed ^ 0x321069899bc5L;
      long linkKey = seed ^ 0x6bc40edef0c4L;
      long addKey = seed ^ 0x174c840c0364L;
      long itemsKey = seed ^ 0x6a4ecb495217L;
      long checkKey = seed ^ 0x46fc9c20cb90L;
      // Slot objects are read from static fields, so get(null) is used and no instance is needed.
      Object firstSlot = ReflectiveAccess.field(513021598495594202L, seed).get(null);
      // The title lookup is static and receives a decoded key string, messageKey and an empty
      // argument array.
      Object[] firstMessageArgs = ReflectiveAccess.args(decode(-2026866480 + -(char) -16661,
          -2026866480 + -(char) -29269, (int) seed), messageKey, new Object[0]);
      Method firstMessage = ReflectiveAccess.method(405129328684735478L, seed);
      String firstTitle;
      try {
        firstTitle = (String) firstMessage.invoke(null, firstMessageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The first item's third value is a decoded string, whereas the second and third items use
      // texts joined from the item list.
      Object[] firstAddArgs = ReflectiveAccess.args(firstSlot,
          new LinkItem(firstTitle, AllIcons.Ide.External_link_arrow,
              decode(-2026866480 + -(char) -16660, 2026866480 + (char) -22684, (int) seed), linkKey), addKey);
      Method firstAdd = ReflectiveAccess.method(489628148151303555L, seed);
      try {
        firstAdd.invoke(this, firstAddArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Flags.isSet() is read once here, after the first link is added. It later decides, together
      // with keyMid, whether the flag slot becomes true.
      boolean flagged = Flags.isSet();
      // This writes false into another static slot, using the same three-argument write method as
      // the link insertion.
      Object[] hideArgs = ReflectiveAccess.args(ReflectiveAccess.field(513126162044635230L, seed)
          .get(null), Boolean.valueOf(false), addKey);
      Method hide = ReflectiveAccess.method(489628148151303555L, seed);
      try {
        hide.invoke(this, hideArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The item list comes from an instance field's holder and is fetched twice in this method:
      // once for primary texts and once for secondary texts.
      Object itemsHolder = ReflectiveAccess.field(471730888151367982L, seed).get(this);
      Object[] itemsArgs = ReflectiveAccess.args(itemsKey);
      Method getItems = ReflectiveAccess.method(512566741825250789L, seed);
      Object itemList;
      try {
        itemList = getItems.invoke(itemsHolder, itemsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] streamArgs = ReflectiveAccess.args(itemList);
      Method stream = ReflectiveAccess.method(480829991171201371L, seed);
      Object itemStream;
      try {
        itemStream = stream.invoke(null, streamArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Each item is mapped to its primary text.
      Object[] mapArgs = ReflectiveAccess.args((Function<ConsentItem, String>) ConsentItem::primaryText);
      Method map = ReflectiveAccess.method(480933616633124530L, seed);
      Object texts;
      try {
        texts = map.invoke(itemStream, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The texts are joined with an empty separator. For example, items with texts "Ab" and "Cd"
      // give "AbCd", and an empty list gives "".
      Object[] joinArgs = ReflectiveAccess.args("");
      Method join = ReflectiveAccess.method(571678961909703347L, seed);
      Object joined;
      try {
        joined = join.invoke(texts, joinArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String primaryTexts = (String) joined;
      boolean enabled = flagged;
      // Leaving this block early, by break, skips only the final write of true into the flag slot.
      // The third link below is added on every path.
      optionalLinks:
      {
        try {
          Object secondSlot = ReflectiveAccess.field(512679979873936361L, seed).get(null);
          Object[] secondMessageArgs = ReflectiveAccess.args(decode(-2026866480 + -(char) -16663,
              2026866480 + (char) -1883, (int) seed), messageKey, new Object[0]);
          Method secondMessage = ReflectiveAccess.method(405129328684735478L, seed);
          String secondTitle;
          try {
            secondTitle = (String) secondMessage.invoke(null, secondMessageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The second item carries the joined primary texts as its third value.
          Object[] secondAddArgs = ReflectiveAccess.args(secondSlot,
              new LinkItem(secondTitle, AllIcons.Ide.External_link_arrow, primaryTexts, linkKey), addKey);
          Method secondAdd = ReflectiveAccess.method(489628148151303555L, seed);
          try {
            secondAdd.invoke(this, secondAddArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The flag slot 512721857569487392L is set to false here. It becomes true only when the
          // show step below runs.
          Object[] visibilityArgs = ReflectiveAccess.args(ReflectiveAccess.field(512721857569487392L,
              seed).get(null), Boolean.valueOf(false), addKey);
          Method setVisibility = ReflectiveAccess.method(489628148151303555L, seed);
          try {
            setVisibility.invoke(this, visibilityArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Slot 512794383620449481L is cleared to null here, and it receives the third link after
          // this block on every path.
          Object[] resetArgs = ReflectiveAccess.args(ReflectiveAccess.field(512794383620449481L,
              seed).get(null), null, addKey);
          Method reset = ReflectiveAccess.method(489628148151303555L, seed);
          try {
            reset.invoke(this, resetArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The decision goes as follows. If keyMid >= 0 and flagged is true, nothing is shown. If
          // keyMid >= 0 and flagged is false, the static check with checkKey decides. If keyMid <
          // 0, flagged alone decides.
          boolean shown = enabled;
          // Only the sign bit of keyMid matters here, and keyMid is the same value packed into
          // bits 32-47 of the seed.
          if (keyMid >= 0) {
            if (shown) {
              break optionalLinks;
            }
            Object[] checkArgs = ReflectiveAccess.args(checkKey);
            Method check = ReflectiveAccess.method(482658198767869555L, seed);
            try {
              shown = (Boolean) check.invoke(null, checkArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (!shown) {
            break optionalLinks;
          }
        } catch (IllegalArgumentException e) {
          // unchanged returns its argument, so an IllegalArgumentException propagates untouched.
          throw unchanged(e);
        }
        try {
          // This reaches the same flag slot as the earlier false write and now sets it to true.
          Object[] showArgs = ReflectiveAccess.args(ReflectiveAccess.field(512721857569487392L,
              seed).get(null), Boolean.valueOf(true), addKey);
          Method show = ReflectiveAccess.method(489628148151303555L, seed);
          try {
            show.invoke(this, showArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IllegalArgumentException e) {
          throw unchanged(e);
        }
      }
      // The third link goes into the slot cleared to null above.
      Object thirdSlot = ReflectiveAccess.field(512794383620449481L, seed).get(null);
      Object[] thirdMessageArgs = ReflectiveAccess.args(decode(-2026866480 + -(char) -16662,
          2026866480 + (char) -23135, (int) seed), messageKey, new Object[0]);
      Method thirdMessage = ReflectiveAccess.method(405129328684735478L, seed);
      String thirdTitle;
      try {
        thirdTitle = (String) thirdMessage.invoke(null, thirdMessageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // All three items use the same external-link arrow icon.
      Icon icon = AllIcons.Ide.External_link_arrow;
      Object secondItemsHolder = ReflectiveAccess.field(471730888151367982L, seed).get(this);
      Object[] secondItemsArgs = ReflectiveAccess.args(itemsKey);
      Method getSecondItems = ReflectiveAccess.method(512566741825250789L, seed);
      Object secondItemList;
      try {
        secondItemList = getSecondItems.invoke(secondItemsHolder, secondItemsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondStreamArgs = ReflectiveAccess.args(secondItemList);
      Method secondStream = ReflectiveAccess.method(480829991171201371L, seed);
      Object secondItemStream;
      try {
        secondItemStream = secondStream.invoke(null, secondStreamArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // This mirrors the primary-text pipeline, but maps each item to its secondary text. The
      // joined result, again with no separator, becomes the third item's value.
      Object[] secondMapArgs = ReflectiveAccess.args((Function<ConsentItem, String>) ConsentItem::secondaryText);
      Method secondMap = ReflectiveAccess.method(480933616633124530L, seed);
      Object secondTexts;
      try {
        secondTexts = secondMap.invoke(secondItemStream, secondMapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondJoinArgs = ReflectiveAccess.args("");
      Method secondJoin = ReflectiveAccess.method(571678961909703347L, seed);
      Object secondJoined;
      try {
        secondJoined = secondJoin.invoke(secondTexts, secondJoinArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] thirdAddArgs = ReflectiveAccess.args(thirdSlot, new LinkItem(thirdTitle, icon, (String) secondJoined, linkKey), addKey);
      Method thirdAdd = ReflectiveAccess.method(489628148151303555L, seed);
      try {
        thirdAdd.invoke(this, thirdAddArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Re-runs the panel update in a fixed order. It chooses warnings, sets panel visibility, stores
   * a fresh value, then starts a state load under the ConsentState lock and attaches a completion
   * callback. It does not wait for the load to finish.
   */
  @Override
  public void refresh() {
    try {
      // The seed is a constant here rather than coming from constructor keys, so refresh derives
      // the same keys on every call.
      long seed = 26664237822402L;
      long propertyKey = seed ^ 0x136d962f4626L;
      long updateKey = seed ^ 0x3d8ebcb0765dL;
      long loadKey = seed ^ 0xcb643c0357fL;
      // loadKey is split into the 16/16/32-bit layout expected by the service's load call.
      int loadHigh = (int) (loadKey >>> 48);
      int loadMid = (int) (loadKey << 16 >>> 48);
      int loadLow = (int) (loadKey << 32 >>> 32);
      List warnings;
      // After this block, warnings holds either the remotely loaded list (when the check returns
      // true) or the list from the static no-argument call.
      loadWarnings:
      {
        try {
          Object[] checkArgs = ReflectiveAccess.args(ReflectiveAccess.field(8225779934377622887L,
              seed).get(null), propertyKey);
          Method check = ReflectiveAccess.method(8326419714775470800L, seed);
          Object enabled;
          try {
            enabled = check.invoke(this, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The check's result is unboxed, so a null return would throw a NullPointerException.
          if ((Boolean) enabled) {
            Object[] remoteArgs = ReflectiveAccess.args(decode(-1080803220 - 29588, 1080803220 + 22415,
                (int) seed));
            Method loadRemote = ReflectiveAccess.method(8324847949412983737L, seed);
            try {
              warnings = (List) loadRemote.invoke(null, remoteArgs);
              break loadWarnings;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (IllegalArgumentException e) {
          throw unchanged(e);
        }
        // This is reached only when the check returned false; the true branch leaves the block
        // through break.
        Object[] emptyArgs = ReflectiveAccess.noArgs();
        Method emptyList = ReflectiveAccess.method(8097899630155936623L, seed);
        try {
          warnings = (List) emptyList.invoke(null, emptyArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The panel's visibility follows a second keyed check, which uses the same method id but a
      // different slot.
      Object panel = ReflectiveAccess.field(8224986990580572433L, seed).get(this);
      Object[] visibleArgs = ReflectiveAccess.args(ReflectiveAccess.field(8224882515869798169L, seed)
          .get(null), propertyKey);
      Method visibleCheck = ReflectiveAccess.method(8326419714775470800L, seed);
      Object visible;
      try {
        visible = visibleCheck.invoke(this, visibleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] setVisibleArgs = ReflectiveAccess.args((Boolean) visible);
      Method setVisible = ReflectiveAccess.method(8121775991696214272L, seed);
      try {
        setVisible.invoke(panel, setVisibleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A value from a static no-argument call is written into a slot with updateKey. This happens
      // before the load starts, so the slot is set even if the load later fails.
      Object updateSlot = ReflectiveAccess.field(8335564456188695878L, seed).get(null);
      Object[] factoryArgs = ReflectiveAccess.noArgs();
      Method factory = ReflectiveAccess.method(8339146644011668236L, seed);
      Object updateValue;
      try {
        updateValue = factory.invoke(null, factoryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] updateArgs = ReflectiveAccess.args(updateSlot, updateValue, updateKey);
      Method update = ReflectiveAccess.method(8354926036901382330L, seed);
      try {
        update.invoke(this, updateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The lock is held only while the load is started and the callback attached. The callback
      // body takes no lock of its own.
      synchronized ((ConsentState) ReflectiveAccess.field(8336944097863136279L, seed).get(this)) {
        Object service = ReflectiveAccess.field(8225120496406613095L, seed).get(this);
        // The call receives the split loadKey parts followed by the chosen warning list, and it
        // returns the pending object that whenComplete is invoked on.
        Object[] loadArgs = ReflectiveAccess.args((short) loadHigh, (short) loadMid, loadLow, warnings);
        Method loadState = ReflectiveAccess.method(8225159578749794275L, seed);
        Object pending;
        try {
          pending = loadState.invoke(service, loadArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The callback has three paths. If Flags is set, only an error description is stored. If
        // an error arrived, a converted null result is stored and then the error description.
        // Otherwise the success writes run and it returns.
        Object[] completionArgs = ReflectiveAccess.args((BiConsumer<RemoteState, Throwable>) (result, error) -> {
          try {
            long lambdaSeed = 114324496700553L;
            long resetKey = lambdaSeed ^ 0x6c35ee25e534L;
            long statusKey = lambdaSeed ^ 0x3765af095a4eL;
            long putKey = lambdaSeed ^ 0x4234c3dfd316L;
            long clearKey = lambdaSeed ^ 0x4ad8f71fff34L;
            long errorKey = lambdaSeed ^ 0x2f5645245dceL;
            // Flags is read again when the load completes, so it may differ from the value read in
            // addExternalLinks.
            boolean flagged = Flags.isSet();
            finish:
            {
              failure:
              {
                try {
                  // When flagged is true, both the success and the failure blocks are skipped and
                  // control goes straight to the error-description write.
                  if (flagged) {
                    break finish;
                  }
                  // A non-null error skips the success writes and runs the failure block, which
                  // then falls through to the error description.
                  if (error != null) {
                    break failure;
                  }
                } catch (IllegalArgumentException e) {
                  throw unchanged(e);
                }
                try {
                  // This step runs before the status and result writes: a static reset first, then
                  // a status slot update on this.
                  Object[] resetArgs = ReflectiveAccess.args(resetKey);
                  Method reset = ReflectiveAccess.method(-2926962559052822503L, lambdaSeed);
                  try {
                    reset.invoke(null, resetArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] statusArgs = ReflectiveAccess.args(ReflectiveAccess.field(-2957424661186313261L,
                      lambdaSeed).get(null), statusKey);
                  Method status = ReflectiveAccess.method(-2957761269813281551L, lambdaSeed);
                  try {
                    status.invoke(this, statusArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object resultSlot = ReflectiveAccess.field(-2961503714603405299L, lambdaSeed).get(null);
                  // The converted result goes into the result slot through the put method, and the
                  // failure path uses the same method with a converted null.
                  Object[] convertArgs = ReflectiveAccess.args(result);
                  Method convert = ReflectiveAccess.method(-2956513597443045118L, lambdaSeed);
                  Object converted;
                  try {
                    converted = convert.invoke(null, convertArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] putArgs = ReflectiveAccess.args(resultSlot, converted, putKey);
                  Method put = ReflectiveAccess.method(-2974109354711257615L, lambdaSeed);
                  try {
                    put.invoke(this, putArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // The error slot is cleared to null on success. It is the same slot the error
                  // description is written into on the other paths.
                  Object[] clearArgs = ReflectiveAccess.args(ReflectiveAccess.field(-2954826057091134978L,
                      lambdaSeed).get(null), null, clearKey);
                  Method clear = ReflectiveAccess.method(-2958180014032064707L, lambdaSeed);
                  try {
                    clear.invoke(this, clearArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // The last success write stores true with putKey.
                  Object[] doneArgs = ReflectiveAccess.args(ReflectiveAccess.field(-2956909224760603220L,
                      lambdaSeed).get(null), Boolean.valueOf(true), putKey);
                  Method done = ReflectiveAccess.method(-2974109354711257615L, lambdaSeed);
                  try {
                    done.invoke(this, doneArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (flagged) {
                    break failure;
                  }
                  // Returning here keeps a successful load from reaching the error-description
                  // write.
                  return;
                } catch (IllegalArgumentException e) {
                  throw unchanged(e);
                }
              }
              try {
                Object resultSlot = ReflectiveAccess.field(-2961503714603405299L, lambdaSeed).get(null);
                // The failure path converts a null result, so the result slot is overwritten
                // rather than left holding an earlier value.
                Object[] convertArgs = ReflectiveAccess.args((Object) null);
                Method convert = ReflectiveAccess.method(-2956513597443045118L, lambdaSeed);
                Object converted;
                try {
                  converted = convert.invoke(null, convertArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] putArgs = ReflectiveAccess.args(resultSlot, converted, putKey);
                Method put = ReflectiveAccess.method(-2974109354711257615L, lambdaSeed);
                try {
                  put.invoke(this, putArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (IllegalArgumentException e) {
                throw unchanged(e);
              }
            }
            // This is reached on the flagged path and on the error path, and it stores the
            // description into the error slot.
            Object errorSlot = ReflectiveAccess.field(-2954826057091134978L, lambdaSeed).get(null);
            // On the flagged path, error may be null when the load succeeded, and that null is
            // passed to the describe call.
            Object[] describeArgs = ReflectiveAccess.args(errorKey, error);
            Method describe = ReflectiveAccess.method(-2957866694361536462L, lambdaSeed);
            Object description;
            try {
              description = describe.invoke(null, describeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] putErrorArgs = ReflectiveAccess.args(errorSlot, description, putKey);
            Method putError = ReflectiveAccess.method(-2974109354711257615L, lambdaSeed);
            try {
              putError.invoke(this, putErrorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        }, ReflectiveAccess.field(8225205176008332595L, seed).get(this));
        Method whenComplete = ReflectiveAccess.method(8339315360411899833L, seed);
        try {
          // whenComplete is invoked on the pending object with the callback and that field value.
          whenComplete.invoke(pending, completionArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns its argument unchanged, so `throw unchanged(e)` rethrows the same
   * IllegalArgumentException.
   */
  private static IllegalArgumentException unchanged(IllegalArgumentException e) {
    return e;
  }

  /**
   * Returns the string for one table slot, decoding it on first use and caching it. The slot
   * depends on index and seed, while the per-character keys depend on key and seed. A call whose
   * first two values select an out-of-range slot fails with an ArrayIndexOutOfBoundsException.
   */
  private static String decode(int index, int key, int seed) {
    // Only the low 16 bits of index XOR seed XOR the mask are kept, and the result must be below
    // 16, the table size.
    int slot = (index ^ seed ^ 0xffffbd1e) & 0xffff;
    // A non-null cached entry is returned directly, so later calls for the same slot ignore key.
    if (decodedStrings[slot] == null) {
      char[] val = encodedStrings[slot].toCharArray();
      int b;
      // The low byte of the encoded string's first character selects the offset b from a fixed
      // table. Values 0 to 254 have their own case, and 255 falls to the default.
      switch (val[0] & 0xff) {
        case 0 -> b = 7;
        case 1 -> b = 198;
        case 2 -> b = 80;
        case 3 -> b = 113;
        case 4 -> b = 132;
        case 5 -> b = 178;
        case 6 -> b = 10;
        case 7 -> b = 71;
        case 8 -> b = 134;
        case 9 -> b = 96;
        case 10 -> b = 57;
        case 11 -> b = 69;
        case 12 -> b = 229;
        case 13 -> b = 129;
        case 14 -> b = 41;
        case 15 -> b = 27;
        case 16 -> b = 30;
        case 17 -> b = 77;
        case 18 -> b = 121;
        case 19 -> b = 45;
        case 20 -> b = 49;
        case 21 -> b = 42;
        case 22 -> b = 116;
        case 23 -> b = 213;
        case 24 -> b = 43;
        case 25 -> b = 210;
        case 26 -> b = 36;
        case 27 -> b = 22;
        case 28 -> b = 190;
        case 29 -> b = 148;
        case 30 -> b = 166;
        case 31 -> b = 152;
        case 32 -> b = 60;
        case 33 -> b = 228;
        case 34 -> b = 212;
        case 35 -> b = 224;
        case 36 -> b = 184;
        case 37 -> b = 130;
        case 38 -> b = 124;
        case 39 -> b = 168;
        case 40 -> b = 87;
        case 41 -> b = 16;
        case 42 -> b = 25;
        case 43 -> b = 61;
        case 44 -> b = 189;
        case 45 -> b = 4;
        case 46 -> b = 155;
        case 47 -> b = 138;
        case 48 -> b = 97;
        case 49 -> b = 175;
        case 50 -> b = 126;
        case 51 -> b = 251;
        case 52 -> b = 197;
        case 53 -> b = 66;
        case 54 -> b = 92;
        case 55 -> b = 161;
        case 56 -> b = 37;
        case 57 -> b = 34;
        case 58 -> b = 67;
        case 59 -> b = 150;
        case 60 -> b = 75;
        case 61 -> b = 102;
        case 62 -> b = 218;
        case 63 -> b = 237;
        case 64 -> b = 114;
        case 65 -> b = 215;
        case 66 -> b = 78;
        case 67 -> b = 196;
        case 68 -> b = 133;
        case 69 -> b = 220;
        case 70 -> b = 227;
        case 71 -> b = 192;
        case 72 -> b = 11;
        case 73 -> b = 12;
        case 74 -> b = 136;
        case 75 -> b = 247;
        case 76 -> b = 53;
        case 77 -> b = 19;
        case 78 -> b = 144;
        case 79 -> b = 225;
        case 80 -> b = 26;
        case 81 -> b = 174;
        case 82 -> b = 245;
        case 83 -> b = 88;
        case 84 -> b = 160;
        case 85 -> b = 106;
        case 86 -> b = 127;
        case 87 -> b = 183;
        case 88 -> b = 137;
        case 89 -> b = 59;
        case 90 -> b = 241;
        case 91 -> b = 158;
        case 92 -> b = 123;
        case 93 -> b = 254;
        case 94 -> b = 98;
        case 95 -> b = 163;
        case 96 -> b = 202;
        case 97 -> b = 56;
        case 98 -> b = 32;
        case 99 -> b = 13;
        case 100 -> b = 236;
        case 101 -> b = 62;
        case 102 -> b = 219;
        case 103 -> b = 55;
        case 104 -> b = 29;
        case 105 -> b = 89;
        case 106 -> b = 146;
        case 107 -> b = 100;
        case 108 -> b = 38;
        case 109 -> b = 233;
        case 110 -> b = 177;
        case 111 -> b = 79;
        case 112 -> b = 76;
        case 113 -> b = 208;
        case 114 -> b = 1;
        case 115 -> b = 217;
        case 116 -> b = 207;
        case 117 -> b = 86;
        case 118 -> b = 235;
        case 119 -> b = 120;
        case 120 -> b = 239;
        case 121 -> b = 31;
        case 122 -> b = 110;
        case 123 -> b = 68;
        case 124 -> b = 170;
        case 125 -> b = 216;
        case 126 -> b = 64;
        case 127 -> b = 194;
        case 128 -> b = 94;
        case 129 -> b = 143;
        case 130 -> b = 91;
        case 131 -> b = 125;
        case 132 -> b = 176;
        case 133 -> b = 112;
        case 134 -> b = 232;
        case 135 -> b = 8;
        case 136 -> b = 191;
        case 137 -> b = 141;
        case 138 -> b = 23;
        case 139 -> b = 188;
        case 140 -> b = 101;
        case 141 -> b = 111;
        case 142 -> b = 131;
        case 143 -> b = 186;
        case 144 -> b = 28;
        case 145 -> b = 201;
        case 146 -> b = 85;
        case 147 -> b = 73;
        case 148 -> b = 172;
        case 149 -> b = 243;
        case 150 -> b = 164;
        case 151 -> b = 122;
        case 152 -> b = 214;
        case 153 -> b = 142;
        case 154 -> b = 159;
        case 155 -> b = 82;
        case 156 -> b = 93;
        case 157 -> b = 179;
        case 158 -> b = 203;
        case 159 -> b = 199;
        case 160 -> b = 230;
        case 161 -> b = 33;
        case 162 -> b = 200;
        case 163 -> b = 167;
        case 164 -> b = 162;
        case 165 -> b = 47;
        case 166 -> b = 83;
        case 167 -> b = 223;
        case 168 -> b = 6;
        case 169 -> b = 24;
        case 170 -> b = 0;
        case 171 -> b = 74;
        case 172 -> b = 193;
        case 173 -> b = 209;
        case 174 -> b = 39;
        case 175 -> b = 5;
        case 176 -> b = 48;
        case 177 -> b = 250;
        case 178 -> b = 14;
        case 179 -> b = 107;
        case 180 -> b = 135;
        case 181 -> b = 187;
        case 182 -> b = 54;
        case 183 -> b = 185;
        case 184 -> b = 103;
        case 185 -> b = 58;
        case 186 -> b = 115;
        case 187 -> b = 117;
        case 188 -> b = 253;
        case 189 -> b = 140;
        case 190 -> b = 149;
        case 191 -> b = 119;
        case 192 -> b = 240;
        case 193 -> b = 52;
        case 194 -> b = 195;
        case 195 -> b = 46;
        case 196 -> b = 255;
        case 197 -> b = 109;
        case 198 -> b = 226;
        case 199 -> b = 70;
        case 200 -> b = 234;
        case 201 -> b = 248;
        case 202 -> b = 222;
        case 203 -> b = 169;
        case 204 -> b = 244;
        case 205 -> b = 105;
        case 206 -> b = 65;
        case 207 -> b = 249;
        case 208 -> b = 154;
        case 209 -> b = 108;
        case 210 -> b = 157;
        case 211 -> b = 147;
        case 212 -> b = 145;
        case 213 -> b = 205;
        case 214 -> b = 206;
        case 215 -> b = 231;
        case 216 -> b = 84;
        case 217 -> b = 35;
        case 218 -> b = 20;
        case 219 -> b = 50;
        case 220 -> b = 171;
        case 221 -> b = 2;
        case 222 -> b = 3;
        case 223 -> b = 81;
        case 224 -> b = 211;
        case 225 -> b = 63;
        case 226 -> b = 246;
        case 227 -> b = 180;
        case 228 -> b = 40;
        case 229 -> b = 181;
        case 230 -> b = 151;
        case 231 -> b = 156;
        case 232 -> b = 118;
        case 233 -> b = 15;
        case 234 -> b = 221;
        case 235 -> b = 104;
        case 236 -> b = 90;
        case 237 -> b = 204;
        case 238 -> b = 51;
        case 239 -> b = 9;
        case 240 -> b = 18;
        case 241 -> b = 95;
        case 242 -> b = 165;
        case 243 -> b = 238;
        case 244 -> b = 242;
        case 245 -> b = 44;
        case 246 -> b = 128;
        case 247 -> b = 21;
        case 248 -> b = 72;
        case 249 -> b = 252;
        case 250 -> b = 17;
        case 251 -> b = 173;
        case 252 -> b = 99;
        case 253 -> b = 139;
        case 254 -> b = 153;
        default -> b = 182;
      }
      // Two 8-bit starting keys are taken from key XOR seed: the low byte minus b, and the second
      // byte minus b, each wrapped into 0-255. For example, with mixed 0x1234 and b=0x40, lowKey =
      // 0x34-0x40 = -12, which becomes 244, and highKey = 0x12-0x40 = -46, which becomes 210.
      int mixed = key ^ seed;
      int lowKey = (mixed & 0xff) - b;
      if (lowKey < 0) {
        lowKey += 256;
      }
      int highKey = ((mixed & 0xffff) >>> 8) - b;
      if (highKey < 0) {
        highKey += 256;
      }
      // Even positions use lowKey and odd positions use highKey. After each character, that key is
      // rotated right by 3 within 8 bits and XORed with the just-decoded character, so each output
      // depends on all earlier characters of the same parity.
      for (int pos = 0; pos < val.length; pos++) {
        if (pos % 2 == 0) {
          val[pos] = (char) (val[pos] ^ lowKey);
          lowKey = ((lowKey >>> 3 | lowKey << 5) ^ val[pos]) & 0xff;
        } else {
          val[pos] = (char) (val[pos] ^ highKey);
          highKey = ((highKey >>> 3 | highKey << 5) ^ val[pos]) & 0xff;
        }
      }
      // The decoded text is interned and stored, and the cache has the same 16 slots as the
      // encoded table.
      decodedStrings[slot] = new String(val).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Rethrows any Throwable without a throws clause through an unchecked generic cast. The
   * RuntimeException return type only lets callers write `throw sneakyThrow(t)` as a statement
   * that always completes abruptly.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Filled by the static initializer below and read only by decode.
   */
  private static final String[] encodedStrings;
  /**
   * Lazily filled cache indexed like encodedStrings; null means the slot has not been decoded yet.
   */
  private static final String[] decodedStrings;

  // Fills the encoded string table read by decode.
  static {
    // Both blocks write into one 16-entry table in order, the first block from index 0 and the
    // second continuing where it stopped.
    String[] stringTable = new String[16];
    int stringTableIdx = 0;
    String string = "";
    int stringLength = "".length();
    // The first chunk's length is the character '2', that is 50, and later lengths are read from
    // the string itself.
    int chunkLength = '2';
    int position = -1;
    int xorKey = 33;
    boolean secondBlock = false;
    while (true) {
      position++;
      // Each loop pass starts one position past the previous chunk, skipping the length character
      // that was read there.
      char[] chars = string.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        // The mask cycles through seven values by character position, combined with the block's
        // xorKey. Each block therefore uses its own seven-value XOR cycle.
        switch (j % 7) {
          case 0 -> mask = 31;
          case 1 -> mask = 91;
          case 2 -> mask = 112;
          case 3 -> mask = 125;
          case 4 -> mask = 23;
          case 5 -> mask = 73;
          default -> mask = 120;
        }
        chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
        j++;
      } while (j < chars.length);
      stringTable[stringTableIdx++] = new String(chars).intern();
      // After a chunk, the character at the next position gives the following chunk's length, and
      // the loop continues while that position is inside the string.
      position += chunkLength;
      if (position < stringLength) {
        chunkLength = string.charAt(position);
        continue;
      }
      // The loop ends after the second block. The first block's end instead switches to the second
      // block, with chunk length 24 and xorKey 68.
      if (secondBlock) {
        break;
      }
      string = "";
      stringLength = "".length();
      chunkLength = '\u0018';
      position = -1;
      xorKey = 68;
      secondBlock = true;
    }
    // decodedStrings starts all null, so decode fills each slot on its first request.
    encodedStrings = stringTable;
    decodedStrings = new String[16];
  }
}
