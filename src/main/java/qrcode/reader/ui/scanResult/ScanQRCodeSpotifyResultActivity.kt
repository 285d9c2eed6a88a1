/*
 * Displays a Spotify search code that was scanned or created, and offers save, share, copy,
 * customize and open actions for it. It expects content of the form "spotify:search:", then an
 * artist, and optionally a semicolon and a song. The start method packs the scan fields into
 * extras and routes to this screen or to the A-style variant. Both onCreate and onNewIntent run
 * initView, which rebuilds the rows, handlers and buttons each time. The save and share actions
 * read the bitmap that showQRCode stores.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.util2.DisplayUtils
import kotlinx.android.synthetic.main.activity_qrcode_spotify_result.*
import com.google.zxing.Result as ScanResult
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeSpotifyResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

class ScanQRCodeSpotifyResultActivity : BaseScanResultActivity() {

    companion object {
        fun start(
            context: Context,
            scanResult: ScanResult?,
            isCreate: Boolean? = false,
            source: String? = null,
            createEntity: CreateEntity? = null,
            insertId: Long? = null,
            isCreateSuccess: Boolean? = false,
        ) {
            // Only the value "B", compared ignoring case, opens this class; any other style opens
            // the A variant with the same extras.
            val intent = if (LocalConfig.resultViewStyle.equals("B", true)) Intent(context, ScanQRCodeSpotifyResultActivity::class.java)
            else Intent(context, AScanQRCodeSpotifyResultActivity::class.java)
            // When scanResult is null, both the text extra and the format extra are null.
            intent.putExtra("scan_content", scanResult?.text)
            intent.putExtra("barcodeFormat", scanResult?.barcodeFormat)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until showQRCode runs, and until then the save and share clicks do nothing.
     */
    private var qrBitmap: Bitmap? = null

    //创建类型的标记
    private var isCreate: Boolean? = false

    private val buttonModels = mutableListOf<ButtonModel>()
    private val buttonAdapter = ResultButtonAdapter()

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    private fun initView(intent: Intent?) {
        // This is re-read from every intent passed in; a null intent leaves isCreate null, which
        // the block at the end treats as not created.
        isCreate = intent?.getBooleanExtra("isCreate", false)

        // Members open customization only when scanContent is non-null; everyone else goes to the
        // upgrade screen tagged "myCodesCus".
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let { CustomQrcodeActivity.start(this, it, insertId = insertId, createEntity = createEntity) }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        ivBack.clickWithTrigger {
            finish()
        }

        tvTopTitle.text = getString(R.string.spotifi)
        // The whole raw content is shown as the artist first, so content without the
        // spotify:search: prefix still appears.
        tvArtist.updateContent(scanContent)
        //内容格式：spotify:search:歌手;歌曲
        if (scanContent != null && scanContent!!.startsWith("spotify:search:")) {
            // For example, "spotify:search:Adele;Hello" leaves "Adele;Hello".
            val originData = scanContent!!.replace("spotify:search:", "")
            if (originData.contains(";")) {
                // With "Adele;Hello;Live" there are three parts, and only the first two are used.
                val dataList = originData.split(";")
                if (dataList.size > 1) {
                    //肯定有artist
                    tvArtist.updateContent(dataList[0])
                    // The song row appears only when the second segment is non-empty. With "Adele;"
                    // the artist is shown and the song row stays hidden.
                    val songString = dataList[1]
                    if (songString.isNotEmpty()) {
                        tvSong.visibility = View.VISIBLE
                        tvSong.updateContent(songString)
                    }
                }
            } else {
                // With no semicolon, the whole remainder becomes the artist and the song row is
                // left untouched.
                tvArtist.updateContent(originData)
            }
        }
        clSave?.mClickListener = {
            //保存到相册
            qrBitmap?.let { saveImage(this, it, scanContent, QRCodeType.SPOTIFY.name, scanFormat) }
        }
        clShare?.mClickListener = {
            qrBitmap?.let { shareBitmap(it) }
        }

        // The text is captured once from the rows as they are now, so copy and share use this
        // snapshot.
        val copyShareDesc =
            String.format("%s - %s\n%s - %s", tvArtist.getTitleText(), tvArtist.getContentString(), tvSong.getTitleText(), tvSong.getContentString())

        // The more menu is wired only outside "myCodes"; the three lambdas are copy, share text
        // and full code details, in that order.
        if (source != "myCodes") {
            ivMore?.clickWithTrigger {
                DialogUtils.showScanResultMoreDialog(this, copyShareDesc, {
                    ShareUtils.copyText(this, copyShareDesc, source, null, scanFormat)
                }, {
                    ShareUtils.shareText(this, getString(R.string.share), copyShareDesc, source, null, scanFormat)
                }, {
                    //更多二维码参数
                    ShowCodeActivity.start(this, scanContent, scanFormat, source, null, true)
                })
            }
        }
        // The list is cleared first so that a repeated initView from onNewIntent does not
        // duplicate the buttons.
        buttonModels.clear()
        buttonModels.add(ButtonModel(ButtonModel.ButtonType.OPEN_SPOTIFY, R.drawable.icon_result_open_spotify, R.string.open_in_spotify))
        buttonModels.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
        buttonAdapter.setNewInstance(buttonModels)
        recyclerViewButton?.adapter = buttonAdapter
        // The decoration is added only once; without the count check, each new intent would stack
        // another set of offsets.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(12)
                outRect.right = DisplayUtils.dp2px(12)
                // Every button gets 12dp on each side, and all but the last get a 20dp bottom.
                // With two buttons, position 0 gets 20dp and position 1 gets 12dp.
                if (itemPosition != buttonAdapter.data.size - 1) {
                    outRect.bottom = DisplayUtils.dp2px(20)
                } else {
                    outRect.bottom = DisplayUtils.dp2px(12)
                }
            }
        })

        buttonAdapter.setOnItemClickListener { adapter, view, position ->
            val model = buttonAdapter.data[position]
            // Dispatch goes by button type rather than by position, so reordering buttonModels
            // does not change what each button does.
            when (model?.name) {
                ButtonModel.ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(
                        this,
                        scanContent,
                        scanFormat,
                        source,
                        null,
                        true,
                    )
                }
                ButtonModel.ButtonType.OPEN_SPOTIFY -> {
                    try {
                        // The raw content is handed to the system as a URI. If no app can handle
                        // it, or parsing or launching throws, the no-app dialog is shown instead.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scanContent))
                        startActivity(intent)
                    } catch (e: Exception) {
                        DialogUtils.showNoAppDialog(this)
                    }
                }
                else ->{}
            }
        }

        // Created codes show the QR preview block and hide the divider and the action buttons.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            line?.isVisible = false
            recyclerViewButton?.isVisible = false
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_spotify_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        initView(intent)
    }

    /**
     * The new intent is passed straight to initView, so isCreate comes from it even though the
     * activity's stored intent is not replaced here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }

}
