package qrcode.reader.ui.create

import android.os.Bundle

import kotlin.reflect.jvm.internal.impl.types.typeUtil.P

import app.create.listeners.BaseCreateIdObserver

import lib.statusbar.core.ui.theme.model.QrColors

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.viewmodels.CustomQRCodeViewModel
import qrcode.reader.viewmodels.applicationViewModels

abstract class BaseCreateActivity : BaseActivity() {

    var savedId: Long = -1L

    /**
     * Subclasses set this before asking for an insert, so onEntityInserted can tell a requested
     * save from an id delivered while none is pending.
     */
    var pendingSave = false

    var statusBarStyle = QrColors()

    val mCustomQRCodeViewModel: CustomQRCodeViewModel by applicationViewModels { P(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarStyle.isTrans = false
        statusBarStyle.statusColor = resources.getColor(R.color.colorTransparent)
        // The observer is tied to this activity's lifecycle and hands each inserted id to
        // onEntityInserted.
        mCustomQRCodeViewModel.insertedId.observe(this, BaseCreateIdObserver(this))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * insertId may be null or -1L, and implementations must handle both.
     */
    abstract fun onEntityInserted(insertId: Long?)

    companion object

}
