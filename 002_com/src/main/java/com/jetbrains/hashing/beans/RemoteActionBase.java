package com.jetbrains.hashing.beans;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class RemoteActionBase {
    private static final ConcurrentHashMap<Class, List<PropertyInfo>> propertyCache = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class, MethodHandle> handleCache = new ConcurrentHashMap<>();
    private static Set<String> excludedNames;

    public static boolean isExcluded(String name, long key) {
        return excludedNames.contains(name);
    }

    public static List getProperties(Class clazz, long key) {
        List props = propertyCache.get(clazz);
        if (props != null) return props;
        props = collectProperties(clazz, key ^ 0x2f41041c061L);
        propertyCache.put(clazz, props);
        return props;
    }

    private static List collectProperties(Class clazz, long key) {
        List<PropertyInfo> props = new ArrayList<>();
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor descriptor : descriptors) {
                String name = descriptor.getName();
                if (!isExcluded(name, key ^ 0x531d14016be4L)) {
                    props.add(new PropertyInfo(name, key ^ 0x656eee730e86L, descriptor.getPropertyType(), descriptor.getReadMethod(), descriptor.getWriteMethod()));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return props;
    }

    // Formatter method of the described class, cached per class; null when the class has none
    @Nullable
    private static MethodHandle getHandle(int key, Class declaringClass) throws NoSuchMethodException, IllegalAccessException {
        try {
            ConcurrentHashMap<Class, MethodHandle> cache = handleCache;
            if (!cache.containsKey(declaringClass)) {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = MethodType.methodType(String.class, String.class, Object.class);
                String methodName = decodeString(-461609618, -461621313, key);
                MethodHandle handle = lookup.findVirtual(declaringClass, methodName, methodType);
                handleCache.put(declaringClass, handle);
            }
            return handleCache.get(declaringClass);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static String describe(Object o, long key) {
        StringBuilder sb = new StringBuilder();
        Class<?> clazz = o.getClass();
        sb.append(clazz.getSimpleName()).append("");
        boolean first = true;
        List<PropertyInfo> props = getProperties(clazz, key ^ 0x44e883a2fb24L);
        for (PropertyInfo pi : props) {
            try {
                String name = pi.getName(key ^ 0x1b44dcd340f5L);
                long readKey = key ^ 0x33da1edb5545L;
                Method readMethod = pi.getReadMethod((short) (readKey >>> 48), (short) (readKey << 16 >>> 48), (int) readKey);
                if (readMethod == null) {
                    continue;
                }
                Object val = readMethod.invoke(o);
                String text;
                Annotation marker = readMethod.getAnnotation(PropertyMarker.class);
                if (marker != null) {
                    // Marked properties are masked when they have a value
                    text = val == null ? "" : val.toString();
                    if (!text.isEmpty()) {
                        text = decodeString(106481358, 106492226, (int) key);
                    }
                } else {
                    MethodHandle handle = getHandle((int) (key ^ 0x3260e224a3a1L), clazz);
                    if (handle != null) {
                        text = (String) handle.bindTo(o).invokeWithArguments(Arrays.asList(name, val));
                    } else {
                        text = String.valueOf(val);
                    }
                }
                if (!first) {
                    sb.append(decodeString(106481357, -106492978, (int) key));
                }
                sb.append(name).append(decodeString(106481356, 106476896, (int) key)).append(text).append("");
                first = false;
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        sb.append("");
        return sb.toString();
    }

    private static String decodeString(int indexSeed, int cipherSeed, int seedKey) {
        final int key = seedKey;
        int index = indexSeed ^ key;
        index = index ^ 0xffff905b;
        index &= 0xFFFF;  // Ensure 16-bit index
        if (internedStrings[index] == null) {
            char[] chars = decodedStrings[index].toCharArray();

            // Byte substitution selected by the first character
            int hashValue;
            switch (chars[0] & 0xFF) {  // Mask and convert char to a valid byte index
                case 0:
                    hashValue = 248;
                    break;
                case 1:
                    hashValue = 90;
                    break;
                case 2:
                    hashValue = 247;
                    break;
                case 3:
                    hashValue = 71;
                    break;
                case 4:
                    hashValue = 218;
                    break;
                case 5:
                    hashValue = 95;
                    break;
                case 6:
                    hashValue = 31;
                    break;
                case 7:
                    hashValue = 165;
                    break;
                case 8:
                    hashValue = 146;
                    break;
                case 9:
                    hashValue = 127;
                    break;
                case 10:
                    hashValue = 29;
                    break;
                case 11:
                    hashValue = 190;
                    break;
                case 12:
                    hashValue = 129;
                    break;
                case 13:
                    hashValue = 196;
                    break;
                case 14:
                    hashValue = 199;
                    break;
                case 15:
                    hashValue = 229;
                    break;
                case 16:
                    hashValue = 197;
                    break;
                case 17:
                    hashValue = 105;
                    break;
                case 18:
                    hashValue = 204;
                    break;
                case 19:
                    hashValue = 176;
                    break;
                case 20:
                    hashValue = 54;
                    break;
                case 21:
                    hashValue = 97;
                    break;
                case 22:
                    hashValue = 154;
                    break;
                case 23:
                    hashValue = 240;
                    break;
                case 24:
                    hashValue = 142;
                    break;
                case 25:
                    hashValue = 231;
                    break;
                case 26:
                    hashValue = 206;
                    break;
                case 27:
                    hashValue = 132;
                    break;
                case 28:
                    hashValue = 79;
                    break;
                case 29:
                    hashValue = 246;
                    break;
                case 30:
                    hashValue = 170;
                    break;
                case 31:
                    hashValue = 8;
                    break;
                case 32:
                    hashValue = 17;
                    break;
                case 33:
                    hashValue = 82;
                    break;
                case 34:
                    hashValue = 224;
                    break;
                case 35:
                    hashValue = 52;
                    break;
                case 36:
                    hashValue = 157;
                    break;
                case 37:
                    hashValue = 187;
                    break;
                case 38:
                    hashValue = 151;
                    break;
                case 39:
                    hashValue = 64;
                    break;
                case 40:
                    hashValue = 203;
                    break;
                case 41:
                    hashValue = 137;
                    break;
                case 42:
                    hashValue = 70;
                    break;
                case 43:
                    hashValue = 239;
                    break;
                case 44:
                    hashValue = 111;
                    break;
                case 45:
                    hashValue = 141;
                    break;
                case 46:
                    hashValue = 19;
                    break;
                case 47:
                    hashValue = 233;
                    break;
                case 48:
                    hashValue = 0;
                    break;
                case 49:
                    hashValue = 133;
                    break;
                case 50:
                    hashValue = 93;
                    break;
                case 51:
                    hashValue = 131;
                    break;
                case 52:
                    hashValue = 27;
                    break;
                case 53:
                    hashValue = 81;
                    break;
                case 54:
                    hashValue = 221;
                    break;
                case 55:
                    hashValue = 195;
                    break;
                case 56:
                    hashValue = 6;
                    break;
                case 57:
                    hashValue = 59;
                    break;
                case 58:
                    hashValue = 42;
                    break;
                case 59:
                    hashValue = 238;
                    break;
                case 60:
                    hashValue = 51;
                    break;
                case 61:
                    hashValue = 98;
                    break;
                case 62:
                    hashValue = 22;
                    break;
                case 63:
                    hashValue = 228;
                    break;
                case 64:
                    hashValue = 226;
                    break;
                case 65:
                    hashValue = 219;
                    break;
                case 66:
                    hashValue = 10;
                    break;
                case 67:
                    hashValue = 140;
                    break;
                case 68:
                    hashValue = 65;
                    break;
                case 69:
                    hashValue = 156;
                    break;
                case 70:
                    hashValue = 33;
                    break;
                case 71:
                    hashValue = 76;
                    break;
                case 72:
                    hashValue = 227;
                    break;
                case 73:
                    hashValue = 96;
                    break;
                case 74:
                    hashValue = 182;
                    break;
                case 75:
                    hashValue = 144;
                    break;
                case 76:
                    hashValue = 216;
                    break;
                case 77:
                    hashValue = 189;
                    break;
                case 78:
                    hashValue = 173;
                    break;
                case 79:
                    hashValue = 110;
                    break;
                case 80:
                    hashValue = 160;
                    break;
                case 81:
                    hashValue = 5;
                    break;
                case 82:
                    hashValue = 130;
                    break;
                case 83:
                    hashValue = 50;
                    break;
                case 84:
                    hashValue = 25;
                    break;
                case 85:
                    hashValue = 167;
                    break;
                case 86:
                    hashValue = 20;
                    break;
                case 87:
                    hashValue = 89;
                    break;
                case 88:
                    hashValue = 40;
                    break;
                case 89:
                    hashValue = 250;
                    break;
                case 90:
                    hashValue = 194;
                    break;
                case 91:
                    hashValue = 153;
                    break;
                case 92:
                    hashValue = 120;
                    break;
                case 93:
                    hashValue = 220;
                    break;
                case 94:
                    hashValue = 211;
                    break;
                case 95:
                    hashValue = 72;
                    break;
                case 96:
                    hashValue = 152;
                    break;
                case 97:
                    hashValue = 237;
                    break;
                case 98:
                    hashValue = 214;
                    break;
                case 99:
                    hashValue = 112;
                    break;
                case 100:
                    hashValue = 3;
                    break;
                case 101:
                    hashValue = 251;
                    break;
                case 102:
                    hashValue = 205;
                    break;
                case 103:
                    hashValue = 139;
                    break;
                case 104:
                    hashValue = 243;
                    break;
                case 105:
                    hashValue = 61;
                    break;
                case 106:
                    hashValue = 87;
                    break;
                case 107:
                    hashValue = 245;
                    break;
                case 108:
                    hashValue = 69;
                    break;
                case 109:
                    hashValue = 68;
                    break;
                case 110:
                    hashValue = 4;
                    break;
                case 111:
                    hashValue = 150;
                    break;
                case 112:
                    hashValue = 169;
                    break;
                case 113:
                    hashValue = 46;
                    break;
                case 114:
                    hashValue = 80;
                    break;
                case 115:
                    hashValue = 21;
                    break;
                case 116:
                    hashValue = 212;
                    break;
                case 117:
                    hashValue = 122;
                    break;
                case 118:
                    hashValue = 179;
                    break;
                case 119:
                    hashValue = 134;
                    break;
                case 120:
                    hashValue = 16;
                    break;
                case 121:
                    hashValue = 77;
                    break;
                case 122:
                    hashValue = 210;
                    break;
                case 123:
                    hashValue = 49;
                    break;
                case 124:
                    hashValue = 162;
                    break;
                case 125:
                    hashValue = 109;
                    break;
                case 126:
                    hashValue = 241;
                    break;
                case 127:
                    hashValue = 115;
                    break;
                case 128:
                    hashValue = 159;
                    break;
                case 129:
                    hashValue = 172;
                    break;
                case 130:
                    hashValue = 186;
                    break;
                case 131:
                    hashValue = 209;
                    break;
                case 132:
                    hashValue = 126;
                    break;
                case 133:
                    hashValue = 47;
                    break;
                case 134:
                    hashValue = 100;
                    break;
                case 135:
                    hashValue = 145;
                    break;
                case 136:
                    hashValue = 39;
                    break;
                case 137:
                    hashValue = 253;
                    break;
                case 138:
                    hashValue = 78;
                    break;
                case 139:
                    hashValue = 26;
                    break;
                case 140:
                    hashValue = 158;
                    break;
                case 141:
                    hashValue = 249;
                    break;
                case 142:
                    hashValue = 184;
                    break;
                case 143:
                    hashValue = 232;
                    break;
                case 144:
                    hashValue = 106;
                    break;
                case 145:
                    hashValue = 198;
                    break;
                case 146:
                    hashValue = 192;
                    break;
                case 147:
                    hashValue = 104;
                    break;
                case 148:
                    hashValue = 113;
                    break;
                case 149:
                    hashValue = 193;
                    break;
                case 150:
                    hashValue = 223;
                    break;
                case 151:
                    hashValue = 1;
                    break;
                case 152:
                    hashValue = 123;
                    break;
                case 153:
                    hashValue = 183;
                    break;
                case 154:
                    hashValue = 48;
                    break;
                case 155:
                    hashValue = 119;
                    break;
                case 156:
                    hashValue = 215;
                    break;
                case 157:
                    hashValue = 55;
                    break;
                case 158:
                    hashValue = 166;
                    break;
                case 159:
                    hashValue = 74;
                    break;
                case 160:
                    hashValue = 128;
                    break;
                case 161:
                    hashValue = 174;
                    break;
                case 162:
                    hashValue = 188;
                    break;
                case 163:
                    hashValue = 225;
                    break;
                case 164:
                    hashValue = 143;
                    break;
                case 165:
                    hashValue = 56;
                    break;
                case 166:
                    hashValue = 32;
                    break;
                case 167:
                    hashValue = 63;
                    break;
                case 168:
                    hashValue = 255;
                    break;
                case 169:
                    hashValue = 18;
                    break;
                case 170:
                    hashValue = 108;
                    break;
                case 171:
                    hashValue = 62;
                    break;
                case 172:
                    hashValue = 136;
                    break;
                case 173:
                    hashValue = 75;
                    break;
                case 174:
                    hashValue = 9;
                    break;
                case 175:
                    hashValue = 60;
                    break;
                case 176:
                    hashValue = 242;
                    break;
                case 177:
                    hashValue = 41;
                    break;
                case 178:
                    hashValue = 217;
                    break;
                case 179:
                    hashValue = 200;
                    break;
                case 180:
                    hashValue = 124;
                    break;
                case 181:
                    hashValue = 202;
                    break;
                case 182:
                    hashValue = 30;
                    break;
                case 183:
                    hashValue = 155;
                    break;
                case 184:
                    hashValue = 12;
                    break;
                case 185:
                    hashValue = 53;
                    break;
                case 186:
                    hashValue = 135;
                    break;
                case 187:
                    hashValue = 28;
                    break;
                case 188:
                    hashValue = 36;
                    break;
                case 189:
                    hashValue = 86;
                    break;
                case 190:
                    hashValue = 14;
                    break;
                case 191:
                    hashValue = 15;
                    break;
                case 192:
                    hashValue = 58;
                    break;
                case 193:
                    hashValue = 149;
                    break;
                case 194:
                    hashValue = 222;
                    break;
                case 195:
                    hashValue = 254;
                    break;
                case 196:
                    hashValue = 101;
                    break;
                case 197:
                    hashValue = 57;
                    break;
                case 198:
                    hashValue = 164;
                    break;
                case 199:
                    hashValue = 45;
                    break;
                case 200:
                    hashValue = 43;
                    break;
                case 201:
                    hashValue = 161;
                    break;
                case 202:
                    hashValue = 116;
                    break;
                case 203:
                    hashValue = 23;
                    break;
                case 204:
                    hashValue = 84;
                    break;
                case 205:
                    hashValue = 235;
                    break;
                case 206:
                    hashValue = 121;
                    break;
                case 207:
                    hashValue = 66;
                    break;
                case 208:
                    hashValue = 83;
                    break;
                case 209:
                    hashValue = 180;
                    break;
                case 210:
                    hashValue = 11;
                    break;
                case 211:
                    hashValue = 7;
                    break;
                case 212:
                    hashValue = 35;
                    break;
                case 213:
                    hashValue = 34;
                    break;
                case 214:
                    hashValue = 103;
                    break;
                case 215:
                    hashValue = 252;
                    break;
                case 216:
                    hashValue = 244;
                    break;
                case 217:
                    hashValue = 148;
                    break;
                case 218:
                    hashValue = 175;
                    break;
                case 219:
                    hashValue = 73;
                    break;
                case 220:
                    hashValue = 213;
                    break;
                case 221:
                    hashValue = 201;
                    break;
                case 222:
                    hashValue = 168;
                    break;
                case 223:
                    hashValue = 177;
                    break;
                case 224:
                    hashValue = 163;
                    break;
                case 225:
                    hashValue = 208;
                    break;
                case 226:
                    hashValue = 38;
                    break;
                case 227:
                    hashValue = 118;
                    break;
                case 228:
                    hashValue = 171;
                    break;
                case 229:
                    hashValue = 94;
                    break;
                case 230:
                    hashValue = 24;
                    break;
                case 231:
                    hashValue = 236;
                    break;
                case 232:
                    hashValue = 234;
                    break;
                case 233:
                    hashValue = 102;
                    break;
                case 234:
                    hashValue = 13;
                    break;
                case 235:
                    hashValue = 2;
                    break;
                case 236:
                    hashValue = 178;
                    break;
                case 237:
                    hashValue = 147;
                    break;
                case 238:
                    hashValue = 67;
                    break;
                case 239:
                    hashValue = 138;
                    break;
                case 240:
                    hashValue = 99;
                    break;
                case 241:
                    hashValue = 230;
                    break;
                case 242:
                    hashValue = 91;
                    break;
                case 243:
                    hashValue = 107;
                    break;
                case 244:
                    hashValue = 44;
                    break;
                case 245:
                    hashValue = 191;
                    break;
                case 246:
                    hashValue = 117;
                    break;
                case 247:
                    hashValue = 114;
                    break;
                case 248:
                    hashValue = 125;
                    break;
                case 249:
                    hashValue = 37;
                    break;
                case 250:
                    hashValue = 207;
                    break;
                case 251:
                    hashValue = 85;
                    break;
                case 252:
                    hashValue = 88;
                    break;
                case 253:
                    hashValue = 92;
                    break;
                case 254:
                    hashValue = 185;
                    break;
                default:
                    hashValue = 181;
                    break;
            }

            // Apply XOR decoding with cipherSeed
            int decodeKey = cipherSeed ^ key;
            int counter1 = (decodeKey & 0xFF) - hashValue;  // bits 0–7
            if (counter1 < 0) counter1 += 256;
            int counter2 = ((decodeKey & 0xFFFF) >>> 8) - hashValue;  // bits 8–15
            if (counter2 < 0) counter2 += 256;

            // Decrypt the character array based on the counters
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= counter1;
                    counter1 = (((counter1 >>> 3) | (counter1 << 5)) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= counter2;
                    counter2 = (((counter2 >>> 3) | (counter2 << 5)) ^ chars[i]) & 0xFF;
                }
            }
            internedStrings[index] = new String(chars).intern();
        }
        return internedStrings[index];
    }

    private static final String[] decodedStrings = new String[10];
    private static final String[] internedStrings = new String[10];

    // Initialization block for static fields
    static {
        long key = 101688790709099L;
        {
            int counter = 0;
            String data = "";
            int length = data.length();
            int position = -1;
            char blockSize = '\u0016';
            int chunkKey = 42;
            boolean lastPart = false;

            while (true) {
                position += 1;

                char[] chunkArray = data.substring(position, position + blockSize).toCharArray();
                int iterator = 0;

                // Decode the chunk with the part's key and a repeating seven-value mask
                do {
                    int modIndex = iterator % 7;

                    int xorValue = modIndex == 0 ? 91 :
                            modIndex == 1 ? 71 :
                                    modIndex == 2 ? 91 :
                                            modIndex == 3 ? 3 :
                                                    modIndex == 4 ? 117 :
                                                            modIndex == 5 ? 81 : 8;

                    chunkArray[iterator] = (char) (chunkArray[iterator] ^ (chunkKey ^ xorValue));
                    iterator++;
                } while (iterator < chunkArray.length);

                decodedStrings[counter++] = new String(chunkArray).intern();
                position += blockSize;
                if (position < length) {
                    blockSize = data.charAt(position);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                // Continue with the second encoded part
                data = "";
                length = data.length();
                blockSize = '\u0007';
                position = -1;
                chunkKey = 102;
                lastPart = true;
            }
        }
        excludedNames = new HashSet<>(Arrays.asList(
                decodeString(-1144986828, -1145012211, (int) key),
                decodeString(-1144986827, 1144989966, (int) key),
                decodeString(-1144986826, 1144994286, (int) key),
                decodeString(-1144986825, -1145009673, (int) key),
                decodeString(-1144986824, -1144999021, (int) key),
                decodeString(-1144986823, -1144989223, (int) key)));
    }
}
