package com.intellij.ide.settings.panels;

import com.intellij.ide.actions.links.Actionable;
import com.intellij.ide.actions.links.Contact;
import com.intellij.ide.actions.links.ContactGroup;
import com.intellij.ide.actions.links.ContactItem;
import com.intellij.ide.actions.links.ContactModel;
import com.intellij.ide.actions.links.CountableContact;
import com.intellij.ide.actions.links.NamedContact;
import com.intellij.ide.actions.links.Removable;
import com.intellij.ide.actions.links.RemoteContact;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.Invoker;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ContactsPanel extends BasePanel<ContactModel> {
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table.
  static {
    String[] parts = new String[17];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    char chunkLength = '\u001f';
    int offset = -1;
    outer:
    while (true) {
      int salt = 24;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int phase;
        if (charCount <= 1) {
          phase = 0;
        } else {
          phase = 1;
        }
        while (true) {
          if (phase != 0) {
            if (charCount <= position) {
              String value = new String(chars).intern();
              switch (currentStage) {
                case 0:
                  parts[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  encodedStrings = parts;
                  decodedStrings = new String[17];
                  break outer;
                default:
                  parts[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue outer;
                  }
                  packed = "";
                  packedLength = ""
                    .length();
                  chunkLength = '\u0006';
                  offset = -1;
                  break;
              }
              salt = 16;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            phase = 0;
            continue;
          }
          int mask = salt;
          int target = position;
          while (true) {
            char original = chars[target];
            int key;
            switch (position % 7) {
              case 0:
                key = 107;
                break;
              case 1:
                key = 30;
                break;
              case 2:
                key = 54;
                break;
              case 3:
                key = 120;
                break;
              case 4:
                key = 115;
                break;
              case 5:
                key = 62;
                break;
              default:
                key = 91;
                break;
            }
            chars[target] = (char) (original ^ (mask ^ key));
            position++;
            if (salt != 0) {
              phase = 1;
              break;
            }
            mask = salt;
            target = salt;
          }
        }
      }
    }
  }

  ContactsPanel(@NotNull ContactModel model, long key) {
    super(key ^ 0x2158fcdb3fdL, model);
  }

  @Override
  protected boolean isBannerEnabled() {
    return true;
  }

  @Override
  @NotNull
  JPanel createContentPanel(long key) {
    try {
      long panelKey = key ^ 0x195763b164acL;
      int keyHigh = (int) (panelKey >>> 48);
      int keyMiddle = (int) (panelKey << 16 >>> 48);
      int keyLow = (int) (panelKey << 32 >>> 32);
      long upperKey = key ^ 0x28ef5e0b9ef4L;
      long lowerKey = key ^ 0x3aa2e3395617L;
      // members are resolved by key at run time
      Object[] panelArgs = Invoker.args((short) keyHigh, (short) keyMiddle, keyLow);
      Method panelMethod = Invoker.method(6577232325925745571L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      GroupLayout mainPanelLayout = new GroupLayout(panel);
      panel.setLayout(mainPanelLayout);
      GroupLayout.SequentialGroup horizontalGroup = mainPanelLayout.createSequentialGroup();
      GroupLayout.SequentialGroup verticalGroup = mainPanelLayout.createSequentialGroup();
      mainPanelLayout.setHorizontalGroup(horizontalGroup);
      mainPanelLayout.setVerticalGroup(verticalGroup);
      Object[] upperArgs = Invoker.args(upperKey);
      Method upperMethod = Invoker.method(6548857563390859993L, key);
      JComponent upper;
      try {
        upper = (JComponent) upperMethod.invoke(this, upperArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] lowerArgs = Invoker.args(lowerKey);
      Method lowerMethod = Invoker.method(6549041007869004880L, key);
      JComponent lower;
      try {
        lower = (JComponent) lowerMethod.invoke(this, lowerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      horizontalGroup.addGap(0, 0, 32767)
        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(upper)
          .addComponent(lower)).addGap(0, 0, 32767);
      verticalGroup.addGap(0, 0, 32767).addComponent(upper).addGap(JBUI.scale(40)).addComponent(lower)
        .addGap(JBUI.scale(14)).addGap(0, 0, 32767);
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  int getOrder(long key) {
    return 0;
  }

  @NotNull
  private JComponent buildContactInfo(long key) {
    try {
      long panelKey = key ^ 0x31b83dbafa58L;
      int keyHigh = (int) (panelKey >>> 48);
      int keyMiddle = (int) (panelKey << 16 >>> 48);
      int keyLow = (int) (panelKey << 32 >>> 32);
      long listenerKey = key ^ 0x3d8f5184f3efL;
      Object[] panelArgs = Invoker.args((short) keyHigh, (short) keyMiddle, keyLow);
      Method panelMethod = Invoker.method(-4200964426069791401L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ContactModel model = (ContactModel) Invoker.field(-4201320734816559482L, key).get(this);
      Object[] subscribeArgs = Invoker.args(Invoker.field(-4201697165382229924L, key).get(null), listenerKey,
        Invoker.field(-4317191865784301301L, key).get(null), (Consumer<Pair>) pair -> {
          try {
            long lambdaKey = 102025254344169L;
            long describeKey = lambdaKey ^ 0xd6c5729f852L;
            int describeHigh = (int) (describeKey >>> 48);
            int describeMiddle = (int) (describeKey << 16 >>> 48);
            int describeLow = (int) (describeKey << 32 >>> 32);
            long messageKey = lambdaKey ^ 0x5c588a528ad7L;
            panel.removeAll();
            GroupLayout mainPanelLayout = new GroupLayout(panel);
            panel.setLayout(mainPanelLayout);
            boolean active = PanelFlags.isActive();
            GroupLayout.ParallelGroup horizontalGroup = mainPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
            GroupLayout.SequentialGroup verticalGroup = mainPanelLayout.createSequentialGroup();
            mainPanelLayout.setHorizontalGroup(horizontalGroup);
            mainPanelLayout.setVerticalGroup(verticalGroup);
            String first = (String) pair.first;
            Contact second = (Contact) pair.second;
            if (!active) {
              return;
            }
            if (first != null && second != null) {
              JLabel thumbnail = new JLabel(AppUIUtil.loadApplicationIcon(ScaleContext.create(panel), 48));
              boolean isGroup = second instanceof ContactGroup;
              String title;
              if (isGroup) {
                title = first;
              } else {
                Object[] describeArgs = Invoker.args((short) describeHigh, (short) describeMiddle, second, describeLow);
                Method describeMethod = Invoker.method(1645210314781959406L, lambdaKey);
                try {
                  title = (String) describeMethod.invoke(null, describeArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              JLabel primary = new JLabel(title);
              JLabel secondary;
              if (isGroup) {
                Object[] messageArgs = Invoker.args(decode(-1693817610 - -(char) -6847,
                  1693817610 - (char) -15150, (int) lambdaKey), messageKey, new Object[0]);
                Method messageMethod = Invoker.method(1480875804564097764L, lambdaKey);
                String message;
                try {
                  message = (String) messageMethod.invoke(null, messageArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                secondary = new JLabel(message);
              } else {
                secondary = null;
              }
              JBFont font = JBFont.regular();
              float increase = isGroup ? 17.0F : 11.0F;
              primary.setFont(font.biggerOn(increase).asBold());
              horizontalGroup.addComponent(thumbnail).addComponent(primary);
              if (secondary != null) {
                horizontalGroup.addComponent(secondary);
              }
              verticalGroup.addGap(JBUI.scale(8)).addComponent(thumbnail).addGap(JBUI.scale(14))
                .addComponent(primary);
              if (secondary != null) {
                verticalGroup.addGap(JBUI.scale(6)).addComponent(secondary);
              }
            }
            panel.revalidate();
            panel.repaint();
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
      Method subscribeMethod = Invoker.method(-4200910222221259899L, key);
      try {
        subscribeMethod.invoke(model, subscribeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NlsSafe
  private static String describeContact(short keyHigh, short keyMiddle, Contact contact, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long messageKey = key ^ 0x5134dd7b7285L;
      long countKey = key ^ 0x5f46588fbb4dL;
      boolean bypassed = PanelFlags.isBypassed();
      boolean matches = contact instanceof RemoteContact;
      if (!bypassed) {
        if (matches) {
          Object[] messageArgs = Invoker.args(decode(-870173730 - -32387, -870173730 - -26798,
            (int) key), messageKey, new Object[0]);
          Method messageMethod = Invoker.method(-1378332525542608202L, key);
          try {
            return (String) messageMethod.invoke(null, messageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        matches = contact instanceof CountableContact;
      }
      if (!matches) {
        return decode(-870173730 - -32389, -870173730 - -(char) -15439, (int) key);
      }
      CountableContact countableContact = (CountableContact) contact;
      String pattern = decode(-870173730 - -32386, -870173730 - -(char) -20064, (int) key);
      Object[] patternArgs = new Object[1];
      Object[] countArgs = Invoker.args(countKey);
      Method countMethod = Invoker.method(-1259252485359043506L, key);
      int count;
      try {
        count = (Integer) countMethod.invoke(countableContact, countArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      patternArgs[0] = count;
      Object[] messageArgs = Invoker.args(pattern, messageKey, patternArgs);
      Method messageMethod = Invoker.method(-1378332525542608202L, key);
      try {
        return (String) messageMethod.invoke(null, messageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private JComponent createButtonPanel(long key) {
    try {
      long panelKey = key ^ 0x23f5808832bbL;
      int keyHigh = (int) (panelKey >>> 48);
      int keyMiddle = (int) (panelKey << 16 >>> 48);
      int keyLow = (int) (panelKey << 32 >>> 32);
      long listenerKey = key ^ 0x17c473ee58daL;
      Object[] panelArgs = Invoker.args((short) keyHigh, (short) keyMiddle, keyLow);
      Method panelMethod = Invoker.method(959336337943324084L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ContactModel model = (ContactModel) Invoker.field(960105925580183141L, key).get(this);
      Object[] subscribeArgs = Invoker.args(Invoker.field(955314630572378702L, key).get(null), listenerKey,
        (Consumer<List>) items -> {
          try {
            long lambdaKey = 112574518054492L;
            long itemKey = lambdaKey ^ 0x5c7d034ce4c2L;
            long firstStyleKey = lambdaKey ^ 0x3400f9be7ab7L;
            long secondStyleKey = lambdaKey ^ 0x2b1b33e557d5L;
            long trailingKey = lambdaKey ^ 0x3ddfdca7ced2L;
            panel.removeAll();
            GroupLayout mainPanelLayout = new GroupLayout(panel);
            boolean active = PanelFlags.isActive();
            panel.setLayout(mainPanelLayout);
            GroupLayout.ParallelGroup horizontalGroup = mainPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
            GroupLayout.SequentialGroup verticalGroup = mainPanelLayout.createSequentialGroup();
            mainPanelLayout.setHorizontalGroup(horizontalGroup);
            mainPanelLayout.setVerticalGroup(verticalGroup);
            ArrayList buttons = new ArrayList<>();
            if (!active) {
              return;
            }
            if (items != null) {
              int index = 0;
              while (true) {
                Object[] sizeArgs = Invoker.noArgs();
                Method sizeMethod = Invoker.method(-3712618533616849116L, lambdaKey);
                int size;
                try {
                  size = (Integer) sizeMethod.invoke(items, sizeArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (index >= size) {
                  verticalGroup.addGap(JBUI.scale(24));
                  break;
                }
                Object[] getArgs = Invoker.args(index);
                Method getMethod = Invoker.method(-3712529418868441438L, lambdaKey);
                Object item;
                try {
                  item = getMethod.invoke(items, getArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] buttonArgs = Invoker.args((ContactItem) item, itemKey);
                Method buttonMethod = Invoker.method(-3647663239999821409L, lambdaKey);
                JButton button;
                try {
                  button = (JButton) buttonMethod.invoke(this, buttonArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (index == 0) {
                  // the first button gets extra setup
                  Object[] firstStyleArgs = Invoker.args(firstStyleKey, button);
                  Method firstStyleMethod = Invoker.method(-3676130548257393588L, lambdaKey);
                  try {
                    firstStyleMethod.invoke(this, firstStyleArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] secondStyleArgs = Invoker.args(secondStyleKey, button);
                  Method secondStyleMethod = Invoker.method(-3700941870104564420L, lambdaKey);
                  try {
                    secondStyleMethod.invoke(this, secondStyleArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                Object[] addArgs = Invoker.args(button);
                Method addMethod = Invoker.method(-3711629417387896885L, lambdaKey);
                try {
                  addMethod.invoke(buttons, addArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                int width = JBUI.scale(286);
                int height = JBUI.scale(46);
                horizontalGroup.addComponent(button, -1, width, width);
                verticalGroup.addComponent(button, -1, height, height);
                Object[] lastSizeArgs = Invoker.noArgs();
                Method lastSizeMethod = Invoker.method(-3712618533616849116L, lambdaKey);
                int lastSize;
                try {
                  lastSize = (Integer) lastSizeMethod.invoke(items, lastSizeArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (index < lastSize - 1) {
                  verticalGroup.addGap(JBUI.scale(6));
                }
                index++;
              }
              Object[] trailingArgs = Invoker.args(trailingKey);
              Method trailingMethod = Invoker.method(-3647758673076668894L, lambdaKey);
              JButton trailingButton;
              try {
                trailingButton = (JButton) trailingMethod.invoke(null, trailingArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              horizontalGroup.addComponent(trailingButton);
              verticalGroup.addComponent(trailingButton);
              verticalGroup.addGap(JBUI.scale(8));
            }
            Object[] arrayArgs = Invoker.args(new JButton[0]);
            Method arrayMethod = Invoker.method(-3647521801684047776L, lambdaKey);
            Object array;
            try {
              array = arrayMethod.invoke(buttons, arrayArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            mainPanelLayout.linkSize(0, (Component[]) array);
            panel.revalidate();
            panel.repaint();
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
      Method subscribeMethod = Invoker.method(985490951795970852L, key);
      try {
        subscribeMethod.invoke(model, subscribeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private JButton createItemButton(@NotNull ContactItem item, long key) {
    try {
      long textKey = key ^ 0x12d4051436c9L;
      long actionableButtonKey = key ^ 0x6cd3d2bd326bL;
      long detailKey = key ^ 0x74c69cf99736L;
      long namedButtonKey = key ^ 0x7b90676e1123L;
      long removableButtonKey = key ^ 0x188e2f4dff5cL;
      boolean bypassed = PanelFlags.isBypassed();
      Object[] textArgs = Invoker.args(textKey);
      Method textMethod = Invoker.method(2999485904481976322L, key);
      String text;
      try {
        text = (String) textMethod.invoke(item, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean matches = item instanceof Actionable;
      if (key >= 0L && !bypassed) {
        if (matches) {
          Actionable actionable = (Actionable) item;
          Object[] buttonArgs = Invoker.args(text, actionableButtonKey);
          Method buttonMethod = Invoker.method(3000508451976733020L, key);
          JButton button;
          try {
            button = (JButton) buttonMethod.invoke(this, buttonArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          button.addActionListener(event -> {
            try {
              long listenerKey = 15838645808257L;
              Object[] actionArgs = Invoker.args(listenerKey ^ 0x497c05acdcf8L);
              Method actionMethod = Invoker.method(8052732140384573443L, listenerKey);
              try {
                actionMethod.invoke(actionable, actionArgs);
                return;
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
          return button;
        }
        matches = item instanceof NamedContact;
      }
      if (!bypassed) {
        if (matches) {
          NamedContact namedContact = (NamedContact) item;
          Object[] detailArgs = Invoker.args(detailKey);
          Method detailMethod = Invoker.method(2999551369316974913L, key);
          String detail;
          try {
            detail = (String) detailMethod.invoke(namedContact, detailArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] prepareArgs = Invoker.args(namedContact);
          Method prepareMethod = Invoker.method(2890992474713372638L, key);
          try {
            prepareMethod.invoke(null, prepareArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] buttonArgs = Invoker.args(text, namedButtonKey, detail,
            (Supplier<CompletionStage>) () -> namedContact.load());
          Method buttonMethod = Invoker.method(2999609830491512406L, key);
          JButton button;
          try {
            button = (JButton) buttonMethod.invoke(this, buttonArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return button;
        }
        matches = item instanceof Removable;
      }
      if (!matches) {
        String value = String.valueOf(item);
        throw new IllegalArgumentException(decode(-815517540 - -17579, -815517540 - 12106, (int) key) + value);
      }
      Removable removable = (Removable) item;
      Object[] buttonArgs = Invoker.args(text, removableButtonKey,
        Invoker.field(2883643389523836960L, key).get(this));
      Method buttonMethod = Invoker.method(2900064275918525860L, key);
      JButton button;
      try {
        button = (JButton) buttonMethod.invoke(null, buttonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      button.addActionListener(event -> {
        try {
          long listenerKey = 104852926116135L;
          Object[] actionArgs = Invoker.args(listenerKey ^ 0x9d3c7567da2L);
          Method actionMethod = Invoker.method(3609796724531118965L, listenerKey);
          try {
            actionMethod.invoke(removable, actionArgs);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      return button;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Decodes an entry of the string table once and caches it.
  private static String decode(int selector, int mix, int salt) {
    int index = (selector ^ salt ^ 0x5fda) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 168; break;
        case 1: shift = 246; break;
        case 2: shift = 81; break;
        case 3: shift = 122; break;
        case 4: shift = 87; break;
        case 5: shift = 194; break;
        case 6: shift = 162; break;
        case 7: shift = 193; break;
        case 8: shift = 137; break;
        case 9: shift = 30; break;
        case 10: shift = 4; break;
        case 11: shift = 96; break;
        case 12: shift = 243; break;
        case 13: shift = 113; break;
        case 14: shift = 218; break;
        case 15: shift = 3; break;
        case 16: shift = 215; break;
        case 17: shift = 140; break;
        case 18: shift = 66; break;
        case 19: shift = 147; break;
        case 20: shift = 44; break;
        case 21: shift = 116; break;
        case 22: shift = 212; break;
        case 23: shift = 242; break;
        case 24: shift = 75; break;
        case 25: shift = 172; break;
        case 26: shift = 249; break;
        case 27: shift = 70; break;
        case 28: shift = 202; break;
        case 29: shift = 10; break;
        case 30: shift = 207; break;
        case 31: shift = 226; break;
        case 32: shift = 15; break;
        case 33: shift = 139; break;
        case 34: shift = 98; break;
        case 35: shift = 84; break;
        case 36: shift = 105; break;
        case 37: shift = 12; break;
        case 38: shift = 86; break;
        case 39: shift = 100; break;
        case 40: shift = 74; break;
        case 41: shift = 68; break;
        case 42: shift = 35; break;
        case 43: shift = 169; break;
        case 44: shift = 239; break;
        case 45: shift = 167; break;
        case 46: shift = 248; break;
        case 47: shift = 251; break;
        case 48: shift = 65; break;
        case 49: shift = 153; break;
        case 50: shift = 164; break;
        case 51: shift = 118; break;
        case 52: shift = 247; break;
        case 53: shift = 93; break;
        case 54: shift = 165; break;
        case 55: shift = 51; break;
        case 56: shift = 64; break;
        case 57: shift = 82; break;
        case 58: shift = 77; break;
        case 59: shift = 158; break;
        case 60: shift = 46; break;
        case 61: shift = 47; break;
        case 62: shift = 95; break;
        case 63: shift = 206; break;
        case 64: shift = 244; break;
        case 65: shift = 138; break;
        case 66: shift = 157; break;
        case 67: shift = 240; break;
        case 68: shift = 229; break;
        case 69: shift = 196; break;
        case 70: shift = 255; break;
        case 71: shift = 132; break;
        case 72: shift = 9; break;
        case 73: shift = 125; break;
        case 74: shift = 20; break;
        case 75: shift = 89; break;
        case 76: shift = 124; break;
        case 77: shift = 199; break;
        case 78: shift = 201; break;
        case 79: shift = 134; break;
        case 80: shift = 136; break;
        case 81: shift = 28; break;
        case 82: shift = 220; break;
        case 83: shift = 131; break;
        case 84: shift = 180; break;
        case 85: shift = 58; break;
        case 86: shift = 250; break;
        case 87: shift = 112; break;
        case 88: shift = 73; break;
        case 89: shift = 7; break;
        case 90: shift = 177; break;
        case 91: shift = 24; break;
        case 92: shift = 145; break;
        case 93: shift = 54; break;
        case 94: shift = 120; break;
        case 95: shift = 197; break;
        case 96: shift = 99; break;
        case 97: shift = 141; break;
        case 98: shift = 233; break;
        case 99: shift = 225; break;
        case 100: shift = 38; break;
        case 101: shift = 205; break;
        case 102: shift = 43; break;
        case 103: shift = 17; break;
        case 104: shift = 63; break;
        case 105: shift = 80; break;
        case 106: shift = 5; break;
        case 107: shift = 114; break;
        case 108: shift = 97; break;
        case 109: shift = 76; break;
        case 110: shift = 103; break;
        case 111: shift = 227; break;
        case 112: shift = 181; break;
        case 113: shift = 230; break;
        case 114: shift = 16; break;
        case 115: shift = 57; break;
        case 116: shift = 0; break;
        case 117: shift = 188; break;
        case 118: shift = 119; break;
        case 119: shift = 155; break;
        case 120: shift = 203; break;
        case 121: shift = 22; break;
        case 122: shift = 14; break;
        case 123: shift = 209; break;
        case 124: shift = 151; break;
        case 125: shift = 213; break;
        case 126: shift = 32; break;
        case 127: shift = 72; break;
        case 128: shift = 107; break;
        case 129: shift = 173; break;
        case 130: shift = 121; break;
        case 131: shift = 150; break;
        case 132: shift = 21; break;
        case 133: shift = 91; break;
        case 134: shift = 79; break;
        case 135: shift = 245; break;
        case 136: shift = 176; break;
        case 137: shift = 192; break;
        case 138: shift = 160; break;
        case 139: shift = 232; break;
        case 140: shift = 117; break;
        case 141: shift = 156; break;
        case 142: shift = 1; break;
        case 143: shift = 238; break;
        case 144: shift = 159; break;
        case 145: shift = 29; break;
        case 146: shift = 148; break;
        case 147: shift = 61; break;
        case 148: shift = 31; break;
        case 149: shift = 182; break;
        case 150: shift = 183; break;
        case 151: shift = 254; break;
        case 152: shift = 217; break;
        case 153: shift = 110; break;
        case 154: shift = 60; break;
        case 155: shift = 219; break;
        case 156: shift = 25; break;
        case 157: shift = 130; break;
        case 158: shift = 133; break;
        case 159: shift = 152; break;
        case 160: shift = 128; break;
        case 161: shift = 94; break;
        case 162: shift = 237; break;
        case 163: shift = 231; break;
        case 164: shift = 149; break;
        case 165: shift = 6; break;
        case 166: shift = 174; break;
        case 167: shift = 126; break;
        case 168: shift = 26; break;
        case 169: shift = 56; break;
        case 170: shift = 39; break;
        case 171: shift = 222; break;
        case 172: shift = 11; break;
        case 173: shift = 144; break;
        case 174: shift = 111; break;
        case 175: shift = 62; break;
        case 176: shift = 33; break;
        case 177: shift = 234; break;
        case 178: shift = 195; break;
        case 179: shift = 102; break;
        case 180: shift = 13; break;
        case 181: shift = 27; break;
        case 182: shift = 50; break;
        case 183: shift = 129; break;
        case 184: shift = 49; break;
        case 185: shift = 224; break;
        case 186: shift = 186; break;
        case 187: shift = 45; break;
        case 188: shift = 200; break;
        case 189: shift = 104; break;
        case 190: shift = 101; break;
        case 191: shift = 40; break;
        case 192: shift = 143; break;
        case 193: shift = 204; break;
        case 194: shift = 115; break;
        case 195: shift = 78; break;
        case 196: shift = 179; break;
        case 197: shift = 42; break;
        case 198: shift = 69; break;
        case 199: shift = 55; break;
        case 200: shift = 210; break;
        case 201: shift = 48; break;
        case 202: shift = 106; break;
        case 203: shift = 18; break;
        case 204: shift = 83; break;
        case 205: shift = 184; break;
        case 206: shift = 189; break;
        case 207: shift = 90; break;
        case 208: shift = 208; break;
        case 209: shift = 8; break;
        case 210: shift = 223; break;
        case 211: shift = 228; break;
        case 212: shift = 67; break;
        case 213: shift = 34; break;
        case 214: shift = 241; break;
        case 215: shift = 211; break;
        case 216: shift = 190; break;
        case 217: shift = 2; break;
        case 218: shift = 88; break;
        case 219: shift = 109; break;
        case 220: shift = 92; break;
        case 221: shift = 52; break;
        case 222: shift = 171; break;
        case 223: shift = 154; break;
        case 224: shift = 175; break;
        case 225: shift = 85; break;
        case 226: shift = 221; break;
        case 227: shift = 187; break;
        case 228: shift = 108; break;
        case 229: shift = 252; break;
        case 230: shift = 37; break;
        case 231: shift = 236; break;
        case 232: shift = 23; break;
        case 233: shift = 235; break;
        case 234: shift = 191; break;
        case 235: shift = 166; break;
        case 236: shift = 36; break;
        case 237: shift = 161; break;
        case 238: shift = 185; break;
        case 239: shift = 142; break;
        case 240: shift = 146; break;
        case 241: shift = 53; break;
        case 242: shift = 170; break;
        case 243: shift = 163; break;
        case 244: shift = 253; break;
        case 245: shift = 198; break;
        case 246: shift = 59; break;
        case 247: shift = 135; break;
        case 248: shift = 127; break;
        case 249: shift = 71; break;
        case 250: shift = 216; break;
        case 251: shift = 41; break;
        case 252: shift = 214; break;
        case 253: shift = 123; break;
        case 254: shift = 178; break;
        default: shift = 19; break;
      }
      int base = shift;
      int mixed;
      int evenKey = ((mixed = mix ^ salt) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        char original = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (original ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Rethrows any throwable unchanged, checked or not.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
