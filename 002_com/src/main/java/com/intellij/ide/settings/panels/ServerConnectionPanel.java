/*
 * A settings panel that holds one server text field, a row of buttons and a loading overlay.
 * Almost every member is reached through MemberLookup by a numeric id and a long key, and invoked
 * through call(), so the key threaded through each method selects what it touches. The constructor
 * builds the controls, lays them out and subscribes two callbacks on the BrowserItem. Those
 * callbacks, and the button handlers, record state in boolean fields and then refresh the overlay
 * and the enabled state of the controls. User-visible text comes from decode(), which decrypts an
 * entry of the table built in the static initializer once and caches it.
 */
package com.intellij.ide.settings.panels;

import com.intellij.ide.context.ActionContext;
import com.intellij.ide.confirm.CallbackRegistry;
import com.intellij.ide.settings.panels.ConnectionContext;
import com.intellij.ide.actions.links.BrowserItem;
import com.intellij.ide.actions.links.CardEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.LoadingDecorator;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StatusText;
import com.jetbrains.codeWithMe.model.MemberLookup;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ServerConnectionPanel extends FeatureFlags<BrowserItem> {

    /**
     * Registry created with the panel; the event callback in the constructor reads a registry from
     * a field and asks it to check the server text, which yields the boolean it stores.
     */
    private final @NotNull CallbackRegistry callbacks = new CallbackRegistry();

    private final @NotNull JButton connectButton;
    /**
     * May be null: it is filled from a looked-up call, and the optional-button branch of
     * updateButtons checks for null before using the button it reads.
     */
    private final @Nullable JButton cancelButton;
    private final @NotNull JButton saveButton;
    private final @NotNull JButton testButton;
    private final @NotNull JBTextField serverField;
    private final @NotNull JButton helpButton;

    /**
     * Wraps the content panel; the overlay is started and stopped only from updateLoading.
     */
    private final @NotNull LoadingDecorator loadingDecorator;

    /**
     * State flags that no code in this class names directly; they are read and written through
     * MemberLookup field ids, so a rename here would not show up as a compile error in these
     * methods.
     */
    private boolean connecting;
    private boolean textApplied;
    private boolean inputLocked;
    private boolean validating;
    private boolean reloading;
    private boolean closing;
    private boolean ready;

    /**
     * Encrypted entries produced by the static initializer; decode() picks one by index and
     * decrypts it.
     */
    private static final String[] cipher;
    /**
     * Decrypted-string cache with the same sixteen slots as the parts array; a slot stays null
     * until decode() first fills it, and later calls return the cached interned string.
     */
    private static final String[] query;

    // Unpacks the encoded string table that decode() reads from.
    static {
        // Sixteen slots, so the packed data may yield at most sixteen parts; a seventeenth would
        // overflow the array.
        String[] parts = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first part; every later part length is the char read just after the
        // previous part.
        char partLength = '\u0018';
        int position = -1;
        int seed = 18;
        boolean lastBlock = false;
        while (true) {
            position++;
            // Position is advanced past the length char before each substring, so the slice starts
            // on the first encrypted char of the part.
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The per-char mask cycles with period seven and is XORed with the pass seed; XOR
                // with a fixed value is its own inverse, so applying the same mask again would
                // restore the input.
                switch (index % 7) {
                    case 0: mask = 90; break;
                    case 1: mask = 20; break;
                    case 2: mask = 112; break;
                    case 3: mask = 93; break;
                    case 4: mask = 60; break;
                    case 5: mask = 84; break;
                    default: mask = 88; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            parts[count++] = new String(chars).intern();
            // Moves past the part just read; if data remains, the char at the new position is the
            // next part's length.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block ends, the loop makes one more pass with a new seed and a new
            // block; lastBlock makes that second pass the final one.
            packed = "";
            packedLength = "".length();
            partLength = '\u0018';
            position = -1;
            seed = 78;
            lastBlock = true;
        }
        cipher = parts;
        query = new String[16];
    }

    /**
     * Builds the panel. The constructor key is split and XORed into every lookup and call, so all
     * of the construction depends on the value passed in.
     */
    ServerConnectionPanel(@NotNull ConnectionContext context, @NotNull long key, @NotNull BrowserItem component,
            @NotNull Disposable parentDisposable) {
        // The parent receives the XORed key in three pieces: its top 16 bits, the next 16 bits,
        // then the low 32 bits, taken by shifting left to drop the higher bits and right unsigned
        // to drop the lower ones.
        super(component, (short) ((key ^ 0x4b69e7a72c48L) >>> 48), (short) ((key ^ 0x4b69e7a72c48L) << 16 >>> 48),
                (int) ((key ^ 0x4b69e7a72c48L) << 32 >>> 32));
        // Each local key is the constructor key XORed with its own constant and is fed to one
        // group of calls, so editing one constant changes only the calls it feeds.
        long panelKey = key ^ 0x2b490729d9beL;
        long messageKey = key ^ 0x52bfb4a4d483L;
        long fieldKey = key ^ 0x1e6fdd201132L;
        long connectKey = key ^ 0x6d30d8422b9dL;
        long cancelKey = key ^ 0x1cf2cde66b7bL;
        long buttonKey = key ^ 0x4e1b8245348L;
        long helpKey = key ^ 0x4b0a6a062121L;
        long lineKey = key ^ 0x3647eed1bf81L;
        // Same three-way split as the super call; for example 0x0001000200000003 gives high 1,
        // middle 2 and low 3, and beginConnection reassembles a key from such a triple.
        short lineHigh = (short) (lineKey >>> 48);
        short lineMiddle = (short) (lineKey << 16 >>> 48);
        int lineLow = (int) (lineKey << 32 >>> 32);
        long listenKey = key ^ 0x1f545a30d234L;
        long subscribeKey = key ^ 0xf6bf72c1cadL;
        long pairKey = key ^ 0x376d68747f7bL;
        // Read once, before the try, and used only by the array sizing at the end of the
        // constructor.
        int enabledFlag = PanelFlags.isEnabled() ? 1 : 0;
        try {
            // The content panel comes from a looked-up static method given a GridBagLayout; the
            // GroupLayout set below replaces that layout before any component is added.
            JBPanel content = (JBPanel) call(null, MemberLookup.pack(new GridBagLayout(), panelKey),
                    MemberLookup.method(5270766017163356062L, key));
            // A single-cell grid, so the one component added to this panel fills it completely.
            setLayout(new GridLayout(1, 1));

            // The 300 is the decorator's start delay in milliseconds; the decorator is tied to
            // parentDisposable, so it is disposed along with that parent.
            loadingDecorator = new LoadingDecorator(content, parentDisposable, 300);
            LoadingDecorator decorator = (LoadingDecorator) MemberLookup.field(5206650372566534605L, key).get(this);
            // Each label follows this pattern: decode() yields an id string, which is packed with
            // messageKey and an empty argument array and handed to a looked-up static method whose
            // result is the text. The (char) cast turns a negative literal into its unsigned
            // 16-bit value (for example (char) -1 is 65535) before the arithmetic.
            String loadingText = (String) call(null, MemberLookup.pack(decode(1510188540 - (char) -5722,
                    -1510188540 - -(char) -4369, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key));
            decorator.setLoadingText(loadingText);
            // The decorator's component, not the content panel itself, is what this panel shows,
            // so the overlay can cover the content.
            add(((LoadingDecorator) MemberLookup.field(5206650372566534605L, key).get(this)).getComponent());

            GroupLayout layout = new GroupLayout(content);
            content.setLayout(layout);
            GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
            GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
            layout.setHorizontalGroup(hGroup);
            layout.setVerticalGroup(vGroup);

            JLabel serverFieldLabel = new JLabel((String) call(null, MemberLookup.pack(decode(1510188540 - (char) -5723,
                    1510057470 + (char) -5816, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key)));
            // Thirty columns sets the preferred width of the field; the layout gives it at least
            // that width.
            serverField = new JBTextField(30);
            call(null, MemberLookup.pack(MemberLookup.field(5206246790332317411L, key).get(this), fieldKey),
                    MemberLookup.method(5269567420857454936L, key));
            StatusText emptyText = ((JBTextField) MemberLookup.field(5206246790332317411L, key).get(this))
                    .getEmptyText();
            // The empty text is drawn only while the field is empty, as a hint of what to type.
            emptyText.setText((String) call(null, MemberLookup.pack(decode(1510188540 - (char) -5720,
                    1510057470 + (char) -7123, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key)));
            // Links the label to the field, so the label's mnemonic moves focus to the field and
            // assistive tools read the label as the field's name.
            serverFieldLabel.setLabelFor((JBTextField) MemberLookup.field(5206246790332317411L, key).get(this));

            Object connectText = call(null, MemberLookup.pack(decode(1510188540 - (char) -5721,
                    -1510188540 - -(char) -8902, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key));
            call(null, MemberLookup.pack(component), MemberLookup.method(5277574882266666749L, key));
            // Built through an instance method given the key, the text and a Runnable that calls
            // component.connect(), so clicking the button runs that call.
            connectButton = (JButton) call(this, MemberLookup.pack(connectKey, connectText,
                    (Runnable) () -> component.connect()), MemberLookup.method(5241468566195209999L, key));
            ((JButton) MemberLookup.field(5206184340201226930L, key).get(this)).setEnabled(false);

            cancelButton = (JButton) call(this, MemberLookup.pack(cancelKey),
                    MemberLookup.method(5280148745239819633L, key));

            Object saveText = call(null, MemberLookup.pack(decode(1510188540 - (char) -5718,
                    -1510057470 + -(char) -2175, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key));
            // The save and test buttons come from the same factory method and the same buttonKey
            // and differ only in their text.
            saveButton = (JButton) call(this, MemberLookup.pack(saveText, buttonKey),
                    MemberLookup.method(5224345683942178943L, key));

            Object testText = call(null, MemberLookup.pack(decode(1510188540 - (char) -5719,
                    1510057470 + (char) -6462, (int) key), messageKey, new Object[0]),
                    MemberLookup.method(5393392973531960496L, key));
            testButton = (JButton) call(this, MemberLookup.pack(testText, buttonKey),
                    MemberLookup.method(5224345683942178943L, key));
            ((JButton) MemberLookup.field(5206408133240655084L, key).get(this)).setEnabled(false);

            helpButton = (JButton) call(null, MemberLookup.pack(helpKey),
                    MemberLookup.method(5206305096496507248L, key));

            // Called twice with the same key triple and an empty component array, giving two
            // separate line components: one above the separator and one below it.
            JComponent connectionLine = (JComponent) call(null, MemberLookup.pack(lineHigh, lineMiddle, lineLow,
                    new JComponent[]{}), MemberLookup.method(5267695606768416689L, key));

            JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
            // Uses the theme colour for this separator instead of the default, so it follows the
            // active look and feel.
            separator.setForeground(JBUI.CurrentTheme.LicenseDialog.LicenseServer.getSeparatorColor());

            JComponent actionLine = (JComponent) call(null, MemberLookup.pack(lineHigh, lineMiddle, lineLow,
                    new JComponent[]{}), MemberLookup.method(5267695606768416689L, key));

            // Horizontally the label is followed by a scaled 4-pixel gap and then one left-aligned
            // column holding the field, both lines and the separator.
            hGroup.addComponent(serverFieldLabel)
                    .addGap(JBUI.scale(4))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent((JBTextField) MemberLookup.field(5206246790332317411L, key).get(this))
                            .addComponent(connectionLine)
                            .addComponent(separator)
                            .addComponent(actionLine));

            // Vertically the label and field share a baseline row, and each row below it is
            // separated by a scaled 8-pixel gap. The size triple -1, -1, -2 is GroupLayout's
            // DEFAULT_SIZE for minimum and preferred size and PREFERRED_SIZE for maximum, so no
            // row grows taller than it prefers.
            vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(serverFieldLabel, -1, -1, -2)
                            .addComponent((JBTextField) MemberLookup.field(5206246790332317411L, key).get(this),
                                    -1, -1, -2))
                    .addGap(JBUI.scale(8))
                    .addComponent(connectionLine, -1, -1, -2)
                    .addGap(JBUI.scale(8))
                    .addComponent(separator, -1, -1, -2)
                    .addGap(JBUI.scale(8))
                    .addComponent(actionLine, -1, -1, -2);

            // Gives the two lines and the separator one shared width, the widest of the three, so
            // their edges line up.
            layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{connectionLine, separator, actionLine});

            // A listener is installed through a looked-up call on the field value, then a
            // ServerTextListener is added to the field's document, so typing and setText both
            // notify it.
            call(this, MemberLookup.pack(listenKey, MemberLookup.field(5206246790332317411L, key).get(this)),
                    MemberLookup.method(5278967209309874397L, key));
            ((JBTextField) MemberLookup.field(5206246790332317411L, key).get(this)).getDocument()
                    .addDocumentListener(new ServerTextListener(this));

            ((JButton) MemberLookup.field(5207046688366352301L, key).get(this)).addActionListener(event -> {
                try {
                    // The handler uses a fixed key of its own, not the constructor key, and
                    // forwards a single XORed key to a looked-up method on the component.
                    long eventKey = 62331474273491L;
                    call(component, MemberLookup.pack(eventKey ^ 0x25575b3a0fc5L),
                            MemberLookup.method(-2246566654435607929L, eventKey));
                } catch (Throwable thrown) {
                    // ActionListener declares no checked exceptions, so rethrow() lets any
                    // throwable from the reflective call leave the handler unwrapped.
                    throw rethrow(thrown);
                }
            });

            ((JButton) MemberLookup.field(5206408133240655084L, key).get(this)).addActionListener(event -> {
                try {
                    long eventKey = 98325440099808L;
                    long beginKey = eventKey ^ 0x2c09a6b2421cL;
                    // Passes the same high, middle, low split that beginConnection takes and
                    // reassembles.
                    call(this, MemberLookup.pack((short) (beginKey >>> 48), (short) (beginKey << 16 >>> 48),
                            (int) (beginKey << 32 >>> 32)), MemberLookup.method(-1017109752515245796L, eventKey));
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });

            // Subscribes on the component to the event kind held in a static field. The Consumer
            // runs on every matching CardEvent and ends by refreshing state from its text.
            call(component, MemberLookup.pack(MemberLookup.field(5316644269108941090L, key).get(null), subscribeKey,
                    (Consumer<CardEvent>) event -> {
                        try {
                            long eventKey = 111682075416542L;
                            long textKey = eventKey ^ 0x710c7839a49eL;
                            long checkKey = eventKey ^ 0x2cd0f8145231L;
                            long loadingKey = eventKey ^ 0xb58b6bb3c27L;
                            long serverTextKey = eventKey ^ 0x2ebc8dbb6905L;
                            // While the flag is off, the callback returns before reading the event
                            // or changing any state.
                            boolean active = PanelFlags.isActive();
                            // Starts empty, so a null event or a null text from the event is
                            // checked as the empty string.
                            String text = "";
                            if (!active) {
                                return;
                            }
                            if (event != null) {
                                String value = (String) call(event, MemberLookup.pack(textKey),
                                        MemberLookup.method(-3049392653064681033L, eventKey));
                                if (!active) {
                                    return;
                                }
                                if (value != null) {
                                    text = value;
                                }
                            }
                            Object registry = MemberLookup.field(-3180023328554874538L, eventKey).get(this);
                            // The text is checked by the registry read from a field, with the
                            // event key split into three parts; the unboxed result is stored in a
                            // boolean field before the refresh calls run.
                            boolean valid = (Boolean) call(registry, MemberLookup.pack(text,
                                    (short) (checkKey >>> 48), (short) (checkKey << 16 >>> 48),
                                    (int) (checkKey << 32 >>> 32)),
                                    MemberLookup.method(-3180053624516960929L, eventKey));
                            MemberLookup.field(-3161045823619939023L, eventKey).setBoolean(this, valid);
                            // The refresh runs after the flag is stored, so it sees the new
                            // result; the text is passed on only after that.
                            call(this, MemberLookup.pack(loadingKey),
                                    MemberLookup.method(-3160973412610977670L, eventKey));
                            call(this, MemberLookup.pack(text, serverTextKey),
                                    MemberLookup.method(-3179876621157113923L, eventKey));
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }), MemberLookup.method(5321621310943221587L, key));

            // Subscribes for pairs of CardEvents. The pair arrives as a raw Pair and each half is
            // cast to CardEvent, so a half of another type fails with a ClassCastException inside
            // the callback.
            call(component, MemberLookup.pack(MemberLookup.field(5319478866583940921L, key).get(null), pairKey,
                    MemberLookup.field(5316644269108941090L, key).get(null),
                    (Consumer<Pair>) pair -> {
                        try {
                            long eventKey = 97068552082880L;
                            long stateKey = eventKey ^ 0x74cc59e9dc1cL;
                            long updateKey = eventKey ^ 0x12c69e5c7244L;
                            CardEvent first = (CardEvent) pair.first;
                            boolean active = PanelFlags.isActive();
                            CardEvent second = (CardEvent) pair.second;
                            // When active, a null first event gives false without calling
                            // anything, because && skips its right side; otherwise the state comes
                            // from the looked-up method on that event.
                            boolean firstState = (!active || first != null)
                                    && (Boolean) call(first, MemberLookup.pack(stateKey),
                                    MemberLookup.method(-2904348184328043728L, eventKey));
                            MemberLookup.field(-3332304502477073997L, eventKey).setBoolean(this, firstState);
                            boolean secondState = (!active || second != null)
                                    && (Boolean) call(second, MemberLookup.pack(stateKey),
                                    MemberLookup.method(-2904348184328043728L, eventKey));
                            MemberLookup.field(-3332312325243205658L, eventKey).setBoolean(this, secondState);
                            // Both states are stored before the single refresh call, so that call
                            // sees both halves of the pair together.
                            call(this, MemberLookup.pack(updateKey),
                                    MemberLookup.method(-3332506161565992981L, eventKey));
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    }), MemberLookup.method(5271274845890496273L, key));

            // Sizes the flag array. A positive key with the flag off returns before setFlags; with
            // the flag on it uses three slots. A zero or negative key uses one slot or none: for
            // example key -1 with the flag off gives an empty array.
            int count = enabledFlag;
            if (key > 0L) {
                if (count == 0) {
                    return;
                }
                count = 3;
            }
            ActionContext.setFlags(new int[count]);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Starts a request: it marks the panel busy, refreshes, asks the item for a result object and
     * registers a completion callback on it that clears the mark and refreshes again.
     */
    private void beginConnection(short high, short middle, int low) {
        try {
            // Rebuilds the 64-bit key from the split. Shifting middle left 48 and then unsigned
            // right 16 keeps only its 16 bits at positions 32 to 47, and the low part is
            // zero-extended, so a negative short or int does not smear sign bits over the other
            // pieces. For example high 1, middle 2, low 3 gives 0x0001000200000003.
            long key = (long) high << 48 | (long) middle << 48 >>> 16 | (long) low << 32 >>> 32;
            long loadingKey = key ^ 0x3fea9c931078L;
            long requestKey = key ^ 0x7f49361282b7L;
            // Set before the request is made, so the refresh on the next line already sees the
            // panel as busy.
            MemberLookup.field(-5476866482785862243L, key).setBoolean(this, true);
            call(this, MemberLookup.pack(loadingKey), MemberLookup.method(-5477324507435657769L, key));
            BrowserItem item = (BrowserItem) MemberLookup.field(-5375955837735604653L, key).get(this);
            Object future = call(item, MemberLookup.pack(requestKey), MemberLookup.method(-5477065700285498437L, key));
            // The callback ignores both the result and the error, so the flag is cleared and the
            // refresh runs after success and failure alike.
            call(future, MemberLookup.pack((BiConsumer<Void, Throwable>) (result, error) -> {
                try {
                    // Again a fixed key instead of one captured from the method, because the
                    // callback may run long after this call has returned.
                    long completionKey = 137535498243087L;
                    long updateKey = completionKey ^ 0x37986c48eb8bL;
                    MemberLookup.field(5191887865144264302L, completionKey).setBoolean(this, false);
                    call(this, MemberLookup.pack(updateKey), MemberLookup.method(5192555896615104036L, completionKey));
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }), MemberLookup.method(-5407152638624189202L, key));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works out whether the overlay should show and starts or stops the decorator to match,
     * storing the shown state in a field and refreshing the controls when it changes.
     */
    private void updateLoading(long key) {
        try {
            long updateKey = key ^ 0x2445a2194c7dL;
            boolean enabled = PanelFlags.isEnabled();
            // With the flag off, loading counts as true if any of three fields is true; they are
            // checked in order and the checks stop at the first true one.
            boolean loading = MemberLookup.field(-6663827219515235337L, key).getBoolean(this);
            if (!enabled && !loading) {
                loading = MemberLookup.field(-6663870187925310046L, key).getBoolean(this);
                if (!loading) {
                    loading = MemberLookup.field(-6663501052188480027L, key).getBoolean(this);
                }
            }
            boolean shown = MemberLookup.field(-6663380431433672402L, key).getBoolean(this);
            // Returning when the stored state already equals the wanted state keeps repeated
            // refreshes from restarting the overlay or re-running the button update.
            if (key > 0L && !enabled) {
                if (shown == loading) {
                    return;
                }
                // Stores the new state before the refresh call, so that call reads the updated
                // value.
                MemberLookup.field(-6663380431433672402L, key).setBoolean(this, loading);
                call(this, MemberLookup.pack(updateKey), MemberLookup.method(-6594439250308227040L, key));
                shown = loading;
            }
            // With a positive key and the flag off, a shown state starts the overlay and returns,
            // and a hidden one falls through to stopLoading. With a zero or negative key, only a
            // shown state reaches stopLoading.
            if (key > 0L) {
                if (shown) {
                    ((LoadingDecorator) MemberLookup.field(-6595340998475635212L, key).get(this)).startLoading(false);
                    shown = enabled;
                    if (!shown) {
                        return;
                    }
                }
            } else if (!shown) {
                return;
            }
            ((LoadingDecorator) MemberLookup.field(-6595340998475635212L, key).get(this)).stopLoading();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sets the enabled state of each button and the text field from two boolean fields read
     * through lookups; while the flag is off most states are inverted or combined.
     */
    private void updateButtons(long key) {
        try {
            boolean enabled = PanelFlags.isEnabled();
            JButton pendingButton = (JButton) MemberLookup.field(-1728210224863649034L, key).get(this);
            boolean pendingState = MemberLookup.field(-1727483628182701802L, key).getBoolean(this);
            // With the flag off and a key of zero or more, this button is enabled only when the
            // first flag is true and the second is false: for example true and true gives
            // disabled. A negative key simply inverts the first flag.
            if (!enabled) {
                if (key >= 0L) {
                    pendingState = pendingState && !MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
                } else {
                    pendingState = !pendingState;
                }
            }
            pendingButton.setEnabled(pendingState);

            JButton idleButton = (JButton) MemberLookup.field(-1727383645723035671L, key).get(this);
            boolean idleState = MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
            // These controls follow the second flag alone, inverted while the flag is off, so with
            // the flag off all of them are disabled together whenever that flag is true.
            if (!enabled) {
                idleState = !idleState;
            }
            idleButton.setEnabled(idleState);

            Object textTarget = this;
            if (key >= 0L) {
                if (!enabled) {
                    // Taken only for a key of zero or more with the flag off; a null button is
                    // skipped, so a panel built without this button still updates.
                    JButton optionalButton = (JButton) MemberLookup.field(-1727318259862672660L, key).get(this);
                    if (optionalButton != null) {
                        boolean optionalState = MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
                        if (!enabled) {
                            optionalState = !optionalState;
                        }
                        optionalButton.setEnabled(optionalState);
                    }
                }
                textTarget = MemberLookup.field(-1728131866706387289L, key).get(this);
            }
            JBTextField textField = (JBTextField) textTarget;
            boolean textState = MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
            if (!enabled) {
                textState = !textState;
            }
            textField.setEnabled(textState);

            // Same rule as the first button, except the combined branch needs a key strictly above
            // zero, so a zero key inverts here instead.
            JButton confirmButton = (JButton) MemberLookup.field(-1728013936824210264L, key).get(this);
            boolean confirmState = MemberLookup.field(-1727483628182701802L, key).getBoolean(this);
            if (!enabled) {
                if (key > 0L) {
                    confirmState = confirmState && !MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
                } else {
                    confirmState = !confirmState;
                }
            }
            confirmButton.setEnabled(confirmState);

            JButton visibleButton = (JButton) MemberLookup.field(-1727196639540560733L, key).get(this);
            boolean visibleState = MemberLookup.field(-1154101793311812269L, key).getBoolean(this);
            if (!enabled) {
                visibleState = !visibleState;
            }
            // setVisible(true) follows every time, so this button is shown whatever state the
            // earlier calls left it in.
            visibleButton.setEnabled(visibleState);
            ((JButton) MemberLookup.field(-1727196639540560733L, key).get(this)).setVisible(true);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Passes the server text to the item as a request, and uses a boolean field as a guard so a
     * second call arriving while one is in progress returns at once.
     */
    void requestConnection(@NotNull String text, long key) {
        try {
            long requestKey = key ^ 0x1de10c8bcd12L;
            boolean enabled = PanelFlags.isEnabled();
            // Skipped while an update guarded by these flags is still running.
            boolean busy = MemberLookup.field(-3931056812007693014L, key).getBoolean(this);
            if (!enabled) {
                if (busy) {
                    return;
                }
                // With the flag off, a zero or negative key clears the guard and returns without
                // sending anything.
                if (key <= 0L) {
                    MemberLookup.field(-3931056812007693014L, key).setBoolean(this, false);
                    return;
                }
                // With a positive key and the flag off, a second field can also block the request.
                busy = MemberLookup.field(-3930991299371521483L, key).getBoolean(this);
            }
            if (busy) {
                return;
            }
            // The guard is set just before the work and cleared in finally, so an exception from
            // the reflective calls still leaves the panel ready for the next request.
            MemberLookup.field(-3931056812007693014L, key).setBoolean(this, true);
            try {
                BrowserItem item = (BrowserItem) MemberLookup.field(-4029162638706699486L, key).get(this);
                Object target = MemberLookup.field(-3965162422050729966L, key).get(null);
                // The request object is built from the text by a static lookup and sent to the
                // item together with a target read from a static field.
                Object request = call(null, MemberLookup.pack(text), MemberLookup.method(-3964287688195991802L, key));
                call(item, MemberLookup.pack(target, request, requestKey),
                        MemberLookup.method(-3970537047050861557L, key));
            } finally {
                MemberLookup.field(-3931056812007693014L, key).setBoolean(this, false);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes text into the field while a boolean field is held true, using the same guard pattern
     * as requestConnection.
     */
    private void setServerText(@NotNull String text, long key) {
        try {
            boolean active = PanelFlags.isActive();
            // Skipped while an update guarded by these flags is still running.
            boolean busy = MemberLookup.field(-4817686952481563037L, key).getBoolean(this);
            if (active) {
                if (busy) {
                    return;
                }
                // While active, a negative key sets the guard and returns without clearing it, so
                // later calls on the guarded path return until something else clears it.
                if (key < 0L) {
                    MemberLookup.field(-4817686952481563037L, key).setBoolean(this, true);
                    return;
                }
                busy = MemberLookup.field(-4817611728921259652L, key).getBoolean(this);
            }
            if (busy) {
                return;
            }
            // setText fires the field's document events, including those to the ServerTextListener
            // added in the constructor, while the guard is still true; the finally clears it even
            // if setText throws.
            MemberLookup.field(-4817686952481563037L, key).setBoolean(this, true);
            try {
                ((JBTextField) MemberLookup.field(-4817069442776265851L, key).get(this)).setText(text);
            } finally {
                MemberLookup.field(-4817686952481563037L, key).setBoolean(this, false);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Overrides the parent hook with an empty body, so calling it on this panel changes nothing.
     */
    @Override
    void onStateChanged(long key) {
    }

    /**
     * Cancels through the item read from a field, passing the XORed key to a looked-up method; any
     * throwable from that call is rethrown unwrapped.
     */
    void cancelRequest(long key) {
        try {
            long cancelKey = key ^ 0x3e782432a868L;
            BrowserItem item = (BrowserItem) MemberLookup.field(2340991649640381259L, key).get(this);
            call(item, MemberLookup.pack(cancelKey), MemberLookup.method(2802959809436152952L, key));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Invokes a looked-up method and rethrows whatever the invoked method itself threw.
    private static Object call(Object target, Object[] args, Method method) throws Throwable {
        // Reflection wraps an exception thrown by the invoked method in InvocationTargetException;
        // unwrapping it means callers see the same throwable a direct call would. Access and
        // argument errors from invoke itself pass through unchanged.
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Decrypts and caches one entry of the string table. The index comes from XORing id with seed
     * and a constant and keeping the low 16 bits, so different argument triples can select the
     * same entry.
     */
    private static String decode(int id, int mask, int seed) {
        int index = (id ^ seed ^ 0xfffff7eb) & 0xFFFF;
        if (query[index] == null) {
            char[] chars = cipher[index].toCharArray();
            int offset;

            // The low byte of the entry's first char picks an offset from a fixed table; that
            // offset is then taken from both starting masks.
            switch (chars[0] & 0xFF) {
                case 0: offset = 114;break;
                case 1: offset = 210;break;
                case 2: offset = 37;break;
                case 3: offset = 174;break;
                case 4: offset = 115;break;
                case 5: offset = 131;break;
                case 6: offset = 249;break;
                case 7: offset = 19;break;
                case 8: offset = 21;break;
                case 9: offset = 9;break;
                case 10: offset = 10;break;
                case 11: offset = 163;break;
                case 12: offset = 203;break;
                case 13: offset = 88;break;
                case 14: offset = 187;break;
                case 15: offset = 202;break;
                case 16: offset = 33;break;
                case 17: offset = 208;break;
                case 18: offset = 179;break;
                case 19: offset = 217;break;
                case 20: offset = 220;break;
                case 21: offset = 183;break;
                case 22: offset = 26;break;
                case 23: offset = 35;break;
                case 24: offset = 7;break;
                case 25: offset = 219;break;
                case 26: offset = 193;break;
                case 27: offset = 200;break;
                case 28: offset = 201;break;
                case 29: offset = 105;break;
                case 30: offset = 125;break;
                case 31: offset = 13;break;
                case 32: offset = 122;break;
                case 33: offset = 227;break;
                case 34: offset = 191;break;
                case 35: offset = 245;break;
                case 36: offset = 198;break;
                case 37: offset = 45;break;
                case 38: offset = 124;break;
                case 39: offset = 248;break;
                case 40: offset = 240;break;
                case 41: offset = 130;break;
                case 42: offset = 134;break;
                case 43: offset = 147;break;
                case 44: offset = 190;break;
                case 45: offset = 0;break;
                case 46: offset = 207;break;
                case 47: offset = 103;break;
                case 48: offset = 195;break;
                case 49: offset = 79;break;
                case 50: offset = 132;break;
                case 51: offset = 100;break;
                case 52: offset = 111;break;
                case 53: offset = 185;break;
                case 54: offset = 146;break;
                case 55: offset = 231;break;
                case 56: offset = 253;break;
                case 57: offset = 78;break;
                case 58: offset = 182;break;
                case 59: offset = 136;break;
                case 60: offset = 52;break;
                case 61: offset = 224;break;
                case 62: offset = 143;break;
                case 63: offset = 149;break;
                case 64: offset = 117;break;
                case 65: offset = 148;break;
                case 66: offset = 70;break;
                case 67: offset = 87;break;
                case 68: offset = 221;break;
                case 69: offset = 66;break;
                case 70: offset = 213;break;
                case 71: offset = 73;break;
                case 72: offset = 107;break;
                case 73: offset = 127;break;
                case 74: offset = 157;break;
                case 75: offset = 128;break;
                case 76: offset = 47;break;
                case 77: offset = 30;break;
                case 78: offset = 36;break;
                case 79: offset = 8;break;
                case 80: offset = 254;break;
                case 81: offset = 176;break;
                case 82: offset = 123;break;
                case 83: offset = 218;break;
                case 84: offset = 144;break;
                case 85: offset = 43;break;
                case 86: offset = 86;break;
                case 87: offset = 81;break;
                case 88: offset = 56;break;
                case 89: offset = 247;break;
                case 90: offset = 228;break;
                case 91: offset = 77;break;
                case 92: offset = 68;break;
                case 93: offset = 214;break;
                case 94: offset = 192;break;
                case 95: offset = 102;break;
                case 96: offset = 65;break;
                case 97: offset = 42;break;
                case 98: offset = 155;break;
                case 99: offset = 38;break;
                case 100: offset = 113;break;
                case 101: offset = 97;break;
                case 102: offset = 27;break;
                case 103: offset = 101;break;
                case 104: offset = 50;break;
                case 105: offset = 55;break;
                case 106: offset = 85;break;
                case 107: offset = 165;break;
                case 108: offset = 172;break;
                case 109: offset = 199;break;
                case 110: offset = 162;break;
                case 111: offset = 39;break;
                case 112: offset = 119;break;
                case 113: offset = 222;break;
                case 114: offset = 206;break;
                case 115: offset = 168;break;
                case 116: offset = 252;break;
                case 117: offset = 251;break;
                case 118: offset = 71;break;
                case 119: offset = 129;break;
                case 120: offset = 171;break;
                case 121: offset = 82;break;
                case 122: offset = 94;break;
                case 123: offset = 28;break;
                case 124: offset = 189;break;
                case 125: offset = 90;break;
                case 126: offset = 175;break;
                case 127: offset = 139;break;
                case 128: offset = 120;break;
                case 129: offset = 154;break;
                case 130: offset = 72;break;
                case 131: offset = 15;break;
                case 132: offset = 40;break;
                case 133: offset = 223;break;
                case 134: offset = 255;break;
                case 135: offset = 186;break;
                case 136: offset = 159;break;
                case 137: offset = 92;break;
                case 138: offset = 188;break;
                case 139: offset = 6;break;
                case 140: offset = 235;break;
                case 141: offset = 32;break;
                case 142: offset = 62;break;
                case 143: offset = 156;break;
                case 144: offset = 153;break;
                case 145: offset = 46;break;
                case 146: offset = 180;break;
                case 147: offset = 233;break;
                case 148: offset = 230;break;
                case 149: offset = 80;break;
                case 150: offset = 11;break;
                case 151: offset = 76;break;
                case 152: offset = 145;break;
                case 153: offset = 177;break;
                case 154: offset = 51;break;
                case 155: offset = 140;break;
                case 156: offset = 1;break;
                case 157: offset = 93;break;
                case 158: offset = 53;break;
                case 159: offset = 197;break;
                case 160: offset = 135;break;
                case 161: offset = 250;break;
                case 162: offset = 75;break;
                case 163: offset = 215;break;
                case 164: offset = 142;break;
                case 165: offset = 121;break;
                case 166: offset = 126;break;
                case 167: offset = 34;break;
                case 168: offset = 160;break;
                case 169: offset = 225;break;
                case 170: offset = 116;break;
                case 171: offset = 4;break;
                case 172: offset = 166;break;
                case 173: offset = 112;break;
                case 174: offset = 118;break;
                case 175: offset = 83;break;
                case 176: offset = 60;break;
                case 177: offset = 181;break;
                case 178: offset = 84;break;
                case 179: offset = 14;break;
                case 180: offset = 106;break;
                case 181: offset = 48;break;
                case 182: offset = 23;break;
                case 183: offset = 152;break;
                case 184: offset = 12;break;
                case 185: offset = 99;break;
                case 186: offset = 69;break;
                case 187: offset = 204;break;
                case 188: offset = 236;break;
                case 189: offset = 67;break;
                case 190: offset = 98;break;
                case 191: offset = 29;break;
                case 192: offset = 64;break;
                case 193: offset = 17;break;
                case 194: offset = 238;break;
                case 195: offset = 49;break;
                case 196: offset = 18;break;
                case 197: offset = 167;break;
                case 198: offset = 2;break;
                case 199: offset = 184;break;
                case 200: offset = 110;break;
                case 201: offset = 5;break;
                case 202: offset = 173;break;
                case 203: offset = 54;break;
                case 204: offset = 57;break;
                case 205: offset = 63;break;
                case 206: offset = 244;break;
                case 207: offset = 170;break;
                case 208: offset = 22;break;
                case 209: offset = 137;break;
                case 210: offset = 205;break;
                case 211: offset = 141;break;
                case 212: offset = 239;break;
                case 213: offset = 95;break;
                case 214: offset = 164;break;
                case 215: offset = 212;break;
                case 216: offset = 226;break;
                case 217: offset = 16;break;
                case 218: offset = 3;break;
                case 219: offset = 74;break;
                case 220: offset = 91;break;
                case 221: offset = 108;break;
                case 222: offset = 31;break;
                case 223: offset = 194;break;
                case 224: offset = 211;break;
                case 225: offset = 169;break;
                case 226: offset = 59;break;
                case 227: offset = 61;break;
                case 228: offset = 161;break;
                case 229: offset = 216;break;
                case 230: offset = 242;break;
                case 231: offset = 196;break;
                case 232: offset = 24;break;
                case 233: offset = 41;break;
                case 234: offset = 246;break;
                case 235: offset = 150;break;
                case 236: offset = 237;break;
                case 237: offset = 89;break;
                case 238: offset = 178;break;
                case 239: offset = 96;break;
                case 240: offset = 241;break;
                case 241: offset = 104;break;
                case 242: offset = 25;break;
                case 243: offset = 234;break;
                case 244: offset = 133;break;
                case 245: offset = 229;break;
                case 246: offset = 138;break;
                case 247: offset = 58;break;
                case 248: offset = 109;break;
                case 249: offset = 209;break;
                case 250: offset = 20;break;
                case 251: offset = 232;break;
                case 252: offset = 158;break;
                case 253: offset = 44;break;
                case 254: offset = 243;break;
                default:
                    offset = 151;}

            // Both starting masks come from mask XOR seed: the low byte gives one and the next
            // byte gives the other, each minus the offset and wrapped into 0 to 255, for example
            // 10 minus 21 gives -11, which becomes 245.
            int keyB = mask ^ seed, keyA = keyB & 0xFF;
            int maskA = keyA - offset;
            if (maskA < 0) { maskA += 256; }
            int maskB = ((keyB & 0xFFFF) >>> 8) - offset;
            if (maskB < 0) { maskB += 256; }

            // Even and odd positions use separate masks. After each char is XORed, its mask
            // rotates right by three within eight bits and is XORed with the new char, so every
            // char depends on all the earlier chars at the same parity: for example mask 0x01
            // rotates to 0x20 before the XOR.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= maskA;
                    maskA = ((maskA >>> 3) | (maskA << 5)) ^ chars[i]; maskA &= 0xFF;
                } else {
                    chars[i] ^= maskB;
                    maskB = ((maskB >>> 3) | (maskB << 5)) ^ chars[i]; maskB &= 0xFF;
                }
            }
            // Caches the interned result in its slot, so each entry is decrypted only once and
            // later calls return the same String instance.
            query[index] = new String(chars).intern();
        }
        return query[index];
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable passes through unchanged and
        // checked exceptions escape without being declared. The method always throws and never
        // returns; its RuntimeException return type only lets callers write throw rethrow(thrown),
        // so the compiler treats that line as ending the path.
        throw (T) thrown;
    }

}
