package com.jetbrains.codeWithMe.certs;

import java.security.Provider;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;

/** A certificate store made of a given implementation and provider (CertStore's own constructor is protected). */
final class CertStoreAdapter extends CertStore {
    /** {@code owner} is the validator that makes the store (the call hands it first). */
    CertStoreAdapter(PkixCertPathValidator owner, CertStoreSpi spi, Provider provider, String type,
                     CertStoreParameters parameters) {
        super(spi, provider, type, parameters);
    }
}
