// Written from its caller (BackendUndoSpy): the id a client knows a host file by (its path); none for a file that is
// not there.
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId

fun VirtualFile.bind(session: ClientAppSession): RdFileId? = if (exists()) RdFileId(path) else null
