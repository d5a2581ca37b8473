package com.intellij.ide.U.F.U;

import com.intellij.ide.U.F.JJ;
import com.jetbrains.codeWithMe.model.w;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Fields and methods are reached through w lookups keyed by encoded ids.
public abstract class P extends Y {
  @NotNull
  protected final com.intellij.ide.U.C r;
  protected final com.intellij.ide.U.F.a F;

  private boolean H;
  private static final String[] strings;
  private static final String[] internedStrings;

  static {
    String[] decoded = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = ""
            .length();
    char chunkLength = '>';
    int offset = -1;
    chunks:
    while (true) {
      int salt = 68;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int position = 0;
        int limit = chars.length;
        int decoding;
        if (limit <= 1) {
          decoding = 0;
        } else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            if (limit <= position) {
              String value = new String(chars).intern();
              switch (currentMode) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  strings = decoded;
                  internedStrings = new String[14];
                  break chunks;
                default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue chunks;
                  }
                  packed = "";
                  packedLength = ""
                          .length();
                  chunkLength = '\u0007';
                  offset = -1;
                  break;
              }
              salt = 75;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              mode = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int xorSalt = salt;
          char[] target = chars;
          int index = position;
          while (true) {
            char current = target[index];
            int mask;
            switch (position % 7) {
              case 0:
                mask = 5;
                break;
              case 1:
                mask = 118;
                break;
              case 2:
                mask = 5;
                break;
              case 3:
                mask = 54;
                break;
              case 4:
                mask = 51;
                break;
              case 5:
                mask = 115;
                break;
              default:
                mask = 86;
                break;
            }
            target[index] = (char) (current ^ (xorSalt ^ mask));
            position++;
            if (salt != 0) {
              decoding = 1;
              break;
            }
            xorSalt = salt;
            target = chars;
            index = salt;
          }
        }
      }
    }
  }

  protected P(@NotNull long key,
              @NotNull com.intellij.ide.U.C owner_,
              @NotNull com.intellij.ide.U.f context_,
              @NotNull com.intellij.ide.U.F.a settings_,
              @NotNull JJ licenseContext_) {
    long superKey = key ^ 0x114513ed14d1L;
    long resetKey = key ^ 0x2b62d946155cL;
    long assignKey = key ^ 0x238eed86397eL;
    long combineKey = key ^ 0x6297e93a93c0L;
    long adviseKey = key ^ 0x5b06438b69f1L;
    long deriveKey = key ^ 0x399e5e117169L;
    if (owner_ == null) {
      w(0);
    }

    if (context_ == null) {
      w(1);
    }

    if (settings_ == null) {
      w(2);
    }

    if (licenseContext_ == null) {
      w(3);
    }

    super(licenseContext_, superKey);
    try {
      this.r = owner_;
      F = settings_;
      Object[] args = w.a(w.c(4365739428075414422L, key).get(null), null, resetKey);
      Method method = w.d(4366819596635506005L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4354152916459477192L, key).get(null), null, resetKey);
      method = w.d(4366819596635506005L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4364470168417767768L, key).get(null), null, assignKey);
      method = w.d(4382485082420348825L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4368171087897181103L, key).get(null), combineKey,
              w.c(4354152916459477192L, key).get(null),
              w.c(4365739428075414422L, key).get(null),
              (BiFunction<I, I, I>) (previous, next) -> {
        try {
          long lambdaKey = 128706514302931L;
          boolean bypass = J1.J();
          I result;
          resolved:
          {
            IllegalArgumentException error;
            try {
              result = next;
              if (bypass) {
                return result;
              }
              if (result == null) {
                break resolved;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException inner) {
                error = inner;
                throw passThrough(error);
              }
            }
            try {
              w.c(-5485192583061343827L, lambdaKey).setBoolean(this, true);
              return next;
            } catch (IllegalArgumentException e) {
              error = e;
            }
            throw passThrough(error);
          }
          w.c(-5485192583061343827L, lambdaKey).setBoolean(this, false);
          result = previous;
          return result;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      });
      method = w.d(4356336286382246746L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4368171087897181103L, key).get(null), adviseKey, (Consumer<I>) value -> {
        try {
          long lambdaKey = 115951609772678L;
          long callKey = lambdaKey ^ 0x4457de9ed13bL;
          J1 status;
          selected:
          {
            fallback:
            {
              IllegalArgumentException error;
              try {
                if (value != null) {
                  return;
                }
                if (!w.c(-92972420090610440L, lambdaKey).getBoolean(this)) {
                  break fallback;
                }
              } catch (IllegalArgumentException e) {
                try {
                  throw passThrough(e);
                } catch (IllegalArgumentException inner) {
                  error = inner;
                  throw passThrough(error);
                }
              }
              try {
                status = (J1) w.c(-508528714477017103L, lambdaKey).get(null);
                break selected;
              } catch (IllegalArgumentException e) {
                error = e;
              }
              throw passThrough(error);
            }
            status = (J1) w.c(-573540212717347665L, lambdaKey).get(null);
          }
          Object[] callArgs = w.a(status, null, callKey);
          Method callMethod = w.d(-505141495885184718L, lambdaKey);
          try {
            callMethod.invoke(this, callArgs);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      });
      method = w.d(4371239550883996808L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4363638075797641829L, key).get(null), w.c(4367117805068313170L, key).get(null),
              (Function<com.intellij.ide.U.f, b>) this::J, deriveKey);
      method = w.d(4355781055588221419L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4367159512917679736L, key).get(null), null, assignKey);
      method = w.d(4382485082420348825L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4363638075797641829L, key).get(null), adviseKey, (Consumer<b>) handler -> {
        try {
          long lambdaKey = 57085560324308L;
          long checkKey = lambdaKey ^ 0x1f6f95f28908L;
          long getKey = lambdaKey ^ 0x27743edcf394L;
          long resetCallKey = lambdaKey ^ 0x1625b857874bL;
          boolean bypass = J1.U();
          Object target;
          evaluated:
          {
            IllegalArgumentException error;
            try {
              target = handler;
              if (!bypass) {
                break evaluated;
              }
              Object[] callArgs = w.a(checkKey);
              Method callMethod = w.d(-9032596783283775964L, lambdaKey);
              Object receiver = target;
              boolean done;
              try {
                done = (Boolean) callMethod.invoke(receiver, callArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (done) {
                return;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException inner) {
                error = inner;
                throw passThrough(error);
              }
            }
            try {
              Object[] callArgs = w.a(getKey);
              Method callMethod = w.d(-9033033441896980803L, lambdaKey);
              try {
                target = callMethod.invoke(handler, callArgs);
                break evaluated;
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (IllegalArgumentException e) {
              error = e;
            }
            throw passThrough(error);
          }
          try {
            if (target != null) {
              Object[] callArgs = w.a(w.c(-9030155017398738867L, lambdaKey).get(null), null, resetCallKey);
              Method callMethod = w.d(-9014936114895734356L, lambdaKey);
              try {
                callMethod.invoke(this, callArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return;
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      });
      method = w.d(4371239550883996808L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4401502207673782996L, key).get(null), w.c(4367159512917679736L, key).get(null),
              (Function<com.intellij.J.H.U, Runnable>) result -> {
        long lambdaKey = 98584292388983L;
        try {
          return result != null ? (() -> {
            try {
              long runKey = 132159503981257L;
              Object[] callArgs = w.a(runKey ^ 0x5f809ef4fadeL);
              Method callMethod = w.d(-2378736959554843918L, runKey);
              try {
                callMethod.invoke(this, callArgs);
                return;
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable undeclared) {
              throw rethrow(undeclared);
            }
          }) : null;
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
      }, deriveKey);
      method = w.d(4355781055588221419L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4367117805068313170L, key).get(null), context_, assignKey);
      method = w.d(4382485082420348825L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      args = w.a(w.c(4357457210552850836L, key).get(null), w.c(4367117805068313170L, key).get(null),
              (Function<com.intellij.ide.U.f, String>) context -> {
        try {
          long lambdaKey = 8188023513918L;
          Object[] callArgs = w.a(context, settings_, lambdaKey ^ 0x24c1fc4b8b10L);
          Method callMethod = w.d(-6410267640705131418L, lambdaKey);
          try {
            return (String) callMethod.invoke(null, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }, deriveKey);
      method = w.d(4355781055588221419L, key);
      try {
        method.invoke(this, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  protected final b<com.intellij.J.H.U> J(@NotNull com.intellij.ide.U.f context_) {
    try {
      long key = 27700395806300L;
      long lookupKey = key ^ 0x6c5ddc4aa973L;
      boolean bypass = J1.J();
      com.intellij.ide.U.f checked;
      resolved:
      {
        notNull:
        {
          IllegalArgumentException error;
          try {
            checked = context_;
            if (bypass) {
              break resolved;
            }
            if (checked != null) {
              break notNull;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException inner) {
              error = inner;
              throw passThrough(error);
            }
          }
          try {
            Object[] args = w.a(4);
            Method method = w.d(-8471381590489456784L, key);
            try {
              method.invoke(null, args);
              break notNull;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            error = e;
          }
          throw passThrough(error);
        }
        checked = context_;
      }
      Object[] args = w.a(lookupKey, checked, w.c(-8346077147935863927L, key).get(this));
      Method method = w.d(-8242627237647248650L, key);
      Object value;
      try {
        value = method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] wrapArgs = w.a(value);
      Method wrapMethod = w.d(-8345974644443393065L, key);
      try {
        return (b) wrapMethod.invoke(null, wrapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Nullable
  public static com.intellij.J.H.U J(@NotNull long key, @NotNull com.intellij.ide.U.f context_,
                                     @NotNull com.intellij.ide.U.F.a settings_) {
    try {
      long packedKey = key ^ 0x43030a5b455eL;
      int high = (int) (packedKey >>> 48);
      int middle = (int) (packedKey << 16 >>> 48);
      int low = (int) (packedKey << 32 >>> 32);
      boolean bypass = J1.J();
      try {
        if (context_ == null) {
          Object[] args = w.a(5);
          Method method = w.d(2530168732229907971L, key);
          try {
            method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      Object value;
      resolved:
      {
        notNull:
        {
          IllegalArgumentException error;
          try {
            value = settings_;
            if (bypass) {
              break resolved;
            }
            if (value != null) {
              break notNull;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException inner) {
              error = inner;
              throw passThrough(error);
            }
          }
          try {
            Object[] args = w.a(6);
            Method method = w.d(2530168732229907971L, key);
            try {
              method.invoke(null, args);
              break notNull;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            error = e;
          }
          throw passThrough(error);
        }
        Object[] args = w.a(context_, (short) high, (short) middle, low);
        Method method = w.d(2681079101177373352L, key);
        Object found;
        try {
          found = method.invoke(settings_, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] wrapArgs = w.a(found);
        Method wrapMethod = w.d(2699916473962805903L, key);
        Object wrapped;
        try {
          wrapped = wrapMethod.invoke(null, wrapArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] mapArgs = w.a((Function<com.intellij.ide.U.B, com.intellij.J.H.U>) item -> {
          try {
            long lambdaKey = 81056294937210L;
            Object[] callArgs = w.a(lambdaKey ^ 0x19cb7368fa0L);
            Method callMethod = w.d(-6701264314624538122L, lambdaKey);
            try {
              return (com.intellij.J.H.U) callMethod.invoke(item, callArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable undeclared) {
            throw rethrow(undeclared);
          }
        });
        Method mapMethod = w.d(2700147110307444070L, key);
        Object mapped;
        try {
          mapped = mapMethod.invoke(wrapped, mapArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] defaultArgs = w.a(null);
        Method defaultMethod = w.d(2610756355000828263L, key);
        try {
          value = defaultMethod.invoke(mapped, defaultArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return (com.intellij.J.H.U) value;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  protected static String J(com.intellij.ide.U.f context_, @NotNull com.intellij.ide.U.F.a settings_, long key) {
    try {
      boolean bypass = J1.J();
      Object value;
      InvocationTargetException failure;
      resolved:
      {
        named:
        {
          notNull:
          {
            IllegalArgumentException error;
            try {
              value = settings_;
              if (key <= 0L) {
                break resolved;
              }
              if (bypass) {
                break named;
              }
              if (value != null) {
                break notNull;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException inner) {
                error = inner;
                throw passThrough(error);
              }
            }
            try {
              Object[] args = w.a(7);
              Method method = w.d(3178874834069698818L, key);
              try {
                method.invoke(null, args);
                break notNull;
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (IllegalArgumentException e) {
              error = e;
            }
            throw passThrough(error);
          }
          value = settings_;
        }
        Object[] args = w.a(context_);
        Method method = w.d(3034435384875039057L, key);
        Object receiver = value;
        try {
          value = method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
          failure = e;
          throw failure.getTargetException();
        }
      }
      try {
        if (false) {
          throw (InvocationTargetException) null;
        }
        return (String) value;
      } catch (InvocationTargetException e) {
        failure = e;
      }
      throw failure.getTargetException();
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  private void G(long key) {
    try {
      long readKey = key ^ 0x2c9f80fe17f3L;
      long writeKey = key ^ 0x27caa612788L;
      Object target = w.c(2483981792654034067L, key).get(null);
      Object[] args = w.a(w.c(2480750579090587790L, key).get(null), readKey);
      Method method = w.d(2474830728992457477L, key);
      Object current;
      try {
        current = method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] wrapArgs = w.a((com.intellij.J.H.U) current);
      Method wrapMethod = w.d(2478698075295939996L, key);
      Object wrapped;
      try {
        wrapped = wrapMethod.invoke(null, wrapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] setArgs = w.a(target, wrapped, writeKey);
      Method setMethod = w.d(2461101768255871343L, key);
      try {
        setMethod.invoke(this, setArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] clearArgs = w.a(w.c(2480750579090587790L, key).get(null), null, writeKey);
      Method clearMethod = w.d(2461101768255871343L, key);
      try {
        clearMethod.invoke(this, clearArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  boolean k_4(long key) {
    try {
      long readKey = key ^ 0x3b3fa5f34d1fL;
      long ownerKey = key ^ 0x23226a76d50fL;
      Object[] args = w.a(w.c(8683266443611678280L, key).get(null), readKey);
      Method method = w.d(8697659036329073129L, key);
      Object value;
      try {
        value = method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      com.intellij.ide.U.f current = (com.intellij.ide.U.f) value;
      Object holder = w.c(8686298189172047662L, key).get(this);
      Object[] ownerArgs = w.a(ownerKey);
      Method ownerMethod = w.d(8710594857687763793L, key);
      com.intellij.ide.U.f expected;
      try {
        expected = (com.intellij.ide.U.f) ownerMethod.invoke(holder, ownerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return current.equals(expected);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public boolean U_3(long key) {
    try {
      long readyKey = key ^ 0x213c05985c10L;
      boolean bypass = J1.U();
      boolean ready;
      boolean bypassed;
      IllegalArgumentException failure;
      evaluated:
      {
        checked:
        {
          IllegalArgumentException error;
          try {
            Object[] args = w.a(readyKey);
            Method method = w.d(2637499332136032322L, key);
            try {
              ready = (Boolean) method.invoke(this, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            bypassed = bypass;
            if (key < 0L) {
              break evaluated;
            }
            if (!bypassed) {
              break checked;
            }
            if (!ready) {
              ready = false;
              return ready;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException inner) {
              error = inner;
              throw passThrough(error);
            }
          }
          try {
            Object holder = w.c(2637570597975897334L, key).get(this);
            Object[] args = w.d();
            Method method = w.d(2632714119052795542L, key);
            try {
              ready = (Boolean) method.invoke(holder, args);
              break checked;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            error = e;
          }
          throw passThrough(error);
        }
        try {
          bypassed = bypass;
        } catch (IllegalArgumentException e) {
          failure = e;
          throw passThrough(failure);
        }
      }
      try {
        if (!bypassed) {
          return ready;
        }
        if (!ready) {
          ready = false;
          return ready;
        }
        return true;
      } catch (IllegalArgumentException e) {
        failure = e;
      }
      throw passThrough(failure);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  void J(@NotNull com.intellij.ide.U.k.w event, long key) {
    try {
      long readyKey = key ^ 0x608de3baf43cL;
      long dispatchKey = key ^ 0x75516cd68958L;
      boolean bypass = J1.U();
      try {
        if (event == null) {
          Object[] args = w.a(8);
          Method method = w.d(-8433884215029948437L, key);
          try {
            method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      P target;
      ready:
      {
        IllegalArgumentException error;
        try {
          target = this;
          if (key <= 0L) {
            return;
          }
          if (!bypass) {
            break ready;
          }
          Object[] args = w.a(readyKey);
          Method method = w.d(-8307445750587002770L, key);
          P receiver = target;
          boolean isReady;
          try {
            isReady = (Boolean) method.invoke(receiver, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!isReady) {
            return;
          }
        } catch (IllegalArgumentException e) {
          try {
            throw passThrough(e);
          } catch (IllegalArgumentException inner) {
            error = inner;
            throw passThrough(error);
          }
        }
        try {
          target = this;
          break ready;
        } catch (IllegalArgumentException e) {
          error = e;
        }
        throw passThrough(error);
      }
      Object[] args = w.a(w.c(-8312802213784700710L, key).get(null), event, dispatchKey);
      Method method = w.d(-8288910122280962113L, key);
      P receiver = target;
      try {
        method.invoke(receiver, args);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  private static void w(int index) {
    long key = 115565577763168L;
    boolean bypass = J1.J();

    String format;
    Object[] args;
    try {
      format = decodeString2(892717770 - 7047, -892717770 - -12600, (int) key);
      args = new Object[3];
      if (!bypass) {
        switch (index) {
          case 1:
            args[0] = decodeString2(892717770 - 7049, -892717770 - -17373, (int) key);
            break;
          case 2:
            args[0] = decodeString2(892717770 - 7050, 892717770 + 9367, (int) key);
            break;
          case 3:
            args[0] = decodeString2(892717770 - 7043, 892717770 + 801, (int) key);
            break;
          case 4:
          case 5:
            args[0] = decodeString2(892717770 - 7044, 892717770 - 10388, (int) key);
            break;
          case 6:
          case 7:
            args[0] = decodeString2(892717770 - 7045, 892717770 + 1720, (int) key);
            break;
          case 8:
            args[0] = decodeString2(892717770 - 7046, 892717770 - 285, (int) key);
            break;
          default:
            args[0] = decodeString2(892717770 - 7048, 892717770 - 660, (int) key);
            break;
        }
      }
    } catch (IllegalArgumentException e) {
      throw passThrough(e);
    }

    try {
      args[1] = decodeString2(892717770 - 7039, 892717770 + 9361, (int) key);
      if (!bypass) {
        switch (index) {
          case 4:
            args[2] = decodeString2(892717770 - 7041, 892717770 + 2740, (int) key);
            break;
          case 5:
          case 6:
            args[2] = decodeString2(892717770 - 7042, 892717770 - 16908, (int) key);
            break;
          case 7:
            args[2] = decodeString2(892717770 - 7035, 892717770 - 3737, (int) key);
            break;
          case 8:
            args[2] = decodeString2(892717770 - 7036, -892717770 - -6788, (int) key);
            break;
          default:
            args[2] = decodeString2(892717770 - 7040, -892717770 - -16921, (int) key);
            break;
        }
      }
    } catch (IllegalArgumentException e) {
      throw passThrough(e);
    }

    String message = String.format(format, args);
    throw new IllegalArgumentException(message);
  }

  private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
    return exception;
  }

  private static String decodeString2(int key, int key2, int key3) {
    int slot = (key ^ key3 ^ 0x5623) & 0xffff;
    if (internedStrings[slot] == null) {
      char[] array = strings[slot].toCharArray();
      int index = 54;
      switch (array[0] & 255) {
        case 0:
          index = 33;
          break;
        case 1:
          index = 172;
          break;
        case 2:
          index = 193;
          break;
        case 3:
          index = 71;
          break;
        case 4:
          index = 196;
          break;
        case 5:
          index = 195;
          break;
        case 6:
          index = 115;
          break;
        case 7:
          index = 227;
          break;
        case 8:
          index = 168;
          break;
        case 9:
          index = 101;
          break;
        case 10:
          index = 155;
          break;
        case 11:
          index = 225;
          break;
        case 12:
          index = 139;
          break;
        case 13:
          index = 230;
          break;
        case 14:
          index = 241;
          break;
        case 15:
          index = 50;
          break;
        case 16:
          index = 136;
          break;
        case 17:
          index = 94;
          break;
        case 18:
          index = 1;
          break;
        case 19:
          index = 140;
          break;
        case 20:
          index = 11;
          break;
        case 21:
          index = 166;
          break;
        case 22:
          index = 173;
          break;
        case 23:
          index = 104;
          break;
        case 24:
          index = 49;
          break;
        case 25:
          index = 126;
          break;
        case 26:
          index = 156;
          break;
        case 27:
          index = 51;
          break;
        case 28:
          index = 62;
          break;
        case 29:
          index = 164;
          break;
        case 30:
          index = 47;
          break;
        case 31:
          index = 111;
          break;
        case 32:
          index = 106;
          break;
        case 33:
          index = 182;
          break;
        case 34:
          index = 88;
          break;
        case 35:
          index = 187;
          break;
        case 36:
          index = 57;
          break;
        case 37:
          index = 177;
          break;
        case 38:
          index = 217;
          break;
        case 39:
          index = 127;
          break;
        case 40:
          index = 153;
          break;
        case 41:
          index = 132;
          break;
        case 42:
          index = 68;
          break;
        case 43:
          index = 18;
          break;
        case 44:
          index = 131;
          break;
        case 45:
          index = 228;
          break;
        case 46:
          index = 248;
          break;
        case 47:
          index = 19;
          break;
        case 48:
          index = 37;
          break;
        case 49:
          index = 110;
          break;
        case 50:
          index = 70;
          break;
        case 51:
          index = 67;
          break;
        case 52:
          index = 181;
          break;
        case 53:
          index = 214;
          break;
        case 54:
          index = 198;
          break;
        case 55:
          index = 61;
          break;
        case 56:
          index = 69;
          break;
        case 57:
          index = 42;
          break;
        case 58:
          index = 239;
          break;
        case 59:
          index = 234;
          break;
        case 60:
          index = 191;
          break;
        case 61:
          index = 81;
          break;
        case 62:
          index = 58;
          break;
        case 63:
          index = 10;
          break;
        case 64:
          index = 211;
          break;
        case 65:
          index = 184;
          break;
        case 66:
          index = 59;
          break;
        case 67:
          index = 100;
          break;
        case 68:
          index = 17;
          break;
        case 69:
          index = 157;
          break;
        case 70:
          index = 98;
          break;
        case 71:
          index = 8;
          break;
        case 72:
          index = 0;
          break;
        case 73:
          index = 108;
          break;
        case 74:
          index = 233;
          break;
        case 75:
          index = 36;
          break;
        case 76:
          index = 219;
          break;
        case 77:
          index = 255;
          break;
        case 78:
          index = 26;
          break;
        case 79:
          index = 221;
          break;
        case 80:
          index = 64;
          break;
        case 81:
          index = 192;
          break;
        case 82:
          index = 171;
          break;
        case 83:
          index = 25;
          break;
        case 84:
          index = 167;
          break;
        case 85:
          index = 82;
          break;
        case 86:
          index = 52;
          break;
        case 87:
          index = 200;
          break;
        case 88:
          index = 30;
          break;
        case 89:
          index = 6;
          break;
        case 90:
          index = 2;
          break;
        case 91:
          index = 159;
          break;
        case 92:
          index = 186;
          break;
        case 93:
          index = 253;
          break;
        case 94:
          index = 144;
          break;
        case 95:
          index = 232;
          break;
        case 96:
          index = 151;
          break;
        case 97:
          index = 189;
          break;
        case 98:
          index = 185;
          break;
        case 99:
          index = 12;
          break;
        case 100:
          index = 146;
          break;
        case 101:
          index = 254;
          break;
        case 102:
          index = 95;
          break;
        case 103:
          index = 15;
          break;
        case 104:
          index = 48;
          break;
        case 105:
          index = 162;
          break;
        case 106:
          index = 142;
          break;
        case 107:
          index = 244;
          break;
        case 108:
          index = 218;
          break;
        case 109:
          index = 16;
          break;
        case 110:
          index = 85;
          break;
        case 111:
          index = 197;
          break;
        case 112:
          index = 231;
          break;
        case 113:
          index = 238;
          break;
        case 114:
          index = 20;
          break;
        case 115:
          index = 74;
          break;
        case 116:
          index = 209;
          break;
        case 117:
          index = 188;
          break;
        case 118:
          index = 56;
          break;
        case 119:
          index = 201;
          break;
        case 120:
          index = 206;
          break;
        case 121:
          index = 194;
          break;
        case 122:
          index = 83;
          break;
        case 123:
          index = 40;
          break;
        case 124:
          index = 113;
          break;
        case 125:
          index = 246;
          break;
        case 126:
          index = 24;
          break;
        case 127:
          index = 103;
          break;
        case 128:
          index = 174;
          break;
        case 129:
          index = 120;
          break;
        case 130:
          index = 129;
          break;
        case 131:
          index = 152;
          break;
        case 132:
          index = 7;
          break;
        case 133:
          index = 128;
          break;
        case 134:
          index = 237;
          break;
        case 135:
          index = 39;
          break;
        case 136:
          index = 87;
          break;
        case 137:
          index = 212;
          break;
        case 138:
          index = 84;
          break;
        case 139:
          index = 243;
          break;
        case 140:
          index = 21;
          break;
        case 141:
          index = 66;
          break;
        case 142:
          index = 32;
          break;
        case 143:
          index = 35;
          break;
        case 144:
          index = 79;
          break;
        case 145:
          index = 169;
          break;
        case 146:
          index = 9;
          break;
        case 147:
          index = 44;
          break;
        case 148:
          index = 220;
          break;
        case 149:
          index = 210;
          break;
        case 150:
          index = 251;
          break;
        case 151:
          index = 175;
          break;
        case 152:
          index = 114;
          break;
        case 153:
          index = 224;
          break;
        case 154:
          index = 90;
          break;
        case 155:
          index = 60;
          break;
        case 156:
          index = 235;
          break;
        case 157:
          index = 148;
          break;
        case 158:
          index = 147;
          break;
        case 159:
          index = 116;
          break;
        case 160:
          index = 45;
          break;
        case 161:
          index = 204;
          break;
        case 162:
          index = 161;
          break;
        case 163:
          index = 34;
          break;
        case 164:
          index = 117;
          break;
        case 165:
          index = 119;
          break;
        case 166:
          index = 226;
          break;
        case 167:
          index = 213;
          break;
        case 168:
          index = 170;
          break;
        case 169:
          index = 112;
          break;
        case 170:
          index = 208;
          break;
        case 171:
          index = 123;
          break;
        case 172:
          index = 41;
          break;
        case 173:
          index = 252;
          break;
        case 174:
          index = 55;
          break;
        case 175:
          index = 223;
          break;
        case 176:
          index = 240;
          break;
        case 177:
          index = 91;
          break;
        case 178:
          index = 124;
          break;
        case 179:
          index = 22;
          break;
        case 180:
          index = 242;
          break;
        case 181:
          index = 125;
          break;
        case 182:
          index = 138;
          break;
        case 183:
          index = 23;
          break;
        case 184:
          index = 122;
          break;
        case 185:
          index = 158;
          break;
        case 186:
          index = 89;
          break;
        case 187:
          index = 28;
          break;
        case 188:
          index = 145;
          break;
        case 189:
          index = 107;
          break;
        case 190:
          index = 93;
          break;
        case 191:
          index = 199;
          break;
        case 192:
          index = 133;
          break;
        case 193:
          index = 150;
          break;
        case 194:
          index = 118;
          break;
        case 195:
          index = 5;
          break;
        case 196:
          index = 245;
          break;
        case 197:
          index = 247;
          break;
        case 198:
          index = 72;
          break;
        case 199:
          index = 86;
          break;
        case 200:
          index = 31;
          break;
        case 201:
          index = 27;
          break;
        case 202:
          index = 97;
          break;
        case 203:
          index = 216;
          break;
        case 204:
          index = 180;
          break;
        case 205:
          index = 130;
          break;
        case 206:
          index = 250;
          break;
        case 207:
          index = 29;
          break;
        case 208:
          index = 163;
          break;
        case 209:
          index = 236;
          break;
        case 210:
          index = 99;
          break;
        case 211:
          index = 96;
          break;
        case 212:
          index = 102;
          break;
        case 213:
          index = 14;
          break;
        case 214:
          index = 63;
          break;
        case 215:
          index = 215;
          break;
        case 216:
          index = 134;
          break;
        case 217:
          index = 222;
          break;
        case 218:
          index = 160;
          break;
        case 219:
          index = 43;
          break;
        case 220:
          index = 149;
          break;
        case 221:
          index = 105;
          break;
        case 222:
          index = 38;
          break;
        case 223:
          index = 183;
          break;
        case 224:
          index = 178;
          break;
        case 225:
          index = 53;
          break;
        case 226:
          index = 165;
          break;
        case 227:
          index = 203;
          break;
        case 228:
          index = 109;
          break;
        case 229:
          index = 121;
          break;
        case 230:
          index = 154;
          break;
        case 231:
          index = 205;
          break;
        case 232:
          index = 137;
          break;
        case 233:
          index = 78;
          break;
        case 234:
          index = 176;
          break;
        case 235:
          index = 76;
          break;
        case 236:
          index = 143;
          break;
        case 237:
          index = 13;
          break;
        case 238:
          index = 179;
          break;
        case 239:
          index = 207;
          break;
        case 240:
          index = 46;
          break;
        case 241:
          index = 73;
          break;
        case 242:
          index = 77;
          break;
        case 243:
          index = 4;
          break;
        case 244:
          index = 75;
          break;
        case 245:
          index = 229;
          break;
        case 246:
          index = 190;
          break;
        case 247:
          index = 3;
          break;
        case 248:
          index = 80;
          break;
        case 249:
          index = 202;
          break;
        case 250:
          index = 135;
          break;
        case 251:
          index = 249;
          break;
        case 252:
          index = 65;
          break;
        case 253:
          index = 141;
          break;
        case 254:
          index = 92;
          break;
      }

      int mixed;
      int key4 = ((mixed = key2 ^ key3) & 255) - index;
      if (key4 < 0) {
        key4 += 256;
      }

      int key5 = ((mixed & 0xffff) >>> 8) - index;
      if (key5 < 0) {
        key5 += 256;
      }

      for (int position = 0; position < array.length; ++position) {
        if (position % 2 == 0) {
          array[position] = (char) (array[position] ^ key4);
          key4 = ((key4 >>> 3 | key4 << 5) ^ array[position]) & 255;
        } else {
          array[position] = (char) (array[position] ^ key5);
          key5 = ((key5 >>> 3 | key5 << 5) ^ array[position]) & 255;
        }
      }

      internedStrings[slot] = new String(array).intern();
    }

    return internedStrings[slot];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
