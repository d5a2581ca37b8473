/*
 * Implements ClientSession by routing each overridden method through reflection. Each method folds
 * its arguments into a 64-bit key, asks ReflectionCache for the field or Method matching a
 * constant and that key, and invokes the result on this object, on a value read from one of its
 * fields, or statically. Every reflective call unwraps InvocationTargetException, and sneakyThrow
 * then lets any Throwable leave without wrapping. updateRemoteState builds, stores, links and
 * starts a RemoteActionBase dispatcher in that order. notifyAsync hands work to the application
 * executor, waits up to one second for a reply and finishes on the Swing event thread by building
 * and storing a ComponentPeer. Error text comes from a small string table that the static
 * initializer fills and decodeString decodes lazily.
 */
package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.codewithme.ActionContext;
import com.intellij.ide.confirm.ConsentState;
import com.intellij.ide.remote.ConsentCallback;
import com.intellij.ide.remote.ConsentHost;
import com.intellij.ide.remote.ConsentService;
import com.intellij.ide.remote.ProxyRegistry;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.codeWithMe.model.ReflectionCache;
import com.jetbrains.hashing.data.DataBuffer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the host and callback given at construction, plus two lists and a channel slot. None of
 * these fields is named directly by the methods below. They reach state only through
 * ReflectionCache lookups keyed by a constant and a per-call key.
 */
final public class CodeWithMeSessionImpl implements ClientSession {
   /**
    * Assigned once by the constructor and never reassigned.
    */
   final private ConsentHost handler;
   /**
    * Assigned once by the constructor and never reassigned.
    */
   final private ConsentCallback context;
   /**
    * Starts empty. ArrayList is not synchronized, so access from several threads needs outside
    * coordination.
    */
   final Collection<SessionHandler> pendingItems = new ArrayList<>();
   /**
    * Has no initializer, so it is null until something assigns it.
    */
   private SessionChannel session;
   final Collection<SessionListener> listeners = new ArrayList<>();
   /**
    * Encoded entries, filled once by the static initializer. decodeString reads them by slot.
    */
   private static final String[] encryptedStrings;
   /**
    * Cache parallel to encryptedStrings. A slot stays null until decodeString first decodes it,
    * then holds the interned result.
    */
   private static final String[] decryptedStrings;

   // Unpacks the string table that decodeString reads from
   static {
      // Holds at most four entries; a fifth chunk would overflow the array.
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Length of the first chunk. Each later chunk's length is the character stored just before
      // it in the packed string.
      char chunkLength = '*';
      // Starts at -1 because every chunk read first advances one position, which steps over that
      // chunk's length character.
      int offset = -1;
      outer:
      while (true) {
         // XOR seed for chunks of the first packed string; chunks of the second use 15.
         int seed = 6;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int pass = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               // The mask repeats with period seven, so index 7 reuses the mask of index 0 and
               // index 8 that of index 1.
               switch (index % 7) {
                  case 0:
                     mask = 122;
                     break;
                  case 1:
                     mask = 110;
                     break;
                  case 2:
                     mask = 111;
                     break;
                  case 3:
                     mask = 45;
                     break;
                  case 4:
                     mask = 57;
                     break;
                  case 5:
                     mask = 124;
                     break;
                  default:
                     mask = 127;
                     break;
               }
               // Each char is XORed with seed ^ mask. Worked number: at index 0 with seed 6 the
               // key is 6 ^ 122 = 124, and with seed 15 it is 15 ^ 122 = 117.
               chars[index] = (char)(chars[index] ^ (seed ^ mask));
               index++;
            } while (index < chars.length);
            // Interned so that equal decoded entries share one String instance.
            String value = new String(chars).intern();
            // pass is -1 while chunks of the first packed string are read and 0 for the second.
            // Only running out of the second string publishes the tables.
            if (pass == 0) {
               decoded[count++] = value;
               // Moves past the chunk just decoded. If characters remain, the next one gives the
               // next chunk's length.
               if ((offset += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(offset);
               } else {
                  // Both final fields are assigned here, on the only path that leaves the outer
                  // loop.
                  encryptedStrings = decoded;
                  decryptedStrings = new String[4];
                  break outer;
               }
            } else {
               decoded[count++] = value;
               if ((offset += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(offset);
                  // Another chunk of the first string follows, so the loop restarts with seed 6
                  // and steps over the length character.
                  continue outer;
               }
               // The first string is exhausted, so this switches to the second packed string. Its
               // first chunk is 27 characters long, and it falls through to decode that chunk with
               // seed 15.
               packed = "";
               packedLength = "".length();
               chunkLength = '\u001b';
               offset = -1;
            }
            seed = 15;
            offset++;
            chunk = packed.substring(offset, offset + chunkLength);
            pass = 0;
         }
      }
   }

   /**
    * Only stores the two collaborators. The lists stay empty and session stays null until other
    * code fills them.
    */
   public CodeWithMeSessionImpl(ConsentHost handler, ConsentCallback context) {
      this.handler = handler;
      this.context = context;
   }

   /**
    * XORs serverRef with a constant and splits the result into a 16-bit, a 16-bit and a 32-bit
    * part. It reads a field of this and reflectively invokes a method on it with those parts. The
    * CompletableFuture that comes back is returned as is.
    */
   @Override
   @NotNull public
   CompletableFuture requestFuture(long serverRef) {
      try {
         // Example: obj = 0x0001000200000003 gives symbol 1 (bits 48–63), param 2 (bits 32–47) and
         // case_ 3 (bits 0–31). Each << then >>> pair clears the higher bits before narrowing, so
         // no sign bits leak in.
         long obj = serverRef ^ 0x4f2437c19deeL;
         short symbol = (short)(int)(obj >>> 48);
         short param = (short)(int)(obj << 16 >>> 48);
         int case_ = (int)(obj << 32 >>> 32);
         try {
            // ReflectionCache is keyed by serverRef itself; obj only feeds the call's arguments.
            Object object = ReflectionCache.field(-2319036950084671806L, serverRef).get(this);
            Object[] args = ReflectionCache.args(symbol, param, case_);
            Method method = ReflectionCache.method(-2320044245127349228L, serverRef);
            CompletableFuture result;
            try {
               result = (CompletableFuture)method.invoke(object, args);
            } catch (InvocationTargetException e) {
               // Rethrowing the target exception shows callers what the invoked method threw
               // rather than the reflective wrapper. Every invoke in this class repeats this
               // pattern.
               throw e.getTargetException();
            }

            // A null result is escalated only for a non-negative serverRef, by invoking a static
            // method with argument 0. For a negative serverRef, null is returned unchanged.
            if (serverRef >= 0L && result == null) {
               Object[] failArgs = ReflectionCache.args(0);
               Method failMethod = ReflectionCache.method(-2319276345612548771L, serverRef);
               try {
                  failMethod.invoke(null, failArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
            }

            return result;
         } catch (IllegalStateException e) {
            // unwrap returns the same object, so the IllegalStateException leaves unchanged
            // through the outer catch and sneakyThrow.
            throw unwrap(e);
         }
      } catch (Throwable thrown) {
         // Any Throwable, checked or unchecked, leaves through sneakyThrow without being wrapped.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Packs b, brk and hashed into one key and derives four more keys from it by XOR. It then runs
    * a fixed sequence: a three-part call on this, an optional text lookup on buffer, creation of a
    * ConsentService through a field of this, and finally construction, storage, linking and start
    * of a RemoteActionBase.
    */
   @Override
   public void updateRemoteState(short b, short brk, DataBuffer buffer, int hashed) {
      try {
         // Example: b = 1, brk = 2, hashed = 3 gives 0x0001000200000003. brk << 48 >>> 16 keeps
         // only its 16 bits at bits 32–47, so brk = -1 contributes 0x0000FFFF00000000 instead of
         // sign-extended ones. hashed << 32 >>> 32 keeps its low 32 bits, and b's sign becomes the
         // key's sign.
         long key = (long)b << 48 | ((long)brk << 48 >>> 16 | (long)hashed << 32 >>> 32);
         // Each derived key is later split the same way into short, short and int parts. These
         // splits invert the packing above, each for a different call.
         long dispatchKey = key ^ 0x46ed78b355b8L;
         long textKey = key ^ 0x7dddd8016cdfL;
         long requestKey = key ^ 0x7b8c3ad4bec2L;
         short b4 = (short)(int)(requestKey >>> 48);
         short b5 = (short)(int)(requestKey << 16 >>> 48);
         int requestId = (int)(requestKey << 32 >>> 32);
         long startKey = key ^ 0x58cca0238241L;
         short b1 = (short)(int)(startKey >>> 48);
         short b2 = (short)(int)(startKey << 16 >>> 48);
         int b3 = (int)(startKey << 32 >>> 32);
         // Whether this array is null selects branches below. When brk is negative, the array
         // itself becomes the argument list of the text call.
         ActionContext[] ctx = CardKind.getActions();
         Object[] args = ReflectionCache.args((short)(int)(dispatchKey >>> 48), (short)(int)(dispatchKey << 16 >>> 48), (int)(dispatchKey << 32 >>> 32));
         // Runs before the text lookup and the dispatcher setup, so anything it changes on this is
         // already in place for them.
         Method method = ReflectionCache.method(896189740661997597L, key);
         try {
            method.invoke(this, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }

         String text;
         // text stays null only when brk is non-negative, the actions array is non-null and no
         // buffer was given. Otherwise a method is invoked on buffer with either the actions array
         // (negative brk) or textKey.
         if (brk >= 0 && ctx != null && buffer == null) {
            text = null;
         } else {
            Object[] textArgs = brk < 0 ? ctx : ReflectionCache.args(textKey);
            Method textMethod = ReflectionCache.method(894539122881687674L, key);
            try {
               text = (String)textMethod.invoke(buffer, textArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         }

         Object object = ReflectionCache.field(894054698985485691L, key).get(this);
         Object callbackValue = ReflectionCache.field(894119377233685099L, key).get(this);
         Object[] noArgs = ReflectionCache.noArgs();
         Method factoryMethod = ReflectionCache.method(893976440792587210L, key);
         Object created;
         try {
            // Static no-argument factory. Its result becomes the last argument of the request
            // below.
            created = factoryMethod.invoke(null, noArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         // Argument order: the two shorts from requestKey, the text (possibly null), a value read
         // from a field of this, the int from requestKey, and the object just created.
         args = ReflectionCache.args(b4, b5, text, callbackValue, requestId, created);
         method = ReflectionCache.method(968553896587642786L, key);
         ConsentService recipient;
         try {
            recipient = (ConsentService)method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         // The new dispatcher is stored into a field of this before it is wired, because the next
         // steps read it back through that same field.
         RemoteActionBase dispatcher = new RemoteActionBase(this, recipient);
         ReflectionCache.field(894668122089602181L, key).set(this, dispatcher);

         // Re-reads the field to get the dispatcher just stored, then links one of its members to
         // a value taken from a field of this.
         Object current = ReflectionCache.field(894668122089602181L, key).get(this);
         Object target = ReflectionCache.field(894508329364822487L, key).get(current);
         args = ReflectionCache.args(ReflectionCache.field(896129677753758349L, key).get(this));
         method = ReflectionCache.method(894675473705413041L, key);
         try {
            method.invoke(target, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }

         // Same link method, applied to a second member of the dispatcher with a second value from
         // this.
         current = ReflectionCache.field(894668122089602181L, key).get(this);
         target = ReflectionCache.field(894410258030073143L, key).get(current);
         args = ReflectionCache.args(ReflectionCache.field(896011642278710579L, key).get(this));
         method = ReflectionCache.method(894675473705413041L, key);
         try {
            method.invoke(target, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }

         // The dispatcher is started last, with the three parts of startKey, after both links are
         // in place. If an earlier link throws, the dispatcher remains stored but is never
         // started.
         current = ReflectionCache.field(894668122089602181L, key).get(this);
         args = ReflectionCache.args(b1, b2, b3);
         method = ReflectionCache.method(894799304329216608L, key);
         try {
            method.invoke(current, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Performs a synchronous three-part call on this, then hands a task to the application executor
    * and does not wait for it. The task requests a ProxyRegistry, and on the Swing event thread
    * builds, wires and stores a ComponentPeer.
    */
   @Override
   public void notifyAsync(boolean b, @Nullable String typ, long serverRef) {
      try {
         long key = serverRef ^ 0x879a88fc767L;
         // Splits serverRef ^ constant into 16-bit, 16-bit and 32-bit parts, as requestFuture
         // does.
         Object[] args = ReflectionCache.args((short)(int)(key >>> 48), (short)(int)(key << 16 >>> 48), (int)(key << 32 >>> 32));
         Method method = ReflectionCache.method(-7011918497546595646L, serverRef);
         try {
            method.invoke(this, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         ExecutorService executor = AppExecutorUtil.getAppExecutorService();
         // The task captures b and typ and later passes them to ComponentPeer. serverRef is not
         // used inside the task, whose lookups all use the fixed taskKey.
         Object[] taskArgs = ReflectionCache.args((Runnable) () -> {
            try {
               long taskKey = 120536166007268L;
               long requestKey = taskKey ^ 0x4ae6bb048c76L;
               Object service = ReflectionCache.field(-9013908865030423557L, taskKey).get(this);
               Object source = ReflectionCache.field(-9013682593738054421L, taskKey).get(this);
               Object[] noArgs = ReflectionCache.noArgs();
               Method createMethod = ReflectionCache.method(-9013829928200497846L, taskKey);
               Object created;
               try {
                  created = createMethod.invoke(null, noArgs);
               } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
               }
               // The first argument is null, followed by requestKey, a field value of this and the
               // freshly created object.
               Object[] requestArgs = ReflectionCache.args(null, requestKey, source, created);
               Method requestMethod = ReflectionCache.method(-9013793808288034649L, taskKey);
               ConsentService request;
               try {
                  request = (ConsentService)requestMethod.invoke(service, requestArgs);
               } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
               }
               // The request is waited on with a 1000-millisecond limit. Its result is cast to
               // ProxyRegistry, so a value of another type raises ClassCastException inside the
               // task.
               Object[] waitArgs = ReflectionCache.args(1000L, TimeUnit.MILLISECONDS);
               Method waitMethod = ReflectionCache.method(-9184608520941786938L, taskKey);
               Object response;
               try {
                  response = waitMethod.invoke(request, waitArgs);
               } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
               }
               ProxyRegistry registry = (ProxyRegistry)response;
               // UI work is queued for the event dispatch thread. Exceptions thrown there surface
               // on that thread, not in this task or to notifyAsync's caller.
               SwingUtilities.invokeLater(() -> {
                  try {
                     long uiKey = 47949012189056L;
                     long peerKey = uiKey ^ 0x59075323aa14L;
                     long startKey = uiKey ^ 0x6551c47f32a5L;
                     long idKey = uiKey ^ 0x5a377b4e6734L;
                     // The peer receives this session, the registry, the flag b, typ and the three
                     // parts of peerKey.
                     ComponentPeer peer = new ComponentPeer(this, registry, b, (short)(int)(peerKey >>> 48), (short)(int)(peerKey << 16 >>> 48), typ, (int)(peerKey << 32 >>> 32));
                     // Links a member of the peer to a value read from this; a second member is
                     // linked the same way with the same method.
                     Object firstTarget = ReflectionCache.field(-4859996376782100173L, uiKey).get(peer);
                     Object[] firstArgs = ReflectionCache.args(ReflectionCache.field(-4860636698973961623L, uiKey).get(this));
                     Method linkMethod = ReflectionCache.method(-4859741309093832363L, uiKey);
                     try {
                        linkMethod.invoke(firstTarget, firstArgs);
                     } catch (InvocationTargetException err) {
                        throw err.getTargetException();
                     }
                     Object secondTarget = ReflectionCache.field(-4860042633499269677L, uiKey).get(peer);
                     Object[] secondArgs = ReflectionCache.args(ReflectionCache.field(-4860659113576645161L, uiKey).get(this));
                     linkMethod = ReflectionCache.method(-4859741309093832363L, uiKey);
                     try {
                        linkMethod.invoke(secondTarget, secondArgs);
                     } catch (InvocationTargetException err) {
                        throw err.getTargetException();
                     }
                     // Starts the peer with the three parts of startKey, after both links are
                     // made.
                     Object[] startArgs = ReflectionCache.args((short)(int)(startKey >>> 48), (short)(int)(startKey << 16 >>> 48), (int)(startKey << 32 >>> 32));
                     Method startMethod = ReflectionCache.method(-4859423499098282941L, uiKey);
                     try {
                        startMethod.invoke(peer, startArgs);
                     } catch (InvocationTargetException err) {
                        throw err.getTargetException();
                     }
                     // A further single-argument call on the peer, with idKey.
                     Object[] idArgs = ReflectionCache.args(idKey);
                     Method idMethod = ReflectionCache.method(-4859364183176661819L, uiKey);
                     try {
                        idMethod.invoke(peer, idArgs);
                     } catch (InvocationTargetException err) {
                        throw err.getTargetException();
                     }
                     // The peer is stored on this only after all four calls succeed. A failure
                     // leaves the field holding its previous value.
                     ReflectionCache.field(-4859873865304077215L, uiKey).set(this, peer);
                  } catch (Throwable failure) {
                     throw sneakyThrow(failure);
                  }
               });
            } catch (Throwable error) {
               // Failures in the background task surface on the executor thread, not to
               // notifyAsync's caller.
               throw sneakyThrow(error);
            }
         });
         // Resolved with the caller's serverRef and invoked on the executor with the task as its
         // only argument.
         Method submitMethod = ReflectionCache.method(-7170273135225201724L, serverRef);
         try {
            submitMethod.invoke(executor, taskArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Packs its three arguments into serverRef and acts on a SessionChannel held in a field of
    * this. It may relink two of the channel's members and may let the channel claim the event
    * through a boolean check. Unless returned early, it ends with a final call on the channel.
    */
   private void dispatchEvent(short b, short brk, int hashed) {
      try {
         long serverRef = (long)b << 48 | ((long)brk << 48 >>> 16 | (long)hashed << 32 >>> 32);
         // Two derived keys: key feeds the boolean check and keyX the final call when brk is
         // non-negative.
         long key = serverRef ^ 0x37228fe10b5aL;
         long keyX = serverRef ^ 0x4b57439e5524L;
         ActionContext[] ctx = CardKind.getActions();
         SessionChannel current;
         try {
            current = (SessionChannel)ReflectionCache.field(6472298319962401085L, serverRef).get(this);
            // With a non-null actions array and no channel stored, the method returns without
            // doing anything.
            if (ctx != null) {
               if (current == null) {
                  return;
               }

               // The field is read again for each step rather than reusing current, so each link
               // acts on whatever the field holds at that moment.
               Object channel = ReflectionCache.field(6472298319962401085L, serverRef).get(this);
               Object firstTarget = ReflectionCache.field(6472139387568671855L, serverRef).get(channel);
               Object[] args = ReflectionCache.args(ReflectionCache.field(6473915517181749045L, serverRef).get(this));
               Method method = ReflectionCache.method(6472608736776853553L, serverRef);
               try {
                  method.invoke(firstTarget, args);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               channel = ReflectionCache.field(6472298319962401085L, serverRef).get(this);
               Object secondTarget = ReflectionCache.field(6472186726649053327L, serverRef).get(channel);
               args = ReflectionCache.args(ReflectionCache.field(6473646537482197131L, serverRef).get(this));
               method = ReflectionCache.method(6472608736776853553L, serverRef);
               try {
                  method.invoke(secondTarget, args);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               // Re-read after linking, so later steps use the field's current value.
               current = (SessionChannel)ReflectionCache.field(6472298319962401085L, serverRef).get(this);
            }
         } catch (IllegalStateException e) {
            throw unwrap(e);
         }

         Object[] args;
         // A negative brk skips the check and passes the actions array as the arguments of the
         // final call.
         if (brk < 0) {
            args = ctx;
         } else {
            // The check runs only when the actions array is non-null. A true result means the
            // event was handled, and the final call is skipped.
            if (ctx != null) {
               Object[] checkArgs = ReflectionCache.args(key);
               Method checkMethod = ReflectionCache.method(6472575624894379465L, serverRef);
               boolean handled;
               try {
                  handled = (Boolean)checkMethod.invoke(current, checkArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               if (handled) {
                  return;
               }

               current = (SessionChannel)ReflectionCache.field(6472298319962401085L, serverRef).get(this);
            }
            // A non-negative brk that reaches this point always ends with keyX as the single
            // argument.
            args = ReflectionCache.args(keyX);
         }

         // The same method is invoked in both branches; only the argument list differs.
         Method method = ReflectionCache.method(6472761357855203127L, serverRef);
         try {
            method.invoke(current, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Makes one keyed call on a field value of this. Then, for each element of a collection read
    * from another field, it computes a state from this and passes it to that element. The state is
    * recomputed for every element.
    */
   @Override
   public void notifyListeners(long serverRef) {
      try {
         long key = serverRef ^ 0x20d04708fe0aL;
         Object object = ReflectionCache.field(-7799387687049631024L, serverRef).get(this);
         Object[] args = ReflectionCache.args(key);
         Method method = ReflectionCache.method(-7923674297401997956L, serverRef);
         try {
            method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         ((Collection)ReflectionCache.field(-7798861221194158810L, serverRef).get(this))
            .forEach(
               (Consumer<SessionListener>) listener -> {
                  try {
                     // A fixed key, independent of serverRef, so every element gets a state
                     // computed from the same argument.
                     long listenerKey = 83360971962004L;
                     Object[] stateArgs = ReflectionCache.args(listenerKey ^ 0x31a25ebd1407L);
                     Method stateMethod = ReflectionCache.method(3856432789670691420L, listenerKey);
                     Object state;
                     try {
                        state = stateMethod.invoke(this, stateArgs);
                     } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                     }
                     // Passes the freshly computed state as the single argument of the element's
                     // notify method.
                     Object[] notifyArgs = ReflectionCache.args(state);
                     Method notifyMethod = ReflectionCache.method(3856211142668982508L, listenerKey);
                     try {
                        notifyMethod.invoke(listener, notifyArgs);
                     } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                     }
                  } catch (Throwable error) {
                     // A failure for one element ends the forEach, so later elements are not
                     // notified.
                     throw sneakyThrow(error);
                  }
               }
            );
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Gets a frame from a keyed call on this and asks it for its text. It returns the first of two
    * static CardKind fields when the text is null and the second otherwise.
    */
   @Override
   public CardKind getResult(long serverRef) {
      try {
         long key = serverRef ^ 0x6c5c4324f24eL;
         try {
            Object[] args = ReflectionCache.args(key);
            Method method = ReflectionCache.method(2422417253562953940L, serverRef);
            Object frame;
            try {
               frame = method.invoke(this, args);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] noArgs = ReflectionCache.noArgs();
            Method textMethod = ReflectionCache.method(2522867992372607276L, serverRef);
            String text;
            try {
               text = (String)textMethod.invoke(frame, noArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            if (text == null) {
               // field(...).get(null) reads a static field, so no instance is involved.
               return (CardKind)ReflectionCache.field(2366538607273134521L, serverRef).get(null);
            }
         } catch (IllegalStateException e) {
            throw unwrap(e);
         }
         // Reached whenever the frame's text is non-null.
         return (CardKind)ReflectionCache.field(2366167197910398144L, serverRef).get(null);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Same shape as requestFuture. It reads a field of this, invokes a method on it with frameKey
    * and returns the ConsentState it produced.
    */
   @Override
   @NotNull public
   ConsentState getFrame(long serverRef) {
      try {
         long frameKey = serverRef ^ 0x3deba4dea27dL;
         try {
            Object object = ReflectionCache.field(-3183673114827380030L, serverRef).get(this);
            Object[] args = ReflectionCache.args(frameKey);
            Method method = ReflectionCache.method(-3364986452784025270L, serverRef);
            ConsentState state;
            try {
               state = (ConsentState)method.invoke(object, args);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            // A null state with a non-negative serverRef invokes the static method with 1, where
            // requestFuture passes 0. A negative serverRef returns the null unchanged.
            if (serverRef >= 0L && state == null) {
               Object[] failArgs = ReflectionCache.args(1);
               Method failMethod = ReflectionCache.method(-3183987252468496035L, serverRef);
               try {
                  failMethod.invoke(null, failArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
            }

            return state;
         } catch (IllegalStateException e) {
            throw unwrap(e);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Forwards h to a one-argument method invoked on a field value of this, with both lookups keyed
    * by serverRef. Nothing is checked here, so null or duplicate handlers reach the target as
    * given.
    */
   @Override
   public void addHandler(SessionHandler h, long serverRef) {
      try {
         Object object = ReflectionCache.field(5579195830272150577L, serverRef).get(this);
         Object[] args = ReflectionCache.args(h);
         Method method = ReflectionCache.method(5496771370384812803L, serverRef);
         try {
            method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Mirror of addHandler with the parameter order swapped: serverRef comes first and the handler
    * second.
    */
   @Override
   public void removeHandler(long serverRef, SessionHandler hnd) {
      try {
         Object object = ReflectionCache.field(-2774426257254852573L, serverRef).get(this);
         Object[] args = ReflectionCache.args(hnd);
         Method method = ReflectionCache.method(-2851635021455236623L, serverRef);
         try {
            method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Packs b, brk and hashed into the key the same way updateRemoteState does, then forwards the
    * listener to a one-argument method on a field value of this.
    */
   @Override
   public void addListener(short b, short brk, SessionListener listener, int hashed) {
      try {
         long key = (long)b << 48 | ((long)brk << 48 >>> 16 | (long)hashed << 32 >>> 32);
         Object object = ReflectionCache.field(4962656980301511228L, key).get(this);
         Object[] args = ReflectionCache.args(listener);
         Method method = ReflectionCache.method(5042676572810568368L, key);
         try {
            method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Forwards the listener to a one-argument method on a field value of this, keyed by serverRef.
    * No presence check is made here.
    */
   @Override
   public void removeListener(SessionListener listener, long serverRef) {
      try {
         Object object = ReflectionCache.field(3478986289808641701L, serverRef).get(this);
         Object[] args = ReflectionCache.args(listener);
         Method method = ReflectionCache.method(3554629237949860041L, serverRef);
         try {
            method.invoke(object, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Builds the error message from the string table and throws it
   private static void throwIllegalState(int errorId) {
      // The (int) cast passes only the low 32 bits of this constant to decodeString as the salt.
      long salt = 125561810535408L;
      ActionContext[] ctx = CardKind.getActions();
      // Each index and key is a fixed int combined with a negative constant cast to char, which
      // wraps it to 65536 minus its magnitude; for example, (char) -16989 is 48547. The format
      // string and the first argument are always decoded.
      String format = decodeString(-1558422300 - -(char) -16989, -1558422300 - -(char) -21745, (int)salt);
      Object[] arguments = new Object[2];
      arguments[0] = decodeString(-1558422300 - -(char) -16990, 1558422300 - (char) -21582, (int)salt);
      // The second argument is decoded only when the actions array is non-null; otherwise it stays
      // null when the message is formatted. errorId 1 selects one entry, and every other id
      // selects the other.
      if (ctx != null) {
         switch (errorId) {
            case 1:
               arguments[1] = decodeString(-1558422300 - -(char) -16992, -1558422300 - -(char) -19773, (int)salt);
               break;
            default:
               arguments[1] = decodeString(-1558422300 - -(char) -16991, 1558422300 - (char) -14349, (int)salt);
         }
      }

      // The message is always built from one format string and exactly two arguments.
      String errorText = String.format(format, arguments);
      // Always throws, so the method never returns normally.
      throw new IllegalStateException(errorText);
   }

   private static IllegalStateException unwrap(IllegalStateException ise) {
      // Returns its argument unchanged, so throw unwrap(e) rethrows the very same exception
      // object.
      return ise;
   }

   // Decrypts the table entry selected by index and salt, caching the result
   private static String decodeString(int index, int key, int salt) {
      // Slot example: index 5 and salt 0 give (5 ^ 0x5977) & 0xffff = 0x5972. Both tables have
      // only slots 0 to 3, so any other result throws ArrayIndexOutOfBoundsException.
      int slot = (index ^ salt ^ 0x5977) & 0xffff;
      // On a cache hit, the stored instance is returned with no work. The check and store are not
      // synchronized, so two threads may both decode a slot; each then stores an equal interned
      // string.
      if (decryptedStrings[slot] == null) {
         char[] chars = encryptedStrings[slot].toCharArray();
         int shift;
         // The low byte of the first encoded character selects the shift. Cases cover 0 to 254 and
         // the default handles 255. chars[0] is read before the loop below rewrites it, so the
         // choice depends only on the encoded entry.
         switch (chars[0] & 255) {
            case 0:
               shift = 6;
               break;
            case 1:
               shift = 222;
               break;
            case 2:
               shift = 156;
               break;
            case 3:
               shift = 107;
               break;
            case 4:
               shift = 191;
               break;
            case 5:
               shift = 120;
               break;
            case 6:
               shift = 159;
               break;
            case 7:
               shift = 234;
               break;
            case 8:
               shift = 245;
               break;
            case 9:
               shift = 51;
               break;
            case 10:
               shift = 66;
               break;
            case 11:
               shift = 75;
               break;
            case 12:
               shift = 62;
               break;
            case 13:
               shift = 20;
               break;
            case 14:
               shift = 157;
               break;
            case 15:
               shift = 144;
               break;
            case 16:
               shift = 35;
               break;
            case 17:
               shift = 252;
               break;
            case 18:
               shift = 70;
               break;
            case 19:
               shift = 219;
               break;
            case 20:
               shift = 129;
               break;
            case 21:
               shift = 230;
               break;
            case 22:
               shift = 201;
               break;
            case 23:
               shift = 145;
               break;
            case 24:
               shift = 99;
               break;
            case 25:
               shift = 136;
               break;
            case 26:
               shift = 246;
               break;
            case 27:
               shift = 88;
               break;
            case 28:
               shift = 232;
               break;
            case 29:
               shift = 115;
               break;
            case 30:
               shift = 184;
               break;
            case 31:
               shift = 241;
               break;
            case 32:
               shift = 103;
               break;
            case 33:
               shift = 235;
               break;
            case 34:
               shift = 167;
               break;
            case 35:
               shift = 204;
               break;
            case 36:
               shift = 112;
               break;
            case 37:
               shift = 170;
               break;
            case 38:
               shift = 133;
               break;
            case 39:
               shift = 72;
               break;
            case 40:
               shift = 229;
               break;
            case 41:
               shift = 18;
               break;
            case 42:
               shift = 45;
               break;
            case 43:
               shift = 175;
               break;
            case 44:
               shift = 114;
               break;
            case 45:
               shift = 223;
               break;
            case 46:
               shift = 94;
               break;
            case 47:
               shift = 60;
               break;
            case 48:
               shift = 63;
               break;
            case 49:
               shift = 101;
               break;
            case 50:
               shift = 122;
               break;
            case 51:
               shift = 74;
               break;
            case 52:
               shift = 162;
               break;
            case 53:
               shift = 183;
               break;
            case 54:
               shift = 177;
               break;
            case 55:
               shift = 9;
               break;
            case 56:
               shift = 165;
               break;
            case 57:
               shift = 102;
               break;
            case 58:
               shift = 21;
               break;
            case 59:
               shift = 211;
               break;
            case 60:
               shift = 13;
               break;
            case 61:
               shift = 71;
               break;
            case 62:
               shift = 220;
               break;
            case 63:
               shift = 76;
               break;
            case 64:
               shift = 128;
               break;
            case 65:
               shift = 89;
               break;
            case 66:
               shift = 155;
               break;
            case 67:
               shift = 5;
               break;
            case 68:
               shift = 59;
               break;
            case 69:
               shift = 208;
               break;
            case 70:
               shift = 52;
               break;
            case 71:
               shift = 214;
               break;
            case 72:
               shift = 237;
               break;
            case 73:
               shift = 69;
               break;
            case 74:
               shift = 221;
               break;
            case 75:
               shift = 242;
               break;
            case 76:
               shift = 189;
               break;
            case 77:
               shift = 149;
               break;
            case 78:
               shift = 85;
               break;
            case 79:
               shift = 25;
               break;
            case 80:
               shift = 127;
               break;
            case 81:
               shift = 182;
               break;
            case 82:
               shift = 169;
               break;
            case 83:
               shift = 250;
               break;
            case 84:
               shift = 24;
               break;
            case 85:
               shift = 28;
               break;
            case 86:
               shift = 197;
               break;
            case 87:
               shift = 173;
               break;
            case 88:
               shift = 210;
               break;
            case 89:
               shift = 43;
               break;
            case 90:
               shift = 228;
               break;
            case 91:
               shift = 12;
               break;
            case 92:
               shift = 33;
               break;
            case 93:
               shift = 27;
               break;
            case 94:
               shift = 116;
               break;
            case 95:
               shift = 131;
               break;
            case 96:
               shift = 238;
               break;
            case 97:
               shift = 150;
               break;
            case 98:
               shift = 206;
               break;
            case 99:
               shift = 82;
               break;
            case 100:
               shift = 68;
               break;
            case 101:
               shift = 154;
               break;
            case 102:
               shift = 215;
               break;
            case 103:
               shift = 40;
               break;
            case 104:
               shift = 218;
               break;
            case 105:
               shift = 96;
               break;
            case 106:
               shift = 36;
               break;
            case 107:
               shift = 93;
               break;
            case 108:
               shift = 132;
               break;
            case 109:
               shift = 181;
               break;
            case 110:
               shift = 90;
               break;
            case 111:
               shift = 142;
               break;
            case 112:
               shift = 147;
               break;
            case 113:
               shift = 125;
               break;
            case 114:
               shift = 139;
               break;
            case 115:
               shift = 83;
               break;
            case 116:
               shift = 2;
               break;
            case 117:
               shift = 200;
               break;
            case 118:
               shift = 91;
               break;
            case 119:
               shift = 49;
               break;
            case 120:
               shift = 163;
               break;
            case 121:
               shift = 65;
               break;
            case 122:
               shift = 236;
               break;
            case 123:
               shift = 255;
               break;
            case 124:
               shift = 55;
               break;
            case 125:
               shift = 73;
               break;
            case 126:
               shift = 108;
               break;
            case 127:
               shift = 151;
               break;
            case 128:
               shift = 233;
               break;
            case 129:
               shift = 205;
               break;
            case 130:
               shift = 135;
               break;
            case 131:
               shift = 123;
               break;
            case 132:
               shift = 118;
               break;
            case 133:
               shift = 10;
               break;
            case 134:
               shift = 80;
               break;
            case 135:
               shift = 224;
               break;
            case 136:
               shift = 193;
               break;
            case 137:
               shift = 44;
               break;
            case 138:
               shift = 34;
               break;
            case 139:
               shift = 31;
               break;
            case 140:
               shift = 113;
               break;
            case 141:
               shift = 22;
               break;
            case 142:
               shift = 248;
               break;
            case 143:
               shift = 187;
               break;
            case 144:
               shift = 42;
               break;
            case 145:
               shift = 247;
               break;
            case 146:
               shift = 174;
               break;
            case 147:
               shift = 179;
               break;
            case 148:
               shift = 41;
               break;
            case 149:
               shift = 231;
               break;
            case 150:
               shift = 86;
               break;
            case 151:
               shift = 48;
               break;
            case 152:
               shift = 192;
               break;
            case 153:
               shift = 14;
               break;
            case 154:
               shift = 3;
               break;
            case 155:
               shift = 50;
               break;
            case 156:
               shift = 7;
               break;
            case 157:
               shift = 79;
               break;
            case 158:
               shift = 16;
               break;
            case 159:
               shift = 124;
               break;
            case 160:
               shift = 180;
               break;
            case 161:
               shift = 243;
               break;
            case 162:
               shift = 17;
               break;
            case 163:
               shift = 109;
               break;
            case 164:
               shift = 188;
               break;
            case 165:
               shift = 240;
               break;
            case 166:
               shift = 199;
               break;
            case 167:
               shift = 171;
               break;
            case 168:
               shift = 84;
               break;
            case 169:
               shift = 146;
               break;
            case 170:
               shift = 37;
               break;
            case 171:
               shift = 168;
               break;
            case 172:
               shift = 202;
               break;
            case 173:
               shift = 164;
               break;
            case 174:
               shift = 97;
               break;
            case 175:
               shift = 195;
               break;
            case 176:
               shift = 19;
               break;
            case 177:
               shift = 143;
               break;
            case 178:
               shift = 212;
               break;
            case 179:
               shift = 29;
               break;
            case 180:
               shift = 121;
               break;
            case 181:
               shift = 95;
               break;
            case 182:
               shift = 110;
               break;
            case 183:
               shift = 32;
               break;
            case 184:
               shift = 64;
               break;
            case 185:
               shift = 117;
               break;
            case 186:
               shift = 46;
               break;
            case 187:
               shift = 61;
               break;
            case 188:
               shift = 134;
               break;
            case 189:
               shift = 81;
               break;
            case 190:
               shift = 57;
               break;
            case 191:
               shift = 148;
               break;
            case 192:
               shift = 106;
               break;
            case 193:
               shift = 54;
               break;
            case 194:
               shift = 186;
               break;
            case 195:
               shift = 126;
               break;
            case 196:
               shift = 11;
               break;
            case 197:
               shift = 56;
               break;
            case 198:
               shift = 209;
               break;
            case 199:
               shift = 92;
               break;
            case 200:
               shift = 111;
               break;
            case 201:
               shift = 161;
               break;
            case 202:
               shift = 140;
               break;
            case 203:
               shift = 4;
               break;
            case 204:
               shift = 254;
               break;
            case 205:
               shift = 251;
               break;
            case 206:
               shift = 130;
               break;
            case 207:
               shift = 141;
               break;
            case 208:
               shift = 203;
               break;
            case 209:
               shift = 226;
               break;
            case 210:
               shift = 176;
               break;
            case 211:
               shift = 119;
               break;
            case 212:
               shift = 53;
               break;
            case 213:
               shift = 153;
               break;
            case 214:
               shift = 217;
               break;
            case 215:
               shift = 87;
               break;
            case 216:
               shift = 216;
               break;
            case 217:
               shift = 244;
               break;
            case 218:
               shift = 77;
               break;
            case 219:
               shift = 198;
               break;
            case 220:
               shift = 178;
               break;
            case 221:
               shift = 227;
               break;
            case 222:
               shift = 213;
               break;
            case 223:
               shift = 185;
               break;
            case 224:
               shift = 100;
               break;
            case 225:
               shift = 58;
               break;
            case 226:
               shift = 172;
               break;
            case 227:
               shift = 160;
               break;
            case 228:
               shift = 78;
               break;
            case 229:
               shift = 104;
               break;
            case 230:
               shift = 190;
               break;
            case 231:
               shift = 253;
               break;
            case 232:
               shift = 38;
               break;
            case 233:
               shift = 98;
               break;
            case 234:
               shift = 138;
               break;
            case 235:
               shift = 15;
               break;
            case 236:
               shift = 47;
               break;
            case 237:
               shift = 26;
               break;
            case 238:
               shift = 239;
               break;
            case 239:
               shift = 39;
               break;
            case 240:
               shift = 249;
               break;
            case 241:
               shift = 207;
               break;
            case 242:
               shift = 105;
               break;
            case 243:
               shift = 0;
               break;
            case 244:
               shift = 196;
               break;
            case 245:
               shift = 166;
               break;
            case 246:
               shift = 152;
               break;
            case 247:
               shift = 23;
               break;
            case 248:
               shift = 158;
               break;
            case 249:
               shift = 194;
               break;
            case 250:
               shift = 137;
               break;
            case 251:
               shift = 67;
               break;
            case 252:
               shift = 30;
               break;
            case 253:
               shift = 8;
               break;
            case 254:
               shift = 225;
               break;
            default:
               shift = 1;
               break;
         }

         // key ^ salt yields two start bytes: b0 from bits 0–7 and b1 from bits 8–15, each reduced
         // by shift modulo 256. Example: a low byte of 16 with shift 20 gives -4, which is
         // corrected to 252.
         int mixed = key ^ salt;
         int b0 = (mixed & 255) - shift;
         if (b0 < 0) {
            b0 += 256;
         }
         int b1 = ((mixed & 0xffff) >>> 8) - shift;
         if (b1 < 0) {
            b1 += 256;
         }

         // Even positions use b0 and odd positions b1. After each char, the byte just used is
         // rotated right by three within 8 bits and XORed with the decoded char, so each output
         // depends on every earlier one of the same parity. Rotation example: 1 becomes 32, since
         // 1 >>> 3 is 0 and 1 << 5 is 32.
         for(int i = 0; i < chars.length; ++i) {
            if (i % 2 == 0) {
               chars[i] = (char)(chars[i] ^ b0);
               b0 = ((b0 >>> 3 | b0 << 5) ^ chars[i]) & 255;
            } else {
               chars[i] = (char)(chars[i] ^ b1);
               b1 = ((b1 >>> 3 | b1 << 5) ^ chars[i]) & 255;
            }
         }

         // Interned, and stored so that later calls with the same slot return this exact instance.
         decryptedStrings[slot] = new String(chars).intern();
      }
      return decryptedStrings[slot];
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
      // The cast to T is erased at runtime, so the original exception is thrown as is. The
      // RuntimeException return type lets callers write throw sneakyThrow(t) as a terminating
      // statement, though the method never returns.
      throw (T) exception;
   }

}
