package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.awt.Component
import java.lang.reflect.ParameterizedType

/** Turns a Swing component of type [T] into the remote UI's control, kept in sync while the lifetime lives. */
interface RdConverter<T> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl

  companion object {
    val EP_NAME = ExtensionPointName<RdConverter<*>>("com.intellij.rdConverter")
  }
}

/** Where a converted control is shown. */
enum class BeConversionContext { DEFAULT, LUX, POPUP }

/**
 * How a conversion follows its component: the client session it is for, whether nested components are converted
 * with the same options, whether changes go from the control to the component (model) and back (component),
 * what runs around a model change, and which component a model change goes to.
 */
data class TrackOptions(
  val session: ClientAppSession? = null,
  val propagate: Boolean = true,
  val conversionContext: BeConversionContext = BeConversionContext.DEFAULT,
  val modelChangeTrack: Boolean = true,
  val componentChangeTrack: Boolean = true,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val modelChangeComponentProvider: (() -> Component?)? = null,
) {
  @Volatile private var inComponentChange = false

  /** Runs [change] from the component to the control, once at a time. */
  fun runComponentChange(change: () -> Unit) {
    if (inComponentChange) return
    inComponentChange = true
    try { change() } finally { inComponentChange = false }
  }
}

/** Runs [action] as the options' client while [lifetime] lives. */
fun sessionLifetimed(trackOptions: TrackOptions, lifetime: Lifetime, action: () -> Unit) {
  if (!lifetime.isAlive) return
  val session = trackOptions.session ?: return action()
  ClientId.withClientId(session.clientId, action)
}

/** The registered converter for this component's class (the nearest superclass one has), or a plain control. */
@Suppress("UNCHECKED_CAST")
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  var type: Class<*>? = javaClass
  while (type != null) {
    val converter = RdConverter.EP_NAME.extensionList.firstOrNull { convertedType(it) == type }
    if (converter != null) return (converter as RdConverter<Component>).convert(this, trackOptions, lifetime)
    type = type.superclass
  }
  return BeControl(javaClass.simpleName)
}

private fun convertedType(converter: RdConverter<*>): Class<*>? =
  converter.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().firstOrNull { it.rawType == RdConverter::class.java }
    ?.actualTypeArguments?.firstOrNull()?.let { if (it is ParameterizedType) it.rawType as Class<*> else it as? Class<*> }
