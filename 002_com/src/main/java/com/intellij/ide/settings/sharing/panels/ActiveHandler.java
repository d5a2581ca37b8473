package com.intellij.ide.settings.sharing.panels;

import com.intellij.icons.AllIcons;
import com.intellij.ide.confirm.ExpandableLabel;
import com.intellij.ide.settings.sharing.model.LinkModel;
import com.intellij.ide.actions.links.SharingOption;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActiveHandler extends JBPanel<ActiveHandler> {
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table: segments of the first packed text use seed 16,
  // segments of the second one seed 96; each segment's length is stored before it.
  static
  {
    String[] strings = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = '=';
    int seed = 16;
    boolean secondPart = false;
    int position = -1;
    while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 36; break;
          case 1: mask = 104; break;
          case 2: mask = 81; break;
          case 3: mask = 63; break;
          case 4: mask = 77; break;
          case 5: mask = 4; break;
          default: mask = 126; break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u0006';
      position = -1;
      seed = 96;
      secondPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[7];
  }

  @NotNull private final AtomicBoolean expanded = new AtomicBoolean(false);
  // Expand/collapse
  @Nullable private ExpandableLabel arrowLabel;
  // Text
  @Nullable private JEditorPane descriptionPane;
  final ParticipantPanel parent;

  ActiveHandler
    (@NotNull final ParticipantPanel parent,
     @NotNull final LinkModel model,
     long timeout)
  {
    super(new GridBagLayout());
    this.parent = parent;
    long attachKey = timeout ^ 0x60c6d0f80bc2L;
    long subscribeKey = timeout ^ 0x49c465ac658bL;
    // Calls into the program are dispatched through ReflectionHelper, resolved by id and key.
    try
    {
      Object[] attachArgs = ReflectionHelper.arguments(this, attachKey);
      Method attach = ReflectionHelper.method(6039675711759190952L, timeout);
      try
      {
        attach.invoke(null, attachArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      Object[] subscribeArgs = ReflectionHelper.arguments(
        ReflectionHelper.field(5932677719340680813L, timeout).get(null),
        subscribeKey,
        ReflectionHelper.field(5932751072942992369L, timeout).get(null),
        (Consumer<Pair>) pair -> onOptionsChanged(model, pair));
      Method subscribe = ReflectionHelper.method(6041343751515364833L, timeout);
      try
      {
        subscribe.invoke(model, subscribeArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  private void buildContent(long key, @NotNull LinkModel model, List options, boolean showHeader)
  {
    try
    {
      long headerKey = key ^ 0x76d9861709afL;
      long registerKey = key ^ 0x7e8084443492L;
      long checkBoxKey = key ^ 0x684c78f25ec1L;
      int checkBoxKeyHigh = (int) (checkBoxKey >>> 48);
      int checkBoxKeyMiddle = (int) (checkBoxKey << 16 >>> 48);
      int checkBoxKeyLow = (int) (checkBoxKey << 32 >>> 32);
      long enabledKey = key ^ 0x261d62c06aacL;
      long messageKey = key ^ 0x336b6ad03225L;
      long paneKey = key ^ 0x69f0f46affa3L;
      long labelKey = key ^ 0x5fe0376b9467L;
      int labelKeyHigh = (int) (labelKey >>> 48);
      int labelKeyMiddle = (int) (labelKey << 16 >>> 48);
      int labelKeyLow = (int) (labelKey << 32 >>> 32);
      GridBag bag = new GridBag()
        .setDefaultAnchor(GridBagConstraints.NORTHWEST)
        .setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL);

      if (showHeader)
      {
        Object[] headerArgs = ReflectionHelper.arguments(headerKey);
        Method createHeader = ReflectionHelper.method(-5883557676704296303L, key);
        JPanel header;
        try
        {
          header = (JPanel) createHeader.invoke(parent, headerArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        add(header, bag.nextLine().insetBottom(20));
      }

      if (options.isEmpty())
      {
        Object[] registerArgs = ReflectionHelper.arguments(registerKey,
          ReflectionHelper.field(-5883483045298525878L, key).get(parent));
        Method register = ReflectionHelper.method(-5772267399811346821L, key);
        try
        {
          register.invoke(parent, registerArgs);
          return;
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
      }

      for (int index = 0; index < options.size(); index++)
      {
        SharingOption option = (SharingOption) options.get(index);
        Object[] titleArgs = ReflectionHelper.noArguments();
        Method getTitle = ReflectionHelper.method(-5883842689225068782L, key);
        Object title;
        try
        {
          title = getTitle.invoke(option, titleArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        Object[] checkBoxArgs = ReflectionHelper.arguments(title, (short) checkBoxKeyHigh, (short) checkBoxKeyMiddle, checkBoxKeyLow);
        Method createCheckBox = ReflectionHelper.method(-5783296487815861604L, key);
        JCheckBox checkBox;
        try
        {
          checkBox = (JCheckBox) createCheckBox.invoke(null, checkBoxArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        Object[] idArgs = ReflectionHelper.noArguments();
        Method getId = ReflectionHelper.method(-5904578708580158994L, key);
        Object id;
        try
        {
          id = getId.invoke(option, idArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        Object[] enabledArgs = ReflectionHelper.arguments(enabledKey, id);
        Method isEnabled = ReflectionHelper.method(-5883131879524878441L, key);
        boolean enabled;
        try
        {
          enabled = (Boolean) isEnabled.invoke(model, enabledArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        checkBox.setSelected(enabled);
        checkBox.addActionListener(event -> onOptionToggled(model, option, checkBox, event));
        GridBag constraints = bag.nextLine();
        if (index != options.size() - 1)
        {
          constraints = constraints.insetBottom(4);
        }
        add(checkBox, constraints);
        if (index == 0)
        {
          Object[] registerArgs = ReflectionHelper.arguments(registerKey, checkBox);
          Method register = ReflectionHelper.method(-5772267399811346821L, key);
          try
          {
            register.invoke(parent, registerArgs);
          }
          catch (InvocationTargetException e)
          {
            throw e.getTargetException();
          }
        }
      }

      Object[] descriptionMessageArgs = ReflectionHelper.arguments(
        decode(-2072609910 - 16718, -2072609910 - 1681, (int) key), messageKey, new Object[0]);
      Method message = ReflectionHelper.method(-6017003160080403946L, key);
      Object descriptionText;
      try
      {
        descriptionText = message.invoke(null, descriptionMessageArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      Object[] descriptionPaneArgs = ReflectionHelper.arguments(descriptionText, JBUI.Fonts.label(), paneKey);
      Method createPane = ReflectionHelper.method(-5883647787824484562L, key);
      Object description;
      try
      {
        description = createPane.invoke(null, descriptionPaneArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      descriptionPane = (JEditorPane) description;
      descriptionPane.addHyperlinkListener(new BrowserHyperlinkListener());
      descriptionPane.setVisible(false);
      expanded.set(false);

      Object[] toggleMessageArgs = ReflectionHelper.arguments(
        decode(-2072609910 - 16717, -2072609910 - 25384, (int) key), messageKey, new Object[0]);
      Method toggleMessage = ReflectionHelper.method(-6017003160080403946L, key);
      Object toggleText;
      try
      {
        toggleText = toggleMessage.invoke(null, toggleMessageArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      Object[] togglePaneArgs = ReflectionHelper.arguments(toggleText, JBUI.Fonts.label(), paneKey);
      Method createTogglePane = ReflectionHelper.method(-5883647787824484562L, key);
      JEditorPane togglePane;
      try
      {
        togglePane = (JEditorPane) createTogglePane.invoke(null, togglePaneArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      togglePane.addHyperlinkListener(new ExpandLinkListener(this));
      togglePane.setFont(JBUI.Fonts.smallFont());
      Object[] labelArgs = ReflectionHelper.arguments(null, AllIcons.General.ArrowRight, (short) labelKeyHigh,
        (Runnable) this::toggle, (short) labelKeyMiddle, labelKeyLow);
      Method createLabel = ReflectionHelper.method(-5883238529882781180L, key);
      Object label;
      try
      {
        label = createLabel.invoke(null, labelArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      arrowLabel = (ExpandableLabel) label;
      Box box = JBBox.createHorizontalBox();
      box.add(arrowLabel);
      box.add(togglePane);
      add(box, bag.nextLine().insetTop(15));
      add(descriptionPane, bag.nextLine().insetTop(10));
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Shows or hides the description and flips the arrow icon.
  void toggleExpanded()
  {
    expanded.set(!expanded.get());
    if (descriptionPane != null)
    {
      descriptionPane.setVisible(expanded.get());
    }
    if (arrowLabel != null)
    {
      Icon icon = expanded.get() ? AllIcons.General.ArrowDown : AllIcons.General.ArrowRight;
      arrowLabel.setIcon(icon);
    }
    parent.revalidate();
    parent.repaint();
  }

  private void toggle()
  {
    toggleExpanded();
  }

  private static void onOptionToggled(LinkModel model, SharingOption option, JCheckBox checkBox, ActionEvent event)
  {
    try
    {
      long key = 48761142325894L;
      long setterKey = key ^ 0x556f940c9a30L;
      int setterKeyHigh = (int) (setterKey >>> 48);
      int setterKeyMiddle = (int) (setterKey << 16 >>> 48);
      int setterKeyLow = (int) (setterKey << 32 >>> 32);
      Object[] idArgs = ReflectionHelper.noArguments();
      Method getId = ReflectionHelper.method(3572382902943886963L, key);
      Object id;
      try
      {
        id = getId.invoke(option, idArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      Object[] setterArgs = ReflectionHelper.arguments(id, (short) setterKeyHigh, (short) setterKeyMiddle,
        checkBox.isSelected(), setterKeyLow);
      Method setEnabled = ReflectionHelper.method(3585505331633553165L, key);
      try
      {
        setEnabled.invoke(model, setterArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  private void onOptionsChanged(LinkModel model, Pair pair)
  {
    long key = 131635297516072L;
    long buildKey = key ^ 0x4441c0ac5733L;
    List first = (List) pair.first;
    Boolean second = (Boolean) pair.second;
    removeAll();
    buildContent(buildKey, model, first, Boolean.TRUE.equals(second));
    parent.revalidate();
    parent.repaint();
  }

  // Decodes an entry of the string table once and caches it.
  private static String decode(int selector, int salt, int key)
  {
    int index = (selector ^ key ^ 0xffff9727) & 0xffff;
    if (decodedStrings[index] == null)
    {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff)
      {
        case 0: shift = 171; break;
        case 1: shift = 49; break;
        case 2: shift = 22; break;
        case 3: shift = 183; break;
        case 4: shift = 61; break;
        case 5: shift = 245; break;
        case 6: shift = 142; break;
        case 7: shift = 50; break;
        case 8: shift = 175; break;
        case 9: shift = 234; break;
        case 10: shift = 56; break;
        case 11: shift = 120; break;
        case 12: shift = 88; break;
        case 13: shift = 92; break;
        case 14: shift = 104; break;
        case 15: shift = 73; break;
        case 16: shift = 23; break;
        case 17: shift = 229; break;
        case 18: shift = 156; break;
        case 19: shift = 51; break;
        case 20: shift = 182; break;
        case 21: shift = 159; break;
        case 22: shift = 71; break;
        case 23: shift = 228; break;
        case 24: shift = 155; break;
        case 25: shift = 197; break;
        case 26: shift = 188; break;
        case 27: shift = 67; break;
        case 28: shift = 231; break;
        case 29: shift = 125; break;
        case 30: shift = 225; break;
        case 31: shift = 89; break;
        case 32: shift = 95; break;
        case 33: shift = 97; break;
        case 34: shift = 162; break;
        case 35: shift = 2; break;
        case 36: shift = 144; break;
        case 37: shift = 90; break;
        case 38: shift = 177; break;
        case 39: shift = 154; break;
        case 40: shift = 179; break;
        case 41: shift = 63; break;
        case 42: shift = 15; break;
        case 43: shift = 113; break;
        case 44: shift = 79; break;
        case 45: shift = 118; break;
        case 46: shift = 4; break;
        case 47: shift = 19; break;
        case 48: shift = 126; break;
        case 49: shift = 254; break;
        case 50: shift = 59; break;
        case 51: shift = 106; break;
        case 52: shift = 57; break;
        case 53: shift = 10; break;
        case 54: shift = 141; break;
        case 55: shift = 7; break;
        case 56: shift = 211; break;
        case 57: shift = 80; break;
        case 58: shift = 78; break;
        case 59: shift = 206; break;
        case 60: shift = 131; break;
        case 61: shift = 36; break;
        case 62: shift = 55; break;
        case 63: shift = 132; break;
        case 64: shift = 96; break;
        case 65: shift = 40; break;
        case 66: shift = 130; break;
        case 67: shift = 180; break;
        case 68: shift = 114; break;
        case 69: shift = 119; break;
        case 70: shift = 184; break;
        case 71: shift = 151; break;
        case 72: shift = 194; break;
        case 73: shift = 138; break;
        case 74: shift = 17; break;
        case 75: shift = 152; break;
        case 76: shift = 53; break;
        case 77: shift = 216; break;
        case 78: shift = 46; break;
        case 79: shift = 103; break;
        case 80: shift = 172; break;
        case 81: shift = 174; break;
        case 82: shift = 187; break;
        case 83: shift = 34; break;
        case 84: shift = 237; break;
        case 85: shift = 111; break;
        case 86: shift = 236; break;
        case 87: shift = 244; break;
        case 88: shift = 30; break;
        case 89: shift = 185; break;
        case 90: shift = 20; break;
        case 91: shift = 241; break;
        case 92: shift = 83; break;
        case 93: shift = 58; break;
        case 94: shift = 161; break;
        case 95: shift = 176; break;
        case 96: shift = 112; break;
        case 97: shift = 148; break;
        case 98: shift = 238; break;
        case 99: shift = 64; break;
        case 100: shift = 47; break;
        case 101: shift = 135; break;
        case 102: shift = 0; break;
        case 103: shift = 11; break;
        case 104: shift = 146; break;
        case 105: shift = 207; break;
        case 106: shift = 3; break;
        case 107: shift = 163; break;
        case 108: shift = 87; break;
        case 109: shift = 140; break;
        case 110: shift = 226; break;
        case 111: shift = 192; break;
        case 112: shift = 227; break;
        case 113: shift = 69; break;
        case 114: shift = 60; break;
        case 115: shift = 252; break;
        case 116: shift = 189; break;
        case 117: shift = 107; break;
        case 118: shift = 85; break;
        case 119: shift = 165; break;
        case 120: shift = 70; break;
        case 121: shift = 18; break;
        case 122: shift = 202; break;
        case 123: shift = 240; break;
        case 124: shift = 190; break;
        case 125: shift = 33; break;
        case 126: shift = 168; break;
        case 127: shift = 224; break;
        case 128: shift = 173; break;
        case 129: shift = 6; break;
        case 130: shift = 208; break;
        case 131: shift = 52; break;
        case 132: shift = 54; break;
        case 133: shift = 222; break;
        case 134: shift = 27; break;
        case 135: shift = 12; break;
        case 136: shift = 136; break;
        case 137: shift = 199; break;
        case 138: shift = 41; break;
        case 139: shift = 105; break;
        case 140: shift = 158; break;
        case 141: shift = 145; break;
        case 142: shift = 9; break;
        case 143: shift = 249; break;
        case 144: shift = 32; break;
        case 145: shift = 232; break;
        case 146: shift = 91; break;
        case 147: shift = 117; break;
        case 148: shift = 84; break;
        case 149: shift = 25; break;
        case 150: shift = 75; break;
        case 151: shift = 253; break;
        case 152: shift = 86; break;
        case 153: shift = 133; break;
        case 154: shift = 108; break;
        case 155: shift = 26; break;
        case 156: shift = 247; break;
        case 157: shift = 93; break;
        case 158: shift = 178; break;
        case 159: shift = 39; break;
        case 160: shift = 153; break;
        case 161: shift = 102; break;
        case 162: shift = 122; break;
        case 163: shift = 204; break;
        case 164: shift = 29; break;
        case 165: shift = 31; break;
        case 166: shift = 217; break;
        case 167: shift = 129; break;
        case 168: shift = 164; break;
        case 169: shift = 44; break;
        case 170: shift = 21; break;
        case 171: shift = 220; break;
        case 172: shift = 251; break;
        case 173: shift = 66; break;
        case 174: shift = 128; break;
        case 175: shift = 72; break;
        case 176: shift = 137; break;
        case 177: shift = 201; break;
        case 178: shift = 38; break;
        case 179: shift = 28; break;
        case 180: shift = 42; break;
        case 181: shift = 246; break;
        case 182: shift = 45; break;
        case 183: shift = 212; break;
        case 184: shift = 167; break;
        case 185: shift = 157; break;
        case 186: shift = 181; break;
        case 187: shift = 62; break;
        case 188: shift = 35; break;
        case 189: shift = 37; break;
        case 190: shift = 24; break;
        case 191: shift = 218; break;
        case 192: shift = 16; break;
        case 193: shift = 214; break;
        case 194: shift = 160; break;
        case 195: shift = 81; break;
        case 196: shift = 205; break;
        case 197: shift = 221; break;
        case 198: shift = 193; break;
        case 199: shift = 134; break;
        case 200: shift = 143; break;
        case 201: shift = 98; break;
        case 202: shift = 239; break;
        case 203: shift = 68; break;
        case 204: shift = 5; break;
        case 205: shift = 195; break;
        case 206: shift = 82; break;
        case 207: shift = 1; break;
        case 208: shift = 250; break;
        case 209: shift = 139; break;
        case 210: shift = 210; break;
        case 211: shift = 203; break;
        case 212: shift = 100; break;
        case 213: shift = 77; break;
        case 214: shift = 219; break;
        case 215: shift = 124; break;
        case 216: shift = 169; break;
        case 217: shift = 243; break;
        case 218: shift = 121; break;
        case 219: shift = 13; break;
        case 220: shift = 166; break;
        case 221: shift = 198; break;
        case 222: shift = 109; break;
        case 223: shift = 196; break;
        case 224: shift = 233; break;
        case 225: shift = 235; break;
        case 226: shift = 74; break;
        case 227: shift = 215; break;
        case 228: shift = 76; break;
        case 229: shift = 123; break;
        case 230: shift = 101; break;
        case 231: shift = 149; break;
        case 232: shift = 191; break;
        case 233: shift = 150; break;
        case 234: shift = 8; break;
        case 235: shift = 255; break;
        case 236: shift = 115; break;
        case 237: shift = 65; break;
        case 238: shift = 14; break;
        case 239: shift = 248; break;
        case 240: shift = 170; break;
        case 241: shift = 43; break;
        case 242: shift = 147; break;
        case 243: shift = 242; break;
        case 244: shift = 186; break;
        case 245: shift = 116; break;
        case 246: shift = 110; break;
        case 247: shift = 94; break;
        case 248: shift = 200; break;
        case 249: shift = 223; break;
        case 250: shift = 230; break;
        case 251: shift = 127; break;
        case 252: shift = 209; break;
        case 253: shift = 48; break;
        case 254: shift = 213; break;
        default: shift = 99; break;
      }
      int mixed = salt ^ key;
      int evenMask = (mixed & 0xff) - shift;
      if (evenMask < 0)
      {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0)
      {
        oddMask += 256;
      }
      for (int position = 0; position < chars.length; position++)
      {
        if (position % 2 == 0)
        {
          chars[position] = (char) (chars[position] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        }
        else
        {
          chars[position] = (char) (chars[position] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
