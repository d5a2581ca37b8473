// Stand-in for the IDE protocol's patch model (host code, not fetched): the items of a patch the host sends its
// client (commands with their group ids, undoable actions, text and caret states).
package com.jetbrains.rd.ide.model

data class RdFileId(val path: String)

abstract class RdCmdGroupId
class RdTrnspGroupId : RdCmdGroupId()
class RdEdtGroupId : RdCmdGroupId()
class RdDelGroupId : RdCmdGroupId()
data class RdStringGroupId(val id: String) : RdCmdGroupId()
data class RdIntGroupId(val id: Int) : RdCmdGroupId()
data class RdDocGroupId(val fileId: RdFileId) : RdCmdGroupId()
data class RdUndoGroupId(val textControlId: TextControlId?, val isUndo: Boolean) : RdCmdGroupId()

abstract class RdPatchCmdDescriptor
data class RdPatchCmdDescriptorStart(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchCmdDescriptorUpdate(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchCmdDescriptorFinish(val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchUndoableActionUpdate(val type: String, val files: List<RdFileId>?, val isGlobal: Boolean, val projectId: RdProjectId) : RdPatchCmdDescriptor()

abstract class RdPatchItem
data class RdCmdItem(val descriptor: RdPatchCmdDescriptor) : RdPatchItem()
/** A document's whole text, as the client should have it. */
data class RdTextStateItem(val documentPath: String, val text: String) : RdPatchItem()
/** An editor's caret offsets. */
data class RdCaretStateItem(val textControlId: TextControlId, val offsets: List<Int>) : RdPatchItem()

data class RdPatch(val items: List<RdPatchItem>)

enum class ChangeReason { UNDO_SPY_COMMAND, OTHER }
