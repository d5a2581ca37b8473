package com.intellij.ide.settings.panels;

import com.intellij.ide.codewithme.proxy.CardKind;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.actions.links.CardContainer;
import com.intellij.ide.actions.links.CardEvent;
import com.intellij.ui.components.JBPanel;

import java.awt.CardLayout;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CardPanel<T extends JBPanel<?>> extends FeatureFlags<CardContainer> {
  private final @NotNull T panel;
  private final @NotNull JComponent primaryComponent;
  private final @Nullable JComponent secondaryComponent;
  private final @Nullable Consumer<CardEvent<CardKind>> listener;
  private final boolean cardsEnabled;

  CardPanel(
    @NotNull LicenseContext licenseContext,
    @NotNull CardContainer container,
    @NotNull T panel,
    @NotNull JComponent primary,
    @Nullable JComponent secondary,
    long key,
    @Nullable Consumer<CardEvent<CardKind>> listener,
    boolean cardsEnabled
  ) {
    super(
      container,
      (short) ((key ^ 0x5dbc6d12a601L) >>> 48),
      (short) ((key ^ 0x5dbc6d12a601L) << 16 >>> 48),
      (int) ((key ^ 0x5dbc6d12a601L) << 32 >>> 32)
    );
    this.panel = panel;
    this.primaryComponent = primary;
    this.secondaryComponent = secondary;
    this.listener = listener;
    this.cardsEnabled = cardsEnabled;
  }

  @NotNull
  JBPanel<?> getPanel(long zero) {
    return panel;
  }

  @Override
  void buildCards(long zero) {
    long subscriptionKey = zero ^ 0x1c615399ed33L;
    CardLayout layout = new CardLayout();
    boolean trial = PanelFlags.isEnabled();
    setLayout(layout);
    add(CardKind.CARD_1.name(), panel);
    if (trial && cardsEnabled && zero > 0L) {
      if (primaryComponent != panel) {
        add(CardKind.CARD_2.name(), primaryComponent);
      }
      if (secondaryComponent != null) {
        add(decodeString(-21495480 + -(char) -29325, 21495480 + (char) -18026, (int) zero), secondaryComponent);
      }
    }
    // Switches the visible card for each incoming event, then forwards the event to the listener.
    container.addEventProducer(
      CardEvent.TOPIC,
      subscriptionKey,
      longF -> {
        long eventKey = 61815387528852L;
        long emptyKey = eventKey ^ 0x14bc554e1748L;
        long showKey = eventKey ^ 0x6f70f079472fL;
        short showKeyHigh = (short) (showKey >>> 48);
        short showKeyMid = (short) (showKey << 16 >>> 48);
        int showKeyLow = (int) (showKey << 32 >>> 32);
        long valueKey = eventKey ^ 0x2ca7fe606dd4L;
        boolean alternate = PanelFlags.isAlternate();
        Object value;
        if (alternate) {
          value = longF;
        } else if (longF.isEmpty(emptyKey)) {
          if (this.secondaryComponent != null) {
            showCard(
              this,
              layout,
              showKeyHigh,
              decodeString(2076804150 - (char) -21293, 2076804150 - (char) -30600, (int) eventKey),
              showKeyMid,
              this.secondaryComponent,
              this.cardsEnabled,
              showKeyLow
            );
          } else {
            showCard(
              this,
              layout,
              showKeyHigh,
              CardKind.CARD_1.name(),
              showKeyMid,
              this.panel,
              this.cardsEnabled,
              showKeyLow
            );
          }
          value = null;
        } else {
          value = longF.getValue(valueKey);
        }
        CardKind dd = (CardKind) value;
        if (dd != null) {
          switch (dd) {
            case CARD_1 -> {
              showCard(
                this,
                layout,
                showKeyHigh,
                CardKind.CARD_1.name(),
                showKeyMid,
                this.panel,
                this.cardsEnabled,
                showKeyLow
              );
              if (alternate) {
                showCard(
                  this,
                  layout,
                  showKeyHigh,
                  CardKind.CARD_1.name(),
                  showKeyMid,
                  this.panel,
                  this.cardsEnabled,
                  showKeyLow
                );
              }
            }
            case CARD_2 -> {
              if (!alternate && this.primaryComponent != this.panel) {
                showCard(
                  this,
                  layout,
                  showKeyHigh,
                  CardKind.CARD_2.name(),
                  showKeyMid,
                  this.primaryComponent,
                  this.cardsEnabled,
                  showKeyLow
                );
              } else {
                showCard(
                  this,
                  layout,
                  showKeyHigh,
                  CardKind.CARD_1.name(),
                  showKeyMid,
                  this.panel,
                  this.cardsEnabled,
                  showKeyLow
                );
              }
            }
          }
        }
        Consumer<CardEvent<CardKind>> listener2 = this.listener;
        if (!alternate && listener2 == null) return;
        listener2.accept(longF);
      }
    );
  }

  // Either switches the layout to the named card or replaces the container's content with the card.
  private static void showCard(
    @NotNull JComponent container,
    @NotNull CardLayout layout,
    @NotNull short x,
    @NotNull String str,
    short y,
    @NotNull JComponent card,
    boolean trial,
    int licenseContext
  ) {
    boolean first = PanelFlags.isEnabled();
    if (licenseContext < 0) return;
    if (trial) {
      layout.show(container, str);
      if (first) return;
    }
    container.removeAll();
    container.add(str, card);
    container.revalidate();
    container.repaint();
  }

  private static final String[] EW;
  private static final String[] ED;

  // Builds the encrypted string table.
  static {
    String[] strings = new String[17];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\n';
    int pos = -1;
    int key = 36;
    boolean lastBlock = false;
    while (true) {
      char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 96;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 98;
            break;
          case 3:
            mask = 38;
            break;
          case 4:
            mask = 102;
            break;
          case 5:
            mask = 62;
            break;
          default:
            mask = 50;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u0006';
      pos = -1;
      key = 118;
      lastBlock = true;
    }
    EW = strings;
    ED = new String[17];
  }

  // Decrypts and caches an entry of the string table.
  private static String decodeString(int x, int a, int b) {
    int slot = (x ^ b ^ -13834) & 0xffff;
    if (ED[slot] == null) {
      char[] edObj = EW[slot].toCharArray();
      int seed;
      switch (edObj[0] & 255) {
        case 0:
          seed = 90;
          break;
        case 1:
          seed = 127;
          break;
        case 2:
          seed = 94;
          break;
        case 3:
          seed = 69;
          break;
        case 4:
          seed = 60;
          break;
        case 5:
          seed = 193;
          break;
        case 6:
          seed = 91;
          break;
        case 7:
          seed = 103;
          break;
        case 8:
          seed = 173;
          break;
        case 9:
          seed = 186;
          break;
        case 10:
          seed = 137;
          break;
        case 11:
          seed = 129;
          break;
        case 12:
          seed = 135;
          break;
        case 13:
          seed = 220;
          break;
        case 14:
          seed = 188;
          break;
        case 15:
          seed = 145;
          break;
        case 16:
          seed = 182;
          break;
        case 17:
          seed = 231;
          break;
        case 18:
          seed = 4;
          break;
        case 19:
          seed = 255;
          break;
        case 20:
          seed = 110;
          break;
        case 21:
          seed = 167;
          break;
        case 22:
          seed = 101;
          break;
        case 23:
          seed = 93;
          break;
        case 24:
          seed = 97;
          break;
        case 25:
          seed = 205;
          break;
        case 26:
          seed = 96;
          break;
        case 27:
          seed = 223;
          break;
        case 28:
          seed = 243;
          break;
        case 29:
          seed = 216;
          break;
        case 30:
          seed = 170;
          break;
        case 31:
          seed = 151;
          break;
        case 32:
          seed = 207;
          break;
        case 33:
          seed = 203;
          break;
        case 34:
          seed = 162;
          break;
        case 35:
          seed = 143;
          break;
        case 36:
          seed = 88;
          break;
        case 37:
          seed = 141;
          break;
        case 38:
          seed = 108;
          break;
        case 39:
          seed = 45;
          break;
        case 40:
          seed = 160;
          break;
        case 41:
          seed = 241;
          break;
        case 42:
          seed = 25;
          break;
        case 43:
          seed = 107;
          break;
        case 44:
          seed = 179;
          break;
        case 45:
          seed = 222;
          break;
        case 46:
          seed = 229;
          break;
        case 47:
          seed = 175;
          break;
        case 48:
          seed = 36;
          break;
        case 49:
          seed = 120;
          break;
        case 50:
          seed = 174;
          break;
        case 51:
          seed = 189;
          break;
        case 52:
          seed = 237;
          break;
        case 53:
          seed = 75;
          break;
        case 54:
          seed = 248;
          break;
        case 55:
          seed = 56;
          break;
        case 56:
          seed = 7;
          break;
        case 57:
          seed = 28;
          break;
        case 58:
          seed = 168;
          break;
        case 59:
          seed = 52;
          break;
        case 60:
          seed = 134;
          break;
        case 61:
          seed = 252;
          break;
        case 62:
          seed = 155;
          break;
        case 63:
          seed = 84;
          break;
        case 64:
          seed = 50;
          break;
        case 65:
          seed = 46;
          break;
        case 66:
          seed = 235;
          break;
        case 67:
          seed = 30;
          break;
        case 68:
          seed = 43;
          break;
        case 69:
          seed = 118;
          break;
        case 70:
          seed = 156;
          break;
        case 71:
          seed = 249;
          break;
        case 72:
          seed = 9;
          break;
        case 73:
          seed = 117;
          break;
        case 74:
          seed = 201;
          break;
        case 75:
          seed = 236;
          break;
        case 76:
          seed = 13;
          break;
        case 77:
          seed = 49;
          break;
        case 78:
          seed = 32;
          break;
        case 79:
          seed = 200;
          break;
        case 80:
          seed = 225;
          break;
        case 81:
          seed = 233;
          break;
        case 82:
          seed = 67;
          break;
        case 83:
          seed = 22;
          break;
        case 84:
          seed = 218;
          break;
        case 85:
          seed = 232;
          break;
        case 86:
          seed = 12;
          break;
        case 87:
          seed = 82;
          break;
        case 88:
          seed = 1;
          break;
        case 89:
          seed = 227;
          break;
        case 90:
          seed = 121;
          break;
        case 91:
          seed = 136;
          break;
        case 92:
          seed = 244;
          break;
        case 93:
          seed = 150;
          break;
        case 94:
          seed = 23;
          break;
        case 95:
          seed = 6;
          break;
        case 96:
          seed = 119;
          break;
        case 97:
          seed = 86;
          break;
        case 98:
          seed = 35;
          break;
        case 99:
          seed = 42;
          break;
        case 100:
          seed = 2;
          break;
        case 101:
          seed = 85;
          break;
        case 102:
          seed = 195;
          break;
        case 103:
          seed = 44;
          break;
        case 104:
          seed = 144;
          break;
        case 105:
          seed = 126;
          break;
        case 106:
          seed = 253;
          break;
        case 107:
          seed = 210;
          break;
        case 108:
          seed = 190;
          break;
        case 109:
          seed = 152;
          break;
        case 110:
          seed = 55;
          break;
        case 111:
          seed = 61;
          break;
        case 112:
          seed = 112;
          break;
        case 113:
          seed = 114;
          break;
        case 114:
          seed = 73;
          break;
        case 115:
          seed = 37;
          break;
        case 116:
          seed = 209;
          break;
        case 117:
          seed = 251;
          break;
        case 118:
          seed = 39;
          break;
        case 119:
          seed = 199;
          break;
        case 120:
          seed = 122;
          break;
        case 121:
          seed = 8;
          break;
        case 122:
          seed = 125;
          break;
        case 123:
          seed = 238;
          break;
        case 124:
          seed = 197;
          break;
        case 125:
          seed = 31;
          break;
        case 126:
          seed = 198;
          break;
        case 127:
          seed = 65;
          break;
        case 128:
          seed = 184;
          break;
        case 129:
          seed = 19;
          break;
        case 130:
          seed = 54;
          break;
        case 131:
          seed = 166;
          break;
        case 132:
          seed = 5;
          break;
        case 133:
          seed = 221;
          break;
        case 134:
          seed = 206;
          break;
        case 135:
          seed = 68;
          break;
        case 136:
          seed = 16;
          break;
        case 137:
          seed = 224;
          break;
        case 138:
          seed = 111;
          break;
        case 139:
          seed = 38;
          break;
        case 140:
          seed = 3;
          break;
        case 141:
          seed = 247;
          break;
        case 142:
          seed = 202;
          break;
        case 143:
          seed = 70;
          break;
        case 144:
          seed = 185;
          break;
        case 145:
          seed = 226;
          break;
        case 146:
          seed = 246;
          break;
        case 147:
          seed = 48;
          break;
        case 148:
          seed = 130;
          break;
        case 149:
          seed = 74;
          break;
        case 150:
          seed = 177;
          break;
        case 151:
          seed = 116;
          break;
        case 152:
          seed = 214;
          break;
        case 153:
          seed = 213;
          break;
        case 154:
          seed = 196;
          break;
        case 155:
          seed = 219;
          break;
        case 156:
          seed = 15;
          break;
        case 157:
          seed = 29;
          break;
        case 158:
          seed = 102;
          break;
        case 159:
          seed = 83;
          break;
        case 160:
          seed = 81;
          break;
        case 161:
          seed = 79;
          break;
        case 162:
          seed = 63;
          break;
        case 163:
          seed = 123;
          break;
        case 164:
          seed = 163;
          break;
        case 165:
          seed = 124;
          break;
        case 166:
          seed = 80;
          break;
        case 167:
          seed = 240;
          break;
        case 168:
          seed = 66;
          break;
        case 169:
          seed = 191;
          break;
        case 170:
          seed = 245;
          break;
        case 171:
          seed = 154;
          break;
        case 172:
          seed = 211;
          break;
        case 173:
          seed = 239;
          break;
        case 174:
          seed = 72;
          break;
        case 175:
          seed = 153;
          break;
        case 176:
          seed = 33;
          break;
        case 177:
          seed = 47;
          break;
        case 178:
          seed = 105;
          break;
        case 179:
          seed = 10;
          break;
        case 180:
          seed = 138;
          break;
        case 181:
          seed = 87;
          break;
        case 182:
          seed = 62;
          break;
        case 183:
          seed = 131;
          break;
        case 184:
          seed = 212;
          break;
        case 185:
          seed = 41;
          break;
        case 186:
          seed = 183;
          break;
        case 187:
          seed = 53;
          break;
        case 188:
          seed = 250;
          break;
        case 189:
          seed = 139;
          break;
        case 190:
          seed = 204;
          break;
        case 191:
          seed = 100;
          break;
        case 192:
          seed = 147;
          break;
        case 193:
          seed = 95;
          break;
        case 194:
          seed = 158;
          break;
        case 195:
          seed = 0;
          break;
        case 196:
          seed = 149;
          break;
        case 197:
          seed = 178;
          break;
        case 198:
          seed = 180;
          break;
        case 199:
          seed = 51;
          break;
        case 200:
          seed = 34;
          break;
        case 201:
          seed = 171;
          break;
        case 202:
          seed = 26;
          break;
        case 203:
          seed = 230;
          break;
        case 204:
          seed = 11;
          break;
        case 205:
          seed = 194;
          break;
        case 206:
          seed = 128;
          break;
        case 207:
          seed = 146;
          break;
        case 208:
          seed = 115;
          break;
        case 209:
          seed = 148;
          break;
        case 210:
          seed = 27;
          break;
        case 211:
          seed = 176;
          break;
        case 212:
          seed = 159;
          break;
        case 213:
          seed = 242;
          break;
        case 214:
          seed = 181;
          break;
        case 215:
          seed = 18;
          break;
        case 216:
          seed = 20;
          break;
        case 217:
          seed = 98;
          break;
        case 218:
          seed = 71;
          break;
        case 219:
          seed = 172;
          break;
        case 220:
          seed = 187;
          break;
        case 221:
          seed = 106;
          break;
        case 222:
          seed = 215;
          break;
        case 223:
          seed = 192;
          break;
        case 224:
          seed = 140;
          break;
        case 225:
          seed = 254;
          break;
        case 226:
          seed = 164;
          break;
        case 227:
          seed = 17;
          break;
        case 228:
          seed = 89;
          break;
        case 229:
          seed = 113;
          break;
        case 230:
          seed = 109;
          break;
        case 231:
          seed = 99;
          break;
        case 232:
          seed = 58;
          break;
        case 233:
          seed = 157;
          break;
        case 234:
          seed = 57;
          break;
        case 235:
          seed = 77;
          break;
        case 236:
          seed = 165;
          break;
        case 237:
          seed = 59;
          break;
        case 238:
          seed = 92;
          break;
        case 239:
          seed = 76;
          break;
        case 240:
          seed = 217;
          break;
        case 241:
          seed = 169;
          break;
        case 242:
          seed = 40;
          break;
        case 243:
          seed = 161;
          break;
        case 244:
          seed = 234;
          break;
        case 245:
          seed = 228;
          break;
        case 246:
          seed = 142;
          break;
        case 247:
          seed = 78;
          break;
        case 248:
          seed = 14;
          break;
        case 249:
          seed = 24;
          break;
        case 250:
          seed = 21;
          break;
        case 251:
          seed = 208;
          break;
        case 252:
          seed = 133;
          break;
        case 253:
          seed = 64;
          break;
        case 254:
          seed = 104;
          break;
        default:
          seed = 132;
          break;
      }
      int mixed = a ^ b;
      int evenKey = (mixed & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < edObj.length; i++) {
        if (i % 2 == 0) {
          edObj[i] = (char) (edObj[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ edObj[i]) & 0xff;
        } else {
          edObj[i] = (char) (edObj[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ edObj[i]) & 0xff;
        }
      }
      ED[slot] = new String(edObj).intern();
    }
    return ED[slot];
  }
}
