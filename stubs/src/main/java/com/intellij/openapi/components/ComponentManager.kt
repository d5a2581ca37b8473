// Stand-in for the IDE platform's service container (host code, not fetched): a service is made on
// first request, through its constructor that takes the owner or nothing, and kept until disposal.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager : Disposable, com.intellij.openapi.util.UserDataHolder {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  @Volatile
  var isDisposed: Boolean = false
    private set

  /** Registers [instance] as the service of [serviceClass], as the plugin descriptor would. */
  fun <T : Any> registerService(serviceClass: Class<T>, instance: T) {
    services[serviceClass] = instance
  }

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass) { create(it) })

  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = services[serviceClass]?.let(serviceClass::cast)

  private val userData = ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: com.intellij.openapi.util.Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: com.intellij.openapi.util.Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  /** A component is a service registered for the owner; null when none was. */
  fun <T : Any> getComponent(componentClass: Class<T>): T? = getServiceIfCreated(componentClass)

  private fun create(serviceClass: Class<*>): Any {
    val constructors = serviceClass.declaredConstructors.sortedBy { it.parameterCount }
    val withOwner = constructors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0].isInstance(this) }
    val constructor = withOwner ?: constructors.firstOrNull { it.parameterCount == 0 }
      ?: error("no constructor of ${serviceClass.name} for ${javaClass.simpleName}")
    constructor.isAccessible = true
    return if (constructor.parameterCount == 1) constructor.newInstance(this) else constructor.newInstance()
  }

  override fun dispose() {
    isDisposed = true
    services.values.filterIsInstance<Disposable>().forEach { it.dispose() }
    services.clear()
  }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().service()

/** The application service [T], from a coroutine. */
suspend inline fun <reified T : Any> serviceAsync(): T = service()
