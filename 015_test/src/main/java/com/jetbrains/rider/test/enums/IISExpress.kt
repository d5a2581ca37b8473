package com.jetbrains.rider.test.enums

/**
 * Which IIS Express architecture a test needs, if any.
 */
enum class IISExpress {
    /**
     * IIS Express is not required
     * */
    NotRequired,

    /**
     * Required IIS Express x86 version
     * */
    X86,

    /**
     * Required IIS Express x64 version
     * */
    X64
}
