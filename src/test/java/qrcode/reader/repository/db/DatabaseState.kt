package qrcode.reader.repository.db

/** The database singleton outlives a test's application: each test starts from none. */
object DatabaseState {
    fun reset() {
        QRCodeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
            (get(null) as QRCodeDatabase?)?.close()
            set(null, null)
        }
    }
}
