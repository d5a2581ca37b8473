/*
 * Serializable value holding one connection's name, two URIs, capabilities, tags, and optional
 * credentials, token, port and client options.
 */
package com.jetbrains.codeWithMe.session

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input; capabilities, tags and both URIs have
 * none and must be present, the URIs going through UriSerializer.
 */
@Serializable
data class ConnectionConfig(
    val name: String,
    val description: String? = null,
    @Serializable(with = UriSerializer::class)
    val uri: URI,
    @Serializable(with = UriSerializer::class)
    val publicUri: URI,
    val credentials: Credentials? = null,
    val capabilities: Set<Capability>,
    val accessToken: String? = null,
    val tags: List<Tag>,
    val port: Int? = null,
    val options: ClientOptions? = null,
) {
    companion object {
    }
}
