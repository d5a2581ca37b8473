/*
 * Wraps an Android SDK root and derives the NDK paths from it on each access, without checking
 * that they exist.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class AndroidSdkTestTool(root: File) : TestTool(root) {

    val ndkBundle: File
        get() = root / "ndk-bundle"

    val ndkStack: File
        get() = ndkBundle / "ndk-stack"
}
