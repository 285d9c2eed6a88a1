/*
 * Exercises ScanFailedFeedbackActivity under Robolectric. The submit button's enabled state
 * follows the problem text, screenshots arrive from a gallery pick, and submitting hands each
 * picture to FirebaseStorage before the activity finishes with RESULT_OK. Screenshot files are
 * real 8x8 PNGs written into the cache dir, so their byte length can be compared with the upload
 * size. The second test picks two pictures at once through ClipData. It checks that the form stays
 * open until both upload completions have run on the main looper.
 */
package qrcode.reader.ui.main

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The "can't scan" form needs some content before it submits, then uploads it with its screenshot and closes. */
@RunWith(RobolectricTestRunner::class)
class ScanFailedFeedbackTest {

    @Test
    fun emptyProblemIsRefusedAndAProblemIsSubmitted() {
        val activity = Robolectric.buildActivity(ScanFailedFeedbackActivity::class.java).setup().get()
        val submit = activity.findViewById<View>(R.id.tvSubmit)
        val problem = activity.findViewById<EditText>(R.id.etProblem)
        // Whitespace alone counts as empty: three spaces keep submit disabled, so a simple length
        // check would not pass this assertion.
        problem.setText("   ")
        assertFalse(submit.isEnabled)

        problem.setText("The camera stays black")
        assertTrue(submit.isEnabled)

        // A screenshot from the gallery, through the picture picker.
        val shot = File(activity.cacheDir, "shot.png").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The add button sits inside the first screenshot slot; it opens a chooser dialog whose
        // gallery entry starts an ACTION_GET_CONTENT pick.
        activity.findViewById<View>(R.id.feedbackImgView1).findViewById<View>(R.id.addImageButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvChooseGallery).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picked file comes back as the result's data Uri; the counter then reads 1/3, one
        // picture out of three slots.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        assertEquals("1/3", activity.findViewById<TextView>(R.id.tvScreenshotsNum).text.toString())

        // Uploads are counted before the click, so the single() below sees only this submit's
        // upload and not any recorded earlier.
        val before = FirebaseStorage.getUploads().size
        submit.performClick()
        // Idling lets the upload's completion run on the main looper; the finishing and
        // result-code checks depend on it.
        shadowOf(Looper.getMainLooper()).idle()
        val upload = FirebaseStorage.getUploads().drop(before).single()
        assertEquals("The camera stays black", upload.metadata.getCustomMetadata("problem"))
        // The upload's size equals the PNG's length on disk, so the file's bytes are sent whole.
        assertEquals(shot.length().toInt(), upload.size)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun twoScreenshotsCloseTheFormOnlyAfterBothAreUploaded() {
        val activity = Robolectric.buildActivity(ScanFailedFeedbackActivity::class.java).setup().get()
        val shots = (1..2).map { File(activity.cacheDir, "shot$it.png").also { f -> ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f) } }
        activity.findViewById<View>(R.id.feedbackImgView1).findViewById<View>(R.id.addImageButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvChooseGallery).performClick()
        // Two Uris in ClipData model a multi-select gallery result; the counter then reads 2/3.
        val clip = ClipData.newRawUri(null, Uri.fromFile(shots[0])).apply { addItem(ClipData.Item(Uri.fromFile(shots[1]))) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals("2/3", activity.findViewById<TextView>(R.id.tvScreenshotsNum).text.toString())
        shadowOf(Looper.getMainLooper()).idle()

        val before = FirebaseStorage.getUploads().size
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        // Both uploads are started by the click itself, before the looper has run anything.
        assertEquals(2, FirebaseStorage.getUploads().size - before)
        val loading = ShadowDialog.getLatestDialog().window!!.decorView
        // Tasks run one at a time until the loading dialog is laid out, then one more, which is
        // not enough to finish both uploads; the activity must still be open, and draining the
        // looper afterwards closes it.
        while (!loading.isLaidOut) shadowOf(Looper.getMainLooper()).runOneTask()
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
