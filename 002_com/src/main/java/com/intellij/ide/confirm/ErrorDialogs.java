/*
 * Shows error, confirmation and option dialogs for a remote service and supplies the localized
 * titles, messages, button labels and URLs those dialogs use. Most texts start from a key returned
 * by decryptString, which lazily decodes the static string table built by the static initializer.
 * That key is paired with a key-derived bundle key and passed to a reflectively invoked static
 * method, whose String result is used. Receivers such as a presentation, the action context or the
 * result object are queried through reflective Method calls, and InvocationTargetException is
 * unwrapped so the underlying throwable propagates. Dialog work runs through
 * EdtInvocationManager.invokeAndWaitIfNeeded and hands the chosen button back through a
 * one-element array or a Ref, after which the caller may open a URL with BrowserUtil.
 */
package com.intellij.ide.confirm;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.remote.ActionContext2;
import com.intellij.ide.remote.RemoteResult;
import com.intellij.ide.remote.RemoteService;
import com.intellij.ide.remote.ActionItem;
import com.intellij.ide.remote.model.AlternateResult;
import com.intellij.ide.remote.ChannelSpec;
import com.intellij.ide.remote.DateRecord;
import com.intellij.ide.remote.ItemView;
import com.intellij.ide.remote.ReportRecord;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.jba.result.ActionResult;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.w;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Methods taking a long key derive their sub-keys by XORing it with fixed constants and pass (int)
 * key, its low 32 bits, to decryptString. Code inside the dialog lambdas uses a fixed local seed
 * in both of those roles instead.
 */
public class ErrorDialogs implements RemoteService {
    /**
     * Typed as the ActionPresentation this service works for. The constructor does not assign it
     * in plain code: it passes its owner argument to a reflective set(this, owner) call. Methods
     * that need URLs or context text read a presentation back with get(this) before invoking on
     * it.
     */
    protected ActionPresentation owner;
    /**
     * Raw string table filled once by the static initializer. Its 48 entries are read by index in
     * decryptString, and no entry is ever overwritten after class initialization.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of decoded strings, the same length as encodedStrings. A slot stays null
     * until decryptString first decodes that index, and from then on it is returned as stored.
     */
    private static final String[] decodedStrings;

    // Builds the string table that decryptString reads from.
    static {
        // Holds the 48 chunk results in the order they are cut from the blobs; count is the next
        // free slot. It is published as encodedStrings once the second blob is exhausted.
        String[] decoded = new String[48];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first chunk's length is fixed here as the character '<'. Every later chunk is
        // preceded in the blob by one character whose code is that chunk's length, which is read
        // at the current position before the chunk is cut.
        char chunkLength = '<';
        int position = -1;
        // The labeled outer loop lets the first-blob pass restart with continue nextChunk, so that
        // seed is reset to 103 and position moves past the length character. The final break
        // nextChunk leaves both loops once the tables are published.
        nextChunk:
        while (true) {
            // The first blob's chunks are XORed with seed 103 and the second blob's with 111, so a
            // change to either seed alters every entry from that blob.
            int seed = 103;
            position++;
            // Position was just moved one past the length character (or from -1 to 0 on entry), so
            // the chunk runs from there for chunkLength characters.
            String chunk = blob.substring(position, position + chunkLength);
            // Stage -1 marks the first blob and 0 the second. The branch after each decoded chunk
            // uses it to decide whether to keep reading, switch blobs or finish.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Picks one of seven masks by position, so the same mask pattern repeats every
                    // seven characters within a chunk and restarts at index 0 for each chunk.
                    switch (index % 7) {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 39;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 38;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    // Each character is XORed with seed XOR the positional mask, and the chunk is
                    // decoded in place in its char array.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                } while (index < chars.length);
                // Interned so equal strings from the table share a single instance with other
                // interned strings.
                String value = new String(chars).intern();
                decoded[count++] = value;
                // In the second blob, reaching or passing the blob length publishes the tables.
                // Otherwise the next length character is read and the inner loop cuts the
                // following chunk with seed 111.
                if (stage == 0) {
                    if ((position += chunkLength) >= blobLength) {
                        // The only assignment of both static final tables. decodedStrings starts
                        // as 48 nulls, so every entry is decoded lazily on first use.
                        encodedStrings = decoded;
                        decodedStrings = new String[48];
                        break nextChunk;
                    }
                    chunkLength = blob.charAt(position);
                } else {
                    // While the first blob still has data, its next length character is read and
                    // the outer loop restarts. When it runs out, the code falls through to switch
                    // to the second blob.
                    if ((position += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(position);
                        continue nextChunk;
                    }
                    blob = "";
                    blobLength = "".length();
                    chunkLength = '\u001c';
                    position = -1;
                }
                // Stage 0 and seed 111 now apply to every remaining chunk, which all come from the
                // second blob.
                seed = 111;
                position++;
                chunk = blob.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Stores owner on the new instance through a reflective set(this, owner) call selected by a
     * constant and the key. Any throwable from that lookup or set leaves the constructor unchecked
     * through rethrow.
     */
    public ErrorDialogs(ActionPresentation owner, long key) {
        try {
            w.c(-9018343568369001369L, key).set(this, owner);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a modal error message on the event thread and waits for it to close. The key parameter
     * is not read here; the lambda works from its own fixed seed. The outer catch drops everything
     * thrown from the dialog, so the caller never sees a failure.
     */
    @Override
    public void showErrorDialog(long key, ActionContext2 actionContext2) {
        try {
            EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                try {
                    // The low 32 bits of this seed, via (int) seed, select the message and title
                    // entries. seed XOR a constant gives the bundle key passed with each of them.
                    long seed = 133980940966580L;
                    long bundleKey = seed ^ 0x7948cf3d058aL;
                    Frame rootFrame = JOptionPane.getRootFrame();
                    Object[] dialogArgs = w.a(decryptString(563863140 - 25524, -563863140 - -31024, (int) seed),
                            bundleKey, new Object[0]);
                    Method dialogMethod = w.d(-7219264005122292295L, seed);
                    String message;
                    try {
                        // A static invocation with a null receiver. The wrapped target exception
                        // is rethrown below so that the real cause, not the reflection wrapper,
                        // reaches rethrow.
                        message = (String) dialogMethod.invoke(null, dialogArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    dialogArgs = w.a(decryptString(563863140 - 25523, 563863140 - (char) -32530, (int) seed),
                            bundleKey, new Object[0]);
                    dialogMethod = w.d(-7219264005122292295L, seed);
                    String title;
                    try {
                        title = (String) dialogMethod.invoke(null, dialogArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Parented to JOptionPane's shared root frame rather than a project window,
                    // with the platform error icon.
                    Messages.showMessageDialog(rootFrame, message, title, Messages.getErrorIcon());
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows an error dialog for a channel failure on the event thread. Unlike showErrorDialog
     * there is no outer catch, so whatever invokeAndWaitIfNeeded passes on from the lambda reaches
     * the caller.
     */
    @Override
    public void showCauseError(ActionContext2 actionContext2, ChannelSpec channelSpec, short keyHigh, short keyMid,
            int keyLow) {
        EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
            try {
                long seed = 38371132631177L;
                long bundleKey = seed ^ 0x2277e8e377b7L;
                int[] flags = NotificationHelper.getFlags();
                // The cause is read before the dialog texts. The branch below decides whether the
                // channel's own message or the cause's message is taken.
                Throwable cause = channelSpec.getCause();
                String causeMessage;
                // With flags present and no cause, the channel's own message is used. In every
                // other case the cause's message is read.
                if (flags != null && cause == null) {
                    causeMessage = channelSpec.getMessage();
                } else {
                    causeMessage = cause.getMessage();
                }
                Frame rootFrame = JOptionPane.getRootFrame();
                // Message and title come from two adjacent table entries resolved with the same
                // bundle key, as in showErrorDialog but with a different seed.
                Object[] dialogArgs = w.a(decryptString(105249210 - (char) -3797, -105249210 - -(char) -25585,
                        (int) seed), bundleKey, new Object[]{});
                Method dialogMethod = w.d(-1590511061277968508L, seed);
                String message;
                try {
                    message = (String) dialogMethod.invoke(null, dialogArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                dialogArgs = w.a(decryptString(105249210 - (char) -3796, 105249210 - (char) -10084, (int) seed),
                        bundleKey, new Object[0]);
                dialogMethod = w.d(-1590511061277968508L, seed);
                String title;
                try {
                    title = (String) dialogMethod.invoke(null, dialogArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The dialog blocks the event thread until the user dismisses it. Any exception
                // from it goes to rethrow inside the lambda.
                Messages.showMessageDialog(rootFrame, message, title, Messages.getErrorIcon());
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        });
    }

    /**
     * Builds the list of detail lines for an action result. When flags are present and the result
     * is not an ActionItem, a single summary string is assembled and turned into the list by a
     * static call. Otherwise the result is handled as an ActionItem: the item's view is queried
     * with a ReportRecord and a DateRecord, and validity, date and text lines are added to a fresh
     * list.
     */
    @Override
    public List collectDetails(ActionContext2 actionContext2, long key, ActionResult actionResult) {
        try {
            // Each sub-key is key XOR its own constant, so changing key shifts every derived
            // lookup together.
            long viewKey = key ^ 0x5f52f7d3c80L;
            long contextKey = key ^ 0x64c917c2ef80L;
            long itemDateKey = key ^ 0x656c243751c7L;
            long reportKey = key ^ 0x3ba7aac2f33bL;
            // Split into the top 16 bits, the next 16 bits and the low 32 bits. For reportKey
            // 0x0001000200000003 this gives high 1, mid 2 and low 3, which are handed to
            // ReportRecord separately.
            short reportHigh = (short) (reportKey >>> 48);
            short reportMid = (short) (reportKey << 16 >>> 48);
            int reportLow = (int) (reportKey << 32 >>> 32);
            long queryKey = key ^ 0x739c6332d2a7L;
            long bundleKey = key ^ 0x124eca8c2086L;
            long dateKey = key ^ 0xca7bf4d27b9L;
            long recordKey = key ^ 0x317e34a1fa2aL;
            short recordHigh = (short) (recordKey >>> 48);
            short recordMid = (short) (recordKey << 16 >>> 48);
            int recordLow = (int) (recordKey << 32 >>> 32);
            long textKey = key ^ 0x1e1fdc29b4caL;
            long stateKey = key ^ 0xab77c973c56L;
            short stateHigh = (short) (stateKey >>> 48);
            short stateMid = (short) (stateKey << 16 >>> 48);
            int stateLow = (int) (stateKey << 32 >>> 32);
            long pendingKey = key ^ 0x727d60eb4eddL;
            long noticeKey = key ^ 0x2814342ca141L;
            // Read once and reused for every decision below. A null result switches both the
            // branch taken and the final line format.
            int[] flags = NotificationHelper.getFlags();
            // Raw list that receives lines through reflective invocations on it. It is only used
            // by the ActionItem path.
            ArrayList list = new ArrayList<>();
            Object[] args;
            Method method;
            // With flags present, any result that is not an ActionItem takes the summary path and
            // returns early. When flags is null the cast below is applied regardless of type.
            if (flags != null && !(actionResult instanceof ActionItem)) {
                StringBuilder builder = new StringBuilder();
                // The result's date is fetched first, because it decides between the date-label
                // text and the notice text.
                args = w.a(dateKey);
                method = w.d(-4776900860678835912L, key);
                Date date;
                try {
                    date = (Date) method.invoke(actionResult, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // value starts as the result object itself and is replaced by the result's text
                // only inside the key >= 0 block.
                Object value = actionResult;
                if (key >= 0L) {
                    if (date != null) {
                        // AlternateResult instances get the second entry of each note pair below
                        // and never fall back to the plain date label.
                        boolean regular = !(actionResult instanceof AlternateResult);
                        String pattern = decryptString(606723030 + (char) -31813, 606723030 + 23231, (int) key);
                        Object[] params = new Object[1];
                        args = w.a(date);
                        // The formatted date fills the single placeholder of the pattern. The
                        // resolved label is kept in case no state note applies.
                        method = w.d(-4884785977076412720L, key);
                        String formattedDate;
                        try {
                            formattedDate = (String) method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        params[0] = formattedDate;
                        args = w.a(pattern, bundleKey, params);
                        method = w.d(-4693755056688914251L, key);
                        String dateLabel;
                        try {
                            dateLabel = (String) method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The three key parts are passed as the arguments of a boolean query on
                        // the result. Its answer chooses between the active-note and the
                        // pending-note entries.
                        args = w.a(stateHigh, stateMid, stateLow);
                        method = w.d(-4779735909879935008L, key);
                        boolean active;
                        try {
                            active = (Boolean) method.invoke(actionResult, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The choice of note runs as follows. A positive key with the active flag
                        // set gives the active pair. A positive key that is not active gives the
                        // pending pair only if the pending query is true. A key of zero with the
                        // active flag set also gives the pending pair. In every other case noteKey
                        // stays null.
                        String noteKey = null;
                        if (key > 0L) {
                            if (active) {
                                noteKey = regular
                                        ? decryptString(606723030 + (char) -31808, 606723030 + 15367, (int) key)
                                        : decryptString(606723030 + (char) -31807, 606723030 + (char) -29266,
                                                (int) key);
                            } else {
                                // The pending query is only made when the active query is false,
                                // so its result is never needed otherwise.
                                args = w.a(pendingKey);
                                method = w.d(-4779667162790963043L, key);
                                boolean pending;
                                try {
                                    pending = (Boolean) method.invoke(actionResult, args);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (pending) {
                                    noteKey = regular
                                            ? decryptString(606723030 + (char) -31810, -606723030 - 11209, (int) key)
                                            : decryptString(606723030 + (char) -31809, -606723030 - 23455, (int) key);
                                }
                            }
                        } else if (active) {
                            noteKey = regular
                                    ? decryptString(606723030 + (char) -31810, -606723030 - 11209, (int) key)
                                    : decryptString(606723030 + (char) -31809, -606723030 - 23455, (int) key);
                        }
                        // A selected note replaces the date label entirely. Without a note, only a
                        // regular result appends the label, so an AlternateResult with no note
                        // adds nothing here.
                        if (noteKey != null) {
                            args = w.a(noteKey, bundleKey, new Object[0]);
                            method = w.d(-4693755056688914251L, key);
                            String note;
                            try {
                                note = (String) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            builder.append(note);
                        } else if (regular) {
                            builder.append(dateLabel);
                        }
                    } else {
                        // Without a date, a boolean query on the result decides whether a fixed
                        // notice text starts the summary.
                        args = w.a(noticeKey);
                        method = w.d(-4780287536693948060L, key);
                        boolean notice;
                        try {
                            notice = (Boolean) method.invoke(actionResult, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (notice) {
                            args = w.a(decryptString(606723030 + (char) -31804, 606723030 + (char) -26528, (int) key),
                                    bundleKey, new Object[0]);
                            method = w.d(-4693755056688914251L, key);
                            String noticeText;
                            try {
                                noticeText = (String) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            builder.append(noticeText);
                        }
                    }
                    // Reads the result's text through another reflective query. It is cast to
                    // String just below together with the negative-key path.
                    args = w.a(textKey);
                    method = w.d(-4788818454048948409L, key);
                    try {
                        value = method.invoke(actionResult, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                String text = (String) value;
                if (text != null && !text.isEmpty()) {
                    // A separator from the table goes between the note or label and the text only
                    // when something was already appended, so an empty builder never starts with
                    // it.
                    boolean hasContent = !builder.isEmpty();
                    if (hasContent) {
                        builder.append(decryptString(606723030 + (char) -31803, -606723030 + -(char) -25362,
                                (int) key));
                    }
                    // The text itself is appended only for a strictly positive key. With key 0 the
                    // separator may be added without the text.
                    if (key > 0L) {
                        builder.append(text);
                    }
                    if (hasContent && !text.endsWith("")) {
                        builder.append("");
                    }
                }
                // The whole summary becomes one string. A static method turns it into the returned
                // List, so line splitting is decided there, not here.
                Object summary = builder.toString();
                args = w.a(summary);
                method = w.d(-4756426248893256253L, key);
                Object lines;
                try {
                    lines = method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return (List) lines;
            }
            // From here the result is treated as an ActionItem. A non-ActionItem reaching this
            // point fails the cast with ClassCastException, which is passed on by rethrow.
            ActionItem item = (ActionItem) actionResult;
            args = w.a(viewKey);
            // The item's view answers both record queries below. The same query method is used,
            // distinguished only by the record type passed.
            method = w.d(-4701057097832251929L, key);
            ItemView view;
            try {
                view = (ItemView) method.invoke(item, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Comparing the constant TRUE against the reply makes the check null-tolerant: a null
            // or non-Boolean reply simply counts as not valid.
            Boolean expected = Boolean.TRUE;
            args = w.a(contextKey);
            method = w.d(-4698199592034743471L, key);
            String contextName;
            try {
                contextName = (String) method.invoke(actionContext2, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = w.a(itemDateKey);
            method = w.d(-4699639437709437817L, key);
            Date itemDate;
            try {
                itemDate = (Date) method.invoke(item, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The report record combines the context name, the item date and the split report key.
            // The view's reply is checked only for equality with TRUE.
            args = w.a(queryKey, new ReportRecord(contextName, reportHigh, itemDate, reportMid, reportLow));
            method = w.d(-4701018496471517265L, key);
            Object reportResult;
            try {
                reportResult = method.invoke(view, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            boolean valid = expected.equals(reportResult);
            // A validity line is added only with flags present. The Boolean that the list call
            // returns is read and then discarded.
            if (flags != null && valid) {
                args = w.a(decryptString(606723030 + (char) -31812, -606723030 - 9839, (int) key), bundleKey,
                        new Object[0]);
                method = w.d(-4693755056688914251L, key);
                Object validNote;
                try {
                    validNote = method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                args = w.a(validNote);
                method = w.d(-4749151081923465162L, key);
                try {
                    ((Boolean) method.invoke(list, args)).booleanValue();
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // The result's own date is fetched separately from the view's record date. Below, it
            // replaces the record date as the value checked when flags are present and the key is
            // non-negative.
            args = w.a(dateKey);
            method = w.d(-4776900860678835912L, key);
            Date resultDate;
            try {
                resultDate = (Date) method.invoke(actionResult, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = w.a(contextKey);
            method = w.d(-4698199592034743471L, key);
            String recordContext;
            try {
                recordContext = (String) method.invoke(actionContext2, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Second query on the same view, this time with a DateRecord. Its reply must be a Date
            // or null, or the cast below throws ClassCastException.
            args = w.a(queryKey, new DateRecord(recordHigh, recordMid, recordContext, recordLow));
            method = w.d(-4701018496471517265L, key);
            Object recordResult;
            try {
                recordResult = method.invoke(view, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Date recordDate = (Date) recordResult;
            Object value;
            // The labeled blocks encode three exits. A break out of readText skips the date note
            // but still reads the text. A break out of done skips both, leaving value as a date.
            // Normal completion runs all of it.
            done:
            {
                readText:
                {
                    value = recordDate;
                    // With flags present and a non-negative key, a missing record date skips the
                    // date note. Otherwise the result's own date becomes the value tested for null
                    // below.
                    if (key >= 0L && flags != null) {
                        if (value == null) {
                            break readText;
                        }
                        value = resultDate;
                    }
                    // A key of zero or below leaves without reading the text, and value keeps
                    // whichever date was chosen above.
                    if (key <= 0L) {
                        break done;
                    }
                    if (value == null) {
                        break readText;
                    }
                    // The current time is the receiver and the record date the argument of a
                    // boolean date comparison. Its answer picks one of two table entries for the
                    // date note.
                    Date now = new Date();
                    args = w.a(recordDate);
                    method = w.d(-4788963221509703055L, key);
                    boolean dateCheck;
                    try {
                        dateCheck = (Boolean) method.invoke(now, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (dateCheck) {
                        args = w.a(decryptString(606723030 + (char) -31811, -606723030 - 17582, (int) key), bundleKey,
                                new Object[]{});
                    } else {
                        args = w.a(decryptString(606723030 + (char) -31814, -606723030 - 25325, (int) key), bundleKey,
                                new Object[]{});
                    }
                    method = w.d(-4693755056688914251L, key);
                    String dateNote;
                    try {
                        dateNote = (String) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The resolved date note goes into the list before the item text, so it always
                    // precedes the text line.
                    args = w.a(dateNote);
                    method = w.d(-4749151081923465162L, key);
                    try {
                        method.invoke(list, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                args = w.a(textKey);
                method = w.d(-4788818454048948409L, key);
                try {
                    value = method.invoke(actionResult, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // For a non-positive key, value may still hold a date from the done exit, and the
            // result is this cast text rather than a list.
            String text = (String) value;
            Object result;
            if (key <= 0L) {
                result = text;
            } else {
                // Empty or null text adds no line. The list is still passed to the final static
                // call, so the validity and date lines are returned on their own.
                if (!StringUtil.isEmpty(text)) {
                    String entry;
                    // With flags present and a text that already ends in the suffix, the text is
                    // used unchanged; otherwise the suffix is appended.
                    if (flags != null && text.endsWith("")) {
                        entry = text;
                    } else {
                        entry = text + "";
                    }
                    args = w.a(entry);
                    method = w.d(-4749151081923465162L, key);
                    try {
                        method.invoke(list, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The collected list is passed to a static method, and its return value, cast to
                // List, is what callers receive.
                args = w.a(list);
                method = w.d(-4827121169046161027L, key);
                try {
                    result = method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return (List) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a two-button option dialog. If the user picks the second button, index 1, and the key
     * is non-negative, the URL is opened in the browser. The URL is computed before the dialog,
     * outside the event thread. The return value is read statically through a reflective get(null)
     * and does not depend on the user's choice.
     */
    @Override
    public RemoteResult showOptionDialog(ActionContext2 actionContext2, boolean useContext, long key,
            boolean alternateText) {
        try {
            long contextKey = key ^ 0x12697ffed15cL;
            long urlKey = key ^ 0x1d197c408842L;
            long defaultUrlKey = key ^ 0x7c1c3b3d991aL;
            // The default URL key is split into high 16, middle 16 and low 32 bits, the argument
            // form the default-URL method on the presentation takes.
            short defaultHigh = (short) (defaultUrlKey >>> 48);
            short defaultMid = (short) (defaultUrlKey << 16 >>> 48);
            int defaultLow = (int) (defaultUrlKey << 32 >>> 32);
            // Starts at -1 so that, if the dialog fails and the error is dropped by the catch
            // below, no button counts as chosen and the browser is not opened.
            int[] exitCode = {-1};
            Object[] args;
            Method method;
            String url;
            try {
                // With useContext, a value read from the action context is passed along with
                // urlKey to the presentation. Otherwise the presentation builds its default URL
                // from the split key parts.
                if (useContext) {
                    Object presentation = w.c(-9013264348715492267L, key).get(this);
                    args = w.a(contextKey);
                    method = w.d(-9218636455023315571L, key);
                    Object contextValue;
                    try {
                        contextValue = method.invoke(actionContext2, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    args = w.a(urlKey, contextValue);
                    method = w.d(-9013389911858854285L, key);
                    try {
                        url = (String) method.invoke(presentation, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } else {
                    Object presentation = w.c(-9013264348715492267L, key).get(this);
                    args = w.a(defaultHigh, defaultMid, defaultLow);
                    method = w.d(-9013177946824726395L, key);
                    try {
                        url = (String) method.invoke(presentation, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (Throwable e) {
                throw unwrap(e);
            }
            try {
                EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                    try {
                        // Fixed seed for the event-thread part. Its XOR with three constants gives
                        // the product, bundle and dialog keys used for the texts and the
                        // OptionDialog.
                        long seed = 48650126628637L;
                        long productKey = seed ^ 0x7a9eed414f39L;
                        long bundleKey = seed ^ 0x2cad2cdd8823L;
                        long dialogKey = seed ^ 0xae68db37a8cL;
                        int[] dialogFlags = NotificationHelper.getFlags();
                        // Resolves a product name from the context and useContext. The name is not
                        // inserted into any text this lambda builds.
                        Object[] dialogArgs = w.a(productKey, actionContext2, useContext);
                        Method dialogMethod = w.d(1482796593253925274L, seed);
                        String productName;
                        try {
                            productName = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        String titleKey;
                        // With flags present and useContext, alternateText picks between two
                        // context titles. Otherwise one of two further titles is chosen, by
                        // alternateText when flags are present and by useContext when they are
                        // absent.
                        if (dialogFlags != null && useContext) {
                            titleKey = alternateText
                                    ? decryptString(-1032045180 - 18011, 1032045180 + 23910, (int) seed)
                                    : decryptString(-1032045180 - 18012, -1032045180 - 21125, (int) seed);
                        } else {
                            boolean variant = dialogFlags != null ? alternateText : useContext;
                            titleKey = variant
                                    ? decryptString(-1032045180 - 18029, -1032045180 + -(char) -22557, (int) seed)
                                    : decryptString(-1032045180 - 18030, -1032045180 - 17790, (int) seed);
                        }
                        dialogArgs = w.a(titleKey, bundleKey, new Object[]{});
                        dialogMethod = w.d(1619413807309555728L, seed);
                        String title;
                        try {
                            title = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        String message;
                        // A break out of chooseMessage keeps the alternate message. Falling
                        // through overwrites message with the standard one.
                        chooseMessage:
                        {
                            if (alternateText) {
                                dialogArgs = w.a(decryptString(-1032045180 - 18022, -1032045180 - 18776, (int) seed),
                                        bundleKey, new Object[]{});
                                dialogMethod = w.d(1619413807309555728L, seed);
                                try {
                                    message = (String) dialogMethod.invoke(null, dialogArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // Only with flags present does the alternate message survive. When
                                // flags is null it is resolved and then replaced, so alternateText
                                // has no visible effect on the message in that case.
                                if (dialogFlags != null) {
                                    break chooseMessage;
                                }
                            }
                            dialogArgs = w.a(decryptString(-1032045180 - 18023, 1032045180 + (char) -27085,
                                    (int) seed), bundleKey, new Object[]{});
                            dialogMethod = w.d(1619413807309555728L, seed);
                            try {
                                message = (String) dialogMethod.invoke(null, dialogArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        // Button 0 is the default and first button. Index 1 is the choice that
                        // later triggers the browser.
                        String[] buttons = new String[2];
                        dialogArgs = w.a(decryptString(-1032045180 - 18024, 1032045180 + 17841, (int) seed), bundleKey,
                                new Object[0]);
                        dialogMethod = w.d(1619413807309555728L, seed);
                        try {
                            buttons[0] = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        dialogArgs = w.a(decryptString(-1032045180 - 18034, -1032045180 + -(char) -32231, (int) seed),
                                bundleKey, new Object[0]);
                        dialogMethod = w.d(1619413807309555728L, seed);
                        try {
                            buttons[1] = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The dialog gets default index 0 and the error icon. Before it is shown,
                        // an event is logged with useContext and alternateText, so the log records
                        // each dialog whatever the user then picks.
                        OptionDialog dialog = new OptionDialog(dialogKey, JOptionPane.getRootFrame(), message, title,
                                buttons, 0, Messages.getErrorIcon());
                        ((EventId2) w.c(1482319932399891399L, seed).get(null)).log(useContext, alternateText);
                        // A no-argument method is invoked reflectively on the dialog before its
                        // exit code is read. That exit code is the value copied into the shared
                        // array.
                        dialogArgs = w.d();
                        dialogMethod = w.d(1482456824575071615L, seed);
                        try {
                            dialogMethod.invoke(dialog, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The array element carries the exit code out of the lambda, because local
                        // variables captured by a lambda cannot be reassigned.
                        exitCode[0] = dialog.getExitCode();
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                });
            } catch (Throwable ignored) {
            }
            // Reads the choice after invokeAndWaitIfNeeded has returned. If the dialog threw, it
            // is still -1 and the browser branch is skipped.
            int choice = exitCode[0];
            try {
                // Only a non-negative key together with choice 1 opens the URL. Any other button,
                // or -1, leaves the URL unused.
                if (key >= 0L && choice == 1) {
                    BrowserUtil.browse(url);
                }
            } catch (Throwable e) {
                throw unwrap(e);
            }
            return (RemoteResult) w.c(-9012927111092373208L, key).get(null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Asks the user to confirm and returns true or false. With flags present, a three-button
     * dialog may first offer opening a URL, and then the answer is taken from button index 0,
     * inverted. With flags absent no question is asked when useContext is set, the URL opens, and
     * a two-button dialog decides from button index 1.
     */
    @Override
    public boolean confirm(ActionContext2 actionContext2, long key, boolean useContext, boolean alternateText) {
        try {
            // This copy of flags, read outside the event thread, controls only the inversion at
            // the end. The lambda reads its own copy for its branching.
            int[] flags = NotificationHelper.getFlags();
            // Carries the chosen button index out of the lambda. It stays unset if the lambda
            // returns before any dialog is shown.
            Ref ref = new Ref();
            try {
                EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                    try {
                        // Fixed seed for the lambda. Its XOR with four constants gives the
                        // product, bundle, context and URL keys.
                        long seed = 80018921033751L;
                        long productKey = seed ^ 0x1e670b984833L;
                        long bundleKey = seed ^ 0x4854ca048f29L;
                        long contextKey = seed ^ 0x3ed3174a402fL;
                        long urlKey = seed ^ 0x2674fe44d3b3L;
                        int[] dialogFlags = NotificationHelper.getFlags();
                        Object[] dialogArgs = w.a(productKey, actionContext2, useContext);
                        Method dialogMethod = w.d(1412326383070627472L, seed);
                        String productName;
                        try {
                            productName = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        String titleKey;
                        // Title selection follows the same rule as showOptionDialog:
                        // context-specific titles by alternateText when flags are present and
                        // useContext is set, otherwise a variant flag picks one of two further
                        // titles.
                        if (dialogFlags != null && useContext) {
                            titleKey = alternateText
                                    ? decryptString(614718300 - (char) -5319, -614718300 - -(char) -3004, (int) seed)
                                    : decryptString(614718300 - (char) -5318, 614718300 - (char) -4761, (int) seed);
                        } else {
                            boolean variant = dialogFlags != null ? alternateText : useContext;
                            titleKey = variant
                                    ? decryptString(614718300 - (char) -5313, 614587230 + (char) -18611, (int) seed)
                                    : decryptString(614718300 - (char) -5312, 614718300 - (char) -9136, (int) seed);
                        }
                        dialogArgs = w.a(titleKey, bundleKey, new Object[]{});
                        dialogMethod = w.d(1257406715907116826L, seed);
                        String title;
                        try {
                            title = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Message selection depends only on alternateText and is shared by both
                        // dialogs this lambda may show.
                        String messageKey = alternateText
                                ? decryptString(614718300 - (char) -5315, -614587230 + -(char) -3460, (int) seed)
                                : decryptString(614718300 - (char) -5314, 614587230 + (char) -13248, (int) seed);
                        dialogArgs = w.a(messageKey, bundleKey, new Object[]{});
                        dialogMethod = w.d(1257406715907116826L, seed);
                        String message;
                        try {
                            message = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Entered when flags are absent or useContext is set. When flags are
                        // present and useContext is false, the code goes straight to the
                        // two-button dialog below.
                        if (dialogFlags == null || useContext) {
                            int choice;
                            // With flags absent no dialog is shown here. The choice is 1 exactly
                            // when useContext is set, which sends control straight to opening the
                            // URL.
                            if (dialogFlags == null) {
                                choice = useContext ? 1 : 0;
                            } else {
                                // With flags present, a three-button dialog is shown with default
                                // index 0, and its answer is stored in ref so the final inversion
                                // sees it.
                                Frame rootFrame = JOptionPane.getRootFrame();
                                String[] buttons = new String[3];
                                dialogArgs = w.a(decryptString(614718300 - (char) -5309, 614587230 + (char) -17548,
                                        (int) seed), bundleKey, new Object[0]);
                                dialogMethod = w.d(1257406715907116826L, seed);
                                try {
                                    buttons[0] = (String) dialogMethod.invoke(null, dialogArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                dialogArgs = w.a(decryptString(614718300 - (char) -5308, 614587230 + (char) -7933,
                                        (int) seed), bundleKey, new Object[0]);
                                dialogMethod = w.d(1257406715907116826L, seed);
                                try {
                                    buttons[1] = (String) dialogMethod.invoke(null, dialogArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                dialogArgs = w.a(decryptString(614718300 - (char) -5311, -614718300 - -(char) -1882,
                                        (int) seed), bundleKey, new Object[0]);
                                dialogMethod = w.d(1257406715907116826L, seed);
                                try {
                                    buttons[2] = (String) dialogMethod.invoke(null, dialogArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                ref.set(Messages.showDialog(rootFrame, message, title, buttons, 0,
                                        Messages.getErrorIcon()));
                                choice = (Integer) ref.get();
                            }
                            // Any answer other than 1 ends the lambda. With flags present, ref
                            // keeps that answer; with flags absent and useContext false, ref stays
                            // unset.
                            if (choice != 1) {
                                return;
                            }
                            // The URL comes from the presentation using a value read from the
                            // action context, the same two-step lookup as the useContext branches
                            // elsewhere.
                            Object presentation = w.c(1412264884957760806L, seed).get(this);
                            dialogArgs = w.a(contextKey);
                            dialogMethod = w.d(1253124702108050686L, seed);
                            Object contextValue;
                            try {
                                contextValue = dialogMethod.invoke(actionContext2, dialogArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            dialogArgs = w.a(urlKey, contextValue);
                            dialogMethod = w.d(1411980985851786724L, seed);
                            String url;
                            try {
                                url = (String) dialogMethod.invoke(presentation, dialogArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            BrowserUtil.browse(url);
                            // With flags present, the three-button answer stored in ref stands.
                            // With flags absent, the code continues to the two-button dialog,
                            // whose answer then replaces ref.
                            if (dialogFlags != null) {
                                return;
                            }
                        }
                        Frame rootFrame = JOptionPane.getRootFrame();
                        String[] buttons = new String[2];
                        dialogArgs = w.a(decryptString(614718300 - (char) -5310, 614587230 + (char) -6781, (int) seed),
                                bundleKey, new Object[0]);
                        dialogMethod = w.d(1257406715907116826L, seed);
                        try {
                            buttons[0] = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        dialogArgs = w.a(decryptString(614718300 - (char) -5305, -614587230 + -(char) -13881,
                                (int) seed), bundleKey, new Object[0]);
                        dialogMethod = w.d(1257406715907116826L, seed);
                        try {
                            buttons[1] = (String) dialogMethod.invoke(null, dialogArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Two-button dialog with default index 0. Its index is the value confirm
                        // finally interprets.
                        ref.set(Messages.showDialog(rootFrame, message, title, buttons, 0, Messages.getErrorIcon()));
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }
                });
            } catch (Throwable ignored) {
            }
            try {
                // Unboxes the stored index. With flags present it is inverted, then the low bit
                // gives the answer.
                int choice = (Integer) ref.get();
                if (flags != null) {
                    // Maps 0 to 1 and every other index to 0. For example, with flags present,
                    // button 0 becomes 1 and returns true, while button 2 becomes 0 and returns
                    // false.
                    choice = choice == 0 ? 1 : 0;
                }
                return (choice & 1) != 0;
            } catch (Throwable e) {
                throw unwrap(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a two-button error dialog and then opens either a context URL or a default URL in the
     * browser. Which URL is opened, and whether one is opened at all, depends on the chosen
     * button, flags, useContext and the sign of key. Unlike confirm, the dialog runs on the
     * calling thread with no event-thread hand-off.
     */
    @Override
    public void showErrorAndBrowse(ActionContext2 actionContext2, long key, boolean useContext, boolean alternateText) {
        try {
            long productKey = key ^ 0x762f3117d82aL;
            long bundleKey = key ^ 0x201cf08b1f30L;
            long contextKey = key ^ 0x569b2dc5d036L;
            long urlKey = key ^ 0x59eb2e7b8928L;
            long defaultUrlKey = key ^ 0x38ee69069870L;
            // Split into high 16, middle 16 and low 32 bits for the presentation's default-URL
            // method, used when the target below is 0.
            short defaultHigh = (short) (defaultUrlKey >>> 48);
            short defaultMid = (short) (defaultUrlKey << 16 >>> 48);
            int defaultLow = (int) (defaultUrlKey << 32 >>> 32);
            int[] flags = NotificationHelper.getFlags();
            Object[] args = w.a(productKey, actionContext2, useContext);
            Method method = w.d(-8970889992409065847L, key);
            String productName;
            try {
                productName = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String titleKey;
            // The context-specific title pair needs a non-negative key, flags present and
            // useContext. Any other combination goes to the variant selection.
            if (key >= 0L && flags != null && useContext) {
                titleKey = alternateText
                        ? decryptString(506323410 - (char) -32348, 506323410 - (char) -15697, (int) key)
                        : decryptString(506323410 - (char) -32349, -506323410 - -(char) -13295, (int) key);
            } else {
                // With a non-negative key and flags present, the variant follows alternateText; in
                // every other case it follows useContext.
                int variant = (key >= 0L && flags != null) ? (alternateText ? 1 : 0) : (useContext ? 1 : 0);
                pickTitle:
                {
                    // With a positive key, a nonzero variant picks one entry directly, and a zero
                    // variant is replaced by a fixed id for the other entry. With a key of zero or
                    // below, the 0 or 1 variant itself is passed as the id.
                    if (key > 0L) {
                        if (variant != 0) {
                            titleKey = decryptString(506323410 - (char) -32342, -506323410 - -25538, (int) key);
                            break pickTitle;
                        }
                        variant = 506323410 - (char) -32343;
                    }
                    titleKey = decryptString(variant, 506323410 - (char) -27171, (int) key);
                }
            }
            args = w.a(titleKey, bundleKey, new Object[]{});
            method = w.d(-9121375880342790397L, key);
            String title;
            try {
                title = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String messageKey;
            // Unlike the title, the context-specific message needs a strictly positive key. With
            // key 0 the message follows the variant path even when the title took the context
            // pair.
            if (key > 0L && flags != null && useContext) {
                messageKey = alternateText
                        ? decryptString(506323410 - (char) -32344, 506323410 - (char) -31176, (int) key)
                        : decryptString(506323410 - (char) -32345, -506323410 - -31931, (int) key);
            } else {
                // The same variant rule as the title, but gated on a positive key. The pickMessage
                // block below resolves it the same way pickTitle does.
                int variant = (key > 0L && flags != null) ? (alternateText ? 1 : 0) : (useContext ? 1 : 0);
                pickMessage:
                {
                    if (key > 0L) {
                        if (variant != 0) {
                            messageKey = decryptString(506323410 - (char) -32354, -506323410 - -(char) -26311,
                                    (int) key);
                            break pickMessage;
                        }
                        variant = 506323410 - (char) -32355;
                    }
                    messageKey = decryptString(variant, 506323410 - (char) -19602, (int) key);
                }
            }
            args = w.a(messageKey, bundleKey, new Object[]{});
            method = w.d(-9121375880342790397L, key);
            String message;
            try {
                message = (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Starts at 1 so that, if building or showing the dialog throws, the error is dropped
            // and the flow continues as though index 1 was chosen.
            int choice = 1;
            try {
                Frame rootFrame = JOptionPane.getRootFrame();
                String[] buttons = new String[2];
                args = w.a(decryptString(506323410 - (char) -32356, 506323410 - (char) -29769, (int) key), bundleKey,
                        new Object[0]);
                method = w.d(-9121375880342790397L, key);
                try {
                    buttons[0] = (String) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                args = w.a(decryptString(506323410 - (char) -32357, -506323410 - -29844, (int) key), bundleKey,
                        new Object[0]);
                method = w.d(-9121375880342790397L, key);
                try {
                    buttons[1] = (String) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Button 0 is the default. The returned index feeds the target computation below.
                choice = Messages.showDialog(rootFrame, message, title, buttons, 0, Messages.getErrorIcon());
            } catch (Throwable ignored) {
            }
            int target;
            try {
                target = choice;
                // With a positive key and flags present, any nonzero choice returns without
                // opening anything, while choice 0 browses to the context URL if useContext is set
                // and to the default URL otherwise. Without both conditions the raw choice is the
                // target.
                if (key > 0L && flags != null) {
                    if (target != 0) {
                        return;
                    }
                    target = useContext ? 1 : 0;
                }
            } catch (Throwable e) {
                throw unwrap(e);
            }
            String url;
            try {
                // A nonzero target uses the context URL lookup, and 0 uses the default-URL method
                // with the split key parts.
                if (target != 0) {
                    Object presentation = w.c(-8971109821002162881L, key).get(this);
                    args = w.a(contextKey);
                    method = w.d(-9116809505514621721L, key);
                    Object contextValue;
                    try {
                        contextValue = method.invoke(actionContext2, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    args = w.a(urlKey, contextValue);
                    method = w.d(-8971094234875869415L, key);
                    try {
                        url = (String) method.invoke(presentation, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } else {
                    Object presentation = w.c(-8971109821002162881L, key).get(this);
                    args = w.a(defaultHigh, defaultMid, defaultLow);
                    method = w.d(-8971022457106617873L, key);
                    try {
                        url = (String) method.invoke(presentation, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (Throwable e) {
                throw unwrap(e);
            }
            // Opens whichever URL was computed. A failure here is passed on with rethrow, unlike
            // the dialog failures above.
            BrowserUtil.browse(url);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the dialog title. With useContext, a pattern is formatted with a product name as its
     * single argument; otherwise a fixed title entry is resolved with no arguments.
     */
    @Override
    public String getDialogTitle(ActionContext2 actionContext2, long key, boolean useContext) {
        try {
            long productKey = key ^ 0x30b194be1f77L;
            long bundleKey = key ^ 0x66825522d86dL;
            Object[] args;
            Method method;
            if (useContext) {
                String pattern = decryptString(-1148959620 - -25329, -1148959620 - -15934, (int) key);
                Object[] params = new Object[1];
                // The product name is requested with false as its last argument even though
                // useContext is true here, so that argument is fixed for this call.
                args = w.a(productKey, actionContext2, false);
                method = w.d(4962326368113136084L, key);
                String productName;
                try {
                    productName = (String) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                params[0] = productName;
                // The pattern and its one-element parameter array go through the same static
                // resolving method as the plain title below.
                args = w.a(pattern, bundleKey, params);
                method = w.d(5059541741979555934L, key);
                try {
                    return (String) method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            args = w.a(decryptString(-1148959620 - -25328, -1148959620 - -29763, (int) key), bundleKey,
                    new Object[0]);
            method = w.d(5059541741979555934L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Formats in DateFormat.LONG style (value 1) with the English locale, so the output does not
     * follow the user's default locale.
     */
    private static String formatDate(Date date) {
        return DateFormat.getDateInstance(1, Locale.ENGLISH).format(date);
    }

    /**
     * Returns the dialog message from the presentation. With useContext it is built from a value
     * read from the action context; otherwise it comes from the split default key.
     */
    @Override
    public String getDialogMessage(ActionContext2 actionContext2, long key, boolean useContext) {
        try {
            long contextKey = key ^ 0x5aa4570fbd80L;
            long messageKey = key ^ 0x55d454b1e49eL;
            long defaultKey = key ^ 0x34d113ccf5c6L;
            // Splits the default key into high 16, middle 16 and low 32 bits, the argument form
            // the presentation's default-message method takes.
            short defaultHigh = (short) (defaultKey >>> 48);
            short defaultMid = (short) (defaultKey << 16 >>> 48);
            int defaultLow = (int) (defaultKey << 32 >>> 32);
            Object presentation;
            Object[] args;
            Method method;
            if (useContext) {
                presentation = w.c(-1281772063552458615L, key).get(this);
                args = w.a(contextKey);
                method = w.d(-1383561447175415471L, key);
                Object contextValue;
                try {
                    contextValue = method.invoke(actionContext2, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                args = w.a(messageKey, contextValue);
                method = w.d(-1281756313698620753L, key);
                try {
                    return (String) method.invoke(presentation, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            presentation = w.c(-1281772063552458615L, key).get(this);
            args = w.a(defaultHigh, defaultMid, defaultLow);
            method = w.d(-1281684605101816743L, key);
            try {
                return (String) method.invoke(presentation, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null whenever useContext is set. Otherwise the URL is built by the presentation from
     * a base text and a split URL key.
     */
    @Override
    public String getHelpUrl(ActionContext2 actionContext2, boolean useContext, long key) {
        try {
            long textKey = key ^ 0x72ce950a5c39L;
            short textHigh = (short) (textKey >>> 48);
            short textMid = (short) (textKey << 16 >>> 48);
            int textLow = (int) (textKey << 32 >>> 32);
            long urlKey = key ^ 0x1fa6c76c0a1bL;
            short urlHigh = (short) (urlKey >>> 48);
            short urlMid = (short) (urlKey << 16 >>> 48);
            int urlLow = (int) (urlKey << 32 >>> 32);
            if (useContext) {
                return null;
            }
            // The key parts are split before the useContext check, but the presentation is read
            // only for the default path.
            Object presentation = w.c(8453059365138017264L, key).get(this);
            Object[] args = w.a(textHigh, textMid, textLow);
            Method method = w.d(8453628237405643757L, key);
            Object base;
            try {
                // This method is invoked on this instance with the split text key. Its result
                // becomes the base passed to the presentation together with the split URL key.
                base = method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = w.a(base, urlHigh, urlMid, urlLow);
            method = w.d(8453573942850678175L, key);
            try {
                return (String) method.invoke(presentation, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reassembles a long from the three parts and then truncates it to int, so only keyLow reaches
     * decryptString. For high 1, mid 2 and low 3 the long is 0x0001000200000003 and the decode key
     * is 3.
     */
    protected String getString(short keyHigh, short keyMid, int keyLow) {
        // keyMid << 48 >>> 16 places the middle part in bits 32 to 47, and keyLow << 32 >>> 32
        // zero-extends the low part, so the three fields do not overlap.
        return decryptString(1230354090 + 5146, 1230354090 + 3016,
                (int) ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32));
    }

    /**
     * Resolves one fixed table entry with a key-derived bundle key and no arguments. The result
     * depends only on key.
     */
    @Override
    public String getActionText(ActionContext2 actionContext2, long key, boolean useContext) {
        try {
            Object[] args = w.a(decryptString(1536009330 + 16249, 1536009330 - 3551, (int) key),
                    key ^ 0x35feb52b9ce8L, new Object[0]);
            Method method = w.d(194298086342434011L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same single-entry pattern as getActionText, with its own table entry, bundle constant and
     * resolving method. The result depends only on key.
     */
    @Override
    public String getButtonText(long key, ActionContext2 actionContext2, boolean useContext) {
        try {
            Object[] args = w.a(decryptString(-93190770 - -21990, 93190770 - 2177, (int) key),
                    key ^ 0x67214d42478L, new Object[0]);
            Method method = w.d(-5034326639639190453L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the value that a reflective get(this) yields, cast to ActionPresentation. A wrong
     * type fails the cast and leaves through rethrow.
     */
    @Override
    public ActionPresentation getContext(long key) {
        try {
            return (ActionPresentation) w.c(8161994761011933178L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves a product name. With useContext it asks the action context, otherwise
     * ApplicationNamesInfo gives the full product name. With flags present, a null name triggers
     * one more context query, whose result is returned even if it is null too.
     */
    private static String getProductName(long key, ActionContext2 actionContext2, boolean useContext) {
        try {
            long nameKey = key ^ 0x325782f4aeeaL;
            short nameHigh = (short) (nameKey >>> 48);
            short nameMid = (short) (nameKey << 16 >>> 48);
            // The name key is split into high 16, middle 16 and low 32 bits, which are passed as
            // the arguments of the context query.
            int nameLow = (int) (nameKey << 32 >>> 32);
            int[] flags = NotificationHelper.getFlags();
            Object[] args;
            Method method;
            String name;
            if (useContext) {
                args = w.a(nameHigh, nameMid, nameLow);
                method = w.d(6458279966832093125L, key);
                try {
                    name = (String) method.invoke(actionContext2, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } else {
                name = ApplicationNamesInfo.getInstance().getFullProductName();
            }
            // With flags absent, a null name is returned as it is. A non-null name is always
            // returned at once.
            if (flags == null || name != null) {
                return name;
            }
            // Repeats the same context query with the same arguments. This is reached whenever
            // flags are present and the first lookup gave null, including the path that started
            // from ApplicationNamesInfo.
            args = w.a(nameHigh, nameMid, nameLow);
            method = w.d(6458279966832093125L, key);
            try {
                return (String) method.invoke(actionContext2, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves one fixed table entry with a key-derived bundle key. The result depends only on
     * key.
     */
    @Override
    public String getLinkText(ActionContext2 actionContext2, long key) {
        try {
            Object[] args = w.a(decryptString(-1989642600 - -(char) -2854, -1989642600 - -(char) -182, (int) key),
                    key ^ 0x2f0f67cf147fL, new Object[0]);
            Method method = w.d(-8492289277946882996L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves one fixed table entry with a key-derived bundle key. The result depends only on
     * key.
     */
    @Override
    public String getTitleText(long key, ActionContext2 actionContext2) {
        try {
            Object[] args = w.a(decryptString(1918995870 + 13792, 1918995870 + 12886, (int) key),
                    key ^ 0x5a729cc7bc70L, new Object[0]);
            Method method = w.d(2461822583425121347L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves one fixed table entry with a key-derived bundle key. The result depends only on
     * key.
     */
    @Override
    public String getFooterText(long key, ActionContext2 actionContext2) {
        try {
            Object[] args = w.a(decryptString(-444196230 - -31663, -444196230 - -(char) -23501, (int) key),
                    key ^ 0x61f00b20e926L, new Object[0]);
            Method method = w.d(8609788586187942165L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves one fixed table entry with no format arguments, so the text parameter does not
     * change the result.
     */
    @Override
    public String getLabelText(ActionContext2 actionContext2, long key, String text) {
        try {
            Object[] args = w.a(decryptString(-1768789650 - -(char) -23071, -1768789650 - -(char) -20337,
                    (int) key), key ^ 0x30fa78357047L, new Object[]{});
            Method method = w.d(-1288790285448089484L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves one fixed table entry with no format arguments, so the text parameter does not
     * change the result.
     */
    @Override
    public String getPromptText(long key, String text) {
        try {
            Object[] args = w.a(decryptString(-794808480 + -(char) -14887, 794939550 - (char) -1782, (int) key),
                    key ^ 0x205f3e39168eL, new Object[]{});
            Method method = w.d(-8587136656830097731L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged. Callers use it as throw unwrap(e), so the same throwable
     * reaches the enclosing catch.
     */
    private static Throwable unwrap(Throwable thrown) {
        return thrown;
    }

    // Decodes an entry of the string table and caches it.
    private static String decryptString(int id, int seed, int key) {
        // Only the low 16 bits of id XOR key XOR the constant matter, and the result must fall
        // within 0 to 47 or the array access throws. For example, when id XOR key has low 16 bits
        // 0xe02a, the index is 0.
        int index = (id ^ key ^ 0xffffe02a) & 0xffff;
        // Decoding happens once per index. Later calls return the cached string whatever seed and
        // key they pass, so the first successful call fixes the text for that slot.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            // The low byte of the entry's first character picks an offset, which is subtracted
            // from both byte keys below.
            switch (chars[0] & 0xff) {
                case 0: offset = 133; break;
                case 1: offset = 34; break;
                case 2: offset = 214; break;
                case 3: offset = 104; break;
                case 4: offset = 79; break;
                case 5: offset = 19; break;
                case 6: offset = 29; break;
                case 7: offset = 86; break;
                case 8: offset = 249; break;
                case 9: offset = 207; break;
                case 10: offset = 7; break;
                case 11: offset = 54; break;
                case 12: offset = 186; break;
                case 13: offset = 3; break;
                case 14: offset = 243; break;
                case 15: offset = 82; break;
                case 16: offset = 232; break;
                case 17: offset = 181; break;
                case 18: offset = 201; break;
                case 19: offset = 216; break;
                case 20: offset = 32; break;
                case 21: offset = 97; break;
                case 22: offset = 166; break;
                case 23: offset = 245; break;
                case 24: offset = 234; break;
                case 25: offset = 72; break;
                case 26: offset = 84; break;
                case 27: offset = 44; break;
                case 28: offset = 100; break;
                case 29: offset = 17; break;
                case 30: offset = 140; break;
                case 31: offset = 172; break;
                case 32: offset = 209; break;
                case 33: offset = 175; break;
                case 34: offset = 57; break;
                case 35: offset = 67; break;
                case 36: offset = 74; break;
                case 37: offset = 106; break;
                case 38: offset = 11; break;
                case 39: offset = 231; break;
                case 40: offset = 93; break;
                case 41: offset = 173; break;
                case 42: offset = 225; break;
                case 43: offset = 127; break;
                case 44: offset = 187; break;
                case 45: offset = 218; break;
                case 46: offset = 122; break;
                case 47: offset = 235; break;
                case 48: offset = 222; break;
                case 49: offset = 194; break;
                case 50: offset = 149; break;
                case 51: offset = 215; break;
                case 52: offset = 80; break;
                case 53: offset = 229; break;
                case 54: offset = 211; break;
                case 55: offset = 147; break;
                case 56: offset = 135; break;
                case 57: offset = 220; break;
                case 58: offset = 139; break;
                case 59: offset = 51; break;
                case 60: offset = 92; break;
                case 61: offset = 63; break;
                case 62: offset = 38; break;
                case 63: offset = 228; break;
                case 64: offset = 136; break;
                case 65: offset = 159; break;
                case 66: offset = 161; break;
                case 67: offset = 148; break;
                case 68: offset = 131; break;
                case 69: offset = 20; break;
                case 70: offset = 176; break;
                case 71: offset = 223; break;
                case 72: offset = 137; break;
                case 73: offset = 241; break;
                case 74: offset = 35; break;
                case 75: offset = 165; break;
                case 76: offset = 212; break;
                case 77: offset = 247; break;
                case 78: offset = 238; break;
                case 79: offset = 226; break;
                case 80: offset = 180; break;
                case 81: offset = 8; break;
                case 82: offset = 31; break;
                case 83: offset = 240; break;
                case 84: offset = 24; break;
                case 85: offset = 242; break;
                case 86: offset = 4; break;
                case 87: offset = 253; break;
                case 88: offset = 153; break;
                case 89: offset = 10; break;
                case 90: offset = 164; break;
                case 91: offset = 77; break;
                case 92: offset = 132; break;
                case 93: offset = 96; break;
                case 94: offset = 182; break;
                case 95: offset = 102; break;
                case 96: offset = 205; break;
                case 97: offset = 62; break;
                case 98: offset = 213; break;
                case 99: offset = 41; break;
                case 100: offset = 98; break;
                case 101: offset = 233; break;
                case 102: offset = 142; break;
                case 103: offset = 203; break;
                case 104: offset = 190; break;
                case 105: offset = 118; break;
                case 106: offset = 40; break;
                case 107: offset = 174; break;
                case 108: offset = 183; break;
                case 109: offset = 124; break;
                case 110: offset = 99; break;
                case 111: offset = 49; break;
                case 112: offset = 75; break;
                case 113: offset = 154; break;
                case 114: offset = 55; break;
                case 115: offset = 107; break;
                case 116: offset = 42; break;
                case 117: offset = 254; break;
                case 118: offset = 13; break;
                case 119: offset = 87; break;
                case 120: offset = 160; break;
                case 121: offset = 193; break;
                case 122: offset = 189; break;
                case 123: offset = 33; break;
                case 124: offset = 101; break;
                case 125: offset = 134; break;
                case 126: offset = 188; break;
                case 127: offset = 196; break;
                case 128: offset = 45; break;
                case 129: offset = 171; break;
                case 130: offset = 108; break;
                case 131: offset = 27; break;
                case 132: offset = 76; break;
                case 133: offset = 157; break;
                case 134: offset = 200; break;
                case 135: offset = 192; break;
                case 136: offset = 197; break;
                case 137: offset = 53; break;
                case 138: offset = 88; break;
                case 139: offset = 28; break;
                case 140: offset = 251; break;
                case 141: offset = 185; break;
                case 142: offset = 163; break;
                case 143: offset = 47; break;
                case 144: offset = 167; break;
                case 145: offset = 21; break;
                case 146: offset = 50; break;
                case 147: offset = 129; break;
                case 148: offset = 204; break;
                case 149: offset = 206; break;
                case 150: offset = 152; break;
                case 151: offset = 69; break;
                case 152: offset = 6; break;
                case 153: offset = 56; break;
                case 154: offset = 230; break;
                case 155: offset = 237; break;
                case 156: offset = 121; break;
                case 157: offset = 170; break;
                case 158: offset = 61; break;
                case 159: offset = 105; break;
                case 160: offset = 12; break;
                case 161: offset = 179; break;
                case 162: offset = 169; break;
                case 163: offset = 146; break;
                case 164: offset = 250; break;
                case 165: offset = 125; break;
                case 166: offset = 195; break;
                case 167: offset = 244; break;
                case 168: offset = 255; break;
                case 169: offset = 143; break;
                case 170: offset = 71; break;
                case 171: offset = 114; break;
                case 172: offset = 23; break;
                case 173: offset = 39; break;
                case 174: offset = 117; break;
                case 175: offset = 246; break;
                case 176: offset = 210; break;
                case 177: offset = 224; break;
                case 178: offset = 119; break;
                case 179: offset = 162; break;
                case 180: offset = 43; break;
                case 181: offset = 112; break;
                case 182: offset = 248; break;
                case 183: offset = 95; break;
                case 184: offset = 16; break;
                case 185: offset = 168; break;
                case 186: offset = 115; break;
                case 187: offset = 221; break;
                case 188: offset = 25; break;
                case 189: offset = 219; break;
                case 190: offset = 150; break;
                case 191: offset = 52; break;
                case 192: offset = 252; break;
                case 193: offset = 70; break;
                case 194: offset = 1; break;
                case 195: offset = 64; break;
                case 196: offset = 130; break;
                case 197: offset = 83; break;
                case 198: offset = 0; break;
                case 199: offset = 103; break;
                case 200: offset = 73; break;
                case 201: offset = 111; break;
                case 202: offset = 2; break;
                case 203: offset = 191; break;
                case 204: offset = 36; break;
                case 205: offset = 85; break;
                case 206: offset = 37; break;
                case 207: offset = 18; break;
                case 208: offset = 26; break;
                case 209: offset = 156; break;
                case 210: offset = 128; break;
                case 211: offset = 141; break;
                case 212: offset = 138; break;
                case 213: offset = 78; break;
                case 214: offset = 66; break;
                case 215: offset = 9; break;
                case 216: offset = 239; break;
                case 217: offset = 199; break;
                case 218: offset = 177; break;
                case 219: offset = 68; break;
                case 220: offset = 227; break;
                case 221: offset = 116; break;
                case 222: offset = 120; break;
                case 223: offset = 123; break;
                case 224: offset = 15; break;
                case 225: offset = 90; break;
                case 226: offset = 198; break;
                case 227: offset = 151; break;
                case 228: offset = 110; break;
                case 229: offset = 109; break;
                case 230: offset = 113; break;
                case 231: offset = 65; break;
                case 232: offset = 94; break;
                case 233: offset = 236; break;
                case 234: offset = 126; break;
                case 235: offset = 60; break;
                case 236: offset = 5; break;
                case 237: offset = 30; break;
                case 238: offset = 144; break;
                case 239: offset = 158; break;
                case 240: offset = 46; break;
                case 241: offset = 202; break;
                case 242: offset = 178; break;
                case 243: offset = 59; break;
                case 244: offset = 91; break;
                case 245: offset = 145; break;
                case 246: offset = 22; break;
                case 247: offset = 14; break;
                case 248: offset = 217; break;
                case 249: offset = 48; break;
                case 250: offset = 155; break;
                case 251: offset = 58; break;
                case 252: offset = 184; break;
                case 253: offset = 81; break;
                case 254: offset = 89; break;
                default: offset = 208; break;
            }
            // The low byte of seed XOR key seeds the even positions and the next byte seeds the
            // odd ones, each reduced by the offset modulo 256.
            int mixed = seed ^ key;
            // Wraps negative results into 0 to 255. For example, a low byte of 10 and an offset of
            // 30 give -20, which becomes 236.
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. Each starts from the values above
            // and changes after every character of its own parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Rotates the 8-bit key right by three, then XORs in the character just
                    // decoded, so each later character depends on everything decoded before it at
                    // that parity. For example, a key of 1 becomes 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stored interned, so callers comparing results by reference see the same instance as
            // other interned equal strings.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave methods that do not declare it. The
        // RuntimeException return type lets call sites write throw rethrow(x), so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}
