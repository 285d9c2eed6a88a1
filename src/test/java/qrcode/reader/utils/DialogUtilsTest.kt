/*
 * Drives the folder-creation and scan-result dialogs of DialogUtils under Robolectric. Each test
 * finds the newest dialog through ShadowDialog and clicks its views by id. A callback records what
 * the dialog hands back, and the test then checks those values and whether the dialog closed.
 * Before any dialog is shown, the init block points TypeUtilsKt.appContext at the activity's
 * application context.
 */
package qrcode.reader.utils

import android.app.Activity
import android.app.Application
import android.widget.EditText
import app.util.TypeUtilsKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogUtilsTest {

    /**
     * setup() takes the activity through creation and resume, so the dialogs have a live activity
     * to attach to.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        // the app context WalkieApplication would store (LocalConfig reads the result style)
        TypeUtilsKt.appContext = activity.applicationContext
    }

    @Test
    fun createFolderWithAnEmptyNameOnlyCloses() {
        val names = ArrayList<String>()
        DialogUtils.showCreateFolderDialog(activity, null) { names.add(it) }
        // getLatestDialog returns the dialog shown most recently, so it must be read right after
        // the show call and before any other dialog opens.
        val dialog = ShadowDialog.getLatestDialog()
        // No text was entered, so the click sees an empty name; the test expects the callback to
        // be skipped and the dialog still to be dismissed.
        dialog.findViewById<android.view.View>(R.id.tvCreate).performClick()
        assertEquals(emptyList<String>(), names)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun createFolderPassesTheTypedName() {
        val names = ArrayList<String>()
        DialogUtils.showCreateFolderDialog(activity, null) { names.add(it) }
        val dialog = ShadowDialog.getLatestDialog()
        // The text is set before the create click, and the test expects "Work" to reach the
        // callback unchanged, as the only entry.
        dialog.findViewById<EditText>(R.id.etFolderName).setText("Work")
        dialog.findViewById<android.view.View>(R.id.tvCreate).performClick()
        assertEquals(listOf("Work"), names)
    }

    @Test
    fun resultSheetCopyRunsItsCallbackAndCloses() {
        var copied = 0
        // Only the first of the three callbacks counts; the test relies on tvCopy invoking that
        // one and then closing the sheet.
        DialogUtils.showScanResultMoreDialog(activity, "text", { copied++ }, {}, {})
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.tvCopy).performClick()
        assertEquals(1, copied)
        assertFalse(dialog.isShowing)
    }
}
