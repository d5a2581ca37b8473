package com.intellij.ide.account.remote;

/** Where the account facade reads an account's licences from (read through the hidden member access). */
public final class LicenseSource {
}
