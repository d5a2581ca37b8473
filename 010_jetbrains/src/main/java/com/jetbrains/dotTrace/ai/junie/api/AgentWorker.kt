/*
 * Supplies an agent worker for a chat-style task. It answers the base worker's hooks with artifact
 * types, a result built from the agent state, and pass-through choices for patches, command
 * execution and history compression. A run ends in getResult, which asks ResultSummarizer for a
 * title. It takes the body from the latest observation whose action matches a fixed name, and
 * falls back to a fixed text if there is none. Every literal name and message comes from the
 * companion's decode at run time, which reads a table of packed strings filled on companion
 * initialization and caches each result.
 */
package com.jetbrains.dotTrace.ai.junie.api

import com.intellij.ml.llm.matterhorn.ArtifactType
import com.intellij.ml.llm.matterhorn.ExecutionContext
import com.intellij.ml.llm.matterhorn.agent.AbstractIssueAgentWorker
import com.intellij.ml.llm.matterhorn.agent.AgentResponse
import com.intellij.ml.llm.matterhorn.agent.AgentState
import com.intellij.ml.llm.matterhorn.agent.ArtifactTypes
import com.intellij.ml.llm.matterhorn.agent.CommandExecutorHelper
import com.intellij.ml.llm.matterhorn.agent.actions.AgentActionsExecutor
import com.intellij.ml.llm.matterhorn.agent.api.EmptyPatchFactory
import com.intellij.ml.llm.matterhorn.agent.api.PatchFactory
import com.intellij.ml.llm.matterhorn.agent.api.TaskResult
import com.intellij.ml.llm.matterhorn.agent.context.ProjectContextProvider
import com.intellij.ml.llm.matterhorn.agent.history_processors.HistoryProcessorResponse
import com.intellij.ml.llm.matterhorn.agent.summarization.ResultSummarizer
import com.intellij.ml.llm.matterhorn.ej.api.StepType
import com.intellij.ml.llm.matterhorn.llm.MatterhornChatElement
import com.intellij.ml.llm.matterhorn.llm.MatterhornChatMessage
import com.intellij.ml.llm.matterhorn.llm.MatterhornUserChatMessageWithToolResults
import kotlinx.serialization.serializer

/**
 * Holds no mutable state of its own; actionsResolver and settings are used nowhere here except to
 * build the single-step worker.
 */
class AgentWorker(
  private val actionsResolver: AgentActionsExecutor,
  override val projectContextProvider: ProjectContextProvider,
  private val settings: JunieSettingsProvider,
) : AbstractIssueAgentWorker() {
  /**
   * Being a getter, each read builds a new ArtifactType that serializes TaskResult and receives
   * this worker as its third argument; its name comes from decode.
   */
  final override val artifactType: ArtifactType<TaskResult>
    get() = ArtifactType<TaskResult>(decode(-1624350510 - 13491, -1624350510 - 22560, 72110876531058L.toInt()), serializer<TaskResult>(), this)

  /**
   * Each read also builds a fresh SingleStepAgentWorker from the same resolver, context provider
   * and settings, so no single-step worker is shared between reads.
   */
  override val singleStepArtifactType: ArtifactType<AgentResponse>
    get() = ArtifactType(decode(-562159230 - 39849, 562159230 + 15935, 76170682806450L.toInt()), serializer<AgentResponse>(), SingleStepAgentWorker(actionsResolver, projectContextProvider, settings))

  /**
   * The title and the body are computed independently; the suspending title call runs first.
   */
  override suspend fun getResult(
    context: ExecutionContext,
    state: AgentState,
  ): AbstractIssueAgentWorker.ResultContent {
    val title = ResultSummarizer.produceChatResultTitle(state, context)
    val mainContent = getAnswerContent(state)
    return ResultContent(title, mainContent)
  }

  private fun getAnswerContent(state: AgentState): String {
    // lastOrNull scans from the end, so only the newest observation with the matching action
    // counts; earlier matches are ignored, and no match gives null.
    val observation = state.observations.lastOrNull() { it.action == decode(-1432201890 - 3857, 1432201890 + 6889, 355050091307L.toInt()) }
    val element : MatterhornChatElement? = observation?.element
    var mainContent: String? = null
    // A plain chat message gives its content, and a user message with tool results gives only its
    // first tool result's content. Any other element type, a missing element or an empty tool
    // result list leaves mainContent null.
    if (element is MatterhornChatMessage) {
      mainContent = element.content
    } else if (element is MatterhornUserChatMessageWithToolResults) {
      mainContent = element.toolResults.firstOrNull()?.content
    }
    // Null content from any branch above falls back to a second decoded constant, so the method
    // never returns null.
    return mainContent ?: decode(-1432201890 - 3858, 1432201890 + 3908, 355050091307L.toInt())
  }

  override val stepResultType: StepType
    get() = StepType.ChatResponse

  override fun getPatchFactory(): PatchFactory = EmptyPatchFactory

  override fun getCommandExecutorHelper(): CommandExecutorHelper {
    return CommandExecutorHelper
  }

  /**
   * Returns the same state instance untouched, so no compression happens here; this matches the
   * void history-processor type returned below.
   */
  override suspend fun compressAgentState(
    agentState: AgentState,
    context: ExecutionContext,
  ): AgentState{
    return agentState;
  }

  /**
   * Uses the shared void history-processor artifact type from ArtifactTypes, in line with the
   * no-op compressAgentState.
   */
  override fun getCompressHistoryProcessorArtifactType(): ArtifactType<out HistoryProcessorResponse> {
    return ArtifactTypes.voidHistoryProcessorArtifactType
  }

  companion object {
    /**
     * Two unpackSegment calls fill the eleven slots. The first starts at slot 0 and returns the
     * next free slot, which the second uses as its start, so the segments sit back to back.
     * Companion properties initialize in declaration order, and both decodedStrings and
     * EMPTY_RESULT_MESSAGE need this array, so it must stay first.
     */
    private val encodedStrings = arrayOfNulls<String?>(11
      ).also { strings ->
        val next = unpackSegment("", 15, 35, strings, 0)
        unpackSegment("", 98, 59, strings, next)
      }
    /**
     * A lazily filled cache with one slot per packed string, indexed the same way as
     * encodedStrings.
     */
    private val decodedStrings = arrayOfNulls<String?>(encodedStrings.size)

    /**
     * Computed during companion initialization, which works only because both arrays above are
     * already set by then.
     */
    @JvmField
    val EMPTY_RESULT_MESSAGE: String = decode(-186045177, 186052082, 53094199662691L.toInt())

    // Splits a packed segment into chunks whose lengths are stored between them; each chunk is xored with the segment key and a 7-step pattern.
    private fun unpackSegment(
      packed: String,
      firstLength: Int,
      key: Int,
      strings: Array<String?>,
      start: Int,
    ): Int {
      // count is the next slot to write and is returned as the first free slot after this segment.
      var count = start
      var length = firstLength
      // pos starts at -1 so the first pos++ lands on 0. For later chunks the same increment steps
      // past the length character read at the bottom of the loop.
      var pos = -1
      while (true) {
        pos++
        val chunk = packed.substring(pos, pos + length).toCharArray()
        var j = 0
        do {
          val pattern = when (j % 7) {
            0 -> 111
            1 -> 7
            2 -> 124
            3 -> 95
            4 -> 39
            5 -> 122
            else -> 49
          }
          // Each character is xored with key xor pattern, where pattern cycles through seven fixed
          // values by position. Because xor undoes itself, applying the same step twice restores
          // the input.
          chunk[j] = Char(chunk[j].code xor (key xor pattern))
          j++
        } while (j < chunk.size)
        // Interning lets equal strings share one instance.
        strings[count++] = String(chunk).intern()
        pos += length
        if (pos >= packed.length) {
          return count
        }
        // The character right after a chunk holds the next chunk's length as its code; for
        // example, a code of 12 means the next 12 characters form the following string. The loop
        // returns once pos reaches or passes the end of packed.
        length = packed[pos].code
      }
    }

    private fun decode(
      id: Int,
      seed: Int,
      key: Int,
    ): String {
      // Only the low 16 bits of id xor key xor 13678 choose the slot; seed plays no part in which
      // string is returned, only in how it is unscrambled.
      val index = (id xor key xor 13678) and 65535
      // The work below runs only on a cache miss; later calls that land on the same slot return
      // the stored string, whatever seed they pass.
      if (decodedStrings[index] == null) {
        val p = encodedStrings[index]!!.toCharArray()
        // v0 maps the low byte of the first packed character through a fixed 256-entry table and
        // is subtracted from both starting keys below.
        val v0: Int = run {
          val i = p[0].code and 255

          when (i) {
            0 -> 23
            1 -> 214
            2 -> 21
            3 -> 53
            4 -> 85
            5 -> 42
            6 -> 8
            7 -> 236
            8 -> 206
            9 -> 153
            10 -> 224
            11 -> 139
            12 -> 210
            13 -> 129
            14 -> 204
            15 -> 12
            16 -> 67
            17 -> 115
            18 -> 56
            19 -> 22
            20 -> 212
            21 -> 101
            22 -> 223
            23 -> 92
            24 -> 61
            25 -> 73
            26 -> 33
            27 -> 184
            28 -> 144
            29 -> 75
            30 -> 213
            31 -> 187
            32 -> 237
            33 -> 232
            34 -> 45
            35 -> 243
            36 -> 150
            37 -> 10
            38 -> 195
            39 -> 163
            40 -> 99
            41 -> 189
            42 -> 105
            43 -> 233
            44 -> 16
            45 -> 250
            46 -> 20
            47 -> 98
            48 -> 174
            49 -> 240
            50 -> 238
            51 -> 26
            52 -> 46
            53 -> 17
            54 -> 219
            55 -> 29
            56 -> 196
            57 -> 175
            58 -> 11
            59 -> 170
            60 -> 202
            61 -> 166
            62 -> 152
            63 -> 110
            64 -> 9
            65 -> 1
            66 -> 15
            67 -> 252
            68 -> 97
            69 -> 146
            70 -> 69
            71 -> 109
            72 -> 246
            73 -> 192
            74 -> 143
            75 -> 215
            76 -> 49
            77 -> 3
            78 -> 52
            79 -> 114
            80 -> 216
            81 -> 142
            82 -> 28
            83 -> 180
            84 -> 197
            85 -> 88
            86 -> 32
            87 -> 126
            88 -> 108
            89 -> 100
            90 -> 68
            91 -> 63
            92 -> 228
            93 -> 133
            94 -> 154
            95 -> 217
            96 -> 57
            97 -> 44
            98 -> 186
            99 -> 104
            100 -> 19
            101 -> 50
            102 -> 222
            103 -> 176
            104 -> 77
            105 -> 54
            106 -> 7
            107 -> 27
            108 -> 111
            109 -> 248
            110 -> 106
            111 -> 31
            112 -> 220
            113 -> 177
            114 -> 14
            115 -> 137
            116 -> 149
            117 -> 51
            118 -> 254
            119 -> 203
            120 -> 113
            121 -> 40
            122 -> 173
            123 -> 128
            124 -> 198
            125 -> 253
            126 -> 66
            127 -> 147
            128 -> 249
            129 -> 18
            130 -> 59
            131 -> 34
            132 -> 201
            133 -> 245
            134 -> 151
            135 -> 79
            136 -> 164
            137 -> 117
            138 -> 239
            139 -> 47
            140 -> 148
            141 -> 169
            142 -> 81
            143 -> 4
            144 -> 62
            145 -> 183
            146 -> 227
            147 -> 90
            148 -> 211
            149 -> 242
            150 -> 159
            151 -> 25
            152 -> 188
            153 -> 199
            154 -> 112
            155 -> 116
            156 -> 89
            157 -> 244
            158 -> 96
            159 -> 36
            160 -> 124
            161 -> 205
            162 -> 86
            163 -> 30
            164 -> 0
            165 -> 127
            166 -> 48
            167 -> 136
            168 -> 125
            169 -> 132
            170 -> 13
            171 -> 247
            172 -> 41
            173 -> 24
            174 -> 37
            175 -> 107
            176 -> 87
            177 -> 193
            178 -> 200
            179 -> 38
            180 -> 134
            181 -> 251
            182 -> 172
            183 -> 138
            184 -> 43
            185 -> 156
            186 -> 91
            187 -> 80
            188 -> 118
            189 -> 71
            190 -> 135
            191 -> 218
            192 -> 123
            193 -> 141
            194 -> 231
            195 -> 230
            196 -> 145
            197 -> 74
            198 -> 179
            199 -> 120
            200 -> 93
            201 -> 191
            202 -> 83
            203 -> 225
            204 -> 122
            205 -> 140
            206 -> 35
            207 -> 207
            208 -> 64
            209 -> 84
            210 -> 208
            211 -> 94
            212 -> 185
            213 -> 178
            214 -> 65
            215 -> 103
            216 -> 6
            217 -> 2
            218 -> 165
            219 -> 168
            220 -> 157
            221 -> 190
            222 -> 255
            223 -> 162
            224 -> 181
            225 -> 221
            226 -> 130
            227 -> 194
            228 -> 78
            229 -> 70
            230 -> 121
            231 -> 226
            232 -> 55
            233 -> 235
            234 -> 82
            235 -> 182
            236 -> 58
            237 -> 229
            238 -> 161
            239 -> 171
            240 -> 158
            241 -> 131
            242 -> 167
            243 -> 39
            244 -> 5
            245 -> 155
            246 -> 160
            247 -> 76
            248 -> 72
            249 -> 60
            250 -> 95
            251 -> 119
            252 -> 102
            253 -> 209
            254 -> 234
            else -> 241
          }
        }

        // The two starting keys come from the lowest and second-lowest bytes of seed xor key; for
        // example, if v1 is 0x1234, then v2 starts from 0x34 and v3 from 0x12.
        val v1 = seed xor key
        var v2: Int = v1 and 255
        // Subtraction is modulo 256: for example, 0x34 (52) minus a v0 of 200 gives -148, which is
        // raised to 108.
        v2 = (v2 - v0)
        if (v2 < 0) {
          v2 += 256
        }
        var v3: Int = (v1 and 65535) ushr 8
        v3 = (v3 - v0)
        if (v3 < 0) {
          v3 += 256
        }
        var i = 0
        while (i < p.size) {
          // Even positions use v2 and odd ones use v3, so the two keys advance independently.
          if (i % 2 == 0) {
            p[i] = Char((p[i].code xor v2))
            // The key is rotated right by three bits within a byte and then mixed with the
            // character just produced, so each output depends on all earlier outputs in its half;
            // for example, v2 = 1 rotates to 32 before the xor.
            v2 = (((v2 ushr 3) or (v2 shl 5)) xor p[i].code) and 255
          } else {
            p[i] = Char((p[i].code xor v3))
            v3 = (((v3 ushr 3) or (v3 shl 5)) xor p[i].code) and 255
          }

          ++i
        }

        // The result is interned and stored, so the loop above runs only on a cache miss for this
        // slot.
        decodedStrings[index] = String(p).intern()
      }

      return decodedStrings[index]!!
    }
  }
}
