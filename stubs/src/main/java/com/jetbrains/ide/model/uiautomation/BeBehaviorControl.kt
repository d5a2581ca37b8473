// Stand-in for the remote-UI protocol's behaviour wrapper control (host code, not fetched): a control with the
// behaviours (clicks, shortcuts) set on it.
package com.jetbrains.ide.model.uiautomation

class BeBehaviorControl(val control: BeControl) : BeControl("behavior", listOf(control))
