/*
 * Implements a LicenseView panel that stacks two child components in a GroupLayout and refills
 * them later through callbacks it registers with its ActionTarget. Fields, methods and factories
 * are found through MemberLookup using long keys, most of them derived from the clientId passed
 * in. Every reflective invoke unwraps InvocationTargetException and rethrows the cause through
 * sneakyThrow, so callers see the original exception unchecked. rebuildActions registers a
 * callback that swaps in a back button running a supplied Runnable. rebuildContent registers one
 * that swaps in a panel built for an ActionEvent2. Message and property strings come from a table
 * encoded at class load and decoded lazily by decryptString.
 */
package com.intellij.ide.settings.panels;

import com.intellij.icons.AllIcons;
import com.intellij.ide.confirm.ConnectionInfo;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.actions.links.ActionEvent2;
import com.intellij.ide.actions.links.ActionTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.MemberLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The type parameter only reaches BaseDialogPanel; the constructor itself accepts any
 * ActionTarget.
 */
class ToolPanel<T extends ActionTarget> extends BaseDialogPanel<T> implements LicenseView {
  @NotNull private final ConnectionInfo connectionInfo;
  @NotNull private final JComponent primaryComponent;
  @NotNull private final JComponent secondaryComponent;
  /**
   * A new Disposable is made for each panel instance in the constructor.
   */
  @NotNull private final Disposable disposable;

  // Fields and methods are reached through keyed reflective lookups.
  ToolPanel(@NotNull ActionTarget target, @NotNull ConnectionInfo connectionInfo, long clientId) throws IllegalAccessException {
    // The key for the superclass is clientId XORed with a constant, and the LicenseContext is read
    // from a static field, hence get(null).
    super(
      clientId ^ 0x2e68d9422e55L,
      (LicenseContext) MemberLookup.field(122542307053204169L, clientId).get(null),
      target);

    try {
      // The arguments for each factory are built from their own key, and the factory is static, so
      // invoke gets a null receiver.
      Object[] primaryArgs = MemberLookup.args(clientId ^ 0x3a1992d600d8L);
      Method primaryFactory = MemberLookup.method(10062820071371047L, clientId);
      JComponent primary;
      try {
        primary = (JComponent) primaryFactory.invoke(null, primaryArgs);
      }
      catch (InvocationTargetException e) {
        // Rethrowing the target exception keeps the factory's real failure visible instead of the
        // reflective wrapper; the outer catch then passes it on unchecked.
        throw e.getTargetException();
      }
      primaryComponent = primary;
      Object[] secondaryArgs = MemberLookup.args(clientId ^ 0x35de01ea76edL);
      Method secondaryFactory = MemberLookup.method(16933615026829945L, clientId);
      JComponent secondary;
      try {
        secondary = (JComponent) secondaryFactory.invoke(null, secondaryArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      secondaryComponent = secondary;
      // This Disposable belongs to the panel and is released when the panel leaves the component
      // tree.
      disposable = Disposer.newDisposable();
      this.connectionInfo = connectionInfo;

      ((JComponent) MemberLookup.field(10019137707528803L, clientId).get(this)).setBorder(JBUI.Borders.empty(8, 40, 0, 40));
      ((JComponent) MemberLookup.field(16998976982981812L, clientId).get(this)).setBorder(JBUI.Borders.empty(0, 4));

      // The layout is horizontal: a 4 px gap, then both components left-aligned in one parallel
      // group, then a 4 px gap. Vertically the two components are stacked in order.
      GroupLayout layout;
      setLayout(layout = new GroupLayout(this));
      GroupLayout.SequentialGroup firGroup = layout.createSequentialGroup();
      GroupLayout.SequentialGroup secGroup = layout.createSequentialGroup();
      layout.setHorizontalGroup(firGroup);
      layout.setVerticalGroup(secGroup);
      // Both setup methods run on this instance after the layout and its empty groups are
      // installed and before components are added to those groups.
      Object[] firstSetupArgs = MemberLookup.args(clientId ^ 0x3d2fd624eadfL);
      Method firstSetup = MemberLookup.method(17094647348117874L, clientId);
      try {
        firstSetup.invoke(this, firstSetupArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondSetupArgs = MemberLookup.args(clientId ^ 0x4423aa2962c1L);
      Method secondSetup = MemberLookup.method(17169343011495962L, clientId);
      try {
        secondSetup.invoke(this, secondSetupArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // JBUI.scale adjusts the gap for display scaling; at a scale of 2.0 the 4 px gap becomes 8.
      firGroup.addGap(JBUI.scale(4))
        .addGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent((JComponent) MemberLookup.field(10019137707528803L, clientId).get(this))
            .addComponent((JComponent) MemberLookup.field(16998976982981812L, clientId).get(this))
        )
        .addGap(JBUI.scale(4));
      // The first component's maximum height is capped at its preferred size, so only the second
      // component, which keeps its own min, preferred and max sizes, can absorb extra vertical
      // space.
      secGroup.addComponent((JComponent) MemberLookup.field(10019137707528803L, clientId).get(this), GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent((JComponent) MemberLookup.field(16998976982981812L, clientId).get(this));
    }
    catch (Throwable t) {
      // Checked exceptions from the reflective calls leave the constructor unchanged, even though
      // only IllegalAccessException is declared.
      throw sneakyThrow(t);
    }
  }

  /**
   * Nothing is refreshed here, and the clientId argument is ignored.
   */
  @Override
  void refresh(long clientId) {
  }

  @Override
  public void removeNotify() {
    try {
      // The looked-up Disposable is disposed before super.removeNotify detaches the panel. A fixed
      // key pair is used because this override has no clientId to derive one from.
      Disposer.dispose((Disposable) MemberLookup.field(1543110880916123156L, 26410877654683L).get(this));
      super.removeNotify();
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void reload(long clientId) {
    try {
      // The 64-bit key is split into its top 16 bits, the next 16 bits and the low 32 bits. For
      // example, 0x0001_0002_00000003 gives 1, 2 and 3.
      long callKey = clientId ^ 0x71582d78634aL;
      int high = (int) (callKey >>> 48);
      int middle = (int) (callKey << 16 >>> 48);
      int low = (int) (callKey << 32 >>> 32);
      // The reloaded method is invoked on the ActionTarget stored in this panel, not on the panel
      // itself.
      ActionTarget target = (ActionTarget) MemberLookup.field(5265468256739332645L, clientId).get(this);
      Object[] args = MemberLookup.args((short) high, (short) middle, low);
      Method method = MemberLookup.method(5198619813310141876L, clientId);
      try {
        method.invoke(target, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static JComponent createPanel(long clientId) {
    try {
      long callKey = clientId ^ 0x79e0fd1a3e65L;
      int high = (int) (callKey >>> 48);
      int middle = (int) (callKey << 16 >>> 48);
      int low = (int) (callKey << 32 >>> 32);
      // The flag is read before the factory runs, so the choice below uses its value from that
      // moment.
      boolean enabled = PanelFlags.isEnabled();
      Object[] args = MemberLookup.args((short) high, (short) middle, low);
      Method method = MemberLookup.method(112138385454164330L, clientId);
      JBPanel panel;
      try {
        panel = (JBPanel) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A zero or negative clientId returns the factory's panel with no visibility change and no
      // check call.
      if (clientId <= 0L) {
        return panel;
      }
      int checkIndex = 0;
      // When the flag is off, the panel is hidden and returned without running the check.
      if (!enabled) {
        panel.setVisible(false);
        if (panel != null) {
          return panel;
        }
        checkIndex = 2;
      }
      // With a positive clientId and the flag on, the static check method is called with index 0
      // before the panel is returned.
      Object[] checkArgs = MemberLookup.args(checkIndex);
      Method check = MemberLookup.method(64676969758474067L, clientId);
      try {
        check.invoke(null, checkArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void rebuildActions(long clientId) {
    try {
      // The derived key goes to the target as the second argument, between the static field value
      // and the callback.
      long callKey = clientId ^ 0x4ae74a8ebe03L;
      ActionTarget target = (ActionTarget) MemberLookup.field(-1473901506325073732L, clientId).get(this);
      // The target decides when to call this callback and with which Runnable; a null Runnable
      // means there is nowhere to go back to.
      Object[] args = MemberLookup.args(MemberLookup.field(-1470747108787294126L, clientId).get(null), callKey, (Consumer<Runnable>) (runnable) -> {
        try {
          // The callback uses a fixed key of its own, independent of the clientId given to
          // rebuildActions.
          long lambdaKey = 48038012003166L;
          long titleKey = lambdaKey ^ 0x2b22a9fdbc60L;
          long buttonKey = lambdaKey ^ 0x7d7ca57d3babL;
          // The active flag is read once per callback, so one rebuild sees a single value
          // throughout.
          boolean active = PanelFlags.isActive();
          ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).removeAll();

          // A fresh layout with empty groups is installed on each call, so buttons from an earlier
          // call leave no layout entries behind.
          GroupLayout layout = new GroupLayout(
            (JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this));
          ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).setLayout(layout);
          GroupLayout.SequentialGroup firGroup = layout.createSequentialGroup();
          GroupLayout.SequentialGroup secGroup = layout.createSequentialGroup();
          layout.setHorizontalGroup(firGroup);
          layout.setVerticalGroup(secGroup);

          // If active and there is no Runnable, the container is hidden with no button. If active
          // with a Runnable, it is shown with a back button. If inactive, the button is still
          // built and the container is then hidden.
          if (active && runnable == null) {
            ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).setVisible(false);
          }
          else {
            if (active) {
              ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).setVisible(true);
            }
            // The button title comes from a static method given a decoded string key, the derived
            // titleKey and an empty argument array.
            Object[] titleArgs = MemberLookup.args(decryptString(-1197193380 - -1483, 1197193380 + 9213, (int) lambdaKey),
                                                   titleKey, new Object[0]);
            Method titleMethod = MemberLookup.method(2466380265064021075L, lambdaKey);
            Object title;
            try {
              title = titleMethod.invoke(null, titleArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] buttonArgs = MemberLookup.args(title, buttonKey);
            Method buttonFactory = MemberLookup.method(2333958781544786076L, lambdaKey);
            JButton backButton;
            try {
              // The button factory is an instance method, so it is invoked on this panel.
              backButton = (JButton) buttonFactory.invoke(this, buttonArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The client property value is a JBColor holding separate light and dark theme colors.
            backButton.putClientProperty(
              decryptString(-1197193380 - -1482, -1197193380 - -3311, (int) lambdaKey),
              new JBColor(671088640, 872415231)
            );
            backButton.setIcon(AllIcons.Actions.Back);
            // Clicking the button runs the Runnable passed to this call of the callback, so each
            // rebuild binds the button to its own Runnable.
            backButton.addActionListener((event) -> {
              runnable.run();
            });
            firGroup.addComponent(backButton);
            secGroup.addComponent(backButton);
            // When inactive, the container is hidden only after the button has been added, so it
            // keeps its contents for a later show.
            if (!active) {
              ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).setVisible(false);
            }
          }

          ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).revalidate();
          ((JComponent) MemberLookup.field(2355832735921894129L, lambdaKey).get(this)).repaint();
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      // Registration happens by invoking the looked-up method on the target with the static value,
      // the key and the callback.
      Method method = MemberLookup.method(-1480426506327296515L, clientId);
      try {
        method.invoke(target, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static JComponent createHeaderPanel(long clientId) {
    try {
      // The key is split the same way as in reload: top 16 bits, middle 16 bits and low 32 bits,
      // passed as short, short and int.
      long callKey = clientId ^ 0x76276e264850L;
      int high = (int) (callKey >>> 48);
      int middle = (int) (callKey << 16 >>> 48);
      int low = (int) (callKey << 32 >>> 32);
      Object[] args = MemberLookup.args((short) high, (short) middle, low);
      Method method = MemberLookup.method(8627606625883135839L, clientId);
      JBPanel panel;
      try {
        panel = (JBPanel) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The check runs only when clientId is zero or positive and the factory returned null. In
      // every other case the panel is returned as it came.
      if (clientId >= 0L && panel == null) {
        Object[] checkArgs = MemberLookup.args(3);
        Method check = MemberLookup.method(8561563463647119718L, clientId);
        try {
          check.invoke(null, checkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return panel;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void rebuildContent(long clientId) {
    try {
      long callKey = clientId ^ 0x33eb3683361dL;
      // Like rebuildActions, this registers a callback with the target, here one that receives the
      // ActionEvent2 to show.
      ActionTarget target = (ActionTarget) MemberLookup.field(7175887252971141282L, clientId).get(this);
      Object[] args = MemberLookup.args(MemberLookup.field(7173994020951706292L, clientId).get(null), callKey, (Consumer<ActionEvent2>) (action) -> {
        try {
          // A fixed key for the callback, from which panelKey and bannerKey are derived by XOR.
          long lambdaKey = 38807037984506L;
          long panelKey = lambdaKey ^ 0x483da566661cL;
          long bannerKey = lambdaKey ^ 0x4b8da22742e2L;
          // bannerKey is split into 16, 16 and 32 bits for the banner call, as in reload.
          int high = (int) (bannerKey >>> 48);
          int middle = (int) (bannerKey << 16 >>> 48);
          int low = (int) (bannerKey << 32 >>> 32);
          boolean active = PanelFlags.isActive();
          ((JComponent) MemberLookup.field(-4824923381632589438L, lambdaKey).get(this)).removeAll();

          // The container is cleared and given a new empty layout before anything else, so every
          // call starts from an empty content area.
          GroupLayout layout = new GroupLayout(
            (JComponent) MemberLookup.field(-4824923381632589438L, lambdaKey).get(this));
          ((JComponent) MemberLookup.field(-4824923381632589438L, lambdaKey).get(this)).setLayout(layout);
          GroupLayout.SequentialGroup firGroup = layout.createSequentialGroup();
          GroupLayout.SequentialGroup secGroup = layout.createSequentialGroup();
          layout.setHorizontalGroup(firGroup);
          layout.setVerticalGroup(secGroup);

          // When inactive, the callback stops here and leaves the container emptied, with no
          // revalidate or repaint.
          if (!active) {
            return;
          }
          // A null action leaves the content area empty, but it is still revalidated and repainted
          // below.
          if (action != null) {
            // The factory receives the action, two values read from this panel's fields and
            // panelKey.
            Object[] panelArgs = MemberLookup.args(action,
                                                   MemberLookup.field(-4824666513916876617L, lambdaKey).get(this),
                                                   MemberLookup.field(-4824762139467708811L, lambdaKey).get(this),
                                                   panelKey);
            Method panelFactory = MemberLookup.method(-4780398258829182018L, lambdaKey);
            FeatureFlags panel;
            try {
              panel = (FeatureFlags) panelFactory.invoke(null, panelArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // Only a BannerPanel result gets the extra call, with true plus the split bannerKey;
            // other FeatureFlags panels are added as they are.
            if (panel instanceof BannerPanel) {
              BannerPanel banner = (BannerPanel) panel;
              Object[] bannerArgs = MemberLookup.args(true, (short) high, (short) middle, low);
              Method bannerMethod = MemberLookup.method(-4824610463719383310L, lambdaKey);
              try {
                bannerMethod.invoke(banner, bannerArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // A maximum of Short.MAX_VALUE on both axes lets the built panel stretch to fill the
            // container.
            firGroup.addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            secGroup.addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
          }

          ((JComponent) MemberLookup.field(-4824923381632589438L, lambdaKey).get(this)).revalidate();
          ((JComponent) MemberLookup.field(-4824923381632589438L, lambdaKey).get(this)).repaint();
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Method method = MemberLookup.method(7163554529068482019L, clientId);
      try {
        method.invoke(target, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Builds the message for the given check index and throws it.
  private static void throwBadArgument(int argNo) {
    // A fixed key is used here; every string below is decoded with it.
    long clientId = 95747396333370L;
    boolean enabled = PanelFlags.isEnabled();
    String fmt;
    // Indexes 2 and 3 share one format string, and any other index uses the second.
    switch (argNo) {
      case 2:
      case 3: {
        fmt = decryptString(-309587340 + -(char) -28364, 309587340 + 21830, (int) clientId);
        break;
      }
      default: {
        fmt = decryptString(-309587340 + -(char) -28365, -309587340 - 29441, (int) clientId);
        break;
      }
    }
    // When enabled, the argument count equals argNo. Otherwise it is 2 for indexes 2 and 3 and 3
    // for all others. For example, disabled with argNo 1 gives three slots and disabled with argNo
    // 3 gives two.
    int argCount;
    if (enabled) {
      argCount = argNo;
    }
    else {
      switch (argNo) {
        case 2:
        case 3: {
          argCount = 2;
          break;
        }
        default:
          argCount = 3;
      }
    }

    Object[] args = new Object[argCount];
    // The first argument is filled only when disabled, chosen by index: 1, 2 or 3, or anything
    // else.
    if (!enabled) {
      switch (argNo) {
        case 1: {
          args[0] = decryptString(-309587340 + -(char) -28370, -309587340 - 25670, (int) clientId);
          break;
        }
        case 2:
        case 3: {
          args[0] = decryptString(-309587340 + -(char) -28369, 309587340 + 14300, (int) clientId);
          break;
        }
        default: {
          args[0] = decryptString(-309587340 + -(char) -28371, 309587340 + 28969, (int) clientId);
        }
      }
    }
    // When enabled, the second argument is always the same string. When disabled, it depends on
    // argNo, and index 3 reuses the enabled string.
    if (enabled) {
      args[1] = decryptString(-309587340 + -(char) -28374, 309587340 + 25675, (int) clientId);
    }
    else {
      switch (argNo) {
        case 2: {
          args[1] = decryptString(-309587340 + -(char) -28375, 309587340 + 7069, (int) clientId);
          break;
        }
        case 3: {
          args[1] = decryptString(-309587340 + -(char) -28374, 309587340 + 25675, (int) clientId);
          break;
        }
        default:
          args[1] = decryptString(-309587340 + -(char) -28368, -309587340 + -(char) -32765, (int) clientId);
      }
    }
    // Indexes 2 and 3 have only two slots when disabled, so the third argument is written only for
    // other indexes.
    if (argNo != 2 & argNo != 3) {
      args[2] = decryptString(-309587340 + -(char) -28373, 309587340 + (char) -32632, (int) clientId);
    }

    // The cast passes the array as the varargs list itself rather than as one argument.
    String message = String.format(fmt, (Object[])args);
    final RuntimeException ex;
    // Indexes 2 and 3 raise IllegalStateException, and every other index raises
    // IllegalArgumentException, with the same built message.
    switch (argNo) {
      case 2:
      case 3: {
        ex = new IllegalStateException(message);
        break;
      }
      default: {
        ex = new IllegalArgumentException(message);
      }
    }
    throw ex;
  }

  // Rethrows any throwable without declaring it.
  private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
    // The cast to X is erased at runtime, so a checked exception passes through unwrapped. The
    // RuntimeException return type lets callers write throw sneakyThrow(t) so that the compiler
    // sees the path end.
    throw (X) thrown;
  }

  /**
   * These are the encoded strings produced once by the static initializer; decryptString reads
   * them by index.
   */
  private static final String[] indyStrings;
  /**
   * This lazily filled cache is parallel to indyStrings; a null entry means that string has not
   * been decoded yet.
   */
  private static final String[] decryptedStrings;
  static {
    // The table has room for 11 strings, and count advances once per chunk stored.
    String[] indyStringsFinalTmp = new String[11];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 11;
    int salt = 98;
    boolean lastPart = false;
    // Each chunk is prefixed by the length of the next one; the data comes in two parts.
    for (int i = -1;;) {
      // i starts at -1 so that this increment lands on the first chunk at 0, and later steps past
      // each length character.
      i++;
      String desc = data.substring(i, i + chunkLength);
      indyStringsFinalTmp[count++] = encode(desc, salt);
      // The character right after a chunk gives the next chunk's length. For example, with a
      // length of 11, chars 0 to 10 form the chunk, char 11 holds the next length n, and the next
      // chunk spans chars 12 to 11+n.
      if ((i += chunkLength) < dataLength) {
        chunkLength = data.charAt(i);
        continue;
      }
      if (lastPart) {
        break;
      }
      // When the first part runs out, the loop restarts on the second part with a first chunk
      // length of 18 and salt 22. The lastPart flag makes the end of that part exit the loop.
      data = "";
      dataLength = "".length();
      chunkLength = 18;
      salt = 22;
      i = -1;
      lastPart = true;
    }
    indyStrings = indyStringsFinalTmp;
    decryptedStrings = new String[11];
  }
  private static String encode(String target, int salt)
  {
    // Each character is XORed with a key that repeats every 7 positions and is mixed with the
    // salt. Applying the same XOR again restores the input.
    char[] charArray = target.toCharArray();
    for (int i = 0, len = charArray.length; i < len; i++)
    {
      int num = charArray[i];
      // At position 0 with salt 98, the key is 124 ^ 98 = 30. Position 7 uses the same key again.
      num ^= (
        (((i % 7) == 0) ? 124 :
        (((i % 7) == 1) ? 65 :
        (((i % 7) == 2) ? 62 :
        (((i % 7) == 3) ? 87 :
        (((i % 7) == 4) ? 116 :
        (((i % 7) == 5) ? 126 :
        8)))))) ^ salt);
      charArray[i] = (char)num;
    }
    // Interning makes equal strings share one instance.
    return new String(charArray).intern();
  }
  private static String decryptString(int id, int salt, int key) {
    // The table index is the id XORed with the key and a constant, reduced to 16 bits. It must
    // land within the 11 entries of both arrays, or the array read throws.
    int index = (id ^ key ^ 0x6e79) & 0xffff;
    // Each string is decoded at most once; later calls return the cached instance.
    if (decryptedStrings[index] == null) {
      char[] chars = indyStrings[index].toCharArray();
      int mask;
      // The low byte of the first encoded character selects the mask, so strings in the table can
      // start from different keys.
      switch (chars[0] & 0xff) {
        case 0:  mask = 1; break;
        case 1:  mask = 152; break;
        case 2:  mask = 137; break;
        case 3:  mask = 162; break;
        case 4:  mask = 70; break;
        case 5:  mask = 171; break;
        case 6:  mask = 98; break;
        case 7:  mask = 119; break;
        case 8:  mask = 72; break;
        case 9:  mask = 68; break;
        case 10: mask = 209; break;
        case 11: mask = 83; break;
        case 12: mask = 108; break;
        case 13: mask = 75; break;
        case 14: mask = 244; break;
        case 15: mask = 239; break;
        case 16: mask = 13; break;
        case 17: mask = 197; break;
        case 18: mask = 175; break;
        case 19: mask = 147; break;
        case 20: mask = 107; break;
        case 21: mask = 184; break;
        case 22: mask = 164; break;
        case 23: mask = 33; break;
        case 24: mask = 228; break;
        case 25: mask = 10; break;
        case 26: mask = 155; break;
        case 27: mask = 81; break;
        case 28: mask = 65; break;
        case 29: mask = 237; break;
        case 30: mask = 189; break;
        case 31: mask = 87; break;
        case 32: mask = 231; break;
        case 33: mask = 188; break;
        case 34: mask = 115; break;
        case 35: mask = 99; break;
        case 36: mask = 101; break;
        case 37: mask = 61; break;
        case 38: mask = 218; break;
        case 39: mask = 60; break;
        case 40: mask = 85; break;
        case 41: mask = 6; break;
        case 42: mask = 78; break;
        case 43: mask = 38; break;
        case 44: mask = 174; break;
        case 45: mask = 200; break;
        case 46: mask = 208; break;
        case 47: mask = 7; break;
        case 48: mask = 247; break;
        case 49: mask = 154; break;
        case 50: mask = 40; break;
        case 51: mask = 86; break;
        case 52: mask = 109; break;
        case 53: mask = 165; break;
        case 54: mask = 234; break;
        case 55: mask = 112; break;
        case 56: mask = 219; break;
        case 57: mask = 127; break;
        case 58: mask = 248; break;
        case 59: mask = 166; break;
        case 60: mask = 212; break;
        case 61: mask = 133; break;
        case 62: mask = 124; break;
        case 63: mask = 179; break;
        case 64: mask = 80; break;
        case 65: mask = 36; break;
        case 66: mask = 116; break;
        case 67: mask = 191; break;
        case 68: mask = 53; break;
        case 69: mask = 235; break;
        case 70: mask = 186; break;
        case 71: mask = 34; break;
        case 72: mask = 52; break;
        case 73: mask = 169; break;
        case 74: mask = 203; break;
        case 75: mask = 120; break;
        case 76: mask = 213; break;
        case 77: mask = 132; break;
        case 78: mask = 199; break;
        case 79: mask = 43; break;
        case 80: mask = 46; break;
        case 81: mask = 105; break;
        case 82: mask = 226; break;
        case 83: mask = 9; break;
        case 84: mask = 246; break;
        case 85: mask = 149; break;
        case 86: mask = 146; break;
        case 87: mask = 76; break;
        case 88: mask = 97; break;
        case 89: mask = 136; break;
        case 90: mask = 20; break;
        case 91: mask = 216; break;
        case 92: mask = 255; break;
        case 93: mask = 221; break;
        case 94: mask = 59; break;
        case 95: mask = 233; break;
        case 96: mask = 4; break;
        case 97: mask = 135; break;
        case 98: mask = 62; break;
        case 99: mask = 193; break;
        case 100: mask = 0; break;
        case 101: mask = 128; break;
        case 102: mask = 210; break;
        case 103: mask = 158; break;
        case 104: mask = 214; break;
        case 105: mask = 202; break;
        case 106: mask = 102; break;
        case 107: mask = 198; break;
        case 108: mask = 156; break;
        case 109: mask = 96; break;
        case 110: mask = 74; break;
        case 111: mask = 207; break;
        case 112: mask = 55; break;
        case 113: mask = 194; break;
        case 114: mask = 42; break;
        case 115: mask = 153; break;
        case 116: mask = 243; break;
        case 117: mask = 77; break;
        case 118: mask = 183; break;
        case 119: mask = 177; break;
        case 120: mask = 84; break;
        case 121: mask = 254; break;
        case 122: mask = 236; break;
        case 123: mask = 106; break;
        case 124: mask = 92; break;
        case 125: mask = 103; break;
        case 126: mask = 180; break;
        case 127: mask = 27; break;
        case 128: mask = 151; break;
        case 129: mask = 161; break;
        case 130: mask = 113; break;
        case 131: mask = 111; break;
        case 132: mask = 192; break;
        case 133: mask = 249; break;
        case 134: mask = 167; break;
        case 135: mask = 21; break;
        case 136: mask = 16; break;
        case 137: mask = 26; break;
        case 138: mask = 66; break;
        case 139: mask = 37; break;
        case 140: mask = 54; break;
        case 141: mask = 251; break;
        case 142: mask = 28; break;
        case 143: mask = 35; break;
        case 144: mask = 31; break;
        case 145: mask = 24; break;
        case 146: mask = 93; break;
        case 147: mask = 227; break;
        case 148: mask = 139; break;
        case 149: mask = 201; break;
        case 150: mask = 49; break;
        case 151: mask = 143; break;
        case 152: mask = 182; break;
        case 153: mask = 67; break;
        case 154: mask = 15; break;
        case 155: mask = 185; break;
        case 156: mask = 41; break;
        case 157: mask = 3; break;
        case 158: mask = 118; break;
        case 159: mask = 122; break;
        case 160: mask = 51; break;
        case 161: mask = 32; break;
        case 162: mask = 232; break;
        case 163: mask = 91; break;
        case 164: mask = 159; break;
        case 165: mask = 58; break;
        case 166: mask = 190; break;
        case 167: mask = 250; break;
        case 168: mask = 217; break;
        case 169: mask = 242; break;
        case 170: mask = 130; break;
        case 171: mask = 211; break;
        case 172: mask = 144; break;
        case 173: mask = 117; break;
        case 174: mask = 100; break;
        case 175: mask = 187; break;
        case 176: mask = 114; break;
        case 177: mask = 129; break;
        case 178: mask = 230; break;
        case 179: mask = 195; break;
        case 180: mask = 150; break;
        case 181: mask = 29; break;
        case 182: mask = 88; break;
        case 183: mask = 181; break;
        case 184: mask = 170; break;
        case 185: mask = 90; break;
        case 186: mask = 224; break;
        case 187: mask = 204; break;
        case 188: mask = 5; break;
        case 189: mask = 131; break;
        case 190: mask = 19; break;
        case 191: mask = 48; break;
        case 192: mask = 12; break;
        case 193: mask = 30; break;
        case 194: mask = 121; break;
        case 195: mask = 253; break;
        case 196: mask = 95; break;
        case 197: mask = 39; break;
        case 198: mask = 56; break;
        case 199: mask = 163; break;
        case 200: mask = 225; break;
        case 201: mask = 89; break;
        case 202: mask = 138; break;
        case 203: mask = 69; break;
        case 204: mask = 220; break;
        case 205: mask = 64; break;
        case 206: mask = 123; break;
        case 207: mask = 11; break;
        case 208: mask = 145; break;
        case 209: mask = 22; break;
        case 210: mask = 18; break;
        case 211: mask = 168; break;
        case 212: mask = 45; break;
        case 213: mask = 57; break;
        case 214: mask = 8; break;
        case 215: mask = 205; break;
        case 216: mask = 110; break;
        case 217: mask = 44; break;
        case 218: mask = 126; break;
        case 219: mask = 172; break;
        case 220: mask = 79; break;
        case 221: mask = 241; break;
        case 222: mask = 245; break;
        case 223: mask = 140; break;
        case 224: mask = 223; break;
        case 225: mask = 215; break;
        case 226: mask = 142; break;
        case 227: mask = 14; break;
        case 228: mask = 229; break;
        case 229: mask = 173; break;
        case 230: mask = 2; break;
        case 231: mask = 178; break;
        case 232: mask = 160; break;
        case 233: mask = 240; break;
        case 234: mask = 238; break;
        case 235: mask = 73; break;
        case 236: mask = 17; break;
        case 237: mask = 196; break;
        case 238: mask = 63; break;
        case 239: mask = 82; break;
        case 240: mask = 47; break;
        case 241: mask = 125; break;
        case 242: mask = 134; break;
        case 243: mask = 104; break;
        case 244: mask = 252; break;
        case 245: mask = 148; break;
        case 246: mask = 50; break;
        case 247: mask = 157; break;
        case 248: mask = 222; break;
        case 249: mask = 71; break;
        case 250: mask = 141; break;
        case 251: mask = 25; break;
        case 252: mask = 176; break;
        case 253: mask = 23; break;
        case 254: mask = 94; break;
        default:  mask = 206; break;
      }
      // salt and key together seed two 8-bit keys: the low byte is for even positions and the next
      // byte is for odd positions.
      int seed = salt ^ key;
      // The subtraction wraps into 0 to 255. For example, a low byte of 16 with a mask of 48 gives
      // -32, which becomes 224.
      int evenKey = (seed & 0xff) - mask;
      if (evenKey < 0) evenKey += 256;
      int oddKey = ((seed & 0xffff) >>> 8) - mask;
      if (oddKey < 0) oddKey += 256;
      // Even and odd positions form two separate chains. After each character, its key is rotated
      // right by 3 bits within 8 bits and XORed with the decoded character, so for example a key
      // of 16 rotates to 2 before mixing.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] ^= evenKey;
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] ^= oddKey;
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The decoded string is interned and cached under its index, so repeated lookups return the
      // same instance.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }
}
