package com.jetbrains.thinclient.startup.certificates

import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1String
import java.security.cert.X509Certificate

/** Values the host puts in its certificate's extensions. */
object CertificateExtensions {
  /** The text of the extension [oid] of [certificate]; a certificate without it, or with no text in it, fails. */
  fun readExtension(certificate: X509Certificate, oid: String): String {
    val encoded = certificate.getExtensionValue(oid) ?: throw IllegalArgumentException("certificate has no extension $oid")
    val value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(encoded).octets)
    return (value as? ASN1String)?.string ?: throw IllegalArgumentException("extension $oid holds no text")
  }
}
