package com.jetbrains.account.hashing;

/** A sign-in provider of the account service's configuration (its id, name and pages are read through the hidden member access). */
public final class OAuthProviderConfig {
}
