/*
 * Starts one profiling session for a run configuration as a suspending call. It builds the
 * request, waits until the tool window reports it is shown, then sends the request through the
 * solution's profiling host and returns the result of state.onSuccess. Cancellation and protocol
 * faults are logged and rethrown. A companion object decodes a fixed pool of strings once, when
 * the class is loaded, and decryptString turns a computed index into a cached log message.
 */
package com.jetbrains.dotProfiler.configurations.run.configurations

import com.intellij.execution.ExecutionResult
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.RdFault
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds one state and environment pair, and each invoke call runs the whole sequence against them.
 */
internal class DotProfilerRunProfileStateBaseExecuteAsync2(private val state: DotProfilerRunProfileStateBase, private val environment: ExecutionEnvironment) {
    suspend operator fun invoke(scope: CoroutineScope): ExecutionResult {
        val key = 95742923787855L
        // The request is prepared before the tool window is shown, so preparation finishes before
        // any UI wait begins.
        val request = state.prepareProfileRequest(environment)
        // Wait until the tool window has been shown before starting the profiling call
        suspendCancellableCoroutine<Unit> { continuation ->
            val showToolWindowAction = state.showToolWindow ?: { _: Project, onShown: () -> Unit -> onShown() }
            // When state.showToolWindow is null, the fallback lambda calls onShown at once, so the
            // coroutine resumes without waiting.
            val project = environment.project
            // onShown must be called exactly once: if it is never called, invoke stays suspended
            // until cancelled, and a second resume on the continuation throws
            // IllegalStateException.
            showToolWindowAction(project) { continuation.resume(Unit) }
        }
        return try
        {
            // This suspends until startSuspending finishes on the host taken from the project's
            // solution, so onSuccess runs only after the start has completed.
            state.call(environment.project.solution.dotProfilingConfigurationsHost).startSuspending(request)
            state.onSuccess(environment)
        }
        catch(e: CancellationException)
        {
            // If the scope is still active, the cancellation came from the call itself rather than
            // from this scope, and only that case is logged.
            if (scope.coroutineContext.isActive)
            {
                // The message text comes from decryptString, which is given the low 32 bits of
                // key.
                state.logger.info(decryptString(487187190 - 11153, 487187190 + 1105, key.toInt()))
            }

            // Rethrowing lets cancellation keep propagating to the caller instead of being
            // swallowed here.
            throw e
        }
        catch(e: RdFault)
        {
            state.logger.warn(e)
            // Callers receive a plain Exception that carries only the remote reason text, and the
            // RdFault is not attached as its cause.
            throw Exception(e.reasonMessage)
        }
    }

    companion object
    {
        // Holds the strings from the first decoding stage, one per slot, in the order they were
        // read.
        private val decodedStrings: Array<String?>
        // Holds the fully decoded strings, using the same indexes as decodedStrings, and is filled
        // lazily by decryptString.
        private val decodeCache: Array<String?>

        init
        {
            // Two encoded blocks, each a run of length-prefixed chunks
            val pool = arrayOfNulls<String>(4)
            // Each chunk is one length character followed by that many encoded characters, and pos
            // points at the length character before each step.
            var poolIndex = 0
            var buf = ""
            var bufLen = buf.length
            var chunkLength = 15
            // Trace: with pos -1 and chunkLength 15, the increment gives 0, chars 0 to 14 are
            // taken, pos becomes 15, and if 15 < bufLen, buf[15] gives the next length, so the
            // following chunk starts at 16.
            var pos = -1
            var seed = 91
            var firstBlock = true
            while (true)
            {
                pos++
                val windowChars = buf.substring(pos, pos + chunkLength).toCharArray()
                var xorIndex = 0
                do
                {
                    val chunkKey = when (xorIndex % 7)
                    {
                        0 -> 98
                        1 -> 118
                        2 -> 26
                        3 -> 34
                        4 -> 30
                        5 -> 48
                        else -> 112
                    }
                    // Each character is XORed with seed XOR a key that cycles through seven values
                    // by position, and applying the same XOR again restores the character.
                    windowChars[xorIndex] = (windowChars[xorIndex].code xor (seed xor chunkKey)).toChar()
                    xorIndex++
                } while (xorIndex < windowChars.size)
                // The pool has four slots, so the two blocks together must yield at most four
                // chunks, or this store throws ArrayIndexOutOfBoundsException.
                pool[poolIndex++] = String(windowChars).intern()
                pos += chunkLength
                if (pos < bufLen)
                {
                    chunkLength = buf[pos].code
                    continue
                }
                if (!firstBlock)
                {
                    break
                }
                // When the first block is exhausted, the loop restarts on the second block with
                // its own starting length and seed, and after the second block it stops.
                buf = ""
                bufLen = buf.length
                chunkLength = 54
                pos = -1
                seed = 85
                firstBlock = false
            }
            decodedStrings = pool
            decodeCache = arrayOfNulls(4)
        }

        private fun decryptString(index: Int, seed: Int, key: Int): String
        {
            // The slot comes from index XOR key XOR a constant, masked to 16 bits, and it must
            // fall within 0 to 3 or the array access throws.
            val decodeIndex = (index xor key xor 0xfffff928.toInt()) and 0xFFFF
            if (decodeCache[decodeIndex] == null)
            {
                val tmpString = decodedStrings[decodeIndex]!!.toCharArray()
                // The low byte of the first stored character selects an offset from a 256-entry
                // table, where else covers 255.
                val offset = when (tmpString[0].code and 0xFF)
                {
                    0 -> 58; 1 -> 254; 2 -> 173; 3 -> 80; 4 -> 155; 5 -> 145; 6 -> 105; 7 -> 77
                    8 -> 202; 9 -> 177; 10 -> 76; 11 -> 57; 12 -> 150; 13 -> 188; 14 -> 51; 15 -> 134
                    16 -> 213; 17 -> 25; 18 -> 237; 19 -> 244; 20 -> 50; 21 -> 1; 22 -> 24; 23 -> 114
                    24 -> 251; 25 -> 67; 26 -> 197; 27 -> 20; 28 -> 131; 29 -> 96; 30 -> 88; 31 -> 17
                    32 -> 28; 33 -> 122; 34 -> 211; 35 -> 245; 36 -> 138; 37 -> 190; 38 -> 73; 39 -> 228
                    40 -> 54; 41 -> 34; 42 -> 125; 43 -> 187; 44 -> 223; 45 -> 22; 46 -> 167; 47 -> 15
                    48 -> 111; 49 -> 94; 50 -> 45; 51 -> 116; 52 -> 115; 53 -> 149; 54 -> 193; 55 -> 11
                    56 -> 185; 57 -> 10; 58 -> 33; 59 -> 224; 60 -> 172; 61 -> 157; 62 -> 38; 63 -> 238
                    64 -> 181; 65 -> 140; 66 -> 189; 67 -> 64; 68 -> 231; 69 -> 95; 70 -> 252; 71 -> 144
                    72 -> 206; 73 -> 52; 74 -> 128; 75 -> 13; 76 -> 123; 77 -> 47; 78 -> 200; 79 -> 250
                    80 -> 101; 81 -> 53; 82 -> 61; 83 -> 253; 84 -> 79; 85 -> 160; 86 -> 208; 87 -> 91
                    88 -> 183; 89 -> 153; 90 -> 216; 91 -> 59; 92 -> 221; 93 -> 85; 94 -> 87; 95 -> 196
                    96 -> 110; 97 -> 171; 98 -> 86; 99 -> 106; 100 -> 229; 101 -> 78; 102 -> 191; 103 -> 218
                    104 -> 108; 105 -> 66; 106 -> 107; 107 -> 126; 108 -> 220; 109 -> 29; 110 -> 127; 111 -> 129
                    112 -> 0; 113 -> 89; 114 -> 154; 115 -> 12; 116 -> 166; 117 -> 162; 118 -> 104; 119 -> 230
                    120 -> 118; 121 -> 55; 122 -> 26; 123 -> 156; 124 -> 184; 125 -> 68; 126 -> 4; 127 -> 117
                    128 -> 84; 129 -> 40; 130 -> 21; 131 -> 240; 132 -> 174; 133 -> 192; 134 -> 143; 135 -> 65
                    136 -> 241; 137 -> 233; 138 -> 217; 139 -> 194; 140 -> 146; 141 -> 195; 142 -> 113; 143 -> 46
                    144 -> 43; 145 -> 232; 146 -> 92; 147 -> 56; 148 -> 243; 149 -> 60; 150 -> 83; 151 -> 209
                    152 -> 198; 153 -> 100; 154 -> 30; 155 -> 219; 156 -> 136; 157 -> 234; 158 -> 180; 159 -> 121
                    160 -> 163; 161 -> 81; 162 -> 203; 163 -> 186; 164 -> 36; 165 -> 178; 166 -> 168; 167 -> 124
                    168 -> 205; 169 -> 133; 170 -> 44; 171 -> 165; 172 -> 141; 173 -> 207; 174 -> 69; 175 -> 148
                    176 -> 227; 177 -> 158; 178 -> 27; 179 -> 246; 180 -> 199; 181 -> 103; 182 -> 62; 183 -> 152
                    184 -> 49; 185 -> 41; 186 -> 99; 187 -> 226; 188 -> 31; 189 -> 247; 190 -> 179; 191 -> 239
                    192 -> 159; 193 -> 14; 194 -> 249; 195 -> 169; 196 -> 7; 197 -> 2; 198 -> 135; 199 -> 255
                    200 -> 109; 201 -> 37; 202 -> 201; 203 -> 175; 204 -> 212; 205 -> 102; 206 -> 9; 207 -> 151
                    208 -> 19; 209 -> 182; 210 -> 210; 211 -> 119; 212 -> 93; 213 -> 98; 214 -> 204; 215 -> 235
                    216 -> 39; 217 -> 225; 218 -> 63; 219 -> 18; 220 -> 215; 221 -> 6; 222 -> 72; 223 -> 70
                    224 -> 48; 225 -> 137; 226 -> 3; 227 -> 161; 228 -> 32; 229 -> 242; 230 -> 82; 231 -> 16
                    232 -> 139; 233 -> 74; 234 -> 8; 235 -> 142; 236 -> 75; 237 -> 97; 238 -> 35; 239 -> 130
                    240 -> 71; 241 -> 176; 242 -> 248; 243 -> 23; 244 -> 222; 245 -> 147; 246 -> 236; 247 -> 132
                    248 -> 214; 249 -> 170; 250 -> 90; 251 -> 164; 252 -> 120; 253 -> 112; 254 -> 42
                    else -> 5
                }
                val mixed = seed xor key
                // The low byte of seed XOR key, minus the offset and wrapped into 0 to 255, seeds
                // the even positions; for example, a low byte of 10 and an offset of 20 give -10 +
                // 256 = 246.
                var evenKey = (mixed and 0xFF) - offset
                if (evenKey < 0)
                {
                    evenKey += 256
                }
                // The second byte of mixed, minus the same offset and wrapped the same way, seeds
                // the odd positions.
                var oddKey = ((mixed and 0xFFFF) ushr 8) - offset
                if (oddKey < 0)
                {
                    oddKey += 256
                }
                for (i in tmpString.indices)
                {
                    if (i % 2 == 0)
                    {
                        tmpString[i] = (tmpString[i].code xor evenKey).toChar()
                        // The key is rotated right by three bits within one byte and XORed with
                        // the character just decoded, so the characters must be decoded in order.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor tmpString[i].code) and 0xFF
                    }
                    else
                    {
                        tmpString[i] = (tmpString[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor tmpString[i].code) and 0xFF
                    }
                }
                // The decoded string is interned and cached, so later calls with the same index
                // skip decoding.
                decodeCache[decodeIndex] = String(tmpString).intern()
            }
            return decodeCache[decodeIndex]!!
        }
    }
}
