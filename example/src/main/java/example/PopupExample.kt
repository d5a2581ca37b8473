package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rdserver.ui.popup.BackendBePopupChooserBuilder
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import javax.swing.JList

/** Part 012: a chooser popup over a list, built on the backend for a client; the client chooses one item. */
object PopupExample {
  fun chooser(items: List<String>, chosenIndex: Int) {
    val session = ClientAppSession("client", Protocol("client"), ClientId("client"), ClientKind.REMOTE)
    val builder = BackendBePopupChooserBuilder(session, JList(items.toTypedArray()))
    builder.setTitle("Choose a run configuration")
    builder.setNamerForFiltering(Function { it.uppercase() })
    builder.setItemChosenCallback(Consumer { println("chosen: $it") })
    builder.setAdText("Enter runs, Esc cancels", 0)
    builder.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) = println("closed, ok: ${event.isOk}")
    })
    val popup = builder.createPopup() as BackendBeAbstractPopup
    popup.showInFocusCenter()
    println("popup ${popup.id} for ${popup.settings.getSession()}: ${popup.settings}")
    val content = popup.getPopupContentProvider() as BeListPopupContentProvider<*>
    println("client shows: ${content.presentations()}")
    popup.choose(listOf(chosenIndex))
    println("visible after the choice: ${popup.isVisible}")
  }
}
