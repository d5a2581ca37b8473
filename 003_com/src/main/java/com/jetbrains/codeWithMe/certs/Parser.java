package com.jetbrains.codeWithMe.certs;

import java.security.cert.CertPath;
import java.security.cert.X509Certificate;

/**
 * What {@link PkixCertPathValidator#buildCertPath} returns: the parsed leaf certificate and the validated path.
 * It also holds the control-flow flag the validator reads; nothing sets it, so every path takes its plain branch.
 */
public final class Parser {
    private static boolean enabled;

    private final X509Certificate certificate;
    private final CertPath path;

    public Parser(X509Certificate certificate, CertPath path) {
        this.certificate = certificate;
        this.path = path;
    }

    static boolean isEnabled() { return enabled; }
}
