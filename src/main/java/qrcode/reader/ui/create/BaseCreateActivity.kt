/*
 * Shared base for code-creation screens. It keeps a pending-save flag and a status-bar colour
 * option. On creation it subscribes to the CreateViewModel's insertedId through a
 * BaseCreateIdObserver bound to this activity, and subclasses handle insert results in
 * onEntityInserted.
 */
package qrcode.reader.ui.create

import android.os.Bundle


import app.create.listeners.BaseCreateIdObserver

import com.github.sumimakito.awesomeqr.option.color.Color as QrColors

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.viewmodels.CreateViewModel

abstract class BaseCreateActivity : BaseActivity() {

    @JvmField
    var savedId: Long = -1L

    /**
     * A subclass sets this when its own save starts, so that it can tell its insert results apart
     * from ids it did not ask for.
     */
    var pendingSave = false

    var statusBarStyle = QrColors()

    // inserts and updates go through the activity's CreateViewModel (BaseActivity.getCreateViewModel)
    @get:JvmName("createViewModelOf")
    val createViewModel: CreateViewModel get() = getCreateViewModel()

    fun createViewModel(): CreateViewModel = getCreateViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status-bar colour is fixed to transparent rather than chosen automatically.
        statusBarStyle.auto = false
        statusBarStyle.background = resources.getColor(R.color.colorTransparent)
        createViewModel.insertedId.observe(this, BaseCreateIdObserver(this))
    }

    override fun onResume() {
        super.onResume()
    }

    abstract fun onEntityInserted(insertId: Long?)

    companion object

}
