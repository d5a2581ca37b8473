/*
 * A modal IDE-level dialog whose centre is a ContentPanel and whose button row holds only an OK
 * button, with a south strip containing a link to the HTTP proxy settings and a grey status label.
 * Most work is done through MemberLookup: it resolves a field or a Method from a long id plus a
 * per-call key, and the code invokes it by reflection. Keys passed on are derived by XOR with
 * fixed constants, or split into short/short/int parts. Each public entry point unwraps
 * InvocationTargetException to its cause and rethrows it unchecked through sneakyThrow. Button
 * texts come from an encoded string table that decryptString decodes lazily.
 */
package com.intellij.ide.confirm;

import com.intellij.ide.entry.ActionContext2;
import com.intellij.ide.statistics.proxy.EventLogProxy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.MemberLookup;

import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExitConfirmDialog extends DialogWrapper implements DialogHost {

  /**
   * Owned by the dialog: returned as the centre component and registered with Disposer in the
   * constructor, so it is disposed together with the dialog.
   */
  private final ContentPanel centerPanel;
  /**
   * Status text shown in the south strip; setMessage writes it, and the constructor paints it
   * grey.
   */
  private final JLabel statusLabel = new JLabel();
  /**
   * Passed as an argument to the static calls in doOKAction and used as the receiver of the
   * notification made after the OK path.
   */
  private final ActionNameResolver context;
  // Both flags are read and written through MemberLookup.
  private boolean isValidated;
  private boolean isProcessing;
  /**
   * Encoded strings filled by the static initializer, eight slots, indexed the same way as
   * decryptedStrings.
   */
  private static final String[] encryptedStrings;
  /**
   * Lazy cache of decoded strings, parallel to encryptedStrings; a null slot means that entry has
   * not been decoded yet.
   */
  private static final String[] decryptedStrings;

  // Builds the encoded string table from two data blocks.
  static {
    // Each chunk is XORed character by character with seed ^ mask, where the mask is chosen by the
    // character's index modulo 7; for index 0 of the first block that is 84 ^ 63 = 107. The
    // character just after a chunk gives the next chunk's length, and a second block is then read
    // with seed 82 and an initial length of 18.
    String[] strings = new String[8];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 12;
    // Starts at -1 because the loop increments before reading, so the first chunk begins at offset
    // 0 while later ones skip their length character.
    int position = -1;
    int seed = 84;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 63;
            break;
          case 1:
            mask = 96;
            break;
          case 2:
            mask = 12;
            break;
          case 3:
            mask = 63;
            break;
          case 4:
            mask = 121;
            break;
          case 5:
            mask = 81;
            break;
          default:
            mask = 65;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
      }
      // Interning makes equal table entries share one String instance.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // While data remains, the char at the current position is read as the length of the next
      // chunk.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The second pass ends the loop; after the first pass, the fields below are reset to read
      // the second block.
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 18;
      position = -1;
      seed = 82;
      lastBlock = true;
    }
    encryptedStrings = strings;
    decryptedStrings = new String[8];
  }

  /**
   * The key is expected to be the caller's matching key for this class's lookups, since every
   * field and method id here is resolved with it.
   */
  public ExitConfirmDialog(ActionNameResolver context, long key) {
    super((Project)null, true, DialogWrapper.IdeModalityType.IDE);
    try {
      long panelKey = key ^ 0x274868301a59L;
      long messageKey = key ^ 0x4d66dd7da93cL;
      long resolverKey = key ^ 0x5ee347d8c747L;
      // The two flags are set before any text is chosen, because the branch below reads the first
      // one back through the same lookup.
      MemberLookup.field(3881637762924662465L, key).setBoolean(this, true);
      MemberLookup.field(3881548446636934351L, key).setBoolean(this, false);

      statusLabel.setForeground(JBColor.GRAY);
      this.context = context;
      centerPanel = new ContentPanel(context, this, panelKey);
      centerPanel.setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 0, 1, 0));
      String text;
      // With the first flag true, the OK text comes from a static call that receives a decoded
      // table entry and messageKey. Otherwise it comes from a resolver call that receives
      // resolverKey and a field value of this dialog.
      if (MemberLookup.field(3881637762924662465L, key).getBoolean(this)) {
        Object[] arguments = MemberLookup.arguments(decryptString(-870042660 - -9828, -870042660 - 7667, (int) key),
                                                    messageKey, new Object[0]);
        Method method = MemberLookup.method(3991932600979335439L, key);
        try {
          text = (String) method.invoke(null, arguments);
        }
        catch (InvocationTargetException e) {
          // Rethrows the reflective call's own exception rather than the wrapper, so callers see
          // the original failure type.
          throw e.getTargetException();
        }
      }
      else {
        Object[] arguments = MemberLookup.arguments(resolverKey, MemberLookup.field(3881901297660164346L, key).get(this));
        Method method = MemberLookup.method(3881829565895865581L, key);
        try {
          text = (String) method.invoke(null, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      setOKButtonText(text);
      // The cancel action is disabled and, below, its button is hidden, so the dialog offers OK
      // only; Escape and window closing still reach doCancelAction.
      getCancelAction().setEnabled(false);

      // init() builds the panels and buttons through the create* overrides, so getButton on the
      // next line needs it to have run first, or the cancel button would not exist yet.
      init();
      getButton(getCancelAction()).setVisible(false);

      // Ties centerPanel's lifetime to the dialog's disposable, so closing the dialog disposes the
      // panel.
      Disposer.register(getDisposable(), centerPanel);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds a link whose text comes from a static call with a decoded table entry and a derived
   * key; clicking it runs onProxySettings.
   */
  private JComponent createHelpLink(long key) {
    try {
      Object[] arguments = MemberLookup.arguments(decryptString(1176353250 + 28027, 1176353250 + 28293, (int) key),
                                                  key ^ 0x630d5747d420L, new Object[0]);
      Method method = MemberLookup.method(5366636984617325587L, key);
      String text;
      try {
        text = (String) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return new ActionLink(text, this::onProxySettings);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Forwards the request to the object held in a looked-up field and returns its ActionResult; the
   * key passed on is key XOR a constant.
   */
  ActionResult adaptRequest(long key, ActionContext2 request) {
    try {
      long requestKey = key ^ 0xb352299df8L;
      Object target = MemberLookup.field(704471272513352015L, key).get(this);
      Object[] arguments = MemberLookup.arguments(requestKey, request);
      Method method = MemberLookup.method(703941278329429331L, key);
      try {
        return (ActionResult) method.invoke(target, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    try {
      long key = 85387734673422L;
      long focusKey = key ^ 0x48e5b95d8003L;
      // Splits the 64-bit key into bits 48–63, bits 32–47 and bits 0–31. For 0x0001_0002_00000003
      // that gives high 1, middle 2 and low 3, which setBusy-style code joins back into the same
      // long.
      int high = (int) (focusKey >>> 48);
      int middle = (int) (focusKey << 16 >>> 48);
      int low = (int) (focusKey << 32 >>> 32);
      Object target = MemberLookup.field(-1453941826829823141L, key).get(this);
      Object[] arguments = MemberLookup.arguments((short) high, (short) middle, low);
      Method method = MemberLookup.method(-1454268674687242796L, key);
      JComponent component;
      try {
        component = (JComponent) method.invoke(target, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A null from the delegated call falls back to DialogWrapper's default focus choice.
      return component != null ? component : super.getPreferredFocusedComponent();
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected JComponent createCenterPanel() {
    return centerPanel;
  }

  @Override
  protected @Nullable Border createContentPaneBorder() {
    return null;
  }

  @Override
  protected JComponent createSouthPanel() {
    JComponent panel = super.createSouthPanel();
    panel.setBorder(createDefaultBorder());
    return panel;
  }

  @Override
  protected void createDefaultActions() {
    super.createDefaultActions();
    // Runs after super.createDefaultActions so that the base class's setup does not override this
    // setting.
    setAutoAdjustable(false);
  }

  @Override
  protected @NotNull ActionListener createCancelAction() {
    // Routes the cancel action to onCancelClicked instead of DialogWrapper's default cancel
    // handling.
    return this::onCancelClicked;
  }

  @Override
  public void doCancelAction(AWTEvent source) {
    try {
      long key = 101114724855287L;
      // Only a WINDOW_CLOSING event is diverted to a reflective handler on this dialog, and the
      // method returns without calling super. Any other event goes through the normal
      // DialogWrapper cancel.
      if (source instanceof WindowEvent && source.getID() == WindowEvent.WINDOW_CLOSING) {
        Object[] arguments = MemberLookup.noArguments();
        Method method = MemberLookup.method(-5897247672385403238L, key);
        try {
          method.invoke(this, arguments);
          return;
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      super.doCancelAction(source);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void doCancelAction() {
    try {
      long key = 110849588961765L;
      Object[] arguments = MemberLookup.noArguments();
      Method method = MemberLookup.method(-6756811922321569144L, key);
      try {
        method.invoke(this, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected void doOKAction() {
    try {
      long key = 82635100340202L;
      long validationKey = key ^ 0x108a4cdb219cL;
      long eventLogKey = key ^ 0x75bb49038d16L;
      long requestKey = key ^ 0x262587d78798L;
      long fallbackKey = key ^ 0x5271151f3a25L;
      // The fallback and notify keys are passed on as short, short and int pieces rather than as a
      // long, using the same bit layout as in getPreferredFocusedComponent.
      int fallbackHigh = (int) (fallbackKey >>> 48);
      int fallbackMiddle = (int) (fallbackKey << 16 >>> 48);
      int fallbackLow = (int) (fallbackKey << 32 >>> 32);
      long contextCallKey = key ^ 0x2e92b92bfac2L;
      long eventLogCallKey = key ^ 0x7ec3a4c4ceceL;
      long notifyKey = key ^ 0x5af9d3208323L;
      int notifyHigh = (int) (notifyKey >>> 48);
      int notifyMiddle = (int) (notifyKey << 16 >>> 48);
      int notifyLow = (int) (notifyKey << 32 >>> 32);

      // Validation runs only while the flag is false; a false result from the static validator
      // returns early, so nothing is logged, no notification is sent and the dialog stays open.
      if (!MemberLookup.field(4338758825268266793L, key).getBoolean(this)) {
        Object[] arguments = MemberLookup.arguments(validationKey, getContentPane());
        Method method = MemberLookup.method(4339211169300933926L, key);
        boolean valid;
        try {
          valid = (Boolean) method.invoke(null, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!valid) {
          return;
        }
      }

      // The steps below run in order: obtain an EventLogProxy, make one of two static calls chosen
      // by the flag, make the context call, make a call on the event log, then close via
      // super.doOKAction.
      try {
        Object[] logArguments = MemberLookup.arguments(eventLogKey);
        Method logMethod = MemberLookup.method(4489154727172309101L, key);
        EventLogProxy eventLog;
        try {
          eventLog = (EventLogProxy) logMethod.invoke(null, logArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The flag is read again here rather than reused from above, so a value changed by the
        // validator is seen.
        if (MemberLookup.field(4338758825268266793L, key).getBoolean(this)) {
          Object[] arguments = MemberLookup.arguments(context, MemberLookup.field(4447505156243795304L, key).get(null),
                                                      requestKey, null);
          Method method = MemberLookup.method(4435530936844684593L, key);
          try {
            method.invoke(null, arguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        else {
          Object[] arguments = MemberLookup.arguments((short) fallbackHigh, context, (short) fallbackMiddle, fallbackLow,
                                                      MemberLookup.field(4447505156243795304L, key).get(null));
          Method method = MemberLookup.method(4435701333106696673L, key);
          try {
            method.invoke(null, arguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] contextArguments = MemberLookup.arguments(contextCallKey, context);
        Method contextMethod = MemberLookup.method(4339140923583247625L, key);
        try {
          contextMethod.invoke(null, contextArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] eventLogArguments = MemberLookup.arguments(eventLogCallKey);
        Method eventLogMethod = MemberLookup.method(4489523662298876946L, key);
        try {
          eventLogMethod.invoke(eventLog, eventLogArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        super.doOKAction();
      }
      catch (Throwable throwable) {
        boolean notValidated = !MemberLookup.field(4338758825268266793L, key).getBoolean(this);
        Object[] arguments = MemberLookup.arguments((short) notifyHigh, notValidated, (short) notifyMiddle, notifyLow);
        Method method = MemberLookup.method(4356484675679748916L, key);
        try {
          method.invoke(context, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        throw throwable;
      }
      // Success-path notification, identical to the one in the catch block; it runs only after
      // super.doOKAction has returned normally.
      boolean notValidated = !MemberLookup.field(4338758825268266793L, key).getBoolean(this);
      Object[] arguments = MemberLookup.arguments((short) notifyHigh, notValidated, (short) notifyMiddle, notifyLow);
      Method method = MemberLookup.method(4356484675679748916L, key);
      try {
        method.invoke(context, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void showDialog(long key) {
    try {
      long showKey = key ^ 0x2f8269be3a49L;
      // The splash is hidden before show(), because show() on a modal dialog blocks until the
      // dialog closes.
      SplashManagerKt.hideSplashBeforeShow(getWindow());
      // A static call receives showKey and a value read from this dialog before it is displayed.
      Object[] arguments = MemberLookup.arguments(showKey, MemberLookup.field(-7223154373693548825L, key).get(this));
      Method method = MemberLookup.method(-7223697619955417338L, key);
      try {
        method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      show();
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setBusy(short high, short middle, int low, boolean busy) {
    try {
      // Rebuilds the long key from its parts. The middle short is widened, shifted left 48 to drop
      // sign bits, then shifted right 16 into bits 32–47, and low is zero-extended into bits 0–31,
      // so high 1, middle 2 and low 3 give 0x0001_0002_00000003.
      long key = (long) high << 48 | (long) middle << 48 >>> 16 | (long) low << 32 >>> 32;
      long textKey = key ^ 0x26a9e69b83cfL;
      // The first flag mirrors busy; leaving the busy state also sets a second flag to true, and
      // that flag is never cleared here.
      MemberLookup.field(-396751736239816351L, key).setBoolean(this, busy);
      if (!busy) {
        MemberLookup.field(-396832300438500497L, key).setBoolean(this, true);
      }
      // A method on this dialog is then called with textKey, so the button state follows the new
      // flags.
      Object[] arguments = MemberLookup.arguments(textKey);
      Method method = MemberLookup.method(-397368026784573449L, key);
      try {
        method.invoke(this, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void updateOkButtonText(long key) {
    try {
      long messageKey = key ^ 0x47501f53e553L;
      long resolverKey = key ^ 0x54d585f68b28L;
      String text;
      // Picks one of three text sources. When both flags are true or the outer one alone is true,
      // a decoded table entry goes to a static text call; otherwise a resolver gets a field value
      // of this dialog.
      if (MemberLookup.field(8768880985727271598L, key).getBoolean(this)) {
        Object[] arguments;
        if (MemberLookup.field(8768804835663136928L, key).getBoolean(this)) {
          arguments = MemberLookup.arguments(decryptString(235532790 + 9271, -235532790 - 16448, (int) key),
                                             messageKey, new Object[0]);
        }
        else {
          arguments = MemberLookup.arguments(decryptString(235532790 + 9270, 235532790 + 27493, (int) key),
                                             messageKey, new Object[0]);
        }
        Method method = MemberLookup.method(8865683012218709344L, key);
        try {
          text = (String) method.invoke(null, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      else {
        Object[] arguments = MemberLookup.arguments(resolverKey, MemberLookup.field(8768581727271990421L, key).get(this));
        Method method = MemberLookup.method(8768523157439690882L, key);
        try {
          text = (String) method.invoke(null, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      setOKButtonText(text);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setMessage(@Nullable String message, long key) {
    // A null message becomes empty text, which clears the label; the key argument is not used.
    statusLabel.setText(message == null ? "" : message);
  }

  @Override
  public JButton getOkButton() {
    // Returns null until init() has created the buttons.
    return getButton(getOKAction());
  }

  @Override
  protected @NotNull JPanel createSouthAdditionalPanel() {
    try {
      long key = 23432614701700L;
      long linkKey = key ^ 0x76d092b2a19aL;
      // Called from the south panel build during init(); it lays out the link built by a
      // reflective call on this dialog, a 20-pixel gap and the status label, left to right.
      JPanel panel = new JPanel(new FlowLayout());
      Object[] arguments = MemberLookup.arguments(linkKey);
      Method method = MemberLookup.method(-1631786123080295862L, key);
      JComponent link;
      try {
        link = (JComponent) method.invoke(this, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      panel.add(link);
      panel.add(Box.createHorizontalStrut(20));
      panel.add(statusLabel);
      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void onCancelClicked(ActionEvent e) {
    try {
      long key = 79584493362703L;
      Object[] arguments = MemberLookup.noArguments();
      Method method = MemberLookup.method(-2463231589559208606L, key);
      try {
        // The click is handed to a reflective method on this dialog, with no arguments.
        method.invoke(this, arguments);
      }
      catch (InvocationTargetException exception) {
        throw exception.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void onProxySettings(ActionEvent e) {
    try {
      long key = 25825782475786L;
      long lookupKey = key ^ 0x29e1ba599ef6L;
      long callKey = key ^ 0x2a0c0781f55bL;
      Object[] arguments = MemberLookup.arguments(lookupKey);
      Method method = MemberLookup.method(3291271691606758285L, key);
      Object target;
      try {
        // A static call returns the object on which the second call is made, with a static field
        // value and callKey as arguments.
        target = method.invoke(null, arguments);
      }
      catch (InvocationTargetException exception) {
        throw exception.getTargetException();
      }
      Object[] callArguments = MemberLookup.arguments(MemberLookup.field(3339676662248455816L, key).get(null), callKey);
      Method callMethod = MemberLookup.method(3434061324920826936L, key);
      try {
        callMethod.invoke(target, callArguments);
      }
      catch (InvocationTargetException exception) {
        throw exception.getTargetException();
      }
      // Opens the IDE's HTTP proxy settings with the dialog's content panel as the parent
      // component.
      HttpConfigurable.editConfigurable(getContentPanel());
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Decodes an entry of the string table once and caches it.
  private static String decryptString(int selector, int seed, int key) {
    // The selector, the key and a constant are XORed and masked to 16 bits; the result must fall
    // in 0–7, because both tables have eight slots and any other index throws
    // ArrayIndexOutOfBoundsException.
    int index = (selector ^ key ^ 0x6c42) & 0xffff;
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int offset;
      // The low byte of the entry's first character selects a fixed offset from this table, and
      // the offset is subtracted from both starting masks.
      switch (chars[0] & 0xff) {
        case 0: offset = 57; break;
        case 1: offset = 67; break;
        case 2: offset = 68; break;
        case 3: offset = 4; break;
        case 4: offset = 73; break;
        case 5: offset = 207; break;
        case 6: offset = 146; break;
        case 7: offset = 240; break;
        case 8: offset = 213; break;
        case 9: offset = 200; break;
        case 10: offset = 132; break;
        case 11: offset = 71; break;
        case 12: offset = 167; break;
        case 13: offset = 202; break;
        case 14: offset = 18; break;
        case 15: offset = 3; break;
        case 16: offset = 109; break;
        case 17: offset = 96; break;
        case 18: offset = 63; break;
        case 19: offset = 137; break;
        case 20: offset = 176; break;
        case 21: offset = 58; break;
        case 22: offset = 212; break;
        case 23: offset = 87; break;
        case 24: offset = 28; break;
        case 25: offset = 104; break;
        case 26: offset = 235; break;
        case 27: offset = 36; break;
        case 28: offset = 33; break;
        case 29: offset = 111; break;
        case 30: offset = 10; break;
        case 31: offset = 140; break;
        case 32: offset = 119; break;
        case 33: offset = 114; break;
        case 34: offset = 37; break;
        case 35: offset = 222; break;
        case 36: offset = 97; break;
        case 37: offset = 237; break;
        case 38: offset = 242; break;
        case 39: offset = 210; break;
        case 40: offset = 106; break;
        case 41: offset = 225; break;
        case 42: offset = 229; break;
        case 43: offset = 152; break;
        case 44: offset = 78; break;
        case 45: offset = 90; break;
        case 46: offset = 49; break;
        case 47: offset = 236; break;
        case 48: offset = 177; break;
        case 49: offset = 209; break;
        case 50: offset = 153; break;
        case 51: offset = 160; break;
        case 52: offset = 148; break;
        case 53: offset = 42; break;
        case 54: offset = 117; break;
        case 55: offset = 170; break;
        case 56: offset = 40; break;
        case 57: offset = 27; break;
        case 58: offset = 20; break;
        case 59: offset = 180; break;
        case 60: offset = 81; break;
        case 61: offset = 95; break;
        case 62: offset = 53; break;
        case 63: offset = 72; break;
        case 64: offset = 188; break;
        case 65: offset = 22; break;
        case 66: offset = 59; break;
        case 67: offset = 231; break;
        case 68: offset = 241; break;
        case 69: offset = 116; break;
        case 70: offset = 151; break;
        case 71: offset = 173; break;
        case 72: offset = 157; break;
        case 73: offset = 94; break;
        case 74: offset = 92; break;
        case 75: offset = 2; break;
        case 76: offset = 110; break;
        case 77: offset = 64; break;
        case 78: offset = 243; break;
        case 79: offset = 238; break;
        case 80: offset = 79; break;
        case 81: offset = 230; break;
        case 82: offset = 191; break;
        case 83: offset = 17; break;
        case 84: offset = 234; break;
        case 85: offset = 226; break;
        case 86: offset = 122; break;
        case 87: offset = 205; break;
        case 88: offset = 181; break;
        case 89: offset = 34; break;
        case 90: offset = 86; break;
        case 91: offset = 55; break;
        case 92: offset = 108; break;
        case 93: offset = 112; break;
        case 94: offset = 175; break;
        case 95: offset = 252; break;
        case 96: offset = 239; break;
        case 97: offset = 129; break;
        case 98: offset = 172; break;
        case 99: offset = 221; break;
        case 100: offset = 145; break;
        case 101: offset = 82; break;
        case 102: offset = 84; break;
        case 103: offset = 228; break;
        case 104: offset = 139; break;
        case 105: offset = 211; break;
        case 106: offset = 0; break;
        case 107: offset = 24; break;
        case 108: offset = 174; break;
        case 109: offset = 38; break;
        case 110: offset = 156; break;
        case 111: offset = 248; break;
        case 112: offset = 99; break;
        case 113: offset = 48; break;
        case 114: offset = 91; break;
        case 115: offset = 194; break;
        case 116: offset = 196; break;
        case 117: offset = 43; break;
        case 118: offset = 126; break;
        case 119: offset = 14; break;
        case 120: offset = 224; break;
        case 121: offset = 23; break;
        case 122: offset = 47; break;
        case 123: offset = 75; break;
        case 124: offset = 61; break;
        case 125: offset = 195; break;
        case 126: offset = 5; break;
        case 127: offset = 233; break;
        case 128: offset = 255; break;
        case 129: offset = 41; break;
        case 130: offset = 149; break;
        case 131: offset = 198; break;
        case 132: offset = 89; break;
        case 133: offset = 183; break;
        case 134: offset = 93; break;
        case 135: offset = 254; break;
        case 136: offset = 1; break;
        case 137: offset = 179; break;
        case 138: offset = 223; break;
        case 139: offset = 215; break;
        case 140: offset = 76; break;
        case 141: offset = 208; break;
        case 142: offset = 141; break;
        case 143: offset = 246; break;
        case 144: offset = 227; break;
        case 145: offset = 118; break;
        case 146: offset = 74; break;
        case 147: offset = 232; break;
        case 148: offset = 171; break;
        case 149: offset = 32; break;
        case 150: offset = 83; break;
        case 151: offset = 244; break;
        case 152: offset = 124; break;
        case 153: offset = 144; break;
        case 154: offset = 220; break;
        case 155: offset = 204; break;
        case 156: offset = 142; break;
        case 157: offset = 203; break;
        case 158: offset = 127; break;
        case 159: offset = 21; break;
        case 160: offset = 8; break;
        case 161: offset = 65; break;
        case 162: offset = 26; break;
        case 163: offset = 6; break;
        case 164: offset = 163; break;
        case 165: offset = 31; break;
        case 166: offset = 115; break;
        case 167: offset = 201; break;
        case 168: offset = 107; break;
        case 169: offset = 70; break;
        case 170: offset = 193; break;
        case 171: offset = 187; break;
        case 172: offset = 9; break;
        case 173: offset = 16; break;
        case 174: offset = 136; break;
        case 175: offset = 51; break;
        case 176: offset = 121; break;
        case 177: offset = 245; break;
        case 178: offset = 182; break;
        case 179: offset = 39; break;
        case 180: offset = 88; break;
        case 181: offset = 50; break;
        case 182: offset = 192; break;
        case 183: offset = 214; break;
        case 184: offset = 54; break;
        case 185: offset = 30; break;
        case 186: offset = 80; break;
        case 187: offset = 168; break;
        case 188: offset = 11; break;
        case 189: offset = 46; break;
        case 190: offset = 60; break;
        case 191: offset = 103; break;
        case 192: offset = 186; break;
        case 193: offset = 77; break;
        case 194: offset = 216; break;
        case 195: offset = 133; break;
        case 196: offset = 161; break;
        case 197: offset = 102; break;
        case 198: offset = 29; break;
        case 199: offset = 217; break;
        case 200: offset = 219; break;
        case 201: offset = 154; break;
        case 202: offset = 218; break;
        case 203: offset = 250; break;
        case 204: offset = 185; break;
        case 205: offset = 105; break;
        case 206: offset = 130; break;
        case 207: offset = 184; break;
        case 208: offset = 165; break;
        case 209: offset = 44; break;
        case 210: offset = 45; break;
        case 211: offset = 15; break;
        case 212: offset = 131; break;
        case 213: offset = 120; break;
        case 214: offset = 13; break;
        case 215: offset = 134; break;
        case 216: offset = 197; break;
        case 217: offset = 7; break;
        case 218: offset = 147; break;
        case 219: offset = 164; break;
        case 220: offset = 19; break;
        case 221: offset = 62; break;
        case 222: offset = 190; break;
        case 223: offset = 143; break;
        case 224: offset = 125; break;
        case 225: offset = 128; break;
        case 226: offset = 113; break;
        case 227: offset = 150; break;
        case 228: offset = 166; break;
        case 229: offset = 155; break;
        case 230: offset = 66; break;
        case 231: offset = 138; break;
        case 232: offset = 249; break;
        case 233: offset = 98; break;
        case 234: offset = 162; break;
        case 235: offset = 56; break;
        case 236: offset = 52; break;
        case 237: offset = 123; break;
        case 238: offset = 159; break;
        case 239: offset = 247; break;
        case 240: offset = 206; break;
        case 241: offset = 251; break;
        case 242: offset = 253; break;
        case 243: offset = 135; break;
        case 244: offset = 100; break;
        case 245: offset = 189; break;
        case 246: offset = 169; break;
        case 247: offset = 178; break;
        case 248: offset = 85; break;
        case 249: offset = 158; break;
        case 250: offset = 12; break;
        case 251: offset = 35; break;
        case 252: offset = 69; break;
        case 253: offset = 25; break;
        case 254: offset = 101; break;
        default: offset = 199; break;
      }
      int mixed = seed ^ key;
      // Subtraction is wrapped into 0–255: a low byte of 10 with offset 57 gives -47, and adding
      // 256 makes 209.
      int evenMask = (mixed & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      // The odd-position mask comes from bits 8–15 of seed ^ key, wrapped in the same way as the
      // even one.
      int oddMask = ((mixed & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenMask);
          // Each mask is rotated right by 3 within 8 bits and XORed with the character just
          // decoded, so every output depends on all earlier characters at the same parity, and
          // entries must be decoded in order from the start.
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (chars[position] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      // Stores the decoded entry, so later calls with the same index skip the work and return the
      // interned instance.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased at runtime, so a checked exception passes out of methods
    // that do not declare it; the RuntimeException return type lets callers write throw
    // sneakyThrow(t), although the method never returns.
    throw (T) thrown;
  }
}
