/*
 * Sends session requests over HTTP to the URL in the session parameters, building each from a
 * request spec and passing it to sendRequest with a protocol codec handler. connect and disconnect
 * first try the main endpoint and, on an IOException, log it and try a fallback endpoint once; any
 * other failure of the main request is logged and swallowed, while a failing fallback or an unmet
 * precondition still throws. requestData, requestStatus and reopen go through invoke, which turns
 * a 404 into SessionNotFoundException when a session token exists; authenticate and the fallbacks
 * call sendRequest directly. Log and precondition messages come from a string table that the
 * companion object fills once and decodes on demand.
 */
package com.intellij.cwm.http

import com.intellij.cwm.http.requests.ConnectFallbackRequest
import com.intellij.cwm.http.requests.ConnectRequest
import com.intellij.cwm.http.requests.DataRequest
import com.intellij.cwm.http.requests.DisconnectFallbackRequest
import com.intellij.cwm.http.requests.DisconnectRequest
import com.intellij.cwm.http.requests.ReopenRequest
import com.intellij.cwm.http.requests.RequestSpec
import com.intellij.cwm.http.requests.StatusRequest
import com.intellij.cwm.http.requests.TokenRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.protocol.ConnectBody
import com.jetbrains.codeWithMe.protocol.ConnectFallbackBody
import com.jetbrains.codeWithMe.protocol.DataQuery
import com.jetbrains.codeWithMe.protocol.DataReply
import com.jetbrains.codeWithMe.protocol.DisconnectBody
import com.jetbrains.codeWithMe.protocol.DisconnectFallbackBody
import com.jetbrains.codeWithMe.protocol.ProtocolCodec
import com.jetbrains.codeWithMe.protocol.ReopenBody
import com.jetbrains.codeWithMe.protocol.StatusQuery
import com.jetbrains.codeWithMe.protocol.StatusReply
import com.jetbrains.codeWithMe.protocol.StringValue
import com.jetbrains.codeWithMe.protocol.TokenReply
import com.jetbrains.codeWithMe.protocol.Transport
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

/**
 * Keeps the session parameters both for the base class and for building every request body.
 */
class HttpSessionClient(private val session: SessionParams) : AbstractSessionClient(session), SessionApi {
  /**
   * Parsed again on every read, so each request uses the current session.url, and a malformed URL
   * fails with URISyntaxException when a request is built.
   */
  override val uri: URI get() = URI(session.url)

  override fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
    val token = sessionToken()
    // Passes when there is no session token or when the session is a ConnectedSession; a
    // token-bearing session of any other kind fails here with IllegalArgumentException before
    // anything is sent.
    require(token == null || session is ConnectedSession) { decryptString(-1832620740 - -5991, -1832620740 - -32292, 18432167022830L.toInt()) }
    try {
      // Session id and token come only from a ConnectedSession and are null otherwise; the client
      // moniker is sent only when a token exists, while the user JWT is sent whenever a subject is
      // given.
      invoke<VoidResponse>(ConnectRequest(uri, ConnectBody(
        sessionId = (session as? ConnectedSession)?.clientId,
        sessionToken = (session as? ConnectedSession)?.token,
        transport = transport,
        clientId = connectionClientId,
        clientMoniker = if (token != null) connectedClientMoniker?.let(::StringValue) else null,
        userJwt = connectedUserSubject?.let(::StringValue)
      )))
    }
    catch (ex: IOException) {
      LOG.info(decryptString(-1832620740 - -5992, 1832620740 - 25463, 18432167022830L.toInt()), ex)
      // the fallback endpoint is called directly, without mapping 404 to a missing session
      val fallbackRequest = ConnectFallbackRequest(uri, ConnectFallbackBody(transport, connectionClientId))
      // Uses sendRequest instead of invoke, and an exception thrown here leaves connect, because
      // the Throwable clause below only covers the try block.
      sendRequest(fallbackRequest.api.name, fallbackRequest.uri, fallbackRequest.method, fallbackRequest.body, fallbackRequest.headers,
                  InvokeHandler(ProtocolCodec.get()),
                  VoidResponse::class,
                  fallbackRequest.args)
    }
    catch (ex: Throwable) {
      // Any other failure of the main request ends here and is not rethrown, so connect returns
      // normally.
      LOG.warn(decryptString(-1832620740 - -5993, -1832620740 - -22907, 18432167022830L.toInt()), ex)
    }
  }

  override fun disconnect(transport: Transport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String, disconnectedClientMoniker: String?, disconnectedUserSubject: String?) {
    val token = sessionToken()
    // Same precondition as connect: either no token, or a ConnectedSession.
    require(token == null || session is ConnectedSession) { decryptString(1765643970 - 1318, 1765643970 + 25750, 102002943952347L.toInt()) }
    try {
      // Connection time and reason go to both the main and the fallback endpoint; the moniker
      // follows the same token rule as connect.
      invoke<VoidResponse>(DisconnectRequest(uri, DisconnectBody(
        sessionId = (session as? ConnectedSession)?.clientId,
        sessionToken = (session as? ConnectedSession)?.token,
        transport = transport,
        connectionTime = connectionTimeMs,
        disconnectReason = disconnectReason,
        clientId = connectionClientId,
        clientMoniker = if (token != null) disconnectedClientMoniker?.let(::StringValue) else null,
        userJwt = disconnectedUserSubject?.let(::StringValue)
      )))
    }
    catch (ex: IOException) {
      LOG.info(decryptString(1765643970 - 1315, 1765643970 + 26365, 102002943952347L.toInt()), ex)
      // the fallback endpoint is called directly, without mapping 404 to a missing session
      val fallbackRequest = DisconnectFallbackRequest(uri, DisconnectFallbackBody(transport, connectionTimeMs, disconnectReason, connectionClientId))
      // As in connect, a failure of this fallback propagates to the caller.
      sendRequest(fallbackRequest.api.name, fallbackRequest.uri, fallbackRequest.method, fallbackRequest.body, fallbackRequest.headers,
                  InvokeHandler(ProtocolCodec.get()),
                  VoidResponse::class,
                  fallbackRequest.args)
    }
    catch (ex: Throwable) {
      // Non-IO failures of the main request are only logged, so disconnect returns normally.
      LOG.warn(decryptString(1765643970 - 1316, 1765643970 + 26591, 102002943952347L.toInt()), ex)
    }
  }

  override fun requestData(request: DataQuery): DataReply {
    // Through invoke, a 404 with a session token becomes SessionNotFoundException; every other
    // error propagates.
    return invoke<DataReply>(DataRequest(uri, request))
  }

  override fun requestStatus(request: StatusQuery): StatusReply {
    return invoke<StatusReply>(StatusRequest(uri, request))
  }

  /**
   * Unlike connect and disconnect, no error is caught and there is no fallback endpoint.
   */
  override fun reopen() {
    val token = sessionToken()
    require(token == null || session is ConnectedSession) { decryptString(-667932720 - -13546, -667932720 - -3758, 8383108237565L.toInt()) }
    // The ConnectedSession token is sent as the auth ticket.
    invoke<VoidResponse>(ReopenRequest(uri, ReopenBody(
      sessionId = (session as? ConnectedSession)?.clientId,
      authTicket = (session as? ConnectedSession)?.token
    )))
  }

  override fun authenticate(oneTimeToken: String): TokenReply {
    val token = sessionToken()
    // Stricter than the other calls: both a token and a TokenSession are required.
    require(token != null && session is TokenSession) { decryptString(1106886150 + 13615, -1106886150 - 15951, 40365209544564L.toInt()) }
    val tokenRequest = TokenRequest(uri, oneTimeToken)
    // Sent directly, so a 404 stays an ErrorHttpResponseException; the decoded TokenReply is the
    // first element of the result.
    return sendRequest(tokenRequest.api.name, tokenRequest.uri, tokenRequest.method, tokenRequest.body, tokenRequest.headers,
                       InvokeHandler(ProtocolCodec.get()),
                       TokenReply::class,
                       tokenRequest.args).first
  }

  /**
   * Reified so TResp::class can be handed to sendRequest for decoding; the token is read before
   * sending so the 404 check reflects the session state at call time.
   */
  private inline fun <reified TResp : Any> invoke(request: RequestSpec): TResp {
    val token = sessionToken()
    try {
      return sendRequest(request.api.name, request.uri, request.method, request.body, request.headers,
                         InvokeHandler(ProtocolCodec.get()),
                         TResp::class,
                         request.args).first
    }
    catch (ex: ErrorHttpResponseException) {
      // a 404 answer means the session is unknown to the backend
      if (token != null && ex.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
        // Keeps the presentable message and chains the original exception as the cause.
        throw SessionNotFoundException(ex.presentableMessage, ex)
      }
      // Without a token, or for any other status code, the original exception is rethrown
      // unchanged.
      throw ex
    }
  }

  /**
   * Both tables have 17 slots, and decryptString indexes them directly, so a computed index
   * outside 0..16 throws.
   */
  private companion object {
    // encoded string table, unpacked once from two length-prefixed blobs
    private val encryptedStrings = arrayOfNulls<String>(17)
    // strings already decoded by decryptString
    private val decryptedStrings = arrayOfNulls<String>(17)

    /**
     * Runs once, when the companion is first used; count keeps increasing across both blobs, so
     * the second blob's entries follow the first's.
     */
    init {
      var count = 0
      for ((blob, firstLength, mask) in listOf(Triple("", 13, 44), Triple("", 54, 90))) {
        var length = firstLength
        // Starts at -1 because the increment below skips a length char; the first chunk has none,
        // so position lands on 0.
        var position = -1
        while (true) {
          position++
          encryptedStrings[count++] = unmaskChunk(blob.substring(position, position + length), mask)
          position += length
          // Stops once the end of a chunk reaches or passes the blob end, leaving no length char
          // to read.
          if (position >= blob.length) break
          // the char after each chunk holds the length of the next one
          length = blob[position].code
        }
      }
    }

    // XORs every char with the blob mask and a key that repeats every seven positions
    private fun unmaskChunk(chunk: String, mask: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        // The key cycles by index, so chunk char 7 uses the same key as char 0.
        val positionKey = when (index % 7) {
          0 -> 24; 1 -> 49; 2 -> 34; 3 -> 71; 4 -> 43; 5 -> 10
          else -> 67
        }
        // For mask 44 at index 0 the char is XORed with 44 xor 24 = 52.
        chars[index] = (chars[index].code xor (mask xor positionKey)).toChar()
        index++
      } while (index < chars.size)
      // Interned so equal strings share one instance.
      return String(chars).intern()
    }

    // decodes table entry selected by the keys; even and odd chars use separate rolling keys
    private fun decryptString(indexKey: Int, seedKey: Int, methodKey: Int): String {
      // Only the low 16 bits of the XOR of both keys and 0x144e choose the slot.
      val index = (indexKey xor methodKey xor 0x144e) and 0xffff
      // Decodes only on the first request for a slot; later calls return the cached string.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first char's low byte, passed through substitutionFor, is subtracted from both
        // starting keys.
        val shift = substitutionFor(chars[0].code and 0xff)
        val seed = seedKey xor methodKey
        // Uses the seed's low byte; a negative result is wrapped into 0..255, e.g. byte 10 with
        // shift 30 gives -20 + 256 = 236.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // Uses the seed's second byte, wrapped the same way.
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the 8-bit key right by three and mixes in the char just decoded, so each
            // even-position char depends on every earlier even-position char.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            // Odd positions roll their own key the same way, independent of the even chain.
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Caching the interned result means repeated lookups return the same instance.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }

    // byte substitution applied to the first char of an entry
    private fun substitutionFor(value: Int): Int = when (value) {
      0 -> 8; 1 -> 5; 2 -> 197; 3 -> 137; 4 -> 62; 5 -> 88; 6 -> 98; 7 -> 240
      8 -> 173; 9 -> 104; 10 -> 123; 11 -> 111; 12 -> 79; 13 -> 55; 14 -> 35; 15 -> 242
      16 -> 75; 17 -> 232; 18 -> 218; 19 -> 15; 20 -> 72; 21 -> 87; 22 -> 249; 23 -> 208
      24 -> 237; 25 -> 46; 26 -> 77; 27 -> 13; 28 -> 253; 29 -> 30; 30 -> 204; 31 -> 81
      32 -> 9; 33 -> 20; 34 -> 243; 35 -> 11; 36 -> 207; 37 -> 163; 38 -> 213; 39 -> 200
      40 -> 139; 41 -> 244; 42 -> 71; 43 -> 76; 44 -> 228; 45 -> 147; 46 -> 108; 47 -> 78
      48 -> 124; 49 -> 203; 50 -> 133; 51 -> 225; 52 -> 248; 53 -> 135; 54 -> 186; 55 -> 239
      56 -> 132; 57 -> 229; 58 -> 95; 59 -> 31; 60 -> 86; 61 -> 255; 62 -> 36; 63 -> 227
      64 -> 184; 65 -> 157; 66 -> 219; 67 -> 89; 68 -> 107; 69 -> 235; 70 -> 129; 71 -> 68
      72 -> 83; 73 -> 194; 74 -> 25; 75 -> 170; 76 -> 66; 77 -> 26; 78 -> 155; 79 -> 97
      80 -> 175; 81 -> 119; 82 -> 114; 83 -> 52; 84 -> 105; 85 -> 168; 86 -> 106; 87 -> 148
      88 -> 3; 89 -> 117; 90 -> 125; 91 -> 92; 92 -> 205; 93 -> 34; 94 -> 45; 95 -> 50
      96 -> 113; 97 -> 190; 98 -> 222; 99 -> 17; 100 -> 151; 101 -> 21; 102 -> 96; 103 -> 73
      104 -> 234; 105 -> 57; 106 -> 146; 107 -> 153; 108 -> 195; 109 -> 202; 110 -> 7; 111 -> 116
      112 -> 51; 113 -> 115; 114 -> 214; 115 -> 209; 116 -> 156; 117 -> 179; 118 -> 69; 119 -> 206
      120 -> 176; 121 -> 150; 122 -> 121; 123 -> 174; 124 -> 33; 125 -> 109; 126 -> 189; 127 -> 134
      128 -> 187; 129 -> 32; 130 -> 101; 131 -> 94; 132 -> 171; 133 -> 42; 134 -> 90; 135 -> 99
      136 -> 180; 137 -> 6; 138 -> 118; 139 -> 196; 140 -> 177; 141 -> 48; 142 -> 43; 143 -> 221
      144 -> 210; 145 -> 27; 146 -> 183; 147 -> 2; 148 -> 41; 149 -> 39; 150 -> 160; 151 -> 136
      152 -> 102; 153 -> 100; 154 -> 143; 155 -> 67; 156 -> 61; 157 -> 245; 158 -> 166; 159 -> 80
      160 -> 53; 161 -> 247; 162 -> 93; 163 -> 0; 164 -> 149; 165 -> 63; 166 -> 236; 167 -> 47
      168 -> 159; 169 -> 226; 170 -> 85; 171 -> 220; 172 -> 233; 173 -> 74; 174 -> 14; 175 -> 44
      176 -> 112; 177 -> 131; 178 -> 128; 179 -> 70; 180 -> 216; 181 -> 231; 182 -> 58; 183 -> 65
      184 -> 59; 185 -> 165; 186 -> 167; 187 -> 161; 188 -> 22; 189 -> 193; 190 -> 126; 191 -> 145
      192 -> 84; 193 -> 40; 194 -> 130; 195 -> 252; 196 -> 140; 197 -> 188; 198 -> 54; 199 -> 152
      200 -> 60; 201 -> 238; 202 -> 4; 203 -> 91; 204 -> 37; 205 -> 224; 206 -> 103; 207 -> 191
      208 -> 16; 209 -> 250; 210 -> 211; 211 -> 24; 212 -> 23; 213 -> 215; 214 -> 38; 215 -> 182
      216 -> 192; 217 -> 138; 218 -> 12; 219 -> 217; 220 -> 110; 221 -> 122; 222 -> 198; 223 -> 120
      224 -> 246; 225 -> 18; 226 -> 185; 227 -> 199; 228 -> 127; 229 -> 223; 230 -> 49; 231 -> 241
      232 -> 56; 233 -> 181; 234 -> 230; 235 -> 164; 236 -> 1; 237 -> 29; 238 -> 158; 239 -> 142
      240 -> 82; 241 -> 19; 242 -> 28; 243 -> 212; 244 -> 10; 245 -> 178; 246 -> 251; 247 -> 162
      248 -> 64; 249 -> 144; 250 -> 141; 251 -> 154; 252 -> 169; 253 -> 172; 254 -> 254
      else -> 201
    }
  }
}
