package com.intellij.ide.U.F.U.J;

import com.intellij.ide.U.C;
import com.intellij.ide.U.F.JJ;
import com.intellij.ide.U.F.U.G;
import com.intellij.ide.U.F.U.J1;
import com.intellij.ide.U.F.U.JG;
import com.intellij.ide.U.F.U.JY;
import com.intellij.ide.U.F.U.Jf;
import com.intellij.ide.U.F.U.Jo;
import com.intellij.ide.U.F.U.Jr;
import com.intellij.ide.U.F.U.Jy;
import com.intellij.ide.U.F.U.d;
import com.intellij.ide.U.F.U.m;
import com.jetbrains.codeWithMe.model.w;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class r<M extends JG> implements JG {
    protected final M U;
    private static C[] J;
    private static final String[] f;
    private static final String[] g;

    // Decodes the two encoded string blocks into f; g caches the strings decoded by c.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '*';
        J(null);
        int position = -1;
        int key = 85;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 30;
            secondBlock = true;
        }
        f = decoded;
        g = new String[4];
    }

    protected r(M delegate) {
        U = delegate;
    }

    public JG J_6(long key) {
        try {
            return (JG) w.c(3442691503246066345L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Nullable
    protected ActionEvent J_7(long key) {
        C[] flags = J();
        AWTEvent event = EventQueue.getCurrentEvent();
        try {
            if (flags == null && !(event instanceof ActionEvent)) {
                return null;
            }
        } catch (MatchException e) {
            throw a(e);
        }
        return (ActionEvent) event;
    }

    @Override
    @NotNull
    public JJ J(long key) {
        try {
            long innerKey = key ^ 0L;
            try {
                Object target = w.c(5551762678053118052L, key).get(this);
                Object[] args = w.a(innerKey);
                Method method = w.d(5360015885603106989L, key);
                JJ result;
                try {
                    result = (JJ) method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // a null result is reported through a static check method
                if (key >= 0L && result == null) {
                    Object[] checkArgs = w.a(0);
                    Method check = w.d(5578989276913207811L, key);
                    try {
                        check.invoke(null, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (MatchException e) {
                throw a(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @NotNull
    protected com.intellij.ide.U.k.b J_8(long key) {
        try {
            long innerKey = key ^ 0x4323ad928d8cL;
            com.intellij.ide.U.k.b result;
            try {
                int[] ordinalMap = (int[]) w.c(-4548466893490124666L, key).get(null);
                Object[] args = w.a(innerKey);
                Method method = w.d(-4548279457731662093L, key);
                JJ status;
                try {
                    status = (JJ) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                switch (ordinalMap[status.ordinal()]) {
                    case 1:
                        result = (com.intellij.ide.U.k.b) w.c(-4054571274788478357L, key).get(null);
                        break;
                    case 2:
                        result = (com.intellij.ide.U.k.b) w.c(-4158865341230819688L, key).get(null);
                        break;
                    default:
                        throw new MatchException(null, null);
                }
            } catch (MatchException e) {
                throw a(e);
            }
            try {
                // a null result is reported through a static check method
                if (key > 0L && result == null) {
                    Object[] checkArgs = w.a(1);
                    Method check = w.d(-4548409038790817905L, key);
                    try {
                        check.invoke(null, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (MatchException e) {
                throw a(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Nullable
    public com.intellij.ide.U.k.I J_9(long key) {
        try {
            Object[] args = w.a(w.c(5114574789534526357L, key).get(this), key ^ 0x69df6c26bfd9L);
            Method method = w.d(5099484920515399147L, key);
            try {
                return (com.intellij.ide.U.k.I) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Picks the value for the given element by its type; the last three types go through a conversion call.
    @Nullable
    protected static com.intellij.ide.U.k.I J(@Nullable JG element, long key) {
        try {
            long selectKey = key ^ 0x2e868424ca5aL;
            long convertKey = key ^ 0L;
            C[] flags = J();
            try {
                boolean match = element instanceof JY;
                if (flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-483186888967298070L, key).get(null);
                    }
                    match = element instanceof com.intellij.ide.U.F.U.C;
                }
                if (key >= 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-34591510013727648L, key).get(null);
                    }
                    match = element instanceof Jr;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-34435291749346678L, key).get(null);
                    }
                    match = element instanceof Jo;
                }
                if (key >= 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-34435291749346678L, key).get(null);
                    }
                    match = element instanceof G;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-483283371033241427L, key).get(null);
                    }
                    match = element instanceof com.intellij.ide.U.F.U.R;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-34544896607703518L, key).get(null);
                    }
                    match = element instanceof Jf;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-483081757052786914L, key).get(null);
                    }
                    match = element instanceof com.intellij.ide.U.F.U.v;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-135439573403621698L, key).get(null);
                    }
                    match = element instanceof m;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        return (com.intellij.ide.U.k.I) w.c(-135439573403621698L, key).get(null);
                    }
                    match = element instanceof com.intellij.ide.U.F.U.k;
                }
                if (key > 0L && flags == null) {
                    if (match) {
                        Object[] selectArgs = w.a(w.c(-55047551053736441L, key).get(null), selectKey);
                        Method select = w.d(-10482546855519657L, key);
                        Object selected;
                        try {
                            selected = select.invoke(element, selectArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] convertArgs = w.a((JG) selected, convertKey);
                        Method convert = w.d(-496403819443342798L, key);
                        try {
                            return (com.intellij.ide.U.k.I) convert.invoke(null, convertArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    match = element instanceof d;
                }
                if (flags == null) {
                    if (match) {
                        Object[] selectArgs = w.a(w.c(-106219447428266033L, key).get(null), selectKey);
                        Method select = w.d(-10482546855519657L, key);
                        Object selected;
                        try {
                            selected = select.invoke(element, selectArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] convertArgs = w.a((JG) selected, convertKey);
                        Method convert = w.d(-496403819443342798L, key);
                        try {
                            return (com.intellij.ide.U.k.I) convert.invoke(null, convertArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    if (key <= 0L) {
                        Object value = element;
                        return (com.intellij.ide.U.k.I) value;
                    }
                    match = element instanceof Jy;
                }
                if (!match) {
                    return null;
                }
                Object[] selectArgs = w.a(w.c(-59753139244129502L, key).get(null), selectKey);
                Method select = w.d(-10482546855519657L, key);
                Object selected;
                try {
                    selected = select.invoke(element, selectArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] convertArgs = w.a((JG) selected, convertKey);
                Method convert = w.d(-496403819443342798L, key);
                try {
                    return (com.intellij.ide.U.k.I) convert.invoke(null, convertArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } catch (MatchException e) {
                throw a(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public void J(J1 entry, Object value, long key) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(217007408105582189L, key).get(this);
            Object[] args = w.a(entry, value, innerKey);
            Method method = w.d(430037099359144217L, key);
            try {
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public Object J(J1 entry, long key) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(3709235417281584662L, key).get(this);
            Object[] args = w.a(entry, innerKey);
            Method method = w.d(3855341501730066445L, key);
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public com.intellij.ide.U.F.U.q J(J1 entry, J1 secondEntry, Function function, long key) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(5410491138225579642L, key).get(this);
            Object[] args = w.a(entry, secondEntry, function, innerKey);
            Method method = w.d(5436809776494932331L, key);
            try {
                return (com.intellij.ide.U.F.U.q) method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public com.intellij.ide.U.F.U.q J(J1 entry, long key, J1 secondEntry, J1 thirdEntry, BiFunction function) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(-6215893207897717549L, key).get(this);
            Object[] args = w.a(entry, innerKey, secondEntry, thirdEntry, function);
            Method method = w.d(-6207415171712887043L, key);
            try {
                return (com.intellij.ide.U.F.U.q) method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public com.intellij.ide.U.F.U.q J(J1 entry, long key, Consumer consumer) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(6020626186433969890L, key).get(this);
            Object[] args = w.a(entry, innerKey, consumer);
            Method method = w.d(6158458123993959422L, key);
            try {
                return (com.intellij.ide.U.F.U.q) method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public com.intellij.ide.U.F.U.q J(J1 entry, long key, J1 secondEntry, Consumer consumer) {
        try {
            long innerKey = key ^ 0L;
            Object target = w.c(3484580603126865204L, key).get(this);
            Object[] args = w.a(entry, innerKey, secondEntry, consumer);
            Method method = w.d(3917115616853833834L, key);
            try {
                return (com.intellij.ide.U.F.U.q) method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Throws an IllegalStateException with a message formatted from encoded strings.
    private static void k(int kind) {
        long key = 33020359471895L;
        C[] flags = J();
        String format;
        Object[] formatArgs;
        try {
            format = c(650893620 - 6673, 650893620 - 8550, (int) key);
            formatArgs = new Object[2];
            formatArgs[0] = c(650893620 - 6674, -650893620 - -21293, (int) key);
            if (flags == null) {
                switch (kind) {
                    case 1:
                        formatArgs[1] = c(650893620 - 6676, 650893620 - 21412, (int) key);
                        break;
                    default:
                        formatArgs[1] = c(650893620 - 6675, -650893620 - -6421, (int) key);
                        break;
                }
            }
        } catch (MatchException e) {
            throw a(e);
        }
        throw new IllegalStateException(String.format(format, formatArgs));
    }

    public static void J(C[] values) {
        J = values;
    }

    public static C[] J() {
        return J;
    }

    private static MatchException a(MatchException e) {
        return e;
    }

    // Decodes the string at the slot picked by id and salt, caching it in g.
    private static String c(int id, int seed, int salt) {
        int slot = (id ^ salt ^ 0x4c34) & 0xffff;
        if (g[slot] == null) {
            char[] chars = f[slot].toCharArray();
            int tableKey;
            switch (chars[0] & 0xff) {
                case 0:
                    tableKey = 249;
                    break;
                case 1:
                    tableKey = 114;
                    break;
                case 2:
                    tableKey = 223;
                    break;
                case 3:
                    tableKey = 135;
                    break;
                case 4:
                    tableKey = 9;
                    break;
                case 5:
                    tableKey = 25;
                    break;
                case 6:
                    tableKey = 91;
                    break;
                case 7:
                    tableKey = 188;
                    break;
                case 8:
                    tableKey = 156;
                    break;
                case 9:
                    tableKey = 243;
                    break;
                case 10:
                    tableKey = 162;
                    break;
                case 11:
                    tableKey = 245;
                    break;
                case 12:
                    tableKey = 239;
                    break;
                case 13:
                    tableKey = 207;
                    break;
                case 14:
                    tableKey = 57;
                    break;
                case 15:
                    tableKey = 32;
                    break;
                case 16:
                    tableKey = 64;
                    break;
                case 17:
                    tableKey = 106;
                    break;
                case 18:
                    tableKey = 143;
                    break;
                case 19:
                    tableKey = 56;
                    break;
                case 20:
                    tableKey = 84;
                    break;
                case 21:
                    tableKey = 69;
                    break;
                case 22:
                    tableKey = 148;
                    break;
                case 23:
                    tableKey = 38;
                    break;
                case 24:
                    tableKey = 151;
                    break;
                case 25:
                    tableKey = 166;
                    break;
                case 26:
                    tableKey = 165;
                    break;
                case 27:
                    tableKey = 170;
                    break;
                case 28:
                    tableKey = 185;
                    break;
                case 29:
                    tableKey = 90;
                    break;
                case 30:
                    tableKey = 138;
                    break;
                case 31:
                    tableKey = 240;
                    break;
                case 32:
                    tableKey = 158;
                    break;
                case 33:
                    tableKey = 175;
                    break;
                case 34:
                    tableKey = 224;
                    break;
                case 35:
                    tableKey = 227;
                    break;
                case 36:
                    tableKey = 27;
                    break;
                case 37:
                    tableKey = 189;
                    break;
                case 38:
                    tableKey = 253;
                    break;
                case 39:
                    tableKey = 144;
                    break;
                case 40:
                    tableKey = 214;
                    break;
                case 41:
                    tableKey = 104;
                    break;
                case 42:
                    tableKey = 216;
                    break;
                case 43:
                    tableKey = 34;
                    break;
                case 44:
                    tableKey = 241;
                    break;
                case 45:
                    tableKey = 226;
                    break;
                case 46:
                    tableKey = 62;
                    break;
                case 47:
                    tableKey = 37;
                    break;
                case 48:
                    tableKey = 26;
                    break;
                case 49:
                    tableKey = 79;
                    break;
                case 50:
                    tableKey = 14;
                    break;
                case 51:
                    tableKey = 80;
                    break;
                case 52:
                    tableKey = 200;
                    break;
                case 53:
                    tableKey = 40;
                    break;
                case 54:
                    tableKey = 73;
                    break;
                case 55:
                    tableKey = 11;
                    break;
                case 56:
                    tableKey = 238;
                    break;
                case 57:
                    tableKey = 100;
                    break;
                case 58:
                    tableKey = 205;
                    break;
                case 59:
                    tableKey = 89;
                    break;
                case 60:
                    tableKey = 145;
                    break;
                case 61:
                    tableKey = 96;
                    break;
                case 62:
                    tableKey = 153;
                    break;
                case 63:
                    tableKey = 130;
                    break;
                case 64:
                    tableKey = 133;
                    break;
                case 65:
                    tableKey = 42;
                    break;
                case 66:
                    tableKey = 0;
                    break;
                case 67:
                    tableKey = 196;
                    break;
                case 68:
                    tableKey = 167;
                    break;
                case 69:
                    tableKey = 103;
                    break;
                case 70:
                    tableKey = 123;
                    break;
                case 71:
                    tableKey = 254;
                    break;
                case 72:
                    tableKey = 141;
                    break;
                case 73:
                    tableKey = 66;
                    break;
                case 74:
                    tableKey = 58;
                    break;
                case 75:
                    tableKey = 101;
                    break;
                case 76:
                    tableKey = 110;
                    break;
                case 77:
                    tableKey = 55;
                    break;
                case 78:
                    tableKey = 169;
                    break;
                case 79:
                    tableKey = 159;
                    break;
                case 80:
                    tableKey = 129;
                    break;
                case 81:
                    tableKey = 53;
                    break;
                case 82:
                    tableKey = 140;
                    break;
                case 83:
                    tableKey = 17;
                    break;
                case 84:
                    tableKey = 194;
                    break;
                case 85:
                    tableKey = 178;
                    break;
                case 86:
                    tableKey = 39;
                    break;
                case 87:
                    tableKey = 13;
                    break;
                case 88:
                    tableKey = 221;
                    break;
                case 89:
                    tableKey = 6;
                    break;
                case 90:
                    tableKey = 7;
                    break;
                case 91:
                    tableKey = 182;
                    break;
                case 92:
                    tableKey = 187;
                    break;
                case 93:
                    tableKey = 20;
                    break;
                case 94:
                    tableKey = 60;
                    break;
                case 95:
                    tableKey = 222;
                    break;
                case 96:
                    tableKey = 71;
                    break;
                case 97:
                    tableKey = 171;
                    break;
                case 98:
                    tableKey = 213;
                    break;
                case 99:
                    tableKey = 190;
                    break;
                case 100:
                    tableKey = 210;
                    break;
                case 101:
                    tableKey = 93;
                    break;
                case 102:
                    tableKey = 179;
                    break;
                case 103:
                    tableKey = 124;
                    break;
                case 104:
                    tableKey = 36;
                    break;
                case 105:
                    tableKey = 23;
                    break;
                case 106:
                    tableKey = 250;
                    break;
                case 107:
                    tableKey = 2;
                    break;
                case 108:
                    tableKey = 52;
                    break;
                case 109:
                    tableKey = 173;
                    break;
                case 110:
                    tableKey = 228;
                    break;
                case 111:
                    tableKey = 248;
                    break;
                case 112:
                    tableKey = 146;
                    break;
                case 113:
                    tableKey = 63;
                    break;
                case 114:
                    tableKey = 234;
                    break;
                case 115:
                    tableKey = 59;
                    break;
                case 116:
                    tableKey = 134;
                    break;
                case 117:
                    tableKey = 47;
                    break;
                case 118:
                    tableKey = 99;
                    break;
                case 119:
                    tableKey = 252;
                    break;
                case 120:
                    tableKey = 125;
                    break;
                case 121:
                    tableKey = 15;
                    break;
                case 122:
                    tableKey = 81;
                    break;
                case 123:
                    tableKey = 94;
                    break;
                case 124:
                    tableKey = 183;
                    break;
                case 125:
                    tableKey = 78;
                    break;
                case 126:
                    tableKey = 142;
                    break;
                case 127:
                    tableKey = 120;
                    break;
                case 128:
                    tableKey = 164;
                    break;
                case 129:
                    tableKey = 76;
                    break;
                case 130:
                    tableKey = 29;
                    break;
                case 131:
                    tableKey = 174;
                    break;
                case 132:
                    tableKey = 70;
                    break;
                case 133:
                    tableKey = 74;
                    break;
                case 134:
                    tableKey = 98;
                    break;
                case 135:
                    tableKey = 67;
                    break;
                case 136:
                    tableKey = 95;
                    break;
                case 137:
                    tableKey = 177;
                    break;
                case 138:
                    tableKey = 88;
                    break;
                case 139:
                    tableKey = 155;
                    break;
                case 140:
                    tableKey = 5;
                    break;
                case 141:
                    tableKey = 49;
                    break;
                case 142:
                    tableKey = 43;
                    break;
                case 143:
                    tableKey = 212;
                    break;
                case 144:
                    tableKey = 209;
                    break;
                case 145:
                    tableKey = 10;
                    break;
                case 146:
                    tableKey = 199;
                    break;
                case 147:
                    tableKey = 184;
                    break;
                case 148:
                    tableKey = 244;
                    break;
                case 149:
                    tableKey = 206;
                    break;
                case 150:
                    tableKey = 251;
                    break;
                case 151:
                    tableKey = 229;
                    break;
                case 152:
                    tableKey = 211;
                    break;
                case 153:
                    tableKey = 111;
                    break;
                case 154:
                    tableKey = 31;
                    break;
                case 155:
                    tableKey = 121;
                    break;
                case 156:
                    tableKey = 192;
                    break;
                case 157:
                    tableKey = 136;
                    break;
                case 158:
                    tableKey = 163;
                    break;
                case 159:
                    tableKey = 22;
                    break;
                case 160:
                    tableKey = 68;
                    break;
                case 161:
                    tableKey = 231;
                    break;
                case 162:
                    tableKey = 51;
                    break;
                case 163:
                    tableKey = 246;
                    break;
                case 164:
                    tableKey = 242;
                    break;
                case 165:
                    tableKey = 35;
                    break;
                case 166:
                    tableKey = 41;
                    break;
                case 167:
                    tableKey = 233;
                    break;
                case 168:
                    tableKey = 225;
                    break;
                case 169:
                    tableKey = 19;
                    break;
                case 170:
                    tableKey = 218;
                    break;
                case 171:
                    tableKey = 160;
                    break;
                case 172:
                    tableKey = 195;
                    break;
                case 173:
                    tableKey = 232;
                    break;
                case 174:
                    tableKey = 115;
                    break;
                case 175:
                    tableKey = 113;
                    break;
                case 176:
                    tableKey = 202;
                    break;
                case 177:
                    tableKey = 157;
                    break;
                case 178:
                    tableKey = 161;
                    break;
                case 179:
                    tableKey = 198;
                    break;
                case 180:
                    tableKey = 1;
                    break;
                case 181:
                    tableKey = 219;
                    break;
                case 182:
                    tableKey = 230;
                    break;
                case 183:
                    tableKey = 86;
                    break;
                case 184:
                    tableKey = 4;
                    break;
                case 185:
                    tableKey = 21;
                    break;
                case 186:
                    tableKey = 150;
                    break;
                case 187:
                    tableKey = 46;
                    break;
                case 188:
                    tableKey = 152;
                    break;
                case 189:
                    tableKey = 24;
                    break;
                case 190:
                    tableKey = 193;
                    break;
                case 191:
                    tableKey = 3;
                    break;
                case 192:
                    tableKey = 18;
                    break;
                case 193:
                    tableKey = 87;
                    break;
                case 194:
                    tableKey = 117;
                    break;
                case 195:
                    tableKey = 191;
                    break;
                case 196:
                    tableKey = 97;
                    break;
                case 197:
                    tableKey = 168;
                    break;
                case 198:
                    tableKey = 12;
                    break;
                case 199:
                    tableKey = 112;
                    break;
                case 200:
                    tableKey = 50;
                    break;
                case 201:
                    tableKey = 61;
                    break;
                case 202:
                    tableKey = 28;
                    break;
                case 203:
                    tableKey = 75;
                    break;
                case 204:
                    tableKey = 16;
                    break;
                case 205:
                    tableKey = 48;
                    break;
                case 206:
                    tableKey = 147;
                    break;
                case 207:
                    tableKey = 122;
                    break;
                case 208:
                    tableKey = 109;
                    break;
                case 209:
                    tableKey = 215;
                    break;
                case 210:
                    tableKey = 154;
                    break;
                case 211:
                    tableKey = 72;
                    break;
                case 212:
                    tableKey = 204;
                    break;
                case 213:
                    tableKey = 180;
                    break;
                case 214:
                    tableKey = 82;
                    break;
                case 215:
                    tableKey = 247;
                    break;
                case 216:
                    tableKey = 65;
                    break;
                case 217:
                    tableKey = 181;
                    break;
                case 218:
                    tableKey = 116;
                    break;
                case 219:
                    tableKey = 236;
                    break;
                case 220:
                    tableKey = 137;
                    break;
                case 221:
                    tableKey = 131;
                    break;
                case 222:
                    tableKey = 45;
                    break;
                case 223:
                    tableKey = 102;
                    break;
                case 224:
                    tableKey = 149;
                    break;
                case 225:
                    tableKey = 237;
                    break;
                case 226:
                    tableKey = 105;
                    break;
                case 227:
                    tableKey = 235;
                    break;
                case 228:
                    tableKey = 107;
                    break;
                case 229:
                    tableKey = 119;
                    break;
                case 230:
                    tableKey = 201;
                    break;
                case 231:
                    tableKey = 8;
                    break;
                case 232:
                    tableKey = 30;
                    break;
                case 233:
                    tableKey = 197;
                    break;
                case 234:
                    tableKey = 108;
                    break;
                case 235:
                    tableKey = 139;
                    break;
                case 236:
                    tableKey = 126;
                    break;
                case 237:
                    tableKey = 85;
                    break;
                case 238:
                    tableKey = 186;
                    break;
                case 239:
                    tableKey = 118;
                    break;
                case 240:
                    tableKey = 208;
                    break;
                case 241:
                    tableKey = 203;
                    break;
                case 242:
                    tableKey = 54;
                    break;
                case 243:
                    tableKey = 255;
                    break;
                case 244:
                    tableKey = 220;
                    break;
                case 245:
                    tableKey = 44;
                    break;
                case 246:
                    tableKey = 176;
                    break;
                case 247:
                    tableKey = 132;
                    break;
                case 248:
                    tableKey = 92;
                    break;
                case 249:
                    tableKey = 77;
                    break;
                case 250:
                    tableKey = 128;
                    break;
                case 251:
                    tableKey = 172;
                    break;
                case 252:
                    tableKey = 217;
                    break;
                case 253:
                    tableKey = 33;
                    break;
                case 254:
                    tableKey = 83;
                    break;
                default:
                    tableKey = 127;
                    break;
            }
            int mixed;
            int evenKey = ((mixed = seed ^ salt) & 0xff) - tableKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - tableKey;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                char ch = chars[position];
                if (position % 2 == 0) {
                    chars[position] = (char) (ch ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            g[slot] = new String(chars).intern();
        }
        return g[slot];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
