package com.jetbrains.rider.test.annotations

/**
 * @param TEST_VALUE   registry.key=value
 * @param TEST_EMPTY   registry.without.any.value with null value (no arg in rdclient)
 */
enum class MuteRegistrySetting { PATCH_ENGINE, TYPING_SESSIONS, PREEMPTIVE_COMPLETION, NON_PREEMPTIVE_COMPLETION, TEST_VALUE, TEST_EMPTY }
