/*
 * Listens for dynamic plugin load and unload events and hands each affected plugin id through
 * members resolved at run time, with every call site deriving the key it passes on by XORing its
 * own key with a fixed constant. Both listener methods wrap the id through a resolved static
 * method, then invoke a resolved instance method on this with the wrapped value and a derived key.
 * syncPluginIds looks up a delay and passes (key, ids, delay) on. syncPluginIdsWithoutLogging may
 * schedule refreshPluginIds, which drains the shared id set under that set's monitor and hands the
 * snapshot to a resolved (Set, long) method. Error messages are assembled from strings that
 * decodeString rebuilds from the encodedStrings table and caches in decodedStrings.
 */
package com.intellij.ide.remote;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.jetbrains.codeWithMe.model.MemberResolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

// Fields and methods are reached through MemberResolver, which resolves them from numeric keys.
public class PluginStateSync implements DynamicPluginListener {
  /**
   * Starts false; as an AtomicBoolean, its reads and writes are visible across threads without
   * extra locking.
   */
  private final AtomicBoolean loaded = new AtomicBoolean(false);
  /**
   * Also starts false and gives the same cross-thread visibility as the field above.
   */
  private final AtomicBoolean unloading = new AtomicBoolean(false);

  /**
   * Package-private and final, assigned once in the constructor before anything else runs.
   */
  final FlagSource flagSource;
  /**
   * Holds whatever Set the resolved factory method returns, not necessarily the HashSet built in
   * the constructor; refreshPluginIds synchronizes on the object held in a resolved field before
   * copying and clearing it.
   */
  private final Set<PluginId> pluginIds;

  /**
   * The key is passed straight to the resolver, so each caller chooses which member the numeric id
   * resolves to.
   */
  protected PluginStateSync(FlagSource flagSource, long key) {
    try {
      this.flagSource = flagSource;
      // The empty HashSet is only an argument; the Set actually stored comes back from the
      // resolved static method.
      Object[] setArgs = MemberResolver.args(new HashSet());
      Method setMethod = MemberResolver.method(5171577586870831533L, key);
      Set set;
      try {
        set = (Set) setMethod.invoke(null, setArgs);
      } catch (InvocationTargetException e) {
        // Unwrapping InvocationTargetException lets the callee's own exception propagate instead
        // of the reflection wrapper; every reflective call in this class repeats this step.
        throw e.getTargetException();
      }
      pluginIds = set;
    } catch (Throwable t) {
      // Any failure, checked or not, leaves the constructor through sneakyThrow, so no instance
      // exists with pluginIds unassigned.
      throw sneakyThrow(t);
    }
  }

  @Override
  public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
    try {
      // Each method starts from its own fixed key, so a change to one method's key does not shift
      // the members resolved in another.
      long key = 99525344169761L;
      // The derived key goes to the resolved instance method below, which can use it for its own
      // lookups.
      long syncKey = key ^ 0xa09cc112f77L;
      // @NotNull is only an annotation, so a null descriptor can still arrive here. The resolved
      // error method receives 0 in this method and 1 in pluginUnloaded, letting it tell the two
      // call sites apart.
      if (pluginDescriptor == null) {
        Object[] errorArgs = MemberResolver.args(0);
        Method errorMethod = MemberResolver.method(1002271194044880666L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The plugin id is the only part of the descriptor that is passed on.
      var id = pluginDescriptor.getPluginId();
      Object[] idArgs = MemberResolver.args(id);
      Method wrapMethod = MemberResolver.method(946634510674519821L, key);
      Object ids;
      try {
        // A static method turns the single id into the value handed to the instance call; its
        // result is kept as Object and passed along without a cast.
        ids = wrapMethod.invoke(null, idArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] syncArgs = MemberResolver.args(ids, syncKey);
      Method syncMethod = MemberResolver.method(1001647850896408384L, key);
      try {
        // Invoked on this, so the resolved method runs against this instance's fields with the
        // wrapped ids and syncKey.
        syncMethod.invoke(this, syncArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void pluginUnloaded(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean b) {
    try {
      // The XOR constant at the next line differs from the one in pluginLoaded, so the two paths
      // pass different keys downstream.
      long key = 78006672134077L;
      long syncKey = key ^ 0x167f1723afebL;
      if (pluginDescriptor == null) {
        Object[] errorArgs = MemberResolver.args(1);
        Method errorMethod = MemberResolver.method(-8253738975062894714L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      var id = pluginDescriptor.getPluginId();
      Object[] idArgs = MemberResolver.args(id);
      Method wrapMethod = MemberResolver.method(-8232857862694246511L, key);
      Object ids;
      try {
        ids = wrapMethod.invoke(null, idArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] syncArgs = MemberResolver.args(ids, syncKey);
      // This resolver id differs from the one in pluginLoaded, so unloading can reach a different
      // instance method than loading.
      Method syncMethod = MemberResolver.method(-8252128202692739108L, key);
      try {
        syncMethod.invoke(this, syncArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Asks a resolved method on a field of this for a delay based on the ids, then invokes a
   * resolved method on this with the arguments in the order (syncKey, ids, delay).
   */
  void syncPluginIds(Set<PluginId> ids, long key) {
    try {
      long syncKey = key ^ 0x1447c51899b9L;
      // Field lookup and method lookup both use the incoming key, so the caller's key decides
      // which field is read and which method is called on it.
      Object target = MemberResolver.field(2494505782251312744L, key).get(this);
      Object[] delayArgs = MemberResolver.args(ids);
      Method delayMethod = MemberResolver.method(2494863584740289186L, key);
      long delay;
      try {
        // The result is cast to Long and unboxed into a primitive long.
        delay = (Long) delayMethod.invoke(target, delayArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The argument order here is (key, set, delay), which is not the (set, key) order this
      // method itself takes.
      Object[] syncArgs = MemberResolver.args(syncKey, ids, delay);
      Method syncMethod = MemberResolver.method(2473859853874693040L, key);
      try {
        syncMethod.invoke(this, syncArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Passes the ids to a resolved method on a field and then decides, from its Boolean result,
   * whether to schedule refreshPluginIds after the given delay.
   */
  void syncPluginIdsWithoutLogging(long key, Set<PluginId> ids, long delay) {
    try {
      // scheduleKey is handed to the scheduling call together with the delay.
      long scheduleKey = key ^ 0x53643dc0349dL;
      // The branch flag is read once and reused for both decisions below, so they agree within one
      // call.
      int flag = FlagSource.branchFlag();
      Object target = MemberResolver.field(-4960268989318168837L, key).get(this);
      Object[] addArgs = MemberResolver.args(ids);
      Method addMethod = MemberResolver.method(-4960614558565155011L, key);
      boolean result;
      try {
        // The Boolean result decides the rest of the method.
        result = (Boolean) addMethod.invoke(target, addArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With a nonzero flag, a false first result returns at once. A true first result is replaced
      // by the result of a second call that passes true to another field. Example: first true,
      // second false, so result becomes false and the schedule below runs.
      if (flag != 0) {
        if (!result) {
          return;
        }
        Object loadedFlag = MemberResolver.field(-4960674211717426925L, key).get(this);
        Object[] setArgs = MemberResolver.args(true);
        Method setMethod = MemberResolver.method(-5150535146053523055L, key);
        try {
          result = (Boolean) setMethod.invoke(loadedFlag, setArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // With a zero flag only the first result counts: false schedules, true does nothing.
      if (!result) {
        // The method reference binds this instance, so the scheduled refresh drains this
        // instance's id set.
        Object[] scheduleArgs = MemberResolver.args(delay, scheduleKey, (Runnable) this::refreshPluginIds);
        Method scheduleMethod = MemberResolver.method(-4915108250571094350L, key);
        try {
          scheduleMethod.invoke(null, scheduleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Checks that ids is non-empty, marks a busy field, and, if a readiness check passes and a state
   * read matches a static SyncState value, invokes an update on the owner; otherwise it invokes a
   * resolved retry method on this with the ids.
   */
  private void notifyPluginsChanged(Set<PluginId> ids, long key) {
    try {
      // Three derived keys serve three different callees: the readiness check, the update and the
      // retry.
      long checkKey = key ^ 0x2aa351686993L;
      long updateKey = key ^ 0x5027b5cca720L;
      long retryKey = key ^ 0x3d9fa648cb74L;
      int flag = FlagSource.branchFlag();
      Object[] emptyArgs = MemberResolver.noArgs();
      Method emptyMethod = MemberResolver.method(-1559304039386336045L, key);
      boolean empty;
      try {
        // The resolved no-argument method is invoked on ids itself, and its Boolean result decides
        // the early return below.
        empty = (Boolean) emptyMethod.invoke(ids, emptyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With a nonzero flag an empty set returns before the busy field is touched. With a zero
      // flag, execution continues and retry starts from the empty result.
      if (flag != 0 && empty) {
        return;
      }
      // retry starts as the empty result, so with a zero flag an empty set can still lead to a
      // retry.
      boolean retry = empty;
      boolean forceRetry = false;
      try {
        Object busyFlag = MemberResolver.field(-1591428913857328510L, key).get(this);
        Object[] busyArgs = MemberResolver.args(true);
        Method busyMethod = MemberResolver.method(-1564800438698443940L, key);
        boolean wasBusy;
        try {
          // Passing true and reading back a Boolean gives wasBusy, which decides whether another
          // run already holds the busy mark.
          wasBusy = (Boolean) busyMethod.invoke(busyFlag, busyArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // With a zero flag only wasBusy decides retry; the readiness check, the update and the
        // reset in finally are all skipped.
        if (flag == 0) {
          retry = wasBusy;
        } else if (wasBusy) {
          retry = true;
        } else {
          try {
            Object[] readyArgs = MemberResolver.args(checkKey);
            Method readyMethod = MemberResolver.method(-1592630329052356428L, key);
            boolean ready;
            try {
              // A static readiness check with checkKey; false skips the update and asks for a
              // retry.
              ready = (Boolean) readyMethod.invoke(null, readyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!ready) {
              retry = true;
            } else {
              FlagSource owner = (FlagSource) MemberResolver.field(-1591320613585707748L, key).get(this);
              // A negative key always takes the retry branch here.
              if (key < 0L) {
                retry = true;
              } else {
                // The state source is a field of the owner, read through the same incoming key.
                Object source = MemberResolver.field(-1519477436849867969L, key).get(owner);
                Object[] stateArgs = MemberResolver.noArgs();
                Method stateMethod = MemberResolver.method(-1563177769078534145L, key);
                Object state;
                try {
                  state = stateMethod.invoke(source, stateArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                // Compared by reference against a static SyncState field, so an equal but distinct
                // object would count as a mismatch and cause a retry.
                if (state != (SyncState) MemberResolver.field(-1519441756553107146L, key).get(null)) {
                  retry = true;
                } else {
                  // The owner is read again from the same field key just before the update, which
                  // receives updateKey and the ids.
                  owner = (FlagSource) MemberResolver.field(-1591320613585707748L, key).get(this);
                  Object[] updateArgs = MemberResolver.args(updateKey, ids);
                  Method updateMethod = MemberResolver.method(-1591218045120662734L, key);
                  try {
                    updateMethod.invoke(owner, updateArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
              }
            }
          } finally {
            // Reads the same field that supplied busyFlag and passes false to it, so the busy mark
            // is cleared even when the readiness check, state read or update throws.
            Object flagToReset = MemberResolver.field(-1591428913857328510L, key).get(this);
            Object[] resetArgs = MemberResolver.args(false);
            Method resetMethod = MemberResolver.method(-1540017675030064186L, key);
            try {
              resetMethod.invoke(flagToReset, resetArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // Set only after the inner block completes; a key of zero or less forces a retry below.
          forceRetry = key <= 0L;
        }
      } catch (Throwable failure) {
        // On failure, a non-negative key with retry already true still invokes the retry before
        // the original exception is rethrown unchanged.
        if (key >= 0L && retry) {
          Object[] retryArgs = MemberResolver.args(ids, retryKey);
          Method retryMethod = MemberResolver.method(-1592683275888927933L, key);
          try {
            retryMethod.invoke(this, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        throw failure;
      }
      // A negative key returns here unless forceRetry is set. Example: key -5 reaches this line
      // only through the busy-check path, since forceRetry is set only after the inner block
      // completes.
      if (!forceRetry && key < 0L) {
        return;
      }
      // Example: nonzero flag, non-empty ids, not busy, ready, key 7 and matching state gives
      // retry false and forceRetry false, so no retry call is made.
      if (forceRetry || retry) {
        Object[] retryArgs = MemberResolver.args(ids, retryKey);
        Method retryMethod = MemberResolver.method(-1592683275888927933L, key);
        try {
          retryMethod.invoke(this, retryArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs as the scheduled task: clears a flag field, takes a snapshot of the shared id set and
   * empties it, then passes the snapshot with notifyKey to a resolved method on this.
   */
  private void refreshPluginIds() {
    try {
      long key = 113446393498816L;
      long notifyKey = key ^ 0xa3f2d6ca7e2L;
      Object loadedFlag = MemberResolver.field(5622470292390061116L, key).get(this);
      Object[] resetArgs = MemberResolver.args(false);
      Method resetMethod = MemberResolver.method(5567232173463712804L, key);
      try {
        // Passing false happens before the set is drained.
        resetMethod.invoke(loadedFlag, resetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Set<PluginId> toCheck;
      // Copy and clear happen under one monitor, the set object itself, so other code that locks
      // the same set sees either both steps or neither.
      synchronized ((Set) MemberResolver.field(5622381595700825044L, key).get(this)) {
        // The copy is a fresh HashSet, so the later call works on a snapshot that further
        // additions to the shared set cannot change.
        toCheck = new HashSet<PluginId>((Set) MemberResolver.field(5622381595700825044L, key).get(this));
        Object lockedIds = MemberResolver.field(5622381595700825044L, key).get(this);
        Object[] clearArgs = MemberResolver.noArgs();
        Method clearMethod = MemberResolver.method(5622954811684793549L, key);
        try {
          clearMethod.invoke(lockedIds, clearArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] notifyArgs = MemberResolver.args(toCheck, notifyKey);
      Method notifyMethod = MemberResolver.method(5623157950501564090L, key);
      try {
        // The resolved method runs outside the synchronized block, so the set's monitor is not
        // held during it.
        notifyMethod.invoke(this, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds an IllegalArgumentException message with String.format from a decoded format string and
   * three decoded arguments, then always throws it.
   */
  private static void throwFormattedError(int kind) {
    long key = 118030874442080L;
    int flag = FlagSource.formatFlag();
    // Each decodeString call gets its id and key part as constant arithmetic and the low 32 bits
    // of the local key as salt.
    final var format = decodeString(-878169000 - -9493, -878169000 - -14356, (int) key);
    final var args = new Object[3];
    args[0] = decodeString(-878169000 - -9492, 878169000 + 153, (int) key);
    args[1] = decodeString(-878169000 - -9495, -878169000 - -14366, (int) key);
    // With a nonzero format flag the third argument stays null, and String.format renders a null
    // argument as the text null.
    if (flag == 0) {
      // kind 1 selects one third argument; every other value, including 0, selects the default.
      switch (kind) {
        case 1:
          args[2] = decodeString(-878169000 - -9489, -878169000 - 9241, (int) key);
          break;
        default:
          args[2] = decodeString(-878169000 - -9494, -878169000 - -8011, (int) key);
          break;
      }
    }
    final var msg = String.format(format, args);
    throw new IllegalArgumentException(msg);
  }

  /**
   * Returns the cached string for the slot chosen by id and salt; otherwise decodes encodedStrings
   * at that slot, interns the result, caches it and returns it.
   */
  private static String decodeString(int id, int keyPart, int salt) {
    // The mask to 0xffff keeps the index non-negative and below 65536; it must also fall inside
    // the five-slot arrays.
    int index = (id ^ salt ^ 0xffffa00d) & 0xffff;
    String decoded = decodedStrings[index];
    if (decoded != null) {
      return decoded;
    } else {
      char[] data = encodedStrings[index].toCharArray();
      int xorKey;
      // The low byte of the first encoded char picks a per-string base value from the table below;
      // any value not listed, 255 included, falls to the default.
      switch (data[0] & 0xFF) {
        case 0:
          xorKey = 146;
          break;
        case 1:
          xorKey = 208;
          break;
        case 2:
          xorKey = 230;
          break;
        case 3:
          xorKey = 128;
          break;
        case 4:
          xorKey = 84;
          break;
        case 5:
          xorKey = 123;
          break;
        case 6:
          xorKey = 180;
          break;
        case 7:
          xorKey = 155;
          break;
        case 8:
          xorKey = 99;
          break;
        case 9:
          xorKey = 57;
          break;
        case 10:
          xorKey = 95;
          break;
        case 11:
          xorKey = 21;
          break;
        case 12:
          xorKey = 106;
          break;
        case 13:
          xorKey = 133;
          break;
        case 14:
          xorKey = 241;
          break;
        case 15:
          xorKey = 159;
          break;
        case 16:
          xorKey = 91;
          break;
        case 17:
          xorKey = 2;
          break;
        case 18:
          xorKey = 82;
          break;
        case 19:
          xorKey = 111;
          break;
        case 20:
          xorKey = 145;
          break;
        case 21:
          xorKey = 205;
          break;
        case 22:
          xorKey = 39;
          break;
        case 23:
          xorKey = 147;
          break;
        case 24:
          xorKey = 157;
          break;
        case 25:
          xorKey = 89;
          break;
        case 26:
          xorKey = 108;
          break;
        case 27:
          xorKey = 92;
          break;
        case 28:
          xorKey = 0;
          break;
        case 29:
          xorKey = 27;
          break;
        case 30:
          xorKey = 182;
          break;
        case 31:
          xorKey = 206;
          break;
        case 32:
          xorKey = 171;
          break;
        case 33:
          xorKey = 20;
          break;
        case 34:
          xorKey = 19;
          break;
        case 35:
          xorKey = 197;
          break;
        case 36:
          xorKey = 203;
          break;
        case 37:
          xorKey = 121;
          break;
        case 38:
          xorKey = 173;
          break;
        case 39:
          xorKey = 189;
          break;
        case 40:
          xorKey = 201;
          break;
        case 41:
          xorKey = 221;
          break;
        case 42:
          xorKey = 22;
          break;
        case 43:
          xorKey = 215;
          break;
        case 44:
          xorKey = 136;
          break;
        case 45:
          xorKey = 163;
          break;
        case 46:
          xorKey = 66;
          break;
        case 47:
          xorKey = 228;
          break;
        case 48:
          xorKey = 222;
          break;
        case 49:
          xorKey = 224;
          break;
        case 50:
          xorKey = 193;
          break;
        case 51:
          xorKey = 186;
          break;
        case 52:
          xorKey = 65;
          break;
        case 53:
          xorKey = 187;
          break;
        case 54:
          xorKey = 183;
          break;
        case 55:
          xorKey = 116;
          break;
        case 56:
          xorKey = 26;
          break;
        case 57:
          xorKey = 70;
          break;
        case 58:
          xorKey = 199;
          break;
        case 59:
          xorKey = 1;
          break;
        case 60:
          xorKey = 198;
          break;
        case 61:
          xorKey = 61;
          break;
        case 62:
          xorKey = 141;
          break;
        case 63:
          xorKey = 42;
          break;
        case 64:
          xorKey = 200;
          break;
        case 65:
          xorKey = 249;
          break;
        case 66:
          xorKey = 218;
          break;
        case 67:
          xorKey = 226;
          break;
        case 68:
          xorKey = 252;
          break;
        case 69:
          xorKey = 25;
          break;
        case 70:
          xorKey = 115;
          break;
        case 71:
          xorKey = 87;
          break;
        case 72:
          xorKey = 18;
          break;
        case 73:
          xorKey = 9;
          break;
        case 74:
          xorKey = 135;
          break;
        case 75:
          xorKey = 188;
          break;
        case 76:
          xorKey = 204;
          break;
        case 77:
          xorKey = 236;
          break;
        case 78:
          xorKey = 10;
          break;
        case 79:
          xorKey = 254;
          break;
        case 80:
          xorKey = 31;
          break;
        case 81:
          xorKey = 137;
          break;
        case 82:
          xorKey = 245;
          break;
        case 83:
          xorKey = 174;
          break;
        case 84:
          xorKey = 24;
          break;
        case 85:
          xorKey = 11;
          break;
        case 86:
          xorKey = 217;
          break;
        case 87:
          xorKey = 235;
          break;
        case 88:
          xorKey = 16;
          break;
        case 89:
          xorKey = 124;
          break;
        case 90:
          xorKey = 239;
          break;
        case 91:
          xorKey = 166;
          break;
        case 92:
          xorKey = 202;
          break;
        case 93:
          xorKey = 78;
          break;
        case 94:
          xorKey = 143;
          break;
        case 95:
          xorKey = 177;
          break;
        case 96:
          xorKey = 213;
          break;
        case 97:
          xorKey = 55;
          break;
        case 98:
          xorKey = 12;
          break;
        case 99:
          xorKey = 227;
          break;
        case 100:
          xorKey = 149;
          break;
        case 101:
          xorKey = 196;
          break;
        case 102:
          xorKey = 28;
          break;
        case 103:
          xorKey = 35;
          break;
        case 104:
          xorKey = 14;
          break;
        case 105:
          xorKey = 162;
          break;
        case 106:
          xorKey = 148;
          break;
        case 107:
          xorKey = 33;
          break;
        case 108:
          xorKey = 67;
          break;
        case 109:
          xorKey = 43;
          break;
        case 110:
          xorKey = 207;
          break;
        case 111:
          xorKey = 211;
          break;
        case 112:
          xorKey = 240;
          break;
        case 113:
          xorKey = 212;
          break;
        case 114:
          xorKey = 101;
          break;
        case 115:
          xorKey = 46;
          break;
        case 116:
          xorKey = 126;
          break;
        case 117:
          xorKey = 85;
          break;
        case 118:
          xorKey = 247;
          break;
        case 119:
          xorKey = 83;
          break;
        case 120:
          xorKey = 79;
          break;
        case 121:
          xorKey = 192;
          break;
        case 122:
          xorKey = 8;
          break;
        case 123:
          xorKey = 250;
          break;
        case 124:
          xorKey = 81;
          break;
        case 125:
          xorKey = 229;
          break;
        case 126:
          xorKey = 15;
          break;
        case 127:
          xorKey = 191;
          break;
        case 128:
          xorKey = 151;
          break;
        case 129:
          xorKey = 37;
          break;
        case 130:
          xorKey = 138;
          break;
        case 131:
          xorKey = 80;
          break;
        case 132:
          xorKey = 169;
          break;
        case 133:
          xorKey = 210;
          break;
        case 134:
          xorKey = 73;
          break;
        case 135:
          xorKey = 36;
          break;
        case 136:
          xorKey = 170;
          break;
        case 137:
          xorKey = 223;
          break;
        case 138:
          xorKey = 140;
          break;
        case 139:
          xorKey = 184;
          break;
        case 140:
          xorKey = 237;
          break;
        case 141:
          xorKey = 142;
          break;
        case 142:
          xorKey = 209;
          break;
        case 143:
          xorKey = 72;
          break;
        case 144:
          xorKey = 185;
          break;
        case 145:
          xorKey = 69;
          break;
        case 146:
          xorKey = 156;
          break;
        case 147:
          xorKey = 13;
          break;
        case 148:
          xorKey = 243;
          break;
        case 149:
          xorKey = 90;
          break;
        case 150:
          xorKey = 62;
          break;
        case 151:
          xorKey = 251;
          break;
        case 152:
          xorKey = 41;
          break;
        case 153:
          xorKey = 118;
          break;
        case 154:
          xorKey = 56;
          break;
        case 155:
          xorKey = 114;
          break;
        case 156:
          xorKey = 59;
          break;
        case 157:
          xorKey = 194;
          break;
        case 158:
          xorKey = 246;
          break;
        case 159:
          xorKey = 103;
          break;
        case 160:
          xorKey = 68;
          break;
        case 161:
          xorKey = 64;
          break;
        case 162:
          xorKey = 17;
          break;
        case 163:
          xorKey = 122;
          break;
        case 164:
          xorKey = 98;
          break;
        case 165:
          xorKey = 181;
          break;
        case 166:
          xorKey = 53;
          break;
        case 167:
          xorKey = 158;
          break;
        case 168:
          xorKey = 48;
          break;
        case 169:
          xorKey = 23;
          break;
        case 170:
          xorKey = 161;
          break;
        case 171:
          xorKey = 129;
          break;
        case 172:
          xorKey = 63;
          break;
        case 173:
          xorKey = 125;
          break;
        case 174:
          xorKey = 117;
          break;
        case 175:
          xorKey = 74;
          break;
        case 176:
          xorKey = 97;
          break;
        case 177:
          xorKey = 6;
          break;
        case 178:
          xorKey = 54;
          break;
        case 179:
          xorKey = 32;
          break;
        case 180:
          xorKey = 238;
          break;
        case 181:
          xorKey = 165;
          break;
        case 182:
          xorKey = 75;
          break;
        case 183:
          xorKey = 234;
          break;
        case 184:
          xorKey = 232;
          break;
        case 185:
          xorKey = 34;
          break;
        case 186:
          xorKey = 86;
          break;
        case 187:
          xorKey = 4;
          break;
        case 188:
          xorKey = 3;
          break;
        case 189:
          xorKey = 49;
          break;
        case 190:
          xorKey = 45;
          break;
        case 191:
          xorKey = 96;
          break;
        case 192:
          xorKey = 30;
          break;
        case 193:
          xorKey = 179;
          break;
        case 194:
          xorKey = 100;
          break;
        case 195:
          xorKey = 154;
          break;
        case 196:
          xorKey = 172;
          break;
        case 197:
          xorKey = 94;
          break;
        case 198:
          xorKey = 104;
          break;
        case 199:
          xorKey = 220;
          break;
        case 200:
          xorKey = 93;
          break;
        case 201:
          xorKey = 233;
          break;
        case 202:
          xorKey = 164;
          break;
        case 203:
          xorKey = 150;
          break;
        case 204:
          xorKey = 225;
          break;
        case 205:
          xorKey = 51;
          break;
        case 206:
          xorKey = 231;
          break;
        case 207:
          xorKey = 152;
          break;
        case 208:
          xorKey = 102;
          break;
        case 209:
          xorKey = 153;
          break;
        case 210:
          xorKey = 40;
          break;
        case 211:
          xorKey = 71;
          break;
        case 212:
          xorKey = 119;
          break;
        case 213:
          xorKey = 76;
          break;
        case 214:
          xorKey = 47;
          break;
        case 215:
          xorKey = 195;
          break;
        case 216:
          xorKey = 167;
          break;
        case 217:
          xorKey = 139;
          break;
        case 218:
          xorKey = 219;
          break;
        case 219:
          xorKey = 120;
          break;
        case 220:
          xorKey = 190;
          break;
        case 221:
          xorKey = 50;
          break;
        case 222:
          xorKey = 107;
          break;
        case 223:
          xorKey = 131;
          break;
        case 224:
          xorKey = 58;
          break;
        case 225:
          xorKey = 168;
          break;
        case 226:
          xorKey = 88;
          break;
        case 227:
          xorKey = 216;
          break;
        case 228:
          xorKey = 132;
          break;
        case 229:
          xorKey = 214;
          break;
        case 230:
          xorKey = 255;
          break;
        case 231:
          xorKey = 127;
          break;
        case 232:
          xorKey = 52;
          break;
        case 233:
          xorKey = 144;
          break;
        case 234:
          xorKey = 134;
          break;
        case 235:
          xorKey = 253;
          break;
        case 236:
          xorKey = 110;
          break;
        case 237:
          xorKey = 38;
          break;
        case 238:
          xorKey = 60;
          break;
        case 239:
          xorKey = 112;
          break;
        case 240:
          xorKey = 113;
          break;
        case 241:
          xorKey = 160;
          break;
        case 242:
          xorKey = 44;
          break;
        case 243:
          xorKey = 175;
          break;
        case 244:
          xorKey = 77;
          break;
        case 245:
          xorKey = 130;
          break;
        case 246:
          xorKey = 105;
          break;
        case 247:
          xorKey = 176;
          break;
        case 248:
          xorKey = 109;
          break;
        case 249:
          xorKey = 29;
          break;
        case 250:
          xorKey = 242;
          break;
        case 251:
          xorKey = 5;
          break;
        case 252:
          xorKey = 7;
          break;
        case 253:
          xorKey = 244;
          break;
        case 254:
          xorKey = 248;
          break;
        default:
          xorKey = 178;
          break;
      }

      int xorKeyA = xorKey;
      int xorKeyB = xorKey;
      // Both key bytes come from keyPart XOR salt: keyA from its low byte and keyB from bits 8 to
      // 15.
      int seedA = keyPart ^ salt;
      int keyA = (seedA & 0xFF) - xorKeyA;
      // The subtraction can go negative, and adding 256 wraps it back into 0 to 255. Example: low
      // byte 16 with base value 20 gives -4, which becomes 252.
      if (keyA < 0) {
        keyA += 256;
      }

      int keyB = ((seedA & '\uffff') >>> 8) - xorKeyB;
      if (keyB < 0) {
        keyB += 256;
      }

      // Even positions use keyA and odd positions use keyB. After each char, that key is rotated
      // right by 3 within 8 bits and XORed with the char just produced. Example: keyA 1 rotates to
      // 32 before the XOR.
      for (int i = 0; i < data.length; ++i) {
        if (i % 2 == 0) {
          data[i] ^= keyA;
          keyA = (keyA >>> 3 | keyA << 5) ^ data[i];
          // Masking keeps the key in 0 to 255, because the left shift and the XOR with a full char
          // can set higher bits.
          keyA &= 0xFF;
        } else {
          data[i] ^= keyB;
          keyB = (keyB >>> 3 | keyB << 5) ^ data[i];
          keyB &= 0xFF;
        }
      }

      String result = new String(data);
      // Interning makes every later call for this slot return the same String instance, whether it
      // comes from the cache or a fresh decode.
      result = result.intern();
      decodedStrings[index] = result;
      return decodedStrings[index];
    }
  }

  /**
   * T is inferred as RuntimeException at each call site, so checked throwables pass through
   * without a throws clause. The declared return type lets callers write throw sneakyThrow(t), but
   * the method never returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Filled once by the static initializer with five raw strings, which decodeString decodes on
   * first use.
   */
  private static final String[] encodedStrings;
  /**
   * Same length as encodedStrings; a null slot means that string has not been decoded yet.
   */
  private static final String[] decodedStrings;

  static {
    // Five slots cover the strings unpacked from both packed blocks together.
    String[] strings = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '>';
    // Starts at -1 because each pass increments it first. Example: chunk length 3 reads chars 0 to
    // 2, position becomes 3 and holds the next chunk's length, and the next pass starts at 4.
    int position = -1;
    int salt = 30;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every seven chars, so index 8 uses the same mask as index 1; each mask
        // is XORed with the block's salt before it is applied.
        switch (index % 7) {
          case 0:
            mask = 64;
            break;
          case 1:
            mask = 93;
            break;
          case 2:
            mask = 77;
            break;
          case 3:
            mask = 119;
            break;
          case 4:
            mask = 76;
            break;
          case 5:
            mask = 36;
            break;
          default:
            mask = 50;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      // Interned so each unpacked string shares one instance with any equal constant.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // Inside the block, the char at position gives the next chunk's length. Once the block is
      // used up, the loop either switches to the second block or stops.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // lastPart ensures the loop stops after the second block instead of starting the switch
      // again.
      if (lastPart) {
        break;
      }
      // The second packed block uses its own chunk length and salt.
      lastPart = true;
      packed = "";
      packedLength = ""
          .length();
      chunkLength = '\f';
      position = -1;
      salt = 48;
    }
    encodedStrings = strings;
    // Left all null here, so each decode happens lazily on its first request.
    decodedStrings = new String[5];
  }
}
