package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access by numeric keys, as the licensing client (part 002) calls it under many names: `Invoker`,
 * `Invokers`, `MemberIndex`, `MemberResolver`, `Reflection`, `ReflectionCache`, `ReflectionHelper`,
 * `ReflectionLookup`, `ReflectionTable` extend this class, and so do `w` and `MemberLookup`; `ReflectiveCalls` hands on to it.
 * The table that maps the keys to members and argument packs is not in the source and is not rebuilt here, so
 * this resolves nothing: it has only what its callers need to compile, and every lookup throws.
 */
public class ReflectiveAccess {
    protected ReflectiveAccess() {
    }

    private static UnsupportedOperationException unresolved(String what) {
        return new UnsupportedOperationException("no " + what + " resolved (key table not in the source)");
    }

    /** An argument pack by key; resolves nothing. */
    public static Object[] args(Object... keys) { throw unresolved("arguments"); }
    public static Object[] arguments(Object... keys) { return args(keys); }
    public static Object[] pack(Object... keys) { return args(keys); }
    public static Object[] packArgs(Object... keys) { return args(keys); }
    public static Object[] packArguments(Object... keys) { return args(keys); }
    public static Object[] a(Object first, Object... rest) { return args(first, rest); }

    /** The arguments of a call that takes none. */
    public static Object[] noArgs() { return new Object[0]; }
    public static Object[] noArguments() { return noArgs(); }
    public static Object[] emptyArgs() { return noArgs(); }
    public static Object[] d() { return noArgs(); }

    /** A method by member and class key; resolves nothing. */
    public static Method method(long memberKey, long classKey) { throw unresolved("method " + memberKey + "/" + classKey); }
    public static Method findMethod(long memberKey, long classKey) { return method(memberKey, classKey); }
    public static Method resolve(long memberKey, long classKey) { return method(memberKey, classKey); }
    public static Method find(long memberKey, long classKey) { return method(memberKey, classKey); }

    /** A field by member and class key; resolves nothing. */
    public static Field field(long memberKey, long classKey) { throw unresolved("field " + memberKey + "/" + classKey); }
    public static Field findField(long memberKey, long classKey) { return field(memberKey, classKey); }
    public static Field c(long memberKey, long classKey) { return field(memberKey, classKey); }
}
