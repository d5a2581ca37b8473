package com.jetbrains.codeWithMe.model;

/** {@link ReflectiveAccess} under another name; resolves nothing either. */
public final class Invoker extends ReflectiveAccess {
}
