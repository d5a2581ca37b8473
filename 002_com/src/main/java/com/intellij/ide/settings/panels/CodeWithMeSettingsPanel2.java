package com.intellij.ide.settings.panels;

import com.intellij.account.message.ActionResult;
import com.intellij.ide.collab.ActionContext2;
import com.intellij.ide.collab.RemoteService;
import com.intellij.ide.confirm.ConnectionInfo;
import com.intellij.ide.actions.links.CardEvent;
import com.intellij.ide.actions.links.CodeWithMeSession;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CodeWithMeSettingsPanel2 extends BasePanel<CodeWithMeSession> {

  @NotNull
  private final ConnectionInfo sessionInfo;
  @NotNull private final RemoteService userSettings;

  CodeWithMeSettingsPanel2(@NotNull CodeWithMeSession controller, @NotNull ConnectionInfo sessionInfo) {
    super(controller);
    this.sessionInfo = sessionInfo;
    this.userSettings = CollabServices.getInstance().getRemoteService();
  }

  @Override
  @NotNull
  JPanel createContentPanel(long key) {
    JBPanel panel = createPanel();
    // rebuild the content whenever one of the observed session properties changes
    container.subscribe(CodeWithMeSession.CARD_EVENT, cardEvent -> buildLayout(panel));
    container.subscribe(CodeWithMeSession.ACTION_CONTEXT, actionContext -> buildLayout(panel));
    container.subscribe(CodeWithMeSession.BUTTONS_VISIBLE, visible -> buildLayout(panel));

    return panel;
  }

  private void buildLayout(@NotNull JPanel panel) {
    CardEvent cardEvent = container.get(CodeWithMeSession.CARD_EVENT);
    ActionContext2 actionContext = container.get(CodeWithMeSession.ACTION_CONTEXT);
    Boolean buttonsVisible = container.get(CodeWithMeSession.BUTTONS_VISIBLE);
    ActionResult actionResult = (ActionResult) cardEvent.getValue(0L);

    if (actionResult == null) {
      return;
    }
    panel.removeAll();

    GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);

    GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);

    JComponent messageComponent = new LicenseBinding(sessionInfo).forContext(actionContext)
                                                                 .withFont(JBFont.regular().biggerOn(7.0F))
                                                                 .withDefaultColor()
                                                                 .withDefaultInsets()
                                                                 .createComponent(actionResult, true);
    horizontalGroup.addComponent(messageComponent);
    verticalGroup.addComponent(messageComponent).addGap(JBUI.scale(18));

    if (buttonsVisible) {
      JButton primaryButton = createButton(userSettings.getPrimaryButtonText(actionContext));
      primaryButton.addActionListener(e -> container.onPrimaryAction());
      JButton secondaryButton = createButton(userSettings.getSecondaryButtonText(actionContext));
      secondaryButton.addActionListener(e -> showConfirmDialog(actionContext));

      horizontalGroup.addGroup(layout.createSequentialGroup()
                                 .addComponent(primaryButton)
                                 .addGap(JBUI.scale(16))
                                 .addComponent(secondaryButton));
      verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                               .addComponent(primaryButton)
                               .addComponent(secondaryButton));
    }

    panel.revalidate();
    panel.repaint();
  }

  private static final String[] encodedStrings6;

  static {
    String[] tempArray = new String[11];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\r';
    int position = -1;
    int key = 113;
    boolean secondBlock = false;

    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 90; break;
          case 1: mask = 1; break;
          case 2: mask = 59; break;
          case 3: mask = 35; break;
          case 4: mask = 121; break;
          case 5: mask = 65; break;
          default: mask = 87; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      tempArray[count++] = new String(chars).intern();

      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // switch over to the second data block, which uses another key
      data = "";
      dataLength = "".length();
      chunkLength = '\u0006';
      position = -1;
      key = 8;
      secondBlock = true;
    }

    encodedStrings6 = tempArray;
    decodedStrings7 = new String[11];
  }

  private static final String[] decodedStrings7;

  private static String decodeString (int encodedOffset, int decodedOffset, int state) {
    int slot = (encodedOffset ^ state ^ 0xffffec2d) & 0xffff;
    if(CodeWithMeSettingsPanel2.decodedStrings7[slot] == null) { char[] toDecode = CodeWithMeSettingsPanel2.encodedStrings6[slot].toCharArray();
      int toHex = 255 & (char) toDecode [0];
      int m_key;
      switch(toHex) {
        case 0: m_key = 52; break;
        case 1: m_key = 121; break;
        case 2: m_key = 23; break;
        case 3: m_key = 200; break;
        case 4: m_key = 231; break;
        case 5: m_key = 240; break;
        case 6: m_key = 85; break;
        case 7: m_key = 93; break;
        case 8: m_key = 11; break;
        case 9: m_key = 206; break;
        case 10: m_key = 252; break;
        case 11: m_key = 116; break;
        case 12: m_key = 76; break;
        case 13: m_key = 97; break;
        case 14: m_key = 58; break;
        case 15: m_key = 104; break;
        case 16: m_key = 54; break;
        case 17: m_key = 245; break;
        case 18: m_key = 199; break;
        case 19: m_key = 41; break;
        case 20: m_key = 94; break;
        case 21: m_key = 27; break;
        case 22: m_key = 95; break;
        case 23: m_key = 179; break;
        case 24: m_key = 220; break;
        case 25: m_key = 42; break;
        case 26: m_key = 112; break;
        case 27: m_key = 33; break;
        case 28: m_key = 207; break;
        case 29: m_key = 197; break;
        case 30: m_key = 105; break;
        case 31: m_key = 139; break;
        case 32: m_key = 210; break;
        case 33: m_key = 180; break;
        case 34: m_key = 14; break;
        case 35: m_key = 163; break;
        case 36: m_key = 184; break;
        case 37: m_key = 145; break;
        case 38: m_key = 68; break;
        case 39: m_key = 4; break;
        case 40: m_key = 211; break;
        case 41: m_key = 233; break;
        case 42: m_key = 129; break;
        case 43: m_key = 49; break;
        case 44: m_key = 88; break;
        case 45: m_key = 181; break;
        case 46: m_key = 201; break;
        case 47: m_key = 125; break;
        case 48: m_key = 101; break;
        case 49: m_key = 143; break;
        case 50: m_key = 226; break;
        case 51: m_key = 235; break;
        case 52: m_key = 254; break;
        case 53: m_key = 48; break;
        case 54: m_key = 75; break;
        case 55: m_key = 212; break;
        case 56: m_key = 60; break;
        case 57: m_key = 185; break;
        case 58: m_key = 209; break;
        case 59: m_key = 251; break;
        case 60: m_key = 214; break;
        case 61: m_key = 242; break;
        case 62: m_key = 247; break;
        case 63: m_key = 20; break;
        case 64: m_key = 120; break;
        case 65: m_key = 17; break;
        case 66: m_key = 13; break;
        case 67: m_key = 243; break;
        case 68: m_key = 31; break;
        case 69: m_key = 92; break;
        case 70: m_key = 165; break;
        case 71: m_key = 244; break;
        case 72: m_key = 229; break;
        case 73: m_key = 205; break;
        case 74: m_key = 29; break;
        case 75: m_key = 175; break;
        case 76: m_key = 9; break;
        case 77: m_key = 152; break;
        case 78: m_key = 111; break;
        case 79: m_key = 146; break;
        case 80: m_key = 96; break;
        case 81: m_key = 50; break;
        case 82: m_key = 82; break;
        case 83: m_key = 255; break;
        case 84: m_key = 164; break;
        case 85: m_key = 39; break;
        case 86: m_key = 73; break;
        case 87: m_key = 169; break;
        case 88: m_key = 21; break;
        case 89: m_key = 172; break;
        case 90: m_key = 166; break;
        case 91: m_key = 182; break;
        case 92: m_key = 128; break;
        case 93: m_key = 246; break;
        case 94: m_key = 83; break;
        case 95: m_key = 62; break;
        case 96: m_key = 222; break;
        case 97: m_key = 190; break;
        case 98: m_key = 106; break;
        case 99: m_key = 195; break;
        case 100: m_key = 138; break;
        case 101: m_key = 15; break;
        case 102: m_key = 99; break;
        case 103: m_key = 34; break;
        case 104: m_key = 19; break;
        case 105: m_key = 3; break;
        case 106: m_key = 234; break;
        case 107: m_key = 156; break;
        case 108: m_key = 114; break;
        case 109: m_key = 192; break;
        case 110: m_key = 77; break;
        case 111: m_key = 123; break;
        case 112: m_key = 203; break;
        case 113: m_key = 148; break;
        case 114: m_key = 113; break;
        case 115: m_key = 6; break;
        case 116: m_key = 47; break;
        case 117: m_key = 250; break;
        case 118: m_key = 63; break;
        case 119: m_key = 183; break;
        case 120: m_key = 79; break;
        case 121: m_key = 160; break;
        case 122: m_key = 253; break;
        case 123: m_key = 109; break;
        case 124: m_key = 223; break;
        case 125: m_key = 176; break;
        case 126: m_key = 55; break;
        case 127: m_key = 16; break;
        case 128: m_key = 43; break;
        case 129: m_key = 149; break;
        case 130: m_key = 67; break;
        case 131: m_key = 18; break;
        case 132: m_key = 5; break;
        case 133: m_key = 118; break;
        case 134: m_key = 127; break;
        case 135: m_key = 142; break;
        case 136: m_key = 117; break;
        case 137: m_key = 144; break;
        case 138: m_key = 218; break;
        case 139: m_key = 80; break;
        case 140: m_key = 227; break;
        case 141: m_key = 194; break;
        case 142: m_key = 174; break;
        case 143: m_key = 115; break;
        case 144: m_key = 236; break;
        case 145: m_key = 25; break;
        case 146: m_key = 84; break;
        case 147: m_key = 198; break;
        case 148: m_key = 66; break;
        case 149: m_key = 51; break;
        case 150: m_key = 38; break;
        case 151: m_key = 238; break;
        case 152: m_key = 186; break;
        case 153: m_key = 36; break;
        case 154: m_key = 2; break;
        case 155: m_key = 107; break;
        case 156: m_key = 216; break;
        case 157: m_key = 248; break;
        case 158: m_key = 40; break;
        case 159: m_key = 157; break;
        case 160: m_key = 35; break;
        case 161: m_key = 173; break;
        case 162: m_key = 224; break;
        case 163: m_key = 0; break;
        case 164: m_key = 204; break;
        case 165: m_key = 103; break;
        case 166: m_key = 28; break;
        case 167: m_key = 193; break;
        case 168: m_key = 187; break;
        case 169: m_key = 225; break;
        case 170: m_key = 168; break;
        case 171: m_key = 230; break;
        case 172: m_key = 208; break;
        case 173: m_key = 167; break;
        case 174: m_key = 64; break;
        case 175: m_key = 46; break;
        case 176: m_key = 141; break;
        case 177: m_key = 45; break;
        case 178: m_key = 136; break;
        case 179: m_key = 22; break;
        case 180: m_key = 37; break;
        case 181: m_key = 61; break;
        case 182: m_key = 137; break;
        case 183: m_key = 135; break;
        case 184: m_key = 249; break;
        case 185: m_key = 147; break;
        case 186: m_key = 196; break;
        case 187: m_key = 26; break;
        case 188: m_key = 189; break;
        case 189: m_key = 191; break;
        case 190: m_key = 57; break;
        case 191: m_key = 110; break;
        case 192: m_key = 72; break;
        case 193: m_key = 241; break;
        case 194: m_key = 171; break;
        case 195: m_key = 130; break;
        case 196: m_key = 7; break;
        case 197: m_key = 159; break;
        case 198: m_key = 53; break;
        case 199: m_key = 65; break;
        case 200: m_key = 188; break;
        case 201: m_key = 32; break;
        case 202: m_key = 154; break;
        case 203: m_key = 89; break;
        case 204: m_key = 87; break;
        case 205: m_key = 131; break;
        case 206: m_key = 86; break;
        case 207: m_key = 8; break;
        case 208: m_key = 12; break;
        case 209: m_key = 161; break;
        case 210: m_key = 30; break;
        case 211: m_key = 140; break;
        case 212: m_key = 71; break;
        case 213: m_key = 237; break;
        case 214: m_key = 178; break;
        case 215: m_key = 228; break;
        case 216: m_key = 158; break;
        case 217: m_key = 98; break;
        case 218: m_key = 81; break;
        case 219: m_key = 90; break;
        case 220: m_key = 74; break;
        case 221: m_key = 177; break;
        case 222: m_key = 153; break;
        case 223: m_key = 69; break;
        case 224: m_key = 170; break;
        case 225: m_key = 133; break;
        case 226: m_key = 215; break;
        case 227: m_key = 132; break;
        case 228: m_key = 70; break;
        case 229: m_key = 213; break;
        case 230: m_key = 91; break;
        case 231: m_key = 102; break;
        case 232: m_key = 217; break;
        case 233: m_key = 232; break;
        case 234: m_key = 202; break;
        case 235: m_key = 122; break;
        case 236: m_key = 126; break;
        case 237: m_key = 108; break;
        case 238: m_key = 124; break;
        case 239: m_key = 239; break;
        case 240: m_key = 151; break;
        case 241: m_key = 150; break;
        case 242: m_key = 155; break;
        case 243: m_key = 44; break;
        case 244: m_key = 78; break;
        case 245: m_key = 219; break;
        case 246: m_key = 221; break;
        case 247: m_key = 59; break;
        case 248: m_key = 1; break;
        case 249: m_key = 100; break;
        case 250: m_key = 24; break;
        case 251: m_key = 162; break;
        case 252: m_key = 134; break;
        case 253: m_key = 56; break;
        case 254: m_key = 10; break;
        default: m_key = 119; break;
      } int initCode = m_key;
      int mixed = decodedOffset ^ state;
      int evenKey = (mixed & 0xff) - initCode;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - initCode;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int index = 0; index < toDecode.length; index++) {
        if (index % 2 == 0) {
          toDecode[index] = (char) (toDecode[index] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ toDecode[index]) & 0xff;
        } else {
          toDecode[index] = (char) (toDecode[index] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ toDecode[index]) & 0xff;
        }
      } CodeWithMeSettingsPanel2.decodedStrings7[slot] = new String(toDecode).intern();
    } return CodeWithMeSettingsPanel2.decodedStrings7[slot];
  }

  private void showConfirmDialog(@Nullable ActionContext2 actionContext) {
    String displayName = container.get(CodeWithMeSession.DISPLAY_NAME);
    String yesText = userSettings.getConfirmYesText(actionContext);
    String noText = userSettings.getConfirmNoText(actionContext);

    MessageDialogBuilder.YesNo dialog = MessageDialogBuilder.yesNo(userSettings.getConfirmTitle(actionContext),
                                                                   userSettings.getConfirmMessage(actionContext, displayName));
    dialog = dialog.yesText(yesText != null ? yesText : userSettings.getDefaultYesText(actionContext));
    dialog = dialog.noText(noText != null
                           ? noText
                           : CollabBundle.message(decodeString(1594859760 + 26174, -1594859760 + -(char) -22484, 0xA0EFEB03)));
    if (dialog.ask(this)) {
      container.onSecondaryAction();
    }
  }
}
