package com.intellij.ide.U.F.U;

import com.intellij.icons.AllIcons;
import com.intellij.ide.U.F.JJ;
import com.intellij.openapi.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Members of this class and of its collaborators are reached through reflective handles that
 * {@code com.jetbrains.codeWithMe.model.w} resolves from numeric keys.
 */
final class l extends e implements Jo {
  @NotNull
  private static final J1<@NotNull Boolean> O;
  @NotNull
  private static final J1<@NotNull Boolean> y;
  @Nullable
  private JG h;
  private static final String[] a;
  private static final String[] c;

  // Decodes the encoded string table.
  static {
    String[] decoded = new String[11];
    int count = 0;
    String encoded = "";
    int length = ""
        .length();
    char chunkLength = '\u0019';
    int position = -1;
    decoding:
    while (true) {
      int xorKey = 15;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int chunkKey = xorKey;
        boolean checkEnd = charCount > 1;
        while (true) {
          if (checkEnd) {
            if (charCount <= index) {
              String value = new String(chars).intern();
              switch (stage) {
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length) {
                    chunkLength = encoded.charAt(position);
                    break;
                  }
                  break decoding;
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < length) {
                    chunkLength = encoded.charAt(position);
                    continue decoding;
                  }
                  encoded = "";
                  length = ""
                      .length();
                  chunkLength = '\u0006';
                  position = -1;
                  break;
              }
              xorKey = 1;
              position++;
              chunk = encoded.substring(position, position + chunkLength);
              stage = 0;
              break;
            }
            checkEnd = false;
            continue;
          }
          int target = index;
          while (true) {
            char current = chars[target];
            int mask;
            switch (index % 7) {
              case 0:
                mask = 125;
                break;
              case 1:
                mask = 53;
                break;
              case 2:
                mask = 18;
                break;
              case 3:
                mask = 4;
                break;
              case 4:
                mask = 112;
                break;
              case 5:
                mask = 70;
                break;
              default:
                mask = 61;
                break;
            }
            chars[target] = (char) (current ^ (chunkKey ^ mask));
            index++;
            if (chunkKey != 0) {
              checkEnd = true;
              break;
            }
            target = chunkKey;
          }
        }
      }
    }
    a = decoded;
    c = new String[11];
    O = new J1<>();
    y = new J1<>();
  }

  l(@NotNull com.intellij.ide.U.C context, @NotNull com.intellij.ide.U.f context2, @NotNull com.intellij.ide.U.F.a resolver,
      @NotNull com.intellij.ide.U.U.U session, @NotNull long opt, @NotNull JJ licenseContext) {
    super(context, context2, resolver, session, opt ^ 0x78ff4d7536a3L, licenseContext);
    long setUpKey = opt ^ 0x3976d25a4b96L;
    try {
      Object[] args = com.jetbrains.codeWithMe.model.w.a(setUpKey);
      Method method = com.jetbrains.codeWithMe.model.w.d(2456666364103429584L, opt);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void D(long opt) {
    try {
      long optionKey = opt ^ 0x9a352af6df2L;
      long fieldCallKey = opt ^ 0x74a11dea3c81L;
      long messageKey = opt ^ 0x2cffbf2af553L;
      long linkKey = opt ^ 0x752bd87d9e52L;
      long predicateKey = opt ^ 0x13b3e13825e5L;
      long biPredicateKey = opt ^ 0x48ba5613c74cL;
      long consumerKey = opt ^ 0x712bfca23d7dL;
      long pairConsumerKey = opt ^ 0x492d63fa5eabL;
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7550907464110112959L,
          opt).get(null), Boolean.valueOf(false), optionKey);
      Method method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7604195263224463932L,
          opt).get(null), Boolean.valueOf(false), optionKey);
      method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7604271124055606443L,
          opt).get(null), Boolean.valueOf(false), optionKey);
      method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object defaultOption = com.jetbrains.codeWithMe.model.w.c(7551229495143105610L, opt).get(null);
      args = com.jetbrains.codeWithMe.model.w.d();
      method = com.jetbrains.codeWithMe.model.w.d(7758037254663340053L, opt);
      Object defaultValue;
      try {
        defaultValue = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(defaultOption, defaultValue, optionKey);
      method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object fieldValue = com.jetbrains.codeWithMe.model.w.c(7502418986247974840L, opt).get(this);
      args = com.jetbrains.codeWithMe.model.w.a(fieldCallKey);
      method = com.jetbrains.codeWithMe.model.w.d(7605205740739824499L, opt);
      Object collection;
      try {
        collection = method.invoke(fieldValue, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(collection);
      method = com.jetbrains.codeWithMe.model.w.d(7510419488055916493L, opt);
      Object stream;
      try {
        stream = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a((Function<com.intellij.ide.U.F.o, String>) com.intellij.ide.U.F.o::r);
      method = com.jetbrains.codeWithMe.model.w.d(7510456600089688100L, opt);
      Object mapped;
      try {
        mapped = method.invoke(stream, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a("");
      method = com.jetbrains.codeWithMe.model.w.d(7600136716184341541L, opt);
      Object joined;
      try {
        joined = method.invoke(mapped, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String text = (String) joined;
      Object linkOption = com.jetbrains.codeWithMe.model.w.c(7549625037398051404L, opt).get(null);
      args = com.jetbrains.codeWithMe.model.w.a(a(1368239730 - (char) -12271, 1368108660 + (char) -9650,
          (int) opt), messageKey, new Object[0]);
      method = com.jetbrains.codeWithMe.model.w.d(7712783890304988512L, opt);
      String title;
      try {
        title = (String) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(linkOption, new JV(title, AllIcons.Ide.External_link_arrow, text, linkKey),
          optionKey);
      method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object listOption = com.jetbrains.codeWithMe.model.w.c(7550560100569650750L, opt).get(null);
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7532017888985729115L,
          opt).get(null), com.jetbrains.codeWithMe.model.w.c(7532085145484862443L, opt).get(null),
          com.jetbrains.codeWithMe.model.w.c(7532191325961142351L, opt).get(null),
          com.jetbrains.codeWithMe.model.w.c(7532232881420990917L, opt).get(null));
      method = com.jetbrains.codeWithMe.model.w.d(7621783781743989084L, opt);
      Object listValue;
      try {
        listValue = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(listOption, listValue, optionKey);
      method = com.jetbrains.codeWithMe.model.w.d(7520339418066211605L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7550953583051537369L,
          opt).get(null), com.jetbrains.codeWithMe.model.w.c(7551229495143105610L, opt).get(null),
          (Function<Set, Boolean>) set -> {
            try {
              long seed = 50157459231316L;
              boolean flag = J1.J();
              boolean result;
              Object[] callArgs = com.jetbrains.codeWithMe.model.w.d();
              Method call = com.jetbrains.codeWithMe.model.w.d(5992740449248415141L, seed);
              try {
                result = (Boolean) call.invoke(set, callArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!flag) {
                result = !result;
              }
              return result;
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }, predicateKey);
      method = com.jetbrains.codeWithMe.model.w.d(7565763594598421863L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7550907464110112959L,
          opt).get(null), biPredicateKey, com.jetbrains.codeWithMe.model.w.c(7499349828840201845L, opt).get(null),
          com.jetbrains.codeWithMe.model.w.c(7551229495143105610L, opt).get(null),
          (BiFunction<b, Set, Boolean>) (card, set) -> {
            try {
              long seed = 71575497312202L;
              long firstKey = seed ^ 0x6d9c296e8e16L;
              long secondKey = seed ^ 0x55878240f48aL;
              boolean flag = J1.U();
              Object[] callArgs;
              Method call;
              boolean result;
              rejected:
              {
                Object kind = card;
                if (flag) {
                  if (kind == null) {
                    break rejected;
                  }
                  kind = card;
                  callArgs = com.jetbrains.codeWithMe.model.w.a(firstKey);
                  call = com.jetbrains.codeWithMe.model.w.d(-8810246044704779974L, seed);
                  boolean skip;
                  try {
                    skip = (Boolean) call.invoke(kind, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (skip) {
                    break rejected;
                  }
                  callArgs = com.jetbrains.codeWithMe.model.w.a(secondKey);
                  call = com.jetbrains.codeWithMe.model.w.d(-8810653845314233949L, seed);
                  try {
                    kind = call.invoke(card, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                if (kind != (com.intellij.ide.U.U.C) com.jetbrains.codeWithMe.model.w.c(-8822714475232308839L,
                    seed).get(null)) {
                  break rejected;
                }
                callArgs = com.jetbrains.codeWithMe.model.w.d();
                call = com.jetbrains.codeWithMe.model.w.d(-8740342049887430597L, seed);
                try {
                  result = (Boolean) call.invoke(set, callArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!flag) {
                  return result;
                }
                if (result) {
                  break rejected;
                }
                return true;
              }
              return false;
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
      method = com.jetbrains.codeWithMe.model.w.d(7564071449462054870L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7558420217532989126L,
          opt).get(null), consumerKey, (Consumer<B>) source -> {
        try {
          long seed = 43937829462430L;
          long listenerKey = seed ^ 0x7ab04066f68eL;
          boolean flag = J1.U();
          B target = source;
          if (flag) {
            if (target == null) {
              return;
            }
            target = source;
          }
          Object[] callArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-6693355279775462873L,
              seed).get(null), listenerKey, (Consumer<JG>) current -> {
            try {
              long innerSeed = 116322538883438L;
              long packed = innerSeed ^ 0x503195168e69L;
              int high = (int) (packed >>> 48);
              int middle = (int) (packed << 16 >>> 48);
              int low = (int) (packed << 32 >>> 32);
              long resetKey = innerSeed ^ 0x9eba6dba89dL;
              boolean innerFlag = J1.U();
              if (innerFlag && current instanceof Jo) {
                Object[] innerArgs = com.jetbrains.codeWithMe.model.w.a((short) high, (short) middle, low);
                Method innerCall = com.jetbrains.codeWithMe.model.w.d(757566002745427266L, innerSeed);
                try {
                  innerCall.invoke(this, innerArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } else {
                Object[] innerArgs = com.jetbrains.codeWithMe.model.w.a(resetKey);
                Method innerCall = com.jetbrains.codeWithMe.model.w.d(757485413462535346L, innerSeed);
                try {
                  innerCall.invoke(this, innerArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              com.jetbrains.codeWithMe.model.w.c(758131819131071916L, innerSeed).set(this, current);
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
          Method call = com.jetbrains.codeWithMe.model.w.d(-6631190117830509200L, seed);
          try {
            call.invoke(target, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      method = com.jetbrains.codeWithMe.model.w.d(7504660658634190852L, opt);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(7550907464110112959L,
          opt).get(null), pairConsumerKey, com.jetbrains.codeWithMe.model.w.c(7604195263224463932L, opt).get(null),
          (Consumer<Pair>) pair -> {
            try {
              long seed = 80558169999588L;
              long stateKey = seed ^ 0x4269bf587f00L;
              long applyKey = seed ^ 0x660f497f9272L;
              boolean flag = J1.U();
              boolean enabled = (Boolean) pair.getFirst();
              if (flag) {
                if (!enabled) {
                  return;
                }
                enabled = (Boolean) pair.getSecond();
                if (!enabled) {
                  return;
                }
                Object[] callArgs = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(5408446456232175138L,
                    seed).get(null), stateKey);
                Method call = com.jetbrains.codeWithMe.model.w.d(5380450914991041526L, seed);
                Object state;
                try {
                  state = call.invoke(this, callArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                enabled = (Boolean) state;
              }
              if (!enabled) {
                return;
              }
              Object[] callArgs = com.jetbrains.codeWithMe.model.w.a(applyKey);
              Method call = com.jetbrains.codeWithMe.model.w.d(5406648329268400992L, seed);
              try {
                call.invoke(this, callArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
      method = com.jetbrains.codeWithMe.model.w.d(7508428331106586112L, opt);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void f(short unitId, short revisionId, int _self) {
    try {
      long opt = (long) unitId << 48 | (long) revisionId << 48 >>> 16 | (long) _self << 32 >>> 32;
      long setKey = opt ^ 0x1c341a568098L;
      long cardKey = opt ^ 0x32d730c9b0e3L;
      long kindKey = opt ^ 0x2d659cddf447L;
      boolean flag = J1.U();
      boolean matchesHolderType = com.jetbrains.codeWithMe.model.w.c(-8868646569118997563L, opt).get(this) instanceof G;
      Object[] args;
      Method method;
      J1 option = (J1) com.jetbrains.codeWithMe.model.w.c(-8868192556100245055L, opt).get(null);
      if (flag) {
        args = com.jetbrains.codeWithMe.model.w.a(option, Boolean.valueOf(true), setKey);
        method = com.jetbrains.codeWithMe.model.w.d(-8847451981341671809L, opt);
        try {
          method.invoke(this, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!matchesHolderType) {
          Object defaultOption = com.jetbrains.codeWithMe.model.w.c(-8817680142226888416L, opt).get(null);
          args = com.jetbrains.codeWithMe.model.w.d();
          method = com.jetbrains.codeWithMe.model.w.d(-8736982932586140289L, opt);
          Object defaultValue;
          try {
            defaultValue = method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          args = com.jetbrains.codeWithMe.model.w.a(defaultOption, defaultValue, setKey);
          method = com.jetbrains.codeWithMe.model.w.d(-8847451981341671809L, opt);
          try {
            method.invoke(this, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        option = (J1) com.jetbrains.codeWithMe.model.w.c(-8828990990291176673L, opt).get(null);
      }
      args = com.jetbrains.codeWithMe.model.w.a(option, cardKey);
      method = com.jetbrains.codeWithMe.model.w.d(-8842744033007197163L, opt);
      Object found;
      try {
        found = method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      b card = (b) found;
      boolean matches;
      compare:
      {
        Object kind = card;
        if (unitId >= 0 && flag) {
          if (kind == null) {
            matches = false;
            break compare;
          }
          args = com.jetbrains.codeWithMe.model.w.a(kindKey);
          method = com.jetbrains.codeWithMe.model.w.d(-8829520511324087954L, opt);
          try {
            kind = method.invoke(card, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        matches = kind == (com.intellij.ide.U.U.C) com.jetbrains.codeWithMe.model.w.c(-8844485759105117868L, opt)
            .get(null);
      }
      J1 stateOption = (J1) com.jetbrains.codeWithMe.model.w.c(-8868270622668869802L, opt).get(null);
      boolean value = matches;
      if (flag) {
        value = !value;
      }
      args = com.jetbrains.codeWithMe.model.w.a(stateOption, Boolean.valueOf(value), setKey);
      method = com.jetbrains.codeWithMe.model.w.d(-8847451981341671809L, opt);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void C(long opt) {
    try {
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-6766236222589464779L,
          opt).get(null), Boolean.valueOf(false), opt ^ 0x45ee299ba66cL);
      Method method = com.jetbrains.codeWithMe.model.w.d(-6646239281079609205L, opt);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void J(@NotNull j item, boolean anonymously, long opt) {
    try {
      long readKey = opt ^ 0x1c14fd3e62f9L;
      long storeKey = opt ^ 0x32f7d7a15282L;
      boolean flag = J1.U();
      Object[] args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(6321752481310915386L,
          opt).get(null), readKey);
      Method method = com.jetbrains.codeWithMe.model.w.d(6292212459387319823L, opt);
      Object current;
      try {
        current = method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      HashSet options = new HashSet<>((Collection) current);
      updated:
      {
        if (!flag) {
          break updated;
        }
        if (anonymously) {
          args = com.jetbrains.codeWithMe.model.w.a(item);
          method = com.jetbrains.codeWithMe.model.w.d(6266387715103114629L, opt);
          try {
            method.invoke(options, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (opt <= 0L) {
            return;
          }
          if (flag) {
            break updated;
          }
        }
        args = com.jetbrains.codeWithMe.model.w.a(item);
        method = com.jetbrains.codeWithMe.model.w.d(6266440141977251704L, opt);
        try {
          ((Boolean) method.invoke(options, args)).booleanValue();
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      args = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(6321752481310915386L,
          opt).get(null), options, storeKey);
      method = com.jetbrains.codeWithMe.model.w.d(6281861290847267941L, opt);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void M(long opt) {
    try {
      long lookupKey = opt ^ 0x3fff71290bd0L;
      long refreshKey = opt ^ 0x52d37f69934cL;
      boolean flag = J1.J();
      Object[] args = com.jetbrains.codeWithMe.model.w.a(this, lookupKey);
      Method method = com.jetbrains.codeWithMe.model.w.d(-2775829919931278980L, opt);
      B holder;
      try {
        holder = (B) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (opt <= 0L) {
        return;
      }
      if (!flag && holder == null) {
        return;
      }
      args = com.jetbrains.codeWithMe.model.w.a(refreshKey);
      method = com.jetbrains.codeWithMe.model.w.d(-2775759179817629245L, opt);
      try {
        method.invoke(holder, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Decodes and caches one entry of the string table.
  private static String a(int seedA, int seedB, int seedC) {
    int index = (seedA ^ seedC ^ 0xffffb40c) & 0xffff;
    if (c[index] == null) {
      char[] chars = a[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0:
          shift = 227;
          break;
        case 1:
          shift = 149;
          break;
        case 2:
          shift = 165;
          break;
        case 3:
          shift = 229;
          break;
        case 4:
          shift = 237;
          break;
        case 5:
          shift = 246;
          break;
        case 6:
          shift = 110;
          break;
        case 7:
          shift = 210;
          break;
        case 8:
          shift = 84;
          break;
        case 9:
          shift = 209;
          break;
        case 10:
          shift = 138;
          break;
        case 11:
          shift = 248;
          break;
        case 12:
          shift = 200;
          break;
        case 13:
          shift = 57;
          break;
        case 14:
          shift = 135;
          break;
        case 15:
          shift = 255;
          break;
        case 16:
          shift = 69;
          break;
        case 17:
          shift = 159;
          break;
        case 18:
          shift = 61;
          break;
        case 19:
          shift = 207;
          break;
        case 20:
          shift = 194;
          break;
        case 21:
          shift = 205;
          break;
        case 22:
          shift = 2;
          break;
        case 23:
          shift = 32;
          break;
        case 24:
          shift = 89;
          break;
        case 25:
          shift = 163;
          break;
        case 26:
          shift = 52;
          break;
        case 27:
          shift = 102;
          break;
        case 28:
          shift = 7;
          break;
        case 29:
          shift = 92;
          break;
        case 30:
          shift = 219;
          break;
        case 31:
          shift = 141;
          break;
        case 32:
          shift = 187;
          break;
        case 33:
          shift = 4;
          break;
        case 34:
          shift = 186;
          break;
        case 35:
          shift = 206;
          break;
        case 36:
          shift = 213;
          break;
        case 37:
          shift = 99;
          break;
        case 38:
          shift = 136;
          break;
        case 39:
          shift = 43;
          break;
        case 40:
          shift = 221;
          break;
        case 41:
          shift = 10;
          break;
        case 42:
          shift = 175;
          break;
        case 43:
          shift = 179;
          break;
        case 44:
          shift = 63;
          break;
        case 45:
          shift = 122;
          break;
        case 46:
          shift = 104;
          break;
        case 47:
          shift = 169;
          break;
        case 48:
          shift = 82;
          break;
        case 49:
          shift = 79;
          break;
        case 50:
          shift = 19;
          break;
        case 51:
          shift = 220;
          break;
        case 52:
          shift = 55;
          break;
        case 53:
          shift = 160;
          break;
        case 54:
          shift = 133;
          break;
        case 55:
          shift = 60;
          break;
        case 56:
          shift = 146;
          break;
        case 57:
          shift = 51;
          break;
        case 58:
          shift = 80;
          break;
        case 59:
          shift = 116;
          break;
        case 60:
          shift = 73;
          break;
        case 61:
          shift = 216;
          break;
        case 62:
          shift = 3;
          break;
        case 63:
          shift = 22;
          break;
        case 64:
          shift = 45;
          break;
        case 65:
          shift = 196;
          break;
        case 66:
          shift = 153;
          break;
        case 67:
          shift = 17;
          break;
        case 68:
          shift = 64;
          break;
        case 69:
          shift = 36;
          break;
        case 70:
          shift = 74;
          break;
        case 71:
          shift = 33;
          break;
        case 72:
          shift = 189;
          break;
        case 73:
          shift = 156;
          break;
        case 74:
          shift = 117;
          break;
        case 75:
          shift = 15;
          break;
        case 76:
          shift = 67;
          break;
        case 77:
          shift = 11;
          break;
        case 78:
          shift = 176;
          break;
        case 79:
          shift = 242;
          break;
        case 80:
          shift = 244;
          break;
        case 81:
          shift = 148;
          break;
        case 82:
          shift = 124;
          break;
        case 83:
          shift = 225;
          break;
        case 84:
          shift = 211;
          break;
        case 85:
          shift = 28;
          break;
        case 86:
          shift = 31;
          break;
        case 87:
          shift = 35;
          break;
        case 88:
          shift = 109;
          break;
        case 89:
          shift = 9;
          break;
        case 90:
          shift = 85;
          break;
        case 91:
          shift = 118;
          break;
        case 92:
          shift = 81;
          break;
        case 93:
          shift = 162;
          break;
        case 94:
          shift = 21;
          break;
        case 95:
          shift = 137;
          break;
        case 96:
          shift = 125;
          break;
        case 97:
          shift = 26;
          break;
        case 98:
          shift = 94;
          break;
        case 99:
          shift = 166;
          break;
        case 100:
          shift = 130;
          break;
        case 101:
          shift = 240;
          break;
        case 102:
          shift = 231;
          break;
        case 103:
          shift = 170;
          break;
        case 104:
          shift = 144;
          break;
        case 105:
          shift = 226;
          break;
        case 106:
          shift = 203;
          break;
        case 107:
          shift = 168;
          break;
        case 108:
          shift = 167;
          break;
        case 109:
          shift = 224;
          break;
        case 110:
          shift = 24;
          break;
        case 111:
          shift = 228;
          break;
        case 112:
          shift = 208;
          break;
        case 113:
          shift = 218;
          break;
        case 114:
          shift = 239;
          break;
        case 115:
          shift = 198;
          break;
        case 116:
          shift = 178;
          break;
        case 117:
          shift = 132;
          break;
        case 118:
          shift = 150;
          break;
        case 119:
          shift = 214;
          break;
        case 120:
          shift = 25;
          break;
        case 121:
          shift = 243;
          break;
        case 122:
          shift = 143;
          break;
        case 123:
          shift = 86;
          break;
        case 124:
          shift = 184;
          break;
        case 125:
          shift = 192;
          break;
        case 126:
          shift = 217;
          break;
        case 127:
          shift = 233;
          break;
        case 128:
          shift = 128;
          break;
        case 129:
          shift = 90;
          break;
        case 130:
          shift = 14;
          break;
        case 131:
          shift = 106;
          break;
        case 132:
          shift = 114;
          break;
        case 133:
          shift = 13;
          break;
        case 134:
          shift = 152;
          break;
        case 135:
          shift = 87;
          break;
        case 136:
          shift = 183;
          break;
        case 137:
          shift = 95;
          break;
        case 138:
          shift = 188;
          break;
        case 139:
          shift = 53;
          break;
        case 140:
          shift = 230;
          break;
        case 141:
          shift = 245;
          break;
        case 142:
          shift = 101;
          break;
        case 143:
          shift = 83;
          break;
        case 144:
          shift = 8;
          break;
        case 145:
          shift = 78;
          break;
        case 146:
          shift = 12;
          break;
        case 147:
          shift = 197;
          break;
        case 148:
          shift = 222;
          break;
        case 149:
          shift = 40;
          break;
        case 150:
          shift = 171;
          break;
        case 151:
          shift = 38;
          break;
        case 152:
          shift = 250;
          break;
        case 153:
          shift = 39;
          break;
        case 154:
          shift = 65;
          break;
        case 155:
          shift = 195;
          break;
        case 156:
          shift = 201;
          break;
        case 157:
          shift = 93;
          break;
        case 158:
          shift = 157;
          break;
        case 159:
          shift = 202;
          break;
        case 160:
          shift = 48;
          break;
        case 161:
          shift = 254;
          break;
        case 162:
          shift = 140;
          break;
        case 163:
          shift = 154;
          break;
        case 164:
          shift = 126;
          break;
        case 165:
          shift = 238;
          break;
        case 166:
          shift = 20;
          break;
        case 167:
          shift = 155;
          break;
        case 168:
          shift = 142;
          break;
        case 169:
          shift = 177;
          break;
        case 170:
          shift = 5;
          break;
        case 171:
          shift = 193;
          break;
        case 172:
          shift = 49;
          break;
        case 173:
          shift = 41;
          break;
        case 174:
          shift = 107;
          break;
        case 175:
          shift = 139;
          break;
        case 176:
          shift = 59;
          break;
        case 177:
          shift = 190;
          break;
        case 178:
          shift = 27;
          break;
        case 179:
          shift = 235;
          break;
        case 180:
          shift = 249;
          break;
        case 181:
          shift = 42;
          break;
        case 182:
          shift = 44;
          break;
        case 183:
          shift = 234;
          break;
        case 184:
          shift = 185;
          break;
        case 185:
          shift = 77;
          break;
        case 186:
          shift = 215;
          break;
        case 187:
          shift = 16;
          break;
        case 188:
          shift = 204;
          break;
        case 189:
          shift = 100;
          break;
        case 190:
          shift = 1;
          break;
        case 191:
          shift = 72;
          break;
        case 192:
          shift = 34;
          break;
        case 193:
          shift = 30;
          break;
        case 194:
          shift = 96;
          break;
        case 195:
          shift = 173;
          break;
        case 196:
          shift = 151;
          break;
        case 197:
          shift = 223;
          break;
        case 198:
          shift = 18;
          break;
        case 199:
          shift = 174;
          break;
        case 200:
          shift = 147;
          break;
        case 201:
          shift = 123;
          break;
        case 202:
          shift = 212;
          break;
        case 203:
          shift = 251;
          break;
        case 204:
          shift = 111;
          break;
        case 205:
          shift = 115;
          break;
        case 206:
          shift = 98;
          break;
        case 207:
          shift = 121;
          break;
        case 208:
          shift = 158;
          break;
        case 209:
          shift = 0;
          break;
        case 210:
          shift = 145;
          break;
        case 211:
          shift = 113;
          break;
        case 212:
          shift = 182;
          break;
        case 213:
          shift = 236;
          break;
        case 214:
          shift = 62;
          break;
        case 215:
          shift = 91;
          break;
        case 216:
          shift = 112;
          break;
        case 217:
          shift = 127;
          break;
        case 218:
          shift = 181;
          break;
        case 219:
          shift = 252;
          break;
        case 220:
          shift = 131;
          break;
        case 221:
          shift = 23;
          break;
        case 222:
          shift = 108;
          break;
        case 223:
          shift = 247;
          break;
        case 224:
          shift = 103;
          break;
        case 225:
          shift = 172;
          break;
        case 226:
          shift = 46;
          break;
        case 227:
          shift = 191;
          break;
        case 228:
          shift = 68;
          break;
        case 229:
          shift = 129;
          break;
        case 230:
          shift = 70;
          break;
        case 231:
          shift = 75;
          break;
        case 232:
          shift = 161;
          break;
        case 233:
          shift = 97;
          break;
        case 234:
          shift = 199;
          break;
        case 235:
          shift = 66;
          break;
        case 236:
          shift = 76;
          break;
        case 237:
          shift = 47;
          break;
        case 238:
          shift = 54;
          break;
        case 239:
          shift = 120;
          break;
        case 240:
          shift = 134;
          break;
        case 241:
          shift = 232;
          break;
        case 242:
          shift = 50;
          break;
        case 243:
          shift = 29;
          break;
        case 244:
          shift = 180;
          break;
        case 245:
          shift = 241;
          break;
        case 246:
          shift = 164;
          break;
        case 247:
          shift = 119;
          break;
        case 248:
          shift = 105;
          break;
        case 249:
          shift = 71;
          break;
        case 250:
          shift = 88;
          break;
        case 251:
          shift = 37;
          break;
        case 252:
          shift = 58;
          break;
        case 253:
          shift = 253;
          break;
        case 254:
          shift = 56;
          break;
        default:
          shift = 6;
          break;
      }
      int mixed = seedB ^ seedC;
      int keyByte1 = (mixed & 0xff) - shift;
      if (keyByte1 < 0) {
        keyByte1 += 256;
      }
      int keyByte2 = ((mixed & 0xffff) >>> 8) - shift;
      if (keyByte2 < 0) {
        keyByte2 += 256;
      }
      for (int n = 0; n < chars.length; n++) {
        char current = chars[n];
        if (n % 2 == 0) {
          chars[n] = (char) (current ^ keyByte1);
          keyByte1 = ((keyByte1 >>> 3 | keyByte1 << 5) ^ chars[n]) & 0xff;
        } else {
          chars[n] = (char) (current ^ keyByte2);
          keyByte2 = ((keyByte2 >>> 3 | keyByte2 << 5) ^ chars[n]) & 0xff;
        }
      }
      c[index] = new String(chars).intern();
    }
    return c[index];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
