// Stand-in for the IDE platform's small list (host code, not fetched): a plain array list.
package com.intellij.util

class SmartList<T> : java.util.ArrayList<T>()
