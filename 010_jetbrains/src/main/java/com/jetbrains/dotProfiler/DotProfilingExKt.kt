/*
 * Starts memory or performance profiling, either by relaunching a run configuration under a
 * profiling executor or by attaching to a running process, and keeps tool window icons in step
 * with the solution model's profiling state. Both launch paths look up the registered executor for
 * an ExecutorType, call profilingStarted on it and then build an execution environment.
 * stopCurrentSessionAndAttach uses the model's canStartProfiling flag to decide whether an attach
 * can run at once or must wait for the current session to stop. Strings used here come from
 * decodeString, which rebuilds them from encodedStrings and caches each one in decodedStrings.
 */
package com.jetbrains.dotProfiler

import com.intellij.execution.ExecutionManager
import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.util.ui.JBUI
import com.jetbrains.dotMemory.DotMemoryProfilingExecutor
import com.jetbrains.dotMemory.RiderDotMemoryToolWindowFactory
import com.jetbrains.dotMemory.run.configurations.DotMemoryAttachProfileState
import com.jetbrains.dotProfiler.configurations.LastUsedAttachConfiguration
import com.jetbrains.dotProfiler.configurations.RunConfigurationToOsAndRuntimeCacheService
import com.jetbrains.dotProfiler.configurations.run.configurations.DotProfilerData
import com.jetbrains.dotProfiler.configurations.run.configurations.setDotProfilerData
import com.jetbrains.dotTrace.DotTraceProfilingExecutor
import com.jetbrains.dotTrace.RiderDotTraceToolWindowFactory
import com.jetbrains.dotTrace.run.configurations.DotTraceAttachProfileState
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotAttachRequest
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.ExecutorType
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import icons.ReSharperIcons
import javax.swing.Icon

/**
 * Each ExecutorType maps to its own id string, produced by decodeString rather than written as a
 * literal.
 */
internal fun ExecutorType.getId() = when (this) {
  ExecutorType.Memory -> decodeString(-1069913129, -1069908941, 106935025823145L.toInt())
  ExecutorType.Performance -> decodeString(-1069913132, 1069908272, 106935025823145L.toInt())
}

@Suppress("UnstableApiUsage")
internal fun RunnerAndConfigurationSettings.runProfiling(
  dataContext: DataContext,
  profilingType: ExecutorType,
  dotProfilerData: DotProfilerData
) {
  // A project must be resolvable from the data context; otherwise this fails with an error instead
  // of returning quietly.
  val environmentProject = getProject(dataContext)
    ?: error(decodeString(2086712694, 2086714990, 44545192538894L.toInt()))
  // The executor is found among registered extensions by class, so when none is registered the
  // method returns without starting anything.
  val executor = when (profilingType) {
    ExecutorType.Memory -> DotMemoryProfilingExecutor::class.java
    ExecutorType.Performance -> DotTraceProfilingExecutor::class.java
  }.let { profilingClass -> Executor.EXECUTOR_EXTENSION_NAME.findExtension(profilingClass) } ?: return
  (executor as DotProfilerExecutor).profilingStarted()

  // createOrNull yields null when no runner fits this executor and configuration, and the launch
  // is then dropped.
  val environment = ExecutionEnvironmentBuilder
    .createOrNull(executor, this)?.activeTarget()
    ?.dataContext(dataContext)?.build() ?: return

  // The profiler data is stored on the environment before execution so that the run started next
  // can read it.
  setDotProfilerData(environment, dotProfilerData)
  ExecutionManager.getInstance(environmentProject).restartRunProfile(environment)
}

@Suppress("UnstableApiUsage")
internal fun RunnerAndConfigurationSettings.createDotProfilerData(
  project: Project,
  configurationView: ConfigurationView
): DotProfilerData {
  // Any failure from getOrThrow reaches the caller, so no DotProfilerData is built without a
  // runtime entry for this configuration.
  val runtimeOrThrow = RunConfigurationToOsAndRuntimeCacheService.getInstance(project).getOrThrow(this.configuration)
  return DotProfilerData(runtimeOrThrow, configurationView)
}

internal fun ProcessInfo.attachProfiler(
  project: Project,
  configurationView: ConfigurationView,
  profilingType: ExecutorType,
) {
  // The chosen view is recorded as the project's last used attach configuration before the
  // executor lookup, so it is stored even if no executor is found.
  LastUsedAttachConfiguration.getInstance(project).selectedConfiguration = configurationView
  val executor = when (profilingType) {
    ExecutorType.Memory -> DotMemoryProfilingExecutor::class.java
    ExecutorType.Performance -> DotTraceProfilingExecutor::class.java
  }.let { profilingClass -> Executor.EXECUTOR_EXTENSION_NAME.findExtension(profilingClass) } ?: return
  (executor as DotProfilerExecutor).profilingStarted()

  // The attach request carries the process id, display name and view, and the ExecutorType picks
  // the matching attach state.
  val environment = DotAttachRequest(pid, executableDisplayName, configurationView).run {
    when (profilingType) {
      ExecutorType.Memory -> DotMemoryAttachProfileState(this@run)
      ExecutorType.Performance -> DotTraceAttachProfileState(this@run)
    }
  }.let { state ->
    val icon = configurationView.icon?.let { fromModel(it) } ?: ReSharperIcons.DotProfiler.ProfileAttach
    // The profile name joins pid and display name with no separator, so pid 1234 with name app
    // gives 1234app.
    val profile = DotAttachRunProfile(project, state, "$pid$executableDisplayName", icon)
    ExecutionEnvironmentBuilder.create(project, executor, profile).build()
  }
  // Runs without showing the settings dialog and with a new execution id.
  ProgramRunnerUtil.executeConfiguration(environment, false, true)
}

internal fun stopCurrentSessionAndAttach(
  @NlsContexts.DialogTitle notificationTitle: String,
  @NlsContexts.DialogMessage notificationMessage: String,
  project: Project,
  lifetime: Lifetime,
  launchAttach: () -> Unit
) {
  // When the model reports that profiling can start, the attach runs at once with no prompt.
  if (project.solution.dotProfilingConfigurationsHost.canStartProfiling.hasTrueValue) {
    launchAttach()
    return
  }
  val descriptorMemory = RiderDotMemoryToolWindowFactory
    .getMainTab(project)
    ?.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)

  val descriptorTrace = RiderDotTraceToolWindowFactory
    .getTabContentById(project, decodeString(1694303488, 1694317341, 138810742342507L.toInt()))
    ?.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)

  // The memory tab's descriptor is preferred, and if neither tab holds one the call returns
  // without attaching.
  val descriptor = descriptorMemory ?: descriptorTrace
  if (descriptor == null) return
  val answer = Messages.showYesNoDialog(
    notificationMessage,
    notificationTitle, Messages.getQuestionIcon()
  )
  if (answer == Messages.NO)
    return

  // The one-shot subscription is made before stopProcess so that the flag change caused by
  // stopping is not missed; attach runs only if that first change is true.
  if (answer == Messages.YES) {
    project.solution.dotProfilingConfigurationsHost.canStartProfiling.change.adviseOnce(lifetime) { canProfile ->
      if (canProfile)
        launchAttach()
    }

    ExecutionManagerImpl.stopProcess(descriptor)
  }
}

internal fun subscribeToStartProfilingToUpdateToolWindowIcon(
  lifetime: Lifetime,
  model: DotProfilingConfigurationsHost,
  executorType: ExecutorType,
  icon: Icon,
  toolWindow: ToolWindow?
) {
  // view gives a separate lifetime for each value of canStartProfiling, ending when the value
  // changes or the outer lifetime ends.
  model.canStartProfiling.view(lifetime) { profilingLifetime, isNotRunning ->
    val currentExecutorType = model.currentExecutorType.valueOrNull
    // False means a session is running; the icon changes only when the running session's type
    // matches this window, and a null current type never matches.
    if (!isNotRunning && currentExecutorType == executorType) {
      val toolWindowIcon = if (ExperimentalUI.isNewUI()) {
        IconManager.getInstance().withIconBadge(icon, JBUI.CurrentTheme.IconBadge.SUCCESS)
      } else {
        ExecutionUtil.getLiveIndicator(icon)
      }
      toolWindow?.setIcon(toolWindowIcon)
      // The base icon comes back when this value's lifetime ends, that is, when the flag changes
      // again.
      profilingLifetime.onTermination {
        toolWindow?.setIcon(icon)
      }
    }
  }
}

// Strings are kept encoded and decoded on first use.
private val STRING_KEY = intArrayOf(115, 97, 13, 81, 9, 63, 41)

private val SHIFT_TABLE = intArrayOf(
  143, 247, 252, 87, 92, 121, 233, 155, 213, 13,
  177, 50, 9, 228, 249, 0, 161, 36, 144, 221,
  189, 34, 141, 7, 217, 245, 151, 108, 49, 254,
  43, 194, 45, 91, 126, 46, 6, 64, 219, 173,
  244, 148, 48, 73, 169, 232, 17, 229, 72, 209,
  195, 180, 119, 238, 199, 58, 149, 2, 106, 3,
  66, 52, 5, 107, 112, 30, 184, 129, 11, 31,
  197, 41, 89, 166, 160, 67, 204, 216, 20, 59,
  236, 100, 154, 88, 174, 188, 15, 186, 25, 183,
  123, 56, 190, 110, 4, 147, 117, 96, 207, 235,
  120, 201, 203, 178, 57, 55, 95, 181, 234, 103,
  71, 146, 116, 255, 26, 142, 153, 243, 37, 164,
  19, 97, 150, 231, 24, 227, 237, 218, 125, 1,
  113, 98, 140, 172, 176, 27, 109, 251, 39, 115,
  208, 79, 22, 139, 18, 29, 191, 198, 222, 157,
  167, 134, 156, 200, 54, 114, 136, 192, 42, 162,
  159, 8, 23, 196, 10, 105, 240, 75, 185, 248,
  165, 65, 28, 69, 74, 138, 60, 62, 171, 94,
  38, 83, 130, 68, 76, 124, 63, 250, 122, 84,
  225, 118, 246, 61, 53, 80, 111, 47, 137, 12,
  241, 253, 127, 187, 220, 33, 210, 205, 135, 168,
  223, 101, 131, 133, 170, 99, 202, 82, 40, 132,
  35, 182, 90, 32, 78, 21, 212, 239, 230, 104,
  16, 179, 206, 51, 102, 224, 93, 128, 152, 81,
  14, 158, 215, 211, 242, 70, 86, 77, 145, 214,
  226, 175, 163, 44, 193, 85
)

/**
 * Reads length-prefixed records: the first record is firstLength chars from position 0, and after
 * each record one char gives the next length. For example, with firstLength 6, chars 0 to 5 form
 * the first record and the code of char 6 gives the next length. Each char is XORed with mask xor
 * STRING_KEY[i % 7], where i restarts at 0 in each record. The return value is the next free index
 * in into.
 */
private fun unpackStrings(data: String, firstLength: Int, mask: Int, into: Array<String?>, start: Int): Int {
  var count = start
  var position = 0
  var length = firstLength
  while (true) {
    val chars = data.substring(position, position + length).toCharArray()
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (mask xor STRING_KEY[i % 7])).toChar()
    }
    into[count++] = String(chars).intern()
    position += length
    if (position >= data.length) return count
    length = data[position].code
    position++
  }
}

private val encodedStrings: Array<String?> = arrayOfNulls<String>(28).also {
  val count = unpackStrings("", 6, 62, it, 0)
  unpackStrings("", 7, 60, it, count)
}

private val decodedStrings = arrayOfNulls<String>(28)

private fun decodeString(index: Int, key: Int, seed: Int): String {
  // The slot comes from index, seed and a constant, and the same slot is later used to cache the
  // result.
  val slot = (index xor seed xor 0x67f) and 0xffff
  decodedStrings[slot]?.let { return it }
  val chars = encodedStrings[slot]!!.toCharArray()
  val shift = SHIFT_TABLE[chars[0].code and 0xff]
  val mixed = key xor seed
  // The low byte of key xor seed, less a shift taken from the first char, gives the key for even
  // positions, wrapped into 0 to 255. For example, 10 minus 143 is -133, which becomes 123.
  var even = (mixed and 0xff) - shift
  if (even < 0) even += 256
  var odd = ((mixed and 0xffff) ushr 8) - shift
  if (odd < 0) odd += 256
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor even).toChar()
      // The key is rotated right by 3 within eight bits and XORed with the char just decoded, so
      // each char depends on all earlier chars at positions of the same parity.
      even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
    } else {
      chars[i] = (chars[i].code xor odd).toChar()
      odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  decodedStrings[slot] = decoded
  return decoded
}
