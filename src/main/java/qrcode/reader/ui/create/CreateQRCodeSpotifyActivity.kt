/*
 * Builds a Spotify search QR code from an artist field and a song field, then either updates an
 * existing saved entry or inserts a new one before opening the result screen. onCreate reads the
 * optional type and entity from the extras that start puts in, wires the views, and refills the
 * fields when an entity is given. A create tap composes "spotify:search:<artist>;<song>". For an
 * existing entity it opens the result screen at once and updates history; otherwise it builds a
 * new entity, sets insertPending and asks the view model to add it. onEntityInserted later opens
 * the result screen with the returned id, so it relies on a create tap having run first.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.analytics.EventTracker
import app.create.listeners.SpotifyArtistWatcher
import app.create.listeners.SpotifySongWatcher

import com.google.zxing.BarcodeFormat

import kotlinx.android.synthetic.main.activity_create_qrcode_spotify.*

import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeSpotifyResultActivity

class CreateQRCodeSpotifyActivity : BaseCreateActivity() {

    /**
     * Only used to pick the top title string; null leaves the layout's title.
     */
    private var createCodeType: CreateQRCodeType? = null
    /**
     * Non-null from the intent means edit mode; after a new insert it holds the freshly built
     * entity until onEntityInserted passes it on and clears it.
     */
    private var createEntity: CreateEntity? = null
    private var qrCode: ScanResult? = null
    /**
     * Blocks repeat create taps while an insert is outstanding; only onEntityInserted with a
     * usable id resets it.
     */
    private var insertPending = false

    companion object {
        fun start(
            context: Context,
            createCodeType: CreateQRCodeType? = null,
            createEntity: CreateEntity? = null
        ) {
            context.startActivity(Intent(context, CreateQRCodeSpotifyActivity::class.java).apply {
                // These keys must match the ones read back in onCreate.
                putExtra("create_code_model", createCodeType)
                putExtra("create_entity", createEntity)
            })
        }
    }

    init {
        PermissionRequester(this)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_create_qrcode_spotify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        createCodeType = intent?.getParcelableExtra("create_code_model")
        createEntity = intent?.getParcelableExtra("create_entity")
        tvCreate.visibility = View.VISIBLE
        // The button starts disabled and is enabled here only in edit mode.
        tvCreate.isEnabled = false

        ivBack.clickWithTrigger {
            finish()
        }
        createCodeType?.let {
            it.getTextString(it.type)?.let {
                tvTopTitle.text = getString(it)
            }
        }

        bindEditTextLayoutFocus(etArtist, llArtist)
        bindEditTextLayoutFocus(etSong, llSong)

        etArtist.requestFocus()

        ivClearArtist.clickWithTrigger {
            etArtist.setText("")
        }

        ivClearSong.clickWithTrigger {
            etSong.setText("")
        }

        tvCreate.clickWithTrigger {
            // Ignores taps until the previous insert has reported back.
            if (insertPending) return@clickWithTrigger
            pendingSave = true
            val createEntity = createEntity
            // Despite the names, songs holds the artist field and artists the song field; artist
            // "Adele" and song "Hello" give "spotify:search:Adele;Hello".
            val songs = etArtist.text.toString()
            val artists = etSong.text
            val spotifyCode = "spotify:search:${songs};${artists}"
            // Wraps the text as a QR_CODE result with no raw bytes or points, so the result screen
            // receives it like a scanned code.
            qrCode = ScanResult(
                spotifyCode,
                null,
                null,
                BarcodeFormat.QR_CODE
            )
            if (createEntity != null) {
                // The edit timestamp is refreshed before the entity is handed to the result screen
                // and the history update.
                createEntity.timestamp = System.currentTimeMillis()
                ScanQRCodeSpotifyResultActivity.start(
                    this,
                    qrCode,
                    true,
                    "myCodes",
                    createEntity,
                    createEntity.id.toLong(),
                    true
                )
                createViewModel.updateCreateHistory(spotifyCode, createEntity)
            } else {
                // Stored in the field so that onEntityInserted can hand the same entity to the
                // result screen.
                this.createEntity = CreateEntity(
                    text = qrCode?.text,
                    timestamp = System.currentTimeMillis(),
                    type = QRCodeType.SPOTIFY
                )
                EventTracker.instance.logGenerateCodeSucceed(
                    QRCodeType.SPOTIFY.name,
                    spotifyCode
                )
                // Set before the insert request so that repeat taps are rejected while it runs.
                insertPending = true
                createViewModel.addCreateHistory(qrCode, QRCodeType.SPOTIFY)
            }
        }

        if (createEntity != null) {
            tvCreate.setTextColor(resources.getColor(R.color.color_ff2f2dff))
            tvCreate.isEnabled = true
            // Refill the fields from a saved "spotify:search:<artist>;<song>" code
            createEntity?.text?.let {
                if (it.startsWith("spotify:search:")) {
                    // Example: "spotify:search:Adele;Hello" fills artist "Adele" and song "Hello".
                    // "Adele;" yields ["Adele", ""], so the song is left empty. Segments after a
                    // second ";" are dropped, and text without ";" fills only the artist.
                    val content = createEntity?.text!!
                    val contentSplit = content.replace("spotify:search:", "")
                    if (contentSplit.contains(";")) {
                        val splits = contentSplit.split(";")
                        if (splits.size > 1) {
                            etArtist.setText(splits[0])
                            etArtist.setSelection(splits[0].length)
                            etSong.setText(splits[1])
                        }
                    } else {
                        etArtist.setText(contentSplit)
                    }
                }
            }
        }

        // Added after the refill, so the setText calls above are not reported to these watchers.
        etArtist.addTextChangedListener(SpotifySongWatcher(this))
        etSong.addTextChangedListener(SpotifyArtistWatcher(this))
    }

    override fun onEntityInserted(entityId: Long?) {
        if (pendingSave) {
            // A null or -1 id leaves both flags set, so later create taps keep returning early.
            if (entityId != null && entityId != -1L) {
                pendingSave = false
                insertPending = false
                ScanQRCodeSpotifyResultActivity.start(
                    this,
                    qrCode,
                    true,
                    "myCodes",
                    createEntity,
                    entityId,
                    true
                )
                // Cleared after launch, so a following tap inserts another new entry rather than
                // updating this one.
                createEntity = null
            }
        }
    }
}
