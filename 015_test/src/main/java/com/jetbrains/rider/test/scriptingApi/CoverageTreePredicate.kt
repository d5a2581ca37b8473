/*
 * Base for JTree predicates, with an optional message describing what is expected.
 */
package com.jetbrains.rider.test.scriptingApi

import java.util.function.Predicate

import javax.swing.JTree

abstract class CoverageTreePredicate(val message: String? = null) : Predicate<JTree>
