/*
 * Builds a Swing panel that, for qualifying action contexts, offers a subscription check box, a
 * tips check box and a collapsible details area, and later reports which boxes the user ticked.
 * The constructor decides from the context and the application info whether the panel is filled at
 * all and whether the subscription row appears. It records those decisions in flags that the query
 * methods and collectTips consult, so a box that was never added never counts as selected. Bundle
 * message keys, the styling tag name, the color name and the collected entries come from a static
 * string table. The static initializer unpacks that table into segments, and decode turns one
 * segment into a string on first use. Most methods take a 64-bit key, sometimes split into two
 * shorts and an int, and derive sub-keys from it by XOR with fixed constants.
 */
package com.intellij.ide.confirm;

import com.intellij.icons.AllIcons;
import com.intellij.ide.subscription.ActionContext;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBBox;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A panel whose constructor returns early has no children, and it answers isSubscriptionChecked
 * and isTipsSelected with false and collectTips with null.
 */
class SubscriptionPanel extends JPanel {
  /**
   * Both boxes are created on every constructor path, even when they are never added, so the final
   * fields are always assigned and the query methods can read them without null checks.
   */
  private final JCheckBox tipsBox;
  private final JCheckBox subscribeBox;
  /**
   * True only after subscribeBox was added to the panel; isSubscriptionChecked consults it before
   * reading the box.
   */
  private boolean subscribed;
  /**
   * True only after tipsBox was added, which happens for every qualifying context.
   */
  private boolean tipsShown;

  /**
   * Set once the context qualifies; while it is false, collectTips returns null.
   */
  private boolean showLinks;

  /**
   * Run in registration order each time the arrow label toggles the details pane; a listener added
   * twice runs twice.
   */
  private final List<Runnable> toggleListeners = new ArrayList<>();

  /**
   * The context decides both whether the panel fills and which action name the subscription box
   * shows.
   */
  SubscriptionPanel(ActionNameResolver actionNameResolver, long key, ActionContext context) {
    super(new GridBagLayout());
    // keys handed on to the called methods are derived from the caller's key
    long messageKey = key ^ 0x2c57f8586113L;
    long closeActionKey = key ^ 0x3ff5f0c751d9L;
    long trackKey = key ^ 0x10e0f27eee38L;
    // paneKey goes to both HTML panes below and labelKey to the expandable label, each split into
    // three parts before the call.
    long paneKey = key ^ 0x673f0e8655e7L;
    long labelKey = key ^ 0x40dca5e3c751L;

    // The subscription label passes the resolved action name as a message argument, and decode
    // receives the caller key truncated to int, so the key's low 32 bits take part in choosing the
    // table slot.
    subscribeBox = new JCheckBox(SubscriptionBundle.message(decode(-385739010 - 23157, 385739010 + 29044, (int) key),
                                                            messageKey, actionNameResolver.fetchName(context)));
    // Both boxes are built before the qualification checks because the final fields must be
    // assigned on every path, including the early returns below.
    tipsBox = new JCheckBox(SubscriptionBundle.message(decode(-385739010 - 23156, -385739010 - 14501, (int) key),
                                                       messageKey));

    // the panel stays empty unless the context qualifies
    boolean subscriptionTipsAvailable = true;
    // For the close-project context the application info decides: with no subscription form id the
    // panel stays empty, otherwise its tips flag decides whether the subscription row is shown.
    if (context.equals(actionNameResolver.getCloseProjectAction(closeActionKey))) {
      ApplicationInfoEx appInfo = getApplicationInfoEx();
      if (appInfo.getSubscriptionFormId() == null) {
        return;
      }
      subscriptionTipsAvailable = appInfo.areSubscriptionTipsAvailable();
    }
    else if (!actionNameResolver.enableDontTrackMe(trackKey, context)) {
      // Any other context qualifies only when enableDontTrackMe returns true; otherwise showLinks
      // stays false.
      return;
    }
    // Reached only by qualifying contexts; from here on collectTips returns a list instead of
    // null.
    showLinks = true;

    // Shared constraints: every row anchors top-left, takes full horizontal weight and stretches
    // across the panel width.
    GridBag bag = new GridBag()
      .setDefaultAnchor(GridBagConstraints.NORTHWEST)
      .setDefaultWeightX(1.0)
      .setDefaultFill(GridBagConstraints.HORIZONTAL);

    // When subscription tips are unavailable the subscription row is skipped and subscribed stays
    // false, so isSubscriptionChecked reports false even though the box exists.
    if (subscriptionTipsAvailable) {
      add(subscribeBox, bag.nextLine()
        .insetBottom(15));
      subscribed = true;
    }
    // The tips box is added for every qualifying context, so it becomes the first row when the
    // subscription row is skipped.
    add(tipsBox, bag.nextLine());
    tipsShown = true;

    // The pane key is split into its top 16 bits, its next 16 bits and its low 32 bits, and
    // createHtmlPane puts them back together unchanged: for example, 0x0001000200000003 splits
    // into 1, 2 and 3.
    JEditorPane detailsPane = createHtmlPane((short) (paneKey >>> 48),
                                             SubscriptionBundle.message(decode(-385739010 - 23155, 385739010 + 19533, (int) key), messageKey),
                                             (short) (paneKey << 16 >>> 48), (int) (paneKey << 32 >>> 32));

    // Links inside the details text go to BrowserHyperlinkListener; the pane starts hidden and
    // becomes visible only through the toggles.
    detailsPane.addHyperlinkListener(new BrowserHyperlinkListener());
    detailsPane.setVisible(false);

    // A mutable holder is needed because the lambda below may capture only effectively final
    // locals, and the same flag is shared with the link's HyperlinkToggleListener so both controls
    // see one state.
    AtomicBoolean detailsVisible = new AtomicBoolean(false);
    JEditorPane detailsLink = createHtmlPane((short) (paneKey >>> 48),
                                             SubscriptionBundle.message(decode(-385739010 - 23154, -385739010 - 27968, (int) key), messageKey),
                                             (short) (paneKey << 16 >>> 48), (int) (paneKey << 32 >>> 32));
    // The link pane's listener gets this panel, the shared flag and the details pane, so it works
    // on the same state as the arrow label.
    detailsLink.addHyperlinkListener(new HyperlinkToggleListener(this, detailsVisible, detailsPane));
    detailsLink.setFont(JBUI.Fonts.smallFont());

    // The arrow label uses no text, only the down-arrow icon, and its key is split the same way as
    // the pane key.
    ExpandableLabel expandText = ExpandableLabel.createExpandableLabel(null, AllIcons.General.ArrowDown, (short) (labelKey >>> 48), () -> {

      // The flag is flipped first and the pane's visibility is then set to match it, so the flag
      // and the pane never disagree after the action.
      boolean isVisible = !detailsVisible.get();
      detailsVisible.set(isVisible);
      detailsPane.setVisible(isVisible);

      // Listeners run after the visibility change, so they observe the new state of the details
      // pane.
      toggleListeners.forEach(Runnable::run);
    }, (short) (labelKey << 16 >>> 48), (int) (labelKey << 32 >>> 32));
    // Arrow and link text sit side by side in one horizontal row, inset 15 below the check boxes.
    Box linkBox = JBBox.createHorizontalBox();
    linkBox.add(expandText);
    linkBox.add(detailsLink);
    add(linkBox, bag.nextLine().insetTop(15));

    // The details pane is added last while still hidden.
    add(detailsPane, bag.nextLine().insetTop(10));
  }

  /**
   * Returns the box's current selection only when the subscription row was actually added.
   */
  boolean isSubscriptionChecked(short key1, short key2, int key3) {
    boolean result = subscribed;
    if (result) {
      result = subscribeBox.isSelected();
    }
    return result;
  }

  /**
   * Same gate for the tips box: false for an empty panel, else the box's current selection.
   */
  boolean isTipsSelected(long key) {
    boolean result = tipsShown;
    if (result) {
      result = tipsBox.isSelected();
    }
    return result;
  }

  void addToggleListener(Runnable listener, long key) {
    toggleListeners.add(listener);
  }

  /** Entries for the selected check boxes, or null when the panel was left empty. */
  @Nullable
  List collectTips(short key1, short key2, int key3) {
    // Rebuilds the 64-bit key from its three parts, the inverse of the split the constructor uses,
    // then derives two sub-keys by XOR.
    long key = (long) key1 << 48 | (long) key2 << 48 >>> 16 | (long) key3 << 32 >>> 32;
    long checkKey = key ^ 0x79cbf0b69b1L;
    long tipsKey = key ^ 0x8c3524909c2L;
    // An empty panel yields null rather than an empty list, so callers can tell an empty panel
    // from one with no box ticked.
    if (!showLinks) {
      return null;
    }
    // Entries are added in a fixed order, subscription first and tips second; with neither box
    // ticked the list is empty.
    List result = new ArrayList<>();
    // The sub-key is split into the same three parts that isSubscriptionChecked takes.
    if (isSubscriptionChecked((short) (checkKey >>> 48), (short) (checkKey << 16 >>> 48), (int) (checkKey << 32 >>> 32))) {
      // Each entry is a table string chosen by the caller key's low 32 bits together with the
      // constant arguments.
      result.add(decode(196473930 + (char) -13144, 196605000 - (char) -2592, (int) key));
    }
    if (isTipsSelected(tipsKey)) {
      result.add(decode(196473930 + (char) -13145, -196473930 + -(char) -1682, (int) key));
    }
    return result;
  }

  /**
   * Looks up a themed color by a name from the string table, falling back to a light and dark
   * pair: RGB 0x2470B3 in light themes and DarculaColors.BLUE in dark ones.
   */
  @NotNull
  private static JBColor getAccentColor(long key) {
    Color JB_BLUE = new Color(0x2470B3);
    return JBColor.namedColor(decode(1348054950 - 2359, 1348054950 + 17780, (int) key), new JBColor(JB_BLUE, DarculaColors.BLUE));
  }

  /**
   * Prefers the live application's info; without a running application uses the shadow instance.
   */
  private static ApplicationInfoEx getApplicationInfoEx() {
    ApplicationInfo instance = null;
    if(ApplicationManager.getApplication() != null) {
      instance = ApplicationInfo.getInstance();
    }
    // This check also covers getInstance returning null while an application exists.
    if (instance == null) {
      instance = ApplicationInfoImpl.getShadowInstance();
    }
    // The cast throws ClassCastException if the instance found is not an ApplicationInfoEx.
    return (ApplicationInfoEx) instance;
  }

  /**
   * Builds an HTML viewer whose text is a styling tag holding a CSS font declaration (small font,
   * disabled label color, accent link color), followed by the given markup inside a body, all
   * wrapped in an html element.
   */
  private static JEditorPane createHtmlPane(short key1, @NlsContexts.DetailedDescription String html, short key2, int key3) {
    long key = (long) key1 << 48 | (long) key2 << 48 >>> 16 | (long) key3 << 32 >>> 32;
    // The color key is derived from the rebuilt key and passed on to getAccentColor.
    long colorKey = key ^ 0x1287b7de4f00L;
    JEditorPane viewer = new SwingHelper.HtmlViewerBuilder().create();

    // The tag name comes from the string table, and the raw chunk keeps the bundle text as markup
    // rather than escaping it, so links it contains stay clickable for the listeners the
    // constructor adds.
    HtmlBuilder htmlText = new HtmlBuilder()
      .append(HtmlChunk.tag(decode(-410511240 - 12048, 410511240 + 28382, (int) key))
                .addRaw(UIUtil.getCssFontDeclaration(JBUI.Fonts.smallFont(),
                                                     UIUtil.getLabelDisabledForeground(),
                                                     getAccentColor(colorKey),
                                                     null))
      )
      .append(HtmlChunk.raw(html)
                .wrapWith(HtmlChunk.body()));

    // The text is set once, so a later change to the message would need another setText.
    viewer.setText(htmlText.wrapWith(HtmlChunk.html()).toString());
    return viewer;
  }

  /**
   * Eleven-slot table of masked segments filled by the static initializer; decode reads one
   * segment per slot.
   */
  private static final String[] encodedStrings;
  /**
   * Parallel cache of the same size, where a null slot means that entry has not been decoded yet.
   */
  private static final String[] decodedCache;

  // Reads two runs of length-prefixed segments, each unmasked with its own XOR key
  static {
    // Room for 11 segments; if the two runs together produced more, the store below would throw
    // ArrayIndexOutOfBoundsException.
    String[] buffer = new String[11];
    int count = 0;
    String str = "";
    int length = "".length();

    // currentChar first holds the length of the run's first segment; each later length is read
    // from the char that follows the previous segment.
    char currentChar = 0x15;
    // index starts at -1 because the substring call pre-increments it, which also steps over each
    // length char.
    int index = -1;
    // Mask byte for the whole run, combined below with one of seven position constants.
    int dataXorByteIndex = 0x20;
    boolean lastRun = false;

    while (true) {
      String segment = str.substring(++index, index + currentChar);
      char[] chars = segment.toCharArray();
      int position = 0;

      // The do-while touches chars[0] before any length check, so each segment needs at least one
      // char.
      do {
        // Each char is XORed with the run byte and a constant picked by position mod 7; for
        // example, with run byte 0x20 at position 8, 8 % 7 = 1 gives 122 ^ 0x20 = 90.
        chars[position] ^= (char)(dataXorByteIndex ^ (position % 7 == 0 ? 9 :
        position % 7 == 1 ? 122 :
        position % 7 == 2 ? 53 :
        position % 7 == 3 ? 91 :
        position % 7 == 4 ? 105 :
        position % 7 == 5 ? 3 : 47));
        position++;
      } while (position < chars.length);

      // Interned so that identical segments share one String instance.
      buffer[count++] = new String(chars).intern();
      // Moves index onto the next length char; if that is still inside the data, it becomes the
      // next segment's length.
      if ((index += currentChar) < length) {
        currentChar = str.charAt(index);
        continue;
      }
      // The loop ends after the second run; after the first run, the assignments below reset the
      // source, first length, start index and mask byte for the second run.
      if (lastRun) {
        break;
      }
      str = "";
      length = "".length();
      currentChar = 0x16;
      index = -1;
      dataXorByteIndex = 0x46;
      lastRun = true;
    }
    // Published only after both runs have been parsed.
    encodedStrings = buffer;
    decodedCache = new String[11];
  }

  // Decodes one entry of the string table on first use and caches it
  private static String decode(int decoderIndex, int lastXorIndex, int dataXorIndex) {
    // The slot is the low 16 bits of the decoder index XOR the caller's int key XOR a fixed
    // constant; only results 0 to 10 fall inside the tables, and any other value throws
    // ArrayIndexOutOfBoundsException.
    int slot = (decoderIndex ^ dataXorIndex ^ 0x42A5) & 0xFFFF;

    // Decoding works on a fresh char array from toCharArray, so the stored segment stays unchanged
    // for later reads.
    if (decodedCache[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();

      int firstSubKey;
      // The low byte of the first char selects a starting sub-key from this 256-way switch; the
      // default branch covers the one remaining value, 255.
      switch (chars[0] & 0xFF) {
        case 0:
          firstSubKey = 232;
          break;
        case 1:
          firstSubKey = 225;
          break;
        case 2:
          firstSubKey = 32;
          break;
        case 3:
          firstSubKey = 73;
          break;
        case 4:
          firstSubKey = 244;
          break;
        case 5:
          firstSubKey = 69;
          break;
        case 6:
          firstSubKey = 129;
          break;
        case 7:
          firstSubKey = 173;
          break;
        case 8:
          firstSubKey = 180;
          break;
        case 9:
          firstSubKey = 24;
          break;
        case 10:
          firstSubKey = 6;
          break;
        case 11:
          firstSubKey = 246;
          break;
        case 12:
          firstSubKey = 93;
          break;
        case 13:
          firstSubKey = 255;
          break;
        case 14:
          firstSubKey = 125;
          break;
        case 15:
          firstSubKey = 82;
          break;
        case 16:
          firstSubKey = 238;
          break;
        case 17:
          firstSubKey = 72;
          break;
        case 18:
          firstSubKey = 103;
          break;
        case 19:
          firstSubKey = 55;
          break;
        case 20:
          firstSubKey = 117;
          break;
        case 21:
          firstSubKey = 123;
          break;
        case 22:
          firstSubKey = 34;
          break;
        case 23:
          firstSubKey = 253;
          break;
        case 24:
          firstSubKey = 23;
          break;
        case 25:
          firstSubKey = 10;
          break;
        case 26:
          firstSubKey = 145;
          break;
        case 27:
          firstSubKey = 192;
          break;
        case 28:
          firstSubKey = 30;
          break;
        case 29:
          firstSubKey = 179;
          break;
        case 30:
          firstSubKey = 96;
          break;
        case 31:
          firstSubKey = 198;
          break;
        case 32:
          firstSubKey = 89;
          break;
        case 33:
          firstSubKey = 157;
          break;
        case 34:
          firstSubKey = 0;
          break;
        case 35:
          firstSubKey = 19;
          break;
        case 36:
          firstSubKey = 81;
          break;
        case 37:
          firstSubKey = 222;
          break;
        case 38:
          firstSubKey = 114;
          break;
        case 39:
          firstSubKey = 247;
          break;
        case 40:
          firstSubKey = 5;
          break;
        case 41:
          firstSubKey = 249;
          break;
        case 42:
          firstSubKey = 166;
          break;
        case 43:
          firstSubKey = 101;
          break;
        case 44:
          firstSubKey = 199;
          break;
        case 45:
          firstSubKey = 56;
          break;
        case 46:
          firstSubKey = 142;
          break;
        case 47:
          firstSubKey = 233;
          break;
        case 48:
          firstSubKey = 15;
          break;
        case 49:
          firstSubKey = 86;
          break;
        case 50:
          firstSubKey = 49;
          break;
        case 51:
          firstSubKey = 2;
          break;
        case 52:
          firstSubKey = 220;
          break;
        case 53:
          firstSubKey = 215;
          break;
        case 54:
          firstSubKey = 234;
          break;
        case 55:
          firstSubKey = 57;
          break;
        case 56:
          firstSubKey = 201;
          break;
        case 57:
          firstSubKey = 43;
          break;
        case 58:
          firstSubKey = 150;
          break;
        case 59:
          firstSubKey = 22;
          break;
        case 60:
          firstSubKey = 80;
          break;
        case 61:
          firstSubKey = 94;
          break;
        case 62:
          firstSubKey = 202;
          break;
        case 63:
          firstSubKey = 4;
          break;
        case 64:
          firstSubKey = 175;
          break;
        case 65:
          firstSubKey = 189;
          break;
        case 66:
          firstSubKey = 221;
          break;
        case 67:
          firstSubKey = 98;
          break;
        case 68:
          firstSubKey = 38;
          break;
        case 69:
          firstSubKey = 60;
          break;
        case 70:
          firstSubKey = 182;
          break;
        case 71:
          firstSubKey = 18;
          break;
        case 72:
          firstSubKey = 133;
          break;
        case 73:
          firstSubKey = 17;
          break;
        case 74:
          firstSubKey = 75;
          break;
        case 75:
          firstSubKey = 84;
          break;
        case 76:
          firstSubKey = 127;
          break;
        case 77:
          firstSubKey = 141;
          break;
        case 78:
          firstSubKey = 254;
          break;
        case 79:
          firstSubKey = 111;
          break;
        case 80:
          firstSubKey = 163;
          break;
        case 81:
          firstSubKey = 155;
          break;
        case 82:
          firstSubKey = 172;
          break;
        case 83:
          firstSubKey = 9;
          break;
        case 84:
          firstSubKey = 160;
          break;
        case 85:
          firstSubKey = 194;
          break;
        case 86:
          firstSubKey = 3;
          break;
        case 87:
          firstSubKey = 92;
          break;
        case 88:
          firstSubKey = 230;
          break;
        case 89:
          firstSubKey = 178;
          break;
        case 90:
          firstSubKey = 88;
          break;
        case 91:
          firstSubKey = 99;
          break;
        case 92:
          firstSubKey = 131;
          break;
        case 93:
          firstSubKey = 143;
          break;
        case 94:
          firstSubKey = 156;
          break;
        case 95:
          firstSubKey = 106;
          break;
        case 96:
          firstSubKey = 61;
          break;
        case 97:
          firstSubKey = 68;
          break;
        case 98:
          firstSubKey = 53;
          break;
        case 99:
          firstSubKey = 170;
          break;
        case 100:
          firstSubKey = 83;
          break;
        case 101:
          firstSubKey = 14;
          break;
        case 102:
          firstSubKey = 200;
          break;
        case 103:
          firstSubKey = 184;
          break;
        case 104:
          firstSubKey = 113;
          break;
        case 105:
          firstSubKey = 162;
          break;
        case 106:
          firstSubKey = 115;
          break;
        case 107:
          firstSubKey = 219;
          break;
        case 108:
          firstSubKey = 90;
          break;
        case 109:
          firstSubKey = 78;
          break;
        case 110:
          firstSubKey = 74;
          break;
        case 111:
          firstSubKey = 130;
          break;
        case 112:
          firstSubKey = 212;
          break;
        case 113:
          firstSubKey = 95;
          break;
        case 114:
          firstSubKey = 169;
          break;
        case 115:
          firstSubKey = 213;
          break;
        case 116:
          firstSubKey = 206;
          break;
        case 117:
          firstSubKey = 118;
          break;
        case 118:
          firstSubKey = 235;
          break;
        case 119:
          firstSubKey = 47;
          break;
        case 120:
          firstSubKey = 77;
          break;
        case 121:
          firstSubKey = 112;
          break;
        case 122:
          firstSubKey = 102;
          break;
        case 123:
          firstSubKey = 35;
          break;
        case 124:
          firstSubKey = 1;
          break;
        case 125:
          firstSubKey = 149;
          break;
        case 126:
          firstSubKey = 12;
          break;
        case 127:
          firstSubKey = 148;
          break;
        case 128:
          firstSubKey = 165;
          break;
        case 129:
          firstSubKey = 191;
          break;
        case 130:
          firstSubKey = 151;
          break;
        case 131:
          firstSubKey = 152;
          break;
        case 132:
          firstSubKey = 137;
          break;
        case 133:
          firstSubKey = 58;
          break;
        case 134:
          firstSubKey = 64;
          break;
        case 135:
          firstSubKey = 223;
          break;
        case 136:
          firstSubKey = 44;
          break;
        case 137:
          firstSubKey = 62;
          break;
        case 138:
          firstSubKey = 135;
          break;
        case 139:
          firstSubKey = 229;
          break;
        case 140:
          firstSubKey = 31;
          break;
        case 141:
          firstSubKey = 91;
          break;
        case 142:
          firstSubKey = 181;
          break;
        case 143:
          firstSubKey = 79;
          break;
        case 144:
          firstSubKey = 63;
          break;
        case 145:
          firstSubKey = 33;
          break;
        case 146:
          firstSubKey = 237;
          break;
        case 147:
          firstSubKey = 45;
          break;
        case 148:
          firstSubKey = 231;
          break;
        case 149:
          firstSubKey = 252;
          break;
        case 150:
          firstSubKey = 204;
          break;
        case 151:
          firstSubKey = 245;
          break;
        case 152:
          firstSubKey = 193;
          break;
        case 153:
          firstSubKey = 240;
          break;
        case 154:
          firstSubKey = 176;
          break;
        case 155:
          firstSubKey = 124;
          break;
        case 156:
          firstSubKey = 7;
          break;
        case 157:
          firstSubKey = 168;
          break;
        case 158:
          firstSubKey = 203;
          break;
        case 159:
          firstSubKey = 28;
          break;
        case 160:
          firstSubKey = 136;
          break;
        case 161:
          firstSubKey = 40;
          break;
        case 162:
          firstSubKey = 134;
          break;
        case 163:
          firstSubKey = 8;
          break;
        case 164:
          firstSubKey = 119;
          break;
        case 165:
          firstSubKey = 13;
          break;
        case 166:
          firstSubKey = 11;
          break;
        case 167:
          firstSubKey = 42;
          break;
        case 168:
          firstSubKey = 20;
          break;
        case 169:
          firstSubKey = 67;
          break;
        case 170:
          firstSubKey = 171;
          break;
        case 171:
          firstSubKey = 37;
          break;
        case 172:
          firstSubKey = 158;
          break;
        case 173:
          firstSubKey = 116;
          break;
        case 174:
          firstSubKey = 26;
          break;
        case 175:
          firstSubKey = 36;
          break;
        case 176:
          firstSubKey = 251;
          break;
        case 177:
          firstSubKey = 65;
          break;
        case 178:
          firstSubKey = 51;
          break;
        case 179:
          firstSubKey = 209;
          break;
        case 180:
          firstSubKey = 50;
          break;
        case 181:
          firstSubKey = 228;
          break;
        case 182:
          firstSubKey = 110;
          break;
        case 183:
          firstSubKey = 236;
          break;
        case 184:
          firstSubKey = 183;
          break;
        case 185:
          firstSubKey = 97;
          break;
        case 186:
          firstSubKey = 107;
          break;
        case 187:
          firstSubKey = 120;
          break;
        case 188:
          firstSubKey = 195;
          break;
        case 189:
          firstSubKey = 216;
          break;
        case 190:
          firstSubKey = 197;
          break;
        case 191:
          firstSubKey = 227;
          break;
        case 192:
          firstSubKey = 52;
          break;
        case 193:
          firstSubKey = 128;
          break;
        case 194:
          firstSubKey = 46;
          break;
        case 195:
          firstSubKey = 154;
          break;
        case 196:
          firstSubKey = 16;
          break;
        case 197:
          firstSubKey = 187;
          break;
        case 198:
          firstSubKey = 196;
          break;
        case 199:
          firstSubKey = 109;
          break;
        case 200:
          firstSubKey = 41;
          break;
        case 201:
          firstSubKey = 87;
          break;
        case 202:
          firstSubKey = 39;
          break;
        case 203:
          firstSubKey = 71;
          break;
        case 204:
          firstSubKey = 239;
          break;
        case 205:
          firstSubKey = 214;
          break;
        case 206:
          firstSubKey = 138;
          break;
        case 207:
          firstSubKey = 164;
          break;
        case 208:
          firstSubKey = 105;
          break;
        case 209:
          firstSubKey = 29;
          break;
        case 210:
          firstSubKey = 250;
          break;
        case 211:
          firstSubKey = 188;
          break;
        case 212:
          firstSubKey = 144;
          break;
        case 213:
          firstSubKey = 147;
          break;
        case 214:
          firstSubKey = 190;
          break;
        case 215:
          firstSubKey = 121;
          break;
        case 216:
          firstSubKey = 205;
          break;
        case 217:
          firstSubKey = 139;
          break;
        case 218:
          firstSubKey = 66;
          break;
        case 219:
          firstSubKey = 140;
          break;
        case 220:
          firstSubKey = 174;
          break;
        case 221:
          firstSubKey = 243;
          break;
        case 222:
          firstSubKey = 104;
          break;
        case 223:
          firstSubKey = 100;
          break;
        case 224:
          firstSubKey = 186;
          break;
        case 225:
          firstSubKey = 122;
          break;
        case 226:
          firstSubKey = 167;
          break;
        case 227:
          firstSubKey = 59;
          break;
        case 228:
          firstSubKey = 207;
          break;
        case 229:
          firstSubKey = 224;
          break;
        case 230:
          firstSubKey = 226;
          break;
        case 231:
          firstSubKey = 248;
          break;
        case 232:
          firstSubKey = 146;
          break;
        case 233:
          firstSubKey = 185;
          break;
        case 234:
          firstSubKey = 76;
          break;
        case 235:
          firstSubKey = 210;
          break;
        case 236:
          firstSubKey = 241;
          break;
        case 237:
          firstSubKey = 27;
          break;
        case 238:
          firstSubKey = 208;
          break;
        case 239:
          firstSubKey = 126;
          break;
        case 240:
          firstSubKey = 161;
          break;
        case 241:
          firstSubKey = 153;
          break;
        case 242:
          firstSubKey = 21;
          break;
        case 243:
          firstSubKey = 132;
          break;
        case 244:
          firstSubKey = 25;
          break;
        case 245:
          firstSubKey = 159;
          break;
        case 246:
          firstSubKey = 70;
          break;
        case 247:
          firstSubKey = 177;
          break;
        case 248:
          firstSubKey = 217;
          break;
        case 249:
          firstSubKey = 218;
          break;
        case 250:
          firstSubKey = 108;
          break;
        case 251:
          firstSubKey = 242;
          break;
        case 252:
          firstSubKey = 54;
          break;
        case 253:
          firstSubKey = 85;
          break;
        case 254:
          firstSubKey = 48;
          break;
        default:
          firstSubKey = 211;
      }
      // The remaining two arguments are XORed, and the starting sub-key is subtracted modulo 256
      // from the low byte of the result; for example, low byte 0x10 with sub-key 0x20 gives -16,
      // corrected to 240.
      int mixedKey = lastXorIndex ^ dataXorIndex;
      int evenSubKey = (mixedKey & 0xFF) - firstSubKey;
      if (evenSubKey < 0) {
        evenSubKey += 256;
      }
      // (mixedKey & 0xFFFF) >>> 8 isolates bits 8 to 15, which seed the key for odd positions
      // after the same modulo-256 subtraction.
      int secondSubKey = ((mixedKey & 0xFFFF) >>> 8) - firstSubKey;
      if (secondSubKey < 0) {
        secondSubKey += 256;
      }

      // Even and odd positions use separate running keys, and after each char is unmasked its key
      // is rotated right by 3 within a byte and XORed with that char, so each output char depends
      // on all earlier chars of the same parity; for example, key 0x01 rotates to 0x20 before the
      // XOR.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ evenSubKey);
          // & 0xFF keeps the key within a byte even when the char exceeds 255 or the left shift
          // spills past bit 7.
          evenSubKey = ((evenSubKey >>> 3 | evenSubKey << 5) ^ chars[i]) & 0xFF;
        }
        else {
          chars[i] = (char)(chars[i] ^ secondSubKey);
          secondSubKey = ((secondSubKey >>> 3 | secondSubKey << 5) ^ chars[i]) & 0xFF;
        }
      }

      // Interned and cached, so repeated calls for a slot return the same instance.
      decodedCache[slot] = new String(chars).intern();
    }

    return decodedCache[slot];
  }
}
