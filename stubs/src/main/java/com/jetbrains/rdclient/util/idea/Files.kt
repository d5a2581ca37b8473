// Stand-in for the frontend's path conversion (host code, not fetched).
package com.jetbrains.rdclient.util.idea

import java.io.File

fun String.toIOFile(): File = File(this)
