/*
 * Maps each MuteRegistrySetting to the registry key and value it stands for, and declares the
 * repeatable, runtime-retained Mute annotation that lists such settings. Mutes is the container
 * type that lets Mute repeat on one element.
 */
package com.jetbrains.rider.test.annotations

/**
 * Settings come in pairs on one key: PATCH_ENGINE and TYPING_SESSIONS both set
 * rdclient.patch.engine.enabled, to "true" and "false". The two completion settings do the same
 * for the preemptive completion key.
 */
fun MuteRegistrySetting.toKeyValue() = when (this) {
    MuteRegistrySetting.PATCH_ENGINE -> "rdclient.patch.engine.enabled" to "true"
    MuteRegistrySetting.TYPING_SESSIONS -> "rdclient.patch.engine.enabled" to "false"
    MuteRegistrySetting.PREEMPTIVE_COMPLETION -> "rdclient.patch.engine.preemptive.completion.enabled" to "true"
    MuteRegistrySetting.NON_PREEMPTIVE_COMPLETION -> "rdclient.patch.engine.preemptive.completion.enabled" to "false"
    MuteRegistrySetting.TEST_VALUE -> "registry.key" to "value"
    // This is the only arm with a null value, which makes the result a Pair<String, String?>.
    MuteRegistrySetting.TEST_EMPTY -> "registry.without.any.value" to null
    else -> error("Unexpected MuteRegistrySetting, please add arm to com.jetbrains.rider.test.annotations.MuteKt.toKeyValue")
}

/**
 * Mutes a test (or every test of a class) on the listed platforms; [registrySettings] limits the
 * mute to runs with those registry values.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@JvmRepeatable(Mutes::class)
annotation class Mute(
  val reason: String,
  val platforms: Array<com.jetbrains.rider.test.enums.PlatformType> = [com.jetbrains.rider.test.enums.PlatformType.ALL],
  val registrySettings: Array<MuteRegistrySetting> = []
)

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Mutes(val value: Array<Mute>)
