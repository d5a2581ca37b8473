// Stand-in for the host's plug-in licence capability (com.intellij.J.H.U): the licence session maps plug-ins to it.
package com.intellij.J.H;

public interface U {
}
