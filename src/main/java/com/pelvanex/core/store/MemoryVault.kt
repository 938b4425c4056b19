/*
 * Holds the snapshot in a field; read returns the same instance last written or given at
 * construction.
 */
package com.pelvanex.core.store

/** Store ในหน่วยความจำ */
class MemoryVault(initial: VaultSnapshot = VaultSnapshot()) : AccountVault {
    private var current: VaultSnapshot = initial

    override fun read(): VaultSnapshot = current
    override fun write(snapshot: VaultSnapshot) {
        current = snapshot
    }
}
