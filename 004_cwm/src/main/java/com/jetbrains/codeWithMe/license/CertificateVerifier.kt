package com.jetbrains.codeWithMe.license

import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/** The signing certificate of a licence stamp, once its chain checks out. */
class VerifiedCertificate(val certificate: X509Certificate)

/** Checks a licence stamp's certificate chain against the root keys it must end in. */
class CertificateVerifier(private val requiredKeys: List<ByteArray>) {
  /**
   * [certificates] run from the signing certificate to the root; each must be signed by the next, the root's
   * public key must be one of the required keys, and with [checkValidity] each must be valid now. [validity]
   * is the signing certificate's own encoding, which must match the first of the chain.
   */
  fun verify(validity: ByteArray, certificates: List<ByteArray>, checkValidity: Boolean): VerifiedCertificate {
    val factory = CertificateFactory.getInstance("X.509")
    val chain = certificates.map { factory.generateCertificate(it.inputStream()) as X509Certificate }
    require(chain.isNotEmpty()) { "no certificate" }
    require(chain.first().encoded.contentEquals(validity)) { "the signing certificate is not the first of the chain" }
    chain.zipWithNext().forEach { (certificate, issuer) -> certificate.verify(issuer.publicKey) }
    require(requiredKeys.any { it.contentEquals(chain.last().publicKey.encoded) }) { "the chain ends in an unknown root" }
    if (checkValidity) chain.forEach { it.checkValidity() }
    return VerifiedCertificate(chain.first())
  }
}
