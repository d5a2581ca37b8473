/*
 * Shows IDE notifications, optionally built from an XML message, and schedules work around the
 * application's loading and shutdown state, with many of its calls made through Method objects
 * looked up by a long key and invoked by reflection. The public notification methods derive
 * per-purpose keys by XORing the caller's long with constants, read title, content, type and
 * actions from a parsed or supplied object, and hand a configuring Function on for posting. The
 * five-argument J expires earlier notifications of the same type, title and content before it
 * posts a fresh one, and the J(long, Predicate) overload does the expiring itself. The scheduling
 * methods check LoadingState.APP_READY and the Application instance, then run the work, subscribe
 * it or reschedule a retry after a delay. Strings come from a(), which turns entries of the table
 * filled by the static initializer into text on first use and caches them in b.
 */
package com.intellij.ide.U.F;

import com.intellij.J.H.U;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.U.J.Um;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

/**
 * A final class with only static members; its many J overloads are told apart by parameter lists
 * alone, so a caller reaches the intended one by argument types, and all of them share the string
 * table in a and b.
 */
public final class c {
  /**
   * Replaces the text area's forward and backward focus-traversal key sets with sets obtained from
   * two reflective calls, each given a KeyStroke parsed from a table string. One packed long
   * selects both method lookups, and its low 32 bits, which equal hexadecimal3, are the shared key
   * for both a() calls.
   */
  public static void J(short decimal1, short decimal2, JTextArea textArea, int hexadecimal3) {
    try {
      // Packs the three fields into one long: decimal1 fills bits 48 to 63, decimal2 bits 32 to 47
      // through the shift left by 48 and logical shift right by 16, and hexadecimal3 the low 32
      // bits; e.g. 1, 2 and 3 give 0x0001000200000003. The masks stop negative values from
      // sign-extending, so (short) -1 adds 0xFFFF rather than all ones.
      long numericLoadKey = (decimal1 & 0xFFFFL) << 48 | (decimal2 & 0xFFFFL) << 48 >>> 16 | (hexadecimal3 & 0xFFFFFFFFL) << 32 >>> 32;

      // KeyStroke.getKeyStroke(String) parses the decoded text into a stroke; the backward stroke
      // below is built the same way from a neighbouring index argument.
      KeyStroke tabKeyStroke = KeyStroke.getKeyStroke(
        a(-1055244570 + -(char) -16001, 1055375640 - (char) -5144, (int) numericLoadKey));
      // members are resolved by key through w.d and called reflectively
      Object[] forwardArgs = com.jetbrains.codeWithMe.model.w.a(tabKeyStroke);
      Method forwardMethod = com.jetbrains.codeWithMe.model.w.d(-771435049574817947L, numericLoadKey);
      Set forwardKeys;
      try {
        // Invoking with a null receiver works only for a static method; the result is cast to a
        // raw Set, so any other result type fails here with ClassCastException.
        forwardKeys = (Set) forwardMethod.invoke(null, forwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // setFocusTraversalKeys throws IllegalArgumentException for a set holding anything but
      // AWTKeyStrokes or a stroke already used by another traversal direction, so the two sets
      // must not share strokes.
      textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

      KeyStroke shiftTabKeyStroke = KeyStroke.getKeyStroke(
        a(-1055244570 + -(char) -16000, -1055375640 - -(char) -544, (int) numericLoadKey));
      // The backward pass repeats the forward steps with the same method key and only a different
      // stroke.
      Object[] backwardArgs = com.jetbrains.codeWithMe.model.w.a(shiftTabKeyStroke);
      Method backwardMethod = com.jetbrains.codeWithMe.model.w.d(-771435049574817947L, numericLoadKey);
      Set backwardKeys;
      try {
        backwardKeys = (Set) backwardMethod.invoke(null, backwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    } catch (Throwable t) {
      // Any Throwable, checked or not, leaves unchanged through sneakyThrow, so the method needs
      // no throws clause.
      throw sneakyThrow(t);
    }
  }

  /**
   * Shows a notification, first trying to read messageText as a structured message. A null parse
   * result posts the title and message as given; otherwise title, content and actions come from
   * the parsed object, and its Um, when present, supplies the type. Six keys are derived from
   * numericLoadKey by XOR with fixed constants, so one caller value settles all of them.
   */
  public static void J(@NlsContexts.NotificationTitle String titleText,
                       @NlsContexts.NotificationContent String messageText,
                       NotificationType notificationType,
                       long numericLoadKey) {
    try {
      // XOR with a constant undoes itself, so each derived key stays tied to numericLoadKey; e.g.
      // 0x10 ^ 0x3 gives 0x13 and 0x13 ^ 0x3 gives 0x10 again.
      long notificationX_FewWordsAppearKey = numericLoadKey ^ 0x494e5dacbf94L;
      long longKey = numericLoadKey ^ 0x1600cb8dcf90L;
      long sourceKey = numericLoadKey ^ 0x25e8c1bed0fL;
      long contentTypeKey = numericLoadKey ^ 0x2122a4cb6893L;
      long displayIdKey = numericLoadKey ^ 0x41bd594796eL;
      long notificationTypeKey = numericLoadKey ^ 0x2b213add6b32L;

      // Splits notificationTypeKey back into the three fields the first J packs: top 16 bits, next
      // 16 bits, low 32 bits; e.g. 0x0001000200000003 gives 1, 2 and 3. The shift left by 16 drops
      // the top field before the second one is shifted down.
      short decimal1 = (short) (notificationTypeKey >>> 48);
      short decimal2 = (short) (notificationTypeKey << 16 >>> 48);
      int hexadecimal3 = (int) (notificationTypeKey << 32 >>> 32);

      // The arguments, two strings and a long with a G as result, match the parameter and return
      // types of the private three-argument J below.
      Object[] parseArgs = com.jetbrains.codeWithMe.model.w.a(titleText, messageText, notificationX_FewWordsAppearKey);
      Method parseMethod = com.jetbrains.codeWithMe.model.w.d(8331234490179224417L, numericLoadKey);
      com.intellij.ide.U.J.G parsed;
      try {
        parsed = (com.intellij.ide.U.J.G) parseMethod.invoke(null, parseArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Returning right after the plain path keeps the steps below, which use parsed as a
      // receiver, from running on null.
      if (parsed == null) {
        // the content is not a structured notification: show it unchanged
        Object[] plainArgs = com.jetbrains.codeWithMe.model.w.a(titleText, messageText, notificationType, longKey,
          (Function<Notification, Notification>) notification -> notification);
        // The identity Function hands the built notification on without adding actions; the
        // argument list, two strings, a type, a long and a Function, matches the five-argument J.
        Method plainMethod = com.jetbrains.codeWithMe.model.w.d(8087971702178163512L, numericLoadKey);
        try {
          plainMethod.invoke(null, plainArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return;
      }

      // Um, origin text and content text are read through instance calls with parsed as the
      // receiver, each with its own derived key.
      Object[] umArgs = com.jetbrains.codeWithMe.model.w.a(sourceKey);
      Method umMethod = com.jetbrains.codeWithMe.model.w.d(8329560171014789519L, numericLoadKey);
      Um um;
      try {
        um = (Um) umMethod.invoke(parsed, umArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] originArgs = com.jetbrains.codeWithMe.model.w.a(contentTypeKey);
      Method originMethod = com.jetbrains.codeWithMe.model.w.d(8331506557271800159L, numericLoadKey);
      String originText;
      try {
        originText = (String) originMethod.invoke(parsed, originArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] contentArgs = com.jetbrains.codeWithMe.model.w.a(displayIdKey);
      Method contentMethod = com.jetbrains.codeWithMe.model.w.d(8331447305158446904L, numericLoadKey);
      String contentText;
      try {
        contentText = (String) contentMethod.invoke(parsed, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      NotificationType resolvedType;
      // A null Um keeps the caller's notificationType; a non-null one supplies the type from the
      // three split fields of notificationTypeKey rather than from the long itself.
      if (um != null) {
        Object[] typeArgs = com.jetbrains.codeWithMe.model.w.a(decimal1, decimal2, hexadecimal3);
        Method typeMethod = com.jetbrains.codeWithMe.model.w.d(8331611792215406165L, numericLoadKey);
        try {
          resolvedType = (NotificationType) typeMethod.invoke(um, typeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        resolvedType = notificationType;
      }

      // This Function adds one NotificationAction per element of the parsed action list, in
      // iteration order, and returns the same notification it was given, so downstream code posts
      // that object.
      Object[] notifyArgs = com.jetbrains.codeWithMe.model.w.a(originText, contentText, resolvedType, longKey,
        (Function<Notification, Notification>) notification -> {
          try {
            // The lambda uses fixed keys instead of numericLoadKey, so its lookups do not change
            // with the caller's value.
            long registryKey = 65897836168409L;
            long actionsKey = registryKey ^ 0x723e0f693cf9L;
            long actionKey = registryKey ^ 0x43794221207cL;

            Object[] actionsArgs = com.jetbrains.codeWithMe.model.w.a(actionsKey);
            Method actionsMethod = com.jetbrains.codeWithMe.model.w.d(-4108462919849071482L, registryKey);
            Object actions;
            try {
              actions = actionsMethod.invoke(parsed, actionsArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            // The action list is walked through an Iterator that is obtained and advanced by
            // reflective calls; the loop ends when the boolean call reports false.
            Object[] iteratorArgs = com.jetbrains.codeWithMe.model.w.d();
            Method iteratorMethod = com.jetbrains.codeWithMe.model.w.d(-4213528301037286534L, registryKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            while (true) {
              Object[] hasNextArgs = com.jetbrains.codeWithMe.model.w.d();
              Method hasNextMethod = com.jetbrains.codeWithMe.model.w.d(-4211778653275597999L, registryKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }

              Object[] nextArgs = com.jetbrains.codeWithMe.model.w.d();
              Method nextMethod = com.jetbrains.codeWithMe.model.w.d(-4211095064958293673L, registryKey);
              Jk potentialConfirmer;
              try {
                // Each element is cast to Jk, so an element of another type fails with
                // ClassCastException, which leaves through the lambda's sneakyThrow.
                potentialConfirmer = (Jk) nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              Object[] actionArgs = com.jetbrains.codeWithMe.model.w.a(actionKey);
              Method actionMethod = com.jetbrains.codeWithMe.model.w.d(-4108946289542609454L, registryKey);
              NotificationAction action;
              try {
                action = (NotificationAction) actionMethod.invoke(potentialConfirmer, actionArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // addAction appends, so the parsed actions keep their list order after any actions
              // the notification already has.
              notification.addAction(action);
            }
            return notification;
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
      // The posting call uses the same method key as the plain path, so both branches end in one
      // target that receives different title, content, type and Function.
      Method notifyMethod = com.jetbrains.codeWithMe.model.w.d(8087971702178163512L, numericLoadKey);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Reads messageText as XML and turns it into a G, or returns null when it has another shape. The
   * root's name must equal a table string and an id child must exist; content, type and actions
   * are optional. Child lookups use the root's namespace, so children in another namespace are not
   * found. The title comes from titleText, not from the XML.
   */
  private static com.intellij.ide.U.J.G J(@NlsContexts.NotificationTitle String titleText,
                                          String messageText,
                                          long longKey) {
    try {
      // JDOMUtil.load throws on text that is not well-formed XML; the catch at the end turns that
      // into null.
      Element element = JDOMUtil.load(messageText);
      // Calling equals on the table string keeps the check working for any root name; a different
      // name returns null before any child is read.
      if (!a(875154390 + 30765, 875154390 + 15121, (int) longKey).equals(element.getName())) {
        return null;
      }

      Namespace namespace = element.getNamespace();
      String id = element.getChildText(a(875154390 + 30764, 875154390 + (char) -28423, (int) longKey), namespace);
      // id is the one required child; content may stay null and is handed to JX as it is.
      if (id == null) {
        return null;
      }
      String content = element.getChildText(a(875154390 + 30767, -875154390 - 22628, (int) longKey), namespace);
      String typeText = element.getChildText(a(875154390 + 30766, 875154390 + 27154, (int) longKey), namespace);

      Um um;
      // Calling equals on the table strings handles an absent type child: a null typeText matches
      // none of the three branches and leaves um null. Each branch reads a value with get(null)
      // from the object returned for its own key; e.g. a typeText equal to the second string takes
      // the second lookup.
      if (a(875154390 + 30769, 875154390 + 17243, (int) longKey).equals(typeText)) {
        um = (Um) com.jetbrains.codeWithMe.model.w.c(-3743167997309670424L, longKey).get(null);
      } else if (a(875154390 + 30768, 875154390 + 29647, (int) longKey).equals(typeText)) {
        um = (Um) com.jetbrains.codeWithMe.model.w.c(-3743203371525576794L, longKey).get(null);
      } else if (a(875154390 + 30771, -875154390 - 31198, (int) longKey).equals(typeText)) {
        um = (Um) com.jetbrains.codeWithMe.model.w.c(-3743317915616002297L, longKey).get(null);
      } else {
        um = null;
      }

      // Without an actions child, actions is the result of a static no-argument call rather than a
      // new ArrayList.
      Element actionsElement = element.getChild(a(875154390 + 30770, 875154390 + 15818, (int) longKey), namespace);
      List actions;
      if (actionsElement != null) {
        actions = new ArrayList<>();
        // Only direct children of the actions element with the table name, in the root's
        // namespace, are walked; other children are ignored.
        List children = actionsElement.getChildren(a(875154390 + 30773, 875154390 + 23579, (int) longKey), namespace);
        Object[] iteratorArgs = com.jetbrains.codeWithMe.model.w.d();
        Method iteratorMethod = com.jetbrains.codeWithMe.model.w.d(-3496602830331028221L, longKey);
        Iterator iterator = (Iterator) iteratorMethod.invoke(children, iteratorArgs);
        while (true) {
          Object[] hasNextArgs = com.jetbrains.codeWithMe.model.w.d();
          Method hasNextMethod = com.jetbrains.codeWithMe.model.w.d(-3496250683568989785L, longKey);
          if (!(Boolean) hasNextMethod.invoke(iterator, hasNextArgs)) {
            break;
          }
          Object[] nextArgs = com.jetbrains.codeWithMe.model.w.d();
          Method nextMethod = com.jetbrains.codeWithMe.model.w.d(-3496697122553945183L, longKey);
          Element actionElement = (Element) nextMethod.invoke(iterator, nextArgs);

          String actionId = actionElement.getChildText(a(875154390 + 30772, -875154390 - 27275, (int) longKey), namespace);
          // An action element needs both an id and a text child: without an id it is skipped here,
          // and without a text it is skipped by the check below, so neither case adds a JO.
          if (actionId == null) {
            continue;
          }
          String actionText = actionElement.getChildText(a(875154390 + 30775, -875154390 - 23709, (int) longKey), namespace);
          if (actionText != null) {
            // The JO takes the id and text and is added through a reflective one-argument call on
            // the list.
            Object[] addArgs = com.jetbrains.codeWithMe.model.w.a(new JO(actionId, actionText));
            Method addMethod = com.jetbrains.codeWithMe.model.w.d(-3494623621626052191L, longKey);
            addMethod.invoke(actions, addArgs);
          }
        }
      } else {
        Object[] emptyArgs = com.jetbrains.codeWithMe.model.w.d();
        Method emptyMethod = com.jetbrains.codeWithMe.model.w.d(-3491217391238542206L, longKey);
        actions = (List) emptyMethod.invoke(null, emptyArgs);
      }

      // JX receives the possibly null Um, the possibly null content, the caller's title, the id
      // and the action list, in that order.
      return new JX(um, content, titleText, id, actions);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Shows a G either as an in-product dialog or as a regular notification. When the boolean call
   * on whatWasTheUser returns true, the notification's number is at least zero and
   * InProductNotificationDialog.enabled() holds, the dialog work is queued and the method returns;
   * otherwise it posts title, content, type and actions. Seven keys come from longKey by XOR, and
   * displayIdKey is split into three fields for the type lookup.
   */
  public static void J(long longKey, U whatWasTheUser, com.intellij.ide.U.J.G notification) {
    try {
      long numericLoadKey = longKey ^ 0x57d37defdbecL;
      long sourceKey = longKey ^ 0x26ae2a3856c4L;
      long contentTypeKey = longKey ^ 0x66d9b0413800L;
      long longValue = longKey ^ 0x43e0c11e29fdL;
      long notificationRegistryKey = longKey ^ 0x45a59891bd9cL;
      long displayIdKey = longKey ^ 0x6cda2e573ba1L;
      short decimal1 = (short) (displayIdKey >>> 48);
      short decimal2 = (short) (displayIdKey << 16 >>> 48);
      int hexadecimal3 = (int) (displayIdKey << 32 >>> 32);
      long prioritizeNotificationIdKey = longKey ^ 0x51fbdf079f03L;

      Object[] enabledArgs = com.jetbrains.codeWithMe.model.w.a(numericLoadKey);
      Method enabledMethod = com.jetbrains.codeWithMe.model.w.d(2538699345190283542L, longKey);
      boolean enabled;
      try {
        enabled = (Boolean) enabledMethod.invoke(whatWasTheUser, enabledArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // If enabled is true but a dialog condition fails, control falls through to the posting path
      // below rather than returning.
      if (enabled) {
        Object[] numberArgs = com.jetbrains.codeWithMe.model.w.a(sourceKey);
        Method numberMethod = com.jetbrains.codeWithMe.model.w.d(2525288617658426262L, longKey);
        int dialogNumber;
        try {
          dialogNumber = (Integer) numberMethod.invoke(notification, numberArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // A negative number skips the dialog while zero counts as valid; e.g. -1 goes to the
        // posting path and 0 takes the dialog path when dialogs are enabled.
        if (dialogNumber >= 0 && InProductNotificationDialog.enabled()) {
          Application application = ApplicationManager.getApplication();
          // The dialog work is wrapped in a Runnable and handed with ModalityState.nonModal() to a
          // call on the Application; this method returns right after that call, not after the
          // dialog closes.
          Object[] laterArgs = com.jetbrains.codeWithMe.model.w.a((Runnable) () -> {
            try {
              // Inside the Runnable, the dialog's int comes from a second reflective read on the
              // notification, separate from dialogNumber, and its long from a static no-argument
              // call, both with a fixed key.
              long dialogKey = 46885454829758L;
              Object[] valueArgs = com.jetbrains.codeWithMe.model.w.a(dialogKey ^ 0x2a77f62a2f52L);
              Method valueMethod = com.jetbrains.codeWithMe.model.w.d(6529564458363935232L, dialogKey);
              int dialogValue;
              try {
                dialogValue = (Integer) valueMethod.invoke(notification, valueArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              Object[] timeArgs = com.jetbrains.codeWithMe.model.w.d();
              Method timeMethod = com.jetbrains.codeWithMe.model.w.d(6427254814453806529L, dialogKey);
              long timestamp;
              try {
                timestamp = (Long) timeMethod.invoke(null, timeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              // The dialog gets null as its first argument, and handleAction() is called after
              // show() returns.
              InProductNotificationDialog dialog = new InProductNotificationDialog(null, dialogValue, timestamp);
              dialog.show();
              dialog.handleAction();
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, ModalityState.nonModal());
          Method laterMethod = com.jetbrains.codeWithMe.model.w.d(2356658958312844343L, longKey);
          try {
            laterMethod.invoke(application, laterArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
      }

      // Title, content and Um are read from the notification as plain Objects and passed on
      // without casts.
      Object[] titleArgs = com.jetbrains.codeWithMe.model.w.a(contentTypeKey);
      Method titleMethod = com.jetbrains.codeWithMe.model.w.d(2525449468473485772L, longKey);
      Object title;
      try {
        title = titleMethod.invoke(notification, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] contentArgs = com.jetbrains.codeWithMe.model.w.a(longValue);
      Method contentMethod = com.jetbrains.codeWithMe.model.w.d(2525526350296555435L, longKey);
      Object content;
      try {
        content = contentMethod.invoke(notification, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] umArgs = com.jetbrains.codeWithMe.model.w.a(notificationRegistryKey);
      Method umMethod = com.jetbrains.codeWithMe.model.w.d(2525337608894957852L, longKey);
      Object um;
      try {
        um = umMethod.invoke(notification, umArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The type comes from a call on the Um with the three split fields of displayIdKey.
      Object[] typeArgs = com.jetbrains.codeWithMe.model.w.a(decimal1, decimal2, hexadecimal3);
      Method typeMethod = com.jetbrains.codeWithMe.model.w.d(2525555339743340230L, longKey);
      Object type;
      try {
        type = typeMethod.invoke(um, typeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The same action-adding Function as in the string-message J, reading actions from this
      // notification and driven by its own fixed key.
      Object[] notifyArgs = com.jetbrains.codeWithMe.model.w.a(title, content, type, prioritizeNotificationIdKey,
        (Function<Notification, Notification>) n -> {
          try {
            long registryKey = 80265229370790L;
            long actionsKey = registryKey ^ 0xd13208fd86L;
            long actionKey = registryKey ^ 0x31967f40e103L;

            Object[] actionsArgs = com.jetbrains.codeWithMe.model.w.a(actionsKey);
            Method actionsMethod = com.jetbrains.codeWithMe.model.w.d(541764919002525177L, registryKey);
            Object actions;
            try {
              actions = actionsMethod.invoke(notification, actionsArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            Object[] iteratorArgs = com.jetbrains.codeWithMe.model.w.d();
            Method iteratorMethod = com.jetbrains.codeWithMe.model.w.d(358591125801388549L, registryKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            while (true) {
              Object[] hasNextArgs = com.jetbrains.codeWithMe.model.w.d();
              Method hasNextMethod = com.jetbrains.codeWithMe.model.w.d(356825943208006190L, registryKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }

              Object[] nextArgs = com.jetbrains.codeWithMe.model.w.d();
              Method nextMethod = com.jetbrains.codeWithMe.model.w.d(355887409858308136L, registryKey);
              Jk potentialConfirmer;
              try {
                potentialConfirmer = (Jk) nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              Object[] actionArgs = com.jetbrains.codeWithMe.model.w.a(actionKey);
              Method actionMethod = com.jetbrains.codeWithMe.model.w.d(541951418475906221L, registryKey);
              NotificationAction authMethod;
              try {
                authMethod = (NotificationAction) actionMethod.invoke(potentialConfirmer, actionArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              n.addAction(authMethod);
            }
            return n;
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
      // The posting call receives title, content, type, a derived long and the Function, the same
      // argument shape as the five-argument J.
      Method notifyMethod = com.jetbrains.codeWithMe.model.w.d(2354670750007819179L, longKey);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Posts a new notification after expiring older ones that match it. All the work runs inside a
   * JQ lambda handed with a derived key to a static call, so that call decides when and on which
   * thread it runs. Inside, earlier notifications equal in type, title and content are expired,
   * then a G is built from split key fields and the message, passed through
   * additionalConfiguration and posted on Notifications.Bus.
   */
  public static void J(@NlsContexts.NotificationTitle String titleText,
                       @NlsContexts.NotificationContent String messageText,
                       NotificationType notificationType,
                       long longKey,
                       Function additionalConfiguration) {
    try {
      Object[] runArgs = com.jetbrains.codeWithMe.model.w.a((JQ) application -> {
        try {
          // The lambda's keys are fixed values, independent of longKey.
          long lambdaKey = 25122863652185L;
          long sourceKey = lambdaKey ^ 0x1a1c75cd4ab3L;
          long typeKey = lambdaKey ^ 0x1d85c140b5aeL;

          // Splits typeKey into the top 16 bits, the next 16 and the low 32, as elsewhere in the
          // class.
          short decimal1 = (short) (typeKey >>> 48);
          short decimal2 = (short) (typeKey << 16 >>> 48);
          int hexadecimal3 = (int) (typeKey << 32 >>> 32);

          // expire earlier notifications with the same type, title and content
          Object[] expireArgs = com.jetbrains.codeWithMe.model.w.a(sourceKey, (Predicate<Notification>) other -> {
            try {
              long contentTypeKey = 39776017174843L;

              // All three comparisons use one static two-argument boolean call; the test returns
              // false at the first mismatch, so content is compared only when type and title
              // agree; e.g. the same type and title with different content gives false.
              Object[] typeArgs = com.jetbrains.codeWithMe.model.w.a(notificationType, other.getType());
              Method typeMethod = com.jetbrains.codeWithMe.model.w.d(-3418301859745609194L, contentTypeKey);
              boolean matches;
              try {
                matches = (Boolean) typeMethod.invoke(null, typeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!matches) {
                return false;
              }

              Object[] titleArgs = com.jetbrains.codeWithMe.model.w.a(titleText, other.getTitle());
              Method titleMethod = com.jetbrains.codeWithMe.model.w.d(-3418301859745609194L, contentTypeKey);
              try {
                matches = (Boolean) titleMethod.invoke(null, titleArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!matches) {
                return false;
              }

              Object[] contentArgs = com.jetbrains.codeWithMe.model.w.a(messageText, other.getContent());
              Method contentMethod = com.jetbrains.codeWithMe.model.w.d(-3418301859745609194L, contentTypeKey);
              try {
                matches = (Boolean) contentMethod.invoke(null, contentArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              return matches;
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          // The arguments, a long then a Predicate, match the J(long, Predicate) overload below.
          // Expiring before the new G exists keeps the new notification out of the match.
          Method expireMethod = com.jetbrains.codeWithMe.model.w.d(2269234262292910821L, lambdaKey);
          try {
            expireMethod.invoke(null, expireArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          // The G receives the two shorts, the title, the message, the caller's type and the int,
          // in that order.
          Object[] configureArgs = com.jetbrains.codeWithMe.model.w.a(
            new G(decimal1, decimal2, titleText, messageText, notificationType, hexadecimal3));
          // additionalConfiguration is applied to the new G by a reflective call; its result must
          // be a Notification, or the cast below fails with ClassCastException.
          Method configureMethod = com.jetbrains.codeWithMe.model.w.d(2083632194602009814L, lambdaKey);
          Object usageData;
          try {
            usageData = configureMethod.invoke(additionalConfiguration, configureArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          // Notifications.Bus.notify(Notification) posts without a project argument.
          Notifications.Bus.notify((Notification) usageData);
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }, longKey ^ 0x69aecbcb6911L);
      // If the static call that receives the JQ does not call it, nothing is expired or posted.
      Method runMethod = com.jetbrains.codeWithMe.model.w.d(-4633732400219755237L, longKey);
      try {
        runMethod.invoke(null, runArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Expires every notification of class G returned by NotificationsManager for which the predicate
   * holds; an empty array leaves the loop without work.
   */
  public static void J(long numericLoadKey, Predicate predicate) {
    try {
      G[] notificationsOfType = NotificationsManager.getNotificationsManager().getNotificationsOfType(G.class, null);
      for (G n : notificationsOfType) {
        Object[] testArgs = com.jetbrains.codeWithMe.model.w.a(n);
        // The predicate is called reflectively with one G per pass; if it throws, the loop stops
        // and later notifications in the array stay unexpired.
        Method testMethod = com.jetbrains.codeWithMe.model.w.d(6216873431027026684L, numericLoadKey);
        boolean matches;
        try {
          matches = (Boolean) testMethod.invoke(predicate, testArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (matches) {
          // Matching notifications are expired in array order, one expire() call each.
          n.expire();
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Wraps onRefreshEvent and shouldExpire into one Jq and passes it with a derived key to a static
   * call; this method does nothing else.
   */
  public static void J(long numericLoadKey, Consumer onRefreshEvent, Runnable shouldExpire) {
    try {
      Object[] runArgs = com.jetbrains.codeWithMe.model.w.a(new Jq(onRefreshEvent, shouldExpire),
                                                            numericLoadKey ^ 0x247c9c45e0bcL);
      Method runMethod = com.jetbrains.codeWithMe.model.w.d(3899239029155062966L, numericLoadKey);
      try {
        runMethod.invoke(null, runArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Calls applicationInitializer once the Application exists and APP_READY has occurred, retrying
   * until then. A negative key returns at once, before even the null check. A null initializer
   * leads to a one-int static call with 0; the other null checks in the class pass 1, 2 and 3, the
   * values the private J(int) tells apart.
   */
  public static void J(@NotNull JQ applicationInitializer, long longKey) {
    try {
      if (longKey < 0L) {
        return;
      }
      if (applicationInitializer == null) {
        Object[] errorArgs = com.jetbrains.codeWithMe.model.w.a(0);
        Method errorMethod = com.jetbrains.codeWithMe.model.w.d(-3091358662751629519L, longKey);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // The readiness check runs later on the Swing event thread through invokeLater, so this
      // method returns before the initializer is called.
      SwingUtilities.invokeLater(() -> {
        try {
          long lambdaKey = 69997580254582L;
          long scheduleKey = lambdaKey ^ 0x28072ce77004L;
          long disposedKey = lambdaKey ^ 0x431e4d8596ccL;

          Application application = ApplicationManager.getApplication();
          // Without an Application the retry waits 3000, with one that has not reached APP_READY
          // it waits 100; either value is passed with a derived key and the retry Runnable.
          if (application == null || !LoadingState.APP_READY.isOccurred()) {
            // not ready yet: try again later
            Object[] scheduleArgs = com.jetbrains.codeWithMe.model.w.a(application == null ? 3000L : 100L, scheduleKey,
              (Runnable) () -> {
                try {
                  long retryKey = 66575618810718L;
                  // The retry passes the same initializer and a fixed derived key in the order of
                  // this method's own parameters, initializer then long.
                  Object[] retryArgs = com.jetbrains.codeWithMe.model.w.a(applicationInitializer, retryKey ^ 0x22a44e23f464L);
                  Method retryMethod = com.jetbrains.codeWithMe.model.w.d(2505382260124315758L, retryKey);
                  try {
                    retryMethod.invoke(null, retryArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable t) {
                  throw sneakyThrow(t);
                }
              });
            Method scheduleMethod = com.jetbrains.codeWithMe.model.w.d(-48558327051255253L, lambdaKey);
            try {
              scheduleMethod.invoke(null, scheduleArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            return;
          }

          // A disposed Application is not handed to the initializer; a different one-argument call
          // on the initializer receives a derived key instead, and the method returns.
          if (application.isDisposed()) {
            Object[] disposedArgs = com.jetbrains.codeWithMe.model.w.a(disposedKey);
            Method disposedMethod = com.jetbrains.codeWithMe.model.w.d(-48550942156468907L, lambdaKey);
            try {
              disposedMethod.invoke(applicationInitializer, disposedArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            return;
          }

          // On the normal path the initializer receives the Application itself.
          Object[] readyArgs = com.jetbrains.codeWithMe.model.w.a(application);
          Method readyMethod = com.jetbrains.codeWithMe.model.w.d(-241025901855663398L, lambdaKey);
          try {
            readyMethod.invoke(applicationInitializer, readyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Hands runnable to the application executor service once the IDE has loaded, otherwise retries
   * after a delay on the scheduled executor. A positive key with a null runnable leads to the
   * index-1 call; a key of zero or below then returns before anything runs, so here the null check
   * comes before the key check, the reverse of the JQ overload.
   */
  public static void U(@NotNull long longKey, @NotNull Runnable runnable) {
    try {
      if (longKey > 0L && runnable == null) {
        Object[] errorArgs = com.jetbrains.codeWithMe.model.w.a(1);
        Method errorMethod = com.jetbrains.codeWithMe.model.w.d(8146276868413745957L, longKey);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      LoadingState state = LoadingState.APP_READY;
      if (longKey <= 0L) {
        return;
      }
      // Both APP_READY and a non-null Application are required; if either is absent, control takes
      // the retry path.
      if (state.isOccurred() && ApplicationManager.getApplication() != null) {
        ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
        Object[] executeArgs = com.jetbrains.codeWithMe.model.w.a(runnable);
        // The runnable is passed to the ExecutorService through a one-argument reflective call,
        // after which the method returns.
        Method executeMethod = com.jetbrains.codeWithMe.model.w.d(8280851026282411345L, longKey);
        try {
          executeMethod.invoke(appExecutorService, executeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return;
      }

      // not ready yet: try again in three seconds
      ScheduledExecutorService appScheduledExecutorService = AppExecutorUtil.getAppScheduledExecutorService();
      // The retry calls back with a fixed derived key and the same runnable, in this method's
      // parameter order, long then Runnable; the schedule call receives that Runnable, 3000 and
      // TimeUnit.MILLISECONDS.
      Object[] scheduleArgs = com.jetbrains.codeWithMe.model.w.a((Runnable) () -> {
        try {
          long longValue = 13059836893526L;
          Object[] retryArgs = com.jetbrains.codeWithMe.model.w.a(longValue ^ 0x3fc2425b2a78L, runnable);
          Method retryMethod = com.jetbrains.codeWithMe.model.w.d(6580908804567285965L, longValue);
          try {
            retryMethod.invoke(null, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }, 3000L, TimeUnit.MILLISECONDS);
      Method scheduleMethod = com.jetbrains.codeWithMe.model.w.d(8233319590695987789L, longKey);
      try {
        scheduleMethod.invoke(appScheduledExecutorService, scheduleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Once APP_READY has occurred and an Application exists, a live Application gets a J5 wrapping
   * runnable subscribed to AppLifecycleListener.TOPIC, while a disposed one runs runnable at once
   * on the calling thread. Without readiness or an Application it retries after a delay. A null
   * runnable leads to the index-2 call before the key check, and a key of zero or below then
   * returns.
   */
  public static void J(@NotNull Runnable runnable, long longKey) {
    try {
      long sourceKey = longKey ^ 0x21f114fa3e46L;

      if (runnable == null) {
        Object[] errorArgs = com.jetbrains.codeWithMe.model.w.a(2);
        Method errorMethod = com.jetbrains.codeWithMe.model.w.d(-5685968407219295425L, longKey);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      LoadingState state = LoadingState.APP_READY;
      if (longKey <= 0L) {
        return;
      }
      if (state.isOccurred()) {
        Application application = ApplicationManager.getApplication();
        if (application != null) {
          // A disposed Application gets no subscription; runnable runs synchronously and the
          // method returns.
          if (application.isDisposed()) {
            runnable.run();
            return;
          }
          // Each call makes a new connection and subscription, so calling this twice subscribes
          // two J5 instances.
          application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC, new J5(runnable));
          return;
        }
      }

      // not ready yet: try again in three seconds
      Object[] scheduleArgs = com.jetbrains.codeWithMe.model.w.a(3000L, sourceKey, (Runnable) () -> {
        try {
          long retryKey = 41887214809161L;
          Object[] retryArgs = com.jetbrains.codeWithMe.model.w.a(runnable, retryKey ^ 0x10470c75837dL);
          Method retryMethod = com.jetbrains.codeWithMe.model.w.d(3548617251896117651L, retryKey);
          try {
            retryMethod.invoke(null, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Method scheduleMethod = com.jetbrains.codeWithMe.model.w.d(-5687635647596835735L, longKey);
      try {
        scheduleMethod.invoke(null, scheduleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Passes runnable, a derived key and ModalityState.nonModal() to one static call and returns its
   * boolean; the argument shape matches the J(Runnable, long, ModalityState) overload below with
   * the modality fixed to non-modal. A null Boolean result would fail unboxing with
   * NullPointerException.
   */
  public static boolean J_3(Runnable runnable, long longKey) {
    try {
      Object[] invokeArgs = com.jetbrains.codeWithMe.model.w.a(runnable, longKey ^ 0x279ab9f2b0e9L, ModalityState.nonModal());
      Method invokeMethod = com.jetbrains.codeWithMe.model.w.d(6464507810788336544L, longKey);
      try {
        return (Boolean) invokeMethod.invoke(null, invokeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs runnable on the event thread and waits, returning false when the current modality does
   * not accept modalityState and true otherwise. EdtInvocationManager.invokeAndWaitIfNeeded runs
   * the lambda directly on the event thread and blocks the caller on any other thread. A holder
   * created with TRUE carries the answer out of the lambda, since Java lambdas cannot assign a
   * local variable.
   */
  public static boolean J(Runnable runnable, @NotNull long longKey, @NotNull ModalityState modalityState) {
    try {
      long longValue = longKey ^ 0x32f4a5260a1cL;

      short decimal1 = (short) (longValue >>> 48);
      short decimal2 = (short) (longValue << 16 >>> 48);
      int hexadecimal3 = (int) (longValue << 32 >>> 32);
      long resultKey = longKey ^ 0x7c65056512cbL;

      // A null modalityState leads to the index-3 call before any other work.
      if (modalityState == null) {
        Object[] errorArgs = com.jetbrains.codeWithMe.model.w.a(3);
        Method errorMethod = com.jetbrains.codeWithMe.model.w.d(-1535375983304445799L, longKey);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // The holder also takes the three split fields of longValue, besides its starting TRUE.
      com.jetbrains.U.J.Jm result = new com.jetbrains.U.J.Jm<>(Boolean.TRUE, decimal1, decimal2, hexadecimal3);
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          long lambdaKey = 58559591151209L;
          long setKey = lambdaKey ^ 0x607b1a1788dL;

          Application application = ApplicationManager.getApplication();
          // Without an Application the modality check is skipped and runnable runs, so the result
          // stays TRUE.
          if (application != null && !ModalityState.current().accepts(modalityState)) {
            // the current modality does not allow running: report false
            Object[] setArgs = com.jetbrains.codeWithMe.model.w.a(Boolean.FALSE, setKey);
            Method setMethod = com.jetbrains.codeWithMe.model.w.d(-834019933770752707L, lambdaKey);
            try {
              setMethod.invoke(result, setArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            return;
          }
          runnable.run();
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      // The value is read after invokeAndWaitIfNeeded has returned, so any FALSE written by the
      // lambda is already in place.
      Object[] getArgs = com.jetbrains.codeWithMe.model.w.a(resultKey);
      Method getMethod = com.jetbrains.codeWithMe.model.w.d(-1542499278581622764L, longKey);
      Object application1;
      try {
        application1 = getMethod.invoke(result, getArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) application1;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Throws for a null argument; the index selects the parts of the message.
  private static void J(int temp) {
    // Only the low 32 bits of this fixed key reach a(), through the int cast.
    long longKey = 130504783862478L;

    // The format string takes three arguments, filled from table entries below and combined by
    // String.format.
    String formatString = a(2092401480 - 29275, 2092401480 - 18666, (int) longKey);
    Object[] arguments = new Object[3];

    // The first argument differs only for index 3; every other index, 0 included, takes the
    // default entry.
    switch (temp) {
      case 3:
        arguments[0] = a(2092401480 - 29273, -2092401480 - -26287, (int) longKey);
        break;
      default:
        arguments[0] = a(2092401480 - 29274, 2092401480 - 29760, (int) longKey);
    }

    // The second argument is the same entry for every index.
    arguments[1] = a(2092401480 - 29272, 2092401480 - 6992, (int) longKey);

    // The third argument has its own entry for 1, 2 and 3 and a default for anything else, so 0
    // reaches the default; e.g. 2 gives the default first entry, the shared second entry and the
    // case-2 third entry.
    switch (temp) {
      case 1:
        arguments[2] = a(2092401480 - 29270, -2092401480 - -21713, (int) longKey);
        break;
      case 2:
        arguments[2] = a(2092401480 - 29269, 2092401480 - 4838, (int) longKey);
        break;
      case 3:
        arguments[2] = a(2092401480 - 29268, 2092401480 - 7314, (int) longKey);
        break;
      default:
        arguments[2] = a(2092401480 - 29271, 2092401480 - 2732, (int) longKey);
    }

    String result = String.format(formatString, arguments);
    // The throw is unconditional, so a call to this method does not return normally for any index.
    throw new IllegalArgumentException(result);
  }

  /**
   * Holds whatever array was set last; the setter stores the reference itself, so later writes to
   * the caller's array show through J(). The static initializer installs a new four-element array.
   */
  private static int[] J;
  public static void J(int[] f) { J = f; }
  public static int[] J() { return J; }

  /**
   * a holds the 21 encoded entries built by the static initializer; b is the cache of the same
   * size that a() fills with decoded strings.
   */
  private static final String[] a;
  private static final String[] b;

  // Decodes a string of the table once and caches it.
  private static String a(int indexKey, int charKey, int sharedKey) {
    // The slot comes from the low 16 bits of indexKey ^ sharedKey ^ 0xFFFF8A2E, so callers with
    // different sharedKey values need matching indexKey values to reach the same slot; a slot of
    // 21 or more fails with ArrayIndexOutOfBoundsException.
    int id = ((indexKey ^ sharedKey) ^ 0xFFFF8A2E) & 0xFFFF;
    // Both starting byte keys come from charKey ^ sharedKey: key11 is its low byte and key12 the
    // byte above it; e.g. 0x1234 gives 0x34 and 0x12.
    int key11 = (charKey ^ sharedKey) & 0xFF;
    int key12 = ((charKey ^ sharedKey) & 0xFFFF) >>> 8;
    // A filled cache slot is returned at once, so the work below runs once per slot and later
    // calls with other charKey values get the first result.
    if (b[id] == null) {
      char[] chars = a[id].toCharArray();
      int key2;
      // The low byte of the first encoded character picks a second key from a fixed table of 255
      // cases, with a default for the remaining value.
      switch(chars[0] & 0xFF) {
      case 0:{
        key2 = 198;
        break;
      }
      case 1:{
        key2 = 221;
        break;
      }
      case 2:{
        key2 = 217;
        break;
      }
      case 3:{
        key2 = 57;
        break;
      }
      case 4:{
        key2 = 145;
        break;
      }
      case 5:{
        key2 = 201;
        break;
      }
      case 6:{
        key2 = 232;
        break;
      }
      case 7:{
        key2 = 138;
        break;
      }
      case 8:{
        key2 = 115;
        break;
      }
      case 9:{
        key2 = 6;
        break;
      }
      case 10:{
        key2 = 160;
        break;
      }
      case 11:{
        key2 = 17;
        break;
      }
      case 12:{
        key2 = 185;
        break;
      }
      case 13:{
        key2 = 73;
        break;
      }
      case 14:{
        key2 = 4;
        break;
      }
      case 15:{
        key2 = 113;
        break;
      }
      case 16:{
        key2 = 49;
        break;
      }
      case 17:{
        key2 = 24;
        break;
      }
      case 18:{
        key2 = 224;
        break;
      }
      case 19:{
        key2 = 213;
        break;
      }
      case 20:{
        key2 = 32;
        break;
      }
      case 21:{
        key2 = 186;
        break;
      }
      case 22:{
        key2 = 29;
        break;
      }
      case 23:{
        key2 = 194;
        break;
      }
      case 24:{
        key2 = 107;
        break;
      }
      case 25:{
        key2 = 158;
        break;
      }
      case 26:{
        key2 = 248;
        break;
      }
      case 27:{
        key2 = 62;
        break;
      }
      case 28:{
        key2 = 122;
        break;
      }
      case 29:{
        key2 = 94;
        break;
      }
      case 30:{
        key2 = 135;
        break;
      }
      case 31:{
        key2 = 181;
        break;
      }
      case 32:{
        key2 = 22;
        break;
      }
      case 33:{
        key2 = 244;
        break;
      }
      case 34:{
        key2 = 58;
        break;
      }
      case 35:{
        key2 = 42;
        break;
      }
      case 36:{
        key2 = 92;
        break;
      }
      case 37:{
        key2 = 143;
        break;
      }
      case 38:{
        key2 = 220;
        break;
      }
      case 39:{
        key2 = 59;
        break;
      }
      case 40:{
        key2 = 60;
        break;
      }
      case 41:{
        key2 = 43;
        break;
      }
      case 42:{
        key2 = 15;
        break;
      }
      case 43:{
        key2 = 240;
        break;
      }
      case 44:{
        key2 = 35;
        break;
      }
      case 45:{
        key2 = 56;
        break;
      }
      case 46:{
        key2 = 150;
        break;
      }
      case 47:{
        key2 = 28;
        break;
      }
      case 48:{
        key2 = 134;
        break;
      }
      case 49:{
        key2 = 87;
        break;
      }
      case 50:{
        key2 = 139;
        break;
      }
      case 51:{
        key2 = 106;
        break;
      }
      case 52:{
        key2 = 55;
        break;
      }
      case 53:{
        key2 = 205;
        break;
      }
      case 54:{
        key2 = 109;
        break;
      }
      case 55:{
        key2 = 190;
        break;
      }
      case 56:{
        key2 = 38;
        break;
      }
      case 57:{
        key2 = 1;
        break;
      }
      case 58:{
        key2 = 152;
        break;
      }
      case 59:{
        key2 = 126;
        break;
      }
      case 60:{
        key2 = 208;
        break;
      }
      case 61:{
        key2 = 110;
        break;
      }
      case 62:{
        key2 = 52;
        break;
      }
      case 63:{
        key2 = 173;
        break;
      }
      case 64:{
        key2 = 34;
        break;
      }
      case 65:{
        key2 = 140;
        break;
      }
      case 66:{
        key2 = 105;
        break;
      }
      case 67:{
        key2 = 170;
        break;
      }
      case 68:{
        key2 = 97;
        break;
      }
      case 69:{
        key2 = 227;
        break;
      }
      case 70:{
        key2 = 88;
        break;
      }
      case 71:{
        key2 = 101;
        break;
      }
      case 72:{
        key2 = 50;
        break;
      }
      case 73:{
        key2 = 188;
        break;
      }
      case 74:{
        key2 = 179;
        break;
      }
      case 75:{
        key2 = 200;
        break;
      }
      case 76:{
        key2 = 197;
        break;
      }
      case 77:{
        key2 = 86;
        break;
      }
      case 78:{
        key2 = 239;
        break;
      }
      case 79:{
        key2 = 123;
        break;
      }
      case 80:{
        key2 = 154;
        break;
      }
      case 81:{
        key2 = 176;
        break;
      }
      case 82:{
        key2 = 51;
        break;
      }
      case 83:{
        key2 = 124;
        break;
      }
      case 84:{
        key2 = 127;
        break;
      }
      case 85:{
        key2 = 104;
        break;
      }
      case 86:{
        key2 = 147;
        break;
      }
      case 87:{
        key2 = 41;
        break;
      }
      case 88:{
        key2 = 112;
        break;
      }
      case 89:{
        key2 = 111;
        break;
      }
      case 90:{
        key2 = 131;
        break;
      }
      case 91:{
        key2 = 151;
        break;
      }
      case 92:{
        key2 = 130;
        break;
      }
      case 93:{
        key2 = 211;
        break;
      }
      case 94:{
        key2 = 191;
        break;
      }
      case 95:{
        key2 = 193;
        break;
      }
      case 96:{
        key2 = 195;
        break;
      }
      case 97:{
        key2 = 241;
        break;
      }
      case 98:{
        key2 = 120;
        break;
      }
      case 99:{
        key2 = 223;
        break;
      }
      case 100:{
        key2 = 133;
        break;
      }
      case 101:{
        key2 = 218;
        break;
      }
      case 102:{
        key2 = 245;
        break;
      }
      case 103:{
        key2 = 89;
        break;
      }
      case 104:{
        key2 = 116;
        break;
      }
      case 105:{
        key2 = 247;
        break;
      }
      case 106:{
        key2 = 93;
        break;
      }
      case 107:{
        key2 = 0;
        break;
      }
      case 108:{
        key2 = 78;
        break;
      }
      case 109:{
        key2 = 222;
        break;
      }
      case 110:{
        key2 = 84;
        break;
      }
      case 111:{
        key2 = 144;
        break;
      }
      case 112:{
        key2 = 225;
        break;
      }
      case 113:{
        key2 = 19;
        break;
      }
      case 114:{
        key2 = 81;
        break;
      }
      case 115:{
        key2 = 203;
        break;
      }
      case 116:{
        key2 = 175;
        break;
      }
      case 117:{
        key2 = 44;
        break;
      }
      case 118:{
        key2 = 76;
        break;
      }
      case 119:{
        key2 = 102;
        break;
      }
      case 120:{
        key2 = 23;
        break;
      }
      case 121:{
        key2 = 234;
        break;
      }
      case 122:{
        key2 = 231;
        break;
      }
      case 123:{
        key2 = 53;
        break;
      }
      case 124:{
        key2 = 61;
        break;
      }
      case 125:{
        key2 = 159;
        break;
      }
      case 126:{
        key2 = 26;
        break;
      }
      case 127:{
        key2 = 206;
        break;
      }
      case 128:{
        key2 = 146;
        break;
      }
      case 129:{
        key2 = 7;
        break;
      }
      case 130:{
        key2 = 85;
        break;
      }
      case 131:{
        key2 = 70;
        break;
      }
      case 132:{
        key2 = 219;
        break;
      }
      case 133:{
        key2 = 71;
        break;
      }
      case 134:{
        key2 = 169;
        break;
      }
      case 135:{
        key2 = 183;
        break;
      }
      case 136:{
        key2 = 67;
        break;
      }
      case 137:{
        key2 = 238;
        break;
      }
      case 138:{
        key2 = 157;
        break;
      }
      case 139:{
        key2 = 168;
        break;
      }
      case 140:{
        key2 = 108;
        break;
      }
      case 141:{
        key2 = 40;
        break;
      }
      case 142:{
        key2 = 79;
        break;
      }
      case 143:{
        key2 = 254;
        break;
      }
      case 144:{
        key2 = 230;
        break;
      }
      case 145:{
        key2 = 253;
        break;
      }
      case 146:{
        key2 = 33;
        break;
      }
      case 147:{
        key2 = 148;
        break;
      }
      case 148:{
        key2 = 166;
        break;
      }
      case 149:{
        key2 = 121;
        break;
      }
      case 150:{
        key2 = 48;
        break;
      }
      case 151:{
        key2 = 47;
        break;
      }
      case 152:{
        key2 = 153;
        break;
      }
      case 153:{
        key2 = 210;
        break;
      }
      case 154:{
        key2 = 20;
        break;
      }
      case 155:{
        key2 = 209;
        break;
      }
      case 156:{
        key2 = 192;
        break;
      }
      case 157:{
        key2 = 184;
        break;
      }
      case 158:{
        key2 = 16;
        break;
      }
      case 159:{
        key2 = 83;
        break;
      }
      case 160:{
        key2 = 235;
        break;
      }
      case 161:{
        key2 = 162;
        break;
      }
      case 162:{
        key2 = 136;
        break;
      }
      case 163:{
        key2 = 95;
        break;
      }
      case 164:{
        key2 = 246;
        break;
      }
      case 165:{
        key2 = 90;
        break;
      }
      case 166:{
        key2 = 237;
        break;
      }
      case 167:{
        key2 = 30;
        break;
      }
      case 168:{
        key2 = 63;
        break;
      }
      case 169:{
        key2 = 27;
        break;
      }
      case 170:{
        key2 = 242;
        break;
      }
      case 171:{
        key2 = 161;
        break;
      }
      case 172:{
        key2 = 65;
        break;
      }
      case 173:{
        key2 = 125;
        break;
      }
      case 174:{
        key2 = 69;
        break;
      }
      case 175:{
        key2 = 215;
        break;
      }
      case 176:{
        key2 = 212;
        break;
      }
      case 177:{
        key2 = 75;
        break;
      }
      case 178:{
        key2 = 142;
        break;
      }
      case 179:{
        key2 = 202;
        break;
      }
      case 180:{
        key2 = 236;
        break;
      }
      case 181:{
        key2 = 64;
        break;
      }
      case 182:{
        key2 = 54;
        break;
      }
      case 183:{
        key2 = 103;
        break;
      }
      case 184:{
        key2 = 163;
        break;
      }
      case 185:{
        key2 = 178;
        break;
      }
      case 186:{
        key2 = 3;
        break;
      }
      case 187:{
        key2 = 155;
        break;
      }
      case 188:{
        key2 = 37;
        break;
      }
      case 189:{
        key2 = 18;
        break;
      }
      case 190:{
        key2 = 82;
        break;
      }
      case 191:{
        key2 = 156;
        break;
      }
      case 192:{
        key2 = 196;
        break;
      }
      case 193:{
        key2 = 118;
        break;
      }
      case 194:{
        key2 = 187;
        break;
      }
      case 195:{
        key2 = 249;
        break;
      }
      case 196:{
        key2 = 80;
        break;
      }
      case 197:{
        key2 = 12;
        break;
      }
      case 198:{
        key2 = 9;
        break;
      }
      case 199:{
        key2 = 216;
        break;
      }
      case 200:{
        key2 = 72;
        break;
      }
      case 201:{
        key2 = 167;
        break;
      }
      case 202:{
        key2 = 8;
        break;
      }
      case 203:{
        key2 = 129;
        break;
      }
      case 204:{
        key2 = 174;
        break;
      }
      case 205:{
        key2 = 229;
        break;
      }
      case 206:{
        key2 = 77;
        break;
      }
      case 207:{
        key2 = 45;
        break;
      }
      case 208:{
        key2 = 149;
        break;
      }
      case 209:{
        key2 = 171;
        break;
      }
      case 210:{
        key2 = 233;
        break;
      }
      case 211:{
        key2 = 252;
        break;
      }
      case 212:{
        key2 = 243;
        break;
      }
      case 213:{
        key2 = 177;
        break;
      }
      case 214:{
        key2 = 119;
        break;
      }
      case 215:{
        key2 = 91;
        break;
      }
      case 216:{
        key2 = 98;
        break;
      }
      case 217:{
        key2 = 31;
        break;
      }
      case 218:{
        key2 = 172;
        break;
      }
      case 219:{
        key2 = 204;
        break;
      }
      case 220:{
        key2 = 11;
        break;
      }
      case 221:{
        key2 = 10;
        break;
      }
      case 222:{
        key2 = 39;
        break;
      }
      case 223:{
        key2 = 132;
        break;
      }
      case 224:{
        key2 = 13;
        break;
      }
      case 225:{
        key2 = 114;
        break;
      }
      case 226:{
        key2 = 199;
        break;
      }
      case 227:{
        key2 = 137;
        break;
      }
      case 228:{
        key2 = 182;
        break;
      }
      case 229:{
        key2 = 226;
        break;
      }
      case 230:{
        key2 = 2;
        break;
      }
      case 231:{
        key2 = 128;
        break;
      }
      case 232:{
        key2 = 100;
        break;
      }
      case 233:{
        key2 = 99;
        break;
      }
      case 234:{
        key2 = 251;
        break;
      }
      case 235:{
        key2 = 5;
        break;
      }
      case 236:{
        key2 = 96;
        break;
      }
      case 237:{
        key2 = 66;
        break;
      }
      case 238:{
        key2 = 189;
        break;
      }
      case 239:{
        key2 = 68;
        break;
      }
      case 240:{
        key2 = 117;
        break;
      }
      case 241:{
        key2 = 207;
        break;
      }
      case 242:{
        key2 = 250;
        break;
      }
      case 243:{
        key2 = 164;
        break;
      }
      case 244:{
        key2 = 255;
        break;
      }
      case 245:{
        key2 = 21;
        break;
      }
      case 246:{
        key2 = 14;
        break;
      }
      case 247:{
        key2 = 46;
        break;
      }
      case 248:{
        key2 = 25;
        break;
      }
      case 249:{
        key2 = 36;
        break;
      }
      case 250:{
        key2 = 141;
        break;
      }
      case 251:{
        key2 = 74;
        break;
      }
      case 252:{
        key2 = 214;
        break;
      }
      case 253:{
        key2 = 228;
        break;
      }
      case 254:{
        key2 = 180;
        break;
      }
      default:{
        key2 = 165;
      }
    }

      // key2 is subtracted from both keys modulo 256; e.g. a key11 of 10 and a key2 of 30 give
      // -20, corrected to 236.
      int accum = key11 - (key2);
      key11 = ( accum < 0 ) ? (accum+256) : accum;
      accum = key12 - (key2);
      key12 = ( accum < 0 ) ? (accum+256) : accum;

      // Even positions use key11 and odd ones key12. After each character its key is rotated right
      // by three bits within a byte and XORed with the character just produced, so each position
      // depends on all earlier ones of the same parity; e.g. a key of 9, 00001001, rotates to 33,
      // 00100001.
      for (int i = 0; i < chars.length; i++) {
        if ((i%2)==0) {
          chars[i] = (char)(chars[i] ^ key11);
          key11 = ((key11 >>> 3 | key11 << 5) ^ chars[i]) & 0xFF;
        } else {
          chars[i] = (char)(chars[i] ^ key12);
          key12 = ((key12 >>> 3 | key12 << 5) ^ chars[i]) & 0xFF;
        }
      }
      // intern() returns the canonical String instance, so equal results from different slots
      // share one object.
      b[id] = new String(chars).intern();
    }
    return b[id];
  }

  /**
   * Rethrows any Throwable as if unchecked: T is erased, so the cast checks nothing at run time
   * and the compiler infers an unchecked type at each call. The declared RuntimeException return
   * lets callers write throw sneakyThrow(t) so the compiler treats the branch as ending, although
   * the method itself does not return normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Unpacks the string table: two packed strings, read in length-prefixed chunks.
  static {
    // The 21 slots must hold every chunk from both passes; one more chunk would overflow data with
    // ArrayIndexOutOfBoundsException.
    String[] data = new String[21];
    int pPos = 0;
    String packed = "";
    int loadedLength = "".length();
    // The first chunk's length is fixed here; each later length is read from the character that
    // follows the previous chunk.
    int readSize = 11;
    int[] si = new int[4];
    // Installs a new four-element array as J's value during class initialisation, before a and b
    // are assigned.
    J(si);
    // cPos starts at -1 because the loop increments it before reading; after the first chunk that
    // increment steps over the length character.
    int cPos = -1;
    int key = 38;
    boolean secondTable = false;
    while (true) {
      cPos++;
      char[] chunkChars = packed.substring(cPos, cPos + readSize).toCharArray();
      int pos = 0;
      // the first character is decoded before the length is checked
      do {
        int mask;
        // The mask repeats every seven positions within a chunk and is XORed with the pass key, so
        // positions 0 and 7 share a mask; the counter restarts for each chunk.
        switch (pos % 7) {
          case 0:
            mask = 21;
            break;
          case 1:
            mask = 1;
            break;
          case 2:
            mask = 114;
            break;
          case 3:
            mask = 95;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 106;
            break;
          default:
            mask = 1;
            break;
        }
        chunkChars[pos] = (char) (chunkChars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chunkChars.length);

      // Chunks are stored in read order, first pass then second, so a chunk's slot equals its
      // overall position in that order.
      data[pPos++] = new String(chunkChars).intern();
      // cPos now points at the character after the chunk, which is read as the next chunk's
      // length.
      cPos += readSize;
      if (cPos < loadedLength) {
        readSize = packed.charAt(cPos);
        continue;
      }
      // The end of the first packed string switches to the second, with its own first length and
      // key; the end of the second stops the loop.
      if (secondTable) {
        break;
      }
      packed = "";
      loadedLength = "".length();
      readSize = 24;
      cPos = -1;
      key = 81;
      secondTable = true;
    }
    // b starts with every slot null and the same size as a, so a() works out each slot on its
    // first request.
    a = data;
    b = new String[21];
  }

}
