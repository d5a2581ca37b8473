package com.jetbrains.codeWithMe.certs;

/** A certificate chain that {@link PkixCertPathValidator} refuses, or could not check (with the cause). */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
