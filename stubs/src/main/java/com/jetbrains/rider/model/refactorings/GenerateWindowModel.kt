// Stand-in for the protocol model of the backend's generate window (host code, not fetched): the window the
// backend shows for a generate action; when OK is clicked the backend generates and closes it (later, on the
// UI thread).
package com.jetbrains.rider.model.refactorings

import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rider.projectView.Solution
import java.util.WeakHashMap

class GenerateWindowModel {
  val okClicked = Signal<Unit>()
}

class GenerateViewProviderModel {
  val generateWindow = Property<GenerateWindowModel?>(null)

  init {
    generateWindow.viewNotNull(Lifetime.Eternal) { lifetime, window ->
      window.okClicked.advise(lifetime) { application.invokeLater { if (generateWindow.value === window) generateWindow.value = null } }
    }
  }
}

private val models = WeakHashMap<Solution, GenerateViewProviderModel>()

val Solution.generateViewProviderModel: GenerateViewProviderModel
  get() = synchronized(models) { models.getOrPut(this) { GenerateViewProviderModel() } }
