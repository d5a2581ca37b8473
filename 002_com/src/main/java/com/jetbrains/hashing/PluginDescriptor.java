/*
 * Builds a descriptor from the direct children of a DOM node list. parse matches each element's
 * tag name, ignoring case, against strings from decryptString. It fills four text values and one
 * entry list by invoking static methods that MemberLookup resolves from a numeric id and a key.
 * The tag names, attribute names, error messages and reflective lookups all depend on the caller's
 * key, so one consistent key must reach parse and the getters. The getters read values back
 * through reflective field accessors, and rethrow lets checked reflection exceptions escape
 * without a throws clause.
 */
package com.jetbrains.hashing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.jetbrains.codeWithMe.model.MemberLookup;

/**
 * Descriptor read from the child elements of an XML node: four text values and a list of entries.
 */
public class PluginDescriptor {
    /**
     * Set once in the constructor and never reassigned; the class has no setters, so a
     * descriptor's text values stay fixed after parse returns.
     */
    private final String name;
    private final String version;
    private final String checksum;
    private final String location;
    /**
     * Holds an unmodifiable view, not a copy, of the list handed to the constructor.
     */
    private final List<PluginEntry> entries;

    /**
     * Private, so instances come only from parse, which has already rejected a missing name,
     * version, checksum or location before calling it.
     */
    private PluginDescriptor(String name,
                             String version,
                             String checksum,
                             String location,
                             List<PluginEntry> entries
    ) {
        this.name = name;
        this.version = version;
        this.checksum = checksum;
        this.location = location;
        // unmodifiableList wraps rather than copies, so readers of this field cannot add or remove
        // entries, while changes made through the original list reference would still show through
        // the view.
        this.entries = Collections.unmodifiableList(entries);
    }

    // Invoked through MemberLookup from parse.
    private static List parseEntries(NodeList list, long key) {
        // Collects one entry per matching child element in document order; the list returned is
        // never null and is empty when no child matches.
        List<PluginEntry> files = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // Text, comment and other non-element children are skipped without error, so
            // whitespace between tags is harmless.
            if (!(node instanceof Element)) continue;
            Element element = (Element) node;
            // The expected tag name is decoded with the low 32 bits of key, so the key passed in
            // must be the one the table expects; a key with different low 16 bits selects another
            // table slot and another string.
            if (!decryptString(1691720490 + 698, -1691720490 - 19856, (int) key).equalsIgnoreCase(element.getTagName()))
                continue;
            // Under the DOM rules, getAttribute gives an empty string for an absent attribute, and
            // the check below lets both that and null through, so an element without the flag is
            // included by default.
            String flag = element.getAttribute(decryptString(1691720490 + 699, -1691720490 - 20714, (int) key));
            // A non-empty flag attribute that is not "true" skips the element.
            if (flag != null && !flag.isEmpty()) {
                // Boolean.parseBoolean ignores case, so "TRUE" keeps the element while "yes" or
                // "1" skips it.
                if (!Boolean.parseBoolean(flag)) continue;
            }
            // path and md5 are the only attributes tested before an entry is built; the other two
            // are read inside the constructor call and are passed as they come, empty or not.
            String path = element.getAttribute(decryptString(1691720490 + 700, 1691720490 - 2948, (int) key));
            String md5 = element.getAttribute(decryptString(1691720490 + 701, 1691720490 + 15075, (int) key));
            if (path != null && md5 != null) {
                // Arguments go in the order path, two further attributes, then md5; keep that
                // order matched to PluginEntry's constructor when adding attributes.
                files.add(new PluginEntry(path,
                        element.getAttribute(decryptString(1691720490 + 694, -1691720490 - -6804, (int) key)),
                        element.getAttribute(decryptString(1691720490 + 695, 1691720490 + 11179, (int) key)),
                        md5));
            }
        }
        // Returns a mutable ArrayList through a raw List type, which is what the reflective caller
        // in parse casts the result to.
        return files;
    }

    /**
     * Only direct children of list are scanned. When a tag appears more than once, the later
     * element's value replaces the earlier one, for the entry list as well as the text values.
     */
    public static PluginDescriptor parse(NodeList list, long key) throws Exception {
        // Two keys are derived by XOR with fixed constants: textKey feeds the argument builder for
        // the four text elements and entriesKey the one for the entry list, while the plain key
        // still drives method lookup and string decoding.
        long textKey = key ^ 0x5c0a4eec049dL;
        long entriesKey = key ^ 0x83bc570a0caL;
        // All five start null so the checks after the loop can tell which required value never
        // appeared.
        String name = null;
        String version = null;
        String checksum = null;
        String location = null;
        List<PluginEntry> entries = null;
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // isInstance is the same test as instanceof and also rejects null, so non-element
            // children fall through to the next iteration.
            if (Element.class.isInstance(node)) {
                Element element = (Element) node;
                String tag = element.getTagName();
                // Each branch decodes one expected tag name and compares it ignoring case; the
                // first matching branch wins and an element matching none is ignored.
                if (decryptString(-1583063460 - -(char) -8500, 1583063460 - (char) -2027, (int) key).equalsIgnoreCase(tag)) {
                    // MemberLookup builds the argument array from the element and textKey; invoke
                    // is then called with a null receiver, which the reflection API accepts only
                    // for a static method.
                    Object[] args = MemberLookup.elementArguments(element, textKey);
                    Method method = MemberLookup.method(-7862211283551162587L, key);
                    try {
                        name = (String) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        // InvocationTargetException only wraps what the invoked method threw;
                        // unwrapping it and passing it through rethrow lets the caller of parse
                        // see the original exception type, checked or not.
                        throw rethrow(e.getTargetException());
                    }
                } else if (decryptString(-1583063460 - -(char) -8499, -1582932390 + -(char) -6883, (int) key).equalsIgnoreCase(tag)) {
                    Object[] args = MemberLookup.elementArguments(element, textKey);
                    // Uses the same method id and key as the first branch, so all four text values
                    // are read by one resolved method and differ only by the element passed in.
                    Method method = MemberLookup.method(-7862211283551162587L, key);
                    try {
                        version = (String) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getTargetException());
                    }
                } else if (decryptString(-1583063460 - -(char) -8502, -1583063460 - -(char) -10209, (int) key).equalsIgnoreCase(tag)) {
                    Object[] args = MemberLookup.elementArguments(element, textKey);
                    Method method = MemberLookup.method(-7862211283551162587L, key);
                    try {
                        checksum = (String) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getTargetException());
                    }
                } else if (decryptString(-1583063460 - -(char) -8501, -1583063460 - -(char) -19061, (int) key).equalsIgnoreCase(tag)) {
                    Object[] args = MemberLookup.elementArguments(element, textKey);
                    Method method = MemberLookup.method(-7862211283551162587L, key);
                    try {
                        location = (String) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getTargetException());
                    }
                } else if (decryptString(-1583063460 - -(char) -8504, 1583063460 - (char) -14194, (int) key).equalsIgnoreCase(tag)) {
                    // Passes the element's child nodes rather than the element itself, with
                    // entriesKey and a second method id; the result is cast to a raw List, so a
                    // list holding another element type would only fail later when an entry is
                    // used.
                    Object[] args = MemberLookup.nodeListArguments(element.getChildNodes(), entriesKey);
                    Method method = MemberLookup.method(-7862255910458513728L, key);
                    try {
                        entries = (List) method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getTargetException());
                    }
                }
            }
        }
        // Checked in a fixed order, so when several values are missing the exception raised is the
        // one for the first missing value in the order name, version, checksum, location, each
        // message decoded with the same key.
        if (name == null)
            throw new Exception(decryptString(-1583063460 - -(char) -8503, -1582932390 + -(char) -1228, (int) key));
        if (version == null)
            throw new Exception(decryptString(-1583063460 - -(char) -8506, 1582932390 + (char) -74, (int) key));
        if (checksum == null)
            throw new Exception(decryptString(-1583063460 - -(char) -8505, -1583063460 - -(char) -5691, (int) key));
        if (location == null)
            throw new Exception(decryptString(-1583063460 - -(char) -8508, 1583063460 - (char) -22221, (int) key));
        return new PluginDescriptor(name, version, checksum, location, entries);
    }

    // Invoked through MemberLookup from parse.
    private static String readElementText(Element element, long key) {
        // Reads only the first child node: for text "  1.0 " it returns "1.0", an empty element
        // gives null, and text split across several child nodes yields only the first piece. If
        // the first child is an element, getNodeValue gives null under the DOM rules, so the value
        // counts as missing in parse.
        Node firstChild = element.getFirstChild();
        String text = firstChild != null ? firstChild.getNodeValue() : null;
        return (text != null) ? text.trim() : null;
    }

    /**
     * Reads a field reflectively through MemberLookup using a fixed id and the caller's key,
     * returning the field's current value; an IllegalAccessException escapes unchecked through
     * rethrow.
     */
    public String getName(long key) {
        try {
            return (String) MemberLookup.field(-7081531692660594962L, key).get(this);
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    /**
     * Same reflective pattern as getName with its own field id; the caller's key must match the
     * one the lookup expects.
     */
    public String getLocation(long key) {
        try {
            return (String) MemberLookup.field(3092328189058597644L, key).get(this);
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    /**
     * Same reflective pattern with its own field id; the value is cast to String, so a lookup
     * resolving a field of another type fails with ClassCastException.
     */
    public String getVersion(long key) {
        try {
            return (String) MemberLookup.field(-3400621008325529660L, key).get(this);
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    /**
     * Takes its key in three parts instead of one long, which are reassembled into a single 64-bit
     * key before the lookup.
     */
    public String getChecksum(short keyHigh, short keyMiddle, int keyLow) {
        try {
            // The long key gets keyHigh in bits 48 to 63, keyMiddle in bits 32 to 47 and keyLow in
            // bits 0 to 31. The left shifts drop the sign extension of negative parts, so keyHigh
            // 1, keyMiddle -1 and keyLow -1 give 0x0001FFFFFFFFFFFF.
            return (String) MemberLookup.field(-1135769708700876199L,
                    (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32).get(this);
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    /**
     * The value read is returned through an unchecked raw List cast, so element types are not
     * checked here.
     */
    public List getEntries(long key) {
        try {
            return (List) MemberLookup.field(4123132501751593487L, key).get(this);
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    // Decodes a string of the packed table on first use and caches it.
    private static String decryptString(int slot, int seed, int key) {
        // Only the low 16 bits of key matter in this method: the index is masked to 16 bits here
        // and seed ^ key is masked to 16 bits below, so higher key bits have no effect. The
        // resulting index must fall inside the table.
        int index = (slot ^ key ^ 0xffffaaa0) & 0xffff;
        String global = strings[index];
        String strr = global;
        // A null slot means the slot has not been decoded yet. After the first decode the cached
        // string is returned for any seed, so a slot's result depends only on the seed used on its
        // first call.
        if (global == null) {
            // toCharArray gives a fresh array, so decoding it in place leaves the encoded text in
            // strings2 untouched.
            char[] cs = strings2[index].toCharArray();
            int base = 234;
            // The low 8 bits of the first encoded char pick a starting offset from a fixed table;
            // a value of 255, which has no case, keeps the default set just above.
            switch (255 & cs[0]) {
                case 0:
                    base = 212;
                    break;
                case 1:
                    base = 108;
                    break;
                case 2:
                    base = 10;
                    break;
                case 3:
                    base = 197;
                    break;
                case 4:
                    base = 111;
                    break;
                case 5:
                    base = 185;
                    break;
                case 6:
                    base = 251;
                    break;
                case 7:
                    base = 49;
                    break;
                case 8:
                    base = 169;
                    break;
                case 9:
                    base = 44;
                    break;
                case 10:
                    base = 132;
                    break;
                case 11:
                    base = 40;
                    break;
                case 12:
                    base = 73;
                    break;
                case 13:
                    base = 252;
                    break;
                case 14:
                    base = 42;
                    break;
                case 15:
                    base = 4;
                    break;
                case 16:
                    base = 215;
                    break;
                case 17:
                    base = 144;
                    break;
                case 18:
                    base = 59;
                    break;
                case 19:
                    base = 202;
                    break;
                case 20:
                    base = 67;
                    break;
                case 21:
                    base = 97;
                    break;
                case 22:
                    base = 91;
                    break;
                case 23:
                    base = 157;
                    break;
                case 24:
                    base = 37;
                    break;
                case 25:
                    base = 29;
                    break;
                case 26:
                    base = 146;
                    break;
                case 27:
                    base = 143;
                    break;
                case 28:
                    base = 177;
                    break;
                case 29:
                    base = 30;
                    break;
                case 30:
                    base = 70;
                    break;
                case 31:
                    base = 78;
                    break;
                case 32:
                    base = 22;
                    break;
                case 33:
                    base = 219;
                    break;
                case 34:
                    base = 75;
                    break;
                case 35:
                    base = 96;
                    break;
                case 36:
                    base = 249;
                    break;
                case 37:
                    base = 85;
                    break;
                case 38:
                    base = 76;
                    break;
                case 39:
                    base = 19;
                    break;
                case 40:
                    base = 99;
                    break;
                case 41:
                    base = 238;
                    break;
                case 42:
                    base = 189;
                    break;
                case 43:
                    base = 150;
                    break;
                case 44:
                    base = 160;
                    break;
                case 45:
                    base = 13;
                    break;
                case 46:
                    base = 240;
                    break;
                case 47:
                    base = 175;
                    break;
                case 48:
                    base = 165;
                    break;
                case 49:
                    base = 116;
                    break;
                case 50:
                    base = 25;
                    break;
                case 51:
                    base = 236;
                    break;
                case 52:
                    base = 182;
                    break;
                case 53:
                    base = 39;
                    break;
                case 54:
                    base = 114;
                    break;
                case 55:
                    base = 141;
                    break;
                case 56:
                    base = 139;
                    break;
                case 57:
                    base = 90;
                    break;
                case 58:
                    base = 245;
                    break;
                case 59:
                    base = 155;
                    break;
                case 60:
                    base = 171;
                    break;
                case 61:
                    base = 15;
                    break;
                case 62:
                    base = 248;
                    break;
                case 63:
                    base = 119;
                    break;
                case 64:
                    base = 12;
                    break;
                case 65:
                    base = 94;
                    break;
                case 66:
                    base = 20;
                    break;
                case 67:
                    base = 61;
                    break;
                case 68:
                    base = 243;
                    break;
                case 69:
                    base = 104;
                    break;
                case 70:
                    base = 242;
                    break;
                case 71:
                    base = 209;
                    break;
                case 72:
                    base = 214;
                    break;
                case 73:
                    base = 9;
                    break;
                case 74:
                    base = 153;
                    break;
                case 75:
                    base = 27;
                    break;
                case 76:
                    base = 135;
                    break;
                case 77:
                    base = 64;
                    break;
                case 78:
                    base = 174;
                    break;
                case 79:
                    base = 233;
                    break;
                case 80:
                    base = 246;
                    break;
                case 81:
                    base = 52;
                    break;
                case 82:
                    base = 93;
                    break;
                case 83:
                    base = 26;
                    break;
                case 84:
                    base = 35;
                    break;
                case 85:
                    base = 48;
                    break;
                case 86:
                    base = 137;
                    break;
                case 87:
                    base = 118;
                    break;
                case 88:
                    base = 216;
                    break;
                case 89:
                    base = 188;
                    break;
                case 90:
                    base = 125;
                    break;
                case 91:
                    base = 168;
                    break;
                case 92:
                    base = 187;
                    break;
                case 93:
                    base = 129;
                    break;
                case 94:
                    base = 180;
                    break;
                case 95:
                    base = 120;
                    break;
                case 96:
                    base = 183;
                    break;
                case 97:
                    base = 190;
                    break;
                case 98:
                    base = 181;
                    break;
                case 99:
                    base = 237;
                    break;
                case 100:
                    base = 69;
                    break;
                case 101:
                    base = 220;
                    break;
                case 102:
                    base = 34;
                    break;
                case 103:
                    base = 122;
                    break;
                case 104:
                    base = 221;
                    break;
                case 105:
                    base = 222;
                    break;
                case 106:
                    base = 126;
                    break;
                case 107:
                    base = 106;
                    break;
                case 108:
                    base = 83;
                    break;
                case 109:
                    base = 88;
                    break;
                case 110:
                    base = 254;
                    break;
                case 111:
                    base = 57;
                    break;
                case 112:
                    base = 87;
                    break;
                case 113:
                    base = 173;
                    break;
                case 114:
                    base = 79;
                    break;
                case 115:
                    base = 227;
                    break;
                case 116:
                    base = 24;
                    break;
                case 117:
                    base = 43;
                    break;
                case 118:
                    base = 103;
                    break;
                case 119:
                    base = 140;
                    break;
                case 120:
                    base = 226;
                    break;
                case 121:
                    base = 92;
                    break;
                case 122:
                    base = 123;
                    break;
                case 123:
                    base = 102;
                    break;
                case 124:
                    base = 147;
                    break;
                case 125:
                    base = 163;
                    break;
                case 126:
                    base = 51;
                    break;
                case 127:
                    base = 218;
                    break;
                case 128:
                    base = 142;
                    break;
                case 129:
                    base = 200;
                    break;
                case 130:
                    base = 84;
                    break;
                case 131:
                    base = 195;
                    break;
                case 132:
                    base = 80;
                    break;
                case 133:
                    base = 198;
                    break;
                case 134:
                    base = 74;
                    break;
                case 135:
                    base = 86;
                    break;
                case 136:
                    base = 208;
                    break;
                case 137:
                    base = 192;
                    break;
                case 138:
                    base = 115;
                    break;
                case 139:
                    base = 225;
                    break;
                case 140:
                    base = 31;
                    break;
                case 141:
                    base = 110;
                    break;
                case 142:
                    base = 178;
                    break;
                case 143:
                    base = 250;
                    break;
                case 144:
                    base = 36;
                    break;
                case 145:
                    base = 32;
                    break;
                case 146:
                    base = 82;
                    break;
                case 147:
                    base = 58;
                    break;
                case 148:
                    base = 244;
                    break;
                case 149:
                    base = 196;
                    break;
                case 150:
                    base = 28;
                    break;
                case 151:
                    base = 77;
                    break;
                case 152:
                    base = 128;
                    break;
                case 153:
                    base = 2;
                    break;
                case 154:
                    base = 224;
                    break;
                case 155:
                    base = 241;
                    break;
                case 156:
                    base = 166;
                    break;
                case 157:
                    base = 18;
                    break;
                case 158:
                    base = 154;
                    break;
                case 159:
                    base = 136;
                    break;
                case 160:
                    base = 117;
                    break;
                case 161:
                    base = 47;
                    break;
                case 162:
                    base = 151;
                    break;
                case 163:
                    base = 253;
                    break;
                case 164:
                    base = 158;
                    break;
                case 165:
                    base = 55;
                    break;
                case 166:
                    base = 206;
                    break;
                case 167:
                    base = 60;
                    break;
                case 168:
                    base = 145;
                    break;
                case 169:
                    base = 11;
                    break;
                case 170:
                    base = 138;
                    break;
                case 171:
                    base = 247;
                    break;
                case 172:
                    base = 239;
                    break;
                case 173:
                    base = 186;
                    break;
                case 174:
                    base = 231;
                    break;
                case 175:
                    base = 71;
                    break;
                case 176:
                    base = 89;
                    break;
                case 177:
                    base = 162;
                    break;
                case 178:
                    base = 191;
                    break;
                case 179:
                    base = 211;
                    break;
                case 180:
                    base = 176;
                    break;
                case 181:
                    base = 41;
                    break;
                case 182:
                    base = 6;
                    break;
                case 183:
                    base = 229;
                    break;
                case 184:
                    base = 164;
                    break;
                case 185:
                    base = 81;
                    break;
                case 186:
                    base = 213;
                    break;
                case 187:
                    base = 0;
                    break;
                case 188:
                    base = 68;
                    break;
                case 189:
                    base = 184;
                    break;
                case 190:
                    base = 100;
                    break;
                case 191:
                    base = 5;
                    break;
                case 192:
                    base = 161;
                    break;
                case 193:
                    base = 56;
                    break;
                case 194:
                    base = 152;
                    break;
                case 195:
                    base = 45;
                    break;
                case 196:
                    base = 21;
                    break;
                case 197:
                    base = 54;
                    break;
                case 198:
                    base = 193;
                    break;
                case 199:
                    base = 204;
                    break;
                case 200:
                    base = 105;
                    break;
                case 201:
                    base = 72;
                    break;
                case 202:
                    base = 50;
                    break;
                case 203:
                    base = 113;
                    break;
                case 204:
                    base = 149;
                    break;
                case 205:
                    base = 133;
                    break;
                case 206:
                    base = 53;
                    break;
                case 207:
                    base = 148;
                    break;
                case 208:
                    base = 14;
                    break;
                case 209:
                    base = 17;
                    break;
                case 210:
                    base = 235;
                    break;
                case 211:
                    base = 66;
                    break;
                case 212:
                    base = 159;
                    break;
                case 213:
                    base = 95;
                    break;
                case 214:
                    base = 194;
                    break;
                case 215:
                    base = 255;
                    break;
                case 216:
                    base = 179;
                    break;
                case 217:
                    base = 210;
                    break;
                case 218:
                    base = 223;
                    break;
                case 219:
                    base = 156;
                    break;
                case 220:
                    base = 131;
                    break;
                case 221:
                    base = 109;
                    break;
                case 222:
                    base = 170;
                    break;
                case 223:
                    base = 134;
                    break;
                case 224:
                    base = 98;
                    break;
                case 225:
                    base = 33;
                    break;
                case 226:
                    base = 201;
                    break;
                case 227:
                    base = 130;
                    break;
                case 228:
                    base = 199;
                    break;
                case 229:
                    base = 167;
                    break;
                case 230:
                    base = 3;
                    break;
                case 231:
                    base = 101;
                    break;
                case 232:
                    base = 23;
                    break;
                case 233:
                    base = 121;
                    break;
                case 234:
                    base = 217;
                    break;
                case 235:
                    base = 232;
                    break;
                case 236:
                    base = 230;
                    break;
                case 237:
                    base = 207;
                    break;
                case 238:
                    base = 46;
                    break;
                case 239:
                    base = 124;
                    break;
                case 240:
                    base = 38;
                    break;
                case 241:
                    base = 62;
                    break;
                case 242:
                    base = 205;
                    break;
                case 243:
                    base = 228;
                    break;
                case 244:
                    base = 172;
                    break;
                case 245:
                    base = 63;
                    break;
                case 246:
                    base = 107;
                    break;
                case 247:
                    base = 65;
                    break;
                case 248:
                    base = 8;
                    break;
                case 249:
                    base = 127;
                    break;
                case 250:
                    base = 7;
                    break;
                case 251:
                    base = 203;
                    break;
                case 252:
                    base = 1;
                    break;
                case 253:
                    base = 16;
                    break;
                case 254:
                    base = 112;
                    break;
            }
            int offset = base;
            // low and high are the two bytes of the lower half of seed ^ key. Subtracting offset
            // and wrapping into the range 0 to 255 gives the first key for even and odd positions,
            // so low 5 with offset 10 gives 251.
            int low = (seed ^ key) & 255;
            int high = ((seed ^ key) & 65535) >>> 8;
            int evenKey = low - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = high - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions are decoded as two interleaved streams, each with its own
            // running key.
            for (int pos = 0; pos < cs.length; pos++) {
                int parity = pos % 2;
                char c = cs[pos];
                if (parity == 0) {
                    cs[pos] = (char) (c ^ evenKey);
                    // The running key is rotated right by 3 within 8 bits and then mixed with the
                    // char just decoded, so every char depends on the earlier ones in its stream
                    // and decoding must run in order from position 0. Key 1 rotates to 32 before
                    // the mix.
                    evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ cs[pos]) & 255;
                } else {
                    cs[pos] = (char) (c ^ oddKey);
                    oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ cs[pos]) & 255;
                }
            }
            // Interning hands every caller the same String instance for a slot, and storing it
            // makes later calls skip the decode.
            strr = new String(cs).intern();
            strings[index] = strr;
        }
        return strr;
    }

    /**
     * Throws any Throwable without declaring it: T is inferred as RuntimeException at the call
     * sites, and erasure removes the cast at run time, so checked exceptions pass through
     * unchanged. The return type lets callers write throw rethrow(e), which the compiler treats as
     * ending the path; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * strings caches decoded values by slot and strings2 holds the still-encoded text; both have
     * 15 entries and share the same indices.
     */
    private static final String[] strings;
    private static final String[] strings2;

    // Unpacks the encoded string table in two passes with different keys.
    static {
        // The array must hold every chunk from both passes, because count keeps growing across
        // them.
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk's length is given here; each later chunk's length is the single char
        // stored just before it.
        int chunkLength = '\b';
        // Starts at -1 because each loop iteration begins with position++, so the first chunk
        // starts at index 0.
        int position = -1;
        int key = 78;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] cs = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // The do-while touches cs[0] before testing the length, so every chunk must hold at
            // least one char.
            do {
                int mask;
                // The mask cycles over seven values by position within the chunk, restarting at
                // each chunk, and is XORed with the pass key; XOR applied twice with the same
                // value restores a char.
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                cs[index] = (char) (cs[index] ^ (key ^ mask));
                index++;
            } while (index < cs.length);
            decoded[count++] = new String(cs).intern();
            // With a first chunk length of 8, chars 0 to 7 are decoded and position becomes 8. The
            // char at 8 gives the next length L, and the next iteration moves to 9 and takes 9 up
            // to 9 plus L.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When a pass runs out of chunks, the first time this happens the loop switches to the
            // second packed string with its own first length and key. count is not reset, so those
            // strings follow the first pass's in the table.
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '%';
            position = -1;
            key = 39;
            secondPass = true;
        }
        // strings starts with every slot null and has the same size as strings2, so decryptString
        // decodes each slot on its first request.
        strings2 = decoded;
        strings = new String[15];
    }
}
