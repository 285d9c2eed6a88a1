/*
 * Shows the QR code types that can be created and sends a tap to the matching creation screen. The
 * list is rebuilt in every onResume from LocalConfig.isVip, so a VIP change made elsewhere shows
 * up on return. An item whose isPro is set opens PROActivity instead of a creator. An item
 * decoration adds the spacing around rows.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

import app.util2.DisplayUtils

import lib.ui.setup.Bootstrap

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.PROActivity

class CreateQrCodeTypeActivity : BaseActivity() {

    /**
     * Shared by the item decoration, which reads its size, and by the click routing.
     */
    val adapter = CreateQRCodeTypeAdapter()

    override fun getLayoutRes(): Int {
        return R.layout.activity_create_qrcode_type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)

        findViewCached<ImageView>(R.id.ivClose).clickWithTrigger {
            finish()
        }

        findViewCached<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Every item gets a 16 dp top and left gap. Only the last adapter position also gets a 16
        // dp bottom gap, so the list ends with the same spacing.
        findViewCached<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // This can be NO_POSITION (-1) for a view being removed, and such a view gets no
                // bottom gap.
                val position = parent.getChildAdapterPosition(view)
                outRect.top = DisplayUtils.dp2px(16)
                outRect.left = DisplayUtils.dp2px(16)
                if (position == adapter.data.size - 1) {
                    outRect.bottom = DisplayUtils.dp2px(16)
                }
            }
        })

        adapter.itemClickListener = {
            if (it.isPro) {
                PROActivity.start(this, "myCodesPro")
            } else {
                // The types in this list that reach else are TEXT, URL, PHONE, MESSAGE and
                // CLIPBOARD, and all of them share the text creator.
                when (it.type) {
                    QRCodeType.EMAIL ->
                        CreateQRCodeEmailActivity.startActivity(this, it)
                    QRCodeType.WIFI ->
                        CreateQRCodeWifiActivity.start(this, it)
                    QRCodeType.VCARD ->
                        CreateQRCodeVcardActivity.start(this, it)
                    QRCodeType.GEO ->
                        CreateQRCodeGeoActivity.start(this, it)
                    QRCodeType.SPOTIFY ->
                        CreateQRCodeSpotifyActivity.start(this, it)
                    QRCodeType.FACEBOOK, QRCodeType.YOUTUBE, QRCodeType.INSTAGRAM, QRCodeType.TWITTER ->
                        CreateQRCodePROUrlActivity.start(this, it)
                    QRCodeType.VIBER, QRCodeType.WHATSAPP ->
                        CreateQRCodeViberWhatsAppActivity.Launcher.launch(this, it)
                    QRCodeType.CALENDAR ->
                        CreateQRCodeCalendarActivity.start(this, it)
                    else ->
                        CreateQRCodeTxtActivity.start(this, it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on each resume, not once in onCreate, so returning from PROActivity reflects a
        // purchase.
        val isPro = LocalConfig.isVip
        val data = ArrayList<CreateQRCodeType>()
        data.add(CreateQRCodeType(QRCodeType.TEXT))
        data.add(CreateQRCodeType(QRCodeType.URL))
        data.add(CreateQRCodeType(QRCodeType.EMAIL))
        data.add(CreateQRCodeType(QRCodeType.PHONE))
        data.add(CreateQRCodeType(QRCodeType.MESSAGE))
        data.add(CreateQRCodeType(QRCodeType.VCARD))
        data.add(CreateQRCodeType(QRCodeType.GEO))
        data.add(CreateQRCodeType(QRCodeType.WIFI))
        data.add(CreateQRCodeType(QRCodeType.CLIPBOARD))
        // The last eight entries take !isPro as a second argument, while the first nine use the
        // constructor's default. For a VIP user all eight get false.
        data.add(CreateQRCodeType(QRCodeType.FACEBOOK, !isPro))
        data.add(CreateQRCodeType(QRCodeType.INSTAGRAM, !isPro))
        data.add(CreateQRCodeType(QRCodeType.SPOTIFY, !isPro))
        data.add(CreateQRCodeType(QRCodeType.VIBER, !isPro))
        data.add(CreateQRCodeType(QRCodeType.TWITTER, !isPro))
        data.add(CreateQRCodeType(QRCodeType.WHATSAPP, !isPro))
        data.add(CreateQRCodeType(QRCodeType.YOUTUBE, !isPro))
        data.add(CreateQRCodeType(QRCodeType.CALENDAR, !isPro))
        // Replaces the adapter's whole list, so the order of the adds above is the displayed
        // order.
        adapter.setNewInstance(data)
    }

    companion object {
        /** The intent that opens this screen (My Codes' create row and empty-list button). */
        @JvmStatic
        fun getInstance(context: Context): Intent = Intent(context, CreateQrCodeTypeActivity::class.java)
    }

    /**
     * Holds views looked up by findViewCached, keyed by view id, for the life of this activity.
     */
    private val viewCache = hashMapOf<Int, View>()

    // Looks a view up once and keeps it by its id
    @Suppress("NOTHING_TO_INLINE")
    private inline fun <T : View> findViewCached(@IdRes id: Int): T {
        // Same caching as the create screens: one findViewById per id, then the stored view. The
        // unchecked cast fails at the call site if the wrong type is requested.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById<T>(id) as View } as T
    }
}
