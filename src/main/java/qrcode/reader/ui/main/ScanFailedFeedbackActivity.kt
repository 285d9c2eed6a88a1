/*
 * Collects a feedback report (email, problem text and screenshots) and uploads it to Firebase
 * Storage, then closes with RESULT_OK. The text watchers and image-picker results fill the shared
 * form, and after each change updateSubmitState enables or disables the submit button and
 * refreshImageViews redraws the three screenshot slots. Submitting starts one upload per image, or
 * a single empty upload when there are none. Every upload carries the form text and device details
 * as custom metadata. pendingUploads counts the outstanding success callbacks, so the screen
 * finishes only after the last one arrives.
 */
package qrcode.reader.ui.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import app.scan.ui.listeners.EmailTextWatcher
import app.scan.ui.listeners.ProblemTextWatcher
import app.scan.util.KeyboardUtils
import app.picker.PictureSelectorUtils

import com.ixnolin.view.RoundImageView
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.UploadTask
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig

import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import lib.ui.setup.Bootstrap
import timber.log.Timber
import qrcode.reader.utils.DialogUtils
import qrcode.reader.views.gradient.GradientEditTextView
import qrcode.reader.views.gradient.GradientRelativeLayout
import qrcode.reader.views.gradient.GradientTextView

class ScanFailedFeedbackActivity : BaseActivity() {
    /**
     * Single source of truth: the submit button state, the screenshot slots and the upload
     * metadata all read from this form.
     */
    val form = FeedbackForm()
    /**
     * Number of uploads in this submission whose success callback has not yet arrived. It stays 0
     * when no images are attached, so the lone empty upload finishes the screen on its own
     * success.
     */
    var pendingUploads = 0
    class FeedbackForm {
        var email: String? = null
        var problem: String? = null
        val images: MutableList<File> = mutableListOf()
    }

    companion object {
        @JvmStatic
        fun updateSubmitState(ac: ScanFailedFeedbackActivity) {
            ac.findViewById<GradientTextView>(R.id.tvSubmit).isEnabled =
                !ac.form.email.isNullOrBlank() || ac.form.images.isNotEmpty() || !ac.form.problem.isNullOrBlank()
        }
    }

    private val tag = ScanFailedFeedbackActivity::class.java.simpleName

    override fun getLayoutRes() = R.layout.activity_scan_failed_feedback
    override fun shouldApplyTranslucentStatusBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        findViewById<TextView>(R.id.tvTopTitle).let {
            it.text = getString(R.string.feedback)
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        findViewById<GradientEditTextView>(R.id.etEmail).addTextChangedListener(EmailTextWatcher(this))
        findViewById<GradientEditTextView>(R.id.etProblem).addTextChangedListener(ProblemTextWatcher(this))

        refreshImageViews()

        findViewById<GradientTextView>(R.id.tvSubmit).clickWithTrigger {
            // counts the uploads started by this submission
            pendingUploads = 0
            // Each increment happens before its upload starts, and Firebase task listeners run on
            // the main thread. This loop also runs on the main thread, so with two images the
            // counter reaches 2 before any success callback can lower it.
            if (form.images.isEmpty()) uploadImage(null) else form.images.forEach { it.let { pendingUploads++; uploadImage(it) } }
        }

        findViewById<LinearLayout>(R.id.rootView).clickWithTrigger {
            KeyboardUtils.hideKeyboard(findViewById<GradientEditTextView>(R.id.etProblem))
        }

        findViewById<ConstraintLayout>(R.id.clRootViewContent).clickWithTrigger {
            KeyboardUtils.hideKeyboard(findViewById<GradientEditTextView>(R.id.etProblem))
        }
    }

    /**
     * Shows the filled slots in order, then one empty add slot, and hides the slots after it. With
     * one image, slot 1 shows it, slot 2 is the add button and slot 3 is invisible. With three
     * images all slots are filled and no add button remains. The counter reads as the list size
     * over 3.
     */
    private fun refreshImageViews() {
        val list = form.images
        val img1 = list.getOrNull(0)
        findViewById<TextView>(R.id.tvScreenshotsNum).text = "${list.size}/3"
        // No images means slot 1 is the only visible slot and serves as the add button.
        if (img1 == null) {
            findViewById<View>(R.id.feedbackImgView1).isVisible = true
            findViewById<View>(R.id.feedbackImgView2).isInvisible = true
            findViewById<View>(R.id.feedbackImgView3).isInvisible = true
            bindImageItem(findViewById<View>(R.id.feedbackImgView1), null)
            return
        }
        findViewById<View>(R.id.feedbackImgView1).isVisible = true
        bindImageItem(findViewById<View>(R.id.feedbackImgView1), img1)

        val img2 = list.getOrNull(1)
        if (img2 == null) {
            findViewById<View>(R.id.feedbackImgView2).isVisible = true
            findViewById<View>(R.id.feedbackImgView3).isInvisible = true
            bindImageItem(findViewById<View>(R.id.feedbackImgView2), null)
            return
        }
        findViewById<View>(R.id.feedbackImgView2).isVisible = true
        bindImageItem(findViewById<View>(R.id.feedbackImgView2), img2)

        val img3 = list.getOrNull(2)
        // Exactly two images: the third slot becomes the add button.
        if (img3 == null) {
            findViewById<View>(R.id.feedbackImgView3).isVisible = true

            bindImageItem(findViewById<View>(R.id.feedbackImgView3), null)
            return
        }
        findViewById<View>(R.id.feedbackImgView3).isVisible = true
        bindImageItem(findViewById<View>(R.id.feedbackImgView3), img3)
    }

    /**
     * A null file turns the slot into an add button that opens the camera-or-gallery dialog. A
     * file turns it into a thumbnail with a delete button.
     */
    private fun bindImageItem(itemView: View, file: File?) {
        if (file == null) {
            itemView.findViewById<RoundImageView>(R.id.imgView).isInvisible = true
            itemView.findViewById<ImageView>(R.id.deleteButton).isInvisible = true
            itemView.findViewById<GradientRelativeLayout>(R.id.addImageButton).isVisible = true
            itemView.findViewById<GradientRelativeLayout>(R.id.addImageButton).clickWithTrigger {
                // The camera uses request code 102 and the gallery uses 101. onActivityResult
                // handles both the same way.
                DialogUtils.showCameraOrPhotoDialog(this,
                    takePhotoCallBack = {
                        PictureSelectorUtils.instance.openCameraForActivity(
                            this,
                            null,
                            102,
                            true,
                            false,
                            null,
                            null
                        )
                    },
                    chooseGalleryCallBack = {
                        PictureSelectorUtils.instance.openPickerForActivity(
                            this@ScanFailedFeedbackActivity,
                            101
                        ) {
                            // Each gallery pick may return up to three images at once.
                            it.selectionMode(PictureConfig.MULTIPLE)
                            it.maxSelectNum(3)
                        }
                    }
                )
            }
        } else {
            itemView.findViewById<RoundImageView>(R.id.imgView).isVisible = true
            itemView.findViewById<ImageView>(R.id.deleteButton).isVisible = true
            itemView.findViewById<GradientRelativeLayout>(R.id.addImageButton).isInvisible = true
            Glide.with(this).load(file)
                .into(itemView.findViewById<RoundImageView>(R.id.imgView))

            itemView.findViewById<ImageView>(R.id.deleteButton).clickWithTrigger {
                // Removes the file by equality, then recomputes the button state and redraws, so
                // the remaining images shift into the earlier slots.
                form.images.remove(file)
                updateSubmitState(this)
                refreshImageViews()
            }
        }
    }

    // URL-encodes as UTF-8 when that charset is available, otherwise with the platform default
    private fun String.utf8Encode(): String =
        if (Charset.isSupported("UTF-8")) URLEncoder.encode(this, "UTF-8") else URLEncoder.encode(this)

    /**
     * Stores each image under feedback/ using the file's last path segment as its name. With no
     * file, it stores a zero-byte object named by the current epoch milliseconds plus .jpg.
     */
    private fun uploadImage(file: File?) {
        val firebaseApp = FirebaseApp.getInstance()
        val firebaseStorage = FirebaseStorage
            .getInstance(firebaseApp, "gs://storage-bucket.example")
        val uri = file?.toUri()
        val ref = if (file != null) {
            firebaseStorage.reference.child("feedback/${uri?.lastPathSegment}")
        } else {
            firebaseStorage.reference.child("feedback/${System.currentTimeMillis()}.jpg")
        }
        val metadata = StorageMetadata.Builder().also {
            it.setContentType("image/jpg")
            // Email and problem are stored as entered. The app version, OS release and device
            // model below are URL-encoded first.
            it.setCustomMetadata("email", form.email)
            it.setCustomMetadata("problem", form.problem)
            it.setCustomMetadata("countryCode", Locale.getDefault().country)
            it.setCustomMetadata(
                "appVersion", (try {
                    // A NameNotFoundException for the app's own package falls back to an empty
                    // version string.
                    packageManager.getPackageInfo(
                        packageName,
                        0
                    ).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    ""
                }).utf8Encode()
            )
            it.setCustomMetadata(
                "system", Build.VERSION.RELEASE.orEmpty().utf8Encode()
            )
            it.setCustomMetadata(
                "deviceType", Build.MODEL.orEmpty().utf8Encode()
            )
        }.build()
        // Called once per upload. The dialog is hidden on a failure or when the last success
        // arrives.
        showLoadingDialog()
        // uri is null only for the placeholder upload, which sends an empty byte array so the
        // metadata still reaches storage.
        val task: UploadTask = if (uri != null) {
            ref.putFile(uri, metadata)
        } else {
            val array = ByteArray(0)
            ref.putBytes(array, metadata)
        }
        task.addOnFailureListener {
            Timber.d("$tag:::uploadFailed--${it.message}")
            // The failure dialog shows for any failed upload, but never while the activity is
            // finishing.
            if (isFinishing) return@addOnFailureListener
            hideLoadingDialog()
            DialogUtils.showHintDialog(
                this,
                resources.getString(R.string.upload_failed_hint)
            )
        }.addOnSuccessListener {
            Timber.d("$tag:::uploadSuccess")
            // Each completed upload lowers pendingUploads; result and finish happen only once it
            // reaches 0.
            if (pendingUploads > 0) pendingUploads--
            if (pendingUploads != 0) return@addOnSuccessListener
            hideLoadingDialog()
            // Tells the launching screen that the feedback was delivered.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Reads the list of selected media that the picker placed in the result intent.
            val result = PictureSelector.obtainMultipleResult(data)
            if (!result.isNullOrEmpty()) {
                when (requestCode) {
                    101,
                    102,
                    -> {
                        // Only entries with a non-blank compressPath are kept. They are appended
                        // after the images already in the form.
                        form.images.addAll(
                            result.filter { !it.compressPath.isNullOrBlank() }
                                .map { File(it.compressPath) })
                        updateSubmitState(this)
                        refreshImageViews()
                    }
                }
            }
        }
    }
}
