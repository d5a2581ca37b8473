/*
 * Keeps a connection state as a shared flow and filters requested states through a fixed
 * transition table. Callers pass a state to publishState, which puts it on a private transitions
 * flow. A coroutine started in init checks each requested state against the latest value on
 * stateFlow and re-emits only the allowed ones. A second coroutine passes every state on stateFlow
 * to the subclass's setState, starting with the initial NotConnected. Both flows replay one value,
 * so getCurrentState and late subscribers see the newest state, while log and error texts are
 * built from strings the companion decodes on demand.
 */
package com.intellij.platform.split.connection.state

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Subclasses supply tag, setState and terminate. Both collector coroutines are launched in scope
 * and run until scope is cancelled, because collect on a shared flow does not complete by itself.
 */
internal abstract class ConnectionStateMachine(
  protected val scope: CoroutineScope,
) {

  /**
   * Prefix for the debug lines logged by publishState and isValidTransition.
   */
  abstract val tag: String

  /**
   * Holds accepted states. The replay of one keeps the newest state readable, and up to ten
   * further values are buffered before an emitter suspends behind a slow setState collector.
   */
  protected val stateFlow: MutableSharedFlow<ConnectionStateKind> = MutableSharedFlow(
    replay = replayCount,
    extraBufferCapacity = bufferCapacity
  )

  /**
   * Holds requested states before validation, so publishState never writes to stateFlow directly.
   */
  private val transitions: MutableSharedFlow<ConnectionStateKind> = MutableSharedFlow(
    replay = replayCount,
    extraBufferCapacity = bufferCapacity
  )

  init {
    // With no subscriber yet, the value goes into the replay cache, so getCurrentState returns
    // NotConnected before any transition has been accepted.
    stateFlow.tryEmit(initialState)

    // Accepts published states that form a valid transition from the current one
    scope.launch {
      // Requests are checked one at a time in the order they were emitted, and each check reads
      // whatever value is last on stateFlow at that moment.
      transitions.collect { newState ->
        if (isValidTransition(getCurrentState(), newState)) {
          stateFlow.emit(newState)
        }
      }
    }
    // Hands every accepted state to the implementation
    scope.launch {
      // setState runs for each accepted state in order, including the initial one. A rejected
      // state never reaches it.
      stateFlow.collect { state -> setState(state) }
    }
  }

  /**
   * Read-only view, so outside code can observe states but cannot emit them.
   */
  internal fun getSharedStateFlow(): SharedFlow<ConnectionStateKind> = stateFlow.asSharedFlow()

  abstract suspend fun terminate(exitCode: Int, message: String?)

  abstract suspend fun setState(state: ConnectionStateKind)

  /**
   * Returns once the state is queued on transitions, not once it is accepted. The check and
   * setState run later in the scope's coroutines, so this call does not tell the caller whether
   * the state was rejected.
   */
  suspend fun publishState(state: ConnectionStateKind) {
    if (logger.isDebugEnabled) {
      logger.debug(tag + decodeString(-1023656700 - 802, 1023656700 - 4449, 81863100320332L.toInt()) + state)
    }
    transitions.emit(state)
  }

  /**
   * first() on a flow with a replay of one returns the cached newest value at once, so this does
   * not wait for the next emission.
   */
  suspend fun getCurrentState(): ConnectionStateKind {
    return stateFlow.first()
  }

  /**
   * Returns true to accept a state and false to drop it, either quietly or after logging an error,
   * and throws in two cases. For example, Connected then Faulted falls to the else branch and is
   * accepted. Connected then Connecting is logged and dropped, and Faulted then Connected is
   * logged and dropped too.
   */
  private fun isValidTransition(
    currentValue: ConnectionStateKind,
    newValue: ConnectionStateKind
  ): Boolean {

    if (logger.isDebugEnabled) {
      logger.debug(tag + decodeString(1116716400 + 28493, -1116716400 - 46558, 116555705736976L.toInt()) + currentValue +
                   decodeString(1116716400 + 28492, -1116716400 - 43618, 116555705736976L.toInt()) + newValue)
    }

    // Repeating the current kind is dropped without logging in every row except NotConnected,
    // which throws. NotConnected as a new state throws from any current state. Terminated accepts
    // nothing but itself, which is dropped, and every other new state throws.
    return when (currentValue) {
      is ConnectionStateKind.NotConnected -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> true
        else -> logInvalidTransition(currentValue, newValue)
      }
      is ConnectionStateKind.Connecting -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> false
        else -> true
      }
      is ConnectionStateKind.Connected -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> false
        else -> true
      }
      is ConnectionStateKind.Faulted -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Faulted -> false
        is ConnectionStateKind.Terminated -> true
        else -> logInvalidTransition(currentValue, newValue)
      }
      is ConnectionStateKind.Closed -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Closed -> false
        is ConnectionStateKind.Terminated -> true
        else -> logInvalidTransition(currentValue, newValue)
      }
      is ConnectionStateKind.Declined -> when (newValue) {
        is ConnectionStateKind.NotConnected -> failOnNotConnected(currentValue, newValue)
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Declined -> false
        is ConnectionStateKind.Terminated -> true
        else -> logInvalidTransition(currentValue, newValue)
      }
      is ConnectionStateKind.Terminated -> when (newValue) {
        is ConnectionStateKind.Terminated -> false
        else -> failOnTerminated(currentValue, newValue)
      }
    }
  }

  /**
   * Throws IllegalStateException through error(), so this branch never yields a Boolean to the
   * when expression.
   */
  private fun failOnNotConnected(currentState: ConnectionStateKind, newState: ConnectionStateKind.NotConnected): Nothing {
    error(decodeString(1815188430 + 41085, -1815188430 - 50707, 75319026239456L.toInt()) + currentState +
          decodeString(1815188430 + 41084, -1815188430 - 49437, 75319026239456L.toInt()) + newState)
  }

  /**
   * Reports through logger.error but returns false, so the transition is only dropped and nothing
   * is thrown.
   */
  private fun logInvalidTransition(currentState: ConnectionStateKind, newState: ConnectionStateKind): Boolean {
    logger.error(decodeString(-74972040 + 14619, -74972040 + 23483, 90056949222970L.toInt()) + currentState +
                 decodeString(-74972040 + 14616, 74972040 - 22713, 90056949222970L.toInt()) + newState)
    return false
  }

  /**
   * Throws IllegalStateException for any move out of Terminated other than to Terminated itself.
   */
  private fun failOnTerminated(currentState: ConnectionStateKind.Terminated, newState: ConnectionStateKind): Nothing {
    error(decodeString(-1462216920 - 50795, 1462216920 + 45304, 36908116239125L.toInt()) + currentState +
          decodeString(-1462216920 - 50793, 1462216920 + 26376, 36908116239125L.toInt()) + newState)
  }

  companion object {
    private const val replayCount: Int = 1 // Number of values replayed to new subscribers
    private const val bufferCapacity: Int = 10 // Number of values buffered beyond the replay cache

    /**
     * Filled once when the companion is initialised; decodeString reads its slots by index.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache parallel to encryptedStrings. A slot stays null until decodeString first asks for it.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(9)

    private val logger: Logger = logger<Companion>()

    private val initialState: ConnectionStateKind = ConnectionStateKind.NotConnected

    // Splits the packed data into chunks (the length of each following chunk precedes it) and unmasks each chunk
    private fun unpackStrings(): Array<String?> {
      // Each unmasked chunk fills the next of nine slots, in the order the chunks appear.
      val strings = arrayOfNulls<String>(9)
      var count = 0
      var data = ""
      var chunkLength = 14
      var mask = 79
      var firstBlock = true
      var position = 0
      while (true) {
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each char is XORed with the block's mask combined with a value from a seven-entry
          // cycle, so index 7 reuses the value used at index 0.
          chars[index] = (chars[index].code xor (mask xor chunkMaskAt(index))).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // The char after each chunk gives the next chunk's length. When the first block runs out,
        // a second block starts with its own length and mask, and after that block the filled
        // array is returned.
        if (position < data.length) {
          chunkLength = data[position].code
          position++
        }
        else if (firstBlock) {
          data = ""
          chunkLength = 34
          mask = 60
          firstBlock = false
          position = 0
        }
        else {
          return strings
        }
      }
    }

    private fun chunkMaskAt(index: Int): Int = when (index % 7) {
      0 -> 119
      1 -> 6
      2 -> 54
      3 -> 92
      4 -> 73
      5 -> 22
      else -> 53
    }

    // Decodes the string selected by id and caches it
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      // The three arguments select the slot, and only the low 16 bits of their XOR with the
      // constant are used as the index.
      val index = (id xor salt xor 0xfffff3af.toInt()) and 0xffff
      // Decoding happens once per slot; later calls return the interned string from the cache.
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first encoded char picks the offset that both keys are shifted by.
        val offset = offsetFor(chars[0].code and 0xff)
        val key = seed xor salt
        // Subtracting the offset can go negative, so adding 256 wraps the result into 0..255. For
        // example, a low key byte of 20 with an offset of 113 gives -93, which becomes 163.
        var evenKey = (key and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // Bits 8 to 15 of key, less the same offset, form the key for odd positions.
        var oddKey = ((key and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within eight bits and then mixed with the char just
            // decoded. Each position therefore depends on every earlier position of the same
            // parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    // Key offset picked by the first character of the encoded text
    private fun offsetFor(marker: Int): Int = when (marker) {
      0 -> 113
      1 -> 128
      2 -> 36
      3 -> 87
      4 -> 78
      5 -> 114
      6 -> 51
      7 -> 100
      8 -> 186
      9 -> 125
      10 -> 220
      11 -> 192
      12 -> 136
      13 -> 126
      14 -> 25
      15 -> 121
      16 -> 145
      17 -> 96
      18 -> 250
      19 -> 189
      20 -> 171
      21 -> 183
      22 -> 16
      23 -> 50
      24 -> 124
      25 -> 141
      26 -> 8
      27 -> 202
      28 -> 41
      29 -> 95
      30 -> 56
      31 -> 110
      32 -> 235
      33 -> 28
      34 -> 89
      35 -> 115
      36 -> 131
      37 -> 237
      38 -> 129
      39 -> 23
      40 -> 230
      41 -> 188
      42 -> 86
      43 -> 111
      44 -> 40
      45 -> 208
      46 -> 63
      47 -> 67
      48 -> 17
      49 -> 147
      50 -> 103
      51 -> 184
      52 -> 38
      53 -> 18
      54 -> 240
      55 -> 217
      56 -> 88
      57 -> 172
      58 -> 227
      59 -> 213
      60 -> 13
      61 -> 42
      62 -> 251
      63 -> 152
      64 -> 205
      65 -> 104
      66 -> 242
      67 -> 142
      68 -> 127
      69 -> 130
      70 -> 19
      71 -> 249
      72 -> 1
      73 -> 65
      74 -> 238
      75 -> 167
      76 -> 29
      77 -> 69
      78 -> 241
      79 -> 179
      80 -> 123
      81 -> 106
      82 -> 21
      83 -> 79
      84 -> 74
      85 -> 206
      86 -> 255
      87 -> 61
      88 -> 164
      89 -> 26
      90 -> 107
      91 -> 108
      92 -> 92
      93 -> 14
      94 -> 15
      95 -> 193
      96 -> 83
      97 -> 154
      98 -> 20
      99 -> 64
      100 -> 112
      101 -> 196
      102 -> 57
      103 -> 120
      104 -> 37
      105 -> 215
      106 -> 143
      107 -> 118
      108 -> 5
      109 -> 201
      110 -> 151
      111 -> 224
      112 -> 149
      113 -> 233
      114 -> 97
      115 -> 178
      116 -> 212
      117 -> 73
      118 -> 222
      119 -> 12
      120 -> 43
      121 -> 204
      122 -> 197
      123 -> 122
      124 -> 93
      125 -> 157
      126 -> 244
      127 -> 58
      128 -> 209
      129 -> 253
      130 -> 91
      131 -> 176
      132 -> 166
      133 -> 62
      134 -> 49
      135 -> 99
      136 -> 52
      137 -> 252
      138 -> 71
      139 -> 72
      140 -> 163
      141 -> 221
      142 -> 11
      143 -> 180
      144 -> 77
      145 -> 228
      146 -> 181
      147 -> 210
      148 -> 76
      149 -> 139
      150 -> 22
      151 -> 169
      152 -> 101
      153 -> 2
      154 -> 159
      155 -> 229
      156 -> 137
      157 -> 47
      158 -> 39
      159 -> 199
      160 -> 4
      161 -> 94
      162 -> 158
      163 -> 195
      164 -> 54
      165 -> 134
      166 -> 80
      167 -> 35
      168 -> 119
      169 -> 162
      170 -> 46
      171 -> 7
      172 -> 150
      173 -> 66
      174 -> 216
      175 -> 173
      176 -> 116
      177 -> 153
      178 -> 174
      179 -> 117
      180 -> 243
      181 -> 161
      182 -> 68
      183 -> 81
      184 -> 203
      185 -> 148
      186 -> 191
      187 -> 90
      188 -> 59
      189 -> 30
      190 -> 98
      191 -> 245
      192 -> 194
      193 -> 165
      194 -> 138
      195 -> 160
      196 -> 75
      197 -> 190
      198 -> 225
      199 -> 9
      200 -> 248
      201 -> 6
      202 -> 0
      203 -> 156
      204 -> 102
      205 -> 254
      206 -> 246
      207 -> 84
      208 -> 175
      209 -> 70
      210 -> 214
      211 -> 33
      212 -> 133
      213 -> 168
      214 -> 219
      215 -> 234
      216 -> 247
      217 -> 144
      218 -> 135
      219 -> 218
      220 -> 140
      221 -> 187
      222 -> 32
      223 -> 170
      224 -> 155
      225 -> 177
      226 -> 185
      227 -> 207
      228 -> 182
      229 -> 44
      230 -> 27
      231 -> 48
      232 -> 200
      233 -> 45
      234 -> 198
      235 -> 232
      236 -> 226
      237 -> 85
      238 -> 53
      239 -> 239
      240 -> 132
      241 -> 55
      242 -> 231
      243 -> 223
      244 -> 236
      245 -> 3
      246 -> 24
      247 -> 34
      248 -> 10
      249 -> 211
      250 -> 82
      251 -> 109
      252 -> 105
      253 -> 146
      254 -> 60
      else -> 31
    }
  }
}
