package com.intellij.ide.U.J;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.codeWithMe.model.w;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Us {
  @NotNull
  private final com.intellij.ide.U.g k;
  @NotNull
  private final Collection<com.intellij.ide.U.H<?>> J;
  @Nullable
  private volatile com.intellij.ide.U.H<?> U;
  final U6 this$0;
  private static final String[] a;
  private static final String[] b;

  static {
    // Unpacks two length-prefixed string tables, XOR-decoding every chunk.
    String[] decoded = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    int mask = 66;
    boolean lastTable = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        switch (index % 7) {
          case 0:
            salt = 25;
            break;
          case 1:
            salt = 62;
            break;
          case 2:
            salt = 13;
            break;
          case 3:
            salt = 120;
            break;
          case 4:
            salt = 29;
            break;
          case 5:
            salt = 97;
            break;
          default:
            salt = 76;
        }

        chars[index] = (char)(chars[index] ^ (mask ^ salt));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastTable) {
        a = decoded;
        b = new String[15];
        break;
      }

      packed = "";
      packedLength = "".length();
      chunkLength = '\n';
      position = -1;
      mask = 47;
      lastTable = true;
    }
  }

  // Packs the three key parts into the single long that the reflective lookups expect.
  private static long key(short index, short channel, int version) {
    return (long)index << 48 | (long)channel << 48 >>> 16 | (long)version << 32 >>> 32;
  }

  private static com.intellij.ide.U.g requireClientSession(com.intellij.ide.U.g clientSession) {
    if (clientSession == null) {
      J(0);
    }

    return clientSession;
  }

  private static List defaultHandlers(U6 context,
                                      com.intellij.ide.U.g clientSession,
                                      short sessionId,
                                      short channelId,
                                      int version) {
    long seed = key(sessionId, channelId, version);
    long linkKey = seed ^ 0x661b31d52a55L;
    return List.of(
      new JA(seed ^ 0x748c2b88b2e8L, clientSession, context),
      new JG(context, seed ^ 0x27c575a135d2L, clientSession),
      new Jr((short)(int)(linkKey >>> 48), clientSession, context, (short)(int)(linkKey << 16 >>> 48), (int)(linkKey << 32 >>> 32)),
      new Jf(seed ^ 0x7333263fb0f3L, clientSession)
    );
  }

  Us(@NotNull U6 context,
     short sessionId,
     short channelId,
     int version,
     com.intellij.ide.U.g clientSession) {
    this(context, requireClientSession(clientSession), defaultHandlers(context, clientSession, sessionId, channelId, version), key(sessionId, channelId, version) ^ 0x3de7b89db26L);
  }

  protected Us(@NotNull U6 context,
               @NotNull com.intellij.ide.U.g clientSession,
               Collection messageHandlers,
               long seed) {
    super();
    try {
      long ownerKey = seed ^ 0x4f40bafcbb28L;
      long stateKey = seed ^ 0x7618a9110b6dL;
      long checkKey = seed ^ 0x146b03f7a184L;
      int checkHigh = (int)(checkKey >>> 48);
      int checkMid = (int)(checkKey << 16 >>> 48);
      int checkLow = (int)(checkKey << 32 >>> 32);
      long overrideKey = seed ^ 0x2caabe784c48L;
      int overrideHigh = (int)(overrideKey >>> 48);
      int overrideMid = (int)(overrideKey << 16 >>> 48);
      int overrideLow = (int)(overrideKey << 32 >>> 32);
      int flowFlag = U6.k_3();
      if (clientSession == null) {
        J(1);
      }

      if (messageHandlers == null) {
        J(2);
      }

      this$0 = context;
      this.k = clientSession;
      Object[] ownerArgs = w.a(ownerKey);
      Method ownerGetter = w.d(-6127049483032277566L, seed);
      Object owner;
      try {
        owner = ownerGetter.invoke(clientSession, ownerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] stateArgs = w.a(stateKey);
      Method stateCheck = w.d(-6171231342428392595L, seed);
      boolean enabled;
      try {
        enabled = (Boolean)stateCheck.invoke(owner, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (flowFlag == 0) {
        if (!enabled) {
          Collection source = messageHandlers;
          Object[] streamArgs = w.d();
          Method streamMethod = w.d(-6171183320145955880L, seed);
          Object stream;
          try {
            stream = streamMethod.invoke(source, streamArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] filterArgs = w.a((Predicate<com.intellij.ide.U.H>)Us::U);
          Method filterMethod = w.d(-6171330553018074265L, seed);
          Object filtered;
          try {
            filtered = filterMethod.invoke(stream, filterArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] listArgs = w.d();
          Method listMethod = w.d(-6171100494643436305L, seed);
          try {
            messageHandlers = (List)listMethod.invoke(filtered, listArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        Object[] refreshedOwnerArgs = w.a(ownerKey);
        Method refreshedOwnerGetter = w.d(-6127049483032277566L, seed);
        Object refreshedOwner;
        try {
          refreshedOwner = refreshedOwnerGetter.invoke(clientSession, refreshedOwnerArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] checkArgs = w.a((short)checkHigh, (short)checkMid, checkLow);
        Method checkMethod = w.d(-6171574446276578836L, seed);
        try {
          enabled = (Boolean)checkMethod.invoke(refreshedOwner, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (!enabled) {
        Collection source = messageHandlers;
        Object[] streamArgs = w.d();
        Method streamMethod = w.d(-6171183320145955880L, seed);
        Object stream;
        try {
          stream = streamMethod.invoke(source, streamArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] filterArgs = w.a((Predicate<com.intellij.ide.U.H>)Us::J);
        Method filterMethod = w.d(-6171330553018074265L, seed);
        Object filtered;
        try {
          filtered = filterMethod.invoke(stream, filterArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] listArgs = w.d();
        Method listMethod = w.d(-6171100494643436305L, seed);
        try {
          messageHandlers = (List)listMethod.invoke(filtered, listArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Collection resolved;
      try {
        Object[] sessionArgs = w.a(ownerKey);
        Method sessionGetter = w.d(-6127049483032277566L, seed);
        Object sessionOwner;
        try {
          sessionOwner = sessionGetter.invoke(clientSession, sessionArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] overrideArgs = w.a((short)overrideHigh, (short)overrideMid, sessionOwner, overrideLow);
        Method overrideCheck = w.d(-6171494985302245574L, seed);
        boolean useOverride;
        try {
          useOverride = (Boolean)overrideCheck.invoke(null, overrideArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (useOverride) {
          Object[] overrideListArgs = w.d();
          Method overrideList = w.d(-6183802510832506592L, seed);
          try {
            resolved = (List)overrideList.invoke(null, overrideListArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } else {
          resolved = messageHandlers;
        }
      } catch (IllegalArgumentException e) {
        throw a(e);
      }

      J = resolved;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public com.intellij.ide.U.f J(long seed) {
    try {
      long resultKey = seed ^ 0x7849fa90f731L;
      try {
        Object session = w.c(-1851713179750106185L, seed).get(this);
        Object[] resultArgs = w.a(resultKey);
        Method resultGetter = w.d(-1810042445309509157L, seed);
        com.intellij.ide.U.f result;
        try {
          result = (com.intellij.ide.U.f)resultGetter.invoke(session, resultArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (seed >= 0L && result == null) {
          Object[] errorArgs = w.a(3);
          Method errorReporter = w.d(-1854410194570325974L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return result;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public String U(short index, short channel, int version) {
    try {
      long seed = key(index, channel, version);
      long resultKey = seed ^ 0x4d5a200ff760L;
      long nameKey = seed ^ 0x3a4b7ca0e63aL;
      int nameHigh = (int)(nameKey >>> 48);
      int nameMid = (int)(nameKey << 16 >>> 48);
      int nameLow = (int)(nameKey << 32 >>> 32);
      try {
        Object[] resultArgs = w.a(resultKey);
        Method resultGetter = w.d(1252260564628390525L, seed);
        Object result;
        try {
          result = resultGetter.invoke(this, resultArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] nameArgs = w.a((short)nameHigh, (short)nameMid, nameLow);
        Method nameGetter = w.d(1256613652033187605L, seed);
        String name;
        try {
          name = (String)nameGetter.invoke(result, nameArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (channel > 0 && name == null) {
          Object[] errorArgs = w.a(4);
          Method errorReporter = w.d(1234974324738893642L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return name;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public String J() {
    try {
      long seed = 40764908065869L;
      long resultKey = seed ^ 0x36f45f43b3d9L;
      long titleKey = seed ^ 0x53069dca0475L;
      try {
        Object[] resultArgs = w.a(resultKey);
        Method resultGetter = w.d(6186142651216791236L, seed);
        Object result;
        try {
          result = resultGetter.invoke(this, resultArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] titleArgs = w.a(titleKey);
        Method titleGetter = w.d(6141101828393836708L, seed);
        String title;
        try {
          title = (String)titleGetter.invoke(result, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (title == null) {
          Object[] errorArgs = w.a(5);
          Method errorReporter = w.d(6168516643845989363L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return title;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public Date J(short index, short channel, int version) {
    try {
      long seed = key(index, channel, version);
      long resultKey = seed ^ 0x7f2f6520221bL;
      long timestampKey = seed ^ 0x1afed3563baeL;
      try {
        Object[] resultArgs = w.a(resultKey);
        Method resultGetter = w.d(1293860515815360017L, seed);
        Object result;
        try {
          result = resultGetter.invoke(this, resultArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] timestampArgs = w.a(timestampKey);
        Method timestampGetter = w.d(1262917560792629454L, seed);
        Date timestamp;
        try {
          timestamp = (Date)timestampGetter.invoke(result, timestampArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (channel > 0 && timestamp == null) {
          Object[] errorArgs = w.a(6);
          Method errorReporter = w.d(1262869498325313519L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return timestamp;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public com.intellij.ide.U.g J_3(long seed) {
    try {
      try {
        com.intellij.ide.U.g clientSession = (com.intellij.ide.U.g)w.c(3716394785379659369L, seed).get(this);
        if (seed > 0L && clientSession == null) {
          Object[] errorArgs = w.a(7);
          Method errorReporter = w.d(3719377568440976884L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return clientSession;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Nullable
  public com.intellij.J.H.U J_4(long seed) {
    try {
      long handlerKey = seed ^ 0x444e40a4b21bL;
      int flowFlag = U6.U();
      Object[] handlerArgs = w.a(handlerKey);
      Method handlerGetter = w.d(-1867430759670906200L, seed);
      com.intellij.ide.U.H handler;
      try {
        handler = (com.intellij.ide.U.H)handlerGetter.invoke(this, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object result = handler;
      if (seed > 0L) {
        if (flowFlag != 0 && handler == null) {
          return null;
        }

        Object[] capabilityArgs = w.d();
        Method capabilityGetter = w.d(-1856778636604590475L, seed);
        try {
          result = capabilityGetter.invoke(handler, capabilityArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      return (com.intellij.J.H.U)result;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Nullable
  public com.intellij.ide.U.H J_5(long seed) {
    try {
      return (com.intellij.ide.U.H)w.c(6085574366166661457L, seed).get(this);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public void J(@Nullable com.intellij.ide.U.H currentHandler, boolean projectSync, long seed) {
    try {
      long applyKey = seed ^ 0x74148f2bfbf3L;
      long notifierKey = seed ^ 0x52ed45108203L;
      long subjectKey = seed ^ 0x7492156b689aL;
      long reportKey = seed ^ 0x2baf00411c7bL;
      int reportHigh = (int)(reportKey >>> 48);
      int reportMid = (int)(reportKey << 16 >>> 48);
      int reportLow = (int)(reportKey << 32 >>> 32);
      long statusKey = seed ^ 0x60d65622a4f6L;
      long linkKey = seed ^ 0x192a7d1de598L;
      long clearKey = seed ^ 0x192a7d1de598L;
      int flowFlag = U6.U();
      com.intellij.ide.U.H previous = (com.intellij.ide.U.H)w.c(-8154200254268972045L, seed).get(this);
      w.c(-8154200254268972045L, seed).set(this, currentHandler);
      boolean applies = projectSync;
      if (flowFlag != 0 && projectSync) {
        if (seed < 0L) {
          return;
        }

        applies = currentHandler instanceof com.intellij.ide.U.m;
      }

      if (applies) {
        Object[] capabilityArgs = w.d();
        Method capabilityGetter = w.d(-8177945032394711348L, seed);
        com.intellij.J.H.U capabilities;
        try {
          capabilities = (com.intellij.J.H.U)capabilityGetter.invoke(currentHandler, capabilityArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        try {
          com.intellij.ide.U.m listener = (com.intellij.ide.U.m)currentHandler;
          Object[] applyArgs = w.a(capabilities, applyKey);
          Method applyMethod = w.d(-8154319651814801558L, seed);
          try {
            applyMethod.invoke(listener, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (j error) {
          Logger logger = (Logger)w.c(-8170266503270927928L, seed).get(null);
          String message = error.getMessage();
          if (flowFlag != 0) {
            message = message == null ? a(-469099530 - -3735, 469099530 - 20210, (int)seed) : error.getMessage();
          }

          logger.error(a(-469099530 - -3734, -469099530 - 2528, (int)seed) + message, error);
          Object owner = w.c(-8154074373498843795L, seed).get(this);
          Object[] notifierArgs = w.a(notifierKey);
          Method notifierGetter = w.d(-8175673710886786547L, seed);
          Object notifier;
          try {
            notifier = notifierGetter.invoke(owner, notifierArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] subjectArgs = w.a(subjectKey);
          Method subjectGetter = w.d(-8170983753057608313L, seed);
          Object subject;
          try {
            subject = subjectGetter.invoke(this, subjectArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] reportArgs = w.a(subject, error, (short)reportHigh, (short)reportMid, reportLow);
          Method reportMethod = w.d(-8154182417562636311L, seed);
          try {
            reportMethod.invoke(notifier, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      if (seed >= 0L && flowFlag != 0 && previous == currentHandler) {
        return;
      }

      // Releases the previously installed handler according to its kind.
      boolean matches = previous instanceof J1;
      if (seed >= 0L && flowFlag != 0) {
        if (matches) {
          J1 status = (J1)previous;
          Object[] statusArgs = w.a(statusKey);
          Method statusMethod = w.d(-8153910355509345971L, seed);
          try {
            statusMethod.invoke(status, statusArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          return;
        }

        matches = previous instanceof Jr;
      }

      if (seed > 0L && flowFlag != 0) {
        if (matches) {
          Jr link = (Jr)previous;
          Object[] linkArgs = w.a(linkKey, null);
          Method linkMethod = w.d(-8160191434533703751L, seed);
          try {
            linkMethod.invoke(link, linkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          return;
        }

        matches = previous instanceof JG;
      }

      if (flowFlag != 0) {
        if (matches) {
          JG sync = (JG)previous;
          Object[] clearArgs = w.a(clearKey, null);
          Method clearMethod = w.d(-8166449793200605645L, seed);
          try {
            clearMethod.invoke(sync, clearArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          return;
        }

        if (seed < 0L) {
          return;
        }

        matches = previous instanceof Jf;
      }

      if (!matches) {
        return;
      }

      Jf document = (Jf)previous;
      Object[] clearArgs = w.a(clearKey, null);
      Method clearMethod = w.d(-8166449793200605645L, seed);
      try {
        clearMethod.invoke(document, clearArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @NotNull
  public Collection J_6(long seed) {
    try {
      try {
        Collection messageHandlers = (Collection)w.c(1678015235475415699L, seed).get(this);
        if (seed > 0L && messageHandlers == null) {
          Object[] errorArgs = w.a(8);
          Method errorReporter = w.d(1677551423981756718L, seed);
          try {
            errorReporter.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return messageHandlers;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public com.intellij.ide.U.H J(Class type, long seed) {
    try {
      long handlersKey = seed ^ 0x6a4a5de8b315L;
      int flowFlag = U6.U();
      Object[] handlersArgs = w.a(handlersKey);
      Method handlersGetter = w.d(-6626005032634739752L, seed);
      Object handlers;
      try {
        handlers = handlersGetter.invoke(this, handlersArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] iteratorArgs = w.d();
      Method iteratorMethod = w.d(-6567695253639108058L, seed);
      Iterator iterator;
      try {
        iterator = (Iterator)iteratorMethod.invoke(handlers, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object result;
      while (true) {
        Object[] hasNextArgs = w.d();
        Method hasNextMethod = w.d(-6570593516414356979L, seed);
        boolean hasNext;
        try {
          hasNext = (Boolean)hasNextMethod.invoke(iterator, hasNextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (!hasNext) {
          return null;
        }

        Object[] nextArgs = w.d();
        Method nextMethod = w.d(-6569767815680702453L, seed);
        Object next;
        try {
          next = nextMethod.invoke(iterator, nextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        com.intellij.ide.U.H candidate = (com.intellij.ide.U.H)next;
        result = type;
        if (seed <= 0L) {
          break;
        }

        if (flowFlag != 0 && !type.isAssignableFrom(candidate.getClass())) {
          continue;
        }

        result = type.cast(candidate);
        break;
      }

      return (com.intellij.ide.U.H)result;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static boolean J(com.intellij.ide.U.H handler) {
    try {
      long seed = 4677455506831L;
      int flowFlag = U6.U();
      try {
        boolean matches = handler instanceof JG;
        if (flowFlag != 0) {
          matches = !matches;
        }

        return matches;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static boolean U(com.intellij.ide.U.H handler) {
    try {
      long seed = 77764441477096L;
      int flowFlag = U6.U();
      try {
        boolean matches = handler instanceof JA;
        if (flowFlag != 0) {
          matches = !matches;
        }

        return matches;
      } catch (IllegalArgumentException e) {
        throw a(e);
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  // Builds and throws the error reported for a null argument or a null result.
  private static void J(int index) {
    try {
      long seed = 69261469583122L;
      int flowFlag = U6.k_3();
      String format;
      switch (index) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          format = a(-827051700 - -(char)-3770, -827051700 - -(char)-1443, (int)seed);
          break;
        default:
          format = a(-827051700 - -(char)-3769, 827051700 - (char)-1008, (int)seed);
      }

      int size;
      if (flowFlag != 0) {
        size = index;
      } else {
        switch (index) {
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
            size = 2;
            break;
          default:
            size = 3;
        }
      }

      Object[] args = new Object[size];
      if (flowFlag == 0) {
        switch (index) {
          case 2:
            args[0] = a(-827051700 - -(char)-3768, -827051700 - -(char)-1195, (int)seed);
            break;
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
            args[0] = a(-827051700 - -(char)-3765, -827051700 - -(char)-3361, (int)seed);
            break;
          default:
            args[0] = a(-827051700 - -(char)-3767, 826920630 + (char)-17923, (int)seed);
        }
      }

      switch (index) {
        default:
          args[1] = a(-827051700 - -(char)-3766, 827051700 - (char)-4448, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 3:
          args[1] = a(-827051700 - -(char)-3763, -826920630 + -(char)-9217, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 4:
          args[1] = a(-827051700 - -(char)-3764, -827051700 - -(char)-3761, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 5:
          args[1] = a(-827051700 - -(char)-3761, 827051700 - (char)-222, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 6:
          args[1] = a(-827051700 - -(char)-3762, -827051700 - -(char)-4862, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 7:
          args[1] = a(-827051700 - -(char)-3759, -827051700 - -(char)-2249, (int)seed);
          if (flowFlag == 0) {
            break;
          }
        case 8:
          args[1] = a(-827051700 - -(char)-3760, -827051700 - -(char)-7320, (int)seed);
      }

      switch (index) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          break;
        default:
          args[2] = a(-827051700 - -(char)-3757, -826920630 + -(char)-2826, (int)seed);
      }

      String message = String.format(format, args);
      RuntimeException error;
      switch (index) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          error = new IllegalStateException(message);
          break;
        default:
          error = new IllegalArgumentException(message);
      }

      throw error;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static Exception a(Exception e) {
    return e;
  }

  private static String a(int index, int mask, int seed) {
    int slot = (index ^ seed ^ 0xffffa583) & 0xffff;
    if (b[slot] == null) {
      char[] chars = a[slot].toCharArray();
      int shift = 0;

      switch (chars[0] & 0xff) {
        case 0:
          shift = 210;
          break;
        case 1:
          shift = 39;
          break;
        case 2:
          shift = 144;
          break;
        case 3:
          shift = 222;
          break;
        case 4:
          shift = 114;
          break;
        case 5:
          shift = 170;
          break;
        case 6:
          shift = 194;
          break;
        case 7:
          shift = 62;
          break;
        case 8:
          shift = 123;
          break;
        case 9:
          shift = 52;
          break;
        case 10:
          shift = 46;
          break;
        case 11:
          shift = 141;
          break;
        case 12:
          shift = 137;
          break;
        case 13:
          shift = 107;
          break;
        case 14:
          shift = 198;
          break;
        case 15:
          shift = 221;
          break;
        case 16:
          shift = 116;
          break;
        case 17:
          shift = 190;
          break;
        case 18:
          shift = 12;
          break;
        case 19:
          shift = 19;
          break;
        case 20:
          shift = 206;
          break;
        case 21:
          shift = 37;
          break;
        case 22:
          shift = 239;
          break;
        case 23:
          shift = 16;
          break;
        case 24:
          shift = 50;
          break;
        case 25:
          shift = 164;
          break;
        case 26:
          shift = 152;
          break;
        case 27:
          shift = 124;
          break;
        case 28:
          shift = 55;
          break;
        case 29:
          shift = 56;
          break;
        case 30:
          shift = 68;
          break;
        case 31:
          shift = 179;
          break;
        case 32:
          shift = 250;
          break;
        case 33:
          shift = 157;
          break;
        case 34:
          shift = 51;
          break;
        case 35:
          shift = 128;
          break;
        case 36:
          shift = 255;
          break;
        case 37:
          shift = 220;
          break;
        case 38:
          shift = 189;
          break;
        case 39:
          shift = 235;
          break;
        case 40:
          shift = 29;
          break;
        case 41:
          shift = 66;
          break;
        case 42:
          shift = 173;
          break;
        case 43:
          shift = 214;
          break;
        case 44:
          shift = 17;
          break;
        case 45:
          shift = 101;
          break;
        case 46:
          shift = 105;
          break;
        case 47:
          shift = 215;
          break;
        case 48:
          shift = 78;
          break;
        case 49:
          shift = 195;
          break;
        case 50:
          shift = 241;
          break;
        case 51:
          shift = 207;
          break;
        case 52:
          shift = 160;
          break;
        case 53:
          shift = 64;
          break;
        case 54:
          shift = 199;
          break;
        case 55:
          shift = 153;
          break;
        case 56:
          shift = 245;
          break;
        case 57:
          shift = 168;
          break;
        case 58:
          shift = 237;
          break;
        case 59:
          shift = 119;
          break;
        case 60:
          shift = 183;
          break;
        case 61:
          shift = 18;
          break;
        case 62:
          shift = 202;
          break;
        case 63:
          shift = 161;
          break;
        case 64:
          shift = 34;
          break;
        case 65:
          shift = 187;
          break;
        case 66:
          shift = 122;
          break;
        case 67:
          shift = 23;
          break;
        case 68:
          shift = 218;
          break;
        case 69:
          shift = 156;
          break;
        case 70:
          shift = 132;
          break;
        case 71:
          shift = 155;
          break;
        case 72:
          shift = 226;
          break;
        case 73:
          shift = 174;
          break;
        case 74:
          shift = 127;
          break;
        case 75:
          shift = 11;
          break;
        case 76:
          shift = 93;
          break;
        case 77:
          shift = 172;
          break;
        case 78:
          shift = 163;
          break;
        case 79:
          shift = 186;
          break;
        case 80:
          shift = 90;
          break;
        case 81:
          shift = 248;
          break;
        case 82:
          shift = 69;
          break;
        case 83:
          shift = 3;
          break;
        case 84:
          shift = 74;
          break;
        case 85:
          shift = 213;
          break;
        case 86:
          shift = 42;
          break;
        case 87:
          shift = 47;
          break;
        case 88:
          shift = 236;
          break;
        case 89:
          shift = 169;
          break;
        case 90:
          shift = 28;
          break;
        case 91:
          shift = 224;
          break;
        case 92:
          shift = 117;
          break;
        case 93:
          shift = 200;
          break;
        case 94:
          shift = 151;
          break;
        case 95:
          shift = 227;
          break;
        case 96:
          shift = 175;
          break;
        case 97:
          shift = 109;
          break;
        case 98:
          shift = 103;
          break;
        case 99:
          shift = 162;
          break;
        case 100:
          shift = 134;
          break;
        case 101:
          shift = 158;
          break;
        case 102:
          shift = 2;
          break;
        case 103:
          shift = 167;
          break;
        case 104:
          shift = 129;
          break;
        case 105:
          shift = 150;
          break;
        case 106:
          shift = 188;
          break;
        case 107:
          shift = 148;
          break;
        case 108:
          shift = 254;
          break;
        case 109:
          shift = 197;
          break;
        case 110:
          shift = 238;
          break;
        case 111:
          shift = 140;
          break;
        case 112:
          shift = 84;
          break;
        case 113:
          shift = 244;
          break;
        case 114:
          shift = 242;
          break;
        case 115:
          shift = 243;
          break;
        case 116:
          shift = 44;
          break;
        case 117:
          shift = 106;
          break;
        case 118:
          shift = 26;
          break;
        case 119:
          shift = 113;
          break;
        case 120:
          shift = 99;
          break;
        case 121:
          shift = 49;
          break;
        case 122:
          shift = 32;
          break;
        case 123:
          shift = 125;
          break;
        case 124:
          shift = 166;
          break;
        case 125:
          shift = 252;
          break;
        case 126:
          shift = 219;
          break;
        case 127:
          shift = 165;
          break;
        case 128:
          shift = 192;
          break;
        case 129:
          shift = 191;
          break;
        case 130:
          shift = 86;
          break;
        case 131:
          shift = 136;
          break;
        case 132:
          shift = 13;
          break;
        case 133:
          shift = 89;
          break;
        case 134:
          shift = 193;
          break;
        case 135:
          shift = 229;
          break;
        case 136:
          shift = 253;
          break;
        case 137:
          shift = 25;
          break;
        case 138:
          shift = 212;
          break;
        case 139:
          shift = 14;
          break;
        case 140:
          shift = 118;
          break;
        case 141:
          shift = 27;
          break;
        case 142:
          shift = 180;
          break;
        case 143:
          shift = 181;
          break;
        case 144:
          shift = 176;
          break;
        case 145:
          shift = 111;
          break;
        case 146:
          shift = 53;
          break;
        case 147:
          shift = 58;
          break;
        case 148:
          shift = 71;
          break;
        case 149:
          shift = 142;
          break;
        case 150:
          shift = 225;
          break;
        case 151:
          shift = 54;
          break;
        case 152:
          shift = 100;
          break;
        case 153:
          shift = 60;
          break;
        case 154:
          shift = 110;
          break;
        case 155:
          shift = 0;
          break;
        case 156:
          shift = 80;
          break;
        case 157:
          shift = 79;
          break;
        case 158:
          shift = 15;
          break;
        case 159:
          shift = 205;
          break;
        case 160:
          shift = 231;
          break;
        case 161:
          shift = 230;
          break;
        case 162:
          shift = 223;
          break;
        case 163:
          shift = 133;
          break;
        case 164:
          shift = 102;
          break;
        case 165:
          shift = 67;
          break;
        case 166:
          shift = 61;
          break;
        case 167:
          shift = 5;
          break;
        case 168:
          shift = 30;
          break;
        case 169:
          shift = 204;
          break;
        case 170:
          shift = 249;
          break;
        case 171:
          shift = 6;
          break;
        case 172:
          shift = 91;
          break;
        case 173:
          shift = 94;
          break;
        case 174:
          shift = 108;
          break;
        case 175:
          shift = 196;
          break;
        case 176:
          shift = 247;
          break;
        case 177:
          shift = 228;
          break;
        case 178:
          shift = 126;
          break;
        case 179:
          shift = 121;
          break;
        case 180:
          shift = 43;
          break;
        case 181:
          shift = 135;
          break;
        case 182:
          shift = 33;
          break;
        case 183:
          shift = 10;
          break;
        case 184:
          shift = 203;
          break;
        case 185:
          shift = 201;
          break;
        case 186:
          shift = 88;
          break;
        case 187:
          shift = 87;
          break;
        case 188:
          shift = 36;
          break;
        case 189:
          shift = 182;
          break;
        case 190:
          shift = 65;
          break;
        case 191:
          shift = 73;
          break;
        case 192:
          shift = 208;
          break;
        case 193:
          shift = 82;
          break;
        case 194:
          shift = 1;
          break;
        case 195:
          shift = 185;
          break;
        case 196:
          shift = 75;
          break;
        case 197:
          shift = 8;
          break;
        case 198:
          shift = 92;
          break;
        case 199:
          shift = 130;
          break;
        case 200:
          shift = 251;
          break;
        case 201:
          shift = 72;
          break;
        case 202:
          shift = 143;
          break;
        case 203:
          shift = 21;
          break;
        case 204:
          shift = 120;
          break;
        case 205:
          shift = 131;
          break;
        case 206:
          shift = 209;
          break;
        case 207:
          shift = 83;
          break;
        case 208:
          shift = 45;
          break;
        case 209:
          shift = 31;
          break;
        case 210:
          shift = 63;
          break;
        case 211:
          shift = 4;
          break;
        case 212:
          shift = 48;
          break;
        case 213:
          shift = 97;
          break;
        case 214:
          shift = 138;
          break;
        case 215:
          shift = 7;
          break;
        case 216:
          shift = 98;
          break;
        case 217:
          shift = 211;
          break;
        case 218:
          shift = 22;
          break;
        case 219:
          shift = 149;
          break;
        case 220:
          shift = 216;
          break;
        case 221:
          shift = 147;
          break;
        case 222:
          shift = 20;
          break;
        case 223:
          shift = 96;
          break;
        case 224:
          shift = 57;
          break;
        case 225:
          shift = 35;
          break;
        case 226:
          shift = 77;
          break;
        case 227:
          shift = 145;
          break;
        case 228:
          shift = 178;
          break;
        case 229:
          shift = 85;
          break;
        case 230:
          shift = 24;
          break;
        case 231:
          shift = 104;
          break;
        case 232:
          shift = 233;
          break;
        case 233:
          shift = 159;
          break;
        case 234:
          shift = 234;
          break;
        case 235:
          shift = 184;
          break;
        case 236:
          shift = 41;
          break;
        case 237:
          shift = 171;
          break;
        case 238:
          shift = 112;
          break;
        case 239:
          shift = 217;
          break;
        case 240:
          shift = 38;
          break;
        case 241:
          shift = 177;
          break;
        case 242:
          shift = 246;
          break;
        case 243:
          shift = 9;
          break;
        case 244:
          shift = 59;
          break;
        case 245:
          shift = 240;
          break;
        case 246:
          shift = 139;
          break;
        case 247:
          shift = 115;
          break;
        case 248:
          shift = 95;
          break;
        case 249:
          shift = 81;
          break;
        case 250:
          shift = 146;
          break;
        case 251:
          shift = 76;
          break;
        case 252:
          shift = 70;
          break;
        case 253:
          shift = 232;
          break;
        case 254:
          shift = 40;
          break;
        default:
          shift = 154;
      }

      int offset = shift;
      int combined = mask ^ seed;
      int evenKey = (combined & 255) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((combined & '\uffff') >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int position = 0; position < chars.length; ++position) {
        switch (position % 2) {
          case 0:
            chars[position] = (char)(chars[position] ^ evenKey);
            evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 255;
            break;
          default:
            chars[position] = (char)(chars[position] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 255;
        }
      }

      b[slot] = (new String(chars)).intern();
    }

    return b[slot];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
