package com.jetbrains.codeWithMe.identity

/** Who a connected guest is: its install and, when signed in, the account subject. */
data class CwmClientIdentity(val installInstanceId: String, val userSubject: String?)
