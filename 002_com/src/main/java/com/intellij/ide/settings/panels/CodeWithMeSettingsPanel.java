/*
 * Builds a settings panel that stacks an HTML description, a consent toggle row, a bold-titled
 * list of option checkboxes and a card with a footer and an action button, all driven by a
 * CodeWithMeModel. Every call to another member goes through Invokers: a method or field is looked
 * up by a numeric id plus the caller's long key, then invoked by reflection, and any
 * InvocationTargetException is unwrapped so the invoked code's own exception propagates. Each
 * method takes a long key and derives per-callee keys from it by XOR with constants. Many of these
 * derived keys are split into a short high part, a short middle part and an int low part, which
 * the callee puts back together. Displayed text comes from decryptString, which decodes entries of
 * the table filled by the static initializer on first use. Model subscriptions tie the card
 * content and the button's enabled state to model values, and checkbox and button clicks write
 * back to the model.
 */
package com.intellij.ide.settings.panels;

import com.intellij.ide.settings.ConsentUtils;
import com.intellij.ide.confirm.ConsentToggleRow;
import com.intellij.ide.actions.links.CardContainer;
import com.intellij.ide.actions.links.CheckableOption;
import com.intellij.ide.actions.links.CodeWithMeModel;
import com.intellij.ide.actions.links.OptionItem;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;
import com.jetbrains.codeWithMe.model.Invokers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

// Members are reached through Invokers, which resolves methods and fields by numeric key.
class CodeWithMeSettingsPanel extends BasePanel<CodeWithMeModel> {
    /**
     * Table of still-encoded strings filled by the static initializer. decryptString reads an
     * entry from here only the first time that index is requested.
     */
    private static final String[] encodedStrings2;
    /**
     * Per-index cache of decoded strings, created with the same 18 slots. A null slot means the
     * entry has not been decoded yet; decryptString fills it once and returns the cached value on
     * later calls.
     */
    private static final String[] decodedStrings2;

    // Unpacks the encoded string table used by decryptString.
    static {
        // Receives each chunk after its characters are transformed. count is the next free slot,
        // so the chunks of both packed runs land in order in one 18-slot array.
        String[] decoded = new String[18];
        int count = 0;
        // The packed source is read as length-prefixed chunks: after a chunk is stored, the
        // character just past it gives the length of the next chunk.
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk of this run. Later lengths are read from the packed text
        // itself.
        char chunkLength = '\u001f';
        // Starts at -1 so the increment at the top of the loop lands on the first chunk's first
        // character.
        int offset = -1;
        outer:
        while (true) {
            // Seed for the first run; the second run switches to 61. Both seeds are non-zero, so
            // the inner transform loop handles one character per pass and then returns to the
            // end-of-chunk check.
            int seed = 17;
            // After a stored chunk, offset points at the length character. This increment steps
            // past that character to the start of the chunk it describes.
            offset++;
            // Copies the current chunk out of the packed text; its characters are transformed in
            // place in the copied array.
            String chunk = packed.substring(offset, offset + chunkLength);
            // Stage -1 marks the first run: its default branch loops back for more chunks and,
            // when the run ends, switches to the second packed source with stage 0.
            int stage = -1;
            while (true) {
                // Captured before the chunk is processed, so the switch at the end of the chunk
                // knows which run the chunk belongs to.
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int position = 0;
                char[] buffer = chars;
                // The salt combines with the position mask for each character. It stays fixed for
                // the whole chunk.
                int salt = seed;
                int pending;
                // A chunk of one character goes straight to the transform. A longer chunk first
                // passes the end check, which cannot fire at position 0. In both cases each
                // character is transformed once before the chunk is stored.
                if (length <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        // End of chunk: the transformed characters become an interned string,
                        // stored in the next slot of decoded.
                        if (length <= position) {
                            String value = new String(buffer).intern();
                            // Stage 0 is the second run. When its last chunk is stored, the
                            // finished array is published as encodedStrings2, an empty cache of
                            // the same size is created, and the whole initializer exits through
                            // the labelled break.
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    // Moves offset past the stored chunk. While data remains, the
                                    // character found there becomes the next chunk length.
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    encodedStrings2 = decoded;
                                    decodedStrings2 = new String[18];
                                    break outer;
                                // First run: if more chunks remain, the outer loop continues with
                                // them. At the end of the run, the source, its length, the first
                                // chunk length and the offset are reset for the second run.
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0015';
                                    offset = -1;
                                    break;
                            }
                            // Starts the second run in place: it steps to the first chunk, marks
                            // stage 0 and leaves the per-chunk loop, so the enclosing loop
                            // reprocesses this chunk with the new seed.
                            seed = 61;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        // Clears the flag so the next pass transforms the character at the current
                        // position.
                        pending = 0;
                        continue;
                    }
                    // Transforms the character at position by XOR with the salt combined with a
                    // mask chosen by position modulo 7, so the mask pattern repeats every seven
                    // characters.
                    int mixSalt = salt;
                    char[] target = buffer;
                    int index = position;
                    while (true) {
                        char original = target[index];
                        int mask;
                        // Each of the seven positions in a cycle has its own mask. Positions 2 and
                        // 5 happen to share a value.
                        switch (position % 7) {
                            case 0:
                                mask = 81;
                                break;
                            case 1:
                                mask = 93;
                                break;
                            case 2:
                                mask = 14;
                                break;
                            case 3:
                                mask = 56;
                                break;
                            case 4:
                                mask = 72;
                                break;
                            case 5:
                                mask = 14;
                                break;
                            default:
                                mask = 85;
                                break;
                        }
                        // Worked step: with salt 17 at position 0 the mask is 81, so the character
                        // is XORed with 17 ^ 81 = 64. Position 7 gets the same 64 again.
                        target[index] = (char) (original ^ (mixSalt ^ mask));
                        position++;
                        // The salt is 17 or 61 here, never zero, so control goes back to the end
                        // check after each character.
                        if (salt != 0) {
                            pending = 1;
                            break;
                        }
                        mixSalt = salt;
                        target = buffer;
                        index = salt;
                    }
                }
            }
        }
    }

    /**
     * Derives the base panel's key and the key for the title message from the caller's key by XOR.
     * The third argument to super is a message fetched through ConsentUtils for a decoded table
     * entry whose index depends on key.
     */
    CodeWithMeSettingsPanel(@NotNull long key, @NotNull CodeWithMeModel codeWithMeModel) {
        // checkModel is a static call inside the super arguments, so a null model is rejected
        // before the base constructor ever sees it. A plain statement cannot run before super().
        super(key ^ 0x5fe05fff398cL, checkModel(codeWithMeModel),
                ConsentUtils.message(decryptString(1905102450 - 31165, -1905102450 - -21319, (int) key), key ^ 0x390860d4ae72L));
    }

    /**
     * Returns the model unchanged when it is non-null. A null model goes to throwNullArgument with
     * code 0, which formats a message and throws.
     */
    private static CodeWithMeModel checkModel(CodeWithMeModel codeWithMeModel) {
        if (codeWithMeModel == null) {
            throwNullArgument(0);
        }
        return codeWithMeModel;
    }

    /**
     * Assembles the whole page. A keyed factory supplies the host panel, which then receives the
     * description pane, the consent row, the options section and a card. The card's footer and
     * action button are wired to the model. One GroupLayout stacks all four parts top to bottom,
     * and each sub-step uses its own key derived from key by XOR.
     */
    @Override
    @NotNull
    JPanel createContentPanel(long key) {
        try {
            // The derived key is split into bits 48-63, bits 32-47 and bits 0-31. For example,
            // 0x0001000200000003 gives high 1, middle 2 and low 3, and a callee puts them back
            // together with shifts, as createCheckBox does.
            long panelKey = key ^ 0x195763b164acL;
            int panelKeyHigh = (int) (panelKey >>> 48);
            int panelKeyMiddle = (int) (panelKey << 16 >>> 48);
            int panelKeyLow = (int) (panelKey << 32 >>> 32);
            // messageKey is reused for all four text lookups in this method: description, button
            // label, card title and card hint.
            long messageKey = key ^ 0x70b2d35fc6e3L;
            // The consent key is split the same way for the static consent-row factory.
            long consentKey = key ^ 0x1f4c3f015c17L;
            int consentKeyHigh = (int) (consentKey >>> 48);
            int consentKeyMiddle = (int) (consentKey << 16 >>> 48);
            int consentKeyLow = (int) (consentKey << 32 >>> 32);
            long optionsKey = key ^ 0x741d3bd4fe82L;
            long buttonKey = key ^ 0x53474452d42dL;
            // The footer key is split the same way for the footer factory.
            long footerKey = key ^ 0x144a892aade1L;
            int footerKeyHigh = (int) (footerKey >>> 48);
            int footerKeyMiddle = (int) (footerKey << 16 >>> 48);
            int footerKeyLow = (int) (footerKey << 32 >>> 32);
            long cardKey = key ^ 0x5c9e3c929422L;
            // Both model subscriptions below pass this same key.
            long listenerKey = key ^ 0x2d6690d70ecdL;
            long registrationKey = key ^ 0x2242f790ed36L;
            Object[] panelArgs = Invokers.args((short) panelKeyHigh, (short) panelKeyMiddle, panelKeyLow);
            // The result is cast to JBPanel and serves as both the GroupLayout host and the return
            // value.
            Method createPanel = Invokers.method(6577232325925745571L, key);
            JBPanel jBPanel;
            try {
                // Static invocation with a null target. The InvocationTargetException is unwrapped
                // so the factory's own exception propagates, and the outer catch rethrows it
                // unchanged through sneakyThrow.
                jBPanel = (JBPanel) createPanel.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The parallel group describes the horizontal axis (all children left-aligned); the
            // sequential group describes the vertical order.
            GroupLayout groupLayout = new GroupLayout(jBPanel);
            GroupLayout.ParallelGroup createParallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup createSequentialGroup = groupLayout.createSequentialGroup();
            // The editor kit must be installed before setText. Installing a kit gives the pane a
            // new document, which would discard any text set earlier.
            JEditorPane createSimpleHtmlPane = new SwingHelper.HtmlViewerBuilder().create();
            StyleSheet defaultStyleSheet = StyleSheetUtil.getDefaultStyleSheet();
            createSimpleHtmlPane.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(defaultStyleSheet).build());
            // Description text: a decoded table entry chosen by key is passed, with messageKey and
            // no format arguments, to the keyed message method. The String result fills the pane.
            Object[] descriptionArgs = Invokers.args(decryptString(-1039778310 - -15915, -1039778310 - 10036, (int) key),
                    messageKey, new Object[0]);
            Method descriptionMessage = Invokers.method(6393154721993901776L, key);
            String description;
            try {
                description = (String) descriptionMessage.invoke(null, descriptionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            createSimpleHtmlPane.setText(description);
            // The consent factory is static and takes the split consent key plus the model read
            // from a keyed field of this panel. The argument shape matches createConsentRow.
            Object[] consentArgs = Invokers.args((short) consentKeyHigh, (short) consentKeyMiddle, consentKeyLow,
                    (CodeWithMeModel) Invokers.field(6576876008388755570L, key).get(this));
            Method createConsent = Invokers.method(6590280069663794334L, key);
            JComponent component;
            try {
                component = (JComponent) createConsent.invoke(null, consentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Invoked on this panel with one derived long, the shape createOptionsSection takes.
            // The component it returns sits between the consent row and the card.
            Object[] optionsArgs = Invokers.args(optionsKey);
            Method createOptions = Invokers.method(6590232891679786835L, key);
            JComponent component2;
            try {
                component2 = (JComponent) createOptions.invoke(this, optionsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The button label comes from the same message method as the description, using a
            // different table entry.
            Object[] buttonTextArgs = Invokers.args(decryptString(-1039778310 - -15916, 1039778310 + 11749, (int) key),
                    messageKey, new Object[0]);
            Method buttonTextMessage = Invokers.method(6393154721993901776L, key);
            Object buttonText;
            try {
                buttonText = buttonTextMessage.invoke(null, buttonTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The button factory is static and receives the label, buttonKey and a value read from
            // another keyed field of this panel.
            Object[] buttonArgs = Invokers.args(buttonText, buttonKey,
                    Invokers.field(6577375715926913891L, key).get(this));
            Method createButton = Invokers.method(6593141424591037316L, key);
            JButton button;
            try {
                button = (JButton) createButton.invoke(null, buttonArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The footer factory receives the split footer key and an empty array of extra
            // components.
            Object[] footerArgs = Invokers.args((short) footerKeyHigh, (short) footerKeyMiddle, footerKeyLow, new JComponent[]{});
            Method createFooter = Invokers.method(6591791233959077329L, key);
            JComponent footer;
            try {
                footer = (JComponent) createFooter.invoke(null, footerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Adds 18 pixels of empty space above the footer's content. JBUI borders scale with
            // the screen.
            footer.setBorder(JBUI.Borders.emptyTop(18));
            // Reads the same keyed field as the model lookups above, here cast to CardContainer,
            // and passes it as the card's first argument.
            CardContainer cardContainer = (CardContainer) Invokers.field(6576876008388755570L, key).get(this);
            // Card title and hint come from two more table entries through the same message method
            // and messageKey.
            Object[] titleArgs = Invokers.args(decryptString(-1039778310 - -15917, 1039778310 + 7336, (int) key),
                    messageKey, new Object[0]);
            Method titleMessage = Invokers.method(6393154721993901776L, key);
            Object cardTitle;
            try {
                cardTitle = titleMessage.invoke(null, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] hintArgs = Invokers.args(decryptString(-1039778310 - -15910, 1039778310 - 8368, (int) key),
                    messageKey, new Object[0]);
            Method hintMessage = Invokers.method(6393154721993901776L, key);
            Object cardHint;
            try {
                cardHint = hintMessage.invoke(null, hintArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The card arguments, in order, are: container, footer, title, true, cardKey, hint,
            // true, null and false. The instance method called here returns the CardPanel that the
            // first listener below enables and disables.
            Object[] cardArgs = Invokers.args(cardContainer, footer, cardTitle, true, cardKey, cardHint, true, null, false);
            Method createCard = Invokers.method(6577183942533202704L, key);
            CardPanel card;
            try {
                card = (CardPanel) createCard.invoke(this, cardArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try {
                CodeWithMeModel codeWithMeModel = (CodeWithMeModel) Invokers.field(6576876008388755570L, key).get(this);
                // First subscription: the model receives a keyed static value, listenerKey and a
                // Boolean consumer. Each time the model calls the consumer, the card's content is
                // fetched and enabled or disabled to match.
                Object[] cardListenerArgs = Invokers.args(Invokers.field(6591647025191372905L, key).get(null),
                        listenerKey, (Consumer<Boolean>) enabled -> {
                    try {
                        // The lambda computes its own keys from a fixed constant rather than the
                        // enclosing key. The XOR result goes to the content getter, and the
                        // constant itself goes to both method lookups.
                        long contentKey = 43826336010248L;
                        Object[] contentArgs = Invokers.args(contentKey ^ 0x5649615980ffL);
                        Method getContent = Invokers.method(-7884218574965146332L, contentKey);
                        Object contentObject;
                        try {
                            contentObject = getContent.invoke(card, contentArgs);
                        } catch (InvocationTargetException invocationFailure) {
                            throw invocationFailure.getTargetException();
                        }
                        CardContent content = (CardContent) contentObject;
                        // Unboxing means a null Boolean passed to the consumer would raise
                        // NullPointerException here.
                        Object[] enableArgs = Invokers.args(enabled.booleanValue());
                        Method setContentEnabled = Invokers.method(-7880943883721288624L, contentKey);
                        try {
                            setContentEnabled.invoke(content, enableArgs);
                            return;
                        } catch (InvocationTargetException invocationFailure) {
                            throw invocationFailure.getTargetException();
                        }
                    } catch (Throwable lambdaFailure) {
                        // Any Throwable from reflection or the target is rethrown unchanged.
                        // sneakyThrow lets checked exceptions leave a Consumer, whose accept
                        // declares none.
                        throw sneakyThrow(lambdaFailure);
                    }
                });
                // Called on the model object, so the model owns the listener and decides when it
                // fires.
                Method subscribe = Invokers.method(6609613469833512243L, key);
                try {
                    subscribe.invoke(codeWithMeModel, cardListenerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Second subscription with a different keyed static value but the same
                // listenerKey. Its consumer copies the Boolean onto the button's enabled state.
                CodeWithMeModel buttonModel = (CodeWithMeModel) Invokers.field(6576876008388755570L, key).get(this);
                Object[] buttonListenerArgs = Invokers.args(Invokers.field(6591697657638695695L, key).get(null),
                        listenerKey, (Consumer<Boolean>) enabled -> button.setEnabled(enabled));
                Method subscribeButton = Invokers.method(6609613469833512243L, key);
                try {
                    subscribeButton.invoke(buttonModel, buttonListenerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // A click invokes a keyed model method with a key derived from a fixed constant.
                // The model is read from the field at click time, not captured when the panel is
                // built.
                button.addActionListener(event -> {
                    try {
                        long actionKey = 25186991951623L;
                        long performKey = actionKey ^ 0x39a36dd19591L;
                        CodeWithMeModel actionModel = (CodeWithMeModel) Invokers.field(5593373064478725800L, actionKey).get(this);
                        Object[] performArgs = Invokers.args(performKey);
                        Method perform = Invokers.method(5597430186809726804L, actionKey);
                        try {
                            perform.invoke(actionModel, performArgs);
                            return;
                        } catch (InvocationTargetException invocationFailure) {
                            throw invocationFailure.getTargetException();
                        }
                    } catch (Throwable lambdaFailure) {
                        throw sneakyThrow(lambdaFailure);
                    }
                });
                // Registers the button with this panel through a keyed instance method, after both
                // of its listeners are attached.
                Object[] registrationArgs = Invokers.args(registrationKey, button);
                Method registerButton = Invokers.method(6591815184565232589L, key);
                try {
                    registerButton.invoke(this, registrationArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Horizontal axis: all four parts share one leading-aligned column.
                createParallelGroup.addComponent(createSimpleHtmlPane).addComponent(component).addComponent(component2)
                        .addComponent(card);
                // Vertical axis: -1 is GroupLayout.DEFAULT_SIZE and -2 is PREFERRED_SIZE, so the
                // pane and the card never grow past their preferred height. Gaps of 26 and 8 are
                // scaled. The final gap (min 0, preferred 0, max 32767) takes any spare height,
                // keeping the stack pinned to the top.
                createSequentialGroup.addComponent(createSimpleHtmlPane, -1, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(component).addGap(JBUI.scale(26)).addComponent(component2).addGap(JBUI.scale(8))
                        .addComponent(card, -1, -1, -2).addGap(0, 0, 32767);
                // GroupLayout requires each component to appear on both axes. All four components
                // were added to both groups.
                groupLayout.setHorizontalGroup(createParallelGroup);
                groupLayout.setVerticalGroup(createSequentialGroup);
                jBPanel.setLayout(groupLayout);
                // Calls a keyed reporter with code 1, but only when key is non-negative and the
                // panel is null.
                if (key >= 0L && jBPanel == null) {
                    Object[] reportArgs = Invokers.args(1);
                    Method report = Invokers.method(6591970464181653578L, key);
                    try {
                        report.invoke(null, reportArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return jBPanel;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the titled list of option checkboxes on a host panel from a keyed factory. The model
     * supplies the options, toCheckBox turns each into a JCheckBox, and two passes over the list
     * fill the horizontal group and then the vertical group of one GroupLayout.
     */
    @NotNull
    private JComponent createOptionsSection(long key) {
        try {
            // Split like the panel key in createContentPanel for the static panel factory.
            long panelKey = key ^ 0x6d4a58659a2eL;
            int panelKeyHigh = (int) (panelKey >>> 48);
            int panelKeyMiddle = (int) (panelKey << 16 >>> 48);
            int panelKeyLow = (int) (panelKey << 32 >>> 32);
            // messageKey is used only for the title lookup; optionsKey is used only for the
            // options query.
            long messageKey = key ^ 0x4afe88b3861L;
            long optionsKey = key ^ 0xf102f9190bbL;
            Object[] panelArgs = Invokers.args((short) panelKeyHigh, (short) panelKeyMiddle, panelKeyLow);
            Method createPanel = Invokers.method(-6501665216469545695L, key);
            JBPanel jBPanel;
            try {
                jBPanel = (JBPanel) createPanel.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            GroupLayout groupLayout = new GroupLayout(jBPanel);
            GroupLayout.ParallelGroup createParallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup createSequentialGroup = groupLayout.createSequentialGroup();
            // Read once. With a positive key, a true flag lets both loops below walk every
            // checkbox; a false flag stops each loop after its first checkbox.
            boolean active = PanelFlags.isActive();
            // Title text: a decoded table entry selected by key, passed with messageKey and no
            // format arguments to the keyed message method.
            Object[] titleArgs = Invokers.args(decryptString(-103676370 - -31861, -103676370 - -(char) -23966,
                    (int) key), messageKey, new Object[0]);
            Method titleMessage = Invokers.method(-6468444198325831598L, key);
            String title;
            try {
                title = (String) titleMessage.invoke(null, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The title label uses the regular font in bold. It is the first component on both
            // axes.
            JLabel jLabel = new JLabel(title);
            jLabel.setFont(JBFont.regular().asBold());
            CodeWithMeModel codeWithMeModel = (CodeWithMeModel) Invokers.field(-6501027428249764112L, key).get(this);
            // For a keyed static value and optionsKey, the model returns the options, which are
            // treated as a Collection of OptionItem.
            Object[] optionsArgs = Invokers.args(Invokers.field(-6486641173198742772L, key).get(null), optionsKey);
            Method getOptions = Invokers.method(-6540383639549476682L, key);
            Object options;
            try {
                options = getOptions.invoke(codeWithMeModel, optionsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // ContainerUtil.map keeps the option order, so checkboxes appear in the order the
            // model returns them. Each toCheckBox call reads the model's current selection. With
            // the flag set and an empty collection, the section holds only the title label.
            List checkBoxes = ContainerUtil.map((Collection) options, option -> toCheckBox((OptionItem) option));
            createParallelGroup.addComponent(jLabel);
            Object[] iteratorArgs = Invokers.noArgs();
            // The list's iterator, hasNext and next are all invoked through keyed lookups on the
            // list and iterator objects.
            Method iteratorMethod = Invokers.method(-6482440502490090381L, key);
            Iterator iterator;
            boolean flag;
            try {
                iterator = (Iterator) iteratorMethod.invoke(checkBoxes, iteratorArgs);
                flag = active;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // First pass: each checkbox is added to the horizontal group, and continue returns for
            // the next one while the flag holds. When the iterator runs out, the label is placed
            // first on the vertical axis and a fresh iterator is taken for the second pass.
            while (true) {
                Object[] hasNextArgs = Invokers.noArgs();
                Method hasNext = Invokers.method(-6482088940380606249L, key);
                boolean more;
                try {
                    more = (Boolean) hasNext.invoke(iterator, hasNextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object nextIterator;
                collect:
                {
                    restart:
                    {
                        // hasNext has just been read, so next is only called when an element
                        // remains.
                        if (more) {
                            Object[] nextArgs = Invokers.noArgs();
                            Method next = Invokers.method(-6482631997405672751L, key);
                            Object item;
                            try {
                                item = next.invoke(iterator, nextArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            JCheckBox jCheckBox = (JCheckBox) item;
                            try {
                                nextIterator = createParallelGroup.addComponent(jCheckBox);
                                if (key <= 0L) {
                                    break collect;
                                }
                                if (!flag) {
                                    break restart;
                                }
                                if (flag) {
                                    continue;
                                }
                            } catch (IllegalArgumentException e) {
                                throw passThrough(e);
                            }
                            if (key >= 0L) {
                                createSequentialGroup.addComponent(jLabel);
                            }
                        } else {
                            createSequentialGroup.addComponent(jLabel);
                        }
                    }
                    // A second iterator over the same list, because the first has been used up or
                    // left mid-way.
                    Object[] restartArgs = Invokers.noArgs();
                    Method restartIterator = Invokers.method(-6482440502490090381L, key);
                    try {
                        nextIterator = restartIterator.invoke(checkBoxes, restartArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Second pass: each checkbox adds a related-size gap and then the box to the
                // vertical group. For options A and B, the vertical order is label, gap, A, gap,
                // B, while the horizontal group holds label, A and B.
                Iterator rowIterator = (Iterator) nextIterator;
                while (true) {
                    Object[] hasNextArgs2 = Invokers.noArgs();
                    Method hasNext2 = Invokers.method(-6482088940380606249L, key);
                    boolean moreRows;
                    try {
                        moreRows = (Boolean) hasNext2.invoke(rowIterator, hasNextArgs2);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (moreRows) {
                        Object[] nextArgs = Invokers.noArgs();
                        Method next = Invokers.method(-6482631997405672751L, key);
                        Object item;
                        try {
                            item = next.invoke(rowIterator, nextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        JCheckBox jCheckBox = (JCheckBox) item;
                        try {
                            // The gap comes before each box, so there is space between the label
                            // and the first box as well as between boxes.
                            createSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                            createSequentialGroup.addComponent(jCheckBox);
                            if (key < 0L || !flag) {
                                break;
                            }
                            if (flag) {
                                continue;
                            }
                        } catch (IllegalArgumentException e) {
                            throw passThrough(e);
                        }
                        if (key <= 0L) {
                            break;
                        }
                    }
                    // Reached once the second pass finds no more rows. It installs both groups and
                    // the layout on the host panel.
                    groupLayout.setHorizontalGroup(createParallelGroup);
                    groupLayout.setVerticalGroup(createSequentialGroup);
                    jBPanel.setLayout(groupLayout);
                    break;
                }
                try {
                    // Calls the keyed reporter with code 2, under the same condition as in
                    // createContentPanel.
                    if (key >= 0L && jBPanel == null) {
                        Object[] reportArgs = Invokers.args(2);
                        Method report = Invokers.method(-6487129413694591288L, key);
                        try {
                            report.invoke(null, reportArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    return jBPanel;
                } catch (IllegalArgumentException e) {
                    throw passThrough(e);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one checkbox for an option. It puts the caller's key back together, checks the option
     * for null and labels the box with the option's text. The box starts checked when the model's
     * selected set contains the option, and each click sends the option and its new state back to
     * the model.
     */
    @NotNull
    private JCheckBox createCheckBox(@NotNull short keyHigh, @NotNull OptionItem optionItem, short keyMiddle, int keyLow) {
        try {
            // Rebuilds the key split by the caller. The high short fills bits 48-63; the middle
            // short fills bits 32-47, where the << 48 >>> 16 pair drops its sign extension; the
            // low int fills bits 0-31, cleared the same way by << 32 >>> 32. High 1, middle 2, low
            // 3 gives 0x0001000200000003.
            long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            // The checkbox key is split again for the static box factory; selectionKey goes to the
            // model's selection query.
            long checkBoxKey = key ^ 0x1b2382ec4261L;
            int checkBoxKeyHigh = (int) (checkBoxKey >>> 48);
            int checkBoxKeyMiddle = (int) (checkBoxKey << 16 >>> 48);
            int checkBoxKeyLow = (int) (checkBoxKey << 32 >>> 32);
            long selectionKey = key ^ 0x4bbb57d4865fL;
            // Under suppression, this method skips the null check on the option, does not apply
            // the model's selection and attaches no click listener.
            boolean suppressed = PanelFlags.isSuppressed();
            OptionItem checkedItem;
            verified:
            {
                checkNull:
                {
                    // A non-null option goes straight past the report. A null option triggers the
                    // keyed reporter with code 3, and if that returns, execution continues with
                    // the same option.
                    try {
                        checkedItem = optionItem;
                        if (suppressed) {
                            break verified;
                        }
                        if (checkedItem != null) {
                            break checkNull;
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThrough(e);
                    }
                    try {
                        Object[] reportArgs = Invokers.args(3);
                        Method report = Invokers.method(-5540181255326533588L, key);
                        try {
                            report.invoke(null, reportArgs);
                            break checkNull;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThrough(e);
                    }
                }
                checkedItem = optionItem;
            }
            Object[] textArgs = Invokers.noArgs();
            // The box text is fetched from the option through a keyed method, then passed with the
            // split checkbox key to a static box factory.
            Method getText = Invokers.method(-5540104830403214007L, key);
            Object text;
            try {
                text = getText.invoke(checkedItem, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] boxArgs = Invokers.args(text, (short) checkBoxKeyHigh, (short) checkBoxKeyMiddle, checkBoxKeyLow);
            Method createBox = Invokers.method(-5540015695713618372L, key);
            JCheckBox box;
            try {
                box = (JCheckBox) createBox.invoke(null, boxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            JCheckBox jCheckBox;
            int state;
            report:
            {
                try {
                    jCheckBox = box;
                    CodeWithMeModel codeWithMeModel = (CodeWithMeModel) Invokers.field(-5538317773649942508L, key).get(this);
                    // For a keyed static value and selectionKey, the model returns a Set.
                    // contains(optionItem), called through a keyed lookup, becomes state 1 or 0.
                    Object[] selectionArgs = Invokers.args(Invokers.field(-5540210614790398052L, key).get(null), selectionKey);
                    Method getSelection = Invokers.method(-5485482133723703726L, key);
                    Object selection;
                    try {
                        selection = getSelection.invoke(codeWithMeModel, selectionArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Set selected = (Set) selection;
                    Object[] containsArgs = Invokers.args(optionItem);
                    Method contains = Invokers.method(-5730721549382859188L, key);
                    try {
                        state = ((Boolean) contains.invoke(selected, containsArgs)).booleanValue() ? 1 : 0;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Under suppression, the state (0 or 1) goes straight to the reporter below,
                    // and the box is returned without a selection or listener.
                    if (suppressed) {
                        break report;
                    }
                    // The initial checked state mirrors membership in the model's selected set.
                    jCheckBox.setSelected(state != 0);
                    // On each click, the option, the box's current selected state and a key
                    // derived from a fixed constant are sent to a keyed model method. The model is
                    // read from the field at click time.
                    box.addActionListener(event -> {
                        try {
                            long listenerKey = 113706237665541L;
                            long toggleKey = listenerKey ^ 0x7053609af418L;
                            CodeWithMeModel listenerModel = (CodeWithMeModel) Invokers.field(-6656928653748930390L, listenerKey).get(this);
                            Object[] toggleArgs = Invokers.args(optionItem, box.isSelected(), toggleKey);
                            Method toggle = Invokers.method(-6652495980295708482L, listenerKey);
                            try {
                                toggle.invoke(listenerModel, toggleArgs);
                                return;
                            } catch (InvocationTargetException invocationFailure) {
                                throw invocationFailure.getTargetException();
                            }
                        } catch (Throwable lambdaFailure) {
                            throw sneakyThrow(lambdaFailure);
                        }
                    });
                    jCheckBox = box;
                    // Normal exit: a non-null box is returned here. A null box falls through, sets
                    // state to 4, and reports it before returning.
                    if (jCheckBox != null) {
                        return jCheckBox;
                    }
                } catch (IllegalArgumentException e) {
                    throw passThrough(e);
                }
                state = 4;
            }
            // The reporter gets the contains result under suppression, or 4 for a null box.
            Object[] reportArgs = Invokers.args(state);
            Method reportMethod = Invokers.method(-5540181255326533588L, key);
            try {
                reportMethod.invoke(null, reportArgs);
                return jCheckBox;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the consent row. It reports code 5 when the model is null, asks the model for a
     * CheckableOption using a keyed static value and optionKey, and wraps that option in a
     * ConsentToggleRow built with the split row key.
     */
    @NotNull
    private static JComponent createConsentRow(@NotNull short keyHigh, short keyMiddle, int keyLow, @NotNull CodeWithMeModel codeWithMeModel) {
        try {
            // Rebuilds the key the same way as createCheckBox; the result feeds the two derived
            // keys below.
            long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            long optionKey = key ^ 0x64412b44322eL;
            long rowKey = key ^ 0x2d13335ba7fbL;
            int rowKeyHigh = (int) (rowKey >>> 48);
            int rowKeyMiddle = (int) (rowKey << 16 >>> 48);
            int rowKeyLow = (int) (rowKey << 32 >>> 32);
            try {
                // The null check only reports through the keyed reporter, with code 5.
                if (codeWithMeModel == null) {
                    Object[] reportArgs = Invokers.args(5);
                    Method report = Invokers.method(534940419233631325L, key);
                    try {
                        report.invoke(null, reportArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            Object[] optionArgs = Invokers.args(Invokers.field(532239466748044779L, key).get(null), optionKey);
            Method getOption = Invokers.method(553530344716182051L, key);
            Object option;
            try {
                option = getOption.invoke(codeWithMeModel, optionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The option is cast to CheckableOption and placed between the high and middle key
            // parts in the row's constructor arguments.
            return new ConsentToggleRow((short) rowKeyHigh, (CheckableOption) option, (short) rowKeyMiddle, rowKeyLow);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adapter for ContainerUtil.map in createOptionsSection. It has no key parameter, so it starts
     * from a fixed constant, derives the checkbox key, and invokes the keyed instance method with
     * (short, OptionItem, short, int), the parameter order createCheckBox declares.
     */
    private JCheckBox toCheckBox(OptionItem optionItem) {
        try {
            long key = 24156200435536L;
            long checkBoxKey = key ^ 0x556ecc294eebL;
            // The derived key is split into high, middle and low parts, with the option placed
            // second to match the interleaved parameter order.
            Object[] args = Invokers.args((short) (int) (checkBoxKey >>> 48), optionItem,
                    (short) (int) (checkBoxKey << 16 >>> 48), (int) (checkBoxKey << 32 >>> 32));
            Method createBox = Invokers.method(-145938605770765697L, key);
            try {
                // Invoked on this panel, so the created box can reach the panel's model through
                // its field.
                return (JCheckBox) createBox.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds the failure message for a null argument or result and throws it.
    private static void throwNullArgument(int i) {
        // Fixed key used only to select and decode the table entries that make up the message.
        long key = 98681626306921L;
        boolean suppressed = PanelFlags.isSuppressed();
        String format;
        // Codes 1, 2 and 4 get one format entry and become IllegalStateException. Any other code,
        // including the 0 from checkModel, gets the other format and becomes
        // IllegalArgumentException.
        switch (i) {
            case 1:
            case 2:
            case 4:
                format = decryptString(457696440 + 10207, -457696440 - 12767, (int) key);
                break;
            default:
                format = decryptString(457696440 + 10206, 457696440 + (char) -28046, (int) key);
                break;
        }
        // Without suppression, codes 1, 2 and 4 need two format arguments and the rest need three.
        // The third-argument switch leaves codes 1, 2 and 4 alone, so their two-slot array is
        // never overrun.
        int size = i;
        if (!suppressed) {
            switch (size) {
                case 1:
                case 2:
                case 4:
                    size = 2;
                    break;
                default:
                    size = 3;
                    break;
            }
        }
        Object[] args = new Object[size];
        // Without suppression, each switch stops at its matching case. Under suppression the cases
        // fall through, and the last case reached overwrites the slot.
        if (!suppressed) {
            switch (i) {
                default:
                    args[0] = decryptString(457696440 + 10208, -457696440 - 23316, (int) key);
                    if (!suppressed) {
                        break;
                    }
                case 1:
                case 2:
                case 4:
                    args[0] = decryptString(457696440 + 10209, -457696440 - 8582, (int) key);
                    if (!suppressed) {
                        break;
                    }
                case 3:
                    args[0] = decryptString(457696440 + 10210, -457696440 - 18803, (int) key);
            }
        }
        // Second argument: codes 1, 2 and 4 each have their own entry; any other code, including 3
        // and 5, takes the default.
        switch (i) {
            default:
                args[1] = decryptString(457696440 + 10211, -457696440 + -(char) -27934, (int) key);
                if (!suppressed) {
                    break;
                }
            case 1:
                args[1] = decryptString(457696440 + 10212, 457696440 + 10617, (int) key);
                if (!suppressed) {
                    break;
                }
            case 2:
                args[1] = decryptString(457696440 + 10213, -457696440 - 16181, (int) key);
                if (!suppressed) {
                    break;
                }
            case 4:
                args[1] = decryptString(457696440 + 10214, 457696440 + 13341, (int) key);
        }
        // Third argument: codes 3 and 5 have their own entries, and the remaining codes other than
        // 1, 2 and 4 take the default.
        switch (i) {
            default:
                args[2] = decryptString(457696440 + 10215, 457696440 + 27814, (int) key);
                if (!suppressed) {
                    break;
                }
            case 1:
            case 2:
            case 4:
                if (!suppressed) {
                    break;
                }
            case 3:
                args[2] = decryptString(457696440 + 10184, 457696440 + 10153, (int) key);
                if (!suppressed) {
                    break;
                }
            case 5:
                args[2] = decryptString(457696440 + 10185, -457696440 - 29398, (int) key);
        }
        // Trace for code 0 without suppression: a three-slot array, default entries for all three
        // arguments, the default format, and an IllegalArgumentException carrying the formatted
        // text. For code 2, the array has two slots: the shared 1/2/4 entry first and code 2's own
        // entry second, giving an IllegalStateException.
        String message = String.format(format, args);
        RuntimeException failure;
        switch (i) {
            case 1:
            case 2:
            case 4:
                failure = new IllegalStateException(message);
                break;
            default:
                failure = new IllegalArgumentException(message);
                break;
        }
        // Control never returns normally from this method.
        throw failure;
    }

    /**
     * Identity helper: returns its argument so callers can write throw passThrough(e), rethrowing
     * the same IllegalArgumentException without wrapping.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }

    /**
     * Returns the table string at index (first ^ third ^ 0x25f9) masked to 16 bits, decoding it on
     * first use and caching the interned result. Callers pass their key as third, so one call site
     * reaches a given slot only with the key it is called with, and the index has to fall within
     * the 18 slots.
     */
    private static String decryptString(int first, int second, int third) {
        int index = (first ^ third ^ 0x25f9) & 65535;
        // The cache check means each entry is decoded at most once per cached slot; later calls
        // return the stored String.
        if (decodedStrings2[index] == null) {
            char[] chars = encodedStrings2[index].toCharArray();
            int shift;
            // The low byte of the entry's first character selects a starting offset from a fixed
            // table with a value for every byte.
            switch (chars[0] & 255) {
                case 0:
                    shift = 247;
                    break;
                case 1:
                    shift = 59;
                    break;
                case 2:
                    shift = 184;
                    break;
                case 3:
                    shift = 90;
                    break;
                case 4:
                    shift = 204;
                    break;
                case 5:
                    shift = 149;
                    break;
                case 6:
                    shift = 221;
                    break;
                case 7:
                    shift = 24;
                    break;
                case 8:
                    shift = 81;
                    break;
                case 9:
                    shift = 237;
                    break;
                case 10:
                    shift = 145;
                    break;
                case 11:
                    shift = 80;
                    break;
                case 12:
                    shift = 147;
                    break;
                case 13:
                    shift = 103;
                    break;
                case 14:
                    shift = 62;
                    break;
                case 15:
                    shift = 155;
                    break;
                case 16:
                    shift = 108;
                    break;
                case 17:
                    shift = 205;
                    break;
                case 18:
                    shift = 198;
                    break;
                case 19:
                    shift = 218;
                    break;
                case 20:
                    shift = 252;
                    break;
                case 21:
                    shift = 120;
                    break;
                case 22:
                    shift = 251;
                    break;
                case 23:
                    shift = 215;
                    break;
                case 24:
                    shift = 87;
                    break;
                case 25:
                    shift = 207;
                    break;
                case 26:
                    shift = 228;
                    break;
                case 27:
                    shift = 104;
                    break;
                case 28:
                    shift = 22;
                    break;
                case 29:
                    shift = 112;
                    break;
                case 30:
                    shift = 52;
                    break;
                case 31:
                    shift = 171;
                    break;
                case 32:
                    shift = 119;
                    break;
                case 33:
                    shift = 123;
                    break;
                case 34:
                    shift = 148;
                    break;
                case 35:
                    shift = 157;
                    break;
                case 36:
                    shift = 64;
                    break;
                case 37:
                    shift = 99;
                    break;
                case 38:
                    shift = 214;
                    break;
                case 39:
                    shift = 166;
                    break;
                case 40:
                    shift = 35;
                    break;
                case 41:
                    shift = 117;
                    break;
                case 42:
                    shift = 34;
                    break;
                case 43:
                    shift = 8;
                    break;
                case 44:
                    shift = 180;
                    break;
                case 45:
                    shift = 137;
                    break;
                case 46:
                    shift = 146;
                    break;
                case 47:
                    shift = 194;
                    break;
                case 48:
                    shift = 100;
                    break;
                case 49:
                    shift = 30;
                    break;
                case 50:
                    shift = 84;
                    break;
                case 51:
                    shift = 65;
                    break;
                case 52:
                    shift = 127;
                    break;
                case 53:
                    shift = 96;
                    break;
                case 54:
                    shift = 178;
                    break;
                case 55:
                    shift = 93;
                    break;
                case 56:
                    shift = 98;
                    break;
                case 57:
                    shift = 206;
                    break;
                case 58:
                    shift = 3;
                    break;
                case 59:
                    shift = 160;
                    break;
                case 60:
                    shift = 232;
                    break;
                case 61:
                    shift = 224;
                    break;
                case 62:
                    shift = 150;
                    break;
                case 63:
                    shift = 129;
                    break;
                case 64:
                    shift = 158;
                    break;
                case 65:
                    shift = 238;
                    break;
                case 66:
                    shift = 55;
                    break;
                case 67:
                    shift = 201;
                    break;
                case 68:
                    shift = 83;
                    break;
                case 69:
                    shift = 151;
                    break;
                case 70:
                    shift = 72;
                    break;
                case 71:
                    shift = 161;
                    break;
                case 72:
                    shift = 156;
                    break;
                case 73:
                    shift = 42;
                    break;
                case 74:
                    shift = 222;
                    break;
                case 75:
                    shift = 2;
                    break;
                case 76:
                    shift = 140;
                    break;
                case 77:
                    shift = 36;
                    break;
                case 78:
                    shift = 124;
                    break;
                case 79:
                    shift = 246;
                    break;
                case 80:
                    shift = 54;
                    break;
                case 81:
                    shift = 152;
                    break;
                case 82:
                    shift = 223;
                    break;
                case 83:
                    shift = 135;
                    break;
                case 84:
                    shift = 174;
                    break;
                case 85:
                    shift = 46;
                    break;
                case 86:
                    shift = 253;
                    break;
                case 87:
                    shift = 233;
                    break;
                case 88:
                    shift = 121;
                    break;
                case 89:
                    shift = 15;
                    break;
                case 90:
                    shift = 53;
                    break;
                case 91:
                    shift = 95;
                    break;
                case 92:
                    shift = 73;
                    break;
                case 93:
                    shift = 197;
                    break;
                case 94:
                    shift = 234;
                    break;
                case 95:
                    shift = 107;
                    break;
                case 96:
                    shift = 153;
                    break;
                case 97:
                    shift = 18;
                    break;
                case 98:
                    shift = 187;
                    break;
                case 99:
                    shift = 13;
                    break;
                case 100:
                    shift = 58;
                    break;
                case 101:
                    shift = 172;
                    break;
                case 102:
                    shift = 19;
                    break;
                case 103:
                    shift = 196;
                    break;
                case 104:
                    shift = 130;
                    break;
                case 105:
                    shift = 163;
                    break;
                case 106:
                    shift = 115;
                    break;
                case 107:
                    shift = 102;
                    break;
                case 108:
                    shift = 7;
                    break;
                case 109:
                    shift = 67;
                    break;
                case 110:
                    shift = 63;
                    break;
                case 111:
                    shift = 17;
                    break;
                case 112:
                    shift = 226;
                    break;
                case 113:
                    shift = 76;
                    break;
                case 114:
                    shift = 70;
                    break;
                case 115:
                    shift = 244;
                    break;
                case 116:
                    shift = 40;
                    break;
                case 117:
                    shift = 173;
                    break;
                case 118:
                    shift = 193;
                    break;
                case 119:
                    shift = 91;
                    break;
                case 120:
                    shift = 43;
                    break;
                case 121:
                    shift = 10;
                    break;
                case 122:
                    shift = 56;
                    break;
                case 123:
                    shift = 20;
                    break;
                case 124:
                    shift = 79;
                    break;
                case 125:
                    shift = 211;
                    break;
                case 126:
                    shift = 239;
                    break;
                case 127:
                    shift = 26;
                    break;
                case 128:
                    shift = 0;
                    break;
                case 129:
                    shift = 101;
                    break;
                case 130:
                    shift = 202;
                    break;
                case 131:
                    shift = 141;
                    break;
                case 132:
                    shift = 126;
                    break;
                case 133:
                    shift = 235;
                    break;
                case 134:
                    shift = 170;
                    break;
                case 135:
                    shift = 136;
                    break;
                case 136:
                    shift = 138;
                    break;
                case 137:
                    shift = 128;
                    break;
                case 138:
                    shift = 208;
                    break;
                case 139:
                    shift = 143;
                    break;
                case 140:
                    shift = 159;
                    break;
                case 141:
                    shift = 164;
                    break;
                case 142:
                    shift = 230;
                    break;
                case 143:
                    shift = 165;
                    break;
                case 144:
                    shift = 71;
                    break;
                case 145:
                    shift = 250;
                    break;
                case 146:
                    shift = 213;
                    break;
                case 147:
                    shift = 245;
                    break;
                case 148:
                    shift = 131;
                    break;
                case 149:
                    shift = 217;
                    break;
                case 150:
                    shift = 139;
                    break;
                case 151:
                    shift = 200;
                    break;
                case 152:
                    shift = 14;
                    break;
                case 153:
                    shift = 229;
                    break;
                case 154:
                    shift = 168;
                    break;
                case 155:
                    shift = 220;
                    break;
                case 156:
                    shift = 241;
                    break;
                case 157:
                    shift = 31;
                    break;
                case 158:
                    shift = 154;
                    break;
                case 159:
                    shift = 249;
                    break;
                case 160:
                    shift = 25;
                    break;
                case 161:
                    shift = 118;
                    break;
                case 162:
                    shift = 144;
                    break;
                case 163:
                    shift = 21;
                    break;
                case 164:
                    shift = 240;
                    break;
                case 165:
                    shift = 11;
                    break;
                case 166:
                    shift = 6;
                    break;
                case 167:
                    shift = 85;
                    break;
                case 168:
                    shift = 61;
                    break;
                case 169:
                    shift = 45;
                    break;
                case 170:
                    shift = 199;
                    break;
                case 171:
                    shift = 142;
                    break;
                case 172:
                    shift = 44;
                    break;
                case 173:
                    shift = 66;
                    break;
                case 174:
                    shift = 38;
                    break;
                case 175:
                    shift = 191;
                    break;
                case 176:
                    shift = 110;
                    break;
                case 177:
                    shift = 37;
                    break;
                case 178:
                    shift = 162;
                    break;
                case 179:
                    shift = 47;
                    break;
                case 180:
                    shift = 111;
                    break;
                case 181:
                    shift = 116;
                    break;
                case 182:
                    shift = 231;
                    break;
                case 183:
                    shift = 190;
                    break;
                case 184:
                    shift = 209;
                    break;
                case 185:
                    shift = 236;
                    break;
                case 186:
                    shift = 74;
                    break;
                case 187:
                    shift = 219;
                    break;
                case 188:
                    shift = 192;
                    break;
                case 189:
                    shift = 167;
                    break;
                case 190:
                    shift = 255;
                    break;
                case 191:
                    shift = 181;
                    break;
                case 192:
                    shift = 68;
                    break;
                case 193:
                    shift = 227;
                    break;
                case 194:
                    shift = 185;
                    break;
                case 195:
                    shift = 75;
                    break;
                case 196:
                    shift = 105;
                    break;
                case 197:
                    shift = 177;
                    break;
                case 198:
                    shift = 134;
                    break;
                case 199:
                    shift = 182;
                    break;
                case 200:
                    shift = 109;
                    break;
                case 201:
                    shift = 88;
                    break;
                case 202:
                    shift = 188;
                    break;
                case 203:
                    shift = 183;
                    break;
                case 204:
                    shift = 125;
                    break;
                case 205:
                    shift = 186;
                    break;
                case 206:
                    shift = 92;
                    break;
                case 207:
                    shift = 39;
                    break;
                case 208:
                    shift = 27;
                    break;
                case 209:
                    shift = 169;
                    break;
                case 210:
                    shift = 82;
                    break;
                case 211:
                    shift = 203;
                    break;
                case 212:
                    shift = 48;
                    break;
                case 213:
                    shift = 179;
                    break;
                case 214:
                    shift = 78;
                    break;
                case 215:
                    shift = 132;
                    break;
                case 216:
                    shift = 248;
                    break;
                case 217:
                    shift = 212;
                    break;
                case 218:
                    shift = 133;
                    break;
                case 219:
                    shift = 29;
                    break;
                case 220:
                    shift = 77;
                    break;
                case 221:
                    shift = 86;
                    break;
                case 222:
                    shift = 97;
                    break;
                case 223:
                    shift = 51;
                    break;
                case 224:
                    shift = 254;
                    break;
                case 225:
                    shift = 5;
                    break;
                case 226:
                    shift = 23;
                    break;
                case 227:
                    shift = 243;
                    break;
                case 228:
                    shift = 189;
                    break;
                case 229:
                    shift = 94;
                    break;
                case 230:
                    shift = 60;
                    break;
                case 231:
                    shift = 242;
                    break;
                case 232:
                    shift = 175;
                    break;
                case 233:
                    shift = 176;
                    break;
                case 234:
                    shift = 33;
                    break;
                case 235:
                    shift = 1;
                    break;
                case 236:
                    shift = 28;
                    break;
                case 237:
                    shift = 216;
                    break;
                case 238:
                    shift = 106;
                    break;
                case 239:
                    shift = 50;
                    break;
                case 240:
                    shift = 89;
                    break;
                case 241:
                    shift = 4;
                    break;
                case 242:
                    shift = 69;
                    break;
                case 243:
                    shift = 16;
                    break;
                case 244:
                    shift = 9;
                    break;
                case 245:
                    shift = 12;
                    break;
                case 246:
                    shift = 195;
                    break;
                case 247:
                    shift = 49;
                    break;
                case 248:
                    shift = 114;
                    break;
                case 249:
                    shift = 57;
                    break;
                case 250:
                    shift = 122;
                    break;
                case 251:
                    shift = 41;
                    break;
                case 252:
                    shift = 225;
                    break;
                case 253:
                    shift = 113;
                    break;
                case 254:
                    shift = 32;
                    break;
                default:
                    shift = 210;
                    break;
            }
            int shift1 = shift;
            int lo;
            // Two 8-bit stream keys come from second ^ third: its low byte and its next byte, each
            // reduced by the offset and wrapped into 0..255. For example, a low byte of 10 with
            // offset 20 gives -10, corrected to 246.
            int mix = ((lo = second ^ third) & 255) - shift1;
            if (mix < 0) {
                mix += 256;
            }
            // Masking to 16 bits before the shift keeps only bits 8-15, so the high key also
            // starts inside 0..255 after the wrap.
            int hi = ((lo & 65535) >>> 8) - shift1;
            if (hi < 0) {
                hi += 256;
            }
            // Even positions use the first key and odd positions the second. After each character,
            // its key is rotated right by three within 8 bits and XORed with the decoded
            // character, so each output depends on earlier characters of the same parity. Example:
            // key 1 rotates to 32, and decoding a character of value 5 then leaves 32 ^ 5 = 37.
            for (int k = 0; k < chars.length; k++) {
                int parity = k % 2;
                int idx = k;
                char c = chars[idx];
                if (parity == 0) {
                    chars[idx] = (char) (c ^ mix);
                    // chars[k] already holds the decoded character here, so the key update uses
                    // plain output rather than input.
                    mix = ((mix >>> 3 | mix << 5) ^ chars[k]) & 255;
                } else {
                    chars[idx] = (char) (c ^ hi);
                    hi = ((hi >>> 3 | hi << 5) ^ chars[k]) & 255;
                }
            }
            // Interned and cached, so later calls for the same index skip the work and return the
            // identical String instance.
            decodedStrings2[index] = new String(chars).intern();
        }
        return decodedStrings2[index];
    }

    /**
     * Rethrows any Throwable without declaring it: the unchecked cast to T is erased, so checked
     * exceptions pass as if they were unchecked. The RuntimeException return type lets callers
     * write throw sneakyThrow(t), so the compiler sees that path end; nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
