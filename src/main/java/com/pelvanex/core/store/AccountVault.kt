package com.pelvanex.core.store

/** Reads and writes the [VaultSnapshot]. */
interface AccountVault {
    /**
     * Both calls carry the whole snapshot, with no per-row read or write.
     */
    fun read(): VaultSnapshot
    fun write(snapshot: VaultSnapshot)
}
