package com.jetbrains.dotCover

/** The coverage plug-in's presence: it is available when its descriptor is on the class path. */
class RiderDotCoverService {
  companion object {
    @JvmStatic
    fun isAvailable(): Boolean =
      RiderDotCoverService::class.java.classLoader.getResources("META-INF/plugin.xml").asSequence()
        .any { url -> url.openStream().use { String(it.readAllBytes()).contains(RiderDotCoverService::class.java.name) } }
  }
}
