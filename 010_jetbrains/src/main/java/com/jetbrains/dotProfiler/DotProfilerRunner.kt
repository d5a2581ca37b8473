/*
 * Decides whether a profiling executor may launch a run configuration and, if so, starts the
 * profiling session and ties its lifetime to the project. canRun checks three things in order: the
 * subclass's executor check, the profiling host's readiness flag, and the configuration's own
 * answer. executeAsync unwraps a proxy state, requires a profiler-capable state, launches it, and
 * wraps the resulting process handler in a descriptor. That descriptor is registered with the
 * project at once and unregistered when the process terminates, through two abstract hooks. The
 * companion holds a string table whose entries are decoded on first use for the error message.
 */
package com.jetbrains.dotProfiler

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.dotProfiler.configurations.getDotProfilingConfigurationsHost
import com.jetbrains.dotProfiler.configurations.run.configurations.IDotProfilerRunProfileState
import com.jetbrains.dotTrace.DotTraceBundle
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.debugger.DotNetRunnerBase
import com.jetbrains.rider.run.IProxyProfileState
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.run.configurations.DotProfilingAwareRunConfiguration
import javax.swing.JPanel

abstract class DotProfilerRunner : RiderAsyncProgramRunner<RunnerSettings>(), DotNetRunnerBase {

  companion object {
    // Per-position masks applied to each chunk of the packed string table.
    private val CHUNK_MASKS = intArrayOf(117, 73, 33, 31, 47, 14, 83)

    // Maps the first encoded character to the key offset used by decodeString.
    private val KEY_TABLE = intArrayOf(
      143, 182, 236, 194, 220, 202, 157, 68, 159, 161,
      62, 33, 238, 253, 214, 113, 149, 174, 64, 69,
      160, 36, 80, 141, 125, 197, 188, 98, 246, 223,
      118, 25, 130, 207, 189, 222, 20, 65, 163, 0,
      51, 88, 140, 183, 59, 218, 87, 195, 8, 178,
      21, 232, 83, 106, 224, 180, 18, 115, 206, 99,
      41, 63, 105, 153, 187, 250, 2, 13, 53, 185,
      203, 23, 102, 10, 54, 104, 46, 52, 79, 9,
      122, 27, 139, 55, 6, 171, 16, 14, 150, 24,
      154, 231, 117, 56, 120, 219, 50, 48, 111, 70,
      196, 39, 86, 49, 45, 93, 177, 73, 107, 193,
      199, 44, 166, 28, 145, 227, 75, 121, 181, 66,
      91, 138, 137, 29, 7, 162, 71, 242, 82, 205,
      12, 170, 245, 132, 108, 148, 131, 40, 110, 94,
      241, 164, 165, 74, 229, 176, 151, 204, 11, 198,
      240, 92, 38, 76, 221, 57, 123, 210, 169, 167,
      90, 215, 37, 109, 127, 114, 158, 216, 192, 152,
      255, 128, 146, 173, 42, 217, 186, 126, 116, 15,
      147, 234, 190, 237, 1, 19, 4, 252, 100, 239,
      95, 84, 22, 85, 200, 209, 191, 103, 251, 133,
      233, 247, 60, 230, 135, 244, 134, 5, 175, 136,
      179, 144, 124, 226, 26, 254, 213, 30, 201, 119,
      89, 47, 155, 17, 34, 3, 32, 225, 96, 67,
      112, 142, 129, 31, 184, 156, 35, 168, 77, 58,
      208, 249, 248, 81, 101, 78, 211, 212, 43, 172,
      235, 61, 97, 72, 243, 228
    )

    /**
     * Unpacked once when the companion is initialised, so decodeString only indexes into it.
     */
    private val encodedStrings: Array<String> = decodeTable()
    /**
     * Cache of decoded entries by table index; it has six slots, so any index outside 0..5 throws.
     */
    private val decodedStrings = arrayOfNulls<String>(6)

    val logger = Logger.getInstance(Companion::class.java)

    // Unpacks the length-prefixed chunks of both segments into the encoded string table.
    private fun decodeTable(): Array<String> {
      val result = ArrayList<String>(6)
      // Each triple holds packed text, the length of its first chunk, and a segment key. The key
      // is combined with the per-position mask, and each later chunk's length is read from the
      // character right after the previous chunk.
      for ((data, firstLength, key) in listOf(Triple("", 10, 47), Triple("", 47, 8))) {
        var pos = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(pos, pos + length).toCharArray()
          for (i in chars.indices) {
            // The mask cycles every seven characters and restarts at each chunk, because i counts
            // from the chunk's start.
            chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
          }
          result.add(String(chars).intern())
          pos += length
          if (pos >= data.length)
            break
          // For example, a length character with code 12 makes the next chunk 12 characters long,
          // starting one past that character.
          length = data[pos].code
          pos++
        }
      }
      return result.toTypedArray()
    }

    // Decodes and caches an entry of the encoded string table.
    private fun decodeString(slot: Int, seed: Int, salt: Int): String {
      // The slot is mixed with salt and a constant and cut to 16 bits; callers must pass arguments
      // that land on an existing table index.
      val index = (slot xor salt xor 0x4a28) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index].toCharArray()
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Even and odd positions use separate keys taken from the low and high bytes of seed xor
      // salt, each lowered by the offset and wrapped into 0..255. For example, a low byte of 10
      // with an offset of 30 gives -20, which becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0)
        evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0)
        oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by three bits within a byte and mixed with the just-decoded
          // character. Every output therefore depends on all earlier outputs of the same parity,
          // so decoding must run front to back.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Later calls that resolve to the same index return this cached string without decoding
      // again.
      decodedStrings[index] = decoded
      return decoded
    }
  }

  /**
   * Subclasses name the executor ids they serve; this check runs first, so other executors never
   * consult the profiling host.
   */
  protected abstract fun canHandle(executorId: String): Boolean
  override fun canRun(executorId: String, runConfiguration: RunProfile): Boolean {
    if (!this.canHandle(executorId))
      return false

    // A missing host and a flag that is not currently true both count as unable to start.
    val canStartProfiling = getDotProfilingConfigurationsHost(runConfiguration)?.canStartProfiling?.hasTrueValue ?: false
    if (!canStartProfiling)
      return false


    // Configurations that are not DotProfilingAwareRunConfiguration are treated as supporting
    // profiling.
    val supportsProfiling = (runConfiguration as? DotProfilingAwareRunConfiguration)?.supportsProfiling(executorId) ?: true
    if (!supportsProfiling)
      return false

    return true
  }

  /**
   * Supplies the executor name placed into the message raised when the state cannot be profiled.
   */
  protected abstract fun getExecutorNameForErrorMessages() : String

  override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {

    val runProfileState = ((state as? IProxyProfileState)?.originalState) ?: state
    // Use the unwrapped state!
    val dotProfilerRunProfileState = runProfileState as? IDotProfilerRunProfileState
            ?: throw CantRunException(DotTraceBundle.message(
                    decodeString(1921748340 + 6, -1921748340 - -3443, 111817100347216L.toInt()),
                    getExecutorNameForErrorMessages()))
    // If executionResult is null, the descriptor gets no process handler and no termination
    // listener is attached, so unregister is never called for this run.
    val executionResult = dotProfilerRunProfileState.executeAsync(environment)
    // The empty JPanel fills the descriptor's component slot; the name and icon come from the run
    // profile.
    val profilingDescriptor = object : RunContentDescriptor(
            executionResult?.processHandler,
            JPanel(),
            environment.runProfile.name,
            environment.runProfile.icon) {}

    registerProfilingDescriptor(environment.project, profilingDescriptor)

    executionResult?.processHandler?.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        // Unregistration is keyed by project only, so it clears whatever descriptor the subclass
        // holds for that project.
        unregisterProfilingDescriptor(environment.project)
      }
    })

    return profilingDescriptor
  }


  protected abstract fun registerProfilingDescriptor(project: Project, descriptor: RunContentDescriptor)

  protected abstract fun unregisterProfilingDescriptor(project: Project)
}
