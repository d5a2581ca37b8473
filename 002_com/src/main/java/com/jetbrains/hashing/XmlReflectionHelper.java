/*
 * Converts between XML text and object graphs by reflection, in both directions. Reading runs
 * parseXml, then parseXmlInPackage, then readElement, which maps each element name to a class and
 * fills its properties from the child elements. Writing runs toXml, then toXmlWithContext, then
 * describeObject, which walks the non-null properties and emits nested elements. Simple values
 * pass through parseValue or formatValue and the shared converters in transformValue and
 * encodeValue. Most calls go through invoke with methods looked up by MemberIndex. Each call
 * passes on a long key, split into short, short and int parts and joined again. The static
 * initializer sets up the string table, its cache, the builder holder and the type map once.
 */
package com.jetbrains.hashing;

import com.jetbrains.hashing.beans.PropertyInfo;
import com.jetbrains.codeWithMe.model.MemberIndex;
import com.jetbrains.ls.DateFormatProvider;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads objects from XML and writes them to XML using reflection.
 */
public class XmlReflectionHelper {

    /** Document builders used for parsing. */
    private static final Holder<DocumentBuilder> documentBuilder;

    /** Simple value types by their simple class name. */
    private static final Map<String, Class<?>> classesByName;

    /**
     * Chunks produced by the static initializer, indexed 0 to 12; each stays unreadable until
     * decodeString turns it into text.
     */
    private static final String[] decodedStrings;

    /**
     * Cache for decodeString, one slot per entry of decodedStrings; a slot stays null until its
     * first lookup.
     */
    private static final String[] internedStrings;

    /** Decodes the string table and sets up the builders and the type map. */
    static {
        // The 48-bit key is split into bits 48-63, bits 32-47 and the low 32 bits; for example
        // 0x0001_0002_00000003 gives 1, 2 and 3.
        long key = 0x7f7ca2ba145fL ^ 0x5cd1ddd9f8f1L;
        int keyHigh = (int) (key >>> 48);
        int keyMiddle = (int) (key << 16 >>> 48);
        int keyLow = (int) (key << 32 >>> 32);
        // The total number of chunks across both data blocks must not exceed 13, or the store into
        // this array fails.
        String[] strings = new String[13];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u001a';
        // pos starts at -1 so that the pre-increment in substring makes the first chunk begin at
        // index 0.
        int pos = -1;
        int xorKey = 32;
        boolean lastBlock = false;
        // Each pass decodes one chunk; when a block's data runs out, the loop switches to the
        // second block once and then stops.
        while (true) {
            // The ++pos is evaluated before pos + chunkLength, so with chunkLength 3 the first
            // chunk is [0,3); the next length is then read at index 3 and the next chunk starts at
            // 4.
            String substring = data.substring(++pos, pos + chunkLength);
            char[] chars = substring.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters, so characters 0, 7 and 14 share a mask; the
                // do-while assumes the chunk has at least one character.
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                // Each character is XORed with the block key combined with the position mask, so
                // the same character decodes differently at different positions and in different
                // blocks.
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            // Chunks are stored in the order they are read; that order is the index decodeString
            // later uses.
            strings[count++] = new String(chars).intern();
            // After a chunk, pos points at the length character of the next chunk; the loop
            // continues while that index lies inside the current block.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The flag is set only when the second block starts, so the loop ends after that block
            // is used up.
            if (lastBlock) {
                break;
            }
            // The second block restarts pos at -1 with its own first length and XOR key, and count
            // keeps running so its chunks follow those of the first block.
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '4';
            pos = -1;
            xorKey = 4;
            lastBlock = true;
        }
        // The encoded chunks are kept and decoded lazily; internedStrings gets the same length so
        // every chunk index has a cache slot.
        decodedStrings = strings;
        internedStrings = new String[13];
        // The holder receives the three key parts, with the supplier that creates builders;
        // parseXmlInPackage borrows a builder from it through a lease rather than holding a
        // builder directly.
        documentBuilder = new Holder<>((short) keyHigh, 1, (short) keyMiddle, new DocumentBuilderSupplier(), keyLow);
        // The map is keyed by simple name, so a primitive and its wrapper do not collide: an
        // element named int maps to int.class and one named Integer maps to Integer.class.
        classesByName = Stream.<Class<?>>of(String.class, long.class, Long.class, int.class,
                        Integer.class, short.class, Short.class, float.class, Float.class,
                        double.class, Double.class, byte.class, Byte.class, boolean.class,
                        Boolean.class, Date.class)
                .collect(Collectors.toMap(Class::getSimpleName, Function.identity()));
    }

    /**
     * Parses an XML string, resolving element names in the default package.
     */
    public static Object parseXml(String xml, long key) {
        // The call key is re-derived by XOR before it is passed on, and the default package name
        // comes from the string table using the low 32 bits of the key.
        return parseXmlInPackage(xml, key ^ 0x4e7101f7b473L,
                decodeString(1451075970 + 20219, 1451075970 + 8256, (int) key));
    }

    /**
     * Parses an XML string into an object.
     * @param xml XML string
     * @param key call key
     * @param descr package that element names are resolved in
     * @return Deserialized object
     */
    public static Object parseXmlInPackage(String xml, long key, String descr) {
        try {
            // Each helper call gets its own key derived from the call key; the lease key is split
            // into the short, short and int form the holder method takes.
            long leaseKey = key ^ 0x3b57d685fc73L;
            int leaseHigh = (int) (leaseKey >>> 48);
            int leaseMiddle = (int) (leaseKey << 16 >>> 48);
            int leaseLow = (int) (leaseKey << 32 >>> 32);
            long builderKey = key ^ 0x3cf0915bbc1cL;
            long releaseKey = key ^ 0x39f2f5054cc6L;
            long readKey = key ^ 0x70f0c2ee892cL;
            try {
                // The holder is asked for a lease, which is then used both to reach a builder and
                // to release it.
                Lease lease = (Lease) invoke(MemberIndex.method(8421581272635080124L, key), documentBuilder,
                        MemberIndex.args((short) leaseHigh, (short) leaseMiddle, leaseLow));
                Document document;
                try {
                    // The builder is taken from the lease, not from the holder, so it is only used
                    // while the lease is held.
                    Object documentBuilder1 = invoke(MemberIndex.method(8421469935970518523L, key), lease,
                            MemberIndex.args(builderKey));
                    // The XML is parsed from a StringReader, so no encoding declaration is needed
                    // to read it; malformed XML throws here.
                    document = ((DocumentBuilder) documentBuilder1).parse(new InputSource(new StringReader(xml)));
                } finally {
                    // Release runs in finally, so a parse failure still returns the builder;
                    // reading the tree happens after release, because it no longer needs the
                    // builder.
                    invoke(MemberIndex.method(8421684743493723480L, key), lease, MemberIndex.args(releaseKey));
                }
                return readElement(document.getDocumentElement(), descr, readKey);
            } catch (Exception e) {
                // Checked exceptions from parsing and reflection are wrapped, so the method
                // declares none; the outer catch passes the wrapper on unchanged.
                throw new RuntimeException(e);
            }
        } catch (Throwable undeclared) {
            // The outer catch lets errors raised by the invoked methods pass on without being
            // declared; rethrow always throws, and the throw keyword only ends this path for the
            // compiler.
            throw rethrow(undeclared);
        }
    }

    /**
     * Recursively reads an XML element into an object, setting each property found as a child element.
     */
    private static Object readElement(Element parent, String descr, long key) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        try {
            long simpleKey = key ^ 0x213c87db3c01L;
            long textKey = key ^ 0x2bba3186aa89L;
            int textHigh = (int) (textKey >>> 48);
            int textMiddle = (int) (textKey << 16 >>> 48);
            int textLow = (int) (textKey << 32 >>> 32);
            long parseKey = key ^ 0x2fce019cc33bL;
            long propertiesKey = key ^ 0x33c7ef61540fL;
            long nameKey = key ^ 0x6c6bb010efdeL;
            long collectionKey = key ^ 0x42a1f642a05dL;
            int collectionHigh = (int) (collectionKey >>> 48);
            int collectionMiddle = (int) (collectionKey << 16 >>> 48);
            int collectionLow = (int) (collectionKey << 32 >>> 32);
            // XOR with zero leaves the key unchanged, so every nested element is read with the
            // same key as its parent.
            long childKey = key ^ 0L;
            long typeKey = key ^ 0x52f4fe8d8e19L;
            int typeHigh = (int) (typeKey >>> 48);
            int typeMiddle = (int) (typeKey << 16 >>> 48);
            int typeLow = (int) (typeKey << 32 >>> 32);
            long setterKey = key ^ 0x129a29c2e745L;
            int setterHigh = (int) (setterKey >>> 48);
            int setterMiddle = (int) (setterKey << 16 >>> 48);
            int setterLow = (int) (setterKey << 32 >>> 32);
            String name = parent.getNodeName();
            // Names of simple types resolve from the map; any other element name is joined with
            // the package prefix and loaded with Class.forName, which throws
            // ClassNotFoundException when no such class exists.
            Class<?> clazz = classesByName.containsKey(name) ? classesByName.get(name)
                    : Class.forName(joinWith(name, descr));
            // A simple-typed element is a leaf: its whole text content passes through the shared
            // converter and then parseValue, and its children are not visited.
            if (isSimpleType(simpleKey, clazz)) {
                String text = transformValue((short) textHigh, (short) textMiddle, textLow, parent.getTextContent());
                return parseValue(text, clazz, parseKey);
            }
            // Class.newInstance needs an accessible no-argument constructor, and any exception
            // that constructor throws reaches the caller.
            Object object = clazz.newInstance();
            // A static method looked up for this key lists the properties of the class; their
            // order decides the order in which setters run.
            List<?> aliases = (List<?>) invoke(MemberIndex.method(-333177044386824083L, key), null,
                    MemberIndex.args(clazz, propertiesKey));
            for (Object alias : aliases) {
                PropertyInfo pi = (PropertyInfo) alias;
                Node node = null;
                // Children are searched linearly, and only the first child with the property's
                // name is used; later duplicates are ignored.
                for (Node sub = parent.getFirstChild(); sub != null; sub = sub.getNextSibling()) {
                    String subName = sub.getNodeName();
                    String fieldName = (String) invoke(MemberIndex.method(-333074407894958336L, key), pi,
                            MemberIndex.args(nameKey));
                    if (subName.equals(fieldName)) {
                        node = sub;
                        break;
                    }
                }
                // A property with no matching child is skipped, so it keeps whatever value the
                // constructor left.
                if (node == null) {
                    continue;
                }
                Object val;
                // Collection properties always receive an ArrayList, whatever the declared
                // collection type.
                if (isCollectionType((short) collectionHigh, (short) collectionMiddle, collectionLow, pi)) {
                    ArrayList<Object> list = new ArrayList<>();
                    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                        // Only Element children are read, so whitespace text and comments between
                        // items are skipped; each item is resolved by its own element name.
                        if (child instanceof Element) {
                            list.add(readElement((Element) child, descr, childKey));
                        }
                    }
                    val = list;
                } else {
                    // The property type decides whether the child's text is parsed directly or
                    // read as a nested object.
                    Object type = invoke(MemberIndex.method(-146875908315515426L, key), pi,
                            MemberIndex.args((short) typeHigh, (short) typeMiddle, typeLow));
                    if (isSimpleType(simpleKey, (Class<?>) type)) {
                        String text = transformValue((short) textHigh, (short) textMiddle, textLow,
                                node.getTextContent());
                        Object valueType = invoke(MemberIndex.method(-146875908315515426L, key), pi,
                                MemberIndex.args((short) typeHigh, (short) typeMiddle, typeLow));
                        val = parseValue(text, (Class) valueType, parseKey);
                    } else {
                        // The nested object must be the first child node; with no child at all the
                        // read fails with a message naming the node.
                        Node valueNode = node.getChildNodes().item(0);
                        if (valueNode == null) {
                            throw new RuntimeException(decodeString(-1788581220 - -23175, 1788581220 - 14142,
                                    (int) key) + node);
                        }
                        // The first child is cast to Element, so text before the nested element,
                        // including whitespace, makes the cast fail.
                        val = readElement((Element) node.getChildNodes().item(0), descr, childKey);
                    }
                }
                // The setter is looked up from the property; the next call applies it to the new
                // object with the value wrapped in a one-element argument array.
                Object setter = invoke(MemberIndex.method(-146851994730678731L, key), pi,
                        MemberIndex.args((short) setterHigh, (short) setterMiddle, setterLow));
                invoke(MemberIndex.method(-310090943834262131L, key), setter,
                        MemberIndex.args(object, new Object[]{val}));
            }
            return object;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes an object as XML with the default format context.
     */
    public static String toXml(Object o, short s, short s1, int i1) {
        try {
            // The three parts are joined back into one key: s goes to bits 48-63, s1 is masked to
            // bits 32-47 by the shift pair, and i1 is zero-extended to the low 32 bits, so s=1,
            // s1=-1, i1=3 gives 0x0001_FFFF_00000003.
            long key = (long) s << 48 | (long) s1 << 48 >>> 16 | (long) i1 << 32 >>> 32;
            long l1 = key ^ 0x31a45af84dfcL;
            // The default format context is read from a static field, so the get call passes null
            // as its target.
            FormatContext context = (FormatContext) MemberIndex.field(-3028480792257407360L, key).get(null);
            return toXmlWithContext(o, (short) (int) (l1 >>> 48), (short) (int) (l1 << 16 >>> 48), context,
                    (int) (l1 << 32 >>> 32));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes an object as XML, writing only the properties the context accepts.
     */
    public static String toXmlWithContext(Object o, short s, short s1, FormatContext ttc, int i1) {
        // The context is passed on unchanged; only the key is re-derived and split again for
        // describeObject.
        long key = (long) s << 48 | (long) s1 << 48 >>> 16 | (long) i1 << 32 >>> 32;
        long l1 = key ^ 0x5312407436cdL;
        return describeObject((short) (int) (l1 >>> 48), o, (short) (int) (l1 << 16 >>> 48),
                (int) (l1 << 32 >>> 32), ttc);
    }

    /**
     * Serializes an object and its non-null properties into XML elements.
     */
    private static String describeObject(short s, Object o, short s1, int i1, FormatContext ttc) {
        try {
            // The key is rebuilt from its three parts the same way toXml builds it, and each
            // derived key feeds one kind of helper call.
            long key = (long) s << 48 | (long) s1 << 48 >>> 16 | (long) i1 << 32 >>> 32;
            long simpleKey = key ^ 0xd5b0b026f3bL;
            long formatKey = key ^ 0x4cfd0f8d6b77L;
            long encodeKey = key ^ 0x7f318f8e6769L;
            int encodeHigh = (int) (encodeKey >>> 48);
            int encodeMiddle = (int) (encodeKey << 16 >>> 48);
            int encodeLow = (int) (encodeKey << 32 >>> 32);
            long propertiesKey = key ^ 0x1fa063b80735L;
            long getterKey = key ^ 0x6892fec1a954L;
            int getterHigh = (int) (getterKey >>> 48);
            int getterMiddle = (int) (getterKey << 16 >>> 48);
            int getterLow = (int) (getterKey << 32 >>> 32);
            long nameKey = key ^ 0x400c3cc9bce4L;
            long collectionKey = key ^ 0x6ec67a9bf367L;
            int collectionHigh = (int) (collectionKey >>> 48);
            int collectionMiddle = (int) (collectionKey << 16 >>> 48);
            int collectionLow = (int) (collectionKey << 32 >>> 32);
            // XOR with zero keeps the key, so nested objects and collection items are written with
            // the caller's key.
            long childKey = key ^ 0L;
            int childHigh = (int) (childKey >>> 48);
            int childMiddle = (int) (childKey << 16 >>> 48);
            int childLow = (int) (childKey << 32 >>> 32);
            long typeKey = key ^ 0x7e937254dd23L;
            int typeHigh = (int) (typeKey >>> 48);
            int typeMiddle = (int) (typeKey << 16 >>> 48);
            int typeLow = (int) (typeKey << 32 >>> 32);
            try {
                StringBuilder result = new StringBuilder();
                // o must not be null, since getClass is called first; null property values are
                // filtered out before the recursion.
                Class<?> clazz = o.getClass();
                String typeName = simpleNameOf(clazz.getName());
                result.append("").append(typeName).append("");
                // A simple top-level value is written as converted text inside its type element,
                // with no property elements.
                if (isSimpleType(simpleKey, o.getClass())) {
                    String text = encodeValue((short) encodeHigh, formatValue(o, formatKey), (short) encodeMiddle,
                            encodeLow);
                    result.append(text);
                } else {
                    // The same kind of property list drives writing and reading, so a property is
                    // written only if reading can set it.
                    List<?> propertyInfoList = (List<?>) invoke(MemberIndex.method(-6315597702959000745L, key), null,
                            MemberIndex.args(clazz, propertiesKey));
                    for (Object item : propertyInfoList) {
                        PropertyInfo pi = (PropertyInfo) item;
                        // The context decides, per property, whether it is written at all; a
                        // rejected property is left out entirely.
                        boolean accepted = (Boolean) invoke(MemberIndex.method(-5850308595541957845L, key), ttc,
                                MemberIndex.args(pi));
                        if (!accepted) {
                            continue;
                        }
                        Object getter = invoke(MemberIndex.method(-6315495740988196128L, key), pi,
                                MemberIndex.args((short) getterHigh, (short) getterMiddle, getterLow));
                        // Properties without a getter are skipped, since there is nothing to read
                        // their value from.
                        if (getter == null) {
                            continue;
                        }
                        Object val = invoke(MemberIndex.method(-6302654042872469833L, key), getter,
                                MemberIndex.args(o, new Object[0]));
                        // Null values produce no element at all, and Class values are also
                        // skipped, so a property returning the object's class is never written.
                        if (val == null || val instanceof Class) {
                            continue;
                        }
                        String openName = (String) invoke(MemberIndex.method(-6315591557085074374L, key), pi,
                                MemberIndex.args(nameKey));
                        result.append("").append(openName).append("");
                        // A collection is written as one property element holding each item as its
                        // own typed element, which is the shape readElement expects; a null item
                        // would fail inside describeObject.
                        if (isCollectionType((short) collectionHigh, (short) collectionMiddle, collectionLow, pi)) {
                            for (Object o1 : (Collection<?>) val) {
                                String xml = describeObject((short) childHigh, o1, (short) childMiddle, childLow, ttc);
                                result.append(xml);
                            }
                        } else {
                            // For a non-collection property, the declared type, not the runtime
                            // class of the value, decides between text and a nested element.
                            Object type = invoke(MemberIndex.method(-5851269637058910492L, key), pi,
                                    MemberIndex.args((short) typeHigh, (short) typeMiddle, typeLow));
                            if (isSimpleType(simpleKey, (Class<?>) type)) {
                                String text = encodeValue((short) encodeHigh, formatValue(val, formatKey),
                                        (short) encodeMiddle, encodeLow);
                                result.append(text);
                            } else {
                                // A complex value is written as a nested typed element, which
                                // readElement reads back as the property element's first child.
                                String xml = describeObject((short) childHigh, val, (short) childMiddle, childLow,
                                        ttc);
                                result.append(xml);
                            }
                        }
                        String closeName = (String) invoke(MemberIndex.method(-6315591557085074374L, key), pi,
                                MemberIndex.args(nameKey));
                        // The closing tag is built from the property name a second time and a
                        // prefix from the string table.
                        result.append(decodeString(431875650 - 20520, -431875650 - -5806, (int) key))
                                .append(closeName).append("");
                    }
                }
                // The closing type tag uses the same simple name as the opening one, so the
                // element is balanced.
                result.append(decodeString(431875650 - 20519, -431875650 - -6156, (int) key)).append(typeName)
                        .append("");
                return result.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Checks if the property type is a collection. */
    private static boolean isCollectionType(short s, short s1, int i1, PropertyInfo propertyInfo) {
        try {
            // The key is rebuilt from its parts and re-derived for the type lookup on the
            // property.
            long key = (long) s << 48 | (long) s1 << 48 >>> 16 | (long) i1 << 32 >>> 32;
            long typeKey = key ^ 0x105508cf2e44L;
            int typeHigh = (int) (typeKey >>> 48);
            int typeMiddle = (int) (typeKey << 16 >>> 48);
            int typeLow = (int) (typeKey << 32 >>> 32);
            Class<?> type = (Class<?>) invoke(MemberIndex.method(6749615470011798915L, key), propertyInfo,
                    MemberIndex.args((short) typeHigh, (short) typeMiddle, typeLow));
            // Any List or Set type counts as a collection; array types do not, since an array
            // class is not assignable to Collection.
            return Collection.class.isAssignableFrom(type);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Extracts the simple class name from a full class name. */
    private static String simpleNameOf(String text) {
        return text.substring(text.lastIndexOf("") + 1);
    }

    /** Prefixes an element name with the package it is resolved in. */
    private static String joinWith(String text, String t1) {
        return t1 + "" + text;
    }

    /** Checks if the type is a simple type (enum, primitive, wrapper, String or Date). */
    private static boolean isSimpleType(long key, Class<?> type) {
        // The key is not used; the check matches classes exactly, so a subclass of Date is not
        // simple, and char and Character are not in the map.
        return type.isEnum() || classesByName.containsValue(type);
    }

    /** Formats a simple value as text; dates use the shared date format. */
    private static String formatValue(@NotNull Object o, long key) {
        // Dates use the shared format so that parseValue can read them back; enums fall through to
        // toString, so their round trip relies on toString returning the constant name.
        if (o instanceof Date) {
            return DateFormatProvider.get().format(o);
        }
        return o.toString();
    }

    /**
     * Converts element text to the given simple type.
     * @param text Element text
     * @param type Target class
     * @param key call key
     * @return Converted value
     */
    public static Object parseValue(String text, Class type, long key) {
        // Each branch accepts both the primitive and its wrapper and returns the boxed value.
        if (String.class.equals(type)) {
            return text;
        }
        if (type.isEnum()) {
            // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other text.
            return Enum.valueOf(type, text);
        }
        if (long.class.equals(type) || Long.class.equals(type)) {
            return Long.parseLong(text);
        }
        if (int.class.equals(type) || Integer.class.equals(type)) {
            return Integer.parseInt(text);
        }
        if (short.class.equals(type) || Short.class.equals(type)) {
            return Short.parseShort(text);
        }
        if (float.class.equals(type) || Float.class.equals(type)) {
            return Float.parseFloat(text);
        }
        if (double.class.equals(type) || Double.class.equals(type)) {
            return Double.parseDouble(text);
        }
        if (byte.class.equals(type) || Byte.class.equals(type)) {
            return Byte.parseByte(text);
        }
        if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            // parseBoolean never throws: only text equal to true, ignoring case, gives true, and
            // anything else gives false.
            return Boolean.parseBoolean(text);
        }
        // A date that fails to parse is reported as a RuntimeException with the text appended; the
        // ParseException itself is not attached.
        if (Date.class.equals(type)) {
            try {
                return DateFormatProvider.get().parse(text);
            } catch (ParseException e) {
                // the parse error is reported without its cause
            }
            throw new RuntimeException(decodeString(-1795659000 - 25835, -1795659000 - 7629, (int) key) + text + "");
        }
        String name = type.getName();
        // Any type not handled above fails with a message that includes the class name and the
        // text.
        throw new RuntimeException(decodeString(-1795659000 - 25836, -1795659000 - 2505, (int) key) + name
                + decodeString(-1795659000 - 25833, -1795659000 - 9785, (int) key) + text);
    }

    /** Converts a written value with the shared value encoder; null stays null. */
    private static String encodeValue(short s, String text, short s2, int i1) {
        try {
            long key = (long) s << 48 | (long) s2 << 48 >>> 16 | (long) i1 << 32 >>> 32;
            long l1 = key ^ 0x98739ced152L;
            // Null input returns null before the encoder field is read.
            if (text == null) {
                return null;
            }
            // The encoder is a shared static field read by reflection; it is called with the text
            // and a key derived from this call's key.
            Object encoder = MemberIndex.field(-3916292100290950071L, key).get(null);
            return (String) invoke(MemberIndex.method(-3916084777735481206L, key), encoder,
                    MemberIndex.args(text, l1));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Converts read element text with the shared value decoder; null stays null. */
    public static String transformValue(short kSeed1, short kSeed2, int seed2, String val) {
        try {
            long key = (long) kSeed1 << 48 | (long) kSeed2 << 48 >>> 16 | (long) seed2 << 32 >>> 32;
            long l1 = key ^ 0x37b766940367L;
            // Null text, such as an element with no text content, returns null before the decoder
            // field is read.
            if (val == null) {
                return null;
            }
            // The decoder is a shared static field; its method gets the element text and a key
            // derived from this call's key.
            Object decoder = MemberIndex.field(6304179633376776851L, key).get(null);
            return (String) invoke(MemberIndex.method(6304285322189372033L, key), decoder,
                    MemberIndex.args(val, l1));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the text of a known tag, or else of the tag named after the only String field of
     * {@link AbstractResponse}; null if neither is found or that field is not unique.
     */
    public static String findStringField(String xml, long seed) {
        long tagKey = seed ^ 0x37cd0a287f1fL;
        // A tag name from the string table is tried first; the field scan below only runs when
        // that tag is missing or unclosed.
        String foundValue = extractBetween(xml, decodeString(1934593200 + 2607, -1934593200 - 4328, (int) seed),
                tagKey);
        if (foundValue != null) {
            return foundValue;
        }
        String fieldName = null;
        // Only fields declared directly on AbstractResponse are scanned; inherited fields are not
        // included.
        for (Field field : AbstractResponse.class.getDeclaredFields()) {
            if (String.class.equals(field.getType())) {
                // A second String field makes the choice ambiguous, so null is returned at once;
                // because of this check the order of reflected fields does not matter.
                if (fieldName != null) {
                    return null;
                }
                fieldName = field.getName();
            }
        }
        if (fieldName == null) {
            return null;
        }
        // With exactly one String field, for example a field named message, the text between the
        // tags named after it is returned.
        return extractBetween(xml, fieldName, tagKey);
    }

    /**
     * Reads the response code from the tag named after the first {@link ResponseCode} field of
     * {@link AbstractResponse}; null if it is missing or cannot be read.
     */
    public static ResponseCode toResponseCode(String val, long xmlVerEnd) {
        long tagKey = xmlVerEnd ^ 0xc4769e1e2c2L;
        try {
            // Only the first ResponseCode-typed field in reflection order is used; the method
            // returns inside the loop.
            for (Field field : AbstractResponse.class.getDeclaredFields()) {
                if (!ResponseCode.class.equals(field.getType())) {
                    continue;
                }
                // A missing or unclosed tag gives null rather than an exception.
                String text = extractBetween(val, field.getName(), tagKey);
                if (text == null) {
                    return null;
                }
                // The tag text is converted by a static method looked up for this key; if it
                // throws, the catch below turns that into null.
                return (ResponseCode) invoke(MemberIndex.method(3737841844143364162L, xmlVerEnd), null,
                        MemberIndex.args(text));
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static DocumentBuilder createDocumentBuilder(short encoded81218, short encoded56416, int encoded41314) {
        // The seed is rebuilt from its three parts and used only to read the feature names from
        // the string table.
        long seed1 = (long) encoded81218 << 48 | (long) encoded56416 << 48 >>> 16 | (long) encoded41314 << 32 >>> 32;
        // Each call builds a new factory and builder, so no configuration is shared between
        // builders.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();

        // Comments are dropped from the parsed tree, so they never appear as child nodes during
        // reading.
        dbf.setIgnoringComments(true);
        dbf.setIgnoringElementContentWhitespace(true);
        try {
            // Five parser features are set, whose names come from the string table; an unsupported
            // feature raises ParserConfigurationException.
            dbf.setFeature(decodeString(1528669410 - (char) -30987, -1528669410 - -28960, (int) seed1), true);
            dbf.setFeature(decodeString(1528669410 - (char) -30986, -1528669410 - -31204, (int) seed1), false);
            dbf.setFeature(decodeString(1528669410 - (char) -30989, 1528669410 - 27832, (int) seed1), false);
            dbf.setFeature(decodeString(1528669410 - (char) -30988, 1528669410 - 20414, (int) seed1), true);
            dbf.setFeature(decodeString(1528669410 - (char) -30983, -1528669410 - -20144, (int) seed1), false);
            // XInclude processing and entity expansion are turned off on the factory in addition
            // to the features above.
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            return dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // A configuration failure becomes an unchecked IllegalStateException, so callers need
            // not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Returns the text between the opening and closing tag of the given name, or null. */
    private static String extractBetween(String fromString, String startName, long key) {
        String startTag = "" + startName + "";
        // Only the first opening tag is used.
        int start = fromString.indexOf(startTag);
        if (start >= 0) {
            // The closing tag is searched from the end of the opening tag, so the result is the
            // text up to the first following closing tag of that name.
            int end = fromString.indexOf(decodeString(2036827800 + 25388, -2036827800 - 11091, (int) key)
                    + startName + "", start + startTag.length());
            // When no closing tag follows, indexOf returns -1, which fails this test, so null is
            // returned.
            if (end > start) {
                return fromString.substring(start + startTag.length(), end);
            }
        }
        return null;
    }

    /** Invokes a method and rethrows what the invoked method threw. */
    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            // Exceptions from the reflective call itself, such as IllegalAccessException, pass
            // through unchanged.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The cause thrown by the invoked method is rethrown in place of its
            // InvocationTargetException wrapper.
            throw e.getTargetException();
        }
    }

    /**
     * Returns the decoded string for the given seeds, caching it.
     */
    private static String decodeString(int hash1, int hash2, int seed) {
        // The low 16 bits of hash1 ^ seed ^ 0x3c9d pick the chunk; the result must fall in 0 to
        // 12, or the array access fails.
        int key = (hash1 ^ seed ^ 0x3c9d) & 0xffff;
        // Only the first lookup of an index decodes; later lookups return the cached text even
        // when hash2 differs.
        if (internedStrings[key] == null) {
            char[] chars = decodedStrings[key].toCharArray();
            int keyStart;
            // The low byte of the chunk's first character selects the starting offset from this
            // table; bytes above 254 use the default.
            switch (chars[0] & 0xff) {
                case 0: keyStart = 192; break;
                case 1: keyStart = 60; break;
                case 2: keyStart = 127; break;
                case 3: keyStart = 44; break;
                case 4: keyStart = 84; break;
                case 5: keyStart = 96; break;
                case 6: keyStart = 176; break;
                case 7: keyStart = 104; break;
                case 8: keyStart = 32; break;
                case 9: keyStart = 208; break;
                case 10: keyStart = 168; break;
                case 11: keyStart = 249; break;
                case 12: keyStart = 89; break;
                case 13: keyStart = 164; break;
                case 14: keyStart = 223; break;
                case 15: keyStart = 196; break;
                case 16: keyStart = 219; break;
                case 17: keyStart = 119; break;
                case 18: keyStart = 118; break;
                case 19: keyStart = 178; break;
                case 20: keyStart = 73; break;
                case 21: keyStart = 69; break;
                case 22: keyStart = 136; break;
                case 23: keyStart = 138; break;
                case 24: keyStart = 246; break;
                case 25: keyStart = 13; break;
                case 26: keyStart = 17; break;
                case 27: keyStart = 62; break;
                case 28: keyStart = 173; break;
                case 29: keyStart = 95; break;
                case 30: keyStart = 67; break;
                case 31: keyStart = 209; break;
                case 32: keyStart = 232; break;
                case 33: keyStart = 187; break;
                case 34: keyStart = 74; break;
                case 35: keyStart = 51; break;
                case 36: keyStart = 175; break;
                case 37: keyStart = 231; break;
                case 38: keyStart = 39; break;
                case 39: keyStart = 224; break;
                case 40: keyStart = 112; break;
                case 41: keyStart = 21; break;
                case 42: keyStart = 94; break;
                case 43: keyStart = 133; break;
                case 44: keyStart = 225; break;
                case 45: keyStart = 153; break;
                case 46: keyStart = 142; break;
                case 47: keyStart = 8; break;
                case 48: keyStart = 229; break;
                case 49: keyStart = 116; break;
                case 50: keyStart = 235; break;
                case 51: keyStart = 162; break;
                case 52: keyStart = 203; break;
                case 53: keyStart = 140; break;
                case 54: keyStart = 226; break;
                case 55: keyStart = 128; break;
                case 56: keyStart = 30; break;
                case 57: keyStart = 102; break;
                case 58: keyStart = 42; break;
                case 59: keyStart = 35; break;
                case 60: keyStart = 143; break;
                case 61: keyStart = 65; break;
                case 62: keyStart = 36; break;
                case 63: keyStart = 7; break;
                case 64: keyStart = 98; break;
                case 65: keyStart = 181; break;
                case 66: keyStart = 49; break;
                case 67: keyStart = 250; break;
                case 68: keyStart = 85; break;
                case 69: keyStart = 212; break;
                case 70: keyStart = 242; break;
                case 71: keyStart = 199; break;
                case 72: keyStart = 201; break;
                case 73: keyStart = 188; break;
                case 74: keyStart = 227; break;
                case 75: keyStart = 216; break;
                case 76: keyStart = 12; break;
                case 77: keyStart = 90; break;
                case 78: keyStart = 46; break;
                case 79: keyStart = 134; break;
                case 80: keyStart = 25; break;
                case 81: keyStart = 185; break;
                case 82: keyStart = 58; break;
                case 83: keyStart = 146; break;
                case 84: keyStart = 125; break;
                case 85: keyStart = 50; break;
                case 86: keyStart = 195; break;
                case 87: keyStart = 27; break;
                case 88: keyStart = 38; break;
                case 89: keyStart = 149; break;
                case 90: keyStart = 241; break;
                case 91: keyStart = 52; break;
                case 92: keyStart = 252; break;
                case 93: keyStart = 160; break;
                case 94: keyStart = 109; break;
                case 95: keyStart = 157; break;
                case 96: keyStart = 115; break;
                case 97: keyStart = 5; break;
                case 98: keyStart = 122; break;
                case 99: keyStart = 255; break;
                case 100: keyStart = 53; break;
                case 101: keyStart = 71; break;
                case 102: keyStart = 204; break;
                case 103: keyStart = 254; break;
                case 104: keyStart = 26; break;
                case 105: keyStart = 22; break;
                case 106: keyStart = 54; break;
                case 107: keyStart = 99; break;
                case 108: keyStart = 24; break;
                case 109: keyStart = 183; break;
                case 110: keyStart = 61; break;
                case 111: keyStart = 48; break;
                case 112: keyStart = 234; break;
                case 113: keyStart = 100; break;
                case 114: keyStart = 247; break;
                case 115: keyStart = 243; break;
                case 116: keyStart = 14; break;
                case 117: keyStart = 150; break;
                case 118: keyStart = 156; break;
                case 119: keyStart = 43; break;
                case 120: keyStart = 206; break;
                case 121: keyStart = 213; break;
                case 122: keyStart = 123; break;
                case 123: keyStart = 63; break;
                case 124: keyStart = 91; break;
                case 125: keyStart = 174; break;
                case 126: keyStart = 110; break;
                case 127: keyStart = 211; break;
                case 128: keyStart = 23; break;
                case 129: keyStart = 77; break;
                case 130: keyStart = 120; break;
                case 131: keyStart = 111; break;
                case 132: keyStart = 0; break;
                case 133: keyStart = 124; break;
                case 134: keyStart = 76; break;
                case 135: keyStart = 19; break;
                case 136: keyStart = 11; break;
                case 137: keyStart = 148; break;
                case 138: keyStart = 10; break;
                case 139: keyStart = 245; break;
                case 140: keyStart = 238; break;
                case 141: keyStart = 97; break;
                case 142: keyStart = 251; break;
                case 143: keyStart = 147; break;
                case 144: keyStart = 86; break;
                case 145: keyStart = 87; break;
                case 146: keyStart = 182; break;
                case 147: keyStart = 81; break;
                case 148: keyStart = 198; break;
                case 149: keyStart = 59; break;
                case 150: keyStart = 80; break;
                case 151: keyStart = 197; break;
                case 152: keyStart = 117; break;
                case 153: keyStart = 93; break;
                case 154: keyStart = 154; break;
                case 155: keyStart = 193; break;
                case 156: keyStart = 190; break;
                case 157: keyStart = 79; break;
                case 158: keyStart = 184; break;
                case 159: keyStart = 215; break;
                case 160: keyStart = 155; break;
                case 161: keyStart = 70; break;
                case 162: keyStart = 66; break;
                case 163: keyStart = 29; break;
                case 164: keyStart = 200; break;
                case 165: keyStart = 221; break;
                case 166: keyStart = 253; break;
                case 167: keyStart = 88; break;
                case 168: keyStart = 47; break;
                case 169: keyStart = 131; break;
                case 170: keyStart = 205; break;
                case 171: keyStart = 171; break;
                case 172: keyStart = 3; break;
                case 173: keyStart = 16; break;
                case 174: keyStart = 163; break;
                case 175: keyStart = 244; break;
                case 176: keyStart = 158; break;
                case 177: keyStart = 40; break;
                case 178: keyStart = 194; break;
                case 179: keyStart = 207; break;
                case 180: keyStart = 56; break;
                case 181: keyStart = 145; break;
                case 182: keyStart = 152; break;
                case 183: keyStart = 129; break;
                case 184: keyStart = 20; break;
                case 185: keyStart = 169; break;
                case 186: keyStart = 186; break;
                case 187: keyStart = 170; break;
                case 188: keyStart = 210; break;
                case 189: keyStart = 239; break;
                case 190: keyStart = 68; break;
                case 191: keyStart = 64; break;
                case 192: keyStart = 151; break;
                case 193: keyStart = 220; break;
                case 194: keyStart = 214; break;
                case 195: keyStart = 83; break;
                case 196: keyStart = 177; break;
                case 197: keyStart = 4; break;
                case 198: keyStart = 144; break;
                case 199: keyStart = 236; break;
                case 200: keyStart = 202; break;
                case 201: keyStart = 18; break;
                case 202: keyStart = 57; break;
                case 203: keyStart = 228; break;
                case 204: keyStart = 9; break;
                case 205: keyStart = 137; break;
                case 206: keyStart = 161; break;
                case 207: keyStart = 172; break;
                case 208: keyStart = 126; break;
                case 209: keyStart = 233; break;
                case 210: keyStart = 34; break;
                case 211: keyStart = 113; break;
                case 212: keyStart = 114; break;
                case 213: keyStart = 218; break;
                case 214: keyStart = 165; break;
                case 215: keyStart = 101; break;
                case 216: keyStart = 2; break;
                case 217: keyStart = 179; break;
                case 218: keyStart = 130; break;
                case 219: keyStart = 121; break;
                case 220: keyStart = 217; break;
                case 221: keyStart = 1; break;
                case 222: keyStart = 180; break;
                case 223: keyStart = 55; break;
                case 224: keyStart = 106; break;
                case 225: keyStart = 72; break;
                case 226: keyStart = 132; break;
                case 227: keyStart = 82; break;
                case 228: keyStart = 166; break;
                case 229: keyStart = 108; break;
                case 230: keyStart = 15; break;
                case 231: keyStart = 45; break;
                case 232: keyStart = 105; break;
                case 233: keyStart = 75; break;
                case 234: keyStart = 139; break;
                case 235: keyStart = 240; break;
                case 236: keyStart = 31; break;
                case 237: keyStart = 107; break;
                case 238: keyStart = 37; break;
                case 239: keyStart = 237; break;
                case 240: keyStart = 141; break;
                case 241: keyStart = 103; break;
                case 242: keyStart = 222; break;
                case 243: keyStart = 41; break;
                case 244: keyStart = 28; break;
                case 245: keyStart = 230; break;
                case 246: keyStart = 135; break;
                case 247: keyStart = 159; break;
                case 248: keyStart = 189; break;
                case 249: keyStart = 167; break;
                case 250: keyStart = 248; break;
                case 251: keyStart = 191; break;
                case 252: keyStart = 6; break;
                case 253: keyStart = 33; break;
                case 254: keyStart = 92; break;
                default: keyStart = 78; break;
            }
            // Two running keys come from hash2 ^ seed: pb from its low byte and pa from its second
            // byte, each reduced by keyStart modulo 256.
            int mixed = hash2 ^ seed;
            // For example, a low byte of 10 with keyStart 30 gives -20, which becomes 236.
            int pb = (mixed & 0xff) - keyStart;
            if (pb < 0) {
                pb += 256;
            }
            int pa = ((mixed & 0xffff) >>> 8) - keyStart;
            if (pa < 0) {
                pa += 256;
            }
            // Even positions are XORed with pb and odd positions with pa, so the two halves use
            // separate running keys.
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                if (j % 2 == 0) {
                    chars[j] = (char) (c ^ pb);
                    // Each key rotates right by 3 within 8 bits and then mixes in the decoded
                    // character, so every character depends on those before it at the same parity;
                    // 0x01 rotates to 0x20.
                    pb = ((pb >>> 3 | pb << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (c ^ pa);
                    pa = ((pa >>> 3 | pa << 5) ^ chars[j]) & 0xff;
                }
            }
            // The decoded text is interned before caching, so repeated lookups return the same
            // instance.
            internedStrings[key] = new String(chars).intern();
        }
        return internedStrings[key];
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Erasure makes this cast do nothing at runtime, so the original throwable, checked or
        // not, propagates without being declared.
        throw (T) t;
    }
}
