/*
 * Handles a connection request by building a confirmation dialog and then, depending on a context
 * check, ControlFlags and the sign of klk, showing a connect window, applying the user's choice to
 * each target, asking for confirmation and showing an error message. Almost every step is a method
 * found through ReflectionBridge.find from a numeric id and klk, then invoked with arguments
 * packed by ReflectionBridge.args. Each call gets its own key, made by XORing klk with a constant.
 * Errors from reflective calls are unwrapped and passed on unchanged through rethrow. UI text
 * comes from decodeString, which decodes entries of a static nine-slot table once and caches them.
 */
package com.intellij.ide.connection.confirm;

import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.confirm.ExitConfirmDialog;
import com.intellij.ide.connection.ActionContext;
import com.intellij.ide.connection.Binding;
import com.intellij.ide.connection.ConnectionTarget;
import com.intellij.ide.statistics.proxy.ConfigSource;
import com.intellij.jba.model.ActionResult;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectionBridge;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Deprecated listener with no instance fields; the only shared state is the two static string
 * arrays, so every helper depends only on its arguments, klk and ControlFlags.
 */
@Deprecated(since = "2024.3", forRemoval = true)
public class ActiveHandler implements ConnectionListener {

  // Methods are looked up by id through ReflectionBridge; the flags and key checks pick the path taken.
  @Override
  public void connect(final ActionNameResolver resolver, long klk) {
    // The whole body sits in one try so that any Throwable, checked or not, leaves connect
    // unchanged through rethrow instead of being wrapped.
    try {
      // All per-call keys are derived up front by XORing klk with a distinct constant, so every
      // callee receives a value that changes together with klk.
      long contextKey = klk ^ 0x3ad27bc5e296L;
      long dialogKey = klk ^ 0x5b229b6ebbf4L;
      long confirmKey = klk ^ 0x51f3e2c293beL;
      long dialogCallKey = klk ^ 0x266765e806c7L;
      long fallbackKey = klk ^ 0x1026dcf6fdddL;
      long windowKey = klk ^ 0xbf25389757dL;
      long windowCallKey = klk ^ 0x57d467f93609L;
      long connectableKey = klk ^ 0x938516f9454L;
      long choiceKey = klk ^ 0x40fcc5ee95bbL;
      long targetKey = klk ^ 0x357fa0c312cL;
      long confirmationKey = klk ^ 0x292da6010000L;
      long messageKey = klk ^ 0xe4bf9411b6cL;
      // flags is only ever tested for null; a non-null array selects the early dialog call, the
      // fallback check and the flipped request state below.
      int[] flags = ControlFlags.get();

      // The key is split into bits 63 to 48 and 47 to 32 as signed shorts and bits 31 to 0 as an
      // int; for 0x0001000200000003L this gives (1, 2, 3), and a slice such as 0x8000 becomes
      // -32768 because the cast keeps the sign.
      Object[] contextArgs = ReflectionBridge.args((short) (contextKey >>> 48), (short) (contextKey << 16 >>> 48),
        (int) (contextKey << 32 >>> 32));
      // invoke(null, …) means the found method is static; catching InvocationTargetException and
      // throwing its target lets the callee's own exception propagate instead of the reflective
      // wrapper.
      Method contextMethod = ReflectionBridge.find(-6940874469950677283L, klk);
      ActionContext c;
      try {
        c = (ActionContext) contextMethod.invoke(null, contextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The dialog is built before any branch because most exits invoke the dialog-call lookup on
      // it, and the per-target mapping lambda below reads it too.
      Object[] dialogArgs = ReflectionBridge.args(resolver, dialogKey);
      Method dialogMethod = ReflectionBridge.find(-7133124513581730803L, klk);
      ExitConfirmDialog dialog;
      try {
        dialog = (ExitConfirmDialog) dialogMethod.invoke(null, dialogArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] confirmArgs = ReflectionBridge.args((short) (confirmKey >>> 48), (short) (confirmKey << 16 >>> 48),
        (int) (confirmKey << 32 >>> 32));
      Method confirmMethod = ReflectionBridge.find(-6966641573994839215L, klk);
      boolean myIsConfirmRequired;
      try {
        // This check runs as an instance call on the context c; the (Boolean) cast unboxes, so a
        // null result would throw NullPointerException here.
        myIsConfirmRequired = (Boolean) confirmMethod.invoke(c, confirmArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With flags set, a required confirmation skips the window: the dialog call is made and
      // connect returns; otherwise the fallback static call replaces the context's answer. Without
      // flags, the context's answer stands.
      if (flags != null) {
        if (myIsConfirmRequired) {
          Object[] callArgs = ReflectionBridge.args(dialogCallKey);
          Method callMethod = ReflectionBridge.find(-7133029511824012525L, klk);
          try {
            callMethod.invoke(dialog, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
        Object[] fallbackArgs = ReflectionBridge.args(fallbackKey);
        Method fallbackMethod = ReflectionBridge.find(-7104996335421314763L, klk);
        try {
          myIsConfirmRequired = (Boolean) fallbackMethod.invoke(null, fallbackArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object target = flags;
      // The window path builds a ConnectWindow, runs a call on it, then checks whether the
      // resolver is already connectable before reading any choice.
      if (myIsConfirmRequired) {
        Object[] windowArgs = ReflectionBridge.args(windowKey, resolver);
        Method windowMethod = ReflectionBridge.find(-7132967049037870474L, klk);
        ConnectWindow window;
        try {
          window = (ConnectWindow) windowMethod.invoke(null, windowArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // The window call gets the same three-part split of its own key and runs before the
        // window's exit code or choice is read.
        Object[] windowCallArgs = ReflectionBridge.args((short) (windowCallKey >>> 48),
          (short) (windowCallKey << 16 >>> 48), (int) (windowCallKey << 32 >>> 32));
        Method windowCallMethod = ReflectionBridge.find(-7132898044344991810L, klk);
        try {
          windowCallMethod.invoke(window, windowCallArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // This lookup uses the same id and the same (resolver, key) argument shape as the
        // request-state check further down, so both steps ask the same question.
        Object[] connectableArgs = ReflectionBridge.args(resolver, connectableKey);
        Method connectableMethod = ReflectionBridge.find(-7132856289771762810L, klk);
        boolean connectable;
        try {
          connectable = (Boolean) connectableMethod.invoke(null, connectableArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object choiceSource = window;
        // With flags set and the resolver already connectable, connect returns here without
        // invoking the dialog call.
        if (flags != null && connectable) {
          return;
        }
        // The choice is read when flags are absent or klk is positive; with flags set, exit code 3
        // ends connect first. Otherwise choiceSource keeps the window object.
        if (flags == null || klk > 0L) {
          if (flags != null && window.getExitCode() == 3) {
            return;
          }
          Object[] choiceArgs = ReflectionBridge.args(choiceKey);
          Method choiceMethod = ReflectionBridge.find(-7132752059514744870L, klk);
          try {
            choiceSource = choiceMethod.invoke(window, choiceArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        ConnectionChoice choice = (ConnectionChoice) choiceSource;

        // The per-target work runs only when klk is positive and flags are set; a null choice
        // skips it but still reaches the dialog call and return.
        if (klk > 0L && flags != null) {
          if (choice != null) {
            // Targets come from the resolver, a static call turns them into a source, then a
            // mapping step and a per-entry step run on it, matching the chain in checkConnectable.
            Object[] targetsArgs = ReflectionBridge.args(targetKey);
            Method targetsMethod = ReflectionBridge.find(-7151399915016933518L, klk);
            Object targets;
            try {
              targets = targetsMethod.invoke(resolver, targetsArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            Object[] sourceArgs = ReflectionBridge.args(targets);
            Method sourceMethod = ReflectionBridge.find(-7165399966317837448L, klk);
            Object source;
            try {
              source = sourceMethod.invoke(null, sourceArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            // The Function turns each ConnectionTarget into a TargetEntry through a method on the
            // dialog. It uses a fixed key of its own rather than klk, and because Function.apply
            // cannot declare checked exceptions, any Throwable leaves through rethrow.
            Object[] entryArgs = ReflectionBridge.args((Function<ConnectionTarget, TargetEntry>) item -> {
              try {
                long key = 38446592291944L;
                Object[] args = ReflectionBridge.args(key ^ 0x282025f7fe72L, item);
                Method method = ReflectionBridge.find(-597877089716133763L, key);
                try {
                  return (TargetEntry) method.invoke(dialog, args);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (Throwable t) {
                throw rethrow(t);
              }
            });
            Method entryMethod = ReflectionBridge.find(-7165301266712851311L, klk);
            Object entries;
            try {
              entries = entryMethod.invoke(source, entryArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            // The Consumer passes the three-part split of its fixed entry key plus the captured
            // choice, so every entry receives the same choice.
            Object[] applyArgs = ReflectionBridge.args((Consumer<TargetEntry>) entry -> {
              try {
                long key = 4230195993280L;
                long entryKey = key ^ 0xf295cf153a4L;
                Object[] args = ReflectionBridge.args((short) (entryKey >>> 48), (short) (entryKey << 16 >>> 48),
                  (int) (entryKey << 32 >>> 32), choice);
                Method method = ReflectionBridge.find(6420874417309243214L, key);
                try {
                  method.invoke(entry, args);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (Throwable t) {
                throw rethrow(t);
              }
            });
            Method applyMethod = ReflectionBridge.find(-7165293674724492706L, klk);
            try {
              applyMethod.invoke(entries, applyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }

          Object[] callArgs = ReflectionBridge.args(dialogCallKey);
          Method callMethod = ReflectionBridge.find(-7133029511824012525L, klk);
          try {
            callMethod.invoke(dialog, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
      }
      // target is replaced by the resolver's target unless a confirmation is still required and
      // klk is zero or negative.
      if (!myIsConfirmRequired || klk > 0L) {
        Object[] targetArgs = ReflectionBridge.args(targetKey);
        Method targetMethod = ReflectionBridge.find(-7151399915016933518L, klk);
        try {
          target = targetMethod.invoke(resolver, targetArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ConnectionTarget selected = (ConnectionTarget) target;

      // The request state starts from the same check as connectable above.
      Object[] stateArgs = ReflectionBridge.args(resolver, connectableKey);
      Method stateMethod = ReflectionBridge.find(-7132856289771762810L, klk);
      boolean requestSending;
      try {
        requestSending = (Boolean) stateMethod.invoke(null, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With flags set, the state is reversed: a true result becomes false, and a false result is
      // replaced by the confirmation call on the selected target. Without flags, the check's
      // result is used as is.
      if (flags != null) {
        if (requestSending) {
          requestSending = false;
        } else {
          Object[] confirmationArgs = ReflectionBridge.args(selected, confirmationKey);
          Method confirmationMethod = ReflectionBridge.find(-7104960574074697619L, klk);
          try {
            requestSending = (Boolean) confirmationMethod.invoke(null, confirmationArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      // When the state is still true, the resolver supplies error text for the selected target,
      // and a MessageWindow built with messageKey shows it.
      if (requestSending) {
        Object[] errorArgs = ReflectionBridge.args(selected);
        Method errorMethod = ReflectionBridge.find(-7139813772715061337L, klk);
        String error;
        try {
          error = (String) errorMethod.invoke(resolver, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        new MessageWindow(messageKey, error).show();
      }

      // Final dialog call, reached by every path that did not return earlier.
      Object[] callArgs = ReflectionBridge.args(dialogCallKey);
      Method callMethod = ReflectionBridge.find(-7133029511824012525L, klk);
      try {
        callMethod.invoke(dialog, callArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Answers whether the resolver's targets resolve to a positive result. Each target is mapped to
   * a Binding, each Binding to an ActionResult, and each result to a Boolean; a final call given
   * false supplies the answer.
   */
  private static boolean checkConnectable(ActionNameResolver resolver, long klk) {
    try {
      // The key for the targets call is klk XORed inline with its constant instead of being held
      // in a local.
      Object[] targetsArgs = ReflectionBridge.args(klk ^ 0xa6fab63a578L);
      Method targetsMethod = ReflectionBridge.find(618425342633687846L, klk);
      Object targets;
      try {
        targets = targetsMethod.invoke(resolver, targetsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] sourceArgs = ReflectionBridge.args(targets);
      Method sourceMethod = ReflectionBridge.find(638222011032147756L, klk);
      Object source;
      try {
        source = sourceMethod.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Each target is passed to a resolver method, target first and then the three-part split of
      // a fixed key, to get its Binding.
      Object[] bindingArgs = ReflectionBridge.args((Function<ConnectionTarget, Binding>) target -> {
        try {
          long key = 9719402783335L;
          long bindingKey = key ^ 0x3eb9afdd8016L;
          Object[] args = ReflectionBridge.args(target, (short) (bindingKey >>> 48), (short) (bindingKey << 16 >>> 48),
            (int) (bindingKey << 32 >>> 32));
          Method method = ReflectionBridge.find(-2270545909435570208L, key);
          try {
            return (Binding) method.invoke(resolver, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      // The same lookup id serves all three mapping steps (bindings, results, values), and each
      // receives a Function, which chains target to Binding to ActionResult to Boolean.
      Method bindingMethod = ReflectionBridge.find(638303120048462021L, klk);
      Object bindings;
      try {
        bindings = bindingMethod.invoke(source, bindingArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] resultArgs = ReflectionBridge.args((Function<Binding, ActionResult>) binding -> {
        try {
          long key = 119269356709901L;
          Object[] args = ReflectionBridge.args(key ^ 0x245d5b3f85d7L);
          Method method = ReflectionBridge.find(-6235385014167239807L, key);
          try {
            return (ActionResult) method.invoke(binding, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method resultMethod = ReflectionBridge.find(638303120048462021L, klk);
      Object results;
      try {
        results = resultMethod.invoke(bindings, resultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // When flags are non-null, the per-result value is negated: true becomes false. An
      // IllegalStateException passes through unwrap unchanged, and any other Throwable through
      // rethrow.
      Object[] valueArgs = ReflectionBridge.args((Function<ActionResult, Boolean>) result -> {
        try {
          long key = 86010798137508L;
          long resultKey = key ^ 0x518d9be6fb35L;
          int[] flags = ControlFlags.get();
          boolean value;
          try {
            Object[] args = ReflectionBridge.args(resultKey);
            Method method = ReflectionBridge.find(-2170880570866971696L, key);
            try {
              value = (Boolean) method.invoke(result, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flags != null) {
              value = !value;
            }
          } catch (IllegalStateException e) {
            throw unwrap(e);
          }
          return value;
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method valueMethod = ReflectionBridge.find(638303120048462021L, klk);
      Object values;
      try {
        values = valueMethod.invoke(results, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The last step gets Boolean false as its only argument; whatever it returns is unboxed as
      // the method's result, so a null would throw NullPointerException.
      Object[] defaultArgs = ReflectionBridge.args(Boolean.valueOf(false));
      Method defaultMethod = ReflectionBridge.find(691347766127111364L, klk);
      Object value;
      try {
        value = defaultMethod.invoke(values, defaultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) value;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Builds the connect window with a key derived from klk.
   */
  private static ConnectWindow createWindow(long klk, ActionNameResolver resolver) {
    var connectWindow = new ConnectWindow(klk ^ 0x6f3565d2d0cL, resolver);
    // pack must come before getSize so the size reflects the laid-out preferred size. The width is
    // raised to at least 670 and the height kept: a packed 500x300 becomes 670x300, while 800x300
    // stays unchanged.
    connectWindow.pack();
    var window = connectWindow.getSize();
    connectWindow.setSize(Math.max(window.width, 670), window.height);
    // The window is modal and fixed in size once built.
    connectWindow.setModal(true);
    connectWindow.setResizable(false);
    return connectWindow;
  }

  /**
   * Builds the modal exit-confirmation dialog, titles it, and sizes it in one of three ways
   * depending on klk and flags.
   */
  @NotNull
  private static ExitConfirmDialog createDialog(ActionNameResolver resolver, long klk) {
    try {
      long dialogKey = klk ^ 0x6b1b480132eL;
      long titleKey = klk ^ 0x4bd769fdba12L;
      int[] flags = ControlFlags.get();
      ExitConfirmDialog dialog = new ExitConfirmDialog(resolver, dialogKey);
      dialog.setModal(true);
      // The title comes from a static lookup that gets a decoded key string, titleKey and an empty
      // varargs array.
      Object[] titleArgs = ReflectionBridge.args(decodeString(2023982940 + (char) -16490, 2023982940 + (char) -14079,
        (int) klk), titleKey, new Object[0]);
      Method titleMethod = ReflectionBridge.find(2614400320367540769L, klk);
      final String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      dialog.setTitle(title);
      // The preferred size is clamped to at least the scaled 800x540. At scale 1, a preference of
      // 600x700 becomes 800x700; at scale 2, the minimum becomes 1600x1080.
      dialog.pack();
      Dimension pref = dialog.getPreferredSize();
      pref.width = Math.max(JBUI.scale(800), pref.width);
      pref.height = Math.max(JBUI.scale(540), pref.height);
      // For zero or negative klk, the dialog is returned as packed and the clamped size is not
      // applied.
      if (klk <= 0L) {
        return dialog;
      }

      // Without flags, only the clamped width is handed to a static lookup, and the dialog is
      // returned without setSize.
      if (flags == null) {
        Object[] widthArgs = ReflectionBridge.args(pref.width);
        Method widthMethod = ReflectionBridge.find(2807345455482248139L, klk);
        try {
          widthMethod.invoke(null, widthArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return dialog;
      }

      // With flags, both clamped values are applied, and the window minimum uses JBDimension,
      // which applies the same 800x540 scaling itself.
      dialog.setSize(pref.width, pref.height);
      dialog.getWindow().setMinimumSize(new JBDimension(800, 540));
      return dialog;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Looks up a message for the resolver through one static call, with an extra failure step for
   * positive klk.
   */
  @Nls
  @NotNull
  static String getMessage(long klk, ActionNameResolver resolver) {
    try {
      long messageKey = klk ^ 0x26a19a370d20L;
      try {
        Object[] messageArgs = ReflectionBridge.args(resolver, messageKey);
        Method messageMethod = ReflectionBridge.find(-925516919190243013L, klk);
        String message;
        try {
          message = (String) messageMethod.invoke(null, messageArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // A null message with positive klk triggers a lookup invoked with state 1; in every other
        // case the message is returned as received, null included.
        if (klk > 0L && message == null) {
          Object[] failArgs = ReflectionBridge.args(1);
          Method failMethod = ReflectionBridge.find(-964639468486439006L, klk);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return message;
      } catch (IllegalStateException e) {
        throw unwrap(e);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Shows a yes/no message dialog over parent and reports whether the yes button was chosen.
   */
  private static boolean showConfirmation(long klk, Component parent) {
    try {
      long textKey = klk ^ 0x5b3fa64f8148L;
      String fullProductName = ApplicationNamesInfo.getInstance().getFullProductName();
      // All four texts (message, title, yes, no) use the same lookup id and textKey and differ
      // only in the decoded key string passed first.
      Object[] messageArgs = ReflectionBridge.args(decodeString(-1223276310 - -13503, -1223276310 - 360, (int) klk),
        textKey, new Object[0]);
      Method messageMethod = ReflectionBridge.find(2238895763014713723L, klk);
      String message;
      try {
        message = (String) messageMethod.invoke(null, messageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] titleArgs = ReflectionBridge.args(decodeString(-1223276310 - -13504, -1223276310 - -13678, (int) klk),
        textKey, new Object[]{});
      Method titleMethod = ReflectionBridge.find(2238895763014713723L, klk);
      String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] yesArgs = ReflectionBridge.args(decodeString(-1223276310 - -13505, 1223276310 - 10793, (int) klk),
        textKey, new Object[0]);
      Method yesMethod = ReflectionBridge.find(2238895763014713723L, klk);
      String yesText;
      try {
        yesText = (String) yesMethod.invoke(null, yesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] noArgs = ReflectionBridge.args(decodeString(-1223276310 - -13506, 1223276310 + 17989, (int) klk),
        textKey, new Object[0]);
      Method noMethod = ReflectionBridge.find(2238895763014713723L, klk);
      String noText;
      try {
        noText = (String) noMethod.invoke(null, noArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Buttons are ordered no then yes; the result is true only when the returned text equals
      // yesText, and any other value, including null, gives false.
      return yesText.equals(
        new MessageDialogBuilder.Message(title, message).buttons(new String[]{noText, yesText})
          .show(null, parent)
      );
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns the ConfigSource from one static call that gets (klk-derived key, resolver).
   */
  static ConfigSource findHandler(long klk, ActionNameResolver resolver) {
    try {
      Object[] handlerArgs = ReflectionBridge.args(klk ^ 0x27809664abb4L, resolver);
      Method handlerMethod = ReflectionBridge.find(-6299387814765849128L, klk);
      try {
        return (ConfigSource) handlerMethod.invoke(null, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Invokes one static call with (klk-derived key, resolver) and ignores its result.
   */
  static void closeSession(long klk, ActionNameResolver resolver) {
    try {
      Object[] closeArgs = ReflectionBridge.args(klk ^ 0x593e7c93f5f1L, resolver);
      Method closeMethod = ReflectionBridge.find(-6902944545516448941L, klk);
      try {
        closeMethod.invoke(null, closeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Invokes one static call, this time with the resolver first and the key second.
   */
  static void sendRequest(long klk, ActionNameResolver resolver) {
    try {
      Object[] requestArgs = ReflectionBridge.args(resolver, klk ^ 0x5503479db013L);
      Method requestMethod = ReflectionBridge.find(-4085764662567773719L, klk);
      try {
        requestMethod.invoke(null, requestArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Throws an IllegalStateException on every path, with a message formatted from decoded strings
   * under a fixed key that does not depend on any caller's klk.
   */
  private static void fail(int _state) {
    long klk = 59156741078673L;
    int[] flags = ControlFlags.get();
    String format = decodeString(-2138407050 + -(char) -24020, 2138407050 + (char) -28832, (int) klk);
    Object[] formatArgs = new Object[2];
    formatArgs[0] = decodeString(-2138407050 + -(char) -24019, 2138407050 + (char) -2947, (int) klk);
    // The second format argument is set only when flags are non-null: state 1 picks one entry and
    // any other state picks another. Without flags it stays null.
    if (flags != null) {
      switch (_state) {
        case 1:
          formatArgs[1] = decodeString(-2138407050 + -(char) -24017, -2138407050 + -(char) -9373, (int) klk);
          break;
        default:
          formatArgs[1] = decodeString(-2138407050 + -(char) -24018, 2138407050 + (char) -30919, (int) klk);
          break;
      }
    }
    throw new IllegalStateException(String.format(format, formatArgs));
  }

  /**
   * Returns the decoded table entry for a slot chosen from state and decodeSeed, using key and
   * decodeSeed to set up the rolling keys.
   */
  private static String decodeString(int state, int key, int decodeSeed) {
    // The slot is the low 16 bits of state ^ decodeSeed ^ 0x63de; it must land in 0 to 8 because
    // both arrays have nine slots, otherwise an ArrayIndexOutOfBoundsException is thrown.
    int hash = (state ^ decodeSeed ^ 0x63de) & 0xffff;
    // Each slot is decoded at most once in the normal case, then interned and cached. A later call
    // that hits the same slot returns the cached text, whatever key it passes.
    if (decodedCache[hash] == null) {
      char[] chars = stringTable[hash].toCharArray();
      int i = -1;
      // The low 8 bits of the first stored char select a starting offset i; a value of 255 has no
      // case and falls to the default.
      switch ((chars[0]) & 0xff) {
default: i = 0xBC; break;
case 0: i = 0xAD; break;
case 1: i = 0x4C; break;
case 2: i = 0x32; break;
case 3: i = 0xC7; break;
case 4: i = 0x58; break;
case 5: i = 0xB6; break;
case 6: i = 0x95; break;
case 7: i = 0x00; break;
case 8: i = 0xC1; break;
case 9: i = 0x06; break;
case 10: i = 0x03; break;
case 11: i = 0x2C; break;
case 12: i = 0x1E; break;
case 13: i = 0xCC; break;
case 14: i = 0x52; break;
case 15: i = 0xF4; break;
case 16: i = 0x68; break;
case 17: i = 0xE3; break;
case 18: i = 0x48; break;
case 19: i = 0xAB; break;
case 20: i = 0xC5; break;
case 21: i = 0x30; break;
case 22: i = 0xD7; break;
case 23: i = 0xD2; break;
case 24: i = 0xF3; break;
case 25: i = 0x9D; break;
case 26: i = 0xC2; break;
case 27: i = 0x5A; break;
case 28: i = 0x07; break;
case 29: i = 0xFF; break;
case 30: i = 0x92; break;
case 31: i = 0x36; break;
case 32: i = 0x9B; break;
case 33: i = 0xA0; break;
case 34: i = 0x09; break;
case 35: i = 0x7B; break;
case 36: i = 0xED; break;
case 37: i = 0x0F; break;
case 38: i = 0x41; break;
case 39: i = 0x9F; break;
case 40: i = 0x75; break;
case 41: i = 0x62; break;
case 42: i = 0xD6; break;
case 43: i = 0xDE; break;
case 44: i = 0x35; break;
case 45: i = 0xA9; break;
case 46: i = 0x38; break;
case 47: i = 0x05; break;
case 48: i = 0x56; break;
case 49: i = 0x1C; break;
case 50: i = 0xEF; break;
case 51: i = 0x9A; break;
case 52: i = 0x54; break;
case 53: i = 0x04; break;
case 54: i = 0x97; break;
case 55: i = 0xA1; break;
case 56: i = 0xD0; break;
case 57: i = 0x67; break;
case 58: i = 0x2E; break;
case 59: i = 0x98; break;
case 60: i = 0xCF; break;
case 61: i = 0xDC; break;
case 62: i = 0xA2; break;
case 63: i = 0x18; break;
case 64: i = 0xB3; break;
case 65: i = 0x78; break;
case 66: i = 0x23; break;
case 67: i = 0x9E; break;
case 68: i = 0x5E; break;
case 69: i = 0x50; break;
case 70: i = 0x42; break;
case 71: i = 0x8C; break;
case 72: i = 0xFB; break;
case 73: i = 0x0C; break;
case 74: i = 0xE7; break;
case 75: i = 0xB4; break;
case 76: i = 0x66; break;
case 77: i = 0x51; break;
case 78: i = 0xB5; break;
case 79: i = 0x3A; break;
case 80: i = 0xC4; break;
case 81: i = 0xE1; break;
case 82: i = 0x1D; break;
case 83: i = 0xA3; break;
case 84: i = 0xB7; break;
case 85: i = 0x93; break;
case 86: i = 0x11; break;
case 87: i = 0xB9; break;
case 88: i = 0x96; break;
case 89: i = 0x40; break;
case 90: i = 0x08; break;
case 91: i = 0xDF; break;
case 92: i = 0xDA; break;
case 93: i = 0xD4; break;
case 94: i = 0xF5; break;
case 95: i = 0xBF; break;
case 96: i = 0xAC; break;
case 97: i = 0x8D; break;
case 98: i = 0xD8; break;
case 99: i = 0xA6; break;
case 100: i = 0xE6; break;
case 101: i = 0x2D; break;
case 102: i = 0x0A; break;
case 103: i = 0xBE; break;
case 104: i = 0x61; break;
case 105: i = 0x2A; break;
case 106: i = 0xFA; break;
case 107: i = 0x6D; break;
case 108: i = 0x2B; break;
case 109: i = 0x87; break;
case 110: i = 0x53; break;
case 111: i = 0x6F; break;
case 112: i = 0x76; break;
case 113: i = 0x5D; break;
case 114: i = 0x72; break;
case 115: i = 0x7F; break;
case 116: i = 0x59; break;
case 117: i = 0xAA; break;
case 118: i = 0xFC; break;
case 119: i = 0x74; break;
case 120: i = 0x27; break;
case 121: i = 0xB8; break;
case 122: i = 0x69; break;
case 123: i = 0xC3; break;
case 124: i = 0xEC; break;
case 125: i = 0x4F; break;
case 126: i = 0x99; break;
case 127: i = 0x8A; break;
case 128: i = 0xAF; break;
case 129: i = 0x01; break;
case 130: i = 0xA8; break;
case 131: i = 0x1A; break;
case 132: i = 0x8B; break;
case 133: i = 0x94; break;
case 134: i = 0x39; break;
case 135: i = 0x33; break;
case 136: i = 0xA7; break;
case 137: i = 0x4A; break;
case 138: i = 0x49; break;
case 139: i = 0x3C; break;
case 140: i = 0x29; break;
case 141: i = 0x34; break;
case 142: i = 0x65; break;
case 143: i = 0x2F; break;
case 144: i = 0x7E; break;
case 145: i = 0xC9; break;
case 146: i = 0xBA; break;
case 147: i = 0xEA; break;
case 148: i = 0xCD; break;
case 149: i = 0x28; break;
case 150: i = 0x43; break;
case 151: i = 0x16; break;
case 152: i = 0xCE; break;
case 153: i = 0x90; break;
case 154: i = 0x0B; break;
case 155: i = 0x7A; break;
case 156: i = 0xF0; break;
case 157: i = 0x24; break;
case 158: i = 0xD5; break;
case 159: i = 0xF1; break;
case 160: i = 0x19; break;
case 161: i = 0xD3; break;
case 162: i = 0xEB; break;
case 163: i = 0x91; break;
case 164: i = 0x3B; break;
case 165: i = 0xFD; break;
case 166: i = 0x0D; break;
case 167: i = 0xE0; break;
case 168: i = 0x86; break;
case 169: i = 0x4D; break;
case 170: i = 0x4B; break;
case 171: i = 0x5B; break;
case 172: i = 0x8E; break;
case 173: i = 0xE9; break;
case 174: i = 0x80; break;
case 175: i = 0x37; break;
case 176: i = 0x5F; break;
case 177: i = 0xB1; break;
case 178: i = 0x7C; break;
case 179: i = 0x12; break;
case 180: i = 0x6A; break;
case 181: i = 0xA5; break;
case 182: i = 0xDB; break;
case 183: i = 0xF7; break;
case 184: i = 0x70; break;
case 185: i = 0x10; break;
case 186: i = 0xAE; break;
case 187: i = 0xF9; break;
case 188: i = 0x46; break;
case 189: i = 0xF2; break;
case 190: i = 0x22; break;
case 191: i = 0xC0; break;
case 192: i = 0xBB; break;
case 193: i = 0x71; break;
case 194: i = 0x47; break;
case 195: i = 0x8F; break;
case 196: i = 0xE8; break;
case 197: i = 0x4E; break;
case 198: i = 0x73; break;
case 199: i = 0x57; break;
case 200: i = 0x5C; break;
case 201: i = 0x63; break;
case 202: i = 0x83; break;
case 203: i = 0x20; break;
case 204: i = 0x17; break;
case 205: i = 0xEE; break;
case 206: i = 0x3D; break;
case 207: i = 0x02; break;
case 208: i = 0x82; break;
case 209: i = 0x1B; break;
case 210: i = 0xE5; break;
case 211: i = 0x88; break;
case 212: i = 0x89; break;
case 213: i = 0xCB; break;
case 214: i = 0x3E; break;
case 215: i = 0x45; break;
case 216: i = 0x25; break;
case 217: i = 0x79; break;
case 218: i = 0x55; break;
case 219: i = 0x6E; break;
case 220: i = 0xCA; break;
case 221: i = 0x6C; break;
case 222: i = 0xDD; break;
case 223: i = 0x81; break;
case 224: i = 0xD9; break;
case 225: i = 0xE2; break;
case 226: i = 0x6B; break;
case 227: i = 0x84; break;
case 228: i = 0x1F; break;
case 229: i = 0x9C; break;
case 230: i = 0x14; break;
case 231: i = 0x21; break;
case 232: i = 0x60; break;
case 233: i = 0x15; break;
case 234: i = 0x7D; break;
case 235: i = 0x0E; break;
case 236: i = 0xD1; break;
case 237: i = 0x3F; break;
case 238: i = 0xC8; break;
case 239: i = 0xF6; break;
case 240: i = 0x26; break;
case 241: i = 0xB0; break;
case 242: i = 0xA4; break;
case 243: i = 0x13; break;
case 244: i = 0x31; break;
case 245: i = 0xE4; break;
case 246: i = 0xBD; break;
case 247: i = 0xF8; break;
case 248: i = 0xB2; break;
case 249: i = 0x64; break;
case 250: i = 0xFE; break;
case 251: i = 0x85; break;
case 252: i = 0x44; break;
case 253: i = 0xC6; break;
case 254: i = 0x77; break;
      }
      // The low and high bytes of (key ^ decodeSeed) & 0xffff each have i subtracted, wrapping
      // into 0 to 255; for 0x1234 and i = 0x40, lo = 0x34 - 0x40 = -12 becomes 244 and hi = 0x12 -
      // 0x40 = -46 becomes 210.
      int rollingKeyLo = ((key ^ decodeSeed) & 0xff) - i;
      if (rollingKeyLo < 0){
        rollingKeyLo += 256;
      }
      int rollingKeyHi = (((key ^ decodeSeed) & 0xffff) >>> 8) - i;
      if (rollingKeyHi < 0){
        rollingKeyHi += 256;
      }
      // Even positions use the low key and odd positions the high key. After each char, that key
      // is rotated right by 3 within 8 bits and XORed with the char just decoded (0x01 becomes
      // 0x20, 0x80 becomes 0x10), so chars must be processed strictly in order.
      for (int index = 0; index < chars.length; index++) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ rollingKeyLo);
          rollingKeyLo = ((rollingKeyLo >>> 3 | rollingKeyLo << 5) ^ chars[index]) & 0xff;
        }
        else {
          chars[index] = (char) (chars[index] ^ rollingKeyHi);
          rollingKeyHi = ((rollingKeyHi >>> 3 | rollingKeyHi << 5) ^ chars[index]) & 0xff;
        }
      }
      decodedCache[hash] = new String(chars).intern();
    }
    return decodedCache[hash];
  }

  /**
   * stringTable holds the nine stored entries read by decodeString.
   */
  private static final String[] stringTable;
  /**
   * Parallel to stringTable; a null slot means that entry has not been decoded yet.
   */
  private static final String[] decodedCache;

  static {
    // Splits each source string into segments: the first segment's length is the starting state,
    // and every later segment is preceded by one char holding its length. Each segment is
    // XOR-decoded into the next table slot.
    String[] table = new String[9];
    int i = 0;
    String current = "";
    int b1 = "".length();
    int state = 0x15;
    int charIndex = -1;
    int key = 0x1e;
    boolean secondPass = false;
    while (true) {
      charIndex++;
      // The pre-increment skips the length char just read; for the first segment it moves
      // charIndex from -1 to 0.
      char[] ca = current.substring(charIndex, charIndex + state).toCharArray();
      int count = 0;
      do {
        int pos;
        switch (count % 7) {
          case 0:
            pos = 0x72;
            break;
          case 1:
            pos = 0x1e;
            break;
          case 2:
            pos = 0x36;
            break;
          case 3:
            pos = 0x6b;
            break;
          case 4:
            pos = 0x66;
            break;
          case 5:
            pos = 0x1f;
            break;
          default:
            pos = 0x1d;
            break;
        }
        // Each char is XORed with key ^ pos, where pos cycles through seven values by position
        // within the segment, so position 7 reuses the value of position 0.
        ca[count] = (char) (ca[count] ^ (key ^ pos));
        count++;
      } while (count < ca.length);
      // i keeps counting across both passes, so the two sources together must yield at most nine
      // segments.
      table[i++] = new String(ca).intern();
      // If chars remain after this segment, the next char gives the next segment's length;
      // otherwise the pass ends.
      if ((charIndex += state) < b1) {
        state = current.charAt(charIndex);
        continue;
      }
      if (secondPass) {
        break;
      }
      // The second table part follows the first one with its own length and key.
      secondPass = true;
      current = "";
      b1 = "".length();
      state = 0x13;
      charIndex = -1;
      key = 0x3f;
    }
    stringTable = table;
    // The cache gets the same nine slots as the table, all starting empty.
    decodedCache = new String[9];
  }

  /**
   * Throws t unchanged through an unchecked cast to T, which is inferred as RuntimeException at
   * call sites. This lets checked exceptions leave methods that do not declare them, and the
   * return type lets callers write throw rethrow(t) so the statement ends the path.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }

  /**
   * Returns the same instance so callers can write throw unwrap(e) and rethrow the
   * IllegalStateException unchanged, apart from the general rethrow path.
   */
  private static IllegalStateException unwrap(IllegalStateException e) {
    return e;
  }
}
