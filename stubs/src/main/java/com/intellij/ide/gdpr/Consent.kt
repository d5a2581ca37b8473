// Stand-in for the IDE platform's data-sharing consent (host code, not fetched): an id, version, name, text and whether
// it is accepted.
package com.intellij.ide.gdpr

data class Consent(val id: String, val version: String, val name: String, val text: String, val isAccepted: Boolean)
