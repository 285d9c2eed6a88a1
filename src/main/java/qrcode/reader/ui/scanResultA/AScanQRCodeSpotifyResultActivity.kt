/*
 * Shows a Spotify QR code result from the text held in the base activity, and keeps the bitmap
 * passed to showQRCode for the save and share buttons. initView wires the buttons and fills the
 * artist and song rows from that text. It runs from onCreate and again from onNewIntent, so a new
 * intent updates the rows and the isCreate flag. Text starting with the Spotify search prefix is
 * split into artist and song; other text is shown whole as the artist. The open button passes the
 * raw text to any app that can view it as a URI.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientTextView

import lib.ui.setup.Bootstrap

class AScanQRCodeSpotifyResultActivity : BaseScanResultActivity() {

    /**
     * Stays null until showQRCode runs; while it is null, the save and share clicks do nothing.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Nullable because the extra is read through a safe call: a null intent leaves it null, and
     * the visibility check below treats that like false.
     */
    private var isCreate: Boolean? = false
    companion object{
        const val DEFAULT_INDEX=0
    }
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap)
    }

    private fun initView(intent: Intent?) {
        isCreate = intent?.getBooleanExtra("isCreate", false)
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            // Only VIP users reach the custom-styling screen, and only when scanContent is not
            // null; everyone else is sent to the upgrade screen tagged "myCodesCus".
            if (LocalConfig.instance.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(
                        this@AScanQRCodeSpotifyResultActivity,
                        it,
                        insertId = insertId,
                        createEntity = createEntity
                    )
                }
            } else {
                PROActivity.start(this@AScanQRCodeSpotifyResultActivity, "myCodesCus")
            }
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        val tvTopTitle = findViewById<TextView>(R.id.tvTopTitle)
        tvTopTitle.setText(getString(R.string.spotifi))
        // The whole text is shown as the artist first; the search branch below may overwrite it
        // with just the artist part.
        findViewById<CustomTitleTextView>(R.id.tvArtist).setContentText(scanContent)
        val tvSend = findViewById<GradientTextView>(R.id.tvSend)
        tvSend.setText(getString(R.string.open_in_spotify))
        // Search links carry "artist;song" after the prefix
        if (scanContent?.startsWith("spotify:search:") == true) {
            // replace removes every occurrence of the prefix, not only the leading one.
            val contentText = scanContent!!.replace("spotify:search:", "")
            if (contentText.contains(";")) {
                // Only the first two parts are used: "spotify:search:A;B;C" shows artist A and
                // song B. "spotify:search:A;" splits into ["A", ""], so the artist is A and the
                // song row is not shown.
                val list = contentText.split(";")
                if (list.size>1) {
                    findViewById<CustomTitleTextView>(R.id.tvArtist).setContentText(list[0])
                    // The song row appears only when the second part is non-empty. For
                    // example, "spotify:search:Adele;Hello" gives artist "Adele" and song "Hello".
                    if (list[1].isNotEmpty()){
                        findViewById<CustomTitleTextView>(R.id.tvSong).visibility = View.VISIBLE
                        findViewById<CustomTitleTextView>(R.id.tvSong).setContentText(list[1])
                    }
                }
            } else {
                findViewById<CustomTitleTextView>(R.id.tvArtist).setContentText(contentText)
            }
        }
        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let {
                saveImage(this@AScanQRCodeSpotifyResultActivity,
                    it,
                    scanContent,
                    QRCodeType.SPOTIFY.name,
                    scanFormat)
            }
        }
        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let {
                shareBitmap(it)
            }
        }
        // Built once from the rows after the parsing above, so the more dialog, copy and share all
        // use these values. Each row gives its title and content, which makes two lines such as
        // "title - artist" and "title - song".
        val shareContent = String.format(
            "%s - %s\n%s - %s",
            findViewById<CustomTitleTextView>(R.id.tvArtist).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.tvArtist).getContentString(),
            findViewById<CustomTitleTextView>(R.id.tvSong).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.tvSong).getContentString()
        )
        // The more menu gets its click handler only when the screen was not opened from "myCodes".
        // Its three actions copy the text, share it, or open the code view.
        if(source!="myCodes"){
            // The safe call skips the wiring if the layout has no such view.
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger {
                DialogUtils.instance.showScanResultMoreDialog(this,
                    shareContent,
                    {
                        ShareUtils.copyText(this,
                            shareContent,
                            source,
                            null,
                            scanFormat)
                    },
                    {
                        ShareUtils.shareText(this,
                            getString(R.string.share),
                            shareContent, source,
                            null,
                            scanFormat)
                    },
                    {
                        AShowCodeActivity.start(this,scanContent,scanFormat,source,null, true)
                    }
                )
            }
        }

        tvSend.clickWithTrigger {
            // If parsing or starting the activity throws, for example when no installed app
            // handles the URI, the no-app dialog is shown and the screen stays open.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(scanContent)
                )
                startActivity(intent)
            } catch (e: Exception) {
                DialogUtils.instance.showNoAppDialog(this)
            }
        }
        // The block is shown when isCreate is true and hidden otherwise.
        if (isCreate==true){
            findViewById<GradientConstraintLayout>(R.id.clQRCode).setVisibility(View.VISIBLE)
        } else {
            findViewById<GradientConstraintLayout>(R.id.clQRCode).setVisibility(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs all the wiring again, so the new intent's isCreate flag and the current scanContent
        // are applied to the views.
        initView(intent)
    }

    override fun getLayoutRes() = R.layout.a_activity_qrcode_spotify_result
}
