/*
 * Decides whether the user holds a usable license for any product code that LicenseData reports.
 * hasActiveLicense only checks that LicensingFacade has a confirmation stamp for some code.
 * isSignatureValid looks at each stamp's prefix and checks it one of three ways: a license key
 * checked by LicenseKey, a signed payload checked against a certificate chain plus a time window,
 * or an expiry time accepted only in EAP builds. Prefixes, key material and the time limit come
 * from lookupConstant through ReflectionIndex. The registry key comes from a string table that is
 * unpacked once and then decoded on demand and cached by decodeString.
 */
package com.intellij.cwm.licensing

import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LicensingFacade
import com.jetbrains.codeWithMe.license.CertificateVerifier
import com.jetbrains.codeWithMe.license.LicenseKey
import com.jetbrains.codeWithMe.model.ReflectionIndex
import java.lang.reflect.InvocationTargetException
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.util.Base64
import java.util.Date

/**
 * The only state that changes after initialization is the decodedStrings cache, which decodeString
 * fills slot by slot.
 */
object LicenseVerifier {
    // Per-position masks applied while unpacking the string table
    private val segmentMasks = intArrayOf(116, 126, 1, 117, 10, 105, 119)

    // Selects the decoding offset from the first character of an encoded string
    private val decodingOffsets = intArrayOf(
        3, 43, 250, 247, 159, 89, 80, 164, 206, 220,
        241, 76, 91, 187, 5, 122, 231, 125, 182, 234,
        88, 117, 15, 243, 222, 24, 248, 240, 197, 235,
        38, 69, 216, 95, 208, 10, 132, 244, 239, 60,
        171, 14, 223, 194, 152, 251, 163, 57, 118, 161,
        6, 166, 165, 104, 42, 32, 167, 61, 233, 175,
        105, 62, 71, 246, 191, 4, 230, 83, 229, 139,
        183, 156, 205, 129, 107, 203, 249, 78, 185, 148,
        103, 59, 137, 172, 86, 115, 217, 224, 84, 123,
        1, 92, 128, 130, 209, 77, 68, 210, 253, 145,
        41, 237, 25, 126, 169, 121, 99, 158, 35, 50,
        12, 90, 255, 135, 242, 146, 127, 19, 87, 21,
        37, 199, 46, 22, 23, 134, 160, 44, 49, 180,
        8, 195, 30, 211, 27, 144, 29, 153, 67, 179,
        112, 39, 26, 63, 181, 221, 0, 213, 178, 236,
        238, 13, 111, 55, 70, 162, 198, 97, 219, 252,
        201, 31, 226, 7, 202, 225, 143, 116, 212, 20,
        53, 101, 150, 75, 157, 18, 228, 168, 93, 177,
        154, 52, 2, 94, 66, 149, 9, 138, 151, 47,
        33, 85, 79, 65, 102, 140, 45, 124, 28, 51,
        188, 16, 110, 11, 17, 227, 196, 64, 82, 186,
        190, 74, 73, 81, 56, 142, 48, 189, 174, 204,
        133, 108, 100, 136, 58, 176, 119, 131, 232, 155,
        207, 109, 184, 98, 141, 173, 214, 193, 192, 245,
        114, 120, 147, 254, 200, 36, 72, 54, 106, 113,
        96, 218, 34, 40, 170, 215
    )

    /**
     * This is filled during object initialization, so unpackStrings has finished before any
     * decodeString call reads it.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Both tables have nine slots, so a computed index of 9 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private val decodedStrings = arrayOfNulls<String>(9)

    /**
     * The arguments are fixed, so every call after the first returns the cached key string.
     */
    fun isRegistryFlagSet(): Boolean {
        return Registry.`is`(decodeString(-963495570 - -24986, -963495570 - -(-27554).toChar().code, 78495785757129L.toInt()))
    }

    /**
     * The order of this list sets the order in which isSignatureValid tries the codes.
     */
    fun getLicenseEntries(): List<String> {
        return LicenseData.getProductCodes()
    }

    fun hasActiveLicense(): Boolean {
        val entries = getLicenseEntries()
        // any stops at the first code whose stamp is non-null and gives false for an empty list.
        // Only the presence of a stamp is checked, not its contents.
        return entries.any { code ->
            val facade = LicensingFacade.getInstance()
            facade?.getConfirmationStamp(code) != null
        }
    }

    /**
     * Returns true as soon as one code's stamp passes. Each code's check runs in runCatching, so
     * any exception, such as a failed cast, bad Base64 or a NumberFormatException, counts as a
     * failure for that code only.
     */
    fun isSignatureValid(): Boolean {
        // Each of the six keys below is this seed XOR a fixed value, and lookupConstant receives
        // both, so changing the seed changes every lookup.
        val licensingKey: Long = 129189726491714
        val algorithmKey = 0x5d7181ef7c40L xor licensingKey
        val certificateAlgorithmKey = 0x1c10b0d72bbL xor licensingKey
        val delimiterKey = 0x707166dde984L xor licensingKey
        val prefixKey = 0x5e215568db14L xor licensingKey
        val patternKey = 0x5263233a83dL xor licensingKey
        val separatorKey = 0x17dad5100d8bL xor licensingKey

        for (i in getLicenseEntries()) {
            val isValid = runCatching {
                val facade = LicensingFacade.getInstance() ?: return@runCatching false

                val confirmationStamp = facade.getConfirmationStamp(i) ?: return@runCatching false

                // Stamp carrying a license key
                val keyPrefix = lookupConstant(-7598308714048049601L, licensingKey, algorithmKey) as String
                if (confirmationStamp.startsWith(keyPrefix)) {
                    val licenseKey = confirmationStamp.substring(keyPrefix.length)
                    // The stamp is accepted unless LicenseKey reports it rejected for this product
                    // code.
                    return@runCatching !LicenseKey(licenseKey).isRejected(i)
                }

                // Stamp carrying a signed payload with its certificate chain
                val prefix = lookupConstant(-7598159678067739150L, licensingKey, certificateAlgorithmKey) as String
                if (confirmationStamp.startsWith(prefix)) {
                    val payload = confirmationStamp.substring(prefix.length)
                    val parts = payload.split("")

                    val decoder = Base64.getDecoder()
                    // Fields are read by position, so a payload with fewer than six parts throws
                    // IndexOutOfBoundsException, which becomes false.
                    val code = parts[0]
                    val timestamp = parts[1].toLong()
                    val licenseId = parts[2]
                    val version = parts[3]
                    val signatureB64 = parts[4]
                    val validityB64 = parts[5]

                    val signatureBytes = decoder.decode(signatureB64.toByteArray(StandardCharsets.UTF_8))
                    val validityBytes = decoder.decode(validityB64.toByteArray(StandardCharsets.UTF_8))
                    // Every part from index 6 onward is treated as one Base64 certificate of the
                    // chain.
                    val certificateBytes = parts.subList(6, parts.size).map {
                        decoder.decode(it.toByteArray(StandardCharsets.UTF_8))
                    }

                    // The version field names the JCA signature algorithm, and an unknown name
                    // throws NoSuchAlgorithmException.
                    val algorithm = Signature.getInstance(version)

                    val requiredKeys =
                        listOf((lookupConstant(-7596945259557916031L, licensingKey, delimiterKey) as String).toByteArray(StandardCharsets.UTF_8),
                            (lookupConstant(-7596735893347442853L, licensingKey, prefixKey) as String).toByteArray(StandardCharsets.UTF_8))

                    val algorithmParts = CertificateVerifier(requiredKeys)

                    // The certificate returned by the verified chain supplies the public key used
                    // to check the signature below.
                    val params = algorithmParts.verify(
                        validityBytes,
                        certificateBytes,
                        true
                    )

                    val body = params.certificate

                    algorithm.initVerify(body)
                    // The signed bytes are the timestamp's decimal text followed by the license
                    // id.
                    algorithm.update((timestamp.toString() + "" + licenseId).toByteArray(StandardCharsets.UTF_8))
                    val verification = algorithm.verify(signatureBytes)

                    if (!verification) return@runCatching false

                    // The signed timestamp must lie within the allowed distance from now
                    return@runCatching if (licenseId == code) {
                        Math.abs(System.currentTimeMillis() - timestamp) <
                            (lookupConstant(-7597435008415450586L, licensingKey, patternKey) as Long)
                    } else {
                        false
                    }
                }

                // Stamp carrying an expiry time, accepted only in EAP builds
                val expiryPrefix = lookupConstant(-7597522093015639885L, licensingKey, separatorKey) as String
                // Non-EAP builds never reach the expiry check, even when the prefix matches.
                if (confirmationStamp.startsWith(expiryPrefix) && ApplicationInfoImpl.getShadowInstance().isEAP) {
                    val expiry = confirmationStamp.substring(expiryPrefix.length)
                    // The remainder is read as epoch milliseconds, and the stamp is valid only
                    // while the current time is before it.
                    return@runCatching Date().before(Date(expiry.toLong()))
                }

                // No known prefix matched.
                false
            }
            if (isValid.getOrElse { false }) return true
        }

        return false
    }

    // Resolves an encoded constant through the reflective method table
    private fun lookupConstant(methodId: Long, seed: Long, key: Long): Any? {
        // ReflectionIndex picks a static method from the id and seed and builds its arguments from
        // the key. InvocationTargetException is unwrapped so callers see the method's own
        // exception.
        val method = ReflectionIndex.method(methodId, seed)
        try {
            return method.invoke(null, *ReflectionIndex.arguments(key))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    // Splits the packed blocks into segments; each following segment's length is the char before it
    private fun unpackStrings(): Array<String?> {
        val result = arrayOfNulls<String>(9)
        var count = 0
        for ((packed, firstLength, key) in listOf(Triple("", 24, 31), Triple("", 11, 102))) {
            // The first segment's length comes from the Triple. Each later length is the code of
            // the character that follows the previous segment, and that character is skipped. With
            // a first length of 24, characters 0..23 form the first segment, packed[24] gives the
            // next length, and the next segment starts at 25.
            var length = firstLength
            var index = -1
            while (true) {
                index++
                result[count++] = unmaskSegment(packed.substring(index, index + length), key)
                index += length
                if (index >= packed.length) break
                length = packed[index].code
            }
        }
        return result
    }

    private fun unmaskSegment(segment: String, key: Int): String {
        val chars = segment.toCharArray()
        for (j in chars.indices) {
            // The masks repeat every seven characters. At j = 8 the mask is segmentMasks[1] = 126,
            // so with key 31 the character is XORed with 97.
            chars[j] = (chars[j].code xor (key xor segmentMasks[j % 7])).toChar()
        }
        return String(chars).intern()
    }

    private fun decodeString(id: Int, seed: Int, key: Int): String {
        // Only the low 16 bits of id XOR key XOR the constant are kept as the index.
        val index = (id xor key xor 0xffffb2c1.toInt()) and 0xffff
        decodedStrings[index]?.let { return it }
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded character's low byte selects the offset subtracted from both starting
        // keys.
        val offset = decodingOffsets[chars[0].code and 0xff]
        val mixed = seed xor key
        // Subtraction can go negative, so 256 is added back. A low byte of 10 with offset 43 gives
        // -33, which becomes 223.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
            evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
            oddKey += 256
        }
        for (j in chars.indices) {
            if (j % 2 == 0) {
                chars[j] = (chars[j].code xor evenKey).toChar()
                // The key is rotated right by three within eight bits and then XORed with the
                // character just decoded. Each character therefore depends on the previously
                // decoded character of the same parity.
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
            } else {
                chars[j] = (chars[j].code xor oddKey).toChar()
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
            }
        }
        val decoded = String(chars).intern()
        decodedStrings[index] = decoded
        return decoded
    }
}
