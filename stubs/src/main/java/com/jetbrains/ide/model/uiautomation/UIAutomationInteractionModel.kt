// Stand-in for the protocol model of UI automation (host code, not fetched): the dialogs the backend has
// open. A dialog's buttons fire when clicked; the stand-in backend closes the dialog on its accept or
// cancel button and tells the result back over the protocol (queued on the protocol's scheduler).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.threading.IScheduler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class DialogResult { OK, CANCEL, CLOSE }

class ButtonAction {
  val click = Signal<Unit>()
}

class DialogButton(val text: String) {
  val action = ButtonAction()
}

class Dialog(val title: String, private val scheduler: IScheduler) {
  val acceptButton = Property<DialogButton?>(DialogButton("OK"))
  val cancelButton = Property<DialogButton?>(DialogButton("Cancel"))
  val result = Signal<DialogResult>()

  init {
    acceptButton.value?.action?.click?.advise(Lifetime.Eternal) { scheduler.queue { result.fire(DialogResult.CLOSE) } }
    cancelButton.value?.action?.click?.advise(Lifetime.Eternal) { scheduler.queue { result.fire(DialogResult.CLOSE) } }
  }
}

/** Open dialogs by index; a view gets each dialog (index and dialog) with a lifetime that ends when it is removed. */
class DialogList {
  private val items = CopyOnWriteArrayList<Dialog>()
  private val views = CopyOnWriteArrayList<Pair<Lifetime, (Lifetime, Pair<Int, Dialog>) -> Unit>>()
  private val itemLifetimes = ConcurrentHashMap<Dialog, MutableList<LifetimeDefinition>>()

  fun isNotEmpty() = items.isNotEmpty()
  val size: Int get() = items.size

  fun add(dialog: Dialog) {
    items.add(dialog)
    views.forEach { (lifetime, handler) -> open(lifetime, handler, items.size - 1, dialog) }
  }

  fun remove(dialog: Dialog): Boolean {
    if (!items.remove(dialog)) return false
    itemLifetimes.remove(dialog)?.forEach { it.terminate() }
    return true
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, Dialog>) -> Unit) {
    if (!lifetime.isAlive) return
    views.add(lifetime to handler)
    lifetime.onTermination { views.removeIf { it.second === handler } }
    items.toList().forEachIndexed { index, dialog -> open(lifetime, handler, index, dialog) }
  }

  private fun open(lifetime: Lifetime, handler: (Lifetime, Pair<Int, Dialog>) -> Unit, index: Int, dialog: Dialog) {
    val nested = lifetime.createNested()
    itemLifetimes.getOrPut(dialog) { CopyOnWriteArrayList() }.add(nested)
    handler(nested, index to dialog)
  }
}

class UIAutomationInteractionModel(val protocol: IProtocol) {
  val activeDialogs = DialogList()

  /** The backend opens a dialog. */
  fun openDialog(title: String): Dialog = Dialog(title, protocol.scheduler).also(activeDialogs::add)
}

private val models = ConcurrentHashMap<IProtocol, UIAutomationInteractionModel>()

val IProtocol.uIAutomationInteractionModel: UIAutomationInteractionModel get() = models.computeIfAbsent(this) { UIAutomationInteractionModel(it) }
