/*
 * Part of a project-level profiling service, but the code shown is the companion of its nested
 * run-manager listener, which supplies two kinds of helper. decodeString turns an entry of
 * encodedStrings into text with a key chosen from its first character and from the caller's
 * numbers, then caches the text in decodedStrings at the same index. The site helpers link a call
 * site on first use through a bootstrap handle taken from EncryptedStrings and then invoke its
 * target. Each helper keeps its result in its own numbered Linkage cell: 56 and 58 to 63 hold call
 * sites, and 57 holds the shared bootstrap handle.
 */
package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManagerListener
import com.intellij.openapi.components.Service
import com.jetbrains.dotTrace.EncryptedStrings
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Registered as a project-level service, so the platform keeps one instance per open project; its
 * lifetime handling comes from LifetimedService.
 */
@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager : LifetimedService() {

    companion object {
        private lateinit var encodedStrings: Array<String>
        private lateinit var decodedStrings: Array<String?>
    }

    /**
     * Every member shown for this listener sits in its companion object, so the helpers below need
     * no listener instance.
     */
    class MyRunManagerListener : RunManagerListener {

        companion object {
            /**
             * encodedStrings and decodedStrings are read by the same index: a slot in
             * decodedStrings stays null until the entry at that index in encodedStrings has been
             * decoded once. Both are lateinit, so they must be assigned before decodeString runs,
             * or the first read throws UninitializedPropertyAccessException.
             */
            private lateinit var encodedStrings: Array<String>
            private lateinit var decodedStrings: Array<String?>

            private fun identity(throwable: IllegalStateException): IllegalStateException {
                return throwable
            }

            // Decodes the string selected by the keys on first use and caches it
            private fun decodeString(
                indexA: Int,
                xorA: Int,
                encodedLength: Int
            ): String {
                // The slot comes from indexA and encodedLength combined with a fixed mask, and is
                // cut to 16 bits, so it lies between 0 and 65535. It must also be smaller than
                // both arrays, or the lookups below throw ArrayIndexOutOfBoundsException.
                val index: Int = (indexA xor encodedLength xor 0xffff9660.toInt()) and 0xffff
                // The cache is keyed by index alone, so a later call with the same index but a
                // different xorA gets the text from the first decoding. The check is not
                // synchronized, so two threads may both decode the same slot on first use.
                if (decodedStrings[index] == null) {
                    // toCharArray gives a fresh copy, so decoding in place leaves the entry in
                    // encodedStrings unchanged. An empty entry would fail at encodedChars[0] just
                    // below.
                    val encodedChars: CharArray = encodedStrings[index].toCharArray()
                    // The low byte of the first character picks one of 256 fixed key bytes. Codes
                    // 0 to 254 are listed one by one, and 255 falls through to else.
                    val key: Int = when (encodedChars[0].code and 0xff) {
                        0 -> 241
                        1 -> 115
                        2 -> 183
                        3 -> 101
                        4 -> 138
                        5 -> 151
                        6 -> 125
                        7 -> 181
                        8 -> 136
                        9 -> 113
                        10 -> 38
                        11 -> 118
                        12 -> 172
                        13 -> 176
                        14 -> 240
                        15 -> 76
                        16 -> 110
                        17 -> 84
                        18 -> 156
                        19 -> 203
                        20 -> 147
                        21 -> 199
                        22 -> 246
                        23 -> 218
                        24 -> 229
                        25 -> 93
                        26 -> 3
                        27 -> 102
                        28 -> 97
                        29 -> 71
                        30 -> 191
                        31 -> 69
                        32 -> 54
                        33 -> 215
                        34 -> 234
                        35 -> 114
                        36 -> 117
                        37 -> 119
                        38 -> 223
                        39 -> 219
                        40 -> 230
                        41 -> 182
                        42 -> 207
                        43 -> 236
                        44 -> 143
                        45 -> 185
                        46 -> 142
                        47 -> 88
                        48 -> 67
                        49 -> 163
                        50 -> 252
                        51 -> 244
                        52 -> 144
                        53 -> 178
                        54 -> 4
                        55 -> 59
                        56 -> 217
                        57 -> 220
                        58 -> 60
                        59 -> 72
                        60 -> 228
                        61 -> 74
                        62 -> 196
                        63 -> 184
                        64 -> 145
                        65 -> 154
                        66 -> 55
                        67 -> 65
                        68 -> 7
                        69 -> 107
                        70 -> 237
                        71 -> 53
                        72 -> 19
                        73 -> 255
                        74 -> 192
                        75 -> 210
                        76 -> 17
                        77 -> 148
                        78 -> 77
                        79 -> 56
                        80 -> 87
                        81 -> 78
                        82 -> 46
                        83 -> 105
                        84 -> 204
                        85 -> 66
                        86 -> 103
                        87 -> 225
                        88 -> 2
                        89 -> 37
                        90 -> 33
                        91 -> 175
                        92 -> 40
                        93 -> 198
                        94 -> 70
                        95 -> 249
                        96 -> 179
                        97 -> 168
                        98 -> 62
                        99 -> 100
                        100 -> 159
                        101 -> 180
                        102 -> 173
                        103 -> 137
                        104 -> 134
                        105 -> 5
                        106 -> 85
                        107 -> 95
                        108 -> 83
                        109 -> 208
                        110 -> 232
                        111 -> 139
                        112 -> 120
                        113 -> 247
                        114 -> 116
                        115 -> 227
                        116 -> 221
                        117 -> 162
                        118 -> 42
                        119 -> 16
                        120 -> 222
                        121 -> 12
                        122 -> 20
                        123 -> 24
                        124 -> 82
                        125 -> 51
                        126 -> 0
                        127 -> 21
                        128 -> 193
                        129 -> 109
                        130 -> 149
                        131 -> 243
                        132 -> 128
                        133 -> 57
                        134 -> 188
                        135 -> 111
                        136 -> 34
                        137 -> 98
                        138 -> 250
                        139 -> 177
                        140 -> 124
                        141 -> 164
                        142 -> 94
                        143 -> 13
                        144 -> 45
                        145 -> 214
                        146 -> 226
                        147 -> 73
                        148 -> 39
                        149 -> 195
                        150 -> 165
                        151 -> 133
                        152 -> 11
                        153 -> 158
                        154 -> 121
                        155 -> 167
                        156 -> 99
                        157 -> 47
                        158 -> 49
                        159 -> 242
                        160 -> 104
                        161 -> 106
                        162 -> 89
                        163 -> 155
                        164 -> 212
                        165 -> 135
                        166 -> 238
                        167 -> 112
                        168 -> 224
                        169 -> 22
                        170 -> 25
                        171 -> 213
                        172 -> 152
                        173 -> 68
                        174 -> 122
                        175 -> 52
                        176 -> 64
                        177 -> 187
                        178 -> 48
                        179 -> 8
                        180 -> 35
                        181 -> 153
                        182 -> 31
                        183 -> 86
                        184 -> 150
                        185 -> 96
                        186 -> 27
                        187 -> 129
                        188 -> 171
                        189 -> 254
                        190 -> 14
                        191 -> 202
                        192 -> 200
                        193 -> 157
                        194 -> 190
                        195 -> 131
                        196 -> 166
                        197 -> 80
                        198 -> 91
                        199 -> 248
                        200 -> 186
                        201 -> 141
                        202 -> 63
                        203 -> 233
                        204 -> 15
                        205 -> 41
                        206 -> 43
                        207 -> 127
                        208 -> 205
                        209 -> 130
                        210 -> 140
                        211 -> 36
                        212 -> 174
                        213 -> 58
                        214 -> 231
                        215 -> 44
                        216 -> 251
                        217 -> 75
                        218 -> 209
                        219 -> 29
                        220 -> 194
                        221 -> 211
                        222 -> 18
                        223 -> 92
                        224 -> 235
                        225 -> 32
                        226 -> 28
                        227 -> 30
                        228 -> 9
                        229 -> 126
                        230 -> 108
                        231 -> 169
                        232 -> 90
                        233 -> 216
                        234 -> 26
                        235 -> 197
                        236 -> 81
                        237 -> 161
                        238 -> 132
                        239 -> 170
                        240 -> 160
                        241 -> 50
                        242 -> 245
                        243 -> 201
                        244 -> 189
                        245 -> 123
                        246 -> 146
                        247 -> 61
                        248 -> 10
                        249 -> 79
                        250 -> 23
                        251 -> 1
                        252 -> 253
                        253 -> 6
                        254 -> 239
                        else -> 206
                    }
                    // xorA and encodedLength are combined once: their low byte seeds the key for
                    // even positions, and the next byte seeds the key for odd positions.
                    val mixed = xorA xor encodedLength
                    // The subtraction can go below zero, and adding 256 wraps it back into a byte.
                    // For example, a low byte of 10 and a key of 30 give -20, which becomes 236.
                    var keyA = (mixed and 0xff) - key
                    if (keyA < 0) {
                        keyA += 256
                    }
                    // The mask and the shift isolate bits 8 to 15, giving 0 to 255 before the same
                    // key is taken away. With a second byte of 200 and a key of 30, keyB starts at
                    // 170.
                    var keyB = ((mixed and 0xffff) ushr 8) - key
                    if (keyB < 0) {
                        keyB += 256
                    }
                    // Position 0 is decoded too, even though its low byte already chose the key.
                    // Even and odd positions run as two interleaved streams, each with its own
                    // changing key.
                    for (i in encodedChars.indices) {
                        // Only the low eight bits of a character are changed by the XOR, because
                        // both keys stay within 0 to 255.
                        if (i % 2 == 0) {
                            encodedChars[i] = (encodedChars[i].code xor keyA).toChar()
                            // At this point encodedChars[i] already holds the decoded character,
                            // so the next even key depends on the text just produced. The shifts
                            // rotate the 8-bit key right by three, and the mask keeps it in range.
                            // For example, keyA 1 becomes 32, and XOR with 'A' (65) gives 97.
                            keyA = (((keyA ushr 3) or (keyA shl 5)) xor encodedChars[i].code) and 0xff
                        } else {
                            encodedChars[i] = (encodedChars[i].code xor keyB).toChar()
                            // Same step for the odd stream. Because each key depends on every
                            // earlier character of its own stream, positions must be decoded in
                            // order from index 0.
                            keyB = (((keyB ushr 3) or (keyB shl 5)) xor encodedChars[i].code) and 0xff
                        }
                    }
                    // Interning makes equal decoded strings share one pooled instance, and storing
                    // the text in the slot means later calls skip the loop entirely.
                    decodedStrings[index] = String(encodedChars).intern()
                }
                // Returns the slot, which the branch above filled if it was still null on entry.
                return decodedStrings[index]!!
            }

            // Each call site below is linked once through the bootstrap method and kept in its cell
            @Suppress("UNCHECKED_CAST")
            private fun stringArraySite56(first: Long, second: Long): Array<String> {
                // Cell 56 belongs only to this site. A null cell means the site has not been
                // linked yet, so linking happens on the first call.
                var linked: Linkage? = Linkage.cells.get(56)
                if (linked == null) {
                    try {
                        // Builds the call site from the shared bootstrap handle, this class's
                        // lookup, the one-character name shown and the type that takes two longs
                        // and returns a String array. Linkage.keep stores it in cell 56 and
                        // returns the entry that is then used.
                        linked = Linkage.keep(
                            56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        // A LinkageError is not thrown here. It is handed to Linkage.keep in place
                        // of a call site, so it is recorded under cell 56, and what get() does
                        // with it on the next line depends on Linkage.
                        linked = Linkage.keep(56, null, error)
                    }
                }
                // The try covers only the invocation. Failures during linking were already
                // recorded by the catch above.
                try {
                    // invokeExact requires the call to match the site's type exactly, here two
                    // longs in and a String array out. Any other shape makes it throw
                    // WrongMethodTypeException.
                    return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
                } catch (thrown: Throwable) {
                    // Any Throwable from the target, checked or not, is routed through
                    // Linkage.pass, and whatever that returns is what the caller sees thrown.
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * Every site helper calls this while it links. The first call finds the handle and
             * stores it in cell 57, and later calls reuse the stored entry.
             */
            private fun bootstrapHandle(): MethodHandle {
                var linked: Linkage? = Linkage.cells.get(57)
                if (linked == null) {
                    try {
                        // findStatic looks up a static method on EncryptedStrings under the name
                        // shown, with exactly the bootstrap shape built by bootstrapType. Any
                        // difference in name or parameters makes the lookup fail.
                        linked = Linkage.keep(
                            57, MethodHandles.lookup().findStatic(EncryptedStrings::class.java, "a", bootstrapType()), null
                        )
                    } catch (error: ReflectiveOperationException) {
                        // A missing or inaccessible method raises a ReflectiveOperationException,
                        // which Linkage.failure wraps before it is stored in cell 57. A
                        // LinkageError is stored as it is on the next branch.
                        linked = Linkage.keep(57, null, Linkage.failure(error))
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(57, null, error)
                    }
                }
                // The cast expects the cell to yield a MethodHandle. Whether a stored failure is
                // rethrown here instead is up to Linkage.get.
                return linked!!.get() as MethodHandle
            }

            /**
             * The parameter list follows the standard invokedynamic bootstrap form: a Lookup, the
             * site's name and its MethodType, returning a CallSite.
             */
            private fun bootstrapType(): MethodType {
                val parameters = arrayOf<Class<*>>(
                    MethodHandles.Lookup::class.java,
                    String::class.java,
                    MethodType::class.java
                )
                // The return type CallSite must match the target method's declared return type, or
                // findStatic in bootstrapHandle fails.
                return MethodType.methodType(CallSite::class.java, parameters)
            }

            /**
             * Shared by sites 56, 60 and 63. Kotlin's Long::class.java is the primitive long
             * class, so these sites take two primitive longs.
             */
            private fun stringArraySiteType(): MethodType {
                val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
                // Array<String>::class.java is the String[] class, which is the exact return type
                // that invokeExact in those helpers must match.
                return MethodType.methodType(Array<String>::class.java, parameters)
            }

            /**
             * Same pattern as site 56, using cell 58 and three arguments. It returns the
             * IllegalStateException instead of throwing it, so the caller decides whether to
             * throw.
             */
            private fun exceptionSite58(value: Any?, first: Long, second: Long): IllegalStateException {
                var linked: Linkage? = Linkage.cells.get(58)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(58, null, error)
                    }
                }
                try {
                    // The first argument is typed Any, so any object or null can be passed. The
                    // two longs and the exception return must match exceptionSiteType exactly.
                    return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * Shared by sites 58, 59, 61 and 62: an Object and two longs in, an
             * IllegalStateException out.
             */
            private fun exceptionSiteType(): MethodType {
                val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
                return MethodType.methodType(IllegalStateException::class.java, parameters)
            }

            /**
             * Identical to site 58 except for cell 59. Each cell is linked on its own, so a
             * failure recorded here does not affect the other sites.
             */
            private fun exceptionSite59(value: Any?, first: Long, second: Long): IllegalStateException {
                var linked: Linkage? = Linkage.cells.get(59)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(59, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * Same pattern as site 56, but stored in cell 60, so it gets its own call site even
             * though the name and type are the same.
             */
            @Suppress("UNCHECKED_CAST")
            private fun stringArraySite60(first: Long, second: Long): Array<String> {
                var linked: Linkage? = Linkage.cells.get(60)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(60, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * Exception site kept in cell 61. It follows the same link-once-then-invoke sequence
             * as site 58.
             */
            private fun exceptionSite61(value: Any?, first: Long, second: Long): IllegalStateException {
                var linked: Linkage? = Linkage.cells.get(61)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(61, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * Exception site kept in cell 62, linked and invoked in the same way as sites 58, 59
             * and 61.
             */
            private fun exceptionSite62(value: Any?, first: Long, second: Long): IllegalStateException {
                var linked: Linkage? = Linkage.cells.get(62)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(62, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }

            /**
             * String-array site kept in cell 63, the last cell used here. It links through
             * bootstrapHandle like the others, so cell 57 is filled first if it is still empty.
             */
            @Suppress("UNCHECKED_CAST")
            private fun stringArraySite63(first: Long, second: Long): Array<String> {
                var linked: Linkage? = Linkage.cells.get(63)
                if (linked == null) {
                    try {
                        linked = Linkage.keep(
                            63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = Linkage.keep(63, null, error)
                    }
                }
                try {
                    // As with sites 56 and 60, the two longs go straight to the linked target, and
                    // its result is cast to a String array.
                    return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
                } catch (thrown: Throwable) {
                    throw Linkage.pass(thrown)
                }
            }
        }
    }
}
