// Stand-in for the IDE platform's debugger tree nodes (host code, not fetched): a node over a value container
// computes its children into value nodes; a value node holds the presentation its value gave, or the error;
// the watches root holds one node per watch expression, evaluated in the session's current frame.
package com.intellij.xdebugger.impl.ui.tree.nodes

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XErrorValuePresentation
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

open class XValueContainerNode<T : XValueContainer>(val valueContainer: T) : XCompositeNode {
  private val nodes = CopyOnWriteArrayList<XValueContainerNode<*>>()
  @Volatile var errorMessage: String? = null
    private set

  val children: List<XValueContainerNode<*>> get() = nodes.toList()
  val childCount: Int get() = nodes.size

  open fun startComputingChildren() {
    nodes.clear()
    valueContainer.computeChildren(this)
  }

  override fun addChildren(children: XValueChildrenList, last: Boolean) {
    children.values.forEachIndexed { i, value -> nodes += XValueNodeImpl(children.names[i], value) }
  }

  override fun setErrorMessage(message: String) { errorMessage = message }

  protected fun add(node: XValueContainerNode<*>) { nodes += node }
}

class XValueNodeImpl(val name: String?, value: XValue) : XValueContainerNode<XValue>(value), XValueNode {
  @Volatile var valuePresentation: XValuePresentation? = null
    private set
  /** The value text shown, as the value presented it. */
  val rawValue: String? get() = valuePresentation?.value
  /** The value's full value evaluator; the text it computes becomes the node's value. */
  val fullValueEvaluator: XFullValueEvaluator?
    get() = valueContainer.fullValueEvaluator?.let { evaluator ->
      object : XFullValueEvaluator() {
        override fun startEvaluation(callback: XFullValueEvaluationCallback) = evaluator.startEvaluation(object : XFullValueEvaluationCallback {
          override fun evaluated(fullValue: String, font: java.awt.Font?) {
            valuePresentation = XValuePresentation(valuePresentation?.type, fullValue)
            callback.evaluated(fullValue, font)
          }
          override fun errorOccurred(errorMessage: String) = callback.errorOccurred(errorMessage)
        })
      }
    }

  init { value.computePresentation(this, XValuePlace.TREE) }

  override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) {
    valuePresentation = XValuePresentation(type, value)
  }

  override fun setErrorMessage(message: String) {
    super.setErrorMessage(message)
    valuePresentation = XErrorValuePresentation(message)
  }

  override fun toString() = "$name = $rawValue"
}

/** The root of the watches: each watch expression is evaluated in the session's current frame. */
class WatchesRootNode(private val session: XDebugSession) : XValueContainerNode<XValueContainer>(XValueContainer()) {
  private val expressions = CopyOnWriteArrayList<XExpression>()

  val watchExpressions: List<XExpression> get() = expressions.toList()

  fun addWatchExpression(expression: XExpression) { expressions += expression }

  override fun startComputingChildren() {
    super.startComputingChildren()
    val evaluator = session.currentStackFrame?.evaluator
    for (expression in expressions) {
      if (evaluator == null) { add(XValueNodeImpl(expression.expression, XValue("")).also { it.setErrorMessage("Not suspended") }); continue }
      evaluator.evaluate(expression, object : XDebuggerEvaluator.XEvaluationCallback {
        override fun evaluated(result: XValue) = add(XValueNodeImpl(expression.expression, result))
        override fun errorOccurred(errorMessage: String) = add(XValueNodeImpl(expression.expression, XValue("")).also { it.setErrorMessage(errorMessage) })
      }, session.currentPosition)
    }
  }
}
