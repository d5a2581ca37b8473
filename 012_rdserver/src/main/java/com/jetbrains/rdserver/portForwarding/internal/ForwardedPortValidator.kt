/*
 * Checks whether a forwarded port may join a list of existing forwarded ports, and returns a
 * PortForwardingResult describing the first problem found, or null when every check passes.
 * validatePort picks a validator from the port's configuration kind. The direct and reversed
 * validators run a range check, then a duplicate check through ForwardedPortsFilter, then a cycle
 * check. Exposed ports get only the range check. Error and log text comes from a string table
 * built once in the initializer and decoded on demand by decodeString.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {
    /**
     * Holds the still-encoded entries that decodeString reads by slot; it is written once, at the
     * end of init.
     */
    private val stringTable: Array<String?>

    // Unpacks the encoded string chunks into the string table (two passes with different keys)
    init {
        val strings = arrayOfNulls<String>(8)
        var count = 0
        var data = ""
        var dataLength = data.length
        // The first chunk has a fixed length; after that, each chunk's length is read from the
        // character just past the previous chunk.
        var chunkLength = 5
        var offset = -1
        var xorKey = 119
        var secondPass = false
        while (true) {
            offset++
            val chars = data.substring(offset, offset + chunkLength).toCharArray()
            var index = 0
            do {
                // The per-character mask cycles with period seven over the chunk's positions and
                // is combined with the current pass's xorKey.
                val mask = when (index % 7) {
                    0 -> 103
                    1 -> 76
                    2 -> 108
                    3 -> 2
                    4 -> 25
                    5 -> 125
                    else -> 89
                }
                chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
                index++
            } while (index < chars.size)
            // Entries are stored in the order they are read, so the slot decodeString later
            // computes must line up with this order.
            strings[count++] = String(chars).intern()
            offset += chunkLength
            // When data remains, the character at offset is the next chunk's length, and the outer
            // loop's offset++ then steps past that length character.
            if (offset < dataLength) {
                chunkLength = data[offset].code
                continue
            }
            // Exactly two passes run: the first switches to the second data string and key, and
            // the second ends the loop.
            if (secondPass) break
            data = ""
            dataLength = data.length
            chunkLength = 'C'.code
            offset = -1
            xorKey = 90
            secondPass = true
        }
        stringTable = strings
    }

    /**
     * Parallel to stringTable and filled lazily by decodeString, so each slot is decoded at most
     * once and later calls return the cached string.
     */
    private val stringCache = arrayOfNulls<String>(8)

    /**
     * The logger is used only for debug output of each validation result.
     */
    private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

     /**
      * The configuration checks are tried in order and the first match wins, so a configuration
      * that satisfied two predicates would go to the earlier branch; global and per-client direct
      * ports share validateDirectPort. An unmatched configuration type throws
      * IllegalStateException naming its class. The result, null included, is passed through also
      * so it can be logged at debug level, and the lambda form builds the message only when debug
      * logging is enabled.
      */
     fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
        val configuration = port.configuration
        return when {
            isGlobalForwardedPort(configuration) -> validateDirectPort(ports, port)
            isPerClientDirectForwardedPort(configuration) -> validateDirectPort(ports, port)
            isPerClientReversedForwardedPort(configuration) -> validateReversePort(ports, port)
            isExposedPort(configuration) -> validateExposedPort(port)
            else -> error(decodeString(510033873, -510021868, 510018706) + configuration::class.simpleName)
        }.also { logger.debug { decodeString(510033872, 510028168, 510018706) + it } }
    }

     /**
      * The check is inclusive at both ends: for a range 1..100, both 1 and 100 pass and return
      * null, while 101 returns PortOutOfValidRange carrying the port and the full range.
      */
     fun validatePortInRange(portNumber: Int): PortForwardingResult? {
        val validPortsRange = PortForwardingConfiguration.validPortsRange
        val rangeStart = validPortsRange.first
        val rangeEnd = validPortsRange.last
        val isValid = portNumber <= rangeEnd && rangeStart <= portNumber
        
        if(!isValid) return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
        return null
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the range check wins through the
     * elvis operator, then an existing backend forwarding of the same target number, then a cycle.
     * Null means all three passed. Calling this method with another configuration kind throws
     * IllegalArgumentException from require.
     */
    private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
        
        require(
            isGlobalForwardedPort(forwardedPort.configuration) || isPerClientDirectForwardedPort(forwardedPort.configuration)
        ) { decodeString(-1152088623, -1152084973, -1152074092) + forwardedPort.configuration.javaClass.simpleName }

        val portNumberToValidate = forwardedPort.targetPortNumber
        return validatePortInRange(portNumberToValidate)
            ?: if (ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumberToValidate).isNotEmpty()) {
                PortForwardingResult.PortAlreadyForwarded(portNumberToValidate)
            } else if (isBackendCyclicForwarding(ports, portNumberToValidate)) {
                PortForwardingResult.CyclicForwardingError(portNumberToValidate)
            } else null
    }

    /**
     * This mirrors validateDirectPort but uses the frontend filter and isFrontendCyclicForwarding.
     * The same order holds: range, then duplicate, then cycle. The precondition accepts only
     * per-client reversed configurations.
     */
    private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
        
        require(
            isPerClientReversedForwardedPort(forwardedPort.configuration)
        ) { decodeString(-1601326396, -1601333168, -1601336960) + forwardedPort.configuration.javaClass.simpleName }

        val portNumberToValidate = forwardedPort.targetPortNumber
        return validatePortInRange(portNumberToValidate)
            ?: if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumberToValidate).isNotEmpty()) {
                PortForwardingResult.PortAlreadyForwarded(portNumberToValidate)
            } else if (isFrontendCyclicForwarding(ports, portNumberToValidate)) {
                PortForwardingResult.CyclicForwardingError(portNumberToValidate)
            } else null
    }

    /**
     * An exposed port is checked only against the valid range, with no duplicate or cycle lookup,
     * so it ignores the existing ports entirely.
     */
    private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
        
        require(
            isExposedPort(forwardedPort.configuration)
        ) { decodeString(-1106954973, -1106959464, -1106964892) + forwardedPort.configuration::class.simpleName }

        val portNumberToValidate = forwardedPort.targetPortNumber
        return validatePortInRange(portNumberToValidate)
    }

    private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
    }

    /**
     * Collects DIRECT entries matched by target number and REVERSED entries matched by counterpart
     * number. It reports a cycle if any pair of the two passes isPortsCauseCyclicForwarding, with
     * the DIRECT entry given as that method's first argument.
     */
    private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        val reversePorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
            ports,
            PortDirectionType.DIRECT,
            portNumber
        )
        // These early returns skip the nested pair loop when either side is empty, since no pair
        // can exist then.
        if (reversePorts.isEmpty()) return false
        val directCounterparts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
            ports,
            PortDirectionType.REVERSED,
            portNumber
        )
        if (directCounterparts.isEmpty()) return false

        // Every pair is tried, so the cost grows with the product of the two list sizes. The
        // non-local return exits the whole method on the first cyclic pair.
        reversePorts.forEach { reversePort ->
            directCounterparts.forEach { directPort ->
                if (isPortsCauseCyclicForwarding(reversePort, directPort)) return true
            }
        }

        return false
    }

    /**
     * This is the mirror of the backend check: DIRECT entries are matched by counterpart number
     * and REVERSED entries by target number, and any cyclic pair returns true.
     */
    private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
        val directPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
            ports,
            PortDirectionType.DIRECT,
            portNumber
        )
        if (directPorts.isEmpty()) return false
        val reversedCounterparts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
            ports,
            PortDirectionType.REVERSED,
            portNumber
        )
        if (reversedCounterparts.isEmpty()) return false
        // As in the backend check, the DIRECT entry is passed first and the first cyclic pair ends
        // the method.
        directPorts.forEach { directPort ->
            reversedCounterparts.forEach { reversedPort ->
                if (isPortsCauseCyclicForwarding(directPort, reversedPort)) return true
            }
        }

        return false
    }

    /**
     * Two ports form a cycle when each one's target equals the other's counterpart. For example, a
     * direct port with target 8080 and counterpart 3000, together with a reversed port with target
     * 3000 and counterpart 8080, returns true. Change either number and it returns false.
     */
    private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
        if (directPort.targetPortNumber != reversePort.counterpartPortNumber) return false
        return directPort.counterpartPortNumber == reversePort.targetPortNumber
    }

    // Decodes an entry of the string table on first use and caches the result
    private fun decodeString(id: Int, key: Int, seed: Int): String {
        // The slot is the 16-bit mix of id, seed and a constant. It indexes both stringTable and
        // stringCache, so it must fall within their eight entries.
        val slot = (id xor seed xor 0x3b41) and 0xffff
        // The cache is keyed by slot alone, so once a slot is filled, later calls return the
        // cached string whatever key they pass.
        if (stringCache[slot] == null) {
            val chars = stringTable[slot]!!.toCharArray()
            // Only the low byte of the entry's first character is used to pick shift from the
            // table, and every value from 0 to 255 has its own case.
            val shift = when (chars[0].code and 0xff) {
                0 -> 104
                1 -> 6
                2 -> 41
                3 -> 84
                4 -> 216
                5 -> 252
                6 -> 39
                7 -> 48
                8 -> 90
                9 -> 220
                10 -> 234
                11 -> 174
                12 -> 249
                13 -> 70
                14 -> 189
                15 -> 59
                16 -> 207
                17 -> 81
                18 -> 49
                19 -> 217
                20 -> 206
                21 -> 28
                22 -> 175
                23 -> 154
                24 -> 141
                25 -> 142
                26 -> 157
                27 -> 131
                28 -> 213
                29 -> 244
                30 -> 123
                31 -> 65
                32 -> 168
                33 -> 114
                34 -> 85
                35 -> 250
                36 -> 233
                37 -> 33
                38 -> 153
                39 -> 134
                40 -> 58
                41 -> 96
                42 -> 215
                43 -> 64
                44 -> 29
                45 -> 127
                46 -> 162
                47 -> 35
                48 -> 118
                49 -> 228
                50 -> 72
                51 -> 44
                52 -> 10
                53 -> 190
                54 -> 7
                55 -> 42
                56 -> 231
                57 -> 137
                58 -> 124
                59 -> 83
                60 -> 101
                61 -> 46
                62 -> 158
                63 -> 77
                64 -> 119
                65 -> 200
                66 -> 23
                67 -> 116
                68 -> 15
                69 -> 13
                70 -> 75
                71 -> 95
                72 -> 110
                73 -> 171
                74 -> 247
                75 -> 199
                76 -> 178
                77 -> 120
                78 -> 196
                79 -> 11
                80 -> 201
                81 -> 112
                82 -> 135
                83 -> 31
                84 -> 121
                85 -> 69
                86 -> 144
                87 -> 253
                88 -> 191
                89 -> 45
                90 -> 34
                91 -> 62
                92 -> 163
                93 -> 126
                94 -> 251
                95 -> 146
                96 -> 155
                97 -> 107
                98 -> 172
                99 -> 232
                100 -> 194
                101 -> 54
                102 -> 129
                103 -> 80
                104 -> 102
                105 -> 53
                106 -> 0
                107 -> 25
                108 -> 52
                109 -> 145
                110 -> 89
                111 -> 182
                112 -> 24
                113 -> 192
                114 -> 9
                115 -> 203
                116 -> 87
                117 -> 219
                118 -> 204
                119 -> 92
                120 -> 240
                121 -> 71
                122 -> 16
                123 -> 225
                124 -> 237
                125 -> 246
                126 -> 18
                127 -> 214
                128 -> 67
                129 -> 195
                130 -> 139
                131 -> 245
                132 -> 193
                133 -> 19
                134 -> 173
                135 -> 37
                136 -> 151
                137 -> 205
                138 -> 106
                139 -> 27
                140 -> 76
                141 -> 111
                142 -> 3
                143 -> 98
                144 -> 117
                145 -> 74
                146 -> 241
                147 -> 209
                148 -> 43
                149 -> 115
                150 -> 1
                151 -> 47
                152 -> 14
                153 -> 211
                154 -> 150
                155 -> 82
                156 -> 68
                157 -> 227
                158 -> 185
                159 -> 55
                160 -> 132
                161 -> 128
                162 -> 79
                163 -> 160
                164 -> 177
                165 -> 223
                166 -> 176
                167 -> 238
                168 -> 57
                169 -> 198
                170 -> 218
                171 -> 61
                172 -> 5
                173 -> 197
                174 -> 12
                175 -> 179
                176 -> 4
                177 -> 73
                178 -> 50
                179 -> 138
                180 -> 156
                181 -> 32
                182 -> 17
                183 -> 103
                184 -> 222
                185 -> 164
                186 -> 56
                187 -> 22
                188 -> 226
                189 -> 78
                190 -> 125
                191 -> 86
                192 -> 167
                193 -> 130
                194 -> 202
                195 -> 140
                196 -> 133
                197 -> 159
                198 -> 148
                199 -> 93
                200 -> 40
                201 -> 122
                202 -> 183
                203 -> 166
                204 -> 91
                205 -> 208
                206 -> 210
                207 -> 236
                208 -> 38
                209 -> 20
                210 -> 221
                211 -> 254
                212 -> 229
                213 -> 180
                214 -> 94
                215 -> 161
                216 -> 239
                217 -> 100
                218 -> 136
                219 -> 188
                220 -> 21
                221 -> 181
                222 -> 169
                223 -> 165
                224 -> 230
                225 -> 36
                226 -> 143
                227 -> 88
                228 -> 170
                229 -> 235
                230 -> 8
                231 -> 63
                232 -> 26
                233 -> 113
                234 -> 255
                235 -> 147
                236 -> 149
                237 -> 186
                238 -> 99
                239 -> 224
                240 -> 66
                241 -> 30
                242 -> 109
                243 -> 97
                244 -> 60
                245 -> 243
                246 -> 152
                247 -> 242
                248 -> 108
                249 -> 51
                250 -> 105
                251 -> 187
                252 -> 184
                253 -> 212
                254 -> 2
                else -> 248
            }
            // The two keys come from different bytes of key xor seed: evenKey from bits 0 to 7 and
            // oddKey from bits 8 to 15, each reduced by shift.
            val mixedKey = key xor seed
            var evenKey = (mixedKey and 0xff) - shift
            // Subtracting shift can go negative, so 256 is added to keep the key in 0..255; for
            // example, a low byte of 10 with a shift of 41 gives -31, which becomes 225.
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate running keys, so each half of the string is
            // decoded as its own chain.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // The key is rotated right by three bits within a byte (1 becomes 32), then
                    // xored with the character just decoded. Each later character therefore
                    // depends on all earlier ones at the same parity, and the string must be
                    // decoded from the start.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interning lets repeated lookups share one String instance, and the cached value
            // makes the non-null assertion on return hold.
            stringCache[slot] = String(chars).intern()
        }
        return stringCache[slot]!!
    }
}
