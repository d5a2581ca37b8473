/*
 * Shows the IDE's consent and feedback dialogs and runs consent requests in the background. Most
 * entry points take a key split into a 16-bit high part, a 16-bit middle part and a 32-bit low
 * part. They join it into one long, XOR it with a constant of their own and split it again for the
 * next call, so each step along runPrompt or openDialog, then dispatchAction, createDialog,
 * createDialogForUser and buildDialog gets its own derived key. buildDialog is where every dialog
 * is finished: it sets a fixed size, background and title and adds a close listener. The async
 * paths return a future at once, build the session and dialog on the Swing event thread, and leave
 * completion to a listener on that session.
 */
package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.remote.ConsentCallback;
import com.intellij.ide.remote.ConsentHost;
import com.intellij.ide.remote.ConsentResult;
import com.intellij.ide.remote.ConsentService;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every member is static, and the two string arrays are the only shared state. They are filled
 * once by the static initializer and then read, and lazily filled, by decrypt.
 */
public final class ConsentDialogs {
  /**
   * Masked string table filled by the static initializer; decrypt reads one entry from it by
   * index.
   */
  private static final String[] ENCRYPTED_STRINGS;
  /**
   * Cache of decoded entries, the same size as ENCRYPTED_STRINGS; a null slot means that entry has
   * not been decoded yet.
   */
  private static final String[] DECRYPTED_STRINGS;

  // Unpacks the masked string table: each chunk is preceded by its length.
  static {
    // Both passes write into this one array, so the two blobs together must hold no more than 15
    // chunks, or the next store throws ArrayIndexOutOfBoundsException.
    String[] strings = new String[15];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    int chunkLength = 18;
    // Offset starts at -1 because each pass of the loop first steps over a length char; for the
    // first chunk that step lands on 0. After a chunk is read, offset points at the next chunk's
    // length char.
    int offset = -1;
    do {
      offset++;
      // The first pass unmasks with key 57, the second with 44, so entries keep the order of the
      // blobs: first-pass chunks come first.
      strings[count++] = unmask(blob.substring(offset, offset + chunkLength), 57);
      offset += chunkLength;
      if (offset < blobLength) {
        chunkLength = blob.charAt(offset);
      }
    }
    while (offset < blobLength);
    // The second blob is read the same way, but its first chunk is 20 chars long, and count
    // carries on from where the first pass stopped.
    blob = "";
    blobLength = "".length();
    chunkLength = 20;
    offset = -1;
    do {
      offset++;
      strings[count++] = unmask(blob.substring(offset, offset + chunkLength), 44);
      offset += chunkLength;
      if (offset < blobLength) {
        chunkLength = blob.charAt(offset);
      }
    }
    while (offset < blobLength);
    ENCRYPTED_STRINGS = strings;
    // Starts empty; decrypt fills one slot per entry on its first request.
    DECRYPTED_STRINGS = new String[15];
  }

  public static void runPrompt(short keyHigh, short keyMid, ConsentHost host, int keyLow,
                               @NotNull @NlsSafe String versionName) {
    // Joins the three parts into one long: keyHigh fills bits 48-63, keyMid << 48 >>> 16 puts its
    // 16 bits at 32-47, and keyLow << 32 >>> 32 zero-extends into bits 0-31. Example: keyHigh 1,
    // keyMid 2, keyLow 3 give 0x0001000200000003.
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x2b18eda7ae06L;
    // Splits the derived key the reverse way: >>> 48 takes bits 48-63, << 16 >>> 48 takes bits
    // 32-47, and << 32 >>> 32 keeps the low 32 bits. Casting to short later drops everything but
    // 16 bits.
    int dialogKeyHigh = (int) (dialogKey >>> 48);
    int dialogKeyMid = (int) (dialogKey << 16 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 32 >>> 32);
    // Uses the DEFAULT target and the version name from the caller, whereas openDialog takes the
    // target from its caller and reads the version from the application.
    dispatchAction(host, (short) dialogKeyHigh, (short) dialogKeyMid, ConsentTarget.DEFAULT, versionName, dialogKeyLow);
  }

  /**
   * Shows the dialog for the first consent found in the consent options, titled with the given
   * version name. If there is none, the method returns without showing anything or hiding the
   * splash.
   */
  public static void showConsentDialog(short keyHigh, short keyMid, int keyLow, @NotNull @NlsSafe String versionName) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long consentKey = key ^ 0x154d561df1f5L;
    long dialogKey = key ^ 0x345d415ab96L;
    int dialogKeyHigh = (int) (dialogKey >>> 48);
    int dialogKeyMid = (int) (dialogKey << 16 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 32 >>> 32);
    // consentKey and dialogKey both come from the same joined key but with different XOR
    // constants, so the lookup and the dialog get different values.
    Consent consent = findConsent(consentKey);
    if (consent == null) {
      return;
    }
    DialogWrapper dialog = createConsentDialog((short) dialogKeyHigh, (short) dialogKeyMid, versionName, dialogKeyLow, consent);
    // Hides the startup splash screen before show, so it does not stay on screen alongside the
    // dialog.
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  public static void openDialog(ConsentHost host, ConsentTarget action, short keyHigh, short keyMid, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x383684e06767L;
    int dialogKeyHigh = (int) (dialogKey >>> 48);
    int dialogKeyMid = (int) (dialogKey << 16 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 32 >>> 32);
    // The version comes from getAppVersion rather than from the caller, so the title always names
    // the running application's version.
    dispatchAction(host, (short) dialogKeyHigh, (short) dialogKeyMid, action, getAppVersion(), dialogKeyLow);
  }

  public static void dispatchAction(ConsentHost host, short keyHigh, short keyMid, ConsentTarget action,
                                    @NotNull @NlsSafe String versionName, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x32ae44dc297fL;
    // Passes the whole derived long down; createDialog and createDialogForUser XOR it again before
    // buildDialog gets it.
    DialogWrapper dialog = createDialog(host, action, dialogKey, versionName);
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  /**
   * Same as applyOptionWithText, but uses the running application's version name as the title
   * argument.
   */
  public static void applyOption(ClientSession session, short keyHigh, boolean flag, @Nullable String message,
                                 short keyMid, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x48e0bd2c43d6L;
    int dialogKeyHigh = (int) (dialogKey >>> 48);
    int dialogKeyMid = (int) (dialogKey << 16 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 32 >>> 32);
    applyOptionWithText(session, (short) dialogKeyHigh, flag, (short) dialogKeyMid, message, getAppVersion(), dialogKeyLow);
  }

  /**
   * Creates the dialog first, then sends the flag and the optional message to the session with a
   * key of its own, and only then calls show.
   */
  public static void applyOptionWithText(ClientSession session, short keyHigh, boolean flag, short keyMid,
                                         @Nullable String message, @NotNull @NlsSafe String versionName, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x50908618c944L;
    long optionKey = key ^ 0x184c3662b64dL;
    DialogWrapper dialog = createDialogForUser(session, dialogKey, ConsentTarget.DEFAULT, versionName);
    // The notification goes out before show; this call comes between building the dialog and
    // showing it.
    session.notifyAsync(flag, message, optionKey);
    dialog.show();
  }

  /**
   * Sends a consent request through the host and returns a future that is completed with the
   * result of awaitResult on the request.
   */
  public static CompletableFuture startAsync(long key, @Nullable String requestText, ConsentHost host,
                                             ConsentCallback callback, Map parameters) {
    long requestKey = key ^ 0x74bb5c417dfeL;
    // The derived key is split inline into the high, middle and low parts that requestConsent
    // expects, the same way the other methods split it.
    ConsentService request = host.requestConsent((short) (int) (requestKey >>> 48), (short) (int) (requestKey << 16 >>> 48),
                                                 requestText, callback, (int) (requestKey << 32 >>> 32), parameters);
    // awaitResult runs on the application's shared executor pool instead of the calling thread, so
    // the caller can keep going while the request is pending.
    return CompletableFuture.supplyAsync((Supplier<ConsentResult>) () -> request.awaitResult(),
                                         AppExecutorUtil.getAppExecutorService());
  }

  /**
   * Starts the dialog-based flow with flag true and no message. Compare chainRequest, which starts
   * the same flow with flag false and the message from an earlier result.
   */
  public static CompletableFuture startAsync(short keyHigh, short keyMid, int keyLow, ConsentHost host,
                                             ConsentCallback callback, @NotNull @NlsSafe String versionName,
                                             Map parameters) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long scheduleKey = key ^ 0x3e5f8720182dL;
    int scheduleKeyHigh = (int) (scheduleKey >>> 48);
    int scheduleKeyMid = (int) (scheduleKey << 16 >>> 48);
    int scheduleKeyLow = (int) (scheduleKey << 32 >>> 32);
    return scheduleAsync((short) scheduleKeyHigh, (short) scheduleKeyMid, host, callback, true, null, versionName,
                         scheduleKeyLow, parameters);
  }

  /**
   * Returns a future right away; the session, its listener and the dialog are all made later, on
   * the Swing event thread.
   */
  private static CompletableFuture scheduleAsync(short keyHigh, short keyMid, ConsentHost host,
                                                 @Nullable ConsentCallback callback, boolean flag,
                                                 @Nullable String message, @NotNull @NlsSafe String versionName,
                                                 int keyLow, Map parameters) {
    // Nothing in this method completes the future; only the CompletionListener registered below
    // receives it.
    CompletableFuture future = new CompletableFuture<>();
    // Swing components, including the DialogWrapper that applyOptionWithText builds, must be
    // created and shown on the event dispatch thread, so all of that work is queued here.
    SwingUtilities.invokeLater(() -> {
      // The keys for the listener, its registration and the dialog are all derived from this fixed
      // base value.
      long baseKey = 50097118557513L;
      long listenerKey = baseKey ^ 0x7b2a44dc3504L;
      long registrationKey = baseKey ^ 0x374de06bfb2fL;
      long optionKey = baseKey ^ 0x6d4e59209ebfL;
      int optionKeyHigh = (int) (optionKey >>> 48);
      int optionKeyMid = (int) (optionKey << 16 >>> 48);
      int optionKeyLow = (int) (optionKey << 32 >>> 32);
      // A new session for each call ties the host and the caller's callback to this one dialog.
      CodeWithMeSessionImpl session = new CodeWithMeSessionImpl(host, callback);
      // The listener is added before applyOptionWithText runs, so it is in place before the
      // session is notified and the dialog is shown.
      session.addHandler(new CompletionListener(future, listenerKey), registrationKey);
      applyOptionWithText(session, (short) optionKeyHigh, flag, (short) optionKeyMid, message, versionName, optionKeyLow);
    });
    return future;
  }

  @NlsSafe
  private static String getAppVersion() {
    // Takes the version name from the shadow ApplicationInfo instance.
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  /**
   * A null result, null details or null details id all count as allowed. Only a result with an id
   * is checked, through isAccepted with a key derived from the one passed in.
   */
  private static boolean isAllowed(ConsentResult consentResult, long key) {
    long acceptKey = key ^ 0x10f5e5afb71bL;
    if (consentResult == null || consentResult.getDetails() == null || consentResult.getDetails().getId() == null) {
      return true;
    }
    return consentResult.isAccepted(acceptKey);
  }

  @Nullable
  static Consent findConsent(long key) {
    // getConsents returns a pair; its first element is the list of consents that meet the EAP
    // feedback condition.
    List consents = (List) ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent())
      .getFirst();
    Iterator iterator = consents.iterator();
    // An empty list gives null, which showConsentDialog treats as nothing to show. Otherwise only
    // the first consent is returned, and the rest of the list is ignored.
    if (!iterator.hasNext()) {
      return null;
    }
    return (Consent) iterator.next();
  }

  private static DialogWrapper createDialog(ConsentHost host, ConsentTarget action, long key,
                                            @NotNull @NlsSafe String versionName) {
    long dialogKey = key ^ 0x76aa1b852146L;
    // A fresh session with ConsentCallback.EMPTY is made for each dialog, so a dialog opened this
    // way reports to no caller callback.
    return createDialogForUser(new CodeWithMeSessionImpl(host, ConsentCallback.EMPTY), dialogKey, action, versionName);
  }

  private static DialogWrapper createDialogForUser(ClientSession session, long key, ConsentTarget action,
                                                   @NotNull @NlsSafe String versionName) {
    long dialogKey = key ^ 0x79658f815397L;
    // The dialog is made inside a supplier, so buildDialog runs the constructor itself and then
    // sets up the result. The DialogFactory key is a fixed constant, not derived from the key
    // passed in.
    return buildDialog(versionName, dialogKey,
                       (Supplier<DialogWrapper>) () -> new DialogFactory(session, action, 0x4c349eca3f63L ^ 0x57c4324eca7L,
                                                                         versionName));
  }

  private static DialogWrapper createConsentDialog(short keyHigh, short keyMid, @NotNull @NlsSafe String versionName,
                                                   int keyLow, Consent consent) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long dialogKey = key ^ 0x60a2564aa980L;
    // Like createDialogForUser, but builds a ConsentDialog for the given consent, with its own
    // fixed key.
    return buildDialog(versionName, dialogKey,
                       (Supplier<DialogWrapper>) () -> new ConsentDialog(0x6d9d25ecfe8aL ^ 0x2db9b345ad0bL, versionName,
                                                                         consent));
  }

  /**
   * Creates the dialog from the supplier and gives it a fixed 600 by 500 size, the theme
   * background on both the content panel and the root pane, no resizing, a title and a close
   * listener.
   */
  private static DialogWrapper buildDialog(@NotNull @NlsSafe String versionName, long key, @NotNull Supplier supplier) {
    DialogWrapper dialog = (DialogWrapper) supplier.get();
    dialog.setSize(600, 500);
    dialog.getContentPanel().setBackground(JBColor.background());
    dialog.getRootPane().setBackground(JBColor.background());
    dialog.setResizable(false);
    // The title's bundle key comes from decrypt, with the low 32 bits of the derived key choosing
    // the table entry; the version name is the bundle message's only argument.
    dialog.setTitle(IdeBundle.message(decrypt(1951239090 + 20066, -1951239090 - 642, (int) key), new Object[]{versionName}));
    // The listener is added to the dialog's window, so it is attached before the caller calls
    // show.
    dialog.getWindow().addWindowListener(new DialogCloseListener(dialog));
    return dialog;
  }

  private static ConsentResult fetchResult(ConsentService consentService) {
    // Blocks the calling thread for up to 30000 milliseconds (30 seconds) while it waits for the
    // consent result.
    return consentService.awaitResult(30000L, TimeUnit.MILLISECONDS);
  }

  /**
   * If isAllowed rejects the result, the returned stage is already complete with that same result.
   * Otherwise it starts another dialog round with flag false and the result's message.
   */
  private static CompletionStage chainRequest(ConsentHost host, ConsentCallback callback, String versionName,
                                              Map parameters, ConsentResult consentResult) {
    long key = 36951930975948L;
    long checkKey = key ^ 0x7dd908609ef4L;
    long scheduleKey = key ^ 0x713c8fb61c84L;
    int scheduleKeyHigh = (int) (scheduleKey >>> 48);
    int scheduleKeyMid = (int) (scheduleKey << 16 >>> 48);
    int scheduleKeyLow = (int) (scheduleKey << 32 >>> 32);
    // checkKey and scheduleKey both come from the fixed value above, not from the caller.
    if (!isAllowed(consentResult, checkKey)) {
      return CompletableFuture.completedFuture(consentResult);
    }
    return scheduleAsync((short) scheduleKeyHigh, (short) scheduleKeyMid, host, callback, false,
                         consentResult.getMessage(), versionName, scheduleKeyLow, parameters);
  }

  // Reverses the per-character mask applied to one chunk of the string table.
  private static String unmask(String chunk, int key) {
    // The do-while changes position 0 before it tests the length, so the chunk must have at least
    // one char.
    char[] chars = chunk.toCharArray();
    int position = 0;
    do {
      int mask;
      // The mask repeats every 7 positions. Position 9, for example, gives 9 % 7 = 2 and so uses
      // the same mask as position 2.
      switch (position % 7) {
        case 0: mask = 98; break;
        case 1: mask = 43; break;
        case 2: mask = 29; break;
        case 3: mask = 38; break;
        case 4: mask = 100; break;
        case 5: mask = 82; break;
        default: mask = 16; break;
      }
      // XOR undoes itself: applying the same key ^ mask again would give back the masked char.
      chars[position] = (char) (chars[position] ^ (key ^ mask));
      position++;
    }
    while (position < chars.length);
    // Interning lets equal table entries share one String instance.
    return new String(chars).intern();
  }

  // Decrypts and caches an entry of the string table.
  private static String decrypt(int id, int salt, int key) {
    // The & 0xffff keeps the index between 0 and 65535. It must also fall inside the 15-slot
    // table, or the array access throws.
    int index = (id ^ key ^ 0x6b31) & 0xffff;
    // Each entry is decoded at most once per slot; later calls return the cached interned string.
    if (DECRYPTED_STRINGS[index] == null) {
      char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
      int shift;
      // The low 8 bits of the entry's first char choose a shift value from a fixed 256-case table;
      // any value not listed falls to default.
      switch (chars[0] & 0xff) {
        case 0: shift = 226; break;
        case 1: shift = 200; break;
        case 2: shift = 102; break;
        case 3: shift = 89; break;
        case 4: shift = 214; break;
        case 5: shift = 62; break;
        case 6: shift = 99; break;
        case 7: shift = 166; break;
        case 8: shift = 74; break;
        case 9: shift = 127; break;
        case 10: shift = 75; break;
        case 11: shift = 21; break;
        case 12: shift = 71; break;
        case 13: shift = 137; break;
        case 14: shift = 149; break;
        case 15: shift = 249; break;
        case 16: shift = 52; break;
        case 17: shift = 76; break;
        case 18: shift = 132; break;
        case 19: shift = 80; break;
        case 20: shift = 252; break;
        case 21: shift = 202; break;
        case 22: shift = 34; break;
        case 23: shift = 159; break;
        case 24: shift = 177; break;
        case 25: shift = 157; break;
        case 26: shift = 246; break;
        case 27: shift = 238; break;
        case 28: shift = 55; break;
        case 29: shift = 192; break;
        case 30: shift = 67; break;
        case 31: shift = 142; break;
        case 32: shift = 227; break;
        case 33: shift = 247; break;
        case 34: shift = 199; break;
        case 35: shift = 72; break;
        case 36: shift = 96; break;
        case 37: shift = 121; break;
        case 38: shift = 125; break;
        case 39: shift = 115; break;
        case 40: shift = 35; break;
        case 41: shift = 213; break;
        case 42: shift = 56; break;
        case 43: shift = 235; break;
        case 44: shift = 68; break;
        case 45: shift = 193; break;
        case 46: shift = 156; break;
        case 47: shift = 128; break;
        case 48: shift = 91; break;
        case 49: shift = 63; break;
        case 50: shift = 245; break;
        case 51: shift = 188; break;
        case 52: shift = 134; break;
        case 53: shift = 86; break;
        case 54: shift = 181; break;
        case 55: shift = 6; break;
        case 56: shift = 158; break;
        case 57: shift = 201; break;
        case 58: shift = 84; break;
        case 59: shift = 151; break;
        case 60: shift = 155; break;
        case 61: shift = 90; break;
        case 62: shift = 70; break;
        case 63: shift = 172; break;
        case 64: shift = 27; break;
        case 65: shift = 97; break;
        case 66: shift = 109; break;
        case 67: shift = 206; break;
        case 68: shift = 250; break;
        case 69: shift = 141; break;
        case 70: shift = 18; break;
        case 71: shift = 43; break;
        case 72: shift = 191; break;
        case 73: shift = 186; break;
        case 74: shift = 40; break;
        case 75: shift = 105; break;
        case 76: shift = 87; break;
        case 77: shift = 108; break;
        case 78: shift = 64; break;
        case 79: shift = 88; break;
        case 80: shift = 211; break;
        case 81: shift = 110; break;
        case 82: shift = 13; break;
        case 83: shift = 165; break;
        case 84: shift = 176; break;
        case 85: shift = 45; break;
        case 86: shift = 222; break;
        case 87: shift = 139; break;
        case 88: shift = 203; break;
        case 89: shift = 231; break;
        case 90: shift = 236; break;
        case 91: shift = 150; break;
        case 92: shift = 111; break;
        case 93: shift = 253; break;
        case 94: shift = 251; break;
        case 95: shift = 15; break;
        case 96: shift = 124; break;
        case 97: shift = 144; break;
        case 98: shift = 79; break;
        case 99: shift = 243; break;
        case 100: shift = 237; break;
        case 101: shift = 39; break;
        case 102: shift = 175; break;
        case 103: shift = 53; break;
        case 104: shift = 118; break;
        case 105: shift = 242; break;
        case 106: shift = 224; break;
        case 107: shift = 225; break;
        case 108: shift = 228; break;
        case 109: shift = 122; break;
        case 110: shift = 58; break;
        case 111: shift = 19; break;
        case 112: shift = 187; break;
        case 113: shift = 195; break;
        case 114: shift = 204; break;
        case 115: shift = 240; break;
        case 116: shift = 232; break;
        case 117: shift = 183; break;
        case 118: shift = 49; break;
        case 119: shift = 168; break;
        case 120: shift = 241; break;
        case 121: shift = 61; break;
        case 122: shift = 182; break;
        case 123: shift = 106; break;
        case 124: shift = 147; break;
        case 125: shift = 153; break;
        case 126: shift = 189; break;
        case 127: shift = 4; break;
        case 128: shift = 233; break;
        case 129: shift = 32; break;
        case 130: shift = 12; break;
        case 131: shift = 208; break;
        case 132: shift = 26; break;
        case 133: shift = 131; break;
        case 134: shift = 57; break;
        case 135: shift = 69; break;
        case 136: shift = 23; break;
        case 137: shift = 164; break;
        case 138: shift = 114; break;
        case 139: shift = 7; break;
        case 140: shift = 196; break;
        case 141: shift = 77; break;
        case 142: shift = 198; break;
        case 143: shift = 2; break;
        case 144: shift = 20; break;
        case 145: shift = 5; break;
        case 146: shift = 46; break;
        case 147: shift = 22; break;
        case 148: shift = 169; break;
        case 149: shift = 66; break;
        case 150: shift = 44; break;
        case 151: shift = 185; break;
        case 152: shift = 133; break;
        case 153: shift = 30; break;
        case 154: shift = 163; break;
        case 155: shift = 112; break;
        case 156: shift = 217; break;
        case 157: shift = 119; break;
        case 158: shift = 170; break;
        case 159: shift = 83; break;
        case 160: shift = 50; break;
        case 161: shift = 138; break;
        case 162: shift = 190; break;
        case 163: shift = 234; break;
        case 164: shift = 215; break;
        case 165: shift = 113; break;
        case 166: shift = 221; break;
        case 167: shift = 220; break;
        case 168: shift = 248; break;
        case 169: shift = 210; break;
        case 170: shift = 36; break;
        case 171: shift = 255; break;
        case 172: shift = 11; break;
        case 173: shift = 161; break;
        case 174: shift = 98; break;
        case 175: shift = 209; break;
        case 176: shift = 31; break;
        case 177: shift = 1; break;
        case 178: shift = 194; break;
        case 179: shift = 33; break;
        case 180: shift = 123; break;
        case 181: shift = 107; break;
        case 182: shift = 173; break;
        case 183: shift = 254; break;
        case 184: shift = 219; break;
        case 185: shift = 54; break;
        case 186: shift = 136; break;
        case 187: shift = 38; break;
        case 188: shift = 143; break;
        case 189: shift = 140; break;
        case 190: shift = 178; break;
        case 191: shift = 42; break;
        case 192: shift = 9; break;
        case 193: shift = 100; break;
        case 194: shift = 82; break;
        case 195: shift = 152; break;
        case 196: shift = 59; break;
        case 197: shift = 197; break;
        case 198: shift = 93; break;
        case 199: shift = 81; break;
        case 200: shift = 229; break;
        case 201: shift = 205; break;
        case 202: shift = 28; break;
        case 203: shift = 212; break;
        case 204: shift = 60; break;
        case 205: shift = 25; break;
        case 206: shift = 17; break;
        case 207: shift = 135; break;
        case 208: shift = 94; break;
        case 209: shift = 73; break;
        case 210: shift = 207; break;
        case 211: shift = 14; break;
        case 212: shift = 51; break;
        case 213: shift = 8; break;
        case 214: shift = 0; break;
        case 215: shift = 104; break;
        case 216: shift = 184; break;
        case 217: shift = 160; break;
        case 218: shift = 162; break;
        case 219: shift = 244; break;
        case 220: shift = 48; break;
        case 221: shift = 179; break;
        case 222: shift = 16; break;
        case 223: shift = 116; break;
        case 224: shift = 120; break;
        case 225: shift = 95; break;
        case 226: shift = 29; break;
        case 227: shift = 146; break;
        case 228: shift = 154; break;
        case 229: shift = 78; break;
        case 230: shift = 216; break;
        case 231: shift = 101; break;
        case 232: shift = 126; break;
        case 233: shift = 65; break;
        case 234: shift = 218; break;
        case 235: shift = 129; break;
        case 236: shift = 85; break;
        case 237: shift = 239; break;
        case 238: shift = 103; break;
        case 239: shift = 230; break;
        case 240: shift = 47; break;
        case 241: shift = 148; break;
        case 242: shift = 130; break;
        case 243: shift = 171; break;
        case 244: shift = 223; break;
        case 245: shift = 145; break;
        case 246: shift = 180; break;
        case 247: shift = 3; break;
        case 248: shift = 167; break;
        case 249: shift = 37; break;
        case 250: shift = 24; break;
        case 251: shift = 10; break;
        case 252: shift = 92; break;
        case 253: shift = 41; break;
        case 254: shift = 117; break;
        default: shift = 174; break;
      }
      // The low byte of salt ^ key seeds the key for even positions, and the next byte up seeds
      // the key for odd positions.
      int mixed = salt ^ key;
      // Subtracting the shift and adding 256 when the result is negative works modulo 256.
      // Example: a low byte of 16 with shift 20 gives -4, then 252.
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each keep their own running key, so the two interleaved halves of
      // the entry are decoded separately.
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          // After decoding a char, the key is rotated right by 3 within 8 bits and XORed with the
          // decoded char. Example: key 9 gives (1 | 288) & 0xff = 33 before the XOR. Each key
          // therefore depends on all earlier chars of the same parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // The cached slot holds the interned decoded text, so later calls for this index skip all of
      // the decoding above.
      DECRYPTED_STRINGS[index] = new String(chars).intern();
    }
    return DECRYPTED_STRINGS[index];
  }
}
