// Stand-in for the IDE platform's collaboration services (host code, not fetched): the product context of a shared
// session and the texts of its settings panel, as the host's service gives them.
package com.intellij.ide.collab

/** The product a shared session runs for. */
interface ActionContext2

/** The texts of the shared-session settings panel for a product (null where the product has none of its own). */
interface RemoteService {
  fun getPrimaryButtonText(context: ActionContext2?): String
  fun getSecondaryButtonText(context: ActionContext2?): String
  fun getConfirmTitle(context: ActionContext2?): String
  fun getConfirmMessage(context: ActionContext2?, displayName: String?): String
  fun getConfirmYesText(context: ActionContext2?): String?
  fun getConfirmNoText(context: ActionContext2?): String?
  fun getDefaultYesText(context: ActionContext2?): String
}
