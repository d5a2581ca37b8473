// Stand-in for the IDE protocol model's file transmission request (host code, not fetched): names one transfer.
package com.jetbrains.rd.ide.model

data class FileTransmissionRequest(val id: String)
