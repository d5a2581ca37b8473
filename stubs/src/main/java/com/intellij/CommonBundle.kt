// Stand-in for the IDE platform's common texts (host code, not fetched): messages/CommonBundle.properties.
package com.intellij

object CommonBundle : DynamicBundle("messages.CommonBundle") {
  @JvmStatic fun getCancelButtonText(): String = message("button.cancel")
}
