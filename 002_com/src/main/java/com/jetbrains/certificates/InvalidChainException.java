package com.jetbrains.certificates;

import java.security.cert.CertPathValidatorException;

/** A certificate path that does not check out (signature, validity time or trust anchor). */
public class InvalidChainException extends CertPathValidatorException {
    public InvalidChainException(CertificatePathValidator validator, String message) {
        super(message);
    }
}
