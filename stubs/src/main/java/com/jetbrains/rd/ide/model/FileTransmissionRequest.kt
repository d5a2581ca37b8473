// Stand-in for the IDE protocol's file transmission request (host code, not fetched): a named file sent under an id.
package com.jetbrains.rd.ide.model

import java.util.UUID

data class FileTransmissionRequest(val name: String, val uuid: UUID)
