package com.intellij.ide.U.J;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LicensingFacade;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

public class U8 extends U6 {
    private final com.intellij.ide.U.B M;
    private final com.intellij.ide.U.g h;
    private final com.intellij.ide.U.j O;
    private final BiConsumer<? super Project, Boolean> B;
    private final BiConsumer<? super Project, ? super LicensingFacade> m;
    private final Future<? extends Project> s;
    private final com.intellij.ide.U.f Q;
    private final String G;
    private final File y;
    private final Collection<com.intellij.ide.U.w.U> p;
    private final String Z;
    private volatile boolean g;
    private static final String[] d;
    private static final String[] f;

    // decodes the string table
    static {
        String[] tables = new String[13];
        int tableIndex = 0;
        String source = "";
        int sourceLength = "".length();
        char shift = '\u0015';
        int pos = -1;
        chunks: while (true) {
            int mode = 25;
            pos++;
            String chunk = source.substring(pos, pos + shift);
            int state = -1;
            while (true) {
                int op = state;
                int savedState = state;
                char[] chars = chunk.toCharArray();
                int len = chars.length;
                int idx = 0;
                int remaining = len;
                char[] buf = chars;
                int mode2 = mode;
                int needMore = len <= 1 ? 0 : 1;
                while (true) {
                    if (needMore != 0) {
                        int rem = remaining;
                        char[] buf2 = buf;
                        int idx2 = mode2;
                        remaining = rem;
                        if (rem <= idx) {
                            String str = new String(buf).intern();
                            int rest = remaining;
                            switch (op) {
                                case 0:
                                    tables[tableIndex++] = str;
                                    if ((pos += shift) < sourceLength) {
                                        shift = source.charAt(pos);
                                    } else {
                                        d = tables;
                                        f = new String[13];
                                        break chunks;
                                    }
                                    mode = 2;
                                    pos++;
                                    chunk = source.substring(pos, pos + shift);
                                    state = 0;
                                    break;
                                default:
                                    tables[tableIndex++] = str;
                                    if ((pos += shift) < sourceLength) {
                                        shift = source.charAt(pos);
                                        continue chunks;
                                    } else {
                                        source = "";
                                        sourceLength = "".length();
                                        shift = '\u0006';
                                        pos = -1;
                                    }
                                    mode = 2;
                                    pos++;
                                    chunk = source.substring(pos, pos + shift);
                                    state = 0;
                                    break;
                            }
                            break;
                        } else {
                            needMore = 0;
                        }
                    } else {
                        int key = mode2;
                        char[] target = buf;
                        int j = idx;
                        while (true) {
                            char[] target2 = target;
                            int index = j;
                            int k = key;
                            char ch = target[j];
                            int mask;
                            switch (idx % 7) {
                                case 0:
                                    mask = 21;
                                    break;
                                case 1:
                                    mask = 42;
                                    break;
                                case 2:
                                    mask = 50;
                                    break;
                                case 3:
                                    mask = 119;
                                    break;
                                case 4:
                                    mask = 67;
                                    break;
                                case 5:
                                    mask = 112;
                                    break;
                                default:
                                    mask = 101;
                                    break;
                            }
                            target2[index] = (char)(ch ^ (k ^ mask));
                            idx++;
                            if (mode2 != 0) {
                                needMore = 1;
                                break;
                            }
                            key = mode2;
                            target = buf;
                            j = mode2;
                        }
                    }
                }
            }
        }
    }

    public U8(com.intellij.ide.U.f client, int flags, short keyHigh, String sessionId,
              Collection inputParticipants, String licenseServerUrl, Future projectFuture, BiConsumer projectHandler, @NotNull short keyMid, BiConsumer licenseHandler, @NotNull File workDir, int keyLow) {
        long key = ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32;
        long key1 = key ^ 0x3ee11be65358L;
        long key2 = key ^ 0x4b150ba70841L;
        long key3 = key ^ 0xe25beb2f18aL;
        int hi3 = (int)(key3 >>> 48);
        int mid3 = (int)(key3 << 16 >>> 48);
        int lo3 = (int)(key3 << 32 >>> 32);
        long key4 = key ^ 0x71511d0f7217L;
        int hi4 = (int)(key4 >>> 48);
        int mid4 = (int)(key4 << 16 >>> 48);
        int lo4 = (int)(key4 << 32 >>> 32);
        long key5 = key ^ 0x1949950ec6dcL;
        long key6 = key ^ 0x6a41f026058fL;
        if (workDir == null) w(0);
        super(new kW(() -> null), key1);
        try {
            com.jetbrains.codeWithMe.model.w.c(-8758459915356008644L, key).setBoolean(this, true);
            Q = client;
            Z = licenseServerUrl;
            Object[] args = com.jetbrains.codeWithMe.model.w.a(inputParticipants);
            Method method = com.jetbrains.codeWithMe.model.w.d(-8829972295521557726L, key);

            Collection participantList;
            try {
                participantList = (Collection)method.invoke(null, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            p = participantList;
            s = projectFuture;
            G = sessionId;
            y = workDir;
            h = new JO(key2, client, sessionId, flags);
            M = new com.intellij.ide.U.B((short)hi3, client, (short)mid3, lo3);
            Object[] args1 = com.jetbrains.codeWithMe.model.w.a((short)hi4, (short)mid4, lo4);
            Method method1 = com.jetbrains.codeWithMe.model.w.d(-8836862436407002312L, key);

            String text;
            try {
                text = (String)method1.invoke(client, args1);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            O = new com.intellij.ide.U.F.s(new com.intellij.ide.U.w.w(key5, text), key6);
            B = projectHandler;
            m = licenseHandler;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected boolean R(short keyHigh, short keyMid, int keyLow) {
        try {
            return com.jetbrains.codeWithMe.model.w.c(-5974873674696874917L, ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32).getBoolean(this);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    public com.intellij.ide.U.j J_5(long key) {
        try {
            return (com.intellij.ide.U.j)com.jetbrains.codeWithMe.model.w.c(1127671845112199608L, key).get(this);
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    @NotNull
    public com.intellij.ide.U.B J_3(long key) {
        try {
            com.intellij.ide.U.B binding;
            try {
                binding = (com.intellij.ide.U.B)com.jetbrains.codeWithMe.model.w.c(-2576079458379967608L, key).get(this);
                if (key > 0L && binding == null) {
                    Object[] args = com.jetbrains.codeWithMe.model.w.a(1);
                    Method method = com.jetbrains.codeWithMe.model.w.d(-2576718243410452214L, key);

                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw b(ex);
            }

            return binding;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    public String J_6(long key) {
        try {
            Object[] args = com.jetbrains.codeWithMe.model.w.a(c(1232451210 - 4050, -1232451210 - -6167, (int)key), key ^ 0x6135582c11b9L, new Object[]{});
            Method method = com.jetbrains.codeWithMe.model.w.d(-8078580461112323702L, key);

            try {
                return (String)method.invoke(null, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    @NotNull
    public com.intellij.ide.U.g J_8(short keyHigh, short keyMid, int keyLow) {
        try {
            long key = ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32;

            com.intellij.ide.U.g state;
            try {
                state = (com.intellij.ide.U.g)com.jetbrains.codeWithMe.model.w.c(4417431376833130398L, key).get(this);
                if (state == null) {
                    Object[] args = com.jetbrains.codeWithMe.model.w.a(2);
                    Method method = com.jetbrains.codeWithMe.model.w.d(4418003679089819768L, key);

                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw b(ex);
            }

            return state;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected final boolean q(short keyHigh, short keyMid, int keyLow) {
        return false;
    }

    @Override
    public void J(@NotNull com.intellij.ide.U.M listener, long key) {
        try {
            long key1 = key ^ 0x203e4b8036aeL;
            long key2 = key ^ 0x6d19fb8a885bL;
            long key3 = key ^ 0x79b381736fcL;
            long key4 = key ^ 0x6a4650b85c6aL;
            long key5 = key ^ 0x5ef080d0fc8fL;
            long key6 = key ^ 0x4b2881756a26L;
            long key7 = key ^ 0x5576f0e3e20dL;
            int flags = U6.U();
            Throwable failure;

            // the steps after the listener call also run when that call fails
            callFailed:
            {
                com.intellij.ide.U.M listener1;
                try {
                    listener1 = listener;
                    if (flags != 0) {
                        if (listener1 == null) {
                            Object[] args = com.jetbrains.codeWithMe.model.w.a(3);
                            Method method = com.jetbrains.codeWithMe.model.w.d(-8134753404363460052L, key);

                            try {
                                method.invoke(null, args);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                        }

                        listener1 = listener;
                    }
                } catch (IllegalArgumentException ex) {
                    throw b(ex);
                }

                try {
                    Object[] args = com.jetbrains.codeWithMe.model.w.d();
                    Method method = com.jetbrains.codeWithMe.model.w.d(-8346413744967879578L, key);

                    try {
                        method.invoke(listener1, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                } catch (Throwable ex) {
                    failure = ex;
                    break callFailed;
                }

                Object[] args = com.jetbrains.codeWithMe.model.w.a((Iterable<Object>)() -> {
                    try {
                        long key8 = 1251345702585L;
                        long key9 = key8 ^ 0x354e69c12072L;
                        Object[] args6 = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(2023642763183495001L, key8).get(this), (short)(int)(key9 >>> 48), (short)(int)(key9 << 16 >>> 48), (int)(key9 << 32 >>> 32));
                        Method method6 = com.jetbrains.codeWithMe.model.w.d(2256332514162568942L, key8);

                        Object items;
                        try {
                            items = method6.invoke(null, args6);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args7 = com.jetbrains.codeWithMe.model.w.a(items, (Function<com.intellij.ide.U.w.U, Uc>)item -> {
                            try {
                                long key10 = 131953696546557L;
                                long key11 = key10 ^ 0x5e401982d3a8L;
                                return new Uc(key10 ^ 0x194d0b662087L, this, item, new com.intellij.ide.U.w.I(item, (short)(int)(key11 >>> 48), (short)(int)(key11 << 16 >>> 48), (String)com.jetbrains.codeWithMe.model.w.c(-7182679315740387371L, key10).get(this), (File)com.jetbrains.codeWithMe.model.w.c(-7182791722239307230L, key10).get(this), (int)(key11 << 32 >>> 32)));
                            } catch (Throwable throwable) {
                                throw rethrow$(throwable);
                            }
                        });

                        Method method7 = com.jetbrains.codeWithMe.model.w.d(2241994102873672970L, key8);

                        try {
                            return (Iterator)method7.invoke(null, args7);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    } catch (Throwable throwable) {
                        throw rethrow$(throwable);
                    }
                }, key1);
                Method method = com.jetbrains.codeWithMe.model.w.d(-8324077514190586520L, key);

                try {
                    method.invoke(this, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }

                Object[] args1 = com.jetbrains.codeWithMe.model.w.a(true, null, key2);
                Method method1 = com.jetbrains.codeWithMe.model.w.d(-8347299673021543216L, key);

                Collection collection;
                try {
                    collection = (Collection)method1.invoke(this, args1);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }

                Object value;
                InvocationTargetException ex1;
                contextReady:
                {
                    sessionReady:
                    {
                        try {
                            com.jetbrains.codeWithMe.model.w.c(-8346322511915187717L, key).setBoolean(this, true);
                            value = collection;
                            if (key <= 0L) {
                                break contextReady;
                            }

                            if (flags == 0) {
                                break sessionReady;
                            }
                        } catch (IllegalArgumentException ex) {
                            throw b(ex);
                        }

                        try {
                            Object[] args2 = com.jetbrains.codeWithMe.model.w.d();
                            Method method2 = com.jetbrains.codeWithMe.model.w.d(-8342014469593915439L, key);
                            Object candidate = value;

                            boolean booleanValue;
                            try {
                                booleanValue = (Boolean)method2.invoke(candidate, args2);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }

                            if (booleanValue) {
                                Object[] args3 = com.jetbrains.codeWithMe.model.w.a(key3, com.jetbrains.codeWithMe.model.w.c(-8347983369953207352L, key).get(null));
                                Method method3 = com.jetbrains.codeWithMe.model.w.d(-8324153093229411144L, key);

                                try {
                                    method3.invoke(this, args3);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }

                                if (flags != 0) {
                                    return;
                                }
                            }
                        } catch (IllegalArgumentException ex) {
                            throw b(ex);
                        }

                        Object owner = com.jetbrains.codeWithMe.model.w.c(-8347368540177462516L, key).get(this);
                        Object[] args2 = com.jetbrains.codeWithMe.model.w.a(key4);
                        Method method2 = com.jetbrains.codeWithMe.model.w.d(-8347169331124744217L, key);

                        long longValue;
                        try {
                            longValue = (Long)method2.invoke(null, args2);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args3 = com.jetbrains.codeWithMe.model.w.a(Math.min(Math.max(5000L, longValue), 900000L), this, key5);
                        Method method3 = com.jetbrains.codeWithMe.model.w.d(-8344358022643046759L, key);

                        try {
                            method3.invoke(owner, args3);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args4 = com.jetbrains.codeWithMe.model.w.d();
                        Method method4 = com.jetbrains.codeWithMe.model.w.d(-8291714649738952175L, key);

                        Object step;
                        try {
                            step = method4.invoke(collection, args4);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args5 = com.jetbrains.codeWithMe.model.w.d();
                        Method method5 = com.jetbrains.codeWithMe.model.w.d(-8294420530879733700L, key);

                        try {
                            value = (Object)method5.invoke(step, args5);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    }

                    Uc session = (Uc)value;
                    Object[] args2 = com.jetbrains.codeWithMe.model.w.a(key6);
                    Method method2 = com.jetbrains.codeWithMe.model.w.d(-8347727384960737477L, key);

                    try {
                        value = method2.invoke(session, args2);
                    } catch (InvocationTargetException ex) {
                        ex1 = ex;
                        throw ex1.getTargetException();
                    }
                }

                com.intellij.ide.U.f context;
                try {
                    if (false) {
                        throw (InvocationTargetException)null;
                    }
                    context = (com.intellij.ide.U.f)value;
                } catch (InvocationTargetException ex) {
                    ex1 = ex;
                    throw ex1.getTargetException();
                }

                Object[] args2 = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-8135648165022544191L, key).get(this), (com.intellij.ide.U.F.JQ)application -> {
                    try {
                        long key8 = 71043107825798L;
                        long key9 = key8 ^ 0x1ca75cfa0802L;
                        Object[] args6 = com.jetbrains.codeWithMe.model.w.a((short)(int)(key9 >>> 48), (short)(int)(key9 << 16 >>> 48), application, context, (int)(key9 << 32 >>> 32), null);
                        Method method6 = com.jetbrains.codeWithMe.model.w.d(-6244454058398147233L, key8);

                        try {
                            method6.invoke(this, args6);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    } catch (Throwable throwable) {
                        throw rethrow$(throwable);
                    }
                }, key7);
                Method method2 = com.jetbrains.codeWithMe.model.w.d(-8334071269833527175L, key);

                try {
                    method2.invoke(null, args2);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }

                return;
            }

            Object[] args = com.jetbrains.codeWithMe.model.w.a((Iterable<Object>)() -> {
                try {
                    long key8 = 1251345702585L;
                    long key9 = key8 ^ 0x354e69c12072L;
                    Object[] args6 = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(2023642763183495001L, key8).get(this), (short)(int)(key9 >>> 48), (short)(int)(key9 << 16 >>> 48), (int)(key9 << 32 >>> 32));
                    Method method6 = com.jetbrains.codeWithMe.model.w.d(2256332514162568942L, key8);

                    Object items;
                    try {
                        items = method6.invoke(null, args6);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }

                    Object[] args7 = com.jetbrains.codeWithMe.model.w.a(items, (Function<com.intellij.ide.U.w.U, Uc>)item -> {
                        try {
                            long key10 = 131953696546557L;
                            long key11 = key10 ^ 0x5e401982d3a8L;
                            return new Uc(key10 ^ 0x194d0b662087L, this, item, new com.intellij.ide.U.w.I(item, (short)(int)(key11 >>> 48), (short)(int)(key11 << 16 >>> 48), (String)com.jetbrains.codeWithMe.model.w.c(-7182679315740387371L, key10).get(this), (File)com.jetbrains.codeWithMe.model.w.c(-7182791722239307230L, key10).get(this), (int)(key11 << 32 >>> 32)));
                        } catch (Throwable throwable) {
                            throw rethrow$(throwable);
                        }
                    });

                    Method method7 = com.jetbrains.codeWithMe.model.w.d(2241994102873672970L, key8);

                    try {
                        return (Iterator)method7.invoke(null, args7);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                } catch (Throwable throwable) {
                    throw rethrow$(throwable);
                }
            }, key1);
            Method method = com.jetbrains.codeWithMe.model.w.d(-8324077514190586520L, key);

            try {
                method.invoke(this, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            Object[] args1 = com.jetbrains.codeWithMe.model.w.a(true, null, key2);
            Method method1 = com.jetbrains.codeWithMe.model.w.d(-8347299673021543216L, key);

            Collection collection;
            try {
                collection = (Collection)method1.invoke(this, args1);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            cleanup:
            {
                Object value;
                InvocationTargetException ex1;
                contextReady:
                {
                    sessionReady:
                    {
                        scheduleCheck:
                        {
                            try {
                                com.jetbrains.codeWithMe.model.w.c(-8346322511915187717L, key).setBoolean(this, true);
                                value = collection;
                                if (key < 0L) {
                                    break contextReady;
                                }

                                if (flags == 0) {
                                    break sessionReady;
                                }

                                Object[] args2 = com.jetbrains.codeWithMe.model.w.d();
                                Method method2 = com.jetbrains.codeWithMe.model.w.d(-8342014469593915439L, key);
                                Object candidate = value;

                                boolean booleanValue;
                                try {
                                    booleanValue = (Boolean)method2.invoke(candidate, args2);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }

                                if (!booleanValue) {
                                    break scheduleCheck;
                                }
                            } catch (IllegalArgumentException ex) {
                                throw b(ex);
                            }

                            try {
                                Object[] args2 = com.jetbrains.codeWithMe.model.w.a(key3, com.jetbrains.codeWithMe.model.w.c(-8347983369953207352L, key).get(null));
                                Method method2 = com.jetbrains.codeWithMe.model.w.d(-8324153093229411144L, key);

                                try {
                                    method2.invoke(this, args2);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }

                                if (flags == 0) {
                                    break scheduleCheck;
                                }

                                break cleanup;
                            } catch (IllegalArgumentException ex) {
                                throw b(ex);
                            }
                        }

                        Object owner = com.jetbrains.codeWithMe.model.w.c(-8347368540177462516L, key).get(this);
                        Object[] args2 = com.jetbrains.codeWithMe.model.w.a(key4);
                        Method method2 = com.jetbrains.codeWithMe.model.w.d(-8347169331124744217L, key);

                        long longValue;
                        try {
                            longValue = (Long)method2.invoke(null, args2);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args3 = com.jetbrains.codeWithMe.model.w.a(Math.min(Math.max(5000L, longValue), 900000L), this, key5);
                        Method method3 = com.jetbrains.codeWithMe.model.w.d(-8344358022643046759L, key);

                        try {
                            method3.invoke(owner, args3);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args4 = com.jetbrains.codeWithMe.model.w.d();
                        Method method4 = com.jetbrains.codeWithMe.model.w.d(-8291714649738952175L, key);

                        Object step;
                        try {
                            step = method4.invoke(collection, args4);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        Object[] args5 = com.jetbrains.codeWithMe.model.w.d();
                        Method method5 = com.jetbrains.codeWithMe.model.w.d(-8294420530879733700L, key);

                        try {
                            value = (Object)method5.invoke(step, args5);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    }

                    Uc session = (Uc)value;
                    Object[] args2 = com.jetbrains.codeWithMe.model.w.a(key6);
                    Method method2 = com.jetbrains.codeWithMe.model.w.d(-8347727384960737477L, key);

                    try {
                        value = method2.invoke(session, args2);
                    } catch (InvocationTargetException ex) {
                        ex1 = ex;
                        throw ex1.getTargetException();
                    }
                }

                com.intellij.ide.U.f context;
                try {
                    if (false) {
                        throw (InvocationTargetException)null;
                    }
                    context = (com.intellij.ide.U.f)value;
                } catch (InvocationTargetException ex) {
                    ex1 = ex;
                    throw ex1.getTargetException();
                }

                Object[] args2 = com.jetbrains.codeWithMe.model.w.a(com.jetbrains.codeWithMe.model.w.c(-8135648165022544191L, key).get(this), (com.intellij.ide.U.F.JQ)application -> {
                    try {
                        long key8 = 71043107825798L;
                        long key9 = key8 ^ 0x1ca75cfa0802L;
                        Object[] args6 = com.jetbrains.codeWithMe.model.w.a((short)(int)(key9 >>> 48), (short)(int)(key9 << 16 >>> 48), application, context, (int)(key9 << 32 >>> 32), null);
                        Method method6 = com.jetbrains.codeWithMe.model.w.d(-6244454058398147233L, key8);

                        try {
                            method6.invoke(this, args6);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    } catch (Throwable throwable) {
                        throw rethrow$(throwable);
                    }
                }, key7);
                Method method2 = com.jetbrains.codeWithMe.model.w.d(-8334071269833527175L, key);

                try {
                    method2.invoke(null, args2);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }

            throw failure;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected final void F(short keyHigh, short keyMid, int keyLow) {
        try {
            long key = ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32;
            long key1 = key ^ 0x661085fa0b9eL;
            Object[] args = com.jetbrains.codeWithMe.model.w.a((short)(int)(key1 >>> 48), false, (short)(int)(key1 << 16 >>> 48), (int)(key1 << 32 >>> 32));
            Method method = com.jetbrains.codeWithMe.model.w.d(-516455482308900276L, key);

            try {
                method.invoke(this, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected final void k(long key) {
        try {
            long key1 = key ^ 0x3d88cac1ac3aL;
            Object[] args = com.jetbrains.codeWithMe.model.w.a((short)(int)(key1 >>> 48), true, (short)(int)(key1 << 16 >>> 48), (int)(key1 << 32 >>> 32));
            Method method = com.jetbrains.codeWithMe.model.w.d(6877407719185673704L, key);

            try {
                method.invoke(this, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private void J(short keyHigh, boolean flag, short keyMid, int keyLow) {
        long key = ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32;
        int flags = U6.U();

        try {
            Object holder = com.jetbrains.codeWithMe.model.w.c(-914956838038359404L, key).get(this);
            Object[] args = com.jetbrains.codeWithMe.model.w.a(10L, TimeUnit.MILLISECONDS);
            Method method = com.jetbrains.codeWithMe.model.w.d(-1152163367991069777L, key);

            Object value;
            try {
                value = method.invoke(holder, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            Project project = (Project)value;

            Project project1;
            try {
                project1 = project;
                if (flags != 0) {
                    if (project1 == null) {
                        return;
                    }

                    project1 = project;
                }
            } catch (Throwable ex) {
                throw b(ex);
            }

            if (!project1.isDisposed()) {
                Application application = ApplicationManager.getApplication();

                Application application1;
                try {
                    application1 = application;
                    if (keyHigh < 0) {
                        return;
                    }

                    if (flags != 0) {
                        if (application1 == null) {
                            return;
                        }

                        application1 = application;
                    }
                } catch (Throwable ex) {
                    throw b(ex);
                }

                Object[] args1 = com.jetbrains.codeWithMe.model.w.a((Runnable)() -> {
                    try {
                        long key1 = 56033490945168L;

                        try {
                            if (!project.isDisposed()) {
                                Object handler = com.jetbrains.codeWithMe.model.w.c(-4162697692828170999L, key1).get(this);
                                Object[] args2 = com.jetbrains.codeWithMe.model.w.a(project, Boolean.valueOf(flag));
                                Method method2 = com.jetbrains.codeWithMe.model.w.d(-4182059485346611753L, key1);

                                try {
                                    method2.invoke(handler, args2);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                            }
                        } catch (IllegalArgumentException ex) {
                            throw b(ex);
                        }
                    } catch (Throwable throwable) {
                        throw rethrow$(throwable);
                    }
                }, ModalityState.nonModal());
                Method method1 = com.jetbrains.codeWithMe.model.w.d(-1118085783361717000L, key);

                try {
                    method1.invoke(application1, args1);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }
        } catch (Throwable ex) {
            // failures are ignored
        }
    }

    @Override
    @NotNull
    public Deferred J_9(long key) {
        try {
            long key1 = key ^ 0L;
            long key2 = key ^ 0x6521e627b4dfL;
            int flags = U6.U();

            Deferred deferred = super.J_9(key1);
            int flags1 = flags;

            IllegalArgumentException error;
            passThrough:
            {
                boolean booleanValue;
                checked:
                {
                    try {
                        Object holder = com.jetbrains.codeWithMe.model.w.c(-7957829378553294775L, key).get(this);
                        Object[] args = com.jetbrains.codeWithMe.model.w.d();
                        Method method = com.jetbrains.codeWithMe.model.w.d(-7902013075892753779L, key);

                        try {
                            booleanValue = (Boolean)method.invoke(holder, args);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }

                        if (flags1 == 0) {
                            break checked;
                        }

                        if (!booleanValue) {
                            break passThrough;
                        }
                    } catch (IllegalArgumentException ex) {
                        throw b(ex);
                    }

                    try {
                        Object holder = com.jetbrains.codeWithMe.model.w.c(-7957829378553294775L, key).get(this);
                        Object[] args = com.jetbrains.codeWithMe.model.w.d();
                        Method method = com.jetbrains.codeWithMe.model.w.d(-7867025948981214244L, key);

                        try {
                            booleanValue = (Boolean)method.invoke(holder, args);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        break checked;
                    } catch (IllegalArgumentException ex) {
                        throw b(ex);
                    }
                }

                try {
                    if (booleanValue) {
                        break passThrough;
                    }
                } catch (IllegalArgumentException ex) {
                    error = ex;
                    throw b(error);
                }

                try {
                    Object[] args = com.jetbrains.codeWithMe.model.w.a(GlobalScope.INSTANCE, deferred, key2, (Function<Object, Object>)result -> {
                        try {
                            long key3 = 59274691717984L;
                            int flags2 = U6.U();
                            Object value;
                            if (flags2 == 0) {
                                value = result;
                                return value;
                            }

                            if (result instanceof LicensingFacade) {
                                try {
                                    Object holder = com.jetbrains.codeWithMe.model.w.c(-6212097492870240237L, key3).get(this);
                                    Object[] args2 = com.jetbrains.codeWithMe.model.w.d();
                                    Method method2 = com.jetbrains.codeWithMe.model.w.d(-6159224422702137480L, key3);

                                    Object projectValue;
                                    try {
                                        projectValue = method2.invoke(holder, args2);
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getTargetException();
                                    }

                                    Project project = (Project)projectValue;
                                    Application application = ApplicationManager.getApplication();
                                    Object[] args3 = com.jetbrains.codeWithMe.model.w.a((Runnable)() -> {
                                        try {
                                            long key4 = 108590656528043L;
                                            Object handler = com.jetbrains.codeWithMe.model.w.c(2018041489218126739L, key4).get(this);
                                            Object[] args4 = com.jetbrains.codeWithMe.model.w.a(project, (LicensingFacade)result);
                                            Method method4 = com.jetbrains.codeWithMe.model.w.d(2291495736754071532L, key4);

                                            try {
                                                method4.invoke(handler, args4);
                                            } catch (InvocationTargetException ex) {
                                                throw ex.getTargetException();
                                            }
                                        } catch (Throwable throwable) {
                                            throw rethrow$(throwable);
                                        }
                                    }, ModalityState.any());
                                    Method method3 = com.jetbrains.codeWithMe.model.w.d(-6125850679606499713L, key3);

                                    try {
                                        method3.invoke(application, args3);
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getTargetException();
                                    }
                                } catch (Throwable ex) {
                                    // failures are ignored
                                }
                            }

                            value = result;
                            return value;
                        } catch (Throwable throwable) {
                            throw rethrow$(throwable);
                        }
                    });
                    Method method = com.jetbrains.codeWithMe.model.w.d(-7866944959519890167L, key);

                    Deferred deferred1;
                    try {
                        deferred1 = (Deferred)method.invoke(null, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }

                    if (key > 0L && deferred1 == null) {
                        Object[] args1 = com.jetbrains.codeWithMe.model.w.a(5);
                        Method method1 = com.jetbrains.codeWithMe.model.w.d(-7956787768726115164L, key);

                        try {
                            method1.invoke(null, args1);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                    }

                    return deferred1;
                } catch (IllegalArgumentException ex) {
                    throw b(ex);
                }
            }

            try {
                if (deferred != null) {
                    return deferred;
                }
            } catch (IllegalArgumentException ex) {
                error = ex;
                throw b(error);
            }

            Object[] args = com.jetbrains.codeWithMe.model.w.a(4);
            Method method = com.jetbrains.codeWithMe.model.w.d(-7956787768726115164L, key);

            try {
                method.invoke(null, args);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }

            return deferred;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected void J_11(short keyHigh, short keyMid, int keyLow) {
        try {
            long key = ((long)keyHigh << 48) | ((long)keyMid << 48) >>> 16 | ((long)keyLow << 32) >>> 32;
            long key1 = key ^ 0x812368ec6c0L;
            long key2 = key ^ 0L;
            int hi2 = (int)(key2 >>> 48);
            int mid2 = (int)(key2 << 16 >>> 48);
            int lo2 = (int)(key2 << 32 >>> 32);

            try {
                com.jetbrains.codeWithMe.model.w.c(3382440563723380671L, key).setBoolean(this, false);
                Object[] args = com.jetbrains.codeWithMe.model.w.a(key1, com.jetbrains.codeWithMe.model.w.c(3297582646976858854L, key).get(this));
                Method method = com.jetbrains.codeWithMe.model.w.d(3285666107823822172L, key);

                try {
                    method.invoke(null, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            } finally {
                super.J_11((short)hi2, (short)mid2, lo2);
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // throws for a null value where none is allowed
    private static void w(int level) {
        try {
            long key = 20706106555594L;
            int flags = U6.U();

            String message;
            try {
                switch (level) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        message = c(69204960 + 6422, -69204960 - 27046, (int)key);
                        break;
                    default:
                        message = c(69204960 + 6423, 69204960 + 2156, (int)key);
                        break;
                }
            } catch (IllegalArgumentException ex) {
                throw b(ex);
            }

            int argCount;
            try {
                argCount = level;
                if (flags != 0) {
                    switch (argCount) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            argCount = 2;
                            break;
                        default:
                            argCount = 3;
                            break;
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw b(ex);
            }

            Object[] args = new Object[argCount];
            if (flags != 0) {
                switch (level) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        args[0] = c(69204960 + 6416, 69204960 + 7860, (int)key);
                        break;
                    case 3:
                        args[0] = c(69204960 + 6419, 69204960 + 1786, (int)key);
                        break;
                    default:
                        args[0] = c(69204960 + 6417, 69204960 + 27322, (int)key);
                        break;
                }
            }

            // when flags is zero, each case falls through to the next one
            switch (level) {
                default:
                    args[1] = c(69204960 + 6418, 69204960 + 23816, (int)key);
                    if (flags != 0) {
                        break;
                    }
                case 1:
                    args[1] = c(69204960 + 6429, -69204960 - 3408, (int)key);
                    if (flags != 0) {
                        break;
                    }
                case 2:
                    args[1] = c(69204960 + 6428, 69204960 + 10075, (int)key);
                    if (flags != 0) {
                        break;
                    }
                case 4:
                case 5:
                    args[1] = c(69204960 + 6431, 69204960 + 16869, (int)key);
            }

            switch (level) {
                default:
                    args[2] = c(69204960 + 6430, 69204960 + (char)-32571, (int)key);
                    if (flags != 0) {
                        break;
                    }
                case 1:
                case 2:
                case 4:
                case 5:
                    if (flags != 0) {
                        break;
                    }
                case 3:
                    args[2] = c(69204960 + 6425, -69204960 - 9481, (int)key);
            }

            String formatted;
            try {
                formatted = String.format(message, args);
            } catch (IllegalArgumentException ex) {
                throw b(ex);
            }

            RuntimeException error;
            switch (level) {
                case 1:
                case 2:
                case 4:
                case 5:
                    error = new IllegalStateException(formatted);
                    break;
                default:
                    error = new IllegalArgumentException(formatted);
                    break;
            }

            throw error;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static Throwable b(Throwable ex) {return ex;}

    // decodes and caches the string of the given slot
    private static String c(int slot, int salt, int key) {
        int index = (((slot ^ key) ^ 0x283f) & 0xffff);
        if (f[index] == null) {
            char[] chars = d[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 179; break;
                case 1: seed = 66; break;
                case 2: seed = 156; break;
                case 3: seed = 88; break;
                case 4: seed = 45; break;
                case 5: seed = 107; break;
                case 6: seed = 214; break;
                case 7: seed = 165; break;
                case 8: seed = 40; break;
                case 9: seed = 192; break;
                case 10: seed = 2; break;
                case 11: seed = 57; break;
                case 12: seed = 143; break;
                case 13: seed = 34; break;
                case 14: seed = 238; break;
                case 15: seed = 109; break;
                case 16: seed = 18; break;
                case 17: seed = 204; break;
                case 18: seed = 56; break;
                case 19: seed = 243; break;
                case 20: seed = 27; break;
                case 21: seed = 59; break;
                case 22: seed = 189; break;
                case 23: seed = 170; break;
                case 24: seed = 254; break;
                case 25: seed = 58; break;
                case 26: seed = 69; break;
                case 27: seed = 26; break;
                case 28: seed = 159; break;
                case 29: seed = 158; break;
                case 30: seed = 157; break;
                case 31: seed = 177; break;
                case 32: seed = 203; break;
                case 33: seed = 211; break;
                case 34: seed = 121; break;
                case 35: seed = 13; break;
                case 36: seed = 74; break;
                case 37: seed = 94; break;
                case 38: seed = 140; break;
                case 39: seed = 206; break;
                case 40: seed = 72; break;
                case 41: seed = 20; break;
                case 42: seed = 103; break;
                case 43: seed = 137; break;
                case 44: seed = 146; break;
                case 45: seed = 212; break;
                case 46: seed = 239; break;
                case 47: seed = 240; break;
                case 48: seed = 113; break;
                case 49: seed = 36; break;
                case 50: seed = 65; break;
                case 51: seed = 164; break;
                case 52: seed = 22; break;
                case 53: seed = 102; break;
                case 54: seed = 226; break;
                case 55: seed = 25; break;
                case 56: seed = 55; break;
                case 57: seed = 84; break;
                case 58: seed = 216; break;
                case 59: seed = 175; break;
                case 60: seed = 85; break;
                case 61: seed = 155; break;
                case 62: seed = 46; break;
                case 63: seed = 209; break;
                case 64: seed = 249; break;
                case 65: seed = 29; break;
                case 66: seed = 61; break;
                case 67: seed = 229; break;
                case 68: seed = 183; break;
                case 69: seed = 53; break;
                case 70: seed = 242; break;
                case 71: seed = 222; break;
                case 72: seed = 245; break;
                case 73: seed = 232; break;
                case 74: seed = 187; break;
                case 75: seed = 138; break;
                case 76: seed = 148; break;
                case 77: seed = 213; break;
                case 78: seed = 224; break;
                case 79: seed = 198; break;
                case 80: seed = 28; break;
                case 81: seed = 250; break;
                case 82: seed = 124; break;
                case 83: seed = 182; break;
                case 84: seed = 90; break;
                case 85: seed = 125; break;
                case 86: seed = 221; break;
                case 87: seed = 246; break;
                case 88: seed = 126; break;
                case 89: seed = 207; break;
                case 90: seed = 123; break;
                case 91: seed = 193; break;
                case 92: seed = 93; break;
                case 93: seed = 231; break;
                case 94: seed = 106; break;
                case 95: seed = 111; break;
                case 96: seed = 101; break;
                case 97: seed = 62; break;
                case 98: seed = 24; break;
                case 99: seed = 116; break;
                case 100: seed = 169; break;
                case 101: seed = 80; break;
                case 102: seed = 200; break;
                case 103: seed = 236; break;
                case 104: seed = 64; break;
                case 105: seed = 95; break;
                case 106: seed = 98; break;
                case 107: seed = 132; break;
                case 108: seed = 154; break;
                case 109: seed = 248; break;
                case 110: seed = 127; break;
                case 111: seed = 89; break;
                case 112: seed = 21; break;
                case 113: seed = 120; break;
                case 114: seed = 81; break;
                case 115: seed = 228; break;
                case 116: seed = 210; break;
                case 117: seed = 160; break;
                case 118: seed = 128; break;
                case 119: seed = 201; break;
                case 120: seed = 23; break;
                case 121: seed = 70; break;
                case 122: seed = 77; break;
                case 123: seed = 225; break;
                case 124: seed = 39; break;
                case 125: seed = 17; break;
                case 126: seed = 253; break;
                case 127: seed = 104; break;
                case 128: seed = 71; break;
                case 129: seed = 5; break;
                case 130: seed = 49; break;
                case 131: seed = 149; break;
                case 132: seed = 43; break;
                case 133: seed = 4; break;
                case 134: seed = 136; break;
                case 135: seed = 54; break;
                case 136: seed = 220; break;
                case 137: seed = 166; break;
                case 138: seed = 241; break;
                case 139: seed = 87; break;
                case 140: seed = 252; break;
                case 141: seed = 163; break;
                case 142: seed = 191; break;
                case 143: seed = 184; break;
                case 144: seed = 135; break;
                case 145: seed = 11; break;
                case 146: seed = 147; break;
                case 147: seed = 44; break;
                case 148: seed = 151; break;
                case 149: seed = 42; break;
                case 150: seed = 251; break;
                case 151: seed = 100; break;
                case 152: seed = 162; break;
                case 153: seed = 235; break;
                case 154: seed = 68; break;
                case 155: seed = 12; break;
                case 156: seed = 167; break;
                case 157: seed = 122; break;
                case 158: seed = 174; break;
                case 159: seed = 218; break;
                case 160: seed = 1; break;
                case 161: seed = 131; break;
                case 162: seed = 233; break;
                case 163: seed = 208; break;
                case 164: seed = 130; break;
                case 165: seed = 75; break;
                case 166: seed = 8; break;
                case 167: seed = 32; break;
                case 168: seed = 247; break;
                case 169: seed = 41; break;
                case 170: seed = 47; break;
                case 171: seed = 9; break;
                case 172: seed = 185; break;
                case 173: seed = 223; break;
                case 174: seed = 171; break;
                case 175: seed = 35; break;
                case 176: seed = 52; break;
                case 177: seed = 86; break;
                case 178: seed = 6; break;
                case 179: seed = 51; break;
                case 180: seed = 134; break;
                case 181: seed = 67; break;
                case 182: seed = 79; break;
                case 183: seed = 145; break;
                case 184: seed = 118; break;
                case 185: seed = 99; break;
                case 186: seed = 190; break;
                case 187: seed = 144; break;
                case 188: seed = 196; break;
                case 189: seed = 199; break;
                case 190: seed = 14; break;
                case 191: seed = 119; break;
                case 192: seed = 78; break;
                case 193: seed = 30; break;
                case 194: seed = 110; break;
                case 195: seed = 195; break;
                case 196: seed = 186; break;
                case 197: seed = 150; break;
                case 198: seed = 48; break;
                case 199: seed = 3; break;
                case 200: seed = 152; break;
                case 201: seed = 83; break;
                case 202: seed = 178; break;
                case 203: seed = 234; break;
                case 204: seed = 33; break;
                case 205: seed = 73; break;
                case 206: seed = 230; break;
                case 207: seed = 76; break;
                case 208: seed = 133; break;
                case 209: seed = 244; break;
                case 210: seed = 181; break;
                case 211: seed = 7; break;
                case 212: seed = 82; break;
                case 213: seed = 205; break;
                case 214: seed = 105; break;
                case 215: seed = 37; break;
                case 216: seed = 115; break;
                case 217: seed = 16; break;
                case 218: seed = 215; break;
                case 219: seed = 227; break;
                case 220: seed = 92; break;
                case 221: seed = 168; break;
                case 222: seed = 237; break;
                case 223: seed = 139; break;
                case 224: seed = 188; break;
                case 225: seed = 141; break;
                case 226: seed = 108; break;
                case 227: seed = 129; break;
                case 228: seed = 19; break;
                case 229: seed = 60; break;
                case 230: seed = 31; break;
                case 231: seed = 219; break;
                case 232: seed = 96; break;
                case 233: seed = 153; break;
                case 234: seed = 202; break;
                case 235: seed = 50; break;
                case 236: seed = 197; break;
                case 237: seed = 38; break;
                case 238: seed = 161; break;
                case 239: seed = 173; break;
                case 240: seed = 0; break;
                case 241: seed = 10; break;
                case 242: seed = 112; break;
                case 243: seed = 117; break;
                case 244: seed = 15; break;
                case 245: seed = 142; break;
                case 246: seed = 194; break;
                case 247: seed = 172; break;
                case 248: seed = 180; break;
                case 249: seed = 91; break;
                case 250: seed = 176; break;
                case 251: seed = 114; break;
                case 252: seed = 97; break;
                case 253: seed = 63; break;
                case 254: seed = 255; break;
                default: seed = 217;
            }
            int seed2 = seed;
            int combined;
            int seedA = ((combined = (salt ^ key)) & 0xff) - seed2;
            if (seedA < 0) seedA += 256;
            int seedB = ((combined & 0xffff) >>> 8) - seed2;
            if (seedB < 0) seedB += 256;
            for (int pos = 0; pos < chars.length; pos++) {
                int parity = pos % 2;
                int pos2 = pos;
                char ch = chars[pos2];
                if (parity == 0) {
                    chars[pos2] = (char) (ch ^ seedA);
                    seedA = ((seedA >>> 3 | seedA << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos2] = (char) (ch ^ seedB);
                    seedB = ((seedB >>> 3 | seedB << 5) ^ chars[pos]) & 0xff;
                }
            }
            f[index] = new String(chars).intern();
        }
        return f[index];
    }

    // throws any Throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {throw (T)thrown;}
}
