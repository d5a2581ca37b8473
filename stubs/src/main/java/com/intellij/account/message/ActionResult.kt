// Stand-in for the IDE platform's account message (host code, not fetched): what a licence card shows.
package com.intellij.account.message

/** A message of the account service: its text (HTML allowed). */
class ActionResult(val text: String)
