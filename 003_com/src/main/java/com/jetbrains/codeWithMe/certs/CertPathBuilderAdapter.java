package com.jetbrains.codeWithMe.certs;

import java.security.Provider;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderSpi;

/** A path builder made of a given implementation and provider (CertPathBuilder's own constructor is protected). */
final class CertPathBuilderAdapter extends CertPathBuilder {
    /** {@code owner} is the validator that makes the builder (the call hands it first). */
    CertPathBuilderAdapter(PkixCertPathValidator owner, CertPathBuilderSpi spi, Provider provider, String algorithm) {
        super(spi, provider, algorithm);
    }
}
