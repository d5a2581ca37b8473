// Stand-in for the IDE platform's PSI document manager implementation (host code, not fetched): on the
// stand-in host the manager is its own implementation.
package com.intellij.psi.impl

typealias PsiDocumentManagerImpl = com.intellij.psi.PsiDocumentManager
