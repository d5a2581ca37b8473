// Stand-in for the protocol model of the .NET debugger worker (host code, not fetched): the session proxy with
// the suspend context (the threads and the active one) and the sequence points of files; frame, thread and
// object proxies.
package com.jetbrains.rider.model.debuggerWorker

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

/** A frame of a thread: its method, type, namespace and module; the breakpoint it stopped at, if any. */
data class FrameProxy(val methodName: String, val typeName: String, val namespaceName: String, val moduleName: String?,
                      val lineBreakpointId: Int? = null, val isExternal: Boolean = false, val id: Int = 0, val sourcePosition: SourcePositionProxy? = null)

/** Where the worker says a frame is: file and 0-based line. */
data class SourcePositionProxy(val fileName: String, val line: Int)

data class ThreadProxy(val threadId: Long, val name: String)

data class ObjectProxy(val name: String)

/** A suspended process: its threads, the active one (by id) and the stack shown. */
class ExecutionContextProxy(val threads: List<ThreadProxy>, val exception: ExceptionModel? = null, val dataBreakpoint: DataBreakpointHit? = null) {
  val activeThread = OptProperty<Long>()
  val activeStack: Any? get() = threads.firstOrNull { it.threadId == activeThread.valueOrNull }
}

data class SequencePoint(val offset: Int, val startLine: Int, val startColumn: Int, val endLine: Int, val endColumn: Int)
data class MethodSequencePoints(val methodToken: Int, val sequencePoints: List<SequencePoint>)
data class SequencePointsSource(val methods: List<MethodSequencePoints>)
data class SequencePointsAndFilePair(val file: String, val sequencePoints: List<SequencePointsSource>)
data class GetFilesSequencePointsArg(val files: List<String>)

/** The worker's session: the suspend context while the process is suspended; sequence points by file. */
class DotNetDebuggerSessionModel(sequencePoints: (String) -> List<SequencePointsSource>) {
  val suspendContext = Property<Any?>(null)
  val getFilesSequencePoints = RdCall<GetFilesSequencePointsArg, List<SequencePointsAndFilePair>> { arg ->
    arg.files.map { SequencePointsAndFilePair(it, sequencePoints(it)) }
  }
}

enum class ExceptionModelType { UserHandled, OthersHandled, Unhandled, Unknown }

/** An exception the process stopped at: its type name and how it was handled. */
data class ExceptionModel(val type: String, val exceptionType: ExceptionModelType, val isSoftDebuggerException: Boolean,
                          val message: String = "", val fullInfo: String = "", val innerException: Any? = null)

data class TypeProxy(val displayName: String)

/** A stop at a data breakpoint: the object watched, its type and its value before and after. */
data class DataBreakpointHit(val parentLabel: String, val parentType: TypeProxy, val objectName: String,
                             val oldType: TypeProxy?, val oldPresentation: List<com.jetbrains.rd.ide.model.ValuePresentationPart>,
                             val newType: TypeProxy?, val newPresentation: List<com.jetbrains.rd.ide.model.ValuePresentationPart>)

enum class ValueResultKind { Success, Error, ErrorAllowRefresh, ErrorAllowForceRefresh }

data class ObjectPropertiesProxy(val valueResultKind: ValueResultKind)

/** What the immediate window shows for an evaluation; whether it made a new variable. */
class ImmediateEvaluationResult(resultOnConsole: String, val createdNewSyntheticVar: Boolean) {
  val resultOnConsole = Property(resultOnConsole)
}

/** The debuggee: its process id and whether it runs on Mono (null: not known). */
data class DebuggeeProcessInfo(val processId: Int?, val isMono: Boolean?)
data class DebuggerSessionInfo(val info: DebuggeeProcessInfo)
