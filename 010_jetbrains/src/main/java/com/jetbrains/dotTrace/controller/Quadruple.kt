/*
 * Holds three values of covariant types in a data class whose toString, hashCode and equals are
 * written by hand. toString places each component between separators that decryptString decodes
 * from a string table unpacked in the companion's init block and caches per slot. hashCode and
 * equals first call a call site for an array, and whether that array is null picks between a full,
 * null-tolerant path and a shorter one. Each call site, and the bootstrap handle behind them, is
 * linked once into its own Linkage cell, and every later call reuses whatever value or error that
 * cell holds.
 */
package com.jetbrains.dotTrace.controller

import com.jetbrains.dotTrace.DotTraceBundle
import com.jetbrains.dotTrace.EncryptedStrings
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

data class Quadruple<out A, out B, out C>(val first: A, val second: B, val third: C) {
    override fun toString(): String {
        val l = 102528097075342L
        // The two separators come from decryptString slots chosen by the given keys; l.toInt()
        // keeps only the low 32 bits of the long, and the same value is passed as keyB to both
        // calls.
        return "${this.first}${decryptString(1362210510 + 5027, -1362210510 - -2832, l.toInt())}${this.second}${decryptString(
            1362210510 + 5026, 1362210510 + 17113, l.toInt())}${this.third}"
    }

    /**
     * Uses the usual 31-multiplier combination, so component hashes 1, 2 and 3 give (1 * 31 + 2) *
     * 31 + 3 = 1026; on the null-tolerant branch a null component counts as 0.
     */
    override fun hashCode(): Int {
        val l = 47784531161231L
        val companions = linkCompanions3(8074266342067375626L, l)
        // with a linked array the null checks are skipped
        return if (companions != null)
            (this.first!!.hashCode() * 31 + this.second!!.hashCode()) * 31 + this.third!!.hashCode()
        else
            ((this.first?.hashCode() ?: 0) * 31 + (this.second?.hashCode() ?: 0)) * 31 + (this.third?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        val l = 29899169015382L
        val companions = linkCompanions10(2798070389145196755L, l)
        // o starts as this and is replaced by other only on the checking path, after the identity
        // test and before the type test.
        var o: Any? = this
        // with a linked array the identity and type checks are skipped
        if (companions == null) {
            if (o === other) return true
            o = other
            if (o !is Quadruple<*, *, *>) return false
        }
        val quadruple = o as Quadruple<*, *, *>
        // An IllegalStateException from the first component's equals is passed through two linked
        // calls with the same seeds, and the exception returned by the second is what escapes; any
        // other exception type propagates unchanged.
        var areEqual = try {
            this.first == quadruple.first
        } catch (e: IllegalStateException) {
            val wrapped = try {
                // The exception returned by linkIllegalState15 is thrown and caught straight away,
                // so wrapped holds that result and not the original e.
                throw linkIllegalState15(e, 2808135807643327733L, l)
            } catch (e2: IllegalStateException) {
                e2
            }
            throw linkIllegalState16(wrapped, 2808135807643327733L, l)
        }
        // with a linked array only the first components are compared
        if (companions != null) return areEqual
        // The remaining components are compared in order and only while every earlier one matched,
        // so a mismatch in second means third's equals is never called.
        if (!areEqual) return false
        areEqual = this.second == quadruple.second
        if (!areEqual) return false
        areEqual = this.third == quadruple.third
        return areEqual
    }

    companion object {
        private inline fun identityState(e: IllegalStateException): IllegalStateException =
            e

        /**
         * Holds the two entries unpacked in init; decryptString reads them by slot and never
         * changes them.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache of decoded results with the same two slots as encodedStrings; a slot stays null
         * until decryptString first fills it.
         */
        private val decodedStrings: Array<String?>

        // the first character of an encoded string selects the key offset
        private val substitution = intArrayOf(
            142, 15, 244, 173, 169, 212, 179, 225, 93, 23,
            231, 127, 250, 249, 235, 9, 49, 18, 224, 98,
            175, 106, 111, 146, 152, 147, 237, 218, 158, 36,
            246, 25, 56, 71, 102, 148, 226, 162, 217, 83,
            191, 167, 80, 172, 196, 214, 68, 7, 232, 245,
            128, 238, 19, 50, 79, 151, 101, 48, 41, 140,
            105, 65, 45, 5, 248, 228, 69, 120, 180, 185,
            184, 234, 123, 46, 177, 209, 204, 32, 189, 143,
            247, 236, 67, 208, 116, 183, 223, 211, 137, 178,
            160, 59, 10, 205, 194, 186, 92, 89, 55, 129,
            135, 103, 125, 197, 13, 16, 252, 163, 200, 40,
            47, 2, 94, 99, 110, 227, 190, 134, 20, 3,
            31, 187, 198, 54, 199, 132, 35, 112, 6, 17,
            165, 182, 242, 76, 192, 201, 88, 118, 39, 117,
            82, 8, 222, 100, 78, 121, 149, 91, 113, 44,
            104, 0, 28, 170, 42, 22, 126, 24, 215, 171,
            174, 207, 27, 72, 164, 153, 73, 240, 14, 114,
            138, 251, 74, 81, 115, 139, 122, 206, 57, 84,
            26, 61, 124, 119, 87, 166, 95, 108, 77, 63,
            136, 70, 221, 241, 216, 203, 107, 159, 210, 60,
            1, 38, 168, 141, 90, 130, 133, 161, 21, 34,
            131, 52, 254, 220, 239, 37, 243, 193, 64, 181,
            176, 43, 157, 30, 12, 29, 156, 4, 188, 195,
            145, 144, 53, 96, 154, 51, 75, 213, 58, 66,
            229, 219, 150, 253, 202, 85, 97, 230, 33, 109,
            255, 11, 233, 155, 62, 86
        )

        // unpacks the length-prefixed string table
        init {
            // Room for two strings: the first segment has a fixed length of 2, and each later
            // segment length is read from the character just before that segment.
            val strings = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val packedLength = packed.length
            var segmentLength = 2
            var index = -1
            while (true) {
                // Steps past the length character; starting from -1 the first segment begins at
                // index 0.
                index++
                val chars = packed.substring(index, index + segmentLength).toCharArray()
                var position = 0
                do {
                    // The seven keys repeat by position and are each XORed with 19 before use, so
                    // position 8 takes key 57 and XORs its character with 19 xor 57 = 42.
                    val key = when (position % 7) {
                        0 -> 43
                        1 -> 57
                        2 -> 5
                        3 -> 95
                        4 -> 91
                        5 -> 1
                        else -> 21
                    }
                    chars[position] = (chars[position].code xor (19 xor key)).toChar()
                    position++
                } while (position < chars.size)
                strings[count++] = String(chars).intern()
                // Moves index onto the next segment's length character, and the loop ends once
                // that index reaches the end of packed.
                index += segmentLength
                if (index >= packedLength) break
                segmentLength = packed[index].code
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(2)
        }

        // decodes and caches the string in the slot selected by the keys
        private fun decryptString(index: Int, keyA: Int, keyB: Int): String? {
            // Only the low 16 bits are kept, and the result must be 0 or 1 to fit the two-entry
            // arrays.
            val slot = (index xor keyB xor 0xffff82ff.toInt()) and 0xffff
            // Decoding happens only on the first request for a slot; later calls return the cached
            // interned string.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The substitution table has 256 entries and the index is masked to the low byte,
                // so any first character selects a valid offset.
                val offset = substitution[chars[0].code and 0xff]
                val mixed = keyA xor keyB
                // Both starting keys are wrapped into 0..255; for example, a low byte of 10 with
                // an offset of 20 gives -10, which becomes 246.
                var even = (mixed and 0xff) - offset
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xffff) ushr 8) - offset
                if (odd < 0) {
                    odd += 256
                }
                // Even and odd positions use separate running keys; after each character its key
                // is rotated right by 3 within 8 bits and mixed with the decoded character, so 11
                // rotates to 97 before the XOR.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]
        }

        /**
         * Type (long, long) returning an array; it must match invokeExact in the companion link
         * methods exactly and is checked against the call site's target in site.
         */
        private fun companionsType(): MethodType {
            val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(Array<DotTraceBundle.Companion>::class.java, parameters)
        }

        /**
         * Type (Object, long, long) returning IllegalStateException, used by both illegal-state
         * call sites.
         */
        private fun illegalStateType(): MethodType {
            val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(IllegalStateException::class.java, parameters)
        }

        /**
         * The standard invokedynamic bootstrap shape: lookup, name and requested type in, CallSite
         * out.
         */
        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        /**
         * Cell 1 caches the static bootstrap method on EncryptedStrings; a reflective failure is
         * turned into a LinkageError by failure and stored, so get rethrows that same error on
         * every later call.
         */
        private fun bootstrapHandle(): MethodHandle {
            var linked: Linkage? = Linkage.cells.get(1)
            if (linked == null) {
                linked = try {
                    Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings::class.java, "", bootstrapType()), null)
                } catch (error: ReflectiveOperationException) {
                    Linkage.keep(1, null, Linkage.failure(error))
                } catch (error: LinkageError) {
                    Linkage.keep(1, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        /**
         * Cell 4 holds this call site; a LinkageError from linking is stored there and rethrown by
         * get on each call.
         */
        private fun linkCompanions3(seedA: Long, seedB: Long): Array<DotTraceBundle.Companion>? {
            var linked: Linkage? = Linkage.cells.get(4)
            if (linked == null) {
                linked = try {
                    Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", companionsType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(4, null, error)
                }
            }
            try {
                // invokeExact needs the static argument and return types to match companionsType
                // exactly, and the cast supplies that return type.
                return (linked.get() as CallSite).target.invokeExact(seedA, seedB) as Array<DotTraceBundle.Companion>?
            } catch (thrown: Throwable) {
                // pass rethrows the throwable unchanged; its RuntimeException return type only
                // lets the call stand after throw.
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same as linkCompanions3 but cached in cell 11, so each caller links its own call site.
         */
        private fun linkCompanions10(seedA: Long, seedB: Long): Array<DotTraceBundle.Companion>? {
            var linked: Linkage? = Linkage.cells.get(11)
            if (linked == null) {
                linked = try {
                    Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", companionsType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(11, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(seedA, seedB) as Array<DotTraceBundle.Companion>?
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Links through cell 16 with illegalStateType and returns the exception produced by the
         * call site's target.
         */
        private fun linkIllegalState15(value: Any?, seedA: Long, seedB: Long): IllegalStateException {
            var linked: Linkage? = Linkage.cells.get(16)
            if (linked == null) {
                linked = try {
                    Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", illegalStateType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(16, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, seedA, seedB) as IllegalStateException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same shape as linkIllegalState15, cached in cell 17.
         */
        private fun linkIllegalState16(value: Any?, seedA: Long, seedB: Long): IllegalStateException {
            var linked: Linkage? = Linkage.cells.get(17)
            if (linked == null) {
                linked = try {
                    Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", illegalStateType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(17, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, seedA, seedB) as IllegalStateException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }
    }

    /**
     * Pairs a linked value with the LinkageError raised while linking it; at most one of them is
     * expected to be set.
     */
    private class Linkage(value: Any?, error: LinkageError?) {
        private val value: Any?
        private val error: LinkageError?

        init {
            this.value = value
            this.error = error
        }

        /**
         * A stored error wins: it is thrown on every call instead of returning the value.
         */
        fun get(): Any? {
            this.error?.let {
                throw it
            }
            return this.value
        }

        companion object {
            val cells: AtomicReferenceArray<Linkage> =
                AtomicReferenceArray<Linkage>(22)

            /**
             * compareAndSet installs the new Linkage only if the cell is still empty, and the cell
             * is read back, so concurrent callers all end up using the first one stored.
             */
            fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
                val site = Linkage(value, error)
                this.cells.compareAndSet(cell, null, site)
                return this.cells.get(cell)
            }

            /**
             * Calls the bootstrap with lookup, name and type, and accepts the result only if it is
             * a CallSite whose target type equals args[2], the requested type.
             */
            fun site(bootstrap: MethodHandle, vararg args: Any?): Any =
                runCatching {
                    val candidate: Any? = bootstrap.invokeWithArguments(*args)
                    if (candidate is CallSite) {
                        if (candidate.target.type() != args[2]) {
                            throw WrongMethodTypeException()
                        }
                        candidate
                    } else {
                        throw ClassCastException()
                    }
                }.getOrElse { error ->
                    throw error as? Error ?: BootstrapMethodError(error)
                }

            fun constant(bootstrap: MethodHandle, vararg args: Any?): Any? =
                runCatching {
                    if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) === MethodHandles.Lookup::class.java) {
                        val ret = MethodHandles.identity(args[2] as Class<*>)
                        val result: Any? = ret.invoke(bootstrap.invokeWithArguments(*args))
                        result
                    } else {
                        throw BootstrapMethodError()
                    }
                }.getOrElse { error ->
                    throw error as? Error ?: BootstrapMethodError(error)
                }

            /**
             * A LinkageError cause is returned directly; otherwise the exception maps to a
             * matching error, for example NoSuchMethodException to NoSuchMethodError, and any
             * other type to IncompatibleClassChangeError.
             */
            fun failure(error: ReflectiveOperationException): LinkageError {
                if (error.cause is LinkageError) {
                    return error.cause as LinkageError
                } else {
                    var result: LinkageError = IncompatibleClassChangeError(error.message)
                    if (error is IllegalAccessException) {
                        result = IllegalAccessError(error.message)
                    }
                    if (error is NoSuchMethodException) {
                        result = NoSuchMethodError(error.message)
                    }
                    if (error is NoSuchFieldException) {
                        result = NoSuchFieldError(error.message)
                    }
                    // The new error's cause is the original exception's cause, or the exception
                    // itself when it has none.
                    result.initCause(if (error.cause == null) error else error.cause)
                    return result
                }
            }

            fun pass(error: Throwable): RuntimeException {
                throw error
            }
        }
    }
}
