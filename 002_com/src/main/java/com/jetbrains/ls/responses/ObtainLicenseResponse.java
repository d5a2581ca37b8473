package com.jetbrains.ls.responses;

/** The licence server's answer to a licence request (checked through the hidden member access). */
public final class ObtainLicenseResponse extends AbstractResponse {
}
