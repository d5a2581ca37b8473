/*
 * Builds a Swing settings panel whose controls read and write state held by a ListItemHandler. The
 * constructor hands BasePanel a key, the handler and a title. createContentPanel stacks four rows
 * in one grid-bag column: an HTML description, a labeled consent toggle, a collapsible action
 * section, and a button section with a hidden busy label. Most collaborators are reached through
 * call and readField, which resolve a reflective Method or Field from a numeric id plus a long
 * key. Each key is derived by XOR and is often passed split into short, short and int parts that
 * joinKey rejoins. Display strings come from decodeString's cached table.
 */
package com.intellij.ide.settings.panels;

import com.intellij.ide.settings.ConsentUtils;
import com.intellij.ide.confirm.ConsentToggleRow;
import com.intellij.ide.actions.links.CardContainer;
import com.intellij.ide.actions.links.CardEvent;
import com.intellij.ide.actions.links.CheckableOption;
import com.intellij.ide.actions.links.ListItemHandler;
import com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;
import com.jetbrains.codeWithMe.model.MemberLookup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

/**
 * Each builder derives its per-call keys from the key it receives, and the handler is read back
 * from an instance field through readField each time it is needed rather than kept in a local.
 */
class CodeWithMePanel extends BasePanel<ListItemHandler> {
  CodeWithMePanel(short keyHigh, @NotNull ListItemHandler handler, short keyMiddle, int keyLow) {
    // The same three key parts are rejoined three times: once XORed into the key BasePanel
    // receives, once XORed into the key for ConsentUtils.text, and once cut to its low 32 bits for
    // decodeString, whose result becomes ConsentUtils.text's first argument.
    super(joinKey(keyHigh, keyMiddle, keyLow) ^ 0x29df53cf25b7L, handler,
          ConsentUtils.text(decodeString(-2109571650 - -1790, 2109571650 - 8611, (int) joinKey(keyHigh, keyMiddle, keyLow)),
                            joinKey(keyHigh, keyMiddle, keyLow) ^ 0x4f376ce4b249L));
  }

  /**
   * Every handler and container lookup in this method reads the same instance field id, so all
   * rows talk to one handler object.
   */
  @Override
  @NotNull
  JPanel createContentPanel(long key) {
    // Every sub-key is the incoming key XORed with its own constant, so each lookup and builder
    // gets a distinct key while only one value is passed in; changing key changes all of them
    // together.
    long panelKey = key ^ 0x94460d2cbdeL;
    long messageKey = key ^ 0x70b2d35fc6e3L;
    long settingsButtonKey = key ^ 0x4f3dbfb939fdL;
    long listenerKey = key ^ 0x2d6690d70ecdL;
    long exposureButtonKey = key ^ 0x3effaa1d791bL;
    long buttonsKey = key ^ 0x144a892aade1L;
    long buttonRowKey = key ^ 0x69653964078bL;
    long actionSectionKey = key ^ 0x5fad6b293db7L;
    long collapsibleKey = key ^ 0x4bcdd382de60L;
    long labeledRowKey = key ^ 0x394a4fef831bL;
    long sectionKey = key ^ 0x5c9e3c929422L;

    JBPanel rootPanel = (JBPanel) call(null, 6576847313460000254L, key, MemberLookup.arguments(new GridBagLayout(), panelKey));
    // The GridBag defaults make every cell fill both ways, anchor to the top-left and take
    // horizontal weight 1.0 unless a later call overrides them.
    GridBag bag = new GridBag().setDefaultFill(GridBagConstraints.BOTH).setDefaultAnchor(GridBagConstraints.NORTHWEST).setDefaultWeightX(1.0);
    // Every message lookup in this method uses the same resolved id with messageKey and an empty
    // argument array; only the decoded string passed first changes.
    Object settingsButtonText = call(null, 6393154721993901776L, key,
                                     MemberLookup.arguments(decodeString(1039778310 + 11793, 1039778310 - 4917, (int) key), messageKey, new Object[0]));
    // The handler is captured so the settings button's Runnable runs the handler itself, and it is
    // first passed to a static resolved call before the button is built.
    ListItemHandler handler = (ListItemHandler) readField(this, 6576876008388755570L, key);
    call(null, 6583581411712451741L, key, MemberLookup.arguments(handler));
    JButton settingsButton = (JButton) call(this, 6547475120322647407L, key,
                                            MemberLookup.arguments(settingsButtonKey, settingsButtonText, (Runnable) () -> handler.run()));

    // The HTML viewer's kit is built from the default style sheet extended by two loaded sheets.
    // It is installed before setText because setEditorKit replaces the document, which would drop
    // any text already set.
    JEditorPane settingsDescription = new SwingHelper.HtmlViewerBuilder().create();
    StyleSheet viewerStyleSheet = StyleSheetUtil.getDefaultStyleSheet();
    viewerStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decodeString(1039778310 + 11790, -1039778310 - 11621, (int) key)));
    viewerStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decodeString(1039778310 + 11791, 1039778310 - 1781, (int) key)));
    settingsDescription.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(viewerStyleSheet).build());
    settingsDescription.setText((String) call(null, 6393154721993901776L, key,
                                              MemberLookup.arguments(decodeString(1039778310 + 11788, 1039778310 + 14344, (int) key), messageKey, new Object[0])));

    String actionsLabelText = (String) call(null, 6393154721993901776L, key,
                                            MemberLookup.arguments(decodeString(1039778310 + 11789, -1039778310 - 6553, (int) key), messageKey, new Object[0]));
    // The label carries the default animated icon and starts hidden; only the card listener below
    // changes its visibility.
    JLabel actionsLabel = new JLabel(actionsLabelText, AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
    actionsLabel.setBorder(JBUI.Borders.emptyTop(14));
    actionsLabel.setVisible(false);
    ListItemHandler stateHandler = (ListItemHandler) readField(this, 6576876008388755570L, key);
    // For each CardEvent the label is shown only when the resolved boolean call on the event
    // returns true; when ModeFlags.primary() is true, a null event hides it and the call is
    // skipped by short-circuit.
    call(stateHandler, 6609613469833512243L, key, MemberLookup.arguments(readField(null, 6607545729014955353L, key), listenerKey, (Consumer<CardEvent>) event -> {
      long eventKey = 61646141410531L;
      boolean skipMissing = ModeFlags.primary();
      actionsLabel.setVisible((!skipMissing || event != null)
                              && (Boolean) call(event, 5661815208757107219L, eventKey, MemberLookup.arguments(eventKey ^ 0x1495cd25453fL)));
    }));

    // The array holds exactly two components, the settings button first and the resolved exposure
    // button second.
    JComponent[] buttons = new JComponent[2];
    buttons[0] = settingsButton;
    JButton exposureConfigButton = (JButton) call(this, 6568211175254091537L, key, MemberLookup.arguments(exposureButtonKey));
    buttons[1] = exposureConfigButton;
    // The row builder gets buttonsKey as high 16, middle 16 and low 32 bits: for
    // 0x0001_0002_00000003 the parts are 1, 2 and 3, which joinKey turns back into the same value.
    Object buttonsRow = call(null, 6591791233959077329L, key,
                             MemberLookup.arguments((short) (buttonsKey >>> 48), (short) (buttonsKey << 16 >>> 48), (int) (buttonsKey << 32 >>> 32), buttons));
    // The argument shape (short, component, component, short, int) matches createButtonRow, with
    // buttonsRow in the first component slot and the busy label in the second; createButtonRow
    // lays its second component beneath the first.
    JPanel labeledActionButton = (JPanel) call(null, 6762660337435081406L, key,
                                               MemberLookup.arguments((short) (buttonRowKey >>> 48), buttonsRow, actionsLabel,
                                                                      (short) (buttonRowKey << 16 >>> 48), (int) (buttonRowKey << 32 >>> 32)));

    Object panelState = readField(this, 6577375715926913891L, key);
    CardContainer container = (CardContainer) readField(this, 6576876008388755570L, key);
    JBPanel collapsibleContent = new JBPanel();
    // The arguments (handler, long, JButton) match createActionSection, which ties the settings
    // button's enabled state to the handler.
    Object actionSection = call(this, 6762628650980436036L, key,
                                MemberLookup.arguments((ListItemHandler) readField(this, 6576876008388755570L, key), actionSectionKey, settingsButton));
    SectionPanel collapsibleSection = (SectionPanel) call(null, 6497265598301845296L, key,
                                                          MemberLookup.arguments(panelState, container, collapsibleContent, actionSection, null, null, false, collapsibleKey));

    // Rows go top to bottom: nextLine starts a row and next moves to its first cell. coverLine
    // makes the description and labeled row span the row, while the collapsible section is added
    // without it.
    rootPanel.add(settingsDescription, bag.nextLine().next().coverLine());
    // The single long argument matches createLabeledRow's parameter list.
    JPanel labeledRow = (JPanel) call(this, 6762225328603542749L, key, MemberLookup.arguments(labeledRowKey));
    rootPanel.add(labeledRow, bag.nextLine().next().coverLine());
    rootPanel.add(collapsibleSection, bag.nextLine().next());

    CardContainer sectionContainer = (CardContainer) readField(this, 6576876008388755570L, key);
    Object lessText = call(null, 6393154721993901776L, key,
                           MemberLookup.arguments(decodeString(1039778310 + 11786, -1039778310 - -11624, (int) key), messageKey, new Object[0]));
    Object moreText = call(null, 6393154721993901776L, key,
                           MemberLookup.arguments(decodeString(1039778310 + 11787, 1039778310 + 3037, (int) key), messageKey, new Object[0]));
    SectionPanel exposureActionsPanel = (SectionPanel) call(this, 6577183942533202704L, key,
                                                            MemberLookup.arguments(sectionContainer, labeledActionButton, lessText, false, sectionKey, moreText, false, null, false));

    // Only this last row gets weighty 1.0, so any extra vertical space goes to it, and insetTop 16
    // separates it from the collapsible section above.
    rootPanel.add(exposureActionsPanel, bag.nextLine().next().coverLine().insetTop(16).weighty(1.0));
    return rootPanel;
  }

  /**
   * Builds a one-line row in three parts. First comes a label whose text ends in a space. Next is
   * a ConsentToggleRow wrapping the option the handler returns for a resolved static field. Last
   * is a stretchable gap that keeps both at the left.
   */
  @NotNull
  private JPanel createLabeledRow(long key) {
    long panelKey = key ^ 0x201d2c5ee7b7L;
    long messageKey = key ^ 0x49f89cb045f8L;
    long propertyKey = key ^ 0x42475baaed22L;
    long toggleRowKey = key ^ 0xb1543b578f7L;
    JBPanel panel = (JBPanel) call(null, -2856341295575945032L, key,
                                   MemberLookup.arguments((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48), (int) (panelKey << 32 >>> 32)));
    // GroupLayout only lays out the host it was built for, so the layout is built on this same
    // panel that later receives it.
    GroupLayout layout = new GroupLayout(panel);
    GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
    // BASELINE alignment lines the label's text up with the toggle row's baseline.
    GroupLayout.ParallelGroup verticalGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);

    String toggleText = (String) call(null, -2620473678908799541L, key,
                                      MemberLookup.arguments(decodeString(1914015210 + (char) -6885, 1914015210 + (char) -8814, (int) key), messageKey, new Object[0]));
    JLabel toggleLabel = new JLabel(toggleText + " ");
    ListItemHandler handler = (ListItemHandler) readField(this, -2855571713064533143L, key);
    Object option = call(handler, -2836512486623281873L, key, MemberLookup.arguments(readField(null, -2797048638109119985L, key), propertyKey));
    // The toggle row key is passed as high 16, middle 16 and low 32 bits, the scheme joinKey
    // reverses.
    ConsentToggleRow consentToggleRow = new ConsentToggleRow((short) (toggleRowKey >>> 48), (CheckableOption) option,
                                                             (short) (toggleRowKey << 16 >>> 48), (int) (toggleRowKey << 32 >>> 32));

    // addGap(0, 0, Short.MAX_VALUE) has zero minimum and preferred size but can grow, absorbing
    // any extra width to the right.
    horizontalGroup
      .addComponent(toggleLabel)
      .addComponent(consentToggleRow)
      .addGap(0, 0, Short.MAX_VALUE);

    verticalGroup
      .addComponent(toggleLabel)
      .addComponent(consentToggleRow);

    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);
    panel.setLayout(layout);

    return panel;
  }


  /**
   * Stacks two components vertically and left-aligned in a JBPanel. The panel is one of the two
   * arguments, picked by ModeFlags.secondary(), or a resolved call's result when keyLow is zero or
   * negative; whichever is chosen is cast to JBPanel.
   */
  @NotNull
  private static JPanel createButtonRow(short keyHigh, @NotNull JComponent separator, @NotNull JComponent button2, short keyMiddle, int keyLow) {
    // keyLow is both part of the joined key and the branch switch, so a low half such as
    // 0x80000000, negative as a signed int, also takes the resolved-panel branch.
    long key = joinKey(keyHigh, keyMiddle, keyLow);
    long panelKey = key ^ 0x70325ad56327L;
    Object source = ModeFlags.secondary() ? separator : button2;
    if (keyLow <= 0) {
      source = call(null, 6686838941752046632L, key,
                    MemberLookup.arguments((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48), (int) (panelKey << 32 >>> 32)));
    }
    JBPanel buttonPanel = (JBPanel) source;
    GroupLayout groupLayout = new GroupLayout(buttonPanel);
    buttonPanel.setLayout(groupLayout);

    // Horizontally both components share a LEADING parallel group, so they start at the same x;
    // vertically they run in sequence, separator above button2.
    GroupLayout.ParallelGroup horizontalGroupLayout = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup verticalGroupLayout = groupLayout.createSequentialGroup();
    groupLayout.setHorizontalGroup(horizontalGroupLayout);
    groupLayout.setVerticalGroup(verticalGroupLayout);

    horizontalGroupLayout
      .addComponent(separator)
      .addComponent(button2);
    // The trailing gap can grow without limit, so extra height collects below button2 and the pair
    // stays at the top.
    verticalGroupLayout
      .addComponent(separator)
      .addComponent(button2)
      .addGap(0, 0, Short.MAX_VALUE);
    return buttonPanel;
  }


  /**
   * Builds a vertical stack of rows: a checkbox row from a resolved instance call, then a toggle
   * row added only when key is non-negative and the handler returns a non-null option. The handler
   * also receives a Consumer that enables or disables toggleButton, so the button follows handler
   * state from then on.
   */
  @NotNull
  private JComponent createActionSection(@NotNull ListItemHandler handler, long key, @NotNull JButton toggleButton) {
    long panelKey = key ^ 0x46fa0898591bL;
    long listenerKey = key ^ 0x72cbfbfe337aL;
    long checkBoxRowKey = key ^ 0x8bce6a57e11L;
    long propertyKey = key ^ 0x24a07f6c538eL;
    long toggleRowKey = key ^ 0x79d90339de7bL;
    // The panel object is toggleButton unless key is positive, in which case a resolved call keyed
    // by panelKey supplies it; either way it is cast to JBPanel.
    Object source = toggleButton;
    if (key > 0L) {
      source = call(null, 7417527948253335060L, key,
                    MemberLookup.arguments((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48), (int) (panelKey << 32 >>> 32)));
    }
    JBPanel actionsPanel = (JBPanel) source;
    GroupLayout layout = new GroupLayout(actionsPanel);

    // The groups are installed before any row is added; the helpers below append to these same
    // group objects, and GroupLayout adds each component to the host when it joins a group, so
    // rows appear in call order.
    GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);
    actionsPanel.setLayout(layout);
    call(handler, 7353621465892747396L, key, MemberLookup.arguments(readField(null, 7458770577740507220L, key), listenerKey,
                                                                     (Consumer<Boolean>) enabled -> toggleButton.setEnabled(enabled)));

    // The argument order (short, short, handler, int, layout, horizontal, vertical) matches
    // layoutCheckBoxRow's parameters.
    call(this, 6949015488083249552L, key,
         MemberLookup.arguments((short) (checkBoxRowKey >>> 48), (short) (checkBoxRowKey << 16 >>> 48), handler,
                                (int) (checkBoxRowKey << 32 >>> 32), layout, horizontalGroup, verticalGroup));

    CheckableOption collapsibleLink = (CheckableOption) call(handler, 7354035191735468931L, key,
                                                             MemberLookup.arguments(readField(null, 7459008276132353104L, key), propertyKey));
    // This test admits key 0, unlike the panel branch above, which needs key > 0; the argument
    // order matches layoutToggleRow.
    if (key >= 0L && collapsibleLink != null) {
      call(null, 6947934271464472303L, key, MemberLookup.arguments(toggleRowKey, handler, layout, horizontalGroup, verticalGroup, collapsibleLink));
    }

    return actionsPanel;
  }

  /**
   * Appends one checkbox row to groups owned by the caller's layout. A ConsentToggleRow sits
   * beside the checkbox, and an HTML description sits beneath it, indented to line up with the
   * checkbox text.
   */
  private void layoutCheckBoxRow(short keyHigh, short keyMiddle, @NotNull ListItemHandler handler, int keyLow, @NotNull GroupLayout layout,
                                 @NotNull GroupLayout.ParallelGroup horizontalGroup, @NotNull GroupLayout.SequentialGroup verticalGroup) {
    long key = joinKey(keyHigh, keyMiddle, keyLow);
    long messageKey = key ^ 0x27a35ed38545L;
    long checkBoxKey = key ^ 0x7c844cf1e9a1L;
    long listenerKey = key ^ 0x7a771d5b4d6bL;
    long stateKey = key ^ 0x6a48b04783f2L;
    long viewerKey = key ^ 0x7d38c06948c3L;
    long propertyKey = key ^ 0x2c1c99c92d9fL;
    long toggleRowKey = key ^ 0x654e81d6b84aL;
    long offsetKey = key ^ 0x78f3ee051037L;

    Object checkBoxText = verticalGroup;
    // When keyLow is positive the label text is a resolved message lookup on a decoded string,
    // then cast to String.
    if (keyLow > 0) {
      checkBoxText = call(null, 1954381134188152182L, key,
                          MemberLookup.arguments(decodeString(-1334423670 + -(char) -25647, -1334423670 + -(char) -24626, (int) key), messageKey, new Object[0]));
    }
    String text = (String) checkBoxText;
    // text + "" yields a String for the resolved checkbox factory, which receives checkBoxKey in
    // three split parts.
    JCheckBox checkBox = (JCheckBox) call(null, 1791745132538306044L, key,
                                          MemberLookup.arguments(text + "", (short) (checkBoxKey >>> 48), (short) (checkBoxKey << 16 >>> 48), (int) (checkBoxKey << 32 >>> 32)));
    // Selection is synced both ways: the handler's Consumer sets it when handler state changes,
    // and the ActionListener below reports user clicks back. In Swing setSelected fires no
    // ActionEvent, so a handler update is not written back again.
    call(handler, 1737342171098121877L, key, MemberLookup.arguments(readField(null, 1843072784075249221L, key), listenerKey,
                                                                     (Consumer<Boolean>) selected -> checkBox.setSelected(selected)));

    checkBox.addActionListener(event -> {
      long actionKey = 72941347529558L;
      // The listener uses a fixed key and a key XORed from it, not this method's key, so its
      // lookups do not depend on the key this row was built with.
      call(handler, -2216144925172601392L, actionKey,
           MemberLookup.arguments(readField(null, -2252207143393480856L, actionKey), Boolean.valueOf(checkBox.isSelected()), actionKey ^ 0x679807c7e4c9L));
    });
    // The checkbox is handed with stateKey to a resolved instance call before the description is
    // built.
    call(this, 1766780675004758299L, key, MemberLookup.arguments(stateKey, checkBox));

    Object description = call(null, 1954381134188152182L, key,
                              MemberLookup.arguments(decodeString(-1334423670 + -(char) -25648, -1334423670 + -(char) -19134, (int) key), messageKey, new Object[0]));
    // The description pane comes from a resolved factory given the medium JBFont;
    // BrowserHyperlinkListener opens activated links in the browser.
    JEditorPane descriptionLabel = (JEditorPane) call(null, 1817485344966629454L, key, MemberLookup.arguments(description, JBFont.medium(), viewerKey));
    descriptionLabel.addHyperlinkListener(new BrowserHyperlinkListener());

    // The option for the toggle row is fetched from the handler through a resolved static field
    // and propertyKey.
    Object option = call(handler, 1738319876683480466L, key, MemberLookup.arguments(readField(null, 1842541889418197758L, key), propertyKey));
    ConsentToggleRow checkBoxToggleRow = new ConsentToggleRow((short) (toggleRowKey >>> 48), (CheckableOption) option,
                                                              (short) (toggleRowKey << 16 >>> 48), (int) (toggleRowKey << 32 >>> 32));

    // One parallel group holds the checkbox and toggle row in sequence and, alongside it, the
    // description shifted right.
    GroupLayout.ParallelGroup rowGroup = horizontalGroup.addGroup(layout.createSequentialGroup().addComponent(checkBox).addComponent(checkBoxToggleRow));
    GroupLayout.SequentialGroup descriptionGroup = layout.createSequentialGroup();
    // The offset call takes (checkBox, long), the shape of getCheckBoxTextOffset. The gap is the
    // scaled offset minus the description's own left inset, so its text rather than its border
    // lines up: offset 28 at scale 2 with inset 3 gives 56 - 3 = 53 pixels.
    int textOffset = (Integer) call(null, 2197336163175311301L, key, MemberLookup.arguments(checkBox, offsetKey));
    rowGroup.addGroup(descriptionGroup.addGap(JBUI.scale(textOffset) - descriptionLabel.getInsets().left).addComponent(descriptionLabel));
    // Vertically the row gets a scaled 14-pixel gap above it. The checkbox and toggle row come
    // next, aligned on baseline, then a scaled 1-pixel gap and the description.
    verticalGroup.addGap(JBUI.scale(14))
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(checkBoxToggleRow))
      .addGap(JBUI.scale(1))
      .addComponent(descriptionLabel);
  }

  /**
   * Gives the x at which checkbox text starts; the caller passes it through JBUI.scale. When
   * ModeFlags.primary() is false it returns 1 for a Darcula UI and 0 otherwise. When true it
   * returns 28 for any other UI and asks DarculaCheckBoxUI for the text rectangle's x.
   */
  private static int getCheckBoxTextOffset(@NotNull JCheckBox checkBox, long key) {
    boolean measureText = ModeFlags.primary();
    ButtonUI ui = checkBox.getUI();
    boolean isDarcula = ui instanceof DarculaCheckBoxUI;
    if (!measureText) {
      return isDarcula ? 1 : 0;
    }
    // The cast is reached only when ui is a DarculaCheckBoxUI, so it cannot fail.
    return !isDarcula ? 28 : ((DarculaCheckBoxUI)ui).getTextRect(checkBox).x;
  }

  /**
   * Appends a checkbox with a ConsentToggleRow for the given option beside it, with the same
   * two-way selection sync as layoutCheckBoxRow. It uses a scaled 3-pixel gap above instead of 14
   * and adds no description line.
   */
  private static void layoutToggleRow(long key, @NotNull ListItemHandler handler, @NotNull GroupLayout layout,
                                      @NotNull GroupLayout.ParallelGroup horizontalGroup, @NotNull GroupLayout.SequentialGroup verticalGroup,
                                      @NotNull CheckableOption toggleRow) {
    long messageKey = key ^ 0x56c6bb4f252fL;
    long checkBoxKey = key ^ 0xde1a96d49cbL;
    long listenerKey = key ^ 0xb12f8c7ed01L;
    long toggleRowKey = key ^ 0x142b644a1820L;

    Object checkBoxText = toggleRow;
    // When key is positive the checkbox label is a resolved message lookup on a decoded string,
    // then cast to String.
    if (key > 0L) {
      checkBoxText = call(null, -4938995045482224356L, key,
                          MemberLookup.arguments(decodeString(1441376790 - (char) -27067, 1441376790 - (char) -29766, (int) key), messageKey, new Object[0]));
    }
    String text = (String) checkBoxText;
    JCheckBox checkBox = (JCheckBox) call(null, -5136355574238691946L, key,
                                          MemberLookup.arguments(text + "", (short) (checkBoxKey >>> 48), (short) (checkBoxKey << 16 >>> 48), (int) (checkBoxKey << 32 >>> 32)));

    call(handler, -5154873237846317313L, key, MemberLookup.arguments(readField(null, -5046233179921049795L, key), listenerKey,
                                                                      (Consumer<Boolean>) selected -> checkBox.setSelected(selected)));

    // User clicks write the new selection back through the handler using a fixed key, independent
    // of this method's key.
    checkBox.addActionListener(event -> {
      long actionKey = 38219876706009L;
      call(handler, -6579253853123106721L, actionKey,
           MemberLookup.arguments(readField(null, -6543632132101764107L, actionKey), Boolean.valueOf(checkBox.isSelected()), actionKey ^ 0x70c3ef0a146L));
    });

    // The caller's option is wrapped directly, rather than fetched from the handler as in
    // layoutCheckBoxRow.
    ConsentToggleRow consentToggleRow = new ConsentToggleRow((short) (toggleRowKey >>> 48), toggleRow,
                                                             (short) (toggleRowKey << 16 >>> 48), (int) (toggleRowKey << 32 >>> 32));
    horizontalGroup.addGroup(layout.createSequentialGroup().addComponent(checkBox).addComponent(consentToggleRow));
    verticalGroup.addGap(JBUI.scale(3))
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(consentToggleRow));
  }

  // Rebuilds a 64-bit key from its three split parts.
  private static long joinKey(short high, short middle, int low) {
    // Example: high 0x0001, middle -1 and low -1 give 0x0001_FFFF_FFFF_FFFF. Shifting middle to
    // the top and back with >>> clears its sign-extension bits, and low << 32 >>> 32 does the same
    // for low.
    return (long) high << 48 | (long) middle << 48 >>> 16 | (long) low << 32 >>> 32;
  }

  // Invokes the method resolved for the id and key; the target's own exception is rethrown unchanged.
  private static Object call(Object target, long methodId, long key, Object[] arguments) {
    try {
      Method method = MemberLookup.method(methodId, key);
      try {
        return method.invoke(target, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      // Any throwable, checked or not, including lookup and access failures, leaves through
      // sneakyThrow, so callers need no throws clauses or catch blocks.
      throw sneakyThrow(t);
    }
  }

  // Reads the field resolved for the id and key.
  private static Object readField(Object target, long fieldId, long key) {
    try {
      // A null target reads a static field; any failure is rethrown unchecked through sneakyThrow.
      return MemberLookup.field(fieldId, key).get(target);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The cast to E is erased at run time, so the original throwable is thrown as is, while the
   * compiler infers E at the call site and lets checked exceptions pass without a throws clause.
   * The RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler sees
   * the path end.
   */
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }

  /**
   * Returns the string at a table slot picked from salt1 and key. It decodes the string on first
   * use and caches the interned result, so later calls for that slot return the cached string. The
   * slot is (salt1 ^ key ^ 0xffffa9cb) masked to 16 bits, while salt2 and key supply two 8-bit
   * stream keys.
   */
  private static String decodeString(int salt1, int salt2, int key) {
    int hash = (salt1 ^ key ^ 0xffffa9cb) & 0xFFFF;
    String cachedValue = CodeWithMePanel.decodedStrings4[hash];
    if (cachedValue != null)
      return cachedValue;
    String encodedValue = CodeWithMePanel.encodedStrings4[hash];
    char[] result = encodedValue.toCharArray();
    // The low byte of the first char selects a seed from a fixed table, with default covering 255;
    // that first char is itself decoded in the loop below too.
    int seed = switch (((int)result[0]) & 0xff) {
      case 0 -> 0x66;
      case 1 -> 0x33;
      case 2 -> 0x7A;
      case 3 -> 0xFE;
      case 4 -> 0x57;
      case 5 -> 0xE7;
      case 6 -> 0x7F;
      case 7 -> 0xCE;
      case 8 -> 0x9C;
      case 9 -> 0x5D;
      case 10 -> 0xC9;
      case 11 -> 0x76;
      case 12 -> 0x11;
      case 13 -> 0x5A;
      case 14 -> 0x42;
      case 15 -> 0x0;
      case 16 -> 0x7D;
      case 17 -> 0xFA;
      case 18 -> 0x7C;
      case 19 -> 0x19;
      case 20 -> 0x39;
      case 21 -> 0xAF;
      case 22 -> 0xD0;
      case 23 -> 0x49;
      case 24 -> 0x94;
      case 25 -> 0xF2;
      case 26 -> 0xD6;
      case 27 -> 0x60;
      case 28 -> 0xD5;
      case 29 -> 0x55;
      case 30 -> 0x5B;
      case 31 -> 0x40;
      case 32 -> 0xDD;
      case 33 -> 0xC4;
      case 34 -> 0x1F;
      case 35 -> 0x1D;
      case 36 -> 0x1A;
      case 37 -> 0xB4;
      case 38 -> 0x9E;
      case 39 -> 0xBB;
      case 40 -> 0x5C;
      case 41 -> 0xEB;
      case 42 -> 0x98;
      case 43 -> 0x5;
      case 44 -> 0x97;
      case 45 -> 0xC;
      case 46 -> 0xF1;
      case 47 -> 0xDC;
      case 48 -> 0xB5;
      case 49 -> 0x2;
      case 50 -> 0x5E;
      case 51 -> 0x8E;
      case 52 -> 0x3B;
      case 53 -> 0x14;
      case 54 -> 0x9;
      case 55 -> 0x43;
      case 56 -> 0x3E;
      case 57 -> 0xE3;
      case 58 -> 0xE1;
      case 59 -> 0xD7;
      case 60 -> 0xBE;
      case 61 -> 0xC8;
      case 62 -> 0x25;
      case 63 -> 0xEF;
      case 64 -> 0xCC;
      case 65 -> 0x82;
      case 66 -> 0x75;
      case 67 -> 0x4D;
      case 68 -> 0x2D;
      case 69 -> 0x7E;
      case 70 -> 0x17;
      case 71 -> 0x9B;
      case 72 -> 0x70;
      case 73 -> 0x87;
      case 74 -> 0x44;
      case 75 -> 0x63;
      case 76 -> 0xE4;
      case 77 -> 0x8D;
      case 78 -> 0x64;
      case 79 -> 0xAB;
      case 80 -> 0x78;
      case 81 -> 0x58;
      case 82 -> 0x9D;
      case 83 -> 0x69;
      case 84 -> 0x6E;
      case 85 -> 0xDB;
      case 86 -> 0x6C;
      case 87 -> 0x48;
      case 88 -> 0x20;
      case 89 -> 0xD2;
      case 90 -> 0xFC;
      case 91 -> 0x7;
      case 92 -> 0x88;
      case 93 -> 0x81;
      case 94 -> 0xC0;
      case 95 -> 0x2A;
      case 96 -> 0xF3;
      case 97 -> 0xC7;
      case 98 -> 0xD8;
      case 99 -> 0xA4;
      case 100 -> 0xBD;
      case 101 -> 0xB9;
      case 102 -> 0x6;
      case 103 -> 0x12;
      case 104 -> 0xF9;
      case 105 -> 0x41;
      case 106 -> 0x4B;
      case 107 -> 0x79;
      case 108 -> 0xBC;
      case 109 -> 0x59;
      case 110 -> 0xFB;
      case 111 -> 0x45;
      case 112 -> 0xBA;
      case 113 -> 0xC1;
      case 114 -> 0x13;
      case 115 -> 0x3D;
      case 116 -> 0x4;
      case 117 -> 0xDE;
      case 118 -> 0xA2;
      case 119 -> 0x3;
      case 120 -> 0xAC;
      case 121 -> 0x1C;
      case 122 -> 0x26;
      case 123 -> 0x35;
      case 124 -> 0xEE;
      case 125 -> 0xD3;
      case 126 -> 0xED;
      case 127 -> 0xB1;
      case 128 -> 0xC6;
      case 129 -> 0x15;
      case 130 -> 0x29;
      case 131 -> 0xA6;
      case 132 -> 0xA1;
      case 133 -> 0x8F;
      case 134 -> 0x37;
      case 135 -> 0xCF;
      case 136 -> 0x1E;
      case 137 -> 0x53;
      case 138 -> 0xB7;
      case 139 -> 0xEC;
      case 140 -> 0x4A;
      case 141 -> 0x71;
      case 142 -> 0xF8;
      case 143 -> 0x99;
      case 144 -> 0xEA;
      case 145 -> 0x4C;
      case 146 -> 0x86;
      case 147 -> 0x27;
      case 148 -> 0x50;
      case 149 -> 0x8B;
      case 150 -> 0x77;
      case 151 -> 0xB;
      case 152 -> 0x6F;
      case 153 -> 0xCD;
      case 154 -> 0x74;
      case 155 -> 0x34;
      case 156 -> 0x1;
      case 157 -> 0x4F;
      case 158 -> 0xA;
      case 159 -> 0x8C;
      case 160 -> 0x62;
      case 161 -> 0x2F;
      case 162 -> 0x90;
      case 163 -> 0xB6;
      case 164 -> 0xE6;
      case 165 -> 0x91;
      case 166 -> 0x96;
      case 167 -> 0xC3;
      case 168 -> 0x28;
      case 169 -> 0x38;
      case 170 -> 0x89;
      case 171 -> 0xB8;
      case 172 -> 0x84;
      case 173 -> 0xF;
      case 174 -> 0xAD;
      case 175 -> 0x80;
      case 176 -> 0x32;
      case 177 -> 0xE0;
      case 178 -> 0x68;
      case 179 -> 0x24;
      case 180 -> 0x54;
      case 181 -> 0x9F;
      case 182 -> 0x6D;
      case 183 -> 0x3A;
      case 184 -> 0xD1;
      case 185 -> 0x8;
      case 186 -> 0x22;
      case 187 -> 0x36;
      case 188 -> 0xF0;
      case 189 -> 0xE;
      case 190 -> 0xDF;
      case 191 -> 0x93;
      case 192 -> 0xBF;
      case 193 -> 0xB2;
      case 194 -> 0x2B;
      case 195 -> 0x3C;
      case 196 -> 0xAA;
      case 197 -> 0x10;
      case 198 -> 0x8A;
      case 199 -> 0x30;
      case 200 -> 0xF5;
      case 201 -> 0xFF;
      case 202 -> 0x56;
      case 203 -> 0x5F;
      case 204 -> 0x85;
      case 205 -> 0xD9;
      case 206 -> 0xB3;
      case 207 -> 0xE2;
      case 208 -> 0xCB;
      case 209 -> 0xAE;
      case 210 -> 0xA5;
      case 211 -> 0x1B;
      case 212 -> 0x67;
      case 213 -> 0x65;
      case 214 -> 0x21;
      case 215 -> 0x2E;
      case 216 -> 0xE8;
      case 217 -> 0x2C;
      case 218 -> 0x16;
      case 219 -> 0x51;
      case 220 -> 0x47;
      case 221 -> 0x92;
      case 222 -> 0xD;
      case 223 -> 0xDA;
      case 224 -> 0xE9;
      case 225 -> 0x9A;
      case 226 -> 0x4E;
      case 227 -> 0xA7;
      case 228 -> 0xF6;
      case 229 -> 0x31;
      case 230 -> 0xCA;
      case 231 -> 0x46;
      case 232 -> 0x72;
      case 233 -> 0x23;
      case 234 -> 0xE5;
      case 235 -> 0x18;
      case 236 -> 0x52;
      case 237 -> 0x3F;
      case 238 -> 0xF4;
      case 239 -> 0xA0;
      case 240 -> 0xF7;
      case 241 -> 0x73;
      case 242 -> 0xD4;
      case 243 -> 0xC5;
      case 244 -> 0x6A;
      case 245 -> 0xA8;
      case 246 -> 0xA3;
      case 247 -> 0xFD;
      case 248 -> 0x61;
      case 249 -> 0x7B;
      case 250 -> 0x6B;
      case 251 -> 0xA9;
      case 252 -> 0x83;
      case 253 -> 0xC2;
      case 254 -> 0xB0;
      default -> 0x95;
    };
    // key1 is the low byte and key2 the second byte of salt2 ^ key, each reduced by the seed
    // modulo 256: a byte 0x10 with seed 0x40 becomes 0x10 - 0x40 + 0x100 = 0xD0.
    int key1 = ((salt2 ^ key) & 0xFF);
    int key2 = (((salt2 ^ key) & 0xFFFF) >>> 8);
    key1 -= seed;
    if (key1 < 0)
      key1 += 0x100;
    key2 -= seed;
    if (key2 < 0)
      key2 += 0x100;
    // Even positions use key1 and odd positions key2. After each XOR, that key is rotated right by
    // 3 within 8 bits and mixed with the decoded char, so each output depends on the earlier chars
    // of the same parity. Key 0x01 rotates to 0x20, and with decoded char 0x41 it becomes 0x61.
    for (int i = 0, n = result.length; i < n; i++) {
      switch(i % 2) {
        case 0:
          result[i] ^= key1;
          key1 = (key1 >>> 3) | (key1 << 5);
          key1 ^= result[i];
          key1 &= 0xFF;
          break;
        default:
          result[i] ^= key2;
          key2 = (key2 >>> 3) | (key2 << 5);
          key2 ^= result[i];
          key2 &= 0xFF;
          break;
      }
    }
    // The cache slot is written before returning, so later calls for this slot skip decoding;
    // interning lets equal decoded texts share one instance.
    CodeWithMePanel.decodedStrings4[hash] = new String(result).intern();
    return CodeWithMePanel.decodedStrings4[hash];
  }

  /**
   * encodedStrings4 holds the chunks unpacked by the static initializer; decodedStrings4 is the
   * parallel cache of the same length, filled lazily by decodeString.
   */
  private static final String[] encodedStrings4;
  private static final String[] decodedStrings4;

  // Unpacks the encoded string table from two packed blocks of length-prefixed chunks.
  static {
    // Up to 0x23 chunks are collected, each read at the current position with the current chunk
    // length.
    String[] chunks = new String[0x23];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 0x1B;
    int position = -1;
    int chunkKey = 0x3C;
    boolean secondBlock = false;
    for (;;) {
      position++;
      // The char just after a chunk gives the next chunk's length, and the position++ at the top
      // of the loop steps past that length char.
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 0x77; break;
          case 1: mask = 0x20; break;
          case 2: mask = 0x67; break;
          case 3: mask = 0x6E; break;
          case 4: mask = 0x40; break;
          case 5: mask = 0x5F; break;
          default: mask = 0x4C; break;
        }
        // With chunkKey 0x3C at index 0 the mask is 0x77, so the char is XORed with 0x3C ^ 0x77 =
        // 0x4B; at index 7 the mask cycle repeats.
        chars[index] ^= chunkKey ^ mask;
        index++;
      } while (index < chars.length);
      chunks[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // When the first block is used up the loop restarts on the second block with first-chunk
      // length 0x13 and key 0x27; when that block is also used up the loop ends.
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 0x13;
      position = -1;
      chunkKey = 0x27;
    }
    encodedStrings4 = chunks;
    decodedStrings4 = new String[0x23];
  }

}
