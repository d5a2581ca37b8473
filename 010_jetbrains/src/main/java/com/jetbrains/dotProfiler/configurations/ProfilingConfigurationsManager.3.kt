/*
 * A project-level service whose code here sits entirely in its companion: a cached string decoder
 * and a set of lazily linked dynamic call sites. decryptString turns an index into a slot, decodes
 * that slot's stored characters once, then interns and caches the result for later calls. Each
 * link method owns one numbered cell in CallSiteLinkage. On first use it builds a call site from
 * the shared bootstrap handle and stores either the site or the linkage error. Every later call
 * reuses the stored cell and invokes the site's target.
 */
package com.jetbrains.dotProfiler.configurations

import com.intellij.openapi.components.Service
import com.jetbrains.dotTrace.EncryptedStrings
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Project level means the platform keeps one instance of this service for each open project.
 */
@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager : LifetimedService() {
    companion object {
        /**
         * Stored encoded character data, indexed by the slot that decryptString computes, so it
         * must be long enough for every slot a caller can produce.
         */
        private val decodedStrings: Array<String>
        /**
         * Decoded cache parallel to decodedStrings. A null entry means the slot has not been
         * decoded yet, and a non-null entry is returned without further work.
         */
        private val decodedStrings2: Array<String?>

        // Decodes the stored string in the slot picked by index and second, then caches it.
        private fun decryptString(index: Int, first: Int, second: Int): String? {
            // Masking with 0xffff keeps only the low 16 bits, so the slot always lies in 0..65535.
            // If index xor second equals the constant, the slot is 0.
            val slot = (index xor second xor 0xffffad87.toInt()) and 0xffff

            // The check and the store below take no lock, so concurrent first calls may each
            // decode the same data. They then store equal interned strings.
            if (decodedStrings2[slot] == null) {
                // toCharArray returns a fresh array, so the in-place decoding below leaves the
                // stored entry in decodedStrings unchanged. An empty stored string would make
                // data[0] throw.
                val data = decodedStrings[slot].toCharArray()
                // The low byte of the first stored character picks a per-string key from this
                // 256-entry table, with 255 falling to the else branch. The first character is
                // itself decoded by the loop below, since index 0 is even.
                val key = when (data[0].code and 0xff) {
                    0 -> 0x23
                    1 -> 0x7e
                    2 -> 0x70
                    3 -> 0x3b
                    4 -> 0x60
                    5 -> 0xbb
                    6 -> 0x12
                    7 -> 0x78
                    8 -> 0x77
                    9 -> 0xe3
                    10 -> 0x7d
                    11 -> 0xb1
                    12 -> 0xc2
                    13 -> 0x72
                    14 -> 0xcb
                    15 -> 0xcd
                    16 -> 0x5f
                    17 -> 0xb7
                    18 -> 0xe6
                    19 -> 0xd5
                    20 -> 0xc3
                    21 -> 0xa8
                    22 -> 0x08
                    23 -> 0x20
                    24 -> 0xaf
                    25 -> 0xc0
                    26 -> 0x3d
                    27 -> 0xff
                    28 -> 0x36
                    29 -> 0xa6
                    30 -> 0x0d
                    31 -> 0x22
                    32 -> 0x51
                    33 -> 0x1f
                    34 -> 0x10
                    35 -> 0x89
                    36 -> 0x37
                    37 -> 0x47
                    38 -> 0x1e
                    39 -> 0x46
                    40 -> 0x1b
                    41 -> 0xe1
                    42 -> 0x34
                    43 -> 0xcc
                    44 -> 0xf9
                    45 -> 0x49
                    46 -> 0x42
                    47 -> 0x71
                    48 -> 0x43
                    49 -> 0xa5
                    50 -> 0x05
                    51 -> 0xe7
                    52 -> 0x8a
                    53 -> 0xba
                    54 -> 0x68
                    55 -> 0x81
                    56 -> 0x56
                    57 -> 0x44
                    58 -> 0x79
                    59 -> 0x5a
                    60 -> 0x45
                    61 -> 0x0a
                    62 -> 0x5d
                    63 -> 0x18
                    64 -> 0x02
                    65 -> 0xb4
                    66 -> 0xf1
                    67 -> 0x41
                    68 -> 0x8c
                    69 -> 0xb2
                    70 -> 0xb5
                    71 -> 0x27
                    72 -> 0xa2
                    73 -> 0xfe
                    74 -> 0x35
                    75 -> 0xaa
                    76 -> 0x99
                    77 -> 0x55
                    78 -> 0x92
                    79 -> 0x40
                    80 -> 0xcf
                    81 -> 0x63
                    82 -> 0x2b
                    83 -> 0xa9
                    84 -> 0xd9
                    85 -> 0xb3
                    86 -> 0xe5
                    87 -> 0x74
                    88 -> 0x48
                    89 -> 0x14
                    90 -> 0x17
                    91 -> 0xab
                    92 -> 0x21
                    93 -> 0xd3
                    94 -> 0xb8
                    95 -> 0xfa
                    96 -> 0x91
                    97 -> 0xe8
                    98 -> 0xea
                    99 -> 0xd1
                    100 -> 0x6f
                    101 -> 0x11
                    102 -> 0xf7
                    103 -> 0x2a
                    104 -> 0x94
                    105 -> 0xbe
                    106 -> 0x9a
                    107 -> 0x6c
                    108 -> 0x75
                    109 -> 0xc9
                    110 -> 0xbd
                    111 -> 0x33
                    112 -> 0xe4
                    113 -> 0xd4
                    114 -> 0xa1
                    115 -> 0xd8
                    116 -> 0x09
                    117 -> 0x57
                    118 -> 0x5e
                    119 -> 0xbc
                    120 -> 0xdf
                    121 -> 0xd7
                    122 -> 0x5c
                    123 -> 0x69
                    124 -> 0xf3
                    125 -> 0xa4
                    126 -> 0xc8
                    127 -> 0xce
                    128 -> 0xca
                    129 -> 0xed
                    130 -> 0x61
                    131 -> 0x4f
                    132 -> 0xec
                    133 -> 0xef
                    134 -> 0xb0
                    135 -> 0x1c
                    136 -> 0xe9
                    137 -> 0xdb
                    138 -> 0x9e
                    139 -> 0x0e
                    140 -> 0x7c
                    141 -> 0x73
                    142 -> 0xee
                    143 -> 0x90
                    144 -> 0x38
                    145 -> 0x0f
                    146 -> 0x01
                    147 -> 0x9f
                    148 -> 0x85
                    149 -> 0x29
                    150 -> 0x54
                    151 -> 0x3f
                    152 -> 0xf8
                    153 -> 0x2e
                    154 -> 0x06
                    155 -> 0x66
                    156 -> 0x4e
                    157 -> 0x32
                    158 -> 0xf0
                    159 -> 0x5b
                    160 -> 0x9d
                    161 -> 0x3a
                    162 -> 0x1d
                    163 -> 0xfc
                    164 -> 0x95
                    165 -> 0xc7
                    166 -> 0xc6
                    167 -> 0x8f
                    168 -> 0x67
                    169 -> 0xbf
                    170 -> 0x2c
                    171 -> 0x15
                    172 -> 0x8d
                    173 -> 0x4d
                    174 -> 0xd0
                    175 -> 0x6a
                    176 -> 0xfb
                    177 -> 0x4c
                    178 -> 0x0b
                    179 -> 0xdc
                    180 -> 0xdd
                    181 -> 0xeb
                    182 -> 0x26
                    183 -> 0x2d
                    184 -> 0xf6
                    185 -> 0xfd
                    186 -> 0x19
                    187 -> 0x25
                    188 -> 0x98
                    189 -> 0xf5
                    190 -> 0x7b
                    191 -> 0x80
                    192 -> 0xf4
                    193 -> 0x65
                    194 -> 0x39
                    195 -> 0x83
                    196 -> 0x16
                    197 -> 0x13
                    198 -> 0x2f
                    199 -> 0xc1
                    200 -> 0xe0
                    201 -> 0x03
                    202 -> 0x9c
                    203 -> 0x88
                    204 -> 0x7f
                    205 -> 0x82
                    206 -> 0xae
                    207 -> 0x96
                    208 -> 0xac
                    209 -> 0x04
                    210 -> 0x3c
                    211 -> 0x4b
                    212 -> 0x53
                    213 -> 0xad
                    214 -> 0x9b
                    215 -> 0x6e
                    216 -> 0x97
                    217 -> 0x31
                    218 -> 0xb9
                    219 -> 0xd2
                    220 -> 0xde
                    221 -> 0xe2
                    222 -> 0x62
                    223 -> 0x24
                    224 -> 0x84
                    225 -> 0x6d
                    226 -> 0x30
                    227 -> 0x0c
                    228 -> 0x28
                    229 -> 0x7a
                    230 -> 0x59
                    231 -> 0xc5
                    232 -> 0x6b
                    233 -> 0x8e
                    234 -> 0xda
                    235 -> 0xf2
                    236 -> 0xd6
                    237 -> 0x50
                    238 -> 0xc4
                    239 -> 0x76
                    240 -> 0x07
                    241 -> 0x8b
                    242 -> 0xb6
                    243 -> 0x93
                    244 -> 0x58
                    245 -> 0xa3
                    246 -> 0x64
                    247 -> 0x00
                    248 -> 0x4a
                    249 -> 0x86
                    250 -> 0x3e
                    251 -> 0xa0
                    252 -> 0x52
                    253 -> 0xa7
                    254 -> 0x87
                    else -> 0x1a
                }
                // Two starting bytes come from first xor second: its low byte here and bits 8 to
                // 15 on the next line, each reduced by the key. For example, if first xor second
                // is 0x1234 and the key is 0x23, n is 0x34 - 0x23 = 0x11 and n_hi_inv is 0x12 -
                // 0x23 = -17.
                var n = ((first xor second) and 0xff) - key
                var n_hi_inv = (((first xor second) and 0xffff) ushr 8) - key
                // Adding 256 wraps a negative difference back into 0..255, so the -17 from the
                // example becomes 239.
                if (n < 0) {
                    n += 256
                }
                if (n_hi_inv < 0) {
                    n_hi_inv += 256
                }
                // Even positions use the n stream and odd positions use the n_hi_inv stream.
                // Because both streams stay in 0..255, the xor changes only the low byte of each
                // 16-bit character.
                for (i in data.indices) {
                    if (i % 2 == 0) {
                        data[i] = (data[i].code xor n).toChar()
                        // Shifting left by 5, or-ing with a shift right by 3 and masking with 0xff
                        // rotates the 8-bit value left by five. For n = 0x81: 0x1020 or 0x10 is
                        // 0x1030, masked to 0x30. The result is then mixed with the character just
                        // decoded, so each later key byte depends on the decoded text before it.
                        n = (((n shl 5) or (n ushr 3)) xor data[i].code) and 0xff
                    } else {
                        data[i] = (data[i].code xor n_hi_inv).toChar()
                        n_hi_inv = (((n_hi_inv shl 5) or (n_hi_inv ushr 3)) xor data[i].code) and 0xff
                    }
                }
                // intern makes equal decoded strings share one instance across slots.
                decodedStrings2[slot] = String(data).intern()
            }

            // The value is non-null here, because the branch above has filled the slot if it was
            // empty.
            return decodedStrings2[slot]
        }

        // Call site linked once through the bootstrap handle and cached in cell 0.
        private fun linkStrings(first: Long, second: Long): Array<String> {
            // Cell 0 belongs only to this method. linkStrings1 uses the same method type but keeps
            // its own cell 4, so each method gets a separate call site.
            var linked = CallSiteLinkage.cells.get(0)
            if (linked == null) {
                linked = try {
                    // The site is built from the bootstrap handle, this class's lookup, a fixed
                    // name and the (long, long) -> String[] type from stringsType.
                    CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringsType()), null)
                } catch (error: LinkageError) {
                    // A LinkageError is stored in the cell instead of a site, so the attempt is
                    // not repeated while the cell holds it.
                    CallSiteLinkage.keep(0, null, error)
                }
            }

            try {
                // invokeExact needs the call's argument and return types to match the site's type
                // exactly. The cast to Array<String> supplies the String[] return type that
                // stringsType declares.
                @Suppress("UNCHECKED_CAST")
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            } catch (thrown: Throwable) {
                // Any Throwable from the target, checked or not, goes through
                // CallSiteLinkage.pass, and whatever that returns is thrown.
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Every link method obtains its bootstrap handle here, and cell 1 holds the single lookup
         * result they share.
         */
        private fun bootstrapHandle(): MethodHandle {
            var linked = CallSiteLinkage.cells.get(1)
            if (linked == null) {
                linked = try {
                    // findStatic looks up a static method a on EncryptedStrings whose signature
                    // exactly matches bootstrapType.
                    CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings::class.java, "a", bootstrapType()), null)
                } catch (error: ReflectiveOperationException) {
                    // Reflective failures from findStatic, such as a missing or inaccessible
                    // method, are passed through CallSiteLinkage.failure before being stored.
                    // LinkageErrors are stored as they are.
                    CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(1, null, error)
                }
            }
            // The cast assumes the stored cell yields a MethodHandle whenever this line is
            // reached.
            return linked.get() as MethodHandle
        }

        /**
         * Describes the shape of an invokedynamic bootstrap method: a Lookup, a name and a
         * MethodType in, a CallSite out.
         */
        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>>(
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun stringsType(): MethodType {
            // Long::class.java is the primitive long class, so the site type takes two primitive
            // longs rather than boxed values.
            val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
            return MethodType.methodType(Array<String>::class.java, parameters)
        }

        private fun voidType(): MethodType {
            // Void.TYPE is the primitive void class, so sites of this type return no value.
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
            return MethodType.methodType(Void.TYPE, parameters)
        }

        private fun exceptionType(): MethodType {
            // Uses the same (Object, long, long) parameters as voidType, but the site returns an
            // IllegalStateException.
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
            return MethodType.methodType(IllegalStateException::class.java, parameters)
        }

        /**
         * The exception is returned, not thrown, so the caller decides whether to throw it. Cell 3
         * is reserved for this method.
         */
        private fun linkException(value: Any, first: Long, second: Long): IllegalStateException {
            var linked = CallSiteLinkage.cells.get(3)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(3, null, error)
                }
            }

            try {
                // The value is passed as Object to match the first parameter of exceptionType,
                // which invokeExact requires.
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun linkVoid(value: Any, first: Long, second: Long) {
            // Cell 2 holds the only site that uses voidType.
            var linked = CallSiteLinkage.cells.get(2)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", voidType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(2, null, error)
                }
            }

            try {
                // invoke adapts the void result, which a Kotlin invokeExact call cannot declare
                (linked.get() as CallSite).target.invoke(value, first, second)
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Uses the same type as linkStrings, but it is linked through cell 4 into its own separate
         * call site.
         */
        private fun linkStrings1(first: Long, second: Long): Array<String> {
            var linked = CallSiteLinkage.cells.get(4)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringsType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(4, null, error)
                }
            }

            try {
                @Suppress("UNCHECKED_CAST")
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Cells 5 to 8 each back one of linkException1 to linkException4. All four share
         * exceptionType but keep separate call sites.
         */
        private fun linkException1(value: Any, first: Long, second: Long): IllegalStateException {
            var linked = CallSiteLinkage.cells.get(5)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(5, null, error)
                }
            }

            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Cell 6 is used only by this method. A linkage failure stored there affects no other
         * method.
         */
        private fun linkException2(value: Any, first: Long, second: Long): IllegalStateException {
            var linked = CallSiteLinkage.cells.get(6)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(6, null, error)
                }
            }

            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Cell 7 is used only by this method, and its first successful link is reused on every
         * later call.
         */
        private fun linkException3(value: Any, first: Long, second: Long): IllegalStateException {
            var linked = CallSiteLinkage.cells.get(7)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(7, null, error)
                }
            }

            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Cell 8 is the highest cell index these methods use. Like the others, it returns the
         * exception instead of throwing it.
         */
        private fun linkException4(value: Any, first: Long, second: Long): IllegalStateException {
            var linked = CallSiteLinkage.cells.get(8)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(8, null, error)
                }
            }

            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                // Failures from the target reach the caller only in the form that
                // CallSiteLinkage.pass returns.
                throw CallSiteLinkage.pass(thrown)
            }
        }
    }
}
