package com.intellij.ide.settings.panels;

import com.intellij.ide.settings.ViewOptions;
import com.intellij.ide.settings.model.LicenseOption;
import com.intellij.ide.confirm.ConnectionInfo;
import com.intellij.ide.confirm.ConsentState;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.actions.links.BrowserItem;
import com.intellij.ide.actions.links.CardEvent;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.jetbrains.codeWithMe.model.w;

class LicenseItemPanel extends BasePanel<BrowserItem> {

  @NotNull private final ConnectionInfo model;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Decodes the encoded string table.
  static {
    String[] strings = new String[38];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\u0006';
    int position = -1;
    int seed = 99;
    boolean secondBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 23;
            break;
          case 1:
            mask = 27;
            break;
          case 2:
            mask = 124;
            break;
          case 3:
            mask = 116;
            break;
          case 4:
            mask = 97;
            break;
          case 5:
            mask = 49;
            break;
          default:
            mask = 124;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += segmentLength) < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      data = "";
      dataLength = "".length();
      segmentLength = '\n';
      position = -1;
      seed = 102;
    }
    encodedStrings = strings;
    decodedStrings = new String[38];
  }

  private static int getGap() { return 8; }

  LicenseItemPanel(short keyHigh,
                   short keyMid,
                   @NotNull LicenseContext context,
                   int keyLow,
                   @NotNull BrowserItem item,
                   @NotNull ConnectionInfo connectionInfo) {
    super(item, ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x156ce3fe34e1L);
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    setLayout(new BorderLayout());
    model = connectionInfo;
    try {
      setBorder((Border) call(this, w.a(key ^ 0x12fea6451ab0L), w.d(1264185937727600385L, key)));
      Object[] listenerArgs = w.a(w.c(1225212196780804692L, key).get(null), key ^ 0x692dda027b3L,
                                  w.c(1229336546810941382L, key).get(null), (Consumer<Pair>) pair -> {
          try {
            long lambdaKey = 126289333430513L;
            long loadingKey = lambdaKey ^ 0x1693c08587c3L;
            long contentKey = lambdaKey ^ 0x35185565b7aaL;
            long singleKey = lambdaKey ^ 0x5b27edfe78f0L;
            long multipleKey = lambdaKey ^ 0x1ad2cb843973L;
            boolean flag = PanelFlags.isPrimaryEnabled();
            setBorder((Border) call(this, w.a(lambdaKey ^ 0x3f0b0b7a134L), w.d(-6192630462477857659L, lambdaKey)));
            CardEvent first = (CardEvent) pair.getFirst();
            ViewOptions options = (ViewOptions) pair.getSecond();
            if (!flag) {
              if (first == null
                  || (Boolean) call(first, w.a(lambdaKey ^ 0x5e58d7a2a12dL), w.d(-6160779007213634047L, lambdaKey))) {
                Object loading = call(null, w.a(first, (short) (loadingKey >>> 48), (short) (loadingKey << 16 >>> 48),
                                                (int) (loadingKey << 32 >>> 32)),
                                      w.d(-6192686856870763518L, lambdaKey));
                call(this, w.a(loading, contentKey), w.d(-6192468494244281672L, lambdaKey));
                return;
              }
            }
            List list = (List) call(first, w.a(lambdaKey ^ 0x66437c8cdbb1L), w.d(-6160512218970343784L, lambdaKey));
            if (!flag && list == null) {
              return;
            }
            int value = (Boolean) call(list, w.d(), w.d(-6238183161669134174L, lambdaKey)) ? 1 : 0;
            if (!flag) {
              if (value != 0) {
                Object empty = call(this, w.a(lambdaKey ^ 0x7fce4773cd3dL), w.d(-6192583455863961216L, lambdaKey));
                call(this, w.a(empty, contentKey), w.d(-6192468494244281672L, lambdaKey));
                return;
              }
              value = (Integer) call(list, w.d(), w.d(-6136376989183964791L, lambdaKey));
            }
            if (value == 1) {
              Object option = call(list, w.a(0), w.d(-6136323168125855729L, lambdaKey));
              Object single = call(this, w.a((short) (singleKey >>> 48), (LicenseOption) option,
                                             (short) (singleKey << 16 >>> 48), (int) (singleKey << 32 >>> 32), options),
                                   w.d(-6192879466100023914L, lambdaKey));
              call(this, w.a(single, contentKey), w.d(-6192468494244281672L, lambdaKey));
              if (!flag) {
                return;
              }
            }
            Object multiple = call(this, w.a(list, options, (short) (multipleKey >>> 48),
                                             (short) (multipleKey << 16 >>> 48), (int) (multipleKey << 32 >>> 32)),
                                   w.d(-6192982016973810667L, lambdaKey));
            call(this, w.a(multiple, contentKey), w.d(-6192468494244281672L, lambdaKey));
          }
          catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        });
      call(item, listenerArgs, w.d(1292363169302650841L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private Border createInsetsBorder(long key) {
    try {
      JBInsets insets = (JBInsets) call(this, w.a(key ^ 0x262cb7f2dc86L), w.d(776420716036879070L, key));
      Border border = JBUI.Borders.empty(insets);
      return border;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JBInsets createInsets(long key) {
    try {
      long sideKey = key ^ 0x5814fa841128L;
      int top = (Integer) call(null, w.d(), w.d(-2892101163775556474L, key));
      int scaledTop = JBUI.scale(top);
      int left = (Integer) call(this, w.a(sideKey), w.d(-2892906736500465220L, key));
      int right = (Integer) call(this, w.a(sideKey), w.d(-2892906736500465220L, key));
      return new JBInsets(scaledTop, left, 0, right);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private Border createPanelBorder(long key) {
    try {
      int padding = (Integer) call(this, w.a(key ^ 0xf2a34531a12L), w.d(-2531019037931394426L, key));
      int horizontal = padding - (Integer) call(null, w.d(), w.d(-2488194226903636199L, key));
      return JBUI.Borders.empty(4, horizontal, 8, horizontal);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static int getLabelGap() {
    return 16;
  }

  @Override
  void refresh(long key) {}

  private void setContent(@NotNull JComponent content, long key) {
    if (key < 0L) {
      return;
    }
    removeAll();
    add(content, decode(-1404939330 + -(char) -28705, -1404939330 + -(char) -31035, (int) key));
    revalidate();
    repaint();
  }

  @NotNull
  private static JComponent createActionRow(CardEvent cardEvent, short keyHigh, short keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long panelKey = key ^ 0xd3867e91243L;
      long borderKey = key ^ 0x5163043f3262L;
      long messageKey = key ^ 0x64ddd707b00cL;
      long linkKey = key ^ 0x2f695442ddd2L;
      JBPanel panel = (JBPanel) call(null, w.a((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48),
                                               (int) (panelKey << 32 >>> 32)),
                                     w.d(3289898893472253260L, key));
      JBEmptyBorder border = (JBEmptyBorder) call(null, w.a((short) (borderKey >>> 48), (short) (borderKey << 16 >>> 48),
                                                            (int) (borderKey << 32 >>> 32)),
                                                  w.d(3300574780407361632L, key));
      panel.setBorder(border);
      GroupLayout groupLayout = new GroupLayout(panel);
      panel.setLayout(groupLayout);

      GroupLayout.SequentialGroup horizontalGroup = groupLayout.createSequentialGroup();
      GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();
      groupLayout.setHorizontalGroup(horizontalGroup);
      groupLayout.setVerticalGroup(verticalGroup);

      String labelText = (String) call(null, w.a(decode(966903390 + 11609, -966903390 - 11155, (int) key), messageKey,
                                                 new Object[0]),
                                       w.d(3338882802049790015L, key));
      JLabel label = new JLabel(labelText);
      label.setIcon(AnimatedIcon.Default.INSTANCE);

      Object linkText = call(null, w.a(decode(966903390 + 11606, 966903390 + 5292, (int) key), messageKey,
                                       new Object[0]),
                             w.d(3338882802049790015L, key));
      ActionLink openComponent = (ActionLink) call(null, w.a(linkText, (short) (linkKey >>> 48), (ActionListener) event -> {
        try {
          long lambdaKey = 129734929278801L;
          call(cardEvent, w.a(lambdaKey ^ 0x76988771d7a2L), w.d(-1994497025595633367L, lambdaKey));
        }
        catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }, (short) (linkKey << 16 >>> 48), (int) (linkKey << 32 >>> 32)), w.d(3283863496219842133L, key));

      horizontalGroup
        .addComponent(label)
        .addGap(JBUI.scale(16))
        .addComponent(openComponent)
        .addGap(0, 0, 32767);

      verticalGroup
        .addGroup(
          groupLayout
            .createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(label)
            .addComponent(openComponent)
        ).addGap(0, 0, 32767);

      return panel;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private static JBEmptyBorder createSectionBorder(short keyHigh, short keyMid, int keyLow) {
    return JBUI.Borders.empty(15, 0, 18, 0);
  }

  @NotNull
  private JComponent createFooter(long key) {
    try {
      long rowKey = key ^ 0x1fbf35b7b82cL;
      long buttonsKey = key ^ 0x69780a8491f0L;
      long messageKey = key ^ 0xd8050f1faf2L;
      boolean isModern = PanelFlags.isPrimaryEnabled();
      BrowserItem item = (BrowserItem) w.c(7445783688717220963L, key).get(this);
      Object found = call(item, w.a(w.c(7474930062521053069L, key).get(null), key ^ 0x63f97eb5228L),
                          w.d(7469477906819465765L, key));
      CardEvent cardEvent = (CardEvent) found;

      Object consentValue = cardEvent;
      if (!isModern) {
        consentValue = cardEvent == null
                       ? null
                       : call(cardEvent, w.a(key ^ 0x198d3bff168cL), w.d(7474859414019799973L, key));
      }
      ConsentState consent = (ConsentState) consentValue;

      Object textValue = consent;
      if (key > 0L) {
        textValue = isModern || consent != null
                    ? call(consent, w.a(key ^ 0x3beffa764ddaL), w.d(7476548089422632406L, key))
                    : null;
      }
      String text = (String) textValue;

      JLabel maxLabel = new JLabel((String) call(null, w.a(decode(-1101512280 + -(char) -30627, 1101512280 + 26898,
                                                                  (int) key), messageKey, new Object[]{}),
                                                 w.d(7253171901657316033L, key)));
      Object acceptText = call(null, w.a(decode(-1101512280 + -(char) -30628, -1101512280 + -(char) -20183, (int) key),
                                         messageKey, new Object[0]),
                               w.d(7253171901657316033L, key));
      JButton acceptButton = (JButton) call(null, w.a(acceptText, key ^ 0x2f83a181b00eL,
                                                      w.c(7446408895250337650L, key).get(this)),
                                            w.d(7452663649470044918L, key));
      acceptButton.addActionListener(event -> {
        try {
          long lambdaKey = 17224241261504L;
          long actionKey = lambdaKey ^ 0x725813adfb8fL;
          BrowserItem current = (BrowserItem) w.c(2979340510965232239L, lambdaKey).get(this);
          call(current, w.a(actionKey), w.d(2936526006094233762L, lambdaKey));
        }
        catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
      call(this, w.a(key ^ 0x5f70743ed127L, acceptButton), w.d(7452236713975832540L, key));
      call(this, w.a(key ^ 0x406bbe65fc45L, acceptButton), w.d(7436559585278461612L, key));

      JComponent[] components = new JComponent[3];
      components[0] = acceptButton;
      components[1] = (JButton) call(this, w.a(key ^ 0x43cd29b3450aL), w.d(7437558930851191552L, key));
      components[2] = (JComponent) call(this, w.a((short) (rowKey >>> 48), (short) (rowKey << 16 >>> 48),
                                                  (int) (rowKey << 32 >>> 32)),
                                        w.d(7435521073490328907L, key));
      Object buttons = call(null, w.a((short) (buttonsKey >>> 48), (short) (buttonsKey << 16 >>> 48),
                                      (int) (buttonsKey << 32 >>> 32), components),
                            w.d(7452263319408482752L, key));
      return (JComponent) call(null, w.a(maxLabel, buttons, key ^ 0x4d3053a61a55L), w.d(7435618321962971224L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JComponent createHeaderRow(short keyHigh, @NotNull LicenseOption option, short keyMid, int keyLow,
                                     @Nullable ViewOptions options) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long builderKey = key ^ 0x24ec2b772fcfL;
      long linkKey = key ^ 0x3b569f3a0de1L;
      long buttonsKey = key ^ 0x4d91a009243dL;

      OptionViewBuilder builder = (OptionViewBuilder) call(this, w.a((short) (builderKey >>> 48),
                                                                     (short) (builderKey << 16 >>> 48), options,
                                                                     (int) (builderKey << 32 >>> 32)),
                                                           w.d(-3243159278907927496L, key));

      JBBox headerBox = JBBox.createHorizontalBox();
      JComponent textPanel = (JComponent) call(builder, w.a(option, key ^ 0x747b82bdd616L, false),
                                               w.d(-3242329724874987717L, key));
      headerBox.add(textPanel);
      headerBox.add(Box.createHorizontalGlue());

      JComponent[] components = new JComponent[3];
      components[0] = (JButton) call(this, w.a((Supplier<LicenseOption>) () -> option, key ^ 0x315ccc064c0bL),
                                     w.d(-3243711769161638594L, key));
      components[1] = (JButton) call(this, w.a(key ^ 0x6724833ef0c7L), w.d(-3244104003651965235L, key));
      components[2] = (JComponent) call(this, w.a((short) (linkKey >>> 48), (short) (linkKey << 16 >>> 48),
                                                  (int) (linkKey << 32 >>> 32)),
                                        w.d(-3243326287684581242L, key));
      Object buttons = call(null, w.a((short) (buttonsKey >>> 48), (short) (buttonsKey << 16 >>> 48),
                                      (int) (buttonsKey << 32 >>> 32), components),
                            w.d(-3267670591267034099L, key));
      return (JComponent) call(null, w.a(headerBox, buttons, key ^ 0x69d9f92baf98L), w.d(-3243229867353799275L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private OptionViewBuilder createModel(short keyHigh, short keyMid, @Nullable ViewOptions options, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      OptionViewBuilder builder = new OptionViewBuilder(key ^ 0x664900a609d8L,
                                                        (ConnectionInfo) w.c(-230673536788163338L, key).get(this));
      Object configured = call(builder, w.a(options, key ^ 0x5ca4b7ced1f5L), w.d(-230804130942784665L, key));
      Object prepared = call(configured, w.a(key ^ 0x6de4026e6901L), w.d(-230665302424163082L, key));
      return (OptionViewBuilder) call(prepared, w.a(key ^ 0x44ec0a27338L), w.d(-230587501130996431L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JComponent createRadioGroup(@NotNull List list, @Nullable ViewOptions options, short keyHigh, short keyMid,
                                      int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long builderKey = key ^ 0x65190d0d6e4cL;
      long prepareKey = key ^ 0x3a0579191c0eL;
      long panelKey = key ^ 0x1796ce8acf3L;
      long rowKey = key ^ 0x531337c5b475L;
      long linkKey = key ^ 0x7aa3b9404c62L;
      long buttonsKey = key ^ 0xc64867365beL;
      long scrollKey = key ^ 0x2422c5579958L;
      long sectionKey = key ^ 0x381fc0c5dac1L;
      boolean modernUiEnabled = PanelFlags.isSecondaryEnabled();

      Object created = call(this, w.a((short) (builderKey >>> 48), (short) (builderKey << 16 >>> 48), options,
                                      (int) (builderKey << 32 >>> 32)),
                            w.d(-7818607236186106437L, key));
      OptionViewBuilder builder = (OptionViewBuilder) call(created, w.a((short) (prepareKey >>> 48),
                                                                        (short) (prepareKey << 16 >>> 48),
                                                                        (int) (prepareKey << 32 >>> 32)),
                                                           w.d(-7818462070500330790L, key));

      JBPanel rowPanel = (JBPanel) call(null, w.a((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48),
                                                  (int) (panelKey << 32 >>> 32)),
                                        w.d(-7847489511786480644L, key));
      GroupLayout groupLayout = new GroupLayout(rowPanel);
      rowPanel.setLayout(groupLayout);
      GroupLayout.ParallelGroup parallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
      groupLayout.setHorizontalGroup(parallelGroup);
      groupLayout.setVerticalGroup(sequentialGroup);

      ButtonGroup buttonGroup = new ButtonGroup();
      AtomicReference<LicenseOption> selectedModel = new AtomicReference<>();
      int index = 0;
      // Adds one radio button per option; the first one starts selected.
      rows:
      while (true) {
        int size = (Integer) call(list, w.d(), w.d(-7808063690832662278L, key));
        boolean finished = index >= size;
        while (true) {
          if (!finished) {
            LicenseOption option = (LicenseOption) call(list, w.a(index), w.d(-7807979214612733572L, key));
            int gap = (Integer) call(null, w.d(), w.d(-7818281631200931623L, key));
            sequentialGroup.addGap(JBUI.scale(gap));
            Object row = call(builder, w.a(option, (short) (rowKey >>> 48), (short) (rowKey << 16 >>> 48), groupLayout,
                                           parallelGroup, sequentialGroup, (int) (rowKey << 32 >>> 32), false),
                              w.d(-7820020675721189892L, key));
            JRadioButton radioButton = (JRadioButton) call(null, w.a(row), w.d(-7853560560696849214L, key));
            buttonGroup.add(radioButton);
            if (keyLow < 0 && modernUiEnabled) {
              if (index == 0) {
                radioButton.setSelected(true);
                call(selectedModel, w.a(option), w.d(-8049993320659962731L, key));
              }
              radioButton.addActionListener(event -> {
                try {
                  long lambdaKey = 11446655812643L;
                  call(selectedModel, w.a(option), w.d(-8797271843337756364L, lambdaKey));
                }
                catch (Throwable thrown) {
                  throw rethrow(thrown);
                }
              });
              int gapAfter = (Integer) call(null, w.d(), w.d(-7818281631200931623L, key));
              sequentialGroup.addGap(JBUI.scale(gapAfter));
              index++;
            }
            if (modernUiEnabled) {
              continue rows;
            }
            finished = true;
            continue;
          }
          if (keyMid <= 0) {
            finished = false;
            continue;
          }
          break rows;
        }
      }

      JComponent[] components = new JComponent[3];
      call(null, w.a(selectedModel), w.d(-7853560560696849214L, key));
      components[0] = (JButton) call(this, w.a((Supplier<LicenseOption>) () -> selectedModel.get(), key ^ 0x70a9ea7c0d88L),
                                     w.d(-7818454966268879683L, key));
      components[1] = (JButton) call(this, w.a(key ^ 0x26d1a544b144L), w.d(-7819971417107288242L, key));
      components[2] = (JComponent) call(this, w.a((short) (linkKey >>> 48), (short) (linkKey << 16 >>> 48),
                                                  (int) (linkKey << 32 >>> 32)),
                                        w.d(-7818774408043591419L, key));
      JComponent buttonStack = (JComponent) call(null, w.a((short) (buttonsKey >>> 48), (short) (buttonsKey << 16 >>> 48),
                                                           (int) (buttonsKey << 32 >>> 32), components),
                                                 w.d(-7843679429326541426L, key));
      Object scrollPane = call(null, w.a((short) (scrollKey >>> 48), (short) (scrollKey << 16 >>> 48), rowPanel,
                                         (int) (scrollKey << 32 >>> 32)),
                               w.d(-7820152549006809849L, key));
      Object section = call(this, w.a((short) (sectionKey >>> 48), scrollPane, (short) (sectionKey << 16 >>> 48),
                                      (int) (sectionKey << 32 >>> 32), buttonStack),
                            w.d(-7818327020946876202L, key));
      return (JComponent) call(null, w.a(section, buttonStack, key ^ 0x282cdf51ee1bL), w.d(-7818536564240497642L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JComponent createScrollSection(short keyHigh, @NotNull JScrollPane pane, short keyMid, int keyLow,
                                         @NotNull JComponent component) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long panelKey = key ^ 0x3966ac2d7632L;
      long separatorKey = key ^ 0x6546f087071L;
      int flag = PanelFlags.isSecondaryEnabled() ? 1 : 0;

      Object created = flag == 0 ? pane : component;
      if (keyMid > 0) {
        created = call(null, w.a((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48),
                                 (int) (panelKey << 32 >>> 32)),
                       w.d(5321325950533181757L, key));
      }
      JBPanel panel = (JBPanel) created;
      GroupLayout groupLayout = new GroupLayout(panel);
      panel.setLayout(groupLayout);
      GroupLayout.ParallelGroup hGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
      GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();
      groupLayout.setHorizontalGroup(hGroup);
      groupLayout.setVerticalGroup(vGroup);

      JScrollBar scrollBar = pane.getVerticalScrollBar();
      JSeparator separator = (JSeparator) call(null, w.a((short) (separatorKey >>> 48), (short) (separatorKey << 16 >>> 48),
                                                         (int) (separatorKey << 32 >>> 32), scrollBar.isVisible()),
                                               w.d(5207195931364671625L, key));
      JSeparator anotherSeparator = (JSeparator) call(null, w.a((short) (separatorKey >>> 48),
                                                                (short) (separatorKey << 16 >>> 48),
                                                                (int) (separatorKey << 32 >>> 32), scrollBar.isVisible()),
                                                      w.d(5207195931364671625L, key));
      final int size = JBUI.scale(1);
      int contentTop = (Integer) call(null, w.d(), w.d(5322469989749267078L, key));
      int listTop = (Integer) call(null, w.d(), w.d(5313924683086383640L, key));
      JBEmptyBorder abovePaddingBorder = JBUI.Borders.emptyTop(contentTop - listTop);

      Object borderValue = scrollBar;
      if (keyMid > 0) {
        borderValue = scrollBar.isVisible()
                      ? call(this, w.a(key ^ 0x502fc2d3953aL), w.d(5206733651382750767L, key))
                      : call(this, w.a(key ^ 0x213dbbf64286L), w.d(5313536908733673271L, key));
      }
      setBorder((Border) borderValue);

      JBEmptyBorder compactBorder = scrollBar.isVisible() ? abovePaddingBorder : null;
      call(null, w.a(pane, key ^ 0x3b3ee3bafd60L, compactBorder), w.d(5206973791569277898L, key));

      int paneTop = scrollBar.isVisible() ? 1 : 0;
      int paneSide = flag;
      JBEmptyBorder paneBorder;
      if (keyHigh >= 0 && paneSide != 0 && paneTop == 0) {
        paneBorder = null;
      }
      else {
        if (keyHigh >= 0) {
          if (paneSide != 0) {
            paneTop = 0;
          }
          paneSide = (Integer) call(null, w.d(), w.d(5206856779457671715L, key));
        }
        paneBorder = JBUI.Borders.empty(paneTop, paneSide);
      }
      pane.setBorder(paneBorder);

      int componentTop = scrollBar.isVisible() ? 1 : 0;
      int componentSide = flag;
      JBEmptyBorder paddedBorder;
      if (keyLow >= 0 && componentSide != 0 && componentTop == 0) {
        paddedBorder = null;
      }
      else {
        if (keyLow >= 0) {
          if (componentSide != 0) {
            componentTop = 0;
          }
          componentSide = (Integer) call(null, w.d(), w.d(5206856779457671715L, key));
        }
        paddedBorder = JBUI.Borders.empty(componentTop, componentSide);
      }
      component.setBorder(paddedBorder);

      scrollBar.addComponentListener(new LicenseResizeListener(this, separator, anotherSeparator, pane,
                                                               abovePaddingBorder, component));
      hGroup
        .addComponent(separator)
        .addComponent(pane, -1, -1, 32767)
        .addComponent(anotherSeparator);
      vGroup
        .addComponent(separator, size, size, size)
        .addComponent(pane)
        .addComponent(anotherSeparator, size, size, size);
      return panel;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  static void applyViewBorder(@NotNull JScrollPane pane, long key, @Nullable Border border) {
    boolean flag = PanelFlags.isPrimaryEnabled();
    Component view = flag
                     ? pane
                     : pane.getViewport().getView();
    if (!flag && !(view instanceof JComponent)) {
      return;
    }
    ((JComponent) view).setBorder(border);
  }

  @NotNull
  static JSeparator createSeparator(short keyHigh, short keyMid, int keyLow, boolean visible) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      boolean flag = PanelFlags.isSecondaryEnabled();
      final JSeparator separatorComponent = new JSeparator(0);
      separatorComponent.setBackground(JBUI.CurrentTheme.LicenseDialog.LicenseList.getSeparatorColor());
      separatorComponent.setVisible(visible);
      if (flag) {
        separatorComponent.setOpaque(true);
        return separatorComponent;
      }
      call(null, w.a(1), w.d(4165373767019801049L, key));
      return separatorComponent;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private static JComponent createStackedPanel(@NotNull JComponent top, @NotNull JComponent bottom, long key) {
    try {
      long panelKey = key ^ 0x2955b3b942e8L;
      boolean flag = PanelFlags.isPrimaryEnabled();
      Object created = flag ? top : bottom;
      if (key >= 0L) {
        created = call(null, w.a((short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48),
                                 (int) (panelKey << 32 >>> 32)),
                       w.d(9008102989814896103L, key));
      }
      JBPanel panel = (JBPanel) created;
      GroupLayout stackLayout = new GroupLayout(panel);
      panel.setLayout(stackLayout);
      GroupLayout.ParallelGroup first = stackLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup second = stackLayout.createSequentialGroup();
      stackLayout.setHorizontalGroup(first);
      stackLayout.setVerticalGroup(second);

      first.addComponent(top)
        .addComponent(bottom);

      if (key >= 0L) {
        second.addComponent(top, -1, -1, -2)
          .addGap(JBUI.scale(16))
          .addComponent(bottom, -1, -1, -2);
        if (!flag && !(top instanceof JScrollPane)) {
          second.addGap(0, 0, 32767);
        }
      }
      return panel;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JButton createButton(@NotNull Supplier supplier, long key) {
    try {
      Object buttonText = call(null, w.a(decode(-656660700 - -6503, 656660700 - 6493, (int) key), key ^ 0x1835367a0334L,
                                         new Object[0]),
                               w.d(-7102628653314669817L, key));
      JButton button = (JButton) call(this, w.a(key ^ 0x27ba5a9cfc2aL, buttonText, (Runnable) () -> {
        try {
          long lambdaKey = 38524244930227L;
          long acceptKey = lambdaKey ^ 0x53c261af35afL;
          BrowserItem item = (BrowserItem) w.c(3182798962749110044L, lambdaKey).get(this);
          Object selected = call(supplier, w.d(), w.d(3401132267517723569L, lambdaKey));
          call(item, w.a(acceptKey, (LicenseOption) selected), w.d(3293058688939809518L, lambdaKey));
        }
        catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }), w.d(-6986730737002098504L, key));
      call(this, w.a(key ^ 0x55ded8ee0583L, button), w.d(-6992434083376169110L, key));
      return button;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JComponent createLink(short keyHigh, short keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long linkKey = key ^ 0x598be6032f00L;
      Object labelText = call(null, w.a(decode(-1948224480 - 29374, -1948224480 - 9426, (int) key),
                                        key ^ 0x123f654642deL, new Object[0]),
                              w.d(-2556796825980419347L, key));
      ActionLink linkComponent = (ActionLink) call(null, w.a(labelText, (short) (linkKey >>> 48), (ActionListener) event -> {
        try {
          long lambdaKey = 113079936168156L;
          long actionKey = lambdaKey ^ 0x5ad07227c9d7L;
          BrowserItem item = (BrowserItem) w.c(3622256511153498483L, lambdaKey).get(this);
          call(item, w.a(actionKey), w.d(3627823808958153189L, lambdaKey));
        }
        catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }, (short) (linkKey << 16 >>> 48), (int) (linkKey << 32 >>> 32)), w.d(-2359650283038989177L, key));
      return linkComponent;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Invokes the method and rethrows the exception thrown by the invoked method itself.
  private static Object call(Object target, Object[] args, Method method) throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  // Decodes an entry of the string table once and caches it.
  private static String decode(int index, int mask, int seed) {
    int slot = (index ^ seed ^ 0xffffdc84) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 150; break;
        case 1: shift = 4; break;
        case 2: shift = 173; break;
        case 3: shift = 0; break;
        case 4: shift = 24; break;
        case 5: shift = 153; break;
        case 6: shift = 103; break;
        case 7: shift = 211; break;
        case 8: shift = 127; break;
        case 9: shift = 226; break;
        case 10: shift = 171; break;
        case 11: shift = 244; break;
        case 12: shift = 10; break;
        case 13: shift = 95; break;
        case 14: shift = 81; break;
        case 15: shift = 234; break;
        case 16: shift = 78; break;
        case 17: shift = 117; break;
        case 18: shift = 148; break;
        case 19: shift = 176; break;
        case 20: shift = 46; break;
        case 21: shift = 175; break;
        case 22: shift = 233; break;
        case 23: shift = 63; break;
        case 24: shift = 71; break;
        case 25: shift = 93; break;
        case 26: shift = 12; break;
        case 27: shift = 110; break;
        case 28: shift = 253; break;
        case 29: shift = 147; break;
        case 30: shift = 251; break;
        case 31: shift = 64; break;
        case 32: shift = 203; break;
        case 33: shift = 212; break;
        case 34: shift = 151; break;
        case 35: shift = 190; break;
        case 36: shift = 185; break;
        case 37: shift = 157; break;
        case 38: shift = 70; break;
        case 39: shift = 191; break;
        case 40: shift = 160; break;
        case 41: shift = 210; break;
        case 42: shift = 47; break;
        case 43: shift = 229; break;
        case 44: shift = 39; break;
        case 45: shift = 83; break;
        case 46: shift = 122; break;
        case 47: shift = 155; break;
        case 48: shift = 98; break;
        case 49: shift = 159; break;
        case 50: shift = 56; break;
        case 51: shift = 41; break;
        case 52: shift = 6; break;
        case 53: shift = 114; break;
        case 54: shift = 254; break;
        case 55: shift = 120; break;
        case 56: shift = 161; break;
        case 57: shift = 101; break;
        case 58: shift = 28; break;
        case 59: shift = 68; break;
        case 60: shift = 37; break;
        case 61: shift = 238; break;
        case 62: shift = 152; break;
        case 63: shift = 136; break;
        case 64: shift = 22; break;
        case 65: shift = 23; break;
        case 66: shift = 119; break;
        case 67: shift = 217; break;
        case 68: shift = 166; break;
        case 69: shift = 19; break;
        case 70: shift = 255; break;
        case 71: shift = 219; break;
        case 72: shift = 92; break;
        case 73: shift = 186; break;
        case 74: shift = 67; break;
        case 75: shift = 248; break;
        case 76: shift = 85; break;
        case 77: shift = 167; break;
        case 78: shift = 158; break;
        case 79: shift = 102; break;
        case 80: shift = 252; break;
        case 81: shift = 53; break;
        case 82: shift = 45; break;
        case 83: shift = 113; break;
        case 84: shift = 178; break;
        case 85: shift = 2; break;
        case 86: shift = 227; break;
        case 87: shift = 144; break;
        case 88: shift = 245; break;
        case 89: shift = 130; break;
        case 90: shift = 179; break;
        case 91: shift = 42; break;
        case 92: shift = 5; break;
        case 93: shift = 202; break;
        case 94: shift = 135; break;
        case 95: shift = 188; break;
        case 96: shift = 38; break;
        case 97: shift = 243; break;
        case 98: shift = 96; break;
        case 99: shift = 106; break;
        case 100: shift = 54; break;
        case 101: shift = 154; break;
        case 102: shift = 204; break;
        case 103: shift = 74; break;
        case 104: shift = 195; break;
        case 105: shift = 99; break;
        case 106: shift = 125; break;
        case 107: shift = 21; break;
        case 108: shift = 77; break;
        case 109: shift = 97; break;
        case 110: shift = 164; break;
        case 111: shift = 29; break;
        case 112: shift = 84; break;
        case 113: shift = 140; break;
        case 114: shift = 141; break;
        case 115: shift = 72; break;
        case 116: shift = 7; break;
        case 117: shift = 189; break;
        case 118: shift = 109; break;
        case 119: shift = 104; break;
        case 120: shift = 220; break;
        case 121: shift = 182; break;
        case 122: shift = 100; break;
        case 123: shift = 13; break;
        case 124: shift = 172; break;
        case 125: shift = 213; break;
        case 126: shift = 50; break;
        case 127: shift = 142; break;
        case 128: shift = 32; break;
        case 129: shift = 133; break;
        case 130: shift = 36; break;
        case 131: shift = 79; break;
        case 132: shift = 48; break;
        case 133: shift = 55; break;
        case 134: shift = 88; break;
        case 135: shift = 51; break;
        case 136: shift = 187; break;
        case 137: shift = 139; break;
        case 138: shift = 52; break;
        case 139: shift = 239; break;
        case 140: shift = 43; break;
        case 141: shift = 105; break;
        case 142: shift = 1; break;
        case 143: shift = 145; break;
        case 144: shift = 216; break;
        case 145: shift = 194; break;
        case 146: shift = 86; break;
        case 147: shift = 156; break;
        case 148: shift = 165; break;
        case 149: shift = 116; break;
        case 150: shift = 180; break;
        case 151: shift = 247; break;
        case 152: shift = 57; break;
        case 153: shift = 128; break;
        case 154: shift = 73; break;
        case 155: shift = 240; break;
        case 156: shift = 200; break;
        case 157: shift = 112; break;
        case 158: shift = 69; break;
        case 159: shift = 246; break;
        case 160: shift = 124; break;
        case 161: shift = 221; break;
        case 162: shift = 183; break;
        case 163: shift = 11; break;
        case 164: shift = 15; break;
        case 165: shift = 34; break;
        case 166: shift = 91; break;
        case 167: shift = 82; break;
        case 168: shift = 121; break;
        case 169: shift = 193; break;
        case 170: shift = 163; break;
        case 171: shift = 192; break;
        case 172: shift = 3; break;
        case 173: shift = 250; break;
        case 174: shift = 235; break;
        case 175: shift = 108; break;
        case 176: shift = 177; break;
        case 177: shift = 162; break;
        case 178: shift = 18; break;
        case 179: shift = 214; break;
        case 180: shift = 17; break;
        case 181: shift = 94; break;
        case 182: shift = 134; break;
        case 183: shift = 138; break;
        case 184: shift = 49; break;
        case 185: shift = 76; break;
        case 186: shift = 236; break;
        case 187: shift = 111; break;
        case 188: shift = 174; break;
        case 189: shift = 89; break;
        case 190: shift = 59; break;
        case 191: shift = 223; break;
        case 192: shift = 242; break;
        case 193: shift = 118; break;
        case 194: shift = 44; break;
        case 195: shift = 75; break;
        case 196: shift = 199; break;
        case 197: shift = 198; break;
        case 198: shift = 16; break;
        case 199: shift = 60; break;
        case 200: shift = 241; break;
        case 201: shift = 225; break;
        case 202: shift = 40; break;
        case 203: shift = 58; break;
        case 204: shift = 20; break;
        case 205: shift = 149; break;
        case 206: shift = 215; break;
        case 207: shift = 201; break;
        case 208: shift = 62; break;
        case 209: shift = 27; break;
        case 210: shift = 218; break;
        case 211: shift = 208; break;
        case 212: shift = 30; break;
        case 213: shift = 80; break;
        case 214: shift = 90; break;
        case 215: shift = 61; break;
        case 216: shift = 26; break;
        case 217: shift = 14; break;
        case 218: shift = 131; break;
        case 219: shift = 35; break;
        case 220: shift = 231; break;
        case 221: shift = 230; break;
        case 222: shift = 207; break;
        case 223: shift = 222; break;
        case 224: shift = 87; break;
        case 225: shift = 170; break;
        case 226: shift = 197; break;
        case 227: shift = 181; break;
        case 228: shift = 137; break;
        case 229: shift = 126; break;
        case 230: shift = 33; break;
        case 231: shift = 132; break;
        case 232: shift = 249; break;
        case 233: shift = 205; break;
        case 234: shift = 196; break;
        case 235: shift = 184; break;
        case 236: shift = 8; break;
        case 237: shift = 143; break;
        case 238: shift = 107; break;
        case 239: shift = 224; break;
        case 240: shift = 206; break;
        case 241: shift = 209; break;
        case 242: shift = 169; break;
        case 243: shift = 232; break;
        case 244: shift = 129; break;
        case 245: shift = 146; break;
        case 246: shift = 25; break;
        case 247: shift = 237; break;
        case 248: shift = 31; break;
        case 249: shift = 115; break;
        case 250: shift = 168; break;
        case 251: shift = 65; break;
        case 252: shift = 228; break;
        case 253: shift = 9; break;
        case 254: shift = 66; break;
        default: shift = 123; break;
      }
      int mixed = mask ^ seed;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
