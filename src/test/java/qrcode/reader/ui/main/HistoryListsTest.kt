package qrcode.reader.ui.main

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.scan.util.TextFormatUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import qrcode.reader.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.otp.OtpProvider
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.create.CreateQRCodeTxtActivity
import java.io.File

/** Jobs 12-16: the History and My Codes tabs, folders, edit mode and OTP rows. */
@RunWith(AppTestRunner::class)
class HistoryListsTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val db get() = QRCodeDatabase.getInstance(app)
    private val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    @After
    fun tearDown() {
        QRCodeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
            (get(null) as QRCodeDatabase?)?.close()
            set(null, null)
        }
    }

    private fun row(text: String, type: ParsedResultType, time: Long, folderId: Long? = null, folderName: String? = null) =
        HistoryEntity(text = text, format = BarcodeFormat.QR_CODE, display = text, timestamp = time, type = type,
            folderId = folderId, folderName = folderName)

    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Room loads off the main thread: runs the main looper until the list holds [count] rows. */
    private fun rows(rv: RecyclerView, count: Int): List<View> {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (rv.adapter!!.itemCount == count) break
            Thread.sleep(10)
        }
        assertEquals(count, rv.adapter!!.itemCount)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Room refuses the main thread, which Robolectric's test thread is. */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun historyTab(): Pair<MainHistoryFragment, List<View>> {
        io { db.getHistoryDao().insertHistories(listOf(
            row("https://example.com", ParsedResultType.URI, 3000),
            row("hello", ParsedResultType.TEXT, 2000),
            row("otpauth://totp/Example:alice?secret=$secret&issuer=Example", ParsedResultType.URI, 1000))) }
        val fragment = host(MainHistoryFragment())
        return fragment to rows(fragment.requireView().findViewById(R.id.recyclerview), 3)
    }

    @Test
    fun historyShowsRowsAndTheOtpCode() {
        val (_, views) = historyTab()
        val step = System.currentTimeMillis() / 30_000
        val codes = listOf(step, step - 1).map {
            TextFormatUtils.splitIntoHalves(OtpProvider.computePin(OtpProvider.decodeBase32(secret), it, 6))
        }
        assertTrue(views[0].text(R.id.historyTitle).contains("example.com"))
        assertEquals("hello", views[1].text(R.id.historyTitle))
        assertEquals(View.VISIBLE, views[2].findViewById<View>(R.id.tvOtpCode).visibility)
        assertTrue(views[2].text(R.id.tvOtpCode) in codes)
    }

    @Test
    fun editModeDeletesAndExportsOnlyTheSelectedRows() {
        val fragment = historyTab().first
        fragment.requireView().findViewById<View>(R.id.tvEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val selecting = rows(fragment.requireView().findViewById(R.id.recyclerview), 3)
        selecting[0].performClick()
        selecting[1].performClick()
        val sheet = fragment.editDialog!!.dialog!!
        sheet.findViewById<View>(R.id.llExport).performClick()
        val csv = app.externalCacheDir!!.listFiles()!!.filter { it.name.endsWith(".csv") }.maxByOrNull(File::lastModified)!!.readText()
        assertTrue(csv.contains("https://example.com") && csv.contains("hello") && !csv.contains("otpauth"))

        sheet.findViewById<View>(R.id.llDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        rows(fragment.requireView().findViewById(R.id.recyclerview), 1)
        assertTexts(listOf("otpauth://totp/Example:alice?secret=$secret&issuer=Example"), "SELECT text FROM history")
    }

    /** Waits for the background writes, then compares the first column of [sql]. */
    private fun assertTexts(expected: List<String>, sql: String) {
        var texts = emptyList<String?>()
        for (i in 0 until 200) {
            texts = io { db.query(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() } }
            if (texts == expected) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(expected, texts)
    }

    @Test
    fun movedItemsShowInTheFolderScreen() {
        val dao = db.getHistoryDao()
        io { dao.insertHistories(listOf(row("a", ParsedResultType.TEXT, 1), row("b", ParsedResultType.TEXT, 2),
            HistoryEntity(text = null, format = null, display = null, timestamp = 3, type = null, folderId = 77, folderName = "Work"))) }
        val ids = io { db.query("SELECT id FROM history WHERE text IS NOT NULL", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() } }
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FolderListActivity.start(home, ids.map { HistoryEntity(historyId = it, text = null, format = null, display = null, timestamp = 0, type = null) })
        val list = Robolectric.buildActivity(FolderListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The "Work" folder, then the "create folder" footer.
        rows(list.findViewById(R.id.recyclerview), 2)[0].performClick()
        for (i in 0 until 200) { if (io { dao.getByFolderId(77) }.size == 2) break; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(list.isFinishing)

        FolderDetailActivity.start(home, "Work", 77)
        val detail = Robolectric.buildActivity(FolderDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(setOf("a", "b"), rows(detail.findViewById(R.id.recyclerview), 2).map { it.text(R.id.historyTitle) }.toSet())
    }

    @Test
    fun myCodesListsEditsAndDeletes() {
        io {
            db.getCreateDao().insert(CreateEntity(text = "first", timestamp = 1, type = QRCodeType.TEXT))
            db.getCreateDao().insert(CreateEntity(text = "second", timestamp = 2, type = QRCodeType.TEXT))
        }
        val fragment = host(MainMyCodesFragment())
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val views = rows(rv, 2)
        views[0].findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdate).performClick()
        val edit = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(CreateQRCodeTxtActivity::class.java.name, edit.component!!.className)
        val editing = edit.getParcelableExtra<CreateEntity>("create_entity")!!
        assertEquals(fragment.historyAdapter.data[0].text, editing.text)
        val deleted = fragment.historyAdapter.data[0]
        Thread.sleep(700) // ivMore drops a second tap within 600 ms
        views[0].findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        rows(rv, 1)
        assertTexts(listOf(if (deleted.text == "first") "second" else "first"), "SELECT text FROM createTable")
    }
}
