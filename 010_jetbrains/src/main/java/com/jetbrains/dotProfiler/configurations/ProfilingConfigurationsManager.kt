/*
 * Keeps track of which profiling configuration applies to the IDE's currently selected run
 * configuration, and exposes the result as reactive properties. Run-manager events set
 * currentRunConfiguration. From it the manager resolves an OS-and-runtime value through
 * RunConfigurationToOsAndRuntimeCacheService and then asks the protocol host for that runtime's
 * configuration list and active id. ProtocolListener refreshes the same two values when the
 * protocol model changes, and selectedConfigurationView combines them into the view that
 * runProfiling passes to the profiler launch. The companion objects and CallSiteLinkage hold
 * helpers that decode cached strings and link method-handle call sites once per cell of one shared
 * atomic array.
 */
package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.dotProfiler.createDotProfilerData
import com.jetbrains.dotProfiler.getActiveConfiguration
import com.jetbrains.dotProfiler.getAllConfigurations
import com.jetbrains.dotProfiler.notSupported
import com.jetbrains.dotProfiler.runProfiling
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.dotTrace.EncryptedStrings
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.compose
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.ExecutorType
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.protocol
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.SwingUtilities

/**
 * This is a project-level service, so there is one instance per project. Its subscriptions in init
 * are bound to serviceLifetime, which comes from LifetimedService.
 */
@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager(private val project: Project) : LifetimedService() {

  companion object {
    /**
     * Creates the service on the first call if it does not exist yet. Listeners that must not
     * create it use tryGetInstance instead.
     */
    fun getInstance(project: Project) = project.service<ProfilingConfigurationsManager>()
    fun tryGetInstance(project: Project): ProfilingConfigurationsManager? {
      // Returns null until something has created the service, so callers skip their update rather
      // than create the manager as a side effect.
      return project.getServiceIfCreated(ProfilingConfigurationsManager::class.java)
    }

    /**
     * These are parallel arrays indexed by slot. decodedStrings holds the decoded text and
     * stays null for a slot until it is first requested.
     */
    private lateinit var encodedStrings: Array<String>
    /**
     * Both arrays are lateinit and must be filled before decryptString first runs; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var decodedStrings: Array<String?>

        // Decodes the stored string in the slot picked by index and second, then caches it.
        private fun decryptString(index: Int, first: Int, second: Int): String? {
            // Mixes index and second with a fixed constant and keeps the low 16 bits, so slot is
            // always 0..65535 and must be below both arrays' length. The first argument plays no
            // part in choosing the slot.
            val slot = (index xor second xor 0xffffad87.toInt()) and 0xffff

            // Decoding runs only on the first request for a slot; every later call returns the
            // cached string.
            if (decodedStrings[slot] == null) {
                // toCharArray returns a new array, so decoding it in place leaves encodedStrings
                // unchanged.
                val data = encodedStrings[slot].toCharArray()
                // The low byte of the first encoded char picks a key from this fixed table, so
                // each entry needs at least one char. The key only sets the two start values
                // below, and the first char is itself decoded by the loop.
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
                // Start value for even positions: the low byte of first xor second minus the key,
                // wrapped back into 0..255 below. For example, a low byte of 16 with a key of 35
                // gives -19, which becomes 237.
                var n = ((first xor second) and 0xff) - key
                // Start value for odd positions, derived the same way from the second byte of
                // first xor second.
                var n_hi_inv = (((first xor second) and 0xffff) ushr 8) - key
                // One add of 256 is enough, because both operands lie in 0..255 and the difference
                // is therefore at least -255.
                if (n < 0) {
                    n += 256
                }
                if (n_hi_inv < 0) {
                    n_hi_inv += 256
                }
                // Even and odd positions keep separate running keys, and each key is updated from
                // the char it has just decoded. Every char therefore depends on all earlier
                // decoded chars of the same parity, so the loop must run in order from index 0.
                for (i in data.indices) {
                    if (i % 2 == 0) {
                        // Only the low eight bits of the char change, since n stays in 0..255.
                        data[i] = (data[i].code xor n).toChar()
                        // Rotates n left by 5 within eight bits, XORs in the decoded char and
                        // masks the result to a byte. For example, n = 1 rotates to 32, and with a
                        // decoded char code of 65 the next n is 97.
                        n = (((n shl 5) or (n ushr 3)) xor data[i].code) and 0xff
                    } else {
                        // Same step as for even positions, using the odd positions' own running
                        // key.
                        data[i] = (data[i].code xor n_hi_inv).toChar()
                        n_hi_inv = (((n_hi_inv shl 5) or (n_hi_inv ushr 3)) xor data[i].code) and 0xff
                    }
                }
                // Interning makes equal decoded strings share one instance; the slot then stays
                // filled for the rest of the run.
                decodedStrings[slot] = String(data).intern()
            }

            // Not null at this point, because the branch above fills the slot before this read.
            return decodedStrings[slot]
        }

        // Call site linked once through the bootstrap handle and cached in cell 0.
        private fun linkStrings(first: Long, second: Long): Array<String> {
            // Cell 0 belongs to this call site alone. The first caller links it, and every later
            // call reuses whatever entry was kept there.
            var linked = CallSiteLinkage.cells.get(0)
            if (linked == null) {
                // site runs the bootstrap handle with a lookup, a name and the expected type; keep
                // stores the result only if the cell is still empty.
                linked = try {
                    CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringsType()), null)
                } catch (error: LinkageError) {
                    // The error is stored in place of a call site, so linking cell 0 is never
                    // retried afterwards.
                    CallSiteLinkage.keep(0, null, error)
                }
            }

            // invokeExact needs the call's argument and result types to match stringsType exactly,
            // (long, long) to String[]. Changing the parameter types or the cast makes the call
            // fail with WrongMethodTypeException.
            try {
                @Suppress("UNCHECKED_CAST")
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            } catch (thrown: Throwable) {
                // pass rethrows the original throwable unchanged; the throw keyword only satisfies
                // the compiler.
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Finds the static bootstrap method of EncryptedStrings and caches it in cell 1, where
         * every call site of this companion shares it.
         */
        private fun bootstrapHandle(): MethodHandle {
            var linked = CallSiteLinkage.cells.get(1)
            if (linked == null) {
                linked = try {
                    // findStatic resolves the method by name and by the exact type from
                    // bootstrapType; a missing or mismatched method raises a
                    // ReflectiveOperationException.
                    CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings::class.java, "bootstrap", bootstrapType()), null)
                } catch (error: ReflectiveOperationException) {
                    // failure turns reflective exceptions into the matching LinkageError, so get
                    // can rethrow them in the same way as linkage errors.
                    CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(1, null, error)
                }
            }
            // If the lookup failed, this throws the kept error on this call and on every later
            // one.
            return linked.get() as MethodHandle
        }

        /**
         * The shape a bootstrap method must have: a lookup, a name and a requested type go in, and
         * a CallSite comes out.
         */
        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>>(
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        /**
         * Type for call sites that take two longs and return a string array.
         */
        private fun stringsType(): MethodType {
            val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
            return MethodType.methodType(Array<String>::class.java, parameters)
        }

        /**
         * Type for call sites that take an object and two longs and return nothing.
         */
        private fun voidType(): MethodType {
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
            return MethodType.methodType(Void.TYPE, parameters)
        }

        /**
         * Type for call sites that take an object and two longs and return an
         * IllegalStateException.
         */
        private fun exceptionType(): MethodType {
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
            return MethodType.methodType(IllegalStateException::class.java, parameters)
        }

        /**
         * Uses the same link-once pattern as linkStrings, kept in cell 3, with the
         * exception-returning type.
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
                // The arguments (Any, Long, Long) and the cast must stay exactly as in
                // exceptionType for invokeExact to accept the call.
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Uses the same pattern in cell 2 with the void type; the target produces no result to
         * return.
         */
        private fun linkVoid(value: Any, first: Long, second: Long) {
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
         * Cell 4 gives this call site its own CallSite, even though its type equals the one linked
         * in cell 0.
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
         * Same as linkException but kept in cell 5, so this site is linked, and can fail,
         * independently.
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
         * Same exception-returning pattern with its own cell 6.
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
         * Same exception-returning pattern with its own cell 7.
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
         * Same exception-returning pattern with its own cell 8.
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
                throw CallSiteLinkage.pass(thrown)
            }
        }
  }

  /**
   * Derived in init from the configuration list and the active id. It is null whenever the list is
   * null or empty or the active id is null.
   */
  private val selectedConfigurationView: IPropertyView<ConfigurationView?>

  /**
   * Starts as notSupported and becomes null only when no run configuration is selected. The update
   * methods treat null as nothing to query, and any other value, notSupported included, as a
   * runtime to ask the host about.
   */
  private val runConfigurationOsAndRuntime: IProperty<OsAndRuntime?> = Property(OsAndRuntime.notSupported)

  /**
   * Set by MyRunManagerListener; each new value here re-resolves the runtime and the configuration
   * list.
   */
  val currentRunConfiguration = Property<RunnerAndConfigurationSettings?>(null)

  /**
   * Every configuration the host reports for the current runtime, or null when there is no
   * runtime.
   */
  private val activeRuntimeConfigurationsNullable = Property<List<ConfigurationView>?>(null)
  /**
   * The id the host reports as active for the current runtime, or null when there is none.
   */
  private val activeOsAndRuntimeProfileConfiguration = Property<ConfigurationId?>(null)

  init {

    // Cache of the OS and runtime for each run configuration. Its updates map reports changes that
    // may affect the selected run configuration.
    val runConfigToOsAndRuntime = RunConfigurationToOsAndRuntimeCacheService.getInstance(project)

    runConfigToOsAndRuntime.updates.advise(serviceLifetime) { event ->
      onOsAndRuntimeCacheChanged(event)
      // onOsAndRuntimeCacheChanged runs first, so the active id is looked up for the runtime it
      // has just stored.
      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        updateActiveRuntimeProfileConfiguration(DotProfilingConfigurationsHost.getInstance(project))
      }
    }

    currentRunConfiguration.advise(serviceLifetime) { settings ->

      settings ?: run {
        // With no selection, the id, the list and the runtime are all cleared, which makes
        // selectedConfigurationView null.
        activeOsAndRuntimeProfileConfiguration.value = null
        activeRuntimeConfigurationsNullable.value = null
        runConfigurationOsAndRuntime.value = null

        // Stops here so the host is never queried without a run configuration.
        return@advise
      }

      // The runtime must be stored first, because updateConfigurationsNullable reads
      // runConfigurationOsAndRuntime.value.
      updateRunConfigurationOsAndRuntime(runConfigToOsAndRuntime, settings)
      // The active id is not touched here; ProtocolListener's subscription to
      // runConfigurationOsAndRuntime refreshes it when the runtime changes.
      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        updateConfigurationsNullable(DotProfilingConfigurationsHost.getInstance(project))
      }
    }

    // The selected view is the active configuration's entry in the list of all configurations, or its fallback
    selectedConfigurationView = activeRuntimeConfigurationsNullable.compose(activeOsAndRuntimeProfileConfiguration) { list, configurationId ->
      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        // compose recomputes the view whenever either the list or the active id changes, so a
        // change to either input re-runs the selection.
        selectConfigurationView(list, configurationId)
      }
    }
  }


  /**
   * A read-only view: callers can observe the selection but cannot set it.
   */
  fun getSelectedConfigurationView() = selectedConfigurationView
  /**
   * Exposes the mutable runtime property itself, so callers can set it as well as observe it.
   */
  fun getRunConfigurationOsAndRuntime() = runConfigurationOsAndRuntime
  /**
   * Starts a profiling run for the configuration currently selected in RunManager. It does nothing
   * if no configuration is selected or profilingType is null.
   */
  fun runProfiling(dataContext: DataContext, profilingType: ExecutorType?) {
    val selectedConfiguration = RunManager.getInstance(project).selectedConfiguration ?: return
    // Arguments are evaluated left to right, so a null profilingType returns before checkNotNull
    // runs. Once that check passes, a null selected view throws IllegalStateException.
    selectedConfiguration.runProfiling(dataContext,
                                       profilingType ?: return,
                                       selectedConfiguration.createDotProfilerData(project, checkNotNull(selectedConfigurationView.value)))
  }


  /**
   * Stores the host's active id for the current runtime, or null when no runtime is set.
   */
  private fun updateActiveRuntimeProfileConfiguration(host: DotProfilingConfigurationsHost) {
    runConfigurationOsAndRuntime.value
      ?.let {
        activeOsAndRuntimeProfileConfiguration.value = host.getActiveConfiguration(it)
        // Leaves the function here, skipping the reset to null below.
        return
      }

    activeOsAndRuntimeProfileConfiguration.value = null
  }

  /**
   * Stores every configuration the host knows for the current runtime, or null when no runtime is
   * set.
   */
  private fun updateConfigurationsNullable(host: DotProfilingConfigurationsHost) {
    runConfigurationOsAndRuntime.value
      ?.let {
        activeRuntimeConfigurationsNullable.value = host.getAllConfigurations(it)
        return
      }

    activeRuntimeConfigurationsNullable.value = null
  }

  // Updates the runtime when the cached entry of the currently selected run configuration changes.
  private fun onOsAndRuntimeCacheChanged(event: IViewableMap.Event<RunConfiguration, OsAndRuntime>) {
    // Only the selected run configuration's entry matters. With nothing selected the right side is
    // null, so every event is ignored.
    if (event.key == currentRunConfiguration.value?.configuration) {
      // A removed entry has no new value and becomes notSupported rather than null, so the host is
      // still queried for it.
      runConfigurationOsAndRuntime.set(event.newValueOpt ?: OsAndRuntime.notSupported)
    }
  }

  // Resolves the runtime of a newly selected run configuration, falling back to "not supported".
  private fun updateRunConfigurationOsAndRuntime(
    runConfigToOsAndRuntime: RunConfigurationToOsAndRuntimeCacheService,
    settings: RunnerAndConfigurationSettings?,
  ) {
    // A null result from the cache lookup also becomes notSupported.
    runConfigurationOsAndRuntime.set(
      settings?.configuration?.let { runConfigToOsAndRuntime.get(it) } ?: OsAndRuntime.notSupported
    )
  }

  // Picks the requested configuration, else the first available one, else the first one;
  // when the pick differs from the requested id, the active configuration is updated later on the EDT.
  private fun selectConfigurationView(
    list: List<ConfigurationView>?,
    configurationId: ConfigurationId?,
  ): ConfigurationView? {
    // A null id or a null or empty list gives no view. Otherwise the entry matching the id wins;
    // if there is none, the first available entry is used, else the first entry, which exists
    // because the list is non-empty. For example, with A unavailable, B available and id C, the
    // pick is B.
    val view = if (configurationId == null || list.isNullOrEmpty()) null
    else list.firstOrNull { it.id == configurationId }
      ?: list.firstOrNull { it.isAvailable }
      ?: list.first()

    // A fallback pick, or a null pick for a non-null id, is written back as the active
    // configuration. When both are null, nothing is queued.
    if (view?.id != configurationId) {
      // The write-back is deferred to the event dispatch thread, outside the compose computation
      // that is running now.
      SwingUtilities.invokeLater {
        project.solution.dotProfilingConfigurationsHost
          .setActiveProfileConfigurationForCurrentRuntime(project, view?.id)
      }
    }
    return view
  }

  // Keeps the project's manager in sync with the configuration trees of the protocol model.
  class ProtocolListener : SolutionExtListener<DotProfilingConfigurationsHost> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: DotProfilingConfigurationsHost) {
      // Creates the manager if needed, unlike MyRunManagerListener, which only updates a manager
      // that already exists.
      val service =  session.project.service<ProfilingConfigurationsManager>()

      // Every subscription here ends with the extension's lifetime. A new tree of all
      // configurations refreshes the list.
      model.allConfigurationsTree.advise(lifetime) {
        service.updateConfigurationsNullable(model)
      }

      // A runtime change refreshes both the list and the active id, through two separate
      // subscriptions.
      service.runConfigurationOsAndRuntime.advise(lifetime) {
        service.updateConfigurationsNullable(model)
      }

      service.runConfigurationOsAndRuntime.advise(lifetime) {
        service.updateActiveRuntimeProfileConfiguration(model)
      }

      // A change in the host's tree of active configurations refreshes the active id.
      model.activeConfigurationsTree.advise(lifetime) {
        service.updateActiveRuntimeProfileConfiguration(model)
      }
    }
  }

  // Keeps the manager's current run configuration in sync with the run manager's selection.
  class MyRunManagerListener(val project: Project) : RunManagerListener {

    override fun stateLoaded(runManager: RunManager, isFirstLoadState: Boolean) {
      // Events for the default project are ignored.
      if (project.isDefault) return
      // Applied asynchronously on the protocol scheduler and bound to the project's lifetime. If
      // the manager has not been created yet, the selection is dropped.
      project.lifetime.launch(project.protocol.scheduler) {
        tryGetInstance(project)
          ?.currentRunConfiguration
          ?.set(runManager.selectedConfiguration)
      }
    }

    /**
     * Same as stateLoaded, but uses the newly selected settings, which may be null.
     */
    override fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) {
      if (project.isDefault) return
      project.lifetime.launch(project.protocol.scheduler) {
        tryGetInstance(project)
          ?.currentRunConfiguration
          ?.set(settings)
      }
    }

    /**
     * The changed settings are written to currentRunConfiguration, which re-resolves their runtime
     * and configuration list.
     */
    override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {
      if (project.isDefault) return
      project.lifetime.launch(project.protocol.scheduler) {
        val manager = ProfilingConfigurationsManager.tryGetInstance(project)
        // Without an existing manager, the change is dropped.
        if (manager == null) return@launch
        // Clear first so the change is reported even for the same settings
        manager.currentRunConfiguration.set(null)
        manager.currentRunConfiguration.set(settings)
      }
    }

      companion object {
          private lateinit var encodedStrings: Array<String>
          private lateinit var decodedStrings: Array<String?>

          /**
           * Returns its argument unchanged.
           */
          private fun identity(throwable: IllegalStateException): IllegalStateException {
              return throwable
          }

          // Decodes the string selected by the keys on first use and caches it
          private fun decodeString(
              indexA: Int,
              xorA: Int,
              encodedLength: Int
          ): String {
              // Uses the same slot scheme as decryptString with its own constant: the result is
              // masked to 0..65535, and xorA plays no part in choosing the slot.
              val index: Int = (indexA xor encodedLength xor 0xffff9660.toInt()) and 0xffff
              // The slot is decoded only once; later calls read the cache.
              if (decodedStrings[index] == null) {
                  val encodedChars: CharArray = encodedStrings[index].toCharArray()
                  // The low byte of the first char picks the key from this companion's own table,
                  // which is separate from the table in the outer companion.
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
                  // Both start keys come from the two low bytes of xorA xor encodedLength, each
                  // reduced by the key and wrapped into 0..255. For example, 200 minus 241 gives
                  // -41, which wraps to 215.
                  val mixed = xorA xor encodedLength
                  var keyA = (mixed and 0xff) - key
                  if (keyA < 0) {
                      keyA += 256
                  }
                  var keyB = ((mixed and 0xffff) ushr 8) - key
                  if (keyB < 0) {
                      keyB += 256
                  }
                  // Same two-track decoding as decryptString. The rotation is written as (ushr 3)
                  // or (shl 5), which is the same left rotation by 5 within a byte.
                  for (i in encodedChars.indices) {
                      if (i % 2 == 0) {
                          encodedChars[i] = (encodedChars[i].code xor keyA).toChar()
                          keyA = (((keyA ushr 3) or (keyA shl 5)) xor encodedChars[i].code) and 0xff
                      } else {
                          encodedChars[i] = (encodedChars[i].code xor keyB).toChar()
                          keyB = (((keyB ushr 3) or (keyB shl 5)) xor encodedChars[i].code) and 0xff
                      }
                  }
                  // Interned so equal decoded strings share one instance; the slot stays filled
                  // afterwards.
                  decodedStrings[index] = String(encodedChars).intern()
              }
              // The !! cannot fail here, because the branch above fills the slot.
              return decodedStrings[index]!!
          }

          // Each call site below is linked once through the bootstrap method and kept in its cell
          @Suppress("UNCHECKED_CAST")
          private fun stringArraySite56(first: Long, second: Long): Array<String> {
              // Cell 56 belongs to this call site. This companion uses cells 56..65, apart from
              // the outer companion's 0..8, and all of them lie within CallSiteLinkage's 73 cells.
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(56)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(56, null, error)
                  }
              }
              try {
                  // The call type must equal stringArraySiteType exactly, (long, long) to
                  // String[], or invokeExact throws WrongMethodTypeException.
                  return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
              } catch (thrown: Throwable) {
                  // Every Throwable from linking or the target goes through CallSiteLinkage.pass before
                  // it is rethrown.
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          private fun bootstrapHandle(): MethodHandle {
              // Cell 57 caches the bootstrap handle shared by every call site of this companion.
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(57)
              if (linked == null) {
                  try {
                      // This looks up the static method "bootstrap" on EncryptedStrings with the shape
                      // given by bootstrapType.
                      linked = CallSiteLinkage.keep(
                          57, MethodHandles.lookup().findStatic(EncryptedStrings::class.java, "bootstrap", bootstrapType()), null
                      )
                  } catch (error: ReflectiveOperationException) {
                      // A reflective failure, such as a missing or inaccessible method, is
                      // converted by CallSiteLinkage.failure before it is kept. A LinkageError is kept
                      // as it is.
                      linked = CallSiteLinkage.keep(57, null, CallSiteLinkage.failure(error))
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(57, null, error)
                  }
              }
              // If the lookup failed, every call throws the kept error here.
              return linked!!.get() as MethodHandle
          }

          /**
           * Same shape as the outer companion's bootstrapType.
           */
          private fun bootstrapType(): MethodType {
              val parameters = arrayOf<Class<*>>(
                  MethodHandles.Lookup::class.java,
                  String::class.java,
                  MethodType::class.java
              )
              return MethodType.methodType(CallSite::class.java, parameters)
          }

          /**
           * Type (long, long) to String[] for the string-array call sites.
           */
          private fun stringArraySiteType(): MethodType {
              val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
              return MethodType.methodType(Array<String>::class.java, parameters)
          }

          /**
           * Cell 58 uses the same link-once pattern with the exception-returning type.
           */
          private fun exceptionSite58(value: Any?, first: Long, second: Long): IllegalStateException {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(58)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(58, null, error)
                  }
              }
              try {
                  // The call type still matches exceptionSiteType, because Any? and Any both
                  // appear as Object in a method type.
                  return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          /**
           * Type (Object, long, long) to IllegalStateException for the exception-returning call
           * sites.
           */
          private fun exceptionSiteType(): MethodType {
              val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
              return MethodType.methodType(IllegalStateException::class.java, parameters)
          }

          /**
           * Same exception-returning pattern with its own cell 59.
           */
          private fun exceptionSite59(value: Any?, first: Long, second: Long): IllegalStateException {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(59)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(59, null, error)
                  }
              }
              try {
                  return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          /**
           * String-array call site kept in cell 60, linked separately from the one in cell 56.
           */
          @Suppress("UNCHECKED_CAST")
          private fun stringArraySite60(first: Long, second: Long): Array<String> {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(60)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(60, null, error)
                  }
              }
              try {
                  return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          /**
           * Same exception-returning pattern with its own cell 61.
           */
          private fun exceptionSite61(value: Any?, first: Long, second: Long): IllegalStateException {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(61)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(61, null, error)
                  }
              }
              try {
                  return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          /**
           * Same exception-returning pattern with its own cell 62.
           */
          private fun exceptionSite62(value: Any?, first: Long, second: Long): IllegalStateException {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(62)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(62, null, error)
                  }
              }
              try {
                  return (linked!!.get() as CallSite).target.invokeExact(value, first, second) as IllegalStateException
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

          /**
           * String-array call site kept in cell 63.
           */
          @Suppress("UNCHECKED_CAST")
          private fun stringArraySite63(first: Long, second: Long): Array<String> {
              var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(63)
              if (linked == null) {
                  try {
                      linked = CallSiteLinkage.keep(
                          63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", stringArraySiteType()),
                          null
                      )
                  } catch (error: LinkageError) {
                      linked = CallSiteLinkage.keep(63, null, error)
                  }
              }
              try {
                  return (linked!!.get() as CallSite).target.invokeExact(first, second) as Array<String>
              } catch (thrown: Throwable) {
                  throw CallSiteLinkage.pass(thrown)
              }
          }

            /**
             * Same exception-returning pattern with its own cell 64.
             */
            private fun illegalStateFromCell64(receiver: Any?, first: Long, second: Long): IllegalStateException {
                var linked = CallSiteLinkage.cells.get(64)
                if (linked == null) {
                    try {
                        linked = CallSiteLinkage.keep(
                            64,
                            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = CallSiteLinkage.keep(64, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(receiver, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }

            /**
             * Same exception-returning pattern with its own cell 65.
             */
            private fun illegalStateFromCell65(receiver: Any?, first: Long, second: Long): IllegalStateException {
                var linked = CallSiteLinkage.cells.get(65)
                if (linked == null) {
                    try {
                        linked = CallSiteLinkage.keep(
                            65,
                            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", exceptionSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = CallSiteLinkage.keep(65, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(receiver, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }
    }
  }

    // Linked call sites cached per cell; a failed link keeps its error and rethrows it on each use.
    private class CallSiteLinkage private constructor(
        private val value: Any?,
        private val error: LinkageError?
    ) {
        /**
         * Returns the stored value, which callers cast to CallSite or MethodHandle depending on
         * the cell.
         */
        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            /**
             * A fixed set of 73 cells shared by every helper in this file; a cell number of 73 or
             * more throws IndexOutOfBoundsException.
             */
            val cells = AtomicReferenceArray<CallSiteLinkage?>(73)

            /**
             * compareAndSet installs the entry only while the cell is empty, and the cell is then
             * read back. Racing callers therefore all get the first stored entry, and a losing
             * caller's value or error is discarded.
             */
            fun keep(cell: Int, value: Any?, error: LinkageError?) =
                cells.compareAndSet(cell, null, CallSiteLinkage(value, error)).let { cells.get(cell)!! }

            /**
             * Runs the bootstrap with the lookup, name and type, then checks the result before
             * returning it.
             */
            fun site(bootstrap: MethodHandle?, vararg arguments: Any?): Any? {
                try {
                    // A null bootstrap throws NullPointerException here, which is wrapped in
                    // BootstrapMethodError below.
                    val made = bootstrap!!.invokeWithArguments(*arguments)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    // arguments[2] is the requested type; the site's target must have exactly that
                    // type, or the later invokeExact call would not match it.
                    if (made.target.type() != arguments[2]) {
                        throw WrongMethodTypeException()
                    }
                    return made
                } catch (error: Error) {
                    // Errors pass through unchanged. Everything else, including the
                    // ClassCastException and WrongMethodTypeException thrown above, is wrapped in
                    // BootstrapMethodError, which is a LinkageError the callers catch and keep.
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            /**
             * Like site, but for a constant: it requires at least two parameters with Lookup
             * first, then converts the bootstrap's result to the class in arguments[2].
             */
            fun constant(bootstrap: MethodHandle?, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap!!.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                    ) {
                        throw BootstrapMethodError()
                    }
                    // identity(Class).invoke applies a cast or unboxing to that class, so a result
                    // of the wrong type throws and is wrapped in BootstrapMethodError.
                    return MethodHandles.identity(arguments[2] as Class<*>)
                        .invoke(bootstrap.invokeWithArguments(*arguments))
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun failure(thrown: ReflectiveOperationException): LinkageError {
                // A reflective exception that already wraps a LinkageError yields that error
                // directly.
                if (thrown.cause is LinkageError) {
                    return thrown.cause as LinkageError
                }
                // This is the default mapping; the checks below replace it for access, method and
                // field failures. For example, NoSuchMethodException becomes NoSuchMethodError
                // with the same message.
                var error: LinkageError = IncompatibleClassChangeError(thrown.message)
                if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
                if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
                if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
                // The new error's cause is the original's cause when it has one, and otherwise the
                // original itself.
                error.initCause(thrown.cause ?: thrown)
                return error
            }

            /**
             * Never returns: it rethrows [thrown] as it is (Kotlin declares no checked exceptions),
             * and the return type lets callers write "throw pass(...)".
             */
            fun pass(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }
    }
}
