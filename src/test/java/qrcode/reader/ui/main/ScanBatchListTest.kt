/*
 * Drives BatchScanListActivity from a batch written straight into LocalConfig, so no camera is
 * involved. The first test checks that the list shows the saved batch in its saved order. It then
 * selects every row, exports them through a share chooser and deletes them after a confirmation
 * dialog; the delete must also empty the stored batch. The second test checks that a time-based
 * one-time code row keeps refreshing after the activity has been stopped and shown again.
 */
package qrcode.reader.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import java.time.Duration

/** The batch list: the collected batch is selected all, exported as CSV and deleted. */
@RunWith(RobolectricTestRunner::class)
class ScanBatchListTest {

    @Test
    fun selectAllExportsAndDeletesTheBatch() {
        val codes = listOf("https://example.com/a", "5901234123457")
        // The batch is saved before the activity is built, and the assertion below expects the
        // list to show it as soon as setup ends; both entries share timestamp 1.
        LocalConfig.saveBatchHistory(HistoryListData(codes.map {
            HistoryEntity(text = it, format = BarcodeFormat.QR_CODE, display = it, timestamp = 1L, type = ParsedResultType.URI)
        }))
        val list = Robolectric.buildActivity(BatchScanListActivity::class.java).setup().get()
        assertEquals(codes, list.adapter.data.map { it.text })

        // tvCreate is clicked before tvSelectAll, and the edit dialog's callbacks are used only
        // after both clicks.
        list.findViewById<View>(R.id.tvCreate).performClick()
        list.findViewById<View>(R.id.tvSelectAll).performClick()
        assertTrue(list.adapter.data.all { it.selected })

        // The export callback is invoked directly rather than through a view click; the chooser
        // wraps the real share intent, whose MIME type is read back from EXTRA_INTENT.
        list.editDialog!!.onExportClick!!()
        val share = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("application/vnd.ms-excel", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        list.editDialog!!.onDeleteClick!!()
        // Delete asks for confirmation: the rows disappear from the adapter and from LocalConfig
        // only after tvDelete in the newest dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        assertTrue(list.adapter.data.isEmpty())
        assertTrue(LocalConfig.historyListData?.historyEntities.isNullOrEmpty())
    }

    @Test
    @Config(instrumentedPackages = ["qrcode.reader.otp"])
    fun totpCodeKeepsChangingAfterTheListIsShownAgain() {
        // With period=60 the shown code can change only when a 60-second window boundary is
        // crossed, so idling 61 seconds below crosses at least one boundary whatever the start
        // time.
        val uri = "otpauth://totp/x?secret=JBFHX9CSUMMI2IFV&period=60"
        LocalConfig.saveBatchHistory(HistoryListData(listOf(
            HistoryEntity(text = uri, format = BarcodeFormat.QR_CODE, display = uri, timestamp = 1L, type = ParsedResultType.TEXT))))
        val controller = Robolectric.buildActivity(BatchScanListActivity::class.java).setup()
        val row = controller.get().findViewById<RecyclerView>(R.id.recyclerview)
        fun shownCode() = row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvOtpCode).text.toString()
        val first = shownCode()
        assertTrue(first.isNotBlank())

        // A full pause, stop, restart, start and resume cycle, as when another screen covered the
        // list; the code must still refresh after it, not only before.
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNotEquals(first, shownCode())
    }
}
