package com.intellij.ide.codewithme.proxy;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.confirm.ButtonPanel;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.client.hashing.HashedItem;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentPanel extends JPanel implements Disposable {
  private static final Logger LOG;

  private final ClientSession owner;
  private RemoteComponentProxy model;
  private RemoteActionBase state;

  private final String title;
  private final Runnable onDone;

  @Nullable
  private final ConsentHelper consentHelper;

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    // Splits the length-prefixed data into chunks and unmasks each of them; decode() finishes an entry on first use.
    String[] strings = new String[39];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\r';
    int position = -1;
    int chunkKey = 108;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 1;
            break;
          case 1:
            mask = 97;
            break;
          case 2:
            mask = 99;
            break;
          case 3:
            mask = 47;
            break;
          case 4:
            mask = 87;
            break;
          case 5:
            mask = 109;
            break;
          default:
            mask = 36;
            break;
        }
        chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = '\u0006';
      position = -1;
      chunkKey = 63;
    }
    encodedStrings = strings;
    decodedStrings = new String[39];
    LOG = Logger.getInstance(ConsentPanel.class);
  }

  public ConsentPanel(@NotNull ClientSession owner,
                      long key,
                      @NotNull Runnable onDone,
                      @NotNull @NlsSafe ConsentTarget target,
                      @NotNull @NlsSafe String title) {
    long consentKey = key ^ 0x59f914c1da6aL;
    long helperKey = key ^ 0x565b84e8dd01L;
    long listenerKey = key ^ 0x5ca57051d6caL;
    long contentKey = key ^ 0x1f4500ff3aa7L;
    this.title = title;
    this.owner = owner;
    this.onDone = onDone;
    final Consent info = target == ConsentTarget.NO_CONSENT ? null : ConsentDialogs.findConsent(consentKey);
    consentHelper = info != null ? new ConsentHelper(helperKey, info) : null;
    this.owner.addListener(new ModelListener(this), listenerKey);
    buildContent(contentKey, target);
    setBackground(JBColor.background());
    owner.addListener(new StateListener(this), listenerKey);
  }

  private void buildContent(long key, ConsentTarget target) {
    long linkBoxKey = key ^ 0x51b96185a1bbL;
    int linkBoxHigh = (int) (linkBoxKey >>> 48);
    int linkBoxMiddle = (int) (linkBoxKey << 16 >>> 48);
    int linkBoxLow = (int) (linkBoxKey << 32 >>> 32);
    long titleKey = key ^ 0x3cbfe1931be0L;
    int titleHigh = (int) (titleKey >>> 48);
    int titleMiddle = (int) (titleKey << 16 >>> 48);
    int titleLow = (int) (titleKey << 32 >>> 32);
    long contextKey = key ^ 0x18307072e5deL;
    int contextHigh = (int) (contextKey >>> 48);
    int contextMiddle = (int) (contextKey << 16 >>> 48);
    int contextLow = (int) (contextKey << 32 >>> 32);
    long buttonPanelKey = key ^ 0x1312cff864eL;
    long inputPanelKey = key ^ 0x3143d6d1aafbL;
    long infoPanelKey = key ^ 0x27d4b06adc75L;
    long cardKey = key ^ 0x503d57efef46L;
    long listenerKey = key ^ 0x43e070aeec6dL;

    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;

    constraints.weightx = 1;
    constraints.insets = JBInsets.emptyInsets();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    add(createLinkBox((short) linkBoxHigh, (short) linkBoxMiddle, linkBoxLow), constraints);

    constraints.fill = GridBagConstraints.NONE;
    final Icon appIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
    final Icon cwmIcon = AllIcons.General.SuccessLogin;

    JLabel iconLabel = new JLabel();
    if (appIcon != null) {
      constraints.gridy++;
      constraints.insets = JBUI.insetsBottom(24);
      iconLabel.setIcon(appIcon);
      add(iconLabel, constraints);
    }
    constraints.gridy++;
    constraints.insets = JBInsets.emptyInsets();

    String titleText = target.getTitle(title, (short) titleHigh, (short) titleMiddle, titleLow);
    JLabel label = new JLabel(titleText);
    label.setFont(JBFont.h1());
    add(label, constraints);

    ContextListener contextListener = c -> {
      long lambdaKey = 105482864945603L;
      iconLabel.setIcon(c == ActionContext.HOST ? cwmIcon : appIcon);
      label.setText(c == ActionContext.HOST
                    ? IdeBundle.message(decode(-1531815090 + -(char) -30192, -1531815090 + -(char) -11921, (int) lambdaKey), title)
                    : titleText);
    };

    owner.addListener((short) contextHigh, (short) contextMiddle, contextListener, contextLow);

    JComponent buttonPanel = createButtonPanel(buttonPanelKey);
    JComponent inputPanel = createInputPanel(inputPanelKey);
    JComponent infoPanel = createInfoPanel(infoPanelKey);

    CardLayout cardLayout = new CardLayout();
    JPanel cardPanel = new JPanel(cardLayout);
    cardPanel.setOpaque(false);
    cardPanel.add(ActionContext.CLIENT.name(), buttonPanel);
    cardPanel.add(ActionContext.HOST.name(), inputPanel);
    cardPanel.add(decode(-1271772210 + -(char) -20256, -1271772210 - 23879, (int) key), infoPanel);

    cardLayout.show(cardPanel, target.getCardName(owner, cardKey));

    if (target == ConsentTarget.SINGLE_CARD) {
      owner.addListener(new SingleCardListener(this), listenerKey);
    } else {
      CardSwitcher cardSwitcher = new CardSwitcher(this, cardLayout, cardPanel);
      owner.addListener(cardSwitcher, listenerKey);
      owner.addListener((short) contextHigh, (short) contextMiddle, cardSwitcher, contextLow);
    }

    constraints.gridy++;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1;
    add(cardPanel, constraints);
  }

  @NotNull
  private static JComponent createSeparator(short keyHigh, short keyMiddle, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    SeparatorWithText separator = new SeparatorWithText();
    separator.setCaption(IdeBundle.message(decode(-892062420 + -(char) -28207, -892062420 - 31720, (int) key)));
    separator.setCaptionCentered(true);
    separator.setFont(JBFont.regular());
    return separator;
  }

  private JComponent createLinkBox(short keyHigh, short keyMiddle, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long listenerKey = key ^ 0x1259112b4dd6L;
    JBBox panel = JBBox.createHorizontalBox();
    panel.setMinimumSize(new Dimension(0, 75));
    panel.setPreferredSize(new Dimension(0, 75));
    panel.setOpaque(false);
    final var action = new ActionLink(IdeBundle.message(decode(-709612980 - -4360, -709612980 - 3013, (int) key)), e -> {
      long actionKey = 122918014894217L;
      if (isSatisfied(model, actionKey ^ 0x68e062566fd1L)) {
        model.allow(actionKey ^ 0x7477b43a4f71L);
      }
    });
    action.setVisible(false);
    action.setBorder(JBUI.Borders.empty(12));
    action.setAlignmentX(0.0f);
    action.setAlignmentY(0.0f);

    owner.addListener(new LinkVisibility(this, action), listenerKey);
    panel.add(action);
    return panel;
  }

  private JComponent createButtonPanel(long key) {
    long buttonKey = key ^ 0x503366861465L;
    int buttonHigh = (int) (buttonKey >>> 48);
    int buttonMiddle = (int) (buttonKey << 16 >>> 48);
    int buttonLow = (int) (buttonKey << 32 >>> 32);
    long buttonPanelKey = key ^ 0x395f60792dc0L;
    var panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 1;
    constraints.insets = JBUI.insetsTop(22);
    if (consentHelper != null) {
      panel.add(consentHelper, constraints);
    }
    else {
      panel.add(Box.createVerticalStrut(40), constraints);
    }

    constraints.gridy++;
    constraints.insets = JBUI.insetsTop(26);
    JButton button = ButtonFactory.newButton(IdeBundle.message(decode(1658821920 + (char) -27913, 1658821920 + (char) -9936, (int) key)),
                                             (short) buttonHigh, e -> {
        long lambdaKey = 35133860953490L;
        long callbackKey = lambdaKey ^ 0x64a1d6d05ac3L;
        runCallback((short) (int) (callbackKey >>> 48), (short) (int) (callbackKey << 16 >>> 48),
                    (int) (callbackKey << 32 >>> 32));
      }, (short) buttonMiddle, buttonLow);
    button.setPreferredSize(new JBDimension(121, 38));
    button.setMinimumSize(new JBDimension(121, 38));
    panel.add(button, constraints);

    constraints.gridy++;
    constraints.weighty = 1;
    constraints.insets = JBInsets.emptyInsets();
    panel.add(Box.createGlue(), constraints);

    constraints.gridy++;
    constraints.weighty = 0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = JBUI.insets(0, 20, 20, 0);
    var buttonPanel = new ButtonPanel(owner, buttonPanelKey);
    buttonPanel.setOpaque(false);
    panel.add(buttonPanel, constraints);

    return panel;
  }

  void runCallback(short keyHigh, short keyMiddle, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    if (consentHelper != null) {
      consentHelper.onRuntimeCallbackRun(key ^ 0x5e3d9cc5280eL);
    }
    onDone.run();
  }

  private JComponent createInputPanel(long key) {
    long buttonKey = key ^ 0x46a4003d62ebL;
    int buttonHigh = (int) (buttonKey >>> 48);
    int buttonMiddle = (int) (buttonKey << 16 >>> 48);
    int buttonLow = (int) (buttonKey << 32 >>> 32);
    long listenerKey = key ^ 0x6434c0c43018L;
    var panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);

    var bag = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER).setDefaultFill(GridBagConstraints.BOTH).setDefaultWeightX(1d)
      .setDefaultInsets(JBInsets.emptyInsets());


    var title = new JEditorPane();
    title.setEditable(false);
    title.setContentType(decode(73137060 - (char) -19188, -73137060 - -(char) -9946, (int) key));
    title.setOpaque(false);
    title.addHyperlinkListener(new HyperlinkHandler(this, title));
    title.setAlignmentX(0.5f);

    var input = new JBTextField();
    InputFieldSupport.install(input);
    input.setAlignmentX(0.5f);
    input.getEmptyText().setText(IdeBundle.message(decode(73137060 - (char) -19195, -73137060 - -(char) -13573, (int) key)));
    input.setOpaque(false);
    input.addKeyListener(new FieldKeyHandler(this, input));
    input.getDocument().addDocumentListener(new FieldDocumentHandler(this, input));

    var allow = ButtonFactory.newButton(IdeBundle.message(decode(73137060 - (char) -19194, -73137060 - -(char) -8830, (int) key)),
                                        (short) buttonHigh, e -> {
        long lambdaKey = 75071642386058L;
        submitText(input, lambdaKey ^ 0x7e20c238d8b2L);
      }, (short) buttonMiddle, buttonLow);
    allow.setPreferredSize(new JBDimension(121, 38));
    allow.setMinimumSize(new JBDimension(121, 38));
    owner.addListener(new SubmitHandler(this, title, input, allow), listenerKey);
    owner.addListener(new FieldFocusHandler(this, input), listenerKey);
    panel.add(title, bag.nextLine().next().insets(20, 120, 0, 120));
    panel.add(input, bag.nextLine().next().insets(22, 150, 0, 150));
    panel.add(allow, bag.nextLine().next().insetTop(25).fillCellNone().weightx(0d));
    panel.add(Box.createVerticalGlue(), bag.nextLine().next().weighty(1d));
    return panel;
  }

  private void submitText(JTextComponent input, long key) {
    long checkKey = key ^ 0x3d4d4e604960L;
    long hintKey = key ^ 0x25bb327b85f0L;
    int hintHigh = (int) (hintKey >>> 48);
    int hintMiddle = (int) (hintKey << 16 >>> 48);
    int hintLow = (int) (hintKey << 32 >>> 32);
    long submitKey = key ^ 0x6d9fcc401635L;
    long trackerKey = key ^ 0x4fa8a65d4c4L;
    long trackKey = key ^ 0x6e0909f0f4f8L;
    if (isSatisfied(model, checkKey)) {
      model.submitText(submitKey, input.getText().trim());
      CodeWithMeTracker.getInstance(trackerKey).codeSubmitted(trackKey);
    }
    else {
      setAccessibilityProperties((short) hintHigh, input,
                                 IdeBundle.message(decode(950781780 - 26745, -950781780 - -(char) -29005, (int) key)),
                                 (short) hintMiddle, hintLow);
    }
  }

  private static void setAccessibilityProperties(short keyHigh,
                                                 @Nls @Nullable JComponent input,
                                                 @Nls @Nullable String description,
                                                 short keyMiddle,
                                                 int keyLow)
  {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    input.putClientProperty(decode(181400880 + (char) -6662, 181400880 + (char) -9708, (int) key),
                            description != null ? decode(181400880 + (char) -6667, 181400880 + (char) -13105, (int) key) : null);
    input.putClientProperty(decode(181400880 + (char) -6668, -181400880 + -(char) -2166, (int) key), description);
  }

  private JComponent createInfoPanel(long key) {
    long listKey = key ^ 0x5272a87d896fL;
    long listenerKey = key ^ 0x42d15c516a23L;
    var panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    var bag = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER).setDefaultFill(GridBagConstraints.NONE).setDefaultWeightX(0, 1.0)
      .setDefaultWeightX(1, 0).setDefaultWeightX(2, 1.0).setDefaultWeightY(0);
    JComponent connectIcon = createListPanel(listKey);
    var connectLabel = new JLabel(IdeBundle.message(decode(-1731303630 - 19080, 1731303630 - 5173, (int) key)));
    connectLabel.setForeground(Color.green);
    var disconnectLink = new ActionLink(IdeBundle.message(decode(-1731303630 - 19079, 1731303630 + 20015, (int) key)), e -> {
      ExecutorService appService = AppExecutorUtil.getAppExecutorService();
      appService.submit(() -> {
        long lambdaKey = 34725057721632L;
        try {
          String stopUrl = CodeWithMeBackendHelper.getStopShareURL(lambdaKey ^ 0x9799c563724L);
          BrowserUtil.browse(stopUrl);
        }
        catch (IOException ex) {
          LOG.error(decode(247066950 + (char) -9076, -247066950 + -(char) -28161, (int) lambdaKey), ex);
        }
      });
    });

    var actionLink = new ActionLink(IdeBundle.message(decode(-1731303630 - 19078, 1731303630 + 3137, (int) key)),
                                    e -> BrowserUtil.browse(decode(906349050 + 4211, -906349050 - -5771, (int) 2629426340510L)));
    var linkIcon = new JLabel(IdeBundle.message(decode(-1731303630 - 19077, 1731303630 + 2698, (int) key)),
                              AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);

    var proxyRestartLink = new ActionLink(IdeBundle.message(decode(-1731303630 - 19076, -1731303630 - 18432, (int) key)), e -> {
      long lambdaKey = 70897937119045L;
      if (isSatisfied(state, lambdaKey ^ 0x47504090581dL)) {
        state.reset(lambdaKey ^ 0x5bc796fc78bdL);
      }
      ProxyRestarter.getInstance(lambdaKey ^ 0x7ee78495c5b9L).restart(lambdaKey ^ 0x748cdc51a4e0L);
      owner.restartTunnel(true, null, lambdaKey ^ 0x18e97dedeafeL);
    });

    var errorPanel = JBBox.createHorizontalBox();
    errorPanel.add(linkIcon);
    errorPanel.add(Box.createHorizontalStrut(5));
    errorPanel.add(proxyRestartLink);
    errorPanel.setVisible(false);
    owner.addListener(new SyncBoxVisibility(this, errorPanel), listenerKey);

    var connectionBox = JBBox.createHorizontalBox();
    connectionBox.add(connectLabel);
    connectionBox.add(Box.createHorizontalStrut(5));
    connectionBox.add(disconnectLink);
    connectionBox.setBorder(JBUI.Borders.empty());

    panel.add(Box.createHorizontalGlue(), bag.nextLine().next());
    panel.add(connectIcon, bag.next().insets(JBUI.insetsTop(32)));
    panel.add(Box.createHorizontalGlue(), bag.next());
    panel.add(connectionBox, bag.nextLine().next().coverLine(3).insetTop(22));
    panel.add(errorPanel, bag.nextLine().next().coverLine(3).insetTop(25));
    panel.add(Box.createVerticalGlue(), bag.nextLine().next().coverLine(3).weighty(1));
    panel.add(actionLink, bag.nextLine().next().coverLine(3).insetBottom(16));

    return panel;
  }

  private static boolean isSatisfied(ProxyBase source, long key) {
    if (source != null) {
      return !source.isSatisfied(key ^ 0x60e21a137edeL);
    }
    else {
      return false;
    }
  }

  @NotNull
  private JComponent createListPanel(long key) {
    long buttonKey = key ^ 0x323334d5b1bfL;
    int buttonHigh = (int) (buttonKey >>> 48);
    int buttonMiddle = (int) (buttonKey << 16 >>> 48);
    int buttonLow = (int) (buttonKey << 32 >>> 32);
    long itemsKey = key ^ 0x2ab5bad61c1bL;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    panel.setBorder(JBUI.Borders.empty());
    var bag = new GridBag().setDefaultWeightX(1d).setDefaultFill(GridBagConstraints.HORIZONTAL).setDefaultPaddingX(0)
      .setDefaultInsets(JBUI.emptyInsets());
    final var action = ButtonFactory.newButton(IdeBundle.message(decode(817090380 - 14732, 817090380 + 2850, (int) key)),
                                               (short) buttonHigh, e -> {
        long lambdaKey = 125000834345273L;
        logClick(null, e, lambdaKey ^ 0x3db094ff0499L);
      }, (short) buttonMiddle, buttonLow);
    action.setPreferredSize(new JBDimension(230, 38));
    action.setMinimumSize(new JBDimension(230, 38));
    panel.add(action, bag.nextLine().next());

    final Consumer<List<Pair<HashedItem, Image>>> setIcons = list -> {
      long lambdaKey = 45708274436705L;
      long separatorKey = lambdaKey ^ 0x786a83a591caL;
      int separatorHigh = (int) (separatorKey >>> 48);
      int separatorMiddle = (int) (separatorKey << 16 >>> 48);
      int separatorLow = (int) (separatorKey << 32 >>> 32);
      long boxKey = lambdaKey ^ 0x4fcd975154d3L;
      if (!list.isEmpty()) {
        JComponent separator = createSeparator((short) separatorHigh, (short) separatorMiddle, separatorLow);
        panel.add(separator, bag.nextLine().next().insets(5, 0, 5, 0));
        JBBox iconBox = createBox(boxKey);
        list.forEach(p -> {
          long itemKey = 77452652087730L ^ 0x5edc34fe4603L;
          int itemHigh = (int) (itemKey >>> 48);
          int itemMiddle = (int) (itemKey << 16 >>> 48);
          int itemLow = (int) (itemKey << 32 >>> 32);
          if (iconBox.getComponentCount() > 0) {
            iconBox.add(Box.createHorizontalGlue());
          }
          JComponent icon = createIconButton(p.first, (short) itemHigh, (short) itemMiddle, itemLow, p.second);
          iconBox.add(icon);
        });
        panel.add(iconBox, bag.nextLine().next());
        revalidate();
      }
    };
    loadItemsAsync(itemsKey, setIcons);

    return panel;
  }

  @NotNull
  private static JBBox createBox(long key) {
    return new ConsentBox(0);
  }

  private JComponent createIconButton(HashedItem future, short keyHigh, short keyMiddle, int keyLow, Image icon) {
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long nameKey = key ^ 0x3695ddeff414L;
    int nameHigh = (int) (nameKey >>> 48);
    int nameMiddle = (int) (nameKey << 16 >>> 48);
    int nameLow = (int) (nameKey << 32 >>> 32);
    final JButton comp = new IconButton(this);
    comp.getAccessibleContext().setAccessibleName(future.getUserName((short) nameHigh, (short) nameMiddle, nameLow));
    Icon icons = icon != null ? new ImageIcon(icon) : AllIcons.General.NotificationWarning;
    comp.setIcon(icons);
    comp.setOpaque(false);
    comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    comp.setContentAreaFilled(false);
    comp.addActionListener(e -> {
      long lambdaKey = 17599133261917L;
      logClick(future, e, lambdaKey ^ 0x5c010cbacdfdL);
    });

    Dimension prefSize = comp.getPreferredSize();
    prefSize.width = 30;
    comp.setPreferredSize(prefSize);
    return comp;
  }

  private void loadItemsAsync(long key, Consumer<List<Pair<HashedItem, Image>>> consumer) {
    owner.getIconsForCWMDialog(key ^ 0x44e056116decL)
      .orTimeout(5000, TimeUnit.MILLISECONDS)
      .exceptionally((e) -> {
        return Collections.emptyList();
      })
      .thenApplyAsync((items) -> {
        return ContainerUtil.map(items, p -> {
          long pairKey = 5505261082816L;
          return new Pair<>(p, loadIcon(p, pairKey ^ 0x262974052f4L));
        });
      }, AppExecutorUtil.getAppExecutorService())
      .thenAcceptAsync(consumer, EdtExecutorService.getInstance());
  }

  private static Image loadIcon(HashedItem p, long key) {
    String url = UIUtil.isUnderDarcula() ? p.getIconUrlDark(key ^ 0x49eb2e60135eL) : p.getIconUrlLight(key ^ 0x6565c23a090fL);
    try {
      if (url.equals(decode(1549902750 + 20259, 1549902750 + 3762, (int) key))) {
        String svg = decode(1549902750 + 20258, -1549902750 - 23415, (int) key);
        return SVGLoader.load(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), 1f);
      }
      return SVGLoader.load(new URL(url), 1f);
    }
    catch (IOException ex) {
      LOG.warn(decode(1549902750 + 20261, -1549902750 - 3689, (int) key) + url, ex);
    }
    catch (Exception ex) {
      LOG.error(decode(1549902750 + 20260, -1549902750 - 22505, (int) key), ex);
    }
    return null;
  }

  private void logClick(HashedItem p, ActionEvent e, long key) {
    long selectKey = key ^ 0x5a060926e2c4L;
    int selectHigh = (int) (selectKey >>> 48);
    int selectMiddle = (int) (selectKey << 16 >>> 48);
    int selectLow = (int) (selectKey << 32 >>> 32);
    long idKey = key ^ 0x27dbd1278e1bL;
    long collectorKey = key ^ 0x729c20625f5cL;
    long logKey = key ^ 0x12372b0dca27L;
    owner.selectItem((short) selectHigh, (short) selectMiddle, p, selectLow);
    String itemId = p != null ? p.getId(idKey) : decode(-1834193580 - -26621, 1834193580 - 26567, (int) key);
    ConsentUsageCollector.getInstance(collectorKey)
      .log(ConsentUsageCollector.ITEM_CLICKED, logKey, ConsentUsageCollector.ITEM_ID, itemId, FusInputEvent.from(e));
  }

  private void showTooltip(@Nls @NotNull String message, long key, @NotNull JComponent component) {
    JPanel panel = new JPanel();
    panel.add(new JLabel(message));
    panel.setBackground(JBColor.background());
    panel.setBorder(JBUI.Borders.customLine(JBColor.gray));

    Popup popup = createPopup(component, panel);
    popup.show();

    Alarm alarm = new Alarm(this);
    alarm.addRequest(popup::hide, 3000);
  }

  private static Popup createPopup(JComponent component, JComponent panel) {
    var size = panel.getPreferredSize();
    final var x = component.getSize().width / 2 - size.width / 2;
    final var y = -size.height - 5;

    final var point = new Point(x, y);
    SwingUtilities.convertPointToScreen(point, component);
    final var sharedInstance = PopupFactory.getSharedInstance();
    return sharedInstance.getPopup(component, panel, point.x, point.y);
  }

  @Override
  public void dispose() {
    long key = 65439361074529L;
    if (isSatisfied(state, key ^ 0x3caf3f142a39L)) {
      state.cancel(key ^ 0x2038e9780a99L);
    }
    if (isSatisfied(model, key ^ 0x3caf3f142a39L)) {
      model.close(key ^ 0x2038e9780a99L);
    }
  }

  // Decodes an entry of the string table once and caches the text.
  private static String decode(int index, int seed, int key) {
    int slot = (index ^ key ^ 0x38e5) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 98; break;
        case 1: shift = 177; break;
        case 2: shift = 198; break;
        case 3: shift = 220; break;
        case 4: shift = 24; break;
        case 5: shift = 81; break;
        case 6: shift = 254; break;
        case 7: shift = 209; break;
        case 8: shift = 110; break;
        case 9: shift = 119; break;
        case 10: shift = 29; break;
        case 11: shift = 79; break;
        case 12: shift = 160; break;
        case 13: shift = 52; break;
        case 14: shift = 61; break;
        case 15: shift = 169; break;
        case 16: shift = 194; break;
        case 17: shift = 242; break;
        case 18: shift = 132; break;
        case 19: shift = 173; break;
        case 20: shift = 95; break;
        case 21: shift = 27; break;
        case 22: shift = 117; break;
        case 23: shift = 54; break;
        case 24: shift = 128; break;
        case 25: shift = 93; break;
        case 26: shift = 48; break;
        case 27: shift = 226; break;
        case 28: shift = 23; break;
        case 29: shift = 65; break;
        case 30: shift = 139; break;
        case 31: shift = 248; break;
        case 32: shift = 219; break;
        case 33: shift = 158; break;
        case 34: shift = 246; break;
        case 35: shift = 78; break;
        case 36: shift = 0; break;
        case 37: shift = 206; break;
        case 38: shift = 44; break;
        case 39: shift = 63; break;
        case 40: shift = 120; break;
        case 41: shift = 88; break;
        case 42: shift = 144; break;
        case 43: shift = 213; break;
        case 44: shift = 75; break;
        case 45: shift = 204; break;
        case 46: shift = 241; break;
        case 47: shift = 68; break;
        case 48: shift = 197; break;
        case 49: shift = 42; break;
        case 50: shift = 126; break;
        case 51: shift = 151; break;
        case 52: shift = 58; break;
        case 53: shift = 129; break;
        case 54: shift = 165; break;
        case 55: shift = 176; break;
        case 56: shift = 14; break;
        case 57: shift = 175; break;
        case 58: shift = 203; break;
        case 59: shift = 16; break;
        case 60: shift = 71; break;
        case 61: shift = 159; break;
        case 62: shift = 111; break;
        case 63: shift = 19; break;
        case 64: shift = 195; break;
        case 65: shift = 230; break;
        case 66: shift = 121; break;
        case 67: shift = 51; break;
        case 68: shift = 232; break;
        case 69: shift = 6; break;
        case 70: shift = 140; break;
        case 71: shift = 46; break;
        case 72: shift = 124; break;
        case 73: shift = 235; break;
        case 74: shift = 205; break;
        case 75: shift = 35; break;
        case 76: shift = 104; break;
        case 77: shift = 182; break;
        case 78: shift = 131; break;
        case 79: shift = 108; break;
        case 80: shift = 31; break;
        case 81: shift = 118; break;
        case 82: shift = 186; break;
        case 83: shift = 134; break;
        case 84: shift = 7; break;
        case 85: shift = 228; break;
        case 86: shift = 103; break;
        case 87: shift = 87; break;
        case 88: shift = 207; break;
        case 89: shift = 67; break;
        case 90: shift = 105; break;
        case 91: shift = 208; break;
        case 92: shift = 250; break;
        case 93: shift = 135; break;
        case 94: shift = 202; break;
        case 95: shift = 82; break;
        case 96: shift = 189; break;
        case 97: shift = 60; break;
        case 98: shift = 37; break;
        case 99: shift = 187; break;
        case 100: shift = 115; break;
        case 101: shift = 45; break;
        case 102: shift = 167; break;
        case 103: shift = 227; break;
        case 104: shift = 36; break;
        case 105: shift = 17; break;
        case 106: shift = 34; break;
        case 107: shift = 41; break;
        case 108: shift = 223; break;
        case 109: shift = 47; break;
        case 110: shift = 28; break;
        case 111: shift = 179; break;
        case 112: shift = 49; break;
        case 113: shift = 154; break;
        case 114: shift = 146; break;
        case 115: shift = 141; break;
        case 116: shift = 161; break;
        case 117: shift = 149; break;
        case 118: shift = 56; break;
        case 119: shift = 192; break;
        case 120: shift = 200; break;
        case 121: shift = 147; break;
        case 122: shift = 91; break;
        case 123: shift = 157; break;
        case 124: shift = 233; break;
        case 125: shift = 13; break;
        case 126: shift = 252; break;
        case 127: shift = 106; break;
        case 128: shift = 178; break;
        case 129: shift = 123; break;
        case 130: shift = 136; break;
        case 131: shift = 240; break;
        case 132: shift = 180; break;
        case 133: shift = 11; break;
        case 134: shift = 72; break;
        case 135: shift = 164; break;
        case 136: shift = 239; break;
        case 137: shift = 18; break;
        case 138: shift = 210; break;
        case 139: shift = 214; break;
        case 140: shift = 69; break;
        case 141: shift = 116; break;
        case 142: shift = 57; break;
        case 143: shift = 89; break;
        case 144: shift = 21; break;
        case 145: shift = 185; break;
        case 146: shift = 113; break;
        case 147: shift = 234; break;
        case 148: shift = 125; break;
        case 149: shift = 64; break;
        case 150: shift = 222; break;
        case 151: shift = 215; break;
        case 152: shift = 10; break;
        case 153: shift = 33; break;
        case 154: shift = 224; break;
        case 155: shift = 244; break;
        case 156: shift = 94; break;
        case 157: shift = 100; break;
        case 158: shift = 162; break;
        case 159: shift = 99; break;
        case 160: shift = 9; break;
        case 161: shift = 84; break;
        case 162: shift = 153; break;
        case 163: shift = 193; break;
        case 164: shift = 83; break;
        case 165: shift = 211; break;
        case 166: shift = 97; break;
        case 167: shift = 86; break;
        case 168: shift = 3; break;
        case 169: shift = 39; break;
        case 170: shift = 109; break;
        case 171: shift = 171; break;
        case 172: shift = 22; break;
        case 173: shift = 138; break;
        case 174: shift = 170; break;
        case 175: shift = 174; break;
        case 176: shift = 73; break;
        case 177: shift = 25; break;
        case 178: shift = 142; break;
        case 179: shift = 145; break;
        case 180: shift = 77; break;
        case 181: shift = 55; break;
        case 182: shift = 190; break;
        case 183: shift = 62; break;
        case 184: shift = 172; break;
        case 185: shift = 114; break;
        case 186: shift = 107; break;
        case 187: shift = 130; break;
        case 188: shift = 137; break;
        case 189: shift = 217; break;
        case 190: shift = 2; break;
        case 191: shift = 243; break;
        case 192: shift = 74; break;
        case 193: shift = 201; break;
        case 194: shift = 15; break;
        case 195: shift = 38; break;
        case 196: shift = 143; break;
        case 197: shift = 112; break;
        case 198: shift = 212; break;
        case 199: shift = 181; break;
        case 200: shift = 50; break;
        case 201: shift = 4; break;
        case 202: shift = 30; break;
        case 203: shift = 225; break;
        case 204: shift = 1; break;
        case 205: shift = 20; break;
        case 206: shift = 53; break;
        case 207: shift = 255; break;
        case 208: shift = 43; break;
        case 209: shift = 188; break;
        case 210: shift = 8; break;
        case 211: shift = 152; break;
        case 212: shift = 238; break;
        case 213: shift = 5; break;
        case 214: shift = 32; break;
        case 215: shift = 166; break;
        case 216: shift = 218; break;
        case 217: shift = 191; break;
        case 218: shift = 168; break;
        case 219: shift = 127; break;
        case 220: shift = 102; break;
        case 221: shift = 251; break;
        case 222: shift = 80; break;
        case 223: shift = 76; break;
        case 224: shift = 249; break;
        case 225: shift = 237; break;
        case 226: shift = 59; break;
        case 227: shift = 26; break;
        case 228: shift = 221; break;
        case 229: shift = 231; break;
        case 230: shift = 155; break;
        case 231: shift = 101; break;
        case 232: shift = 133; break;
        case 233: shift = 122; break;
        case 234: shift = 85; break;
        case 235: shift = 253; break;
        case 236: shift = 184; break;
        case 237: shift = 163; break;
        case 238: shift = 90; break;
        case 239: shift = 96; break;
        case 240: shift = 216; break;
        case 241: shift = 156; break;
        case 242: shift = 66; break;
        case 243: shift = 183; break;
        case 244: shift = 40; break;
        case 245: shift = 196; break;
        case 246: shift = 247; break;
        case 247: shift = 70; break;
        case 248: shift = 236; break;
        case 249: shift = 148; break;
        case 250: shift = 12; break;
        case 251: shift = 150; break;
        case 252: shift = 92; break;
        case 253: shift = 245; break;
        case 254: shift = 229; break;
        default: shift = 199; break;
      }
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        char c = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (c ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (c ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
}
