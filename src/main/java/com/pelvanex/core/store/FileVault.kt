/*
 * Keeps a VaultSnapshot in one file via VaultCodec: read gives an empty snapshot if the file is
 * absent or undecodable, and write stages the encoding in a sibling .tmp file, then moves it over
 * the target.
 */
package com.pelvanex.core.store

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Store ตั้งต้น: เก็บเป็นไฟล์เดียว
 * `AccountVault` อื่นแค่ implement `read/write`
 */
class FileVault(private val file: File) : AccountVault {

    override fun read(): VaultSnapshot {
        if (!file.exists()) return VaultSnapshot()
        return try {
            VaultCodec.decode(file.readText())
        } catch (e: Exception) {
            VaultSnapshot() // ไฟล์เสีย/โครงเก่า → เริ่มสะอาด (กันตาย)
        }
    }

    override fun write(snapshot: VaultSnapshot) {
        val dir = file.absoluteFile.parentFile
        if (!dir.exists()) dir.mkdirs()
        // Same directory keeps the move on one file system; a stale .tmp is simply overwritten.
        val tmp = File(dir, file.name + ".tmp")
        tmp.writeText(VaultCodec.encode(snapshot))
        try {
            Files.move(
                tmp.toPath(),
                file.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (e: Exception) {
            // FS ไม่รองรับ atomic → แทนที่ธรรมดา
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }
}
