package com.jetbrains.codeWithMe.certs;

import java.security.Provider;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorSpi;

/** A path validator made of a given implementation and provider (CertPathValidator's own constructor is protected). */
final class CertPathValidatorAdapter extends CertPathValidator {
    /** {@code owner} is the validator that makes this one (the call hands it first). */
    CertPathValidatorAdapter(PkixCertPathValidator owner, CertPathValidatorSpi spi, Provider provider, String algorithm) {
        super(spi, provider, algorithm);
    }
}
