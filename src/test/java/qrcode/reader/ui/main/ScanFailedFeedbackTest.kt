package qrcode.reader.ui.main

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import qrcode.reader.AppTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R

/** Job 10: the "can't scan" form needs some content before it submits, then uploads it and closes. */
@RunWith(AppTestRunner::class)
class ScanFailedFeedbackTest {

    @Test
    fun emptyProblemIsRefusedAndAProblemIsSubmitted() {
        val activity = Robolectric.buildActivity(ScanFailedFeedbackActivity::class.java).setup().get()
        val submit = activity.findViewById<View>(R.id.tvSubmit)
        val problem = activity.findViewById<EditText>(R.id.etProblem)
        problem.setText("   ")
        assertFalse(submit.isEnabled)

        problem.setText("The camera stays black")
        assertTrue(submit.isEnabled)
        val before = FirebaseStorage.getUploads().size
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val upload = FirebaseStorage.getUploads().drop(before).single()
        assertEquals("The camera stays black", upload.metadata.getCustomMetadata("problem"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
