/*
 * Turns connection state changes for a guest session into dialogs. handleState converts a Declined
 * state into an equivalent Terminated state and sends it back through processState. A Terminated
 * state goes to showTerminatedDialog, which moves to the EDT and lets showConnectionDialog pick
 * one reaction per ConnectionCode. Most branches end by calling handleExit with the original exit
 * code. Message keys and error texts come from a companion table of nine strings, each decoded on
 * first use and then cached.
 */
package com.intellij.cwm.connection

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.session.ConnectionCode
import com.jetbrains.thinclient.session.decline.DeclineReasonMessage
import com.jetbrains.thinclient.session.state.ConnectionStateHandler
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The scope is only passed on to the ConnectionStateHandler base class; this class adds the
 * state-to-dialog mapping.
 */
internal class ConnectionDialogHandler(scope: CoroutineScope) : ConnectionStateHandler(scope) {

  /**
   * Evaluated once, at construction: a table string followed by the current session's client id
   * value. It serves as the prefix of the error raised for an unhandled code.
   */
  override val clientSessionName = "${decryptString(-236581350 - -16392, 236581350 - 24846, 31232765596374L.toInt())}${ClientSessionsUtil.getCurrentSession(application)
    .clientId.value}"

  /**
   * Only Declined and Terminated states do anything here; every other kind returns without effect.
   */
  override suspend fun handleState(state: ConnectionStateKind) {
    // A Declined state is never shown directly. Converting it and re-entering through processState
    // lets it take the same terminated path, and the base class handling, as a real termination.
    if (state is ConnectionStateKind.Declined) {
      processState(state.toTerminated())
    } else if (state is ConnectionStateKind.Terminated) {
      showTerminatedDialog(state.exitCode, state.message)
    }
  }

  override suspend fun showTerminatedDialog(exitCode: Int, message: String?) {
    // ModalityState.any() lets the dialog appear even while another modal dialog is open.
    // Switching to the EDT is required, because showConnectionDialog asserts that thread and would
    // fail without it.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // handleExit runs only if the chosen branch invokes onClose, either directly or through the
      // GuestNotifications dialog it is handed to.
      showConnectionDialog(toConnectionCode(exitCode), message) {
        handleExit(exitCode)
      }
    }
  }

  /**
   * Every branch either acts synchronously and then invokes onClose, hands onClose to a
   * GuestNotifications dialog, or does nothing. onClose defaults to null, and the ?.invoke() calls
   * skip it in that case.
   */
  private fun showConnectionDialog(connectionCode: ConnectionCode, message: String?, onClose: (() -> Unit)? = null) {
    ThreadingAssertions.assertEventDispatchThread()
    // A code not listed below reaches the else branch, which throws IllegalStateException with
    // clientSessionName and the code in its message.
    when (connectionCode) {
      // NO and YES show nothing and never call onClose, so no exit handling follows.
      ConnectionCode.NO -> { }
      ConnectionCode.YES -> { }
      // Declined and ended sessions get no dialog here and go straight to the close callback.
      ConnectionCode.CONNECTION_DECLINED -> { onClose?.invoke() }
      ConnectionCode.SESSION_ENDED -> { onClose?.invoke() }
      ConnectionCode.GUEST_LIMIT_REACHED -> { GuestNotifications.showGuestLimitReachedDialog(onClose = onClose) }
      // Messages.showErrorDialog is modal, so onClose runs only after the user dismisses it.
      ConnectionCode.CONNECTION_FAILED -> { Messages.showErrorDialog(PlatformFrontendSplitBundle.message(decryptString(-514974030 - -14707, 514974030 - 17917, 75182887535827L.toInt())), PlatformFrontendSplitBundle.message(decryptString(-514974030 - -14704, 514974030 - 19847, 75182887535827L.toInt()))); onClose?.invoke() }
      ConnectionCode.NO_RETRIES_LEFT -> { GuestNotifications.showNoRetriesLeftDialog(onClose = onClose) }
      // For this code the message is expected to carry the session id. A null message makes
      // requireNotNull throw IllegalArgumentException before any dialog is shown.
      ConnectionCode.SESSION_DOES_NOT_EXIST -> { GuestNotifications.showSessionNotFoundDialog(sessionId = requireNotNull(message) { decryptString(-514974030 - -14705, 514974030 - 16982, 75182887535827L.toInt()) }, onClose = onClose) }
      ConnectionCode.CWM_CONNECTION_DECLINED -> { GuestNotifications.showCwmConnectionDeclinedDialog(reason = message, onClose = onClose) }
      ConnectionCode.CWM_SESSION_ENDED -> { GuestNotifications.showFreeSessionEndedDialog(onClose = onClose) }
      ConnectionCode.USER_KICKED -> { GuestNotifications.showKickedByHostDialog(onClose = onClose) }
      ConnectionCode.CWM_PROJECT_CLOSED -> { GuestNotifications.showSessionEndedByHostDialog(reason = message, onClose = onClose) }
      // CWM_HOST_EXIT and HOST_EXIT open the same host-exiting dialog with the message as reason.
      ConnectionCode.CWM_HOST_EXIT -> { GuestNotifications.showCwmHostExitingDialog(reason = message, onClose = onClose) }
      ConnectionCode.OTHER_CONTROLLER_LAUNCHED -> { GuestNotifications.showOtherControllerLaunchedDialog(reason = message, onClose = onClose) }
      ConnectionCode.HOST_EXIT -> { GuestNotifications.showCwmHostExitingDialog(reason = message, onClose = onClose) }
      // Both codes share one dialog; a null message is replaced by a CodeWithMeCommonBundle text.
      ConnectionCode.CWM_CUSTOM_HTML_ERROR, ConnectionCode.CWM_PUBLIC_LINK_ERROR -> { GuestNotifications.showCwmErrorDialog(message = message ?: CodeWithMeCommonBundle.message(decryptString(-514974030 - -14702, -514974030 - -7414, 75182887535827L.toInt())), onClose = onClose) }
      else -> error("$clientSessionName${decryptString(-514974030 - -14703, -514974030 - -13502, 75182887535827L.toInt())}$connectionCode")
    }
  }

  /**
   * Maps the four handled decline reasons to a code plus the DeclineReasonMessage text; any other
   * reason throws IllegalStateException. For example, GuestLimitReached becomes
   * GUEST_LIMIT_REACHED with its text. That code later returns through toConnectionCode and opens
   * showGuestLimitReachedDialog.
   */
  private fun ConnectionStateKind.Declined.toTerminated(): ConnectionStateKind.Terminated {
    val (exitCode, message) = when (reason) {
      ConnectionDeclineReason.UserDeclined -> ConnectionCode.CONNECTION_DECLINED to
        DeclineReasonMessage(ConnectionDeclineReason.UserDeclined).text()
      ConnectionDeclineReason.OtherControllerLaunched -> ConnectionCode.OTHER_CONTROLLER_LAUNCHED to
        DeclineReasonMessage(ConnectionDeclineReason.OtherControllerLaunched).text()
      ConnectionDeclineReason.GuestLimitReached -> ConnectionCode.GUEST_LIMIT_REACHED to
        DeclineReasonMessage(ConnectionDeclineReason.GuestLimitReached).text()
      ConnectionDeclineReason.HostExit -> ConnectionCode.HOST_EXIT to
        DeclineReasonMessage(ConnectionDeclineReason.HostExit).text()
      else -> error("${decryptString(1350676350 - 20418, 1350676350 - 19084, 91793391682369L.toInt())}$reason")
    }
    // The code is stored as an int exit code, so the terminated path can map it back with
    // toConnectionCode.
    return ConnectionStateKind.Terminated(exitCode.toExitCode(), message)
  }

  /**
   * encodedStrings holds the nine table entries built in init. decodedStrings is a cache of the
   * same size, filled by decryptString on first access to each index.
   */
  private companion object {
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Nine slots; count advances once for each segment read from either source.
      val strings = arrayOfNulls<String>(9)
      var count = 0
      // Two packed sources of length-prefixed segments, each masked with its own key
      var data = ""
      var length = data.length
      var segmentLength = 2
      var offset = -1
      var xorKey = 127
      var secondSource = false
      // Each pass reads segmentLength chars starting one past offset. The char right after a
      // segment gives the length of the next segment. When the first source runs out, state resets
      // once for the second source (initial length 30, key 24), and the loop ends when that source
      // runs out too.
      while (true) {
        offset++
        val chars = data.substring(offset, offset + segmentLength).toCharArray()
        var i = 0
        do {
          // The per-position mask repeats every seven chars and is combined with the source key.
          // XOR with the same value undoes itself, so applying it again would restore the input.
          val mask = when (i % 7) {
            0 -> 76
            1 -> 64
            2 -> 99
            3 -> 99
            4 -> 37
            5 -> 92
            else -> 108
          }
          chars[i] = (chars[i].code xor (xorKey xor mask)).toChar()
          i++
        } while (i < chars.size)
        // Interning makes equal table strings share one instance.
        strings[count++] = String(chars).intern()
        offset += segmentLength
        if (offset < length) {
          segmentLength = data[offset].code
          continue
        }
        if (secondSource) break
        data = ""
        length = data.length
        segmentLength = 30
        offset = -1
        xorKey = 24
        secondSource = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }

    // Decodes a table entry on first use and caches it
    fun decryptString(id: Int, key: Int, seed: Int): String {
      // Callers pass computed constants. The low 16 bits of id xor seed xor 0x5cf5 must land in
      // 0..8, or the array access throws.
      val index = (id xor seed xor 0x5cf5) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first char's low byte, passed through substitute, offsets both starting keys.
        val shift = substitute(chars[0].code and 0xff)
        val mixed = key xor seed
        // Uses the low byte of key xor seed, wrapped into 0..255. For example, a low byte of 10
        // and a shift of 20 give -10, which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // Uses the second byte of key xor seed, wrapped the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each char, its key is rotated right by 3
        // within 8 bits and mixed with the decoded char. Starting from evenKey 1, for instance,
        // the rotation gives 32 before the char is mixed in. Each char therefore depends on all
        // earlier chars of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Stored so later calls with the same index skip decoding.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * The argument is masked to 0..255 by the caller. 0..254 each map through the table, and only
     * 255 reaches the else branch.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 250
      1 -> 110
      2 -> 49
      3 -> 129
      4 -> 160
      5 -> 37
      6 -> 91
      7 -> 7
      8 -> 71
      9 -> 8
      10 -> 20
      11 -> 85
      12 -> 27
      13 -> 203
      14 -> 124
      15 -> 89
      16 -> 81
      17 -> 213
      18 -> 70
      19 -> 53
      20 -> 19
      21 -> 62
      22 -> 230
      23 -> 73
      24 -> 145
      25 -> 159
      26 -> 179
      27 -> 82
      28 -> 100
      29 -> 98
      30 -> 231
      31 -> 207
      32 -> 115
      33 -> 3
      34 -> 52
      35 -> 79
      36 -> 83
      37 -> 235
      38 -> 209
      39 -> 167
      40 -> 97
      41 -> 177
      42 -> 125
      43 -> 244
      44 -> 48
      45 -> 152
      46 -> 86
      47 -> 217
      48 -> 197
      49 -> 220
      50 -> 138
      51 -> 109
      52 -> 55
      53 -> 181
      54 -> 116
      55 -> 192
      56 -> 255
      57 -> 185
      58 -> 36
      59 -> 221
      60 -> 246
      61 -> 75
      62 -> 232
      63 -> 4
      64 -> 168
      65 -> 229
      66 -> 76
      67 -> 69
      68 -> 11
      69 -> 195
      70 -> 61
      71 -> 128
      72 -> 78
      73 -> 175
      74 -> 119
      75 -> 58
      76 -> 65
      77 -> 170
      78 -> 201
      79 -> 42
      80 -> 50
      81 -> 142
      82 -> 147
      83 -> 222
      84 -> 105
      85 -> 149
      86 -> 106
      87 -> 218
      88 -> 0
      89 -> 122
      90 -> 157
      91 -> 227
      92 -> 180
      93 -> 241
      94 -> 90
      95 -> 93
      96 -> 113
      97 -> 2
      98 -> 112
      99 -> 120
      100 -> 64
      101 -> 88
      102 -> 205
      103 -> 252
      104 -> 178
      105 -> 228
      106 -> 245
      107 -> 206
      108 -> 126
      109 -> 239
      110 -> 156
      111 -> 238
      112 -> 139
      113 -> 59
      114 -> 54
      115 -> 194
      116 -> 24
      117 -> 189
      118 -> 155
      119 -> 135
      120 -> 60
      121 -> 248
      122 -> 183
      123 -> 234
      124 -> 169
      125 -> 140
      126 -> 172
      127 -> 212
      128 -> 99
      129 -> 254
      130 -> 5
      131 -> 215
      132 -> 29
      133 -> 242
      134 -> 158
      135 -> 101
      136 -> 33
      137 -> 30
      138 -> 143
      139 -> 247
      140 -> 31
      141 -> 249
      142 -> 154
      143 -> 68
      144 -> 92
      145 -> 103
      146 -> 162
      147 -> 111
      148 -> 46
      149 -> 80
      150 -> 127
      151 -> 63
      152 -> 25
      153 -> 193
      154 -> 13
      155 -> 161
      156 -> 72
      157 -> 43
      158 -> 77
      159 -> 28
      160 -> 132
      161 -> 38
      162 -> 191
      163 -> 198
      164 -> 208
      165 -> 237
      166 -> 226
      167 -> 108
      168 -> 21
      169 -> 171
      170 -> 173
      171 -> 136
      172 -> 10
      173 -> 44
      174 -> 204
      175 -> 223
      176 -> 211
      177 -> 39
      178 -> 150
      179 -> 56
      180 -> 243
      181 -> 17
      182 -> 131
      183 -> 74
      184 -> 182
      185 -> 51
      186 -> 166
      187 -> 26
      188 -> 35
      189 -> 118
      190 -> 45
      191 -> 18
      192 -> 224
      193 -> 187
      194 -> 225
      195 -> 214
      196 -> 34
      197 -> 184
      198 -> 95
      199 -> 130
      200 -> 153
      201 -> 104
      202 -> 133
      203 -> 15
      204 -> 102
      205 -> 137
      206 -> 200
      207 -> 6
      208 -> 87
      209 -> 240
      210 -> 114
      211 -> 151
      212 -> 188
      213 -> 14
      214 -> 107
      215 -> 146
      216 -> 41
      217 -> 117
      218 -> 40
      219 -> 66
      220 -> 190
      221 -> 236
      222 -> 1
      223 -> 219
      224 -> 251
      225 -> 67
      226 -> 12
      227 -> 164
      228 -> 176
      229 -> 202
      230 -> 96
      231 -> 196
      232 -> 148
      233 -> 174
      234 -> 94
      235 -> 16
      236 -> 134
      237 -> 57
      238 -> 121
      239 -> 141
      240 -> 186
      241 -> 163
      242 -> 199
      243 -> 216
      244 -> 253
      245 -> 23
      246 -> 165
      247 -> 123
      248 -> 32
      249 -> 210
      250 -> 22
      251 -> 84
      252 -> 9
      253 -> 47
      254 -> 144
      else -> 233
    }
  }
}
