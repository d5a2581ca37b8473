package com.jetbrains.certificates;

import java.security.cert.CertPathValidatorException;

/** A certificate path with a revoked certificate. */
public class RevokedCertificateException extends CertPathValidatorException {
    public RevokedCertificateException(CertificatePathValidator validator, String message) {
        super(message);
    }
}
