/*
 * Converts a VaultSnapshot to and from JSON text, skipping unknown keys on read and writing
 * default values on write.
 */
package com.pelvanex.core.store

import kotlinx.serialization.json.Json

object VaultCodec {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun encode(snapshot: VaultSnapshot): String =
        json.encodeToString(VaultSnapshot.serializer(), snapshot)

    /**
     * Any exception during parsing, such as malformed JSON, yields a default-constructed
     * VaultSnapshot instead of propagating.
     */
    fun decode(raw: String): VaultSnapshot = try {
        json.decodeFromString(VaultSnapshot.serializer(), raw)
    } catch (e: Exception) { VaultSnapshot() }
}
