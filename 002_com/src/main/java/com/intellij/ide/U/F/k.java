/*
 * Builds and drives a dialog on top of DialogWrapper whose title, panels, button texts and close
 * handling are all reached through reflective calls keyed by long constants. Nearly every method
 * follows one pattern. It XORs a base key with a fixed long and splits the result into short,
 * short and int pieces. It then builds an argument array and invokes a Method, unwrapping
 * InvocationTargetException so the target's own exception escapes. Anything caught goes through
 * rethrow. The constructor stores three collaborators and runs a setup call. init,
 * createCenterPanel and createSouthPanel assemble the UI. doOKAction, doCancelAction and J_4 build
 * argument lists shaped like J(short, int, short, int), which may stop before calling close.
 * Strings come from the table the static initializer fills, and a(int, int, int) decodes them
 * lazily.
 */
package com.intellij.ide.U.F;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBBox;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class k extends DialogWrapper {

  /**
   * Value passed as the constructor's model argument; assigned once in the constructor and never
   * reassigned.
   */
  private final com.intellij.ide.U.F.U.d J;
  /**
   * Value passed as the constructor's settings argument; assigned once and final.
   */
  private final a U;
  /**
   * Value passed as the constructor's presenter argument; the short constructor supplies a new q
   * here.
   */
  private final Y k;
  /**
   * Encoded strings filled by the static initializer; a(int, int, int) reads entries from here and
   * never replaces them.
   */
  private static final String[] a;
  /**
   * Per-slot cache of decoded strings, the same length (13) as a; a null slot means that entry has
   * not been decoded yet.
   */
  private static final String[] b;

  // Fills the encoded string table that a(int, int, int) decodes on demand.
  static {
    // Thirteen slots, matching the size given to b later; count is the next slot to fill and must
    // stay below 13.
    String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // The first chunk length is a fixed char literal. Every later chunk is preceded in data by one
    // char holding its own length, which offset skips with the ++ before each substring.
    char chunkLength = '!';
    int offset = -1;
    outer:
    while (true) {
      // Reset each time control returns to the outer label, so every chunk of the first stream is
      // masked with seed 21; the second stream switches to 62 below.
      int seed = 21;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int salt;
          // The salt cycles through seven values by position, so char i is XORed with seed ^
          // salt[i % 7]; with a fixed seed, the char at index 7 uses the same mask as index 0.
          switch (index % 7) {
            case 0:
              salt = 88;
              break;
            case 1:
              salt = 27;
              break;
            case 2:
              salt = 10;
              break;
            case 3:
              salt = 24;
              break;
            case 4:
              salt = 118;
              break;
            case 5:
              salt = 63;
              break;
            default:
              salt = 16;
              break;
          }
          chars[index] = (char) (chars[index] ^ (seed ^ salt));
          index++;
        } while (index < chars.length);
        // Interned so equal decoded strings share one instance.
        String value = new String(chars).intern();
        // pass is -1 while the first stream is read and 0 for the second. The default branch keeps
        // looping over the first stream, and case 0 ends the whole initializer once the second
        // stream runs out.
        switch (pass) {
          case 0:
            decoded[count++] = value;
            if ((offset += chunkLength) < dataLength) {
              chunkLength = data.charAt(offset);
              break;
            }
            // a and b are published only here, so both are set exactly once, after every chunk of
            // both streams has been decoded.
            a = decoded;
            b = new String[13];
            break outer;
          default:
            decoded[count++] = value;
            if ((offset += chunkLength) < dataLength) {
              chunkLength = data.charAt(offset);
              continue outer;
            }
            // First stream exhausted: switch to the second stream with a fixed first chunk length
            // of 16 and offset reset so the ++ below lands on index 0.
            data = "";
            dataLength = ""
                .length();
            chunkLength = '\u0010';
            offset = -1;
            break;
        }
        // The second stream stays in this inner loop; case 0 breaks out of the switch to reach
        // these lines for each further chunk, so seed 62 applies to all of them.
        seed = 62;
        offset++;
        chunk = data.substring(offset, offset + chunkLength);
        pass = 0;
      }
    }
  }

  /**
   * Convenience constructor. It builds the presenter itself as a q from a key derived from id and
   * the same settings, and it derives the key the main constructor expects, so callers supply only
   * id, model and settings.
   */
  k(long id, com.intellij.ide.U.F.U.d model, a settings) {
    this(model,
         settings,
         id ^ 0x2ac20b16602bL,
         new q(id ^ 0x120e7bf429bdL, settings));
  }

  /**
   * Main constructor; id is the key every reflective lookup in the body is resolved with, and
   * super(true) is DialogWrapper's canBeParent constructor.
   */
  k(com.intellij.ide.U.F.U.d model, a settings, long id, Y presenter) {
    super(true);
    // Split into a short/short/int triple taken from bits 48–63, bits 32–47 and bits 0–31. For a
    // key 0x123456789ABC this gives 0, 0x1234 and 0x56789ABC.
    long stateKey = id ^ 0x4a2aad5db5b4L;
    int stateHigh = (int) (stateKey >>> 48);
    int stateMiddle = (int) (stateKey << 16 >>> 48);
    int stateLow = (int) (stateKey << 32 >>> 32);
    long messageKey = id ^ 0x600d240b56c4L;
    try {
      Object[] args = com.jetbrains.codeWithMe.model.w.a((short) stateHigh, (short) stateMiddle, stateLow);
      Method method = com.jetbrains.codeWithMe.model.w.d(-3994834116144313857L, id);
      Object state;
      try {
        // Static invocation (null receiver) whose result becomes the receiver of the flag call
        // below.
        state = method.invoke(null, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] flagArgs = com.jetbrains.codeWithMe.model.w.d();
      Method flagMethod = com.jetbrains.codeWithMe.model.w.d(-3776208657730571897L, id);
      boolean flag;
      try {
        // The result is unboxed, so a null return would throw NullPointerException here.
        flag = (Boolean) flagMethod.invoke(state, flagArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      String title;
      // The flag only chooses which table entry, decoded by a(int, int, int), is passed to the
      // title lookup; both branches invoke the method resolved from the same constant.
      if (flag) {
        Object[] titleArgs = com.jetbrains.codeWithMe.model.w.a(a(894683820 - (char) -3803,
            -894683820 - -(char) -7377, (int) id), messageKey, new Object[0]);
        Method titleMethod = com.jetbrains.codeWithMe.model.w.d(-3990720441041135881L, id);
        try {
          title = (String) titleMethod.invoke(null, titleArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      } else {
        Object[] titleArgs = com.jetbrains.codeWithMe.model.w.a(a(894683820 - (char) -3802,
            -894683820 - -(char) -9450, (int) id), messageKey, new Object[0]);
        Method titleMethod = com.jetbrains.codeWithMe.model.w.d(-3990720441041135881L, id);
        try {
          title = (String) titleMethod.invoke(null, titleArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }
      setTitle(title);

      // Fields are assigned before the no-argument call on this below, so that call and anything
      // it reaches sees them set.
      J = model;
      U = settings;
      k = presenter;

      // Disabled here; init later also hides the Cancel button, so it is neither usable nor
      // visible.
      getCancelAction().setEnabled(false);
      Object[] setupArgs = com.jetbrains.codeWithMe.model.w.d();
      Method setupMethod = com.jetbrains.codeWithMe.model.w.d(-3776040811040866310L, id);
      try {
        // Invoked on this with no arguments, only after the fields are stored and Cancel is
        // disabled.
        setupMethod.invoke(this, setupArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      // Any throwable, checked or not, leaves the constructor unchanged through rethrow, which
      // needs no throws clause.
      throw rethrow(thrown);
    }
  }

  /**
   * super.init() runs first so the dialog's panels and buttons exist before getButton is queried
   * at the end of this method.
   */
  @Override
  protected void init() {
    try {
      long key = 85637361191884L;
      long listenerKey = key ^ 0x10a552af1cdcL;
      super.init();

      Object owner = com.jetbrains.codeWithMe.model.w.c(5309111917069364842L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(5307838546902061630L, key)
          .get(null), listenerKey, (Consumer<Boolean>) this::J);
      Method method = com.jetbrains.codeWithMe.model.w.d(5308386810033362722L, key);
      try {
        method.invoke(owner, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      // Hidden as well as disabled in the constructor.
      getButton(getCancelAction()).setVisible(false);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * One static reflective call, given a value read from this, runs before super.show(), so it
   * completes before the dialog is displayed.
   */
  @Override
  public void show() {
    try {
      long key = 90635148345570L;
      Object[] args = com.jetbrains.codeWithMe.model.w.a(key ^ 0x12d230dd1745L,
          com.jetbrains.codeWithMe.model.w.c(4792152697384209755L, key).get(this));
      Method method = com.jetbrains.codeWithMe.model.w.d(4793971225377075687L, key);
      try {
        method.invoke(null, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      super.show();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Public; the Boolean from the reflective call is unboxed, so a null result surfaces as
   * NullPointerException through rethrow.
   */
  public boolean J(long key) {
    try {
      long stateKey = key ^ 0x78aa4d998439L;
      Object owner = com.jetbrains.codeWithMe.model.w.c(-5639351929444067717L, key).get(this);
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-5640752564038407633L,
          key).get(null), stateKey);
      Method method = com.jetbrains.codeWithMe.model.w.d(-5640314325887839180L, key);
      Object result;
      try {
        result = method.invoke(owner, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      return (Boolean) result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Returning null leaves the content pane without a border; the rebuilt south panel gets its own
   * border in createSouthPanel.
   */
  @Override
  protected @Nullable Border createContentPaneBorder() {
    return null;
  }

  /**
   * Does not call super.doCancelAction(). Instead it builds the short/int/short/int argument shape
   * that J(short, int, short, int) takes, with 1 in the second slot, the value of
   * DialogWrapper.CANCEL_EXIT_CODE.
   */
  @Override
  public void doCancelAction() {
    try {
      long key = 8455406889621L;
      long closeKey = key ^ 0x32c8a49736f4L;
      Object[] args = com.jetbrains.codeWithMe.model.w.a((short) (closeKey >>> 48), 1,
          (short) (closeKey << 16 >>> 48), (int) (closeKey << 32 >>> 32));
      Method method = com.jetbrains.codeWithMe.model.w.d(2953531380146403335L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Same shape as doCancelAction but with 0, the value of DialogWrapper.OK_EXIT_CODE, in the
   * second slot; super.doOKAction() is not called.
   */
  @Override
  protected void doOKAction() {
    try {
      long key = 43179947389780L;
      long closeKey = key ^ 0x123d947def35L;
      Object[] args = com.jetbrains.codeWithMe.model.w.a((short) (closeKey >>> 48), 0,
          (short) (closeKey << 16 >>> 48), (int) (closeKey << 32 >>> 32));
      Method method = com.jetbrains.codeWithMe.model.w.d(-1063925034240532026L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Keeps the panel DialogWrapper builds but replaces its children. It adds a p built from a value
   * read from this, and a horizontal box holding one extra component, a 20-pixel gap and the
   * right-side buttons in list order. Left-side buttons are not put back.
   */
  @Override
  protected @NotNull JPanel createSouthPanel(@NotNull List<? extends JButton> leftSide, @NotNull List<? extends JButton> rightSide, boolean hasHelpToShow) {
    try {
      long key = 62734541844759L;
      long optionsKey = key ^ 0x1e1aafbd4771L;
      long callbackKey = key ^ 0x71e564301e07L;

      JPanel southPanel = super.createSouthPanel(leftSide, rightSide, hasHelpToShow);

      JBBox buttons = JBBox.createHorizontalBox();
      // The single long argument matches J_3(long), the component-building method of this class.
      Object[] optionsArgs = com.jetbrains.codeWithMe.model.w.a(optionsKey);
      Method optionsMethod = com.jetbrains.codeWithMe.model.w.d(-903767673319596987L, key);
      JComponent options;
      try {
        options = (JComponent) optionsMethod.invoke(this, optionsArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      buttons.add(options);

      buttons.add(Box.createHorizontalStrut(20));

      // Walks the right-side buttons through the reflective iterator calls.
      Object[] iteratorArgs = com.jetbrains.codeWithMe.model.w.d();
      Method iteratorMethod = com.jetbrains.codeWithMe.model.w.d(-1134481018955275717L, key);
      Iterator iterator;
      try {
        iterator = (Iterator) iteratorMethod.invoke(rightSide, iteratorArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // The loop ends only when the reflective check returns false; an empty rightSide leaves the
      // box with just the extra component and the strut.
      while (true) {
        Object[] hasNextArgs = com.jetbrains.codeWithMe.model.w.d();
        Method hasNextMethod = com.jetbrains.codeWithMe.model.w.d(-1134129473446844769L, key);
        boolean hasNext;
        try {
          hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        if (!hasNext) {
          break;
        }
        Object[] nextArgs = com.jetbrains.codeWithMe.model.w.d();
        Method nextMethod = com.jetbrains.codeWithMe.model.w.d(-1134575362709414759L, key);
        Object next;
        try {
          next = nextMethod.invoke(iterator, nextArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        // Each element must be a JButton, otherwise this cast throws ClassCastException.
        JButton component = (JButton) next;
        buttons.add(component);
      }

      // removeAll clears everything super.createSouthPanel added before the two new children go in
      // with constraint strings decoded from the table.
      southPanel.removeAll();
      southPanel.add(new p((com.intellij.ide.U.F.U.d) com.jetbrains.codeWithMe.model.w.c(-903334815785495375L, key)
          .get(this), callbackKey), a(-2045478420 - -26492, 2045478420 - 23404, (int) key));
      southPanel.add(buttons, a(-2045478420 - -26493, 2045478420 - 25381, (int) key));
      // The border is applied to the rebuilt panel itself, since createContentPaneBorder supplies
      // none for the content pane.
      southPanel.setBorder(createDefaultBorder());

      return southPanel;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * One static call builds the whole center panel from three values read from this plus the split
   * panelKey; a result that is not a JPanel fails the cast with ClassCastException.
   */
  @Override
  protected @Nullable JComponent createCenterPanel() {
    try {
      long key = 133041857144481L;
      long panelKey = key ^ 0x6d2d9bfe7377L;
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-6574985200086121721L,
          key).get(this), com.jetbrains.codeWithMe.model.w.c(-6574677028581872872L, key).get(this),
          (short) (panelKey >>> 48), (short) (panelKey << 16 >>> 48), (int) (panelKey << 32 >>> 32),
          com.jetbrains.codeWithMe.model.w.c(-6573310439044047164L, key).get(this));
      Method method = com.jetbrains.codeWithMe.model.w.d(-6573360911402525357L, key);
      try {
        return (JPanel) method.invoke(null, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private JComponent J_3(long key) {
    try {
      // Four sub-keys come from one key; the state and handler keys are further split into
      // short/short/int triples because the receiving calls take them in pieces.
      long entryKey = key ^ 0x2c39ffea8182L;
      long stateKey = key ^ 0x23203b853459L;
      int stateHigh = (int) (stateKey >>> 48);
      int stateMiddle = (int) (stateKey << 16 >>> 48);
      int stateLow = (int) (stateKey << 32 >>> 32);
      long wrapKey = key ^ 0x600dcde54409L;
      long handlerKey = key ^ 0x64a65666f337L;
      int handlerHigh = (int) (handlerKey >>> 48);
      int handlerMiddle = (int) (handlerKey << 16 >>> 48);
      int handlerLow = (int) (handlerKey << 32 >>> 32);

      Object owner = com.jetbrains.codeWithMe.model.w.c(-5474217844417653824L, key).get(this);
      Object[] entryArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-5476344905865121669L,
          key).get(null), entryKey);
      Method entryMethod = com.jetbrains.codeWithMe.model.w.d(-5475602460852907633L, key);
      Object created;
      try {
        created = entryMethod.invoke(owner, entryArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // The reflective result must be an e, or this cast throws ClassCastException.
      e entry = (e) created;

      Object[] stateArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-5476284105379034961L,
          key).get(null), (short) stateHigh, (short) stateMiddle, (Supplier<Runnable>) this::J, stateLow);
      Method stateMethod = com.jetbrains.codeWithMe.model.w.d(-5476225366066386060L, key);
      try {
        stateMethod.invoke(entry, stateArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      Object[] panelArgs = com.jetbrains.codeWithMe.model.w.a(wrapKey, entry);
      Method panelMethod = com.jetbrains.codeWithMe.model.w.d(-5476122597212746178L, key);
      com.intellij.ide.U.F.J.M panel;
      try {
        panel = (com.intellij.ide.U.F.J.M) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      // The Runnable target type selects U(), so running that handler on the panel triggers U's
      // reflective calls.
      Object[] handlerArgs = com.jetbrains.codeWithMe.model.w.a((short) handlerHigh, (Runnable) this::U,
          (short) handlerMiddle, handlerLow);
      Method handlerMethod = com.jetbrains.codeWithMe.model.w.d(-5476089190029444869L, key);
      try {
        handlerMethod.invoke(panel, handlerArgs);
        // The return sits inside the try, so the panel is handed back only if registering the
        // handler succeeded.
        return panel;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // The key is packed from index, lead and leadValue; anchor is the exit code passed to close().
  private void J(short index, int anchor, short lead, int leadValue) {
    try {
      // Reassembles the 64-bit key from its three pieces. index goes into bits 48–63, and lead
      // into bits 32–47, where << 48 >>> 16 drops its sign extension. leadValue goes into bits
      // 0–31, where << 32 >>> 32 masks a negative int. Index 0, lead 0x1234 and leadValue
      // 0x56789ABC give 0x123456789ABC.
      long key = (long) index << 48 | (long) lead << 48 >>> 16 | (long) leadValue << 32 >>> 32;
      long stateKey = key ^ 0x3e55df522b85L;
      long confirmKey = key ^ 0x257691ad5b59L;
      int confirmHigh = (int) (confirmKey >>> 48);
      int confirmMiddle = (int) (confirmKey << 16 >>> 48);
      int confirmLow = (int) (confirmKey << 32 >>> 32);
      long optionKey = key ^ 0x2bbe6a46c9c9L;
      int optionHigh = (int) (optionKey >>> 48);
      int optionMiddle = (int) (optionKey << 16 >>> 48);
      int optionLow = (int) (optionKey << 32 >>> 32);
      long logKey = key ^ 0x587a750ba413L;
      long defaultKey = key ^ 0x2c2ee7c319aeL;
      int defaultHigh = (int) (defaultKey >>> 48);
      int defaultMiddle = (int) (defaultKey << 16 >>> 48);
      int defaultLow = (int) (defaultKey << 32 >>> 32);
      long finishKey = key ^ 0x5ce0c6a695aL;

      // The first reflective call yields a Boolean that decides whether the extra check below is
      // needed; the same method is resolved again later with a different static argument.
      Object owner = com.jetbrains.codeWithMe.model.w.c(2161932003494672839L, key).get(this);
      Object[] stateArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(2162928016468362643L,
          key).get(null), stateKey);
      Method stateMethod = com.jetbrains.codeWithMe.model.w.d(2163367186618596232L, key);
      Object state;
      try {
        state = stateMethod.invoke(owner, stateArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      boolean accepted = (Boolean) state;
      // When false, a static call given the root pane decides whether to go on; a false answer
      // returns early, so close is never reached and the dialog stays open.
      if (!accepted) {
        Object[] confirmArgs = com.jetbrains.codeWithMe.model.w.a((short) confirmHigh,
            com.jetbrains.codeWithMe.model.w.c(2162363801369268696L, key).get(this), (short) confirmMiddle,
            confirmLow, getRootPane());
        Method confirmMethod = com.jetbrains.codeWithMe.model.w.d(2162909935237350944L, key);
        boolean confirmed;
        try {
          confirmed = (Boolean) confirmMethod.invoke(null, confirmArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        if (!confirmed) {
          return;
        }

        // The option queried on the a value replaces accepted, so a passed check with that option
        // off still takes the else branch below.
        a current = (a) com.jetbrains.codeWithMe.model.w.c(2162363801369268696L, key).get(this);
        Object[] optionArgs = com.jetbrains.codeWithMe.model.w.a((short) optionHigh, (short) optionMiddle, optionLow);
        Method optionMethod = com.jetbrains.codeWithMe.model.w.d(2162355694696747866L, key);
        try {
          accepted = (Boolean) optionMethod.invoke(current, optionArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }

      // Accepted path: a second value read through the same method as the state check is cast to
      // U.k.w and passed, with the a value and a static constant, to one static call.
      if (accepted) {
        Object current = com.jetbrains.codeWithMe.model.w.c(2162363801369268696L, key).get(this);
        Object constant = com.jetbrains.codeWithMe.model.w.c(2176303221557759715L, key).get(null);
        Object stateOwner = com.jetbrains.codeWithMe.model.w.c(2161932003494672839L, key).get(this);
        Object[] valueArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(2163024739769231996L,
            key).get(null), stateKey);
        Method valueMethod = com.jetbrains.codeWithMe.model.w.d(2163367186618596232L, key);
        Object value;
        try {
          value = valueMethod.invoke(stateOwner, valueArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        Object[] logArgs = com.jetbrains.codeWithMe.model.w.a(current, constant, logKey,
            (com.intellij.ide.U.k.w) value);
        Method logMethod = com.jetbrains.codeWithMe.model.w.d(2163229466430418618L, key);
        try {
          logMethod.invoke(null, logArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      } else {
        // Otherwise the same static constant, cast to U.k.b, goes to a different static call
        // together with the a value.
        a current = (a) com.jetbrains.codeWithMe.model.w.c(2162363801369268696L, key).get(this);
        com.intellij.ide.U.k.b kind = (com.intellij.ide.U.k.b) com.jetbrains.codeWithMe.model.w.c(2176303221557759715L,
            key).get(null);
        Object[] defaultArgs = com.jetbrains.codeWithMe.model.w.a((short) defaultHigh, current, (short) defaultMiddle,
            defaultLow, kind);
        Method defaultMethod = com.jetbrains.codeWithMe.model.w.d(2163338071004742250L, key);
        try {
          defaultMethod.invoke(null, defaultArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }

      // Runs on both branches, after either static call and before closing.
      Object[] finishArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(2162363801369268696L,
          key).get(this), finishKey);
      Method finishMethod = com.jetbrains.codeWithMe.model.w.d(2163173002474815648L, key);
      try {
        finishMethod.invoke(null, finishArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      // Reached only when every earlier call succeeded; a throwable anywhere above leaves the
      // dialog open.
      close(anchor);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Registered as the Runnable in J_3. It resolves a target through a static call and builds a
   * value from something read from this. It then invokes a method on the target with a static
   * constant and that value.
   */
  private void U() {
    try {
      long key = 6114050971104L;
      long targetKey = key ^ 0x3b133b18a71cL;
      long valueKey = key ^ 0x549936bd2943L;
      long handlerKey = key ^ 0x58de3de08324L;

      Object[] targetArgs = com.jetbrains.codeWithMe.model.w.a(targetKey);
      Method targetMethod = com.jetbrains.codeWithMe.model.w.d(1461102351283923559L, key);
      Object target;
      try {
        target = targetMethod.invoke(null, targetArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      Object constant = com.jetbrains.codeWithMe.model.w.c(1707700748159682402L, key).get(null);
      Object[] valueArgs = com.jetbrains.codeWithMe.model.w.a(valueKey,
          com.jetbrains.codeWithMe.model.w.c(1693785861765607494L, key).get(this));
      Method valueMethod = com.jetbrains.codeWithMe.model.w.d(1694401978161279814L, key);
      Object value;
      try {
        value = valueMethod.invoke(null, valueArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }

      Object[] handlerArgs = com.jetbrains.codeWithMe.model.w.a(constant, value, handlerKey);
      Method handlerMethod = com.jetbrains.codeWithMe.model.w.d(1694438842151028416L, key);
      try {
        handlerMethod.invoke(target, handlerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Returns a new method reference on each call; the Supplier handed out in J_3 produces its
   * Runnable through this.
   */
  private Runnable J() {
    return this::J_4;
  }

  /**
   * Builds the same argument shape as doOKAction, with 0 in the second slot, but from its own key
   * constant.
   */
  private void J_4() {
    try {
      long key = 113552572883025L;
      long closeKey = key ^ 0x523e8dd43c30L;
      Object[] args = com.jetbrains.codeWithMe.model.w.a((short) (closeKey >>> 48), 0,
          (short) (closeKey << 16 >>> 48), (int) (closeKey << 32 >>> 32));
      Method method = com.jetbrains.codeWithMe.model.w.d(2466123021347943107L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Consumer installed in init. A null b throws NullPointerException at unboxing. When b is false,
   * the option on the a value can still select the table message; otherwise the text comes from a
   * static call on the a value.
   */
  private void J(Boolean b) {
    try {
      long key = 36609993481827L;
      long optionKey = key ^ 0x3f8d8effcbcbL;
      int optionHigh = (int) (optionKey >>> 48);
      int optionMiddle = (int) (optionKey << 16 >>> 48);
      int optionLow = (int) (optionKey << 32 >>> 32);
      long messageKey = key ^ 0x21d9fcf1815dL;
      long nameKey = key ^ 0x14fdfc63e206L;

      boolean useMessage = b;
      if (!useMessage) {
        a current = (a) com.jetbrains.codeWithMe.model.w.c(2017707570285663194L, key).get(this);
        Object[] optionArgs = com.jetbrains.codeWithMe.model.w.a((short) optionHigh, (short) optionMiddle, optionLow);
        Method optionMethod = com.jetbrains.codeWithMe.model.w.d(2017664584194216280L, key);
        try {
          useMessage = (Boolean) optionMethod.invoke(current, optionArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }

      String text;
      if (useMessage) {
        Object[] messageArgs = com.jetbrains.codeWithMe.model.w.a(a(-307752360 - 1086, 307752360 - 3915, (int) key),
            messageKey, new Object[0]);
        Method messageMethod = com.jetbrains.codeWithMe.model.w.d(2235858217011806574L, key);
        try {
          text = (String) messageMethod.invoke(null, messageArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      } else {
        a current = (a) com.jetbrains.codeWithMe.model.w.c(2017707570285663194L, key).get(this);
        Object[] nameArgs = com.jetbrains.codeWithMe.model.w.a(current, nameKey);
        Method nameMethod = com.jetbrains.codeWithMe.model.w.d(2018128439715419677L, key);
        try {
          text = (String) nameMethod.invoke(null, nameArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }
      // Applied on every call, so each value the consumer receives re-labels the OK button.
      setOKButtonText(text);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Decodes one entry of the string table and caches it.
  private static String a(int index, int seed, int key) {
    // The slot is the low 16 bits of index ^ key ^ 0x107d and must land in 0..12 to fit the
    // tables. Callers pass (int) of their own key, so the same index arguments address the
    // intended slot only together with that key.
    int slot = (index ^ key ^ 0x107d) & 0xffff;
    // Only undecoded slots go through the work below; later calls return the cached string.
    if (b[slot] == null) {
      char[] chars = a[slot].toCharArray();
      int shift;
      // The low byte of the first encoded char picks a shift from this fixed 256-case table;
      // position 0 is still decoded like every other char below.
      switch (chars[0] & 0xff) {
        case 0: shift = 49; break;
        case 1: shift = 196; break;
        case 2: shift = 113; break;
        case 3: shift = 107; break;
        case 4: shift = 152; break;
        case 5: shift = 149; break;
        case 6: shift = 212; break;
        case 7: shift = 17; break;
        case 8: shift = 105; break;
        case 9: shift = 124; break;
        case 10: shift = 224; break;
        case 11: shift = 80; break;
        case 12: shift = 127; break;
        case 13: shift = 128; break;
        case 14: shift = 219; break;
        case 15: shift = 119; break;
        case 16: shift = 247; break;
        case 17: shift = 203; break;
        case 18: shift = 129; break;
        case 19: shift = 95; break;
        case 20: shift = 55; break;
        case 21: shift = 26; break;
        case 22: shift = 185; break;
        case 23: shift = 157; break;
        case 24: shift = 163; break;
        case 25: shift = 162; break;
        case 26: shift = 90; break;
        case 27: shift = 72; break;
        case 28: shift = 210; break;
        case 29: shift = 154; break;
        case 30: shift = 164; break;
        case 31: shift = 166; break;
        case 32: shift = 11; break;
        case 33: shift = 58; break;
        case 34: shift = 74; break;
        case 35: shift = 28; break;
        case 36: shift = 200; break;
        case 37: shift = 30; break;
        case 38: shift = 103; break;
        case 39: shift = 117; break;
        case 40: shift = 249; break;
        case 41: shift = 1; break;
        case 42: shift = 225; break;
        case 43: shift = 60; break;
        case 44: shift = 252; break;
        case 45: shift = 122; break;
        case 46: shift = 148; break;
        case 47: shift = 69; break;
        case 48: shift = 78; break;
        case 49: shift = 246; break;
        case 50: shift = 218; break;
        case 51: shift = 188; break;
        case 52: shift = 63; break;
        case 53: shift = 172; break;
        case 54: shift = 89; break;
        case 55: shift = 206; break;
        case 56: shift = 240; break;
        case 57: shift = 8; break;
        case 58: shift = 173; break;
        case 59: shift = 71; break;
        case 60: shift = 180; break;
        case 61: shift = 39; break;
        case 62: shift = 84; break;
        case 63: shift = 223; break;
        case 64: shift = 138; break;
        case 65: shift = 97; break;
        case 66: shift = 99; break;
        case 67: shift = 110; break;
        case 68: shift = 209; break;
        case 69: shift = 205; break;
        case 70: shift = 21; break;
        case 71: shift = 236; break;
        case 72: shift = 108; break;
        case 73: shift = 233; break;
        case 74: shift = 248; break;
        case 75: shift = 6; break;
        case 76: shift = 65; break;
        case 77: shift = 208; break;
        case 78: shift = 10; break;
        case 79: shift = 137; break;
        case 80: shift = 242; break;
        case 81: shift = 42; break;
        case 82: shift = 143; break;
        case 83: shift = 29; break;
        case 84: shift = 229; break;
        case 85: shift = 76; break;
        case 86: shift = 195; break;
        case 87: shift = 175; break;
        case 88: shift = 174; break;
        case 89: shift = 133; break;
        case 90: shift = 91; break;
        case 91: shift = 81; break;
        case 92: shift = 254; break;
        case 93: shift = 37; break;
        case 94: shift = 7; break;
        case 95: shift = 199; break;
        case 96: shift = 146; break;
        case 97: shift = 87; break;
        case 98: shift = 241; break;
        case 99: shift = 169; break;
        case 100: shift = 204; break;
        case 101: shift = 59; break;
        case 102: shift = 41; break;
        case 103: shift = 109; break;
        case 104: shift = 24; break;
        case 105: shift = 216; break;
        case 106: shift = 153; break;
        case 107: shift = 170; break;
        case 108: shift = 198; break;
        case 109: shift = 62; break;
        case 110: shift = 19; break;
        case 111: shift = 245; break;
        case 112: shift = 207; break;
        case 113: shift = 82; break;
        case 114: shift = 171; break;
        case 115: shift = 165; break;
        case 116: shift = 190; break;
        case 117: shift = 123; break;
        case 118: shift = 15; break;
        case 119: shift = 132; break;
        case 120: shift = 100; break;
        case 121: shift = 92; break;
        case 122: shift = 161; break;
        case 123: shift = 134; break;
        case 124: shift = 23; break;
        case 125: shift = 221; break;
        case 126: shift = 79; break;
        case 127: shift = 136; break;
        case 128: shift = 142; break;
        case 129: shift = 43; break;
        case 130: shift = 33; break;
        case 131: shift = 54; break;
        case 132: shift = 176; break;
        case 133: shift = 56; break;
        case 134: shift = 101; break;
        case 135: shift = 179; break;
        case 136: shift = 193; break;
        case 137: shift = 178; break;
        case 138: shift = 40; break;
        case 139: shift = 45; break;
        case 140: shift = 35; break;
        case 141: shift = 155; break;
        case 142: shift = 192; break;
        case 143: shift = 12; break;
        case 144: shift = 32; break;
        case 145: shift = 234; break;
        case 146: shift = 202; break;
        case 147: shift = 116; break;
        case 148: shift = 140; break;
        case 149: shift = 25; break;
        case 150: shift = 5; break;
        case 151: shift = 77; break;
        case 152: shift = 227; break;
        case 153: shift = 20; break;
        case 154: shift = 86; break;
        case 155: shift = 98; break;
        case 156: shift = 88; break;
        case 157: shift = 197; break;
        case 158: shift = 144; break;
        case 159: shift = 70; break;
        case 160: shift = 53; break;
        case 161: shift = 244; break;
        case 162: shift = 135; break;
        case 163: shift = 186; break;
        case 164: shift = 112; break;
        case 165: shift = 251; break;
        case 166: shift = 217; break;
        case 167: shift = 191; break;
        case 168: shift = 255; break;
        case 169: shift = 250; break;
        case 170: shift = 50; break;
        case 171: shift = 120; break;
        case 172: shift = 4; break;
        case 173: shift = 230; break;
        case 174: shift = 93; break;
        case 175: shift = 201; break;
        case 176: shift = 194; break;
        case 177: shift = 44; break;
        case 178: shift = 150; break;
        case 179: shift = 145; break;
        case 180: shift = 156; break;
        case 181: shift = 2; break;
        case 182: shift = 66; break;
        case 183: shift = 36; break;
        case 184: shift = 222; break;
        case 185: shift = 220; break;
        case 186: shift = 46; break;
        case 187: shift = 226; break;
        case 188: shift = 168; break;
        case 189: shift = 160; break;
        case 190: shift = 125; break;
        case 191: shift = 228; break;
        case 192: shift = 83; break;
        case 193: shift = 238; break;
        case 194: shift = 215; break;
        case 195: shift = 75; break;
        case 196: shift = 18; break;
        case 197: shift = 73; break;
        case 198: shift = 102; break;
        case 199: shift = 239; break;
        case 200: shift = 237; break;
        case 201: shift = 184; break;
        case 202: shift = 104; break;
        case 203: shift = 253; break;
        case 204: shift = 68; break;
        case 205: shift = 130; break;
        case 206: shift = 106; break;
        case 207: shift = 158; break;
        case 208: shift = 27; break;
        case 209: shift = 211; break;
        case 210: shift = 0; break;
        case 211: shift = 64; break;
        case 212: shift = 94; break;
        case 213: shift = 235; break;
        case 214: shift = 151; break;
        case 215: shift = 61; break;
        case 216: shift = 13; break;
        case 217: shift = 31; break;
        case 218: shift = 22; break;
        case 219: shift = 57; break;
        case 220: shift = 243; break;
        case 221: shift = 147; break;
        case 222: shift = 214; break;
        case 223: shift = 177; break;
        case 224: shift = 48; break;
        case 225: shift = 118; break;
        case 226: shift = 9; break;
        case 227: shift = 51; break;
        case 228: shift = 231; break;
        case 229: shift = 187; break;
        case 230: shift = 121; break;
        case 231: shift = 111; break;
        case 232: shift = 126; break;
        case 233: shift = 159; break;
        case 234: shift = 47; break;
        case 235: shift = 182; break;
        case 236: shift = 213; break;
        case 237: shift = 115; break;
        case 238: shift = 3; break;
        case 239: shift = 139; break;
        case 240: shift = 167; break;
        case 241: shift = 16; break;
        case 242: shift = 96; break;
        case 243: shift = 141; break;
        case 244: shift = 189; break;
        case 245: shift = 232; break;
        case 246: shift = 38; break;
        case 247: shift = 67; break;
        case 248: shift = 14; break;
        case 249: shift = 183; break;
        case 250: shift = 131; break;
        case 251: shift = 34; break;
        case 252: shift = 114; break;
        case 253: shift = 85; break;
        case 254: shift = 181; break;
        default: shift = 52; break;
      }
      // Both starting keys come from seed ^ key: its low byte and its second byte, each minus
      // shift and wrapped into 0..255. A low byte 0x10 with shift 0x30 gives -32, corrected to
      // 224.
      int mask = seed ^ key;
      int evenKey = (mask & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mask & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate rolling keys. After a char is decoded, its key is
      // rotated right by three within eight bits and XORed with that decoded char, so each char
      // depends on those before it at the same parity. Key 0x01 rotates to 0x20.
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Stored interned, so every later call for this slot returns the identical instance.
      b[slot] = new String(chars).intern();
    }
    return b[slot];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked, so the throwable is thrown as it is. Callers infer T as
    // RuntimeException, which lets checked throwables escape without a throws clause, and the
    // return type lets them write throw rethrow(...) even though the method never returns.
    throw (T) thrown;
  }
}
