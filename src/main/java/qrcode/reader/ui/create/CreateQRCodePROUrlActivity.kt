/*
 * Lets the user type a web or social-profile link and turns it into a QR code result screen.
 * onCreate reads the chosen type and any saved entity from the launching intent, prefills the
 * field and wires the create button. With a saved entity, create updates its history and opens the
 * result at once. Without one, it builds a new URL entity, adds history through the view model,
 * and leaves onEntityInserted to open the result with the inserted row id. pendingSave ties these
 * two steps together.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import app.analytics.EventTracker
import app.create.listeners.ProUrlTextWatcher
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import java.net.MalformedURLException
import java.net.URL
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity
import qrcode.reader.views.gradient.GradientEditTextView
import qrcode.reader.views.gradient.GradientLinearLayout

class CreateQRCodePROUrlActivity : BaseCreateActivity() {
    override fun getLayoutRes(): Int =
        R.layout.activity_create_qrcode_pro_url

    /**
     * Saved row being edited, or null for a new code. In the new-code path it is filled on create
     * and cleared again in onEntityInserted.
     */
    var entity: CreateEntity? = null
    var codeType: CreateQRCodeType? = null
    /**
     * Rebuilt on every create press and read again in onEntityInserted, so it must be set before
     * the insert reports back.
     */
    var qrCode: ScanResult? = null

    init {
        PermissionRequester(this)
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads. Either value may be null, which
         * selects the new-code path or a plain title.
         */
        fun start(context: Context, type: CreateQRCodeType? = null, entity: CreateEntity? = null) {
            val intent = Intent(context, CreateQRCodePROUrlActivity::class.java).apply {
                putExtra("create_code_model", type)
                putExtra("create_entity", entity)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)
        codeType = this.intent?.getParcelableExtra("create_code_model")
        entity = this.intent?.getParcelableExtra("create_entity")

        val tvCreate = findViewById<TextView>(R.id.tvCreate)
        tvCreate.visibility = View.VISIBLE
        tvCreate.isEnabled = false

        val etUrl = findViewById<GradientEditTextView>(R.id.etUrl)
        etUrl.requestFocus()

        val currentType = codeType
        // Titles change only when a type was passed and getTextString returns a resource id for
        // it.
        currentType?.getTextString(currentType.type)?.let { it ->
            findViewById<TextView>(R.id.tvTopTitle).text = this.getString(it)
            findViewById<TextView>(R.id.tvUrlTitle).text = this.getString(it)
        }

        val llUrl = findViewById<GradientLinearLayout>(R.id.llUrl)
        bindEditTextLayoutFocus(etUrl, llUrl)
        findViewById<ImageView>(R.id.ivClear).clickWithTrigger {
            etUrl.setText("")
        }

        tvCreate.isEnabled = true
        tvCreate.setTextColor(this.resources.getColor(R.color.color_ff2f2dff))



        // 社交类型时先填入对应链接前缀，已有保存内容则改用保存的内容，再把光标移到末尾
        if (codeType?.type == QRCodeType.FACEBOOK || entity?.type == QRCodeType.FACEBOOK) {
            // A type from either the intent or the saved entity selects the prefix. For example,
            // codeType null with entity type TWITTER still prefills the Twitter link.
            etUrl.setText(this.getString(R.string.facebook_url))
            entity?.text?.let { etUrl.setText(it) }
        } else if (codeType?.type == QRCodeType.INSTAGRAM || entity?.type == QRCodeType.INSTAGRAM) {
            etUrl.setText(this.getString(R.string.instagram_url))
            entity?.text?.let { etUrl.setText(it) }
        } else if (codeType?.type == QRCodeType.TWITTER || entity?.type == QRCodeType.TWITTER) {
            etUrl.setText(this.getString(R.string.twitter_url))
            entity?.text?.let { etUrl.setText(it) }
        } else if (codeType?.type == QRCodeType.YOUTUBE || entity?.type == QRCodeType.YOUTUBE) {
            etUrl.setText(this.getString(R.string.youtube_url))
            entity?.text?.let { etUrl.setText(it) }
        }

        // The cursor goes to the end so typing appends to the prefix or the saved text.
        etUrl.text?.let {
            etUrl.setSelection(it.length)
        }


        tvCreate.clickWithTrigger {
            pendingSave = true
            var url: String = etUrl.text.toString()
            var isValidUrl: Boolean
            // Input without a known protocol, such as "john", throws from the URL constructor and
            // is invalid. Otherwise the input must also pass both URLUtil and the WEB_URL pattern.
            try {
                URL(url)

                // 使用URLUtil和Patterns类进行验证
                isValidUrl = URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()

            } catch (e: MalformedURLException) {
                // URL格式错误
                isValidUrl = false
            }
            // 不是有效链接时补上对应社交类型的前缀
            if (!isValidUrl) {
                // Invalid input for a social type gets its prefix, so "john" with INSTAGRAM
                // becomes the Instagram link followed by "john". For other types no branch matches
                // and the text is kept as typed.
                if (codeType?.type == QRCodeType.FACEBOOK || entity?.type == QRCodeType.FACEBOOK) {
                    url = this.getString(R.string.facebook_url) + url
                } else if (codeType?.type == QRCodeType.INSTAGRAM || entity?.type == QRCodeType.INSTAGRAM) {
                    url = this.getString(R.string.instagram_url) + url
                } else if (codeType?.type == QRCodeType.TWITTER || entity?.type == QRCodeType.TWITTER) {
                    url = this.getString(R.string.twitter_url) + url
                } else if (codeType?.type == QRCodeType.YOUTUBE || entity?.type == QRCodeType.YOUTUBE) {
                    url = this.getString(R.string.youtube_url) + url
                }
            }

            // Only the text and the QR_CODE format are set; raw bytes and result points are left
            // null.
            qrCode =
                ScanResult(
                    url,
                    null,
                    null,
                    BarcodeFormat.QR_CODE
                )
            // Edit path: the timestamp is refreshed and the result opens with the existing id,
            // before the history row is updated with the new url.
            entity?.let { entity ->
                entity.timestamp = System.currentTimeMillis()
                ScanQRCodeProUrlResultActivity.start(
                    this,
                    qrCode,
                    entity,
                    entity.id.toLong(),
                    true,
                    "myCodes",
                    true
                )
                createViewModel.updateCreateHistory(url, entity)
            } ?: run {
                qrCode?.let {
                    // The new entity is always typed URL, whatever social type was chosen.
                    // onEntityInserted later hands it to the result screen.
                    this.entity = CreateEntity(
                        text = it.text, type = QRCodeType.URL,
                        timestamp = System.currentTimeMillis()
                    )
                }
                EventTracker.instance.logGenerateCodeSucceed(
                    codeType?.type?.name,
                    url
                )
                // History is added only when a type was passed in.
                codeType?.type?.let { type ->
                    createViewModel.addCreateHistory(qrCode, type)
                }
            }
        }

        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        etUrl.addTextChangedListener(ProUrlTextWatcher(this))
    }

    override fun onEntityInserted(id: Long?) {
        // A null or -1 id is treated as no inserted row. Resetting pendingSave makes the result
        // screen open once per create press.
        if (pendingSave && id != null && id != -1L) {
            pendingSave = false
            ScanQRCodeProUrlResultActivity.start(
                this,
                qrCode,
                entity,
                id,
                true,
                "myCodes",
                true
            )
            // Clearing the entity makes the next press build a fresh entity instead of taking the
            // edit path with this one.
            entity = null
        }
    }


}
