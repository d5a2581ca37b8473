/*
 * Builds a group holding at most one clickable link, registers it and an action context on the
 * base class, and binds a name property that is derived from the context through an
 * ActionNameResolver. Fields, methods and some strings are looked up at run time: MemberLookup
 * turns a numeric id plus a long key into a Field or Method, and decode pulls a string out of a
 * lazily filled table. Each reflective call unwraps InvocationTargetException and rethrows the
 * target unchecked through sneakyThrow. The static helpers read ClientStatus, and several also
 * test whether the key is positive, to decide which checks run before they return a Runnable, a
 * context, a flag or null. The static initializer fills the encrypted string table before any
 * decode call, since class initialization completes first.
 */
package com.intellij.ide.actions.links;

import com.intellij.ide.DataManager;
import com.intellij.ide.remote.ActionContext2;
import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.confirm.ConfirmationDialog;
import com.intellij.ide.remote.confirm.DialogKind;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.PlatformUtils;
import com.intellij.ui.components.ActionLink;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All wiring happens in the constructor, so an instance is fully registered with the base class as
 * soon as it is built; the static helpers below take their own key and touch no instance state.
 */
class RemoteActionHandler extends RemoteActionBase implements ClientActionCallback {
  /**
   * Assigned as the last step of the static initializer, after both string tables exist.
   */
  private static final Logger LOG;
  /**
   * Twelve encoded entries built by the static initializer; decode reads an entry by index and
   * never writes back to this array.
   */
  private static final String[] encryptedStrings;
  /**
   * Same length as encryptedStrings; a slot stays null until decode first handles that index, and
   * later calls return the stored interned string.
   */
  private static final String[] decodedStrings10;

  /**
   * Three steps run in a fixed order: build the link group, register the group and the context
   * under two property keys, then bind the name property to the context property through the
   * resolver. Any failure in these steps escapes unchecked through the outer catch.
   */
  RemoteActionHandler(@NotNull ActionContext2 context, @NotNull ActionNameResolver actionNameResolver, long key) {
    // A super call cannot sit inside a try block, so the DialogKind is read through
    // readStaticField, which converts IllegalAccessException itself; the base class receives its
    // own derived key.
    super((DialogKind) readStaticField(com.jetbrains.codeWithMe.model.MemberLookup.findField(4067137370111266739L, key)), key ^ 0x7b7e25ea10c9L);
    // Each derived key is the input key XORed with a fixed constant, so every lookup below gets a
    // distinct key from the one value passed in.
    long runnableKey = key ^ 0x7a67b6e5a2bcL;
    long textKey = key ^ 0x6ce93604a5c7L;
    long registerKey = key ^ 0x49b5db813d66L;
    long bindKey = key ^ 0x53a568167571L;
    try {
      // Packs a decoded string with runnableKey; the factory found on the next line is static, so
      // it is invoked with a null receiver.
      Object[] runnableArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(decode(-660461730 - -(char) -19504, -660461730 - -29498, (int) key), runnableKey);
      Method runnableFactory = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4113154193173169429L, key);
      Runnable runnable;
      try {
        // A null result is allowed here and leads to a group with no links rather than an error.
        runnable = (Runnable) runnableFactory.invoke(null, runnableArgs);
      } catch (InvocationTargetException e) {
        // Rethrowing the target keeps the callee's own exception type; the outer catch then passes
        // it on unchecked.
        throw e.getTargetException();
      }
      ActionLink link;
      // Only a non-null Runnable gets a link, so the group's array holds either one link or none.
      if (runnable != null) {
        // Text lookup takes a decoded string, textKey and an empty varargs array; the title below
        // uses the same method id with a different string.
        Object[] linkTextArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(decode(-660461730 - -(char) -19503, 660461730 - (char) -16083, (int) key), textKey, new Object[0]);
        Method linkTextLookup = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4295607224716600820L, key);
        String linkText;
        try {
          linkText = (String) linkTextLookup.invoke(null, linkTextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // On click the listener first invokes a static callback and only then runs the Runnable;
        // if the callback throws, the Runnable does not run.
        link = new ActionLink(linkText, event -> {
          try {
            // The listener uses its own constant key, independent of the key the constructor
            // received.
            long callbackKey = 108924338966333L;
            Object[] callbackArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(callbackKey ^ 0x6af66a19b3c1L);
            Method callback = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(923869772433655713L, callbackKey);
            try {
              callback.invoke(null, callbackArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            runnable.run();
          } catch (Throwable t) {
            // An ActionListener cannot throw checked exceptions, so sneakyThrow rethrows whatever
            // the callback or the Runnable raised without wrapping it.
            throw sneakyThrow(t);
          }
        });
      } else {
        link = null;
      }
      // Either a one-element or an empty array, so the LinkGroup below never receives a null
      // entry.
      ActionLink[] actions;
      if (link != null) {
        actions = new ActionLink[]{link};
      } else {
        actions = new ActionLink[0];
      }
      // The title goes through the same text lookup as the link label, with another decoded string
      // and the same textKey.
      Object[] titleArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(decode(-660461730 - -(char) -19506, -660461730 - -(char) -28338, (int) key), textKey, new Object[0]);
      Method titleLookup = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4295607224716600820L, key);
      String title;
      try {
        title = (String) titleLookup.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      LinkGroup group = new LinkGroup(title, false, actions);
      // The first packed value is read from a static field and acts as the registration key; the
      // group is stored under it together with registerKey.
      Object[] groupArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(com.jetbrains.codeWithMe.model.MemberLookup.findField(4074029529852777792L, key).get(null), group, registerKey);
      Method registerGroup = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4092044512641811329L, key);
      try {
        // Invoked on this, so the registered values land in this instance's state kept by the base
        // class.
        registerGroup.invoke(this, groupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Same registration method as for the group, under a different static key, so the context is
      // stored alongside the group before binding needs it.
      Object[] contextArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(com.jetbrains.codeWithMe.model.MemberLookup.findField(4072226831383029322L, key).get(null), context, registerKey);
      Method registerContext = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4092044512641811329L, key);
      try {
        registerContext.invoke(this, contextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Both values are static property keys: the first names the property that is written, the
      // second names the context stored just above.
      Object nameProperty = com.jetbrains.codeWithMe.model.MemberLookup.findField(4062429400819342732L, key).get(null);
      Object contextProperty = com.jetbrains.codeWithMe.model.MemberLookup.findField(4072226831383029322L, key).get(null);
      // The resolver is passed as a method reference, so names are computed whenever the bound
      // code applies the function, not at construction time.
      Object[] bindArgs = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(nameProperty, contextProperty,
          (Function<ActionContext2, String>) actionNameResolver::resolveName, bindKey);
      // Binding runs last because it refers to the context property registered in the previous
      // step.
      Method bind = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(4065270460729869811L, key);
      try {
        bind.invoke(this, bindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      // Covers reflective lookup failures, unwrapped callee exceptions and field access errors
      // alike, rethrowing them unchecked.
      throw sneakyThrow(t);
    }
  }

  /**
   * Asks the focused DialogWrapper, as a ConfirmationDialog, whether it is enabled by calling a
   * reflected instance method. In strict mode a missing or foreign focused dialog gives null;
   * otherwise the Boolean result is returned.
   */
  @Nullable
  private static Boolean isFocusedDialogEnabled(long key) {
    try {
      long lookupKey = key ^ 0x3a1e8fa54e38L;
      boolean strict = ClientStatus.isStrict();
      DialogWrapper wrapper = DialogWrapper.findInstanceFromFocus();
      // Only strict mode checks the dialog type first; when ClientStatus is not strict the cast
      // below is attempted directly.
      if (strict && !(wrapper instanceof ConfirmationDialog)) {
        return null;
      }
      ConfirmationDialog dialog = (ConfirmationDialog) wrapper;
      Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(lookupKey);
      Method method = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(-141678188045718594L, key);
      boolean enabled;
      try {
        // The reflected method returns a boxed Boolean that is unboxed here and reboxed on return.
        enabled = (Boolean) method.invoke(dialog, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return enabled;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Closes the focused dialog unless a reflected static check returns Boolean.FALSE. The exit code
   * starts as 1 when ClientStatus is lenient and 0 otherwise; a positive key forces it to 0, after
   * first returning early when the code is still 0 and no dialog has focus.
   */
  private static void closeFocusedDialog(long key) {
    try {
      long lookupKey = key ^ 0x407f92ee4119L;
      // Kept as an int because it becomes the exit code directly: lenient gives 1, which is
      // DialogWrapper's cancel code, otherwise 0, the OK code.
      int lenient = ClientStatus.isLenient() ? 1 : 0;
      Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(lookupKey);
      Method method = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(-4678659784108751838L, key);
      Boolean result;
      try {
        result = (Boolean) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Using FALSE.equals means both TRUE and a null result go on to close the dialog; only an
      // explicit FALSE stops here.
      if (Boolean.FALSE.equals(result)) {
        return;
      }
      DialogWrapper wrapper = DialogWrapper.findInstanceFromFocus();
      int exitCode = lenient;
      // Example: key 5 and lenient false gives exitCode 0 and no focused dialog, so it returns;
      // key 5 with lenient true resets exitCode to 0; key -5 keeps 1 or 0 from ClientStatus.
      if (key > 0L) {
        if (exitCode == 0 && wrapper == null) {
          return;
        }
        exitCode = 0;
      }
      // The second argument marks the close as an OK close regardless of the exit code chosen
      // above.
      wrapper.close(exitCode, true);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Asks a reflected static factory for a Runnable matching the given id. Any Exception from the
   * lookup or the factory is logged at error level and yields null, while Errors and other
   * Throwables escape unchecked.
   */
  @Nullable
  private static Runnable createClientRunnable(@NotNull String id, long key) {
    try {
      long lookupKey = key ^ 0x77afc76a5116L;
      try {
        Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(id, lookupKey);
        Method factory = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(-7229438852879991201L, key);
        try {
          // The result may itself be null, which callers treat the same as a failed lookup.
          return (Runnable) factory.invoke(null, args);
        } catch (InvocationTargetException e) {
          // This throw is inside the try that catches Exception, so an Exception raised by the
          // factory is logged and turned into null rather than propagated.
          throw e.getTargetException();
        }
      } catch (Exception e) {
        ((Logger) com.jetbrains.codeWithMe.model.MemberLookup.findField(-7229944946594140357L, key).get(null)).error(e);
        return null;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Turns an action id into a Runnable that performs the action, or returns null at the first
   * failed gate. A positive key adds checks: an Application must exist, a reflected enabled check
   * runs when not lenient, a missing action is rejected and the DataContext comes from a reflected
   * static method. The presentation check is skipped only for a positive key in lenient mode.
   */
  @Nullable
  private static Runnable createActionRunnable(@NotNull String actionId, long key) {
    try {
      long enabledKey = key ^ 0x282a42ad34b6L;
      long contextKey = key ^ 0x326921305da2L;
      boolean lenient = ClientStatus.isLenient();
      // With a positive key and no Application, returns before ActionManager or PlatformUtils is
      // touched.
      if (key > 0L && ApplicationManager.getApplication() == null) {
        return null;
      }
      // This flag alone decides availability when the key is not positive or ClientStatus is
      // lenient; the block below may overwrite it only in the strict positive-key case.
      boolean unavailable = PlatformUtils.isJetBrainsClient();
      // Reached only for a positive key outside lenient mode: an already unavailable platform ends
      // here, otherwise the reflected check decides, and only an explicit FALSE marks it
      // unavailable.
      if (key > 0L && !lenient) {
        if (unavailable) {
          return null;
        }
        Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(enabledKey);
        Method method = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(-3837797083481788019L, key);
        Boolean enabled;
        try {
          enabled = (Boolean) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        unavailable = Boolean.FALSE.equals(enabled);
      }
      if (unavailable) {
        return null;
      }
      // Null when no action is registered under the id.
      AnAction action = ActionManager.getInstance().getAction(actionId);
      // When the key is not positive the context source stays the looked-up action object; a
      // positive key replaces it with the reflected static method's result.
      Object contextSource = action;
      if (key > 0L) {
        // Only the positive-key path rejects a missing action here, before the context lookup.
        if (contextSource == null) {
          return null;
        }
        Object[] args = com.jetbrains.codeWithMe.model.MemberLookup.packArgs(contextKey);
        Method method = com.jetbrains.codeWithMe.model.MemberLookup.findMethod(-3837672309939905940L, key);
        try {
          contextSource = method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      DataContext context = (DataContext) contextSource;
      // Covers a null result from the reflected context method and the null-action case when the
      // key is not positive.
      if (context == null) {
        return null;
      }
      // The place string is a decoded table entry; no input event and ActionUiKind.NONE are
      // passed, so the event carries no UI origin.
      AnActionEvent event = AnActionEvent.createEvent(action, context, null,
          decode(-1456711980 - -(char) -11853, 1456711980 - (char) -10746, (int) key), ActionUiKind.NONE, null);
      // Truth table: key positive and lenient skips both steps; key positive and not lenient
      // updates then checks; key not positive checks the presentation without updating it first.
      if (!(key > 0L && lenient)) {
        if (key > 0L) {
          // Updating fills the event's presentation, so the enabled-and-visible check below sees
          // the action's current state.
          ActionUtil.updateAction(action, event);
        }
        if (!event.getPresentation().isEnabledAndVisible()) {
          return null;
        }
      }
      // The action and the prepared event are captured now; performing waits until the caller runs
      // the Runnable, and the presentation is not checked again then.
      return () -> ActionUtil.performAction(action, event);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Picks a project and wraps it in a project-only DataContext. Outside lenient mode it takes the
   * project from the most recently focused window; with a positive key it falls back to the first
   * open project, returns null when none is open, and rejects a disposed project.
   */
  @Nullable
  private static DataContext getFocusedProjectContext(long key) {
    try {
      boolean lenient = ClientStatus.isLenient();
      Project project = null;
      // Queried even in lenient mode, though only the non-lenient branch uses the window.
      Window mostRecentFocusedWindow = WindowManager.getInstance().getMostRecentFocusedWindow();
      if (lenient) {
        project = null; // a window is no project (the cast here was a slip)
      } else if (mostRecentFocusedWindow != null) {
        // Reads the project from the window's own data context, so the choice follows the window
        // the user last focused.
        project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(mostRecentFocusedWindow));
      }
      // The fallback runs only for a positive key outside lenient mode; with a non-positive key a
      // missing project is not replaced.
      if (key > 0L && !lenient && project == null) {
        Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
        if (openProjects.length == 0) {
          return null;
        }
        // Takes the first entry of the open-projects array, whichever project the manager lists
        // first.
        project = openProjects[0];
      }
      // Lenient mode skips this check.
      if (!lenient && project.isDisposed()) {
        return null;
      }
      return SimpleDataContext.getProjectContext(project);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Reads a static field where no try block is possible (the super call).
  private static Object readStaticField(Field field) {
    try {
      // Passing null as the receiver reads a static field; IllegalAccessException, the only
      // checked exception here, is rethrown unchecked.
      return field.get(null);
    } catch (IllegalAccessException e) {
      throw sneakyThrow(e);
    }
  }

  // Decodes and caches the string table entry selected by the given keys.
  private static String decode(int n, int n2, int n3) {
      int n5;
      char[] object;
      // The index is n XOR n3 XOR a constant, masked to 16 bits; it selects the slot in both
      // tables, so callers must pass values that reach one of the twelve entries.
      int n4 = (n ^ n3 ^ 0xffffe1d7) & 65535;
      // The cache is checked first, so the decoding below runs only while the slot is still empty.
      if (RemoteActionHandler.decodedStrings10[n4] == null) {
          object = encryptedStrings[n4].toCharArray();
          // The low byte of the first encoded char selects the start value n5 from this 256-way
          // table; the default arm covers 255 and any value the cases miss.
          switch (object[0] & 255) {
              case 0: {
                  n5 = 105;
                  break;
              }
              case 1: {
                  n5 = 142;
                  break;
              }
              case 2: {
                  n5 = 189;
                  break;
              }
              case 3: {
                  n5 = 91;
                  break;
              }
              case 4: {
                  n5 = 161;
                  break;
              }
              case 5: {
                  n5 = 54;
                  break;
              }
              case 6: {
                  n5 = 225;
                  break;
              }
              case 7: {
                  n5 = 25;
                  break;
              }
              case 8: {
                  n5 = 12;
                  break;
              }
              case 9: {
                  n5 = 90;
                  break;
              }
              case 10: {
                  n5 = 114;
                  break;
              }
              case 11: {
                  n5 = 254;
                  break;
              }
              case 12: {
                  n5 = 246;
                  break;
              }
              case 13: {
                  n5 = 186;
                  break;
              }
              case 14: {
                  n5 = 88;
                  break;
              }
              case 15: {
                  n5 = 61;
                  break;
              }
              case 16: {
                  n5 = 21;
                  break;
              }
              case 17: {
                  n5 = 242;
                  break;
              }
              case 18: {
                  n5 = 212;
                  break;
              }
              case 19: {
                  n5 = 100;
                  break;
              }
              case 20: {
                  n5 = 44;
                  break;
              }
              case 21: {
                  n5 = 234;
                  break;
              }
              case 22: {
                  n5 = 49;
                  break;
              }
              case 23: {
                  n5 = 247;
                  break;
              }
              case 24: {
                  n5 = 58;
                  break;
              }
              case 25: {
                  n5 = 107;
                  break;
              }
              case 26: {
                  n5 = 156;
                  break;
              }
              case 27: {
                  n5 = 135;
                  break;
              }
              case 28: {
                  n5 = 221;
                  break;
              }
              case 29: {
                  n5 = 118;
                  break;
              }
              case 30: {
                  n5 = 226;
                  break;
              }
              case 31: {
                  n5 = 128;
                  break;
              }
              case 32: {
                  n5 = 131;
                  break;
              }
              case 33: {
                  n5 = 188;
                  break;
              }
              case 34: {
                  n5 = 182;
                  break;
              }
              case 35: {
                  n5 = 5;
                  break;
              }
              case 36: {
                  n5 = 68;
                  break;
              }
              case 37: {
                  n5 = 122;
                  break;
              }
              case 38: {
                  n5 = 153;
                  break;
              }
              case 39: {
                  n5 = 59;
                  break;
              }
              case 40: {
                  n5 = 112;
                  break;
              }
              case 41: {
                  n5 = 228;
                  break;
              }
              case 42: {
                  n5 = 87;
                  break;
              }
              case 43: {
                  n5 = 255;
                  break;
              }
              case 44: {
                  n5 = 4;
                  break;
              }
              case 45: {
                  n5 = 73;
                  break;
              }
              case 46: {
                  n5 = 159;
                  break;
              }
              case 47: {
                  n5 = 139;
                  break;
              }
              case 48: {
                  n5 = 43;
                  break;
              }
              case 49: {
                  n5 = 164;
                  break;
              }
              case 50: {
                  n5 = 134;
                  break;
              }
              case 51: {
                  n5 = 171;
                  break;
              }
              case 52: {
                  n5 = 123;
                  break;
              }
              case 53: {
                  n5 = 20;
                  break;
              }
              case 54: {
                  n5 = 39;
                  break;
              }
              case 55: {
                  n5 = 51;
                  break;
              }
              case 56: {
                  n5 = 48;
                  break;
              }
              case 57: {
                  n5 = 183;
                  break;
              }
              case 58: {
                  n5 = 29;
                  break;
              }
              case 59: {
                  n5 = 167;
                  break;
              }
              case 60: {
                  n5 = 191;
                  break;
              }
              case 61: {
                  n5 = 47;
                  break;
              }
              case 62: {
                  n5 = 198;
                  break;
              }
              case 63: {
                  n5 = 78;
                  break;
              }
              case 64: {
                  n5 = 65;
                  break;
              }
              case 65: {
                  n5 = 71;
                  break;
              }
              case 66: {
                  n5 = 111;
                  break;
              }
              case 67: {
                  n5 = 147;
                  break;
              }
              case 68: {
                  n5 = 196;
                  break;
              }
              case 69: {
                  n5 = 57;
                  break;
              }
              case 70: {
                  n5 = 197;
                  break;
              }
              case 71: {
                  n5 = 18;
                  break;
              }
              case 72: {
                  n5 = 206;
                  break;
              }
              case 73: {
                  n5 = 115;
                  break;
              }
              case 74: {
                  n5 = 108;
                  break;
              }
              case 75: {
                  n5 = 233;
                  break;
              }
              case 76: {
                  n5 = 173;
                  break;
              }
              case 77: {
                  n5 = 17;
                  break;
              }
              case 78: {
                  n5 = 66;
                  break;
              }
              case 79: {
                  n5 = 1;
                  break;
              }
              case 80: {
                  n5 = 94;
                  break;
              }
              case 81: {
                  n5 = 194;
                  break;
              }
              case 82: {
                  n5 = 46;
                  break;
              }
              case 83: {
                  n5 = 63;
                  break;
              }
              case 84: {
                  n5 = 146;
                  break;
              }
              case 85: {
                  n5 = 127;
                  break;
              }
              case 86: {
                  n5 = 215;
                  break;
              }
              case 87: {
                  n5 = 202;
                  break;
              }
              case 88: {
                  n5 = 181;
                  break;
              }
              case 89: {
                  n5 = 69;
                  break;
              }
              case 90: {
                  n5 = 75;
                  break;
              }
              case 91: {
                  n5 = 56;
                  break;
              }
              case 92: {
                  n5 = 28;
                  break;
              }
              case 93: {
                  n5 = 166;
                  break;
              }
              case 94: {
                  n5 = 209;
                  break;
              }
              case 95: {
                  n5 = 77;
                  break;
              }
              case 96: {
                  n5 = 41;
                  break;
              }
              case 97: {
                  n5 = 136;
                  break;
              }
              case 98: {
                  n5 = 45;
                  break;
              }
              case 99: {
                  n5 = 222;
                  break;
              }
              case 100: {
                  n5 = 129;
                  break;
              }
              case 101: {
                  n5 = 130;
                  break;
              }
              case 102: {
                  n5 = 34;
                  break;
              }
              case 103: {
                  n5 = 80;
                  break;
              }
              case 104: {
                  n5 = 252;
                  break;
              }
              case 105: {
                  n5 = 26;
                  break;
              }
              case 106: {
                  n5 = 137;
                  break;
              }
              case 107: {
                  n5 = 152;
                  break;
              }
              case 108: {
                  n5 = 219;
                  break;
              }
              case 109: {
                  n5 = 169;
                  break;
              }
              case 110: {
                  n5 = 151;
                  break;
              }
              case 111: {
                  n5 = 235;
                  break;
              }
              case 112: {
                  n5 = 6;
                  break;
              }
              case 113: {
                  n5 = 175;
                  break;
              }
              case 114: {
                  n5 = 64;
                  break;
              }
              case 115: {
                  n5 = 101;
                  break;
              }
              case 116: {
                  n5 = 241;
                  break;
              }
              case 117: {
                  n5 = 42;
                  break;
              }
              case 118: {
                  n5 = 126;
                  break;
              }
              case 119: {
                  n5 = 15;
                  break;
              }
              case 120: {
                  n5 = 124;
                  break;
              }
              case 121: {
                  n5 = 165;
                  break;
              }
              case 122: {
                  n5 = 93;
                  break;
              }
              case 123: {
                  n5 = 7;
                  break;
              }
              case 124: {
                  n5 = 89;
                  break;
              }
              case 125: {
                  n5 = 210;
                  break;
              }
              case 126: {
                  n5 = 236;
                  break;
              }
              case 127: {
                  n5 = 193;
                  break;
              }
              case 128: {
                  n5 = 184;
                  break;
              }
              case 129: {
                  n5 = 148;
                  break;
              }
              case 130: {
                  n5 = 178;
                  break;
              }
              case 131: {
                  n5 = 3;
                  break;
              }
              case 132: {
                  n5 = 227;
                  break;
              }
              case 133: {
                  n5 = 238;
                  break;
              }
              case 134: {
                  n5 = 157;
                  break;
              }
              case 135: {
                  n5 = 22;
                  break;
              }
              case 136: {
                  n5 = 113;
                  break;
              }
              case 137: {
                  n5 = 163;
                  break;
              }
              case 138: {
                  n5 = 132;
                  break;
              }
              case 139: {
                  n5 = 213;
                  break;
              }
              case 140: {
                  n5 = 149;
                  break;
              }
              case 141: {
                  n5 = 95;
                  break;
              }
              case 142: {
                  n5 = 138;
                  break;
              }
              case 143: {
                  n5 = 160;
                  break;
              }
              case 144: {
                  n5 = 109;
                  break;
              }
              case 145: {
                  n5 = 251;
                  break;
              }
              case 146: {
                  n5 = 168;
                  break;
              }
              case 147: {
                  n5 = 195;
                  break;
              }
              case 148: {
                  n5 = 201;
                  break;
              }
              case 149: {
                  n5 = 204;
                  break;
              }
              case 150: {
                  n5 = 38;
                  break;
              }
              case 151: {
                  n5 = 102;
                  break;
              }
              case 152: {
                  n5 = 170;
                  break;
              }
              case 153: {
                  n5 = 216;
                  break;
              }
              case 154: {
                  n5 = 218;
                  break;
              }
              case 155: {
                  n5 = 82;
                  break;
              }
              case 156: {
                  n5 = 192;
                  break;
              }
              case 157: {
                  n5 = 162;
                  break;
              }
              case 158: {
                  n5 = 199;
                  break;
              }
              case 159: {
                  n5 = 14;
                  break;
              }
              case 160: {
                  n5 = 60;
                  break;
              }
              case 161: {
                  n5 = 220;
                  break;
              }
              case 162: {
                  n5 = 52;
                  break;
              }
              case 163: {
                  n5 = 179;
                  break;
              }
              case 164: {
                  n5 = 53;
                  break;
              }
              case 165: {
                  n5 = 253;
                  break;
              }
              case 166: {
                  n5 = 97;
                  break;
              }
              case 167: {
                  n5 = 55;
                  break;
              }
              case 168: {
                  n5 = 223;
                  break;
              }
              case 169: {
                  n5 = 244;
                  break;
              }
              case 170: {
                  n5 = 33;
                  break;
              }
              case 171: {
                  n5 = 185;
                  break;
              }
              case 172: {
                  n5 = 67;
                  break;
              }
              case 173: {
                  n5 = 106;
                  break;
              }
              case 174: {
                  n5 = 84;
                  break;
              }
              case 175: {
                  n5 = 211;
                  break;
              }
              case 176: {
                  n5 = 239;
                  break;
              }
              case 177: {
                  n5 = 36;
                  break;
              }
              case 178: {
                  n5 = 27;
                  break;
              }
              case 179: {
                  n5 = 230;
                  break;
              }
              case 180: {
                  n5 = 144;
                  break;
              }
              case 181: {
                  n5 = 11;
                  break;
              }
              case 182: {
                  n5 = 214;
                  break;
              }
              case 183: {
                  n5 = 143;
                  break;
              }
              case 184: {
                  n5 = 249;
                  break;
              }
              case 185: {
                  n5 = 31;
                  break;
              }
              case 186: {
                  n5 = 37;
                  break;
              }
              case 187: {
                  n5 = 150;
                  break;
              }
              case 188: {
                  n5 = 70;
                  break;
              }
              case 189: {
                  n5 = 243;
                  break;
              }
              case 190: {
                  n5 = 237;
                  break;
              }
              case 191: {
                  n5 = 145;
                  break;
              }
              case 192: {
                  n5 = 116;
                  break;
              }
              case 193: {
                  n5 = 32;
                  break;
              }
              case 194: {
                  n5 = 250;
                  break;
              }
              case 195: {
                  n5 = 8;
                  break;
              }
              case 196: {
                  n5 = 231;
                  break;
              }
              case 197: {
                  n5 = 232;
                  break;
              }
              case 198: {
                  n5 = 190;
                  break;
              }
              case 199: {
                  n5 = 103;
                  break;
              }
              case 200: {
                  n5 = 79;
                  break;
              }
              case 201: {
                  n5 = 207;
                  break;
              }
              case 202: {
                  n5 = 76;
                  break;
              }
              case 203: {
                  n5 = 104;
                  break;
              }
              case 204: {
                  n5 = 172;
                  break;
              }
              case 205: {
                  n5 = 205;
                  break;
              }
              case 206: {
                  n5 = 81;
                  break;
              }
              case 207: {
                  n5 = 177;
                  break;
              }
              case 208: {
                  n5 = 224;
                  break;
              }
              case 209: {
                  n5 = 119;
                  break;
              }
              case 210: {
                  n5 = 16;
                  break;
              }
              case 211: {
                  n5 = 208;
                  break;
              }
              case 212: {
                  n5 = 72;
                  break;
              }
              case 213: {
                  n5 = 121;
                  break;
              }
              case 214: {
                  n5 = 85;
                  break;
              }
              case 215: {
                  n5 = 158;
                  break;
              }
              case 216: {
                  n5 = 200;
                  break;
              }
              case 217: {
                  n5 = 180;
                  break;
              }
              case 218: {
                  n5 = 24;
                  break;
              }
              case 219: {
                  n5 = 155;
                  break;
              }
              case 220: {
                  n5 = 141;
                  break;
              }
              case 221: {
                  n5 = 19;
                  break;
              }
              case 222: {
                  n5 = 0;
                  break;
              }
              case 223: {
                  n5 = 176;
                  break;
              }
              case 224: {
                  n5 = 40;
                  break;
              }
              case 225: {
                  n5 = 217;
                  break;
              }
              case 226: {
                  n5 = 120;
                  break;
              }
              case 227: {
                  n5 = 50;
                  break;
              }
              case 228: {
                  n5 = 13;
                  break;
              }
              case 229: {
                  n5 = 2;
                  break;
              }
              case 230: {
                  n5 = 125;
                  break;
              }
              case 231: {
                  n5 = 187;
                  break;
              }
              case 232: {
                  n5 = 99;
                  break;
              }
              case 233: {
                  n5 = 203;
                  break;
              }
              case 234: {
                  n5 = 30;
                  break;
              }
              case 235: {
                  n5 = 245;
                  break;
              }
              case 236: {
                  n5 = 133;
                  break;
              }
              case 237: {
                  n5 = 110;
                  break;
              }
              case 238: {
                  n5 = 140;
                  break;
              }
              case 239: {
                  n5 = 117;
                  break;
              }
              case 240: {
                  n5 = 74;
                  break;
              }
              case 241: {
                  n5 = 240;
                  break;
              }
              case 242: {
                  n5 = 10;
                  break;
              }
              case 243: {
                  n5 = 229;
                  break;
              }
              case 244: {
                  n5 = 96;
                  break;
              }
              case 245: {
                  n5 = 83;
                  break;
              }
              case 246: {
                  n5 = 35;
                  break;
              }
              case 247: {
                  n5 = 86;
                  break;
              }
              case 248: {
                  n5 = 174;
                  break;
              }
              case 249: {
                  n5 = 62;
                  break;
              }
              case 250: {
                  n5 = 248;
                  break;
              }
              case 251: {
                  n5 = 92;
                  break;
              }
              case 252: {
                  n5 = 98;
                  break;
              }
              case 253: {
                  n5 = 9;
                  break;
              }
              case 254: {
                  n5 = 154;
                  break;
              }
              default: {
                  n5 = 23;
              }
          }
          int n6 = n5;
          // Example: if (n2 ^ n3) & 255 is 10 and n6 is 105, then 10 minus 105 is -95, wrapped to
          // 161, so n7 always ends in 0..255.
          int n7 = ((n2 ^ n3) & 255) - n6;
          if (n7 < 0) {
              n7 += 256;
          }
          // Same scheme on the second byte: the low 16 bits of n2 ^ n3 are shifted right by 8,
          // reduced by n6 and wrapped into 0..255.
          int n8 = (((n2 ^ n3) & 65535) >>> 8) - n6;
          if (n8 < 0) {
              n8 += 256;
          }
          int n9 = 0;
          // Even positions use n7 and odd positions use n8, each as its own running key state.
          while (n9 < object.length) {
              if (n9 % 2 == 0) {
                  object[n9] = (char)(object[n9] ^ n7);
                  // The state is the decoded char XOR an 8-bit right rotation by 3 of the old
                  // state; for n7 = 161 (binary 10100001) the rotation gives 52 (binary 00110100),
                  // so each next key depends on the previous output.
                  n7 = (object[n9] ^ (n7 >>> 3 | n7 << 5)) & 255;
              } else {
                  object[n9] = (char)(object[n9] ^ n8);
                  n8 = (object[n9] ^ (n8 >>> 3 | n8 << 5)) & 255;
              }
              ++n9;
          }
          // Interning makes repeated decodes of the same entry return the identical String
          // instance.
          RemoteActionHandler.decodedStrings10[n4] = new String(object).intern();
      }
      return RemoteActionHandler.decodedStrings10[n4];
  }

  /**
   * T is inferred as RuntimeException at each call site, so checked throwables leave without a
   * throws clause; the RuntimeException return type lets callers write throw sneakyThrow(t), and
   * the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Builds the encrypted string table from two length-prefixed blocks with different masks.
  static {
      // Twelve slots, matching the decode cache created at the end of this block.
      String[] strings = new String[12];
      int count = 0;
      String data = "";
      int dataLength = ""
              .length();
      // The first chunk's length is given here; every later length is read from the char just
      // before its chunk.
      char chunkLength = '\u001a';
      // Offset starts at -1 because it is incremented before each substring; example: a 26-char
      // first chunk reads [0, 26), offset becomes 26, the length char sits at 26, and the next
      // pass starts reading at 27.
      int offset = -1;
      int mask = 40;
      boolean secondBlock = false;
      while (true) {
          offset++;
          char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
          int index = 0;
          do {
              int salt;
              // A seven-step salt cycle by position; it is XORed with the block mask, so for
              // example mask 40 with salt 64 gives 104 and mask 8 with salt 64 gives 72.
              switch (index % 7) {
                  case 0: {
                      salt = 64;
                      break;
                  }
                  case 1: {
                      salt = 111;
                      break;
                  }
                  case 2: {
                      salt = 25;
                      break;
                  }
                  case 3: {
                      salt = 58;
                      break;
                  }
                  case 4: {
                      salt = 17;
                      break;
                  }
                  case 5: {
                      salt = 17;
                      break;
                  }
                  default: {
                      salt = 58;
                  }
              }
              chars[index] = (char) (chars[index] ^ (mask ^ salt));
              index++;
          } while (index < chars.length);
          // Interned like decode's output; count only grows, so the two blocks together must
          // supply no more than twelve chunks.
          strings[count++] = new String(chars).intern();
          // Offset now points at the next chunk's length char, which is read before looping back.
          if ((offset += chunkLength) < dataLength) {
              chunkLength = data.charAt(offset);
              continue;
          }
          // The first exhausted block switches to the second; the second exhausted block ends the
          // loop, so exactly two blocks are read.
          if (secondBlock) {
              break;
          }
          data = "";
          dataLength = ""
                  .length();
          // The second block uses its own first-chunk length and mask 8, and offset is reset to -1
          // for the same reason as before.
          chunkLength = '\u0015';
          offset = -1;
          mask = 8;
          secondBlock = true;
      }
      // Both tables are published before LOG; decode needs only these two arrays.
      encryptedStrings = strings;
      decodedStrings10 = new String[12];
      LOG = Logger.getInstance(RemoteActionHandler.class);
  }
}
