/*
 * Shows the stored batch-scan history as a list and lets the user open, share, export or delete
 * entries, while keeping one-time-password codes on screen current. onCreate loads the entries
 * into the adapter and wires the item, more and selection callbacks. It also sets up an edit mode
 * in which a dialog fragment deletes or exports the selected rows. countdownTasks holds one
 * countdown task per time step; each tick sends a progress phase to the visible countdown
 * indicators, and each counter change recomputes the codes of rows with that step. onStart
 * restarts the tasks for every step seen so far, onStop stops them, and the event-bus subscription
 * lives until onDestroy.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import app.analytics.EventTracker
import app.event.BatchHistoryChangedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.scan.listeners.BatchListAcceptor
import app.scan.listeners.IgnoreErrorConsumer
import app.scan.listeners.ProductResultObserver
import app.scan.listeners.SelectAllClickListener3
import app.result.actions.ResultHandlerFactory
import qrcode.reader.route.QRCodeRouter
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap
import java.text.SimpleDateFormat
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_batch_scan_list.*
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.otp.OtpProvider
import qrcode.reader.otp.TotpClock
import qrcode.reader.otp.TotpCountdownTask
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.ui.view.CountdownIndicator
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.RxEventBus
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.OpenFoodFactsViewModel

class BatchScanListActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(Intent(context, BatchScanListActivity::class.java))
            context.startActivity(intent)
        }
    }

    /**
     * Adapter in non-select mode at start; changeSelectMode switches it whenever editMode flips,
     * and its data list is the working copy that deletions edit directly.
     */
    @JvmField
    var adapter = HistoryAdapter(false)
    /**
     * Recreated on each entry into edit mode, so its callbacks always close over the current
     * adapter data; it is null until edit mode is first entered.
     */
    @JvmField
    var editDialog: DialogHistoryEditFragment? = null
    var editMode = false
    var emptyView: View? = null
    @JvmField
    var productInfo: ScanResult? = null
    val eventDisposables = CompositeDisposable()
    /**
     * Fills the DATE column of exported CSV rows, in the device's default time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val viewModel: OpenFoodFactsViewModel by viewModels { provideViewModelFactory(this) }

    override fun onBackPressed() {
        // Back only leaves edit mode while the edit dialog is attached and not being removed; in
        // every other case it closes the screen.
        if (editDialog != null && editDialog?.isAdded == true && editDialog?.isRemoving == false) {
            exitEditMode(false)
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        tvTopTitle.text = getString(R.string.batch_scan)
        tvCreate.text = getString(R.string.edit)
        tvCreate.setTextColor(resources.getColor(R.color.color_ff2f2dff))
        tvCreate.visibility = View.VISIBLE
        ivBack.clickWithTrigger { finish() }

        recyclerview.adapter = this.adapter
        loadHistory()
        this.emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, recyclerview, false)
        this.emptyView?.findViewById<TextView>(R.id.tvScanCode)?.clickWithTrigger { finish() }
        // Runs on every selection toggle: it counts selected rows, refreshes the dialog's button
        // state and flips the select-all label. With 3 rows all selected the label becomes
        // deselect all and selectAllNext false; an empty list also matches, since 0 equals 0.
        this.adapter.onSelectChangeListener = { _: HistoryEntity ->
            val selectList = adapter.data.filter { it.selected }
            if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                editDialog?.updateButtonState(selectList.size)
            }
            if (selectList.size == adapter.data.size) {
                tvSelectAll.text = getString(R.string.deselect_all)
                selectAllNext = false
            } else {
                tvSelectAll.text = getString(R.string.select_all)
                selectAllNext = true
            }
        }
        this.adapter.onItemClickListener = { item, _ ->
            EventTracker.logScanResult("batchScan", item.type?.name ?: "", item.format?.name
                    ?: "UNKNOWN", item.text ?: "")
            val type = item.format
            if (type != null && type.ordinal in listOf(1, 2, 3, 4, 6, 7, 8, 14, 15)) {
                this.productInfo = ScanResult(item.text, null, null, item.format)
                val handler = ResultHandlerFactory.create(this, this.productInfo)
                // The parsed type decides whether the detail screen is told it shows a product.
                val isProduct = handler.parsedResult.type == ParsedResultType.PRODUCT
                OpenFoodFactsDetailActivity.start(this, this.productInfo, null, isProduct, "batchScan")
            } else {
                QRCodeRouter().routeScanResult(this, item.text, item.format, null, item.type, "batchScan")
            }
        }
        this.adapter.onMoreClickListener = { item ->
            DialogUtils.showHistoryItemMoreDialog(this, item.type?.let { item.getDisplayValue(it) }
                    ?: "", false,
                    null, null, null, {
                // Shares a single-row CSV with the same header and row layout as the multi-row
                // export in edit mode.
                ShareUtils.shareCsv(this, arrayListOf("TYPE,DATE,CONTENT\r\n",
                        "${item.category},${dateFormat.format(item.timestamp)}\t,${ShareUtils.csvText(item.text)}\r\n"))
            }, {
                // Removes the row from both the adapter and stored history; when the last row
                // goes, the empty view is shown and exitEditMode(true) disables the Edit button.
                DialogUtils.showConfirmDeleteDialog(this, null,  {
                    adapter.data.remove(item)
                    LocalConfig.removeHistoryEntity(item)
                    adapter.notifyDataSetChanged()
                    if (adapter.data.isEmpty()) {
                        emptyView?.let { adapter.setEmptyView(it) }
                        exitEditMode(true)
                    }
                })
            }, {
            }, {
                ShareUtils.shareText(this, getString(R.string.share), item.type?.let { item.getDisplayValue(it) }
                        ?: "", "batchScan", item.type?.name, item.format)
            }, null, null)
        }

        tvSelectAll.setOnClickListener(SelectAllClickListener3(this))
        tvCreate.setOnClickListener {
            // The branch tests editMode before it is flipped below, so this side leaves edit mode
            // and the other side enters it.
            if (editMode) {
                tvCreate.text = getString(R.string.edit)
                editDialog?.dismiss()
                ivBack.visibility = View.VISIBLE
                tvSelectAll.visibility = View.GONE
                selectAllNext = true
                tvSelectAll.text = getString(R.string.deselect_all)
            } else {
                ivBack.visibility = View.GONE
                tvSelectAll.visibility = View.VISIBLE
                tvSelectAll.text = getString(R.string.select_all)
                tvCreate.text = getString(R.string.done)
                editDialog = DialogHistoryEditFragment.newInstance(false)
                // Deletes every selected row from the list and from storage, then refreshes the
                // dialog with the count of rows still selected.
                editDialog?.onDeleteClick = {
                    DialogUtils.showConfirmDeleteDialog(this, null,  {
                        val selectList = adapter.data.filter { it.selected }
                        adapter.data.removeAll(selectList)
                        adapter.notifyDataSetChanged()
                        LocalConfig.removeHistoryEntities(selectList)
                        val selectList2 = adapter.data.filter { it.selected }
                        if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                            editDialog?.updateButtonState(selectList2.size)
                        }
                        if (adapter.data.isEmpty()) {
                            this.emptyView?.let { adapter.setEmptyView(it) }
                            exitEditMode(true)
                        }
                    })
                }
                // Builds one header line plus one line per selected row; with nothing selected no
                // share is started.
                editDialog?.onExportClick = {
                    val selectedList = adapter.data.filter { it.selected }
                    if (selectedList.isNotEmpty()) {
                        val strList = arrayListOf<String>()
                        strList.add("TYPE,DATE,CONTENT\r\n")
                        for (item in selectedList) {
                            strList.add("${item.category},${dateFormat.format(item.timestamp)}\t,${ShareUtils.csvText(item.text)}\r\n")
                        }
                        ShareUtils.shareCsv(this, strList)
                    }
                }
                editDialog?.show(supportFragmentManager, DialogHistoryEditFragment::class.simpleName)
            }
            editMode = !editMode
            adapter.changeSelectMode(editMode)
        }
        // The event subscription is kept in eventDisposables.
        eventDisposables.add(RxEventBus.instance.observe(BatchHistoryChangedEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe(BatchListAcceptor(this), IgnoreErrorConsumer.INSTANCE))
        // Observed with this activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        viewModel.product.observe(this, ProductResultObserver(this))
    }

    override fun onStart() {
        super.onStart()
        // The sum builds a new set, so the default step is never listed twice and startCountdown
        // can replace map entries without touching the set being iterated.
        for (interval in countdownTasks.keys + OtpProvider.DEFAULT_PERIOD) {
            startCountdown(interval)
        }
    }

    override fun onStop() {
        super.onStop()
        // Every countdown task is stopped here. onStart creates a new task for each step each time
        // the activity becomes visible.
        for ((_, task) in countdownTasks.entries) {
            task.stop()
        }
    }

    override fun onDestroy() {
        // Disposing the bus subscription here stops BatchListAcceptor from reaching a destroyed
        // activity.
        eventDisposables.clear()
        super.onDestroy()
    }

    /**
     * True when the select-all control currently offers select all, false when it offers deselect
     * all.
     */
    @JvmField
    var selectAllNext = true

    override fun getLayoutRes(): Int = R.layout.activity_batch_scan_list

    override fun shouldApplyTranslucentStatusBar(): Boolean = true

    /**
     * Resets edit-mode UI and state; with allDeleted true the Edit button is also greyed out and
     * disabled, because nothing is left to edit.
     */
    fun exitEditMode(allDeleted: Boolean) {
        if (allDeleted) {
            tvCreate?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            tvCreate?.isEnabled = false
        }
        editMode = false
        adapter.changeSelectMode(false)
        tvCreate.text = getString(R.string.edit)
        editDialog?.dismiss()
        selectAllNext = true
        tvSelectAll?.text = getString(R.string.select_all)
        tvSelectAll?.isVisible = false
        ivBack?.isVisible = true
    }

    fun loadHistory() {
        val historyList = LocalConfig.historyListData?.historyEntities
        if (historyList != null && historyList.isNotEmpty()) {
            for (item in historyList) {
                // Only otpauth entries get a live code; other rows keep tempKey untouched.
                if (item.text?.startsWith("otpauth:") == true) {
                    var totpPeriod = item.parseTotpPeriod(item.text)
                    var totpTask: TotpCountdownTask? = null
                    // A period of 0 falls back to the default 30-second step
                    if (totpPeriod != 0) {
                        // Each entry with an explicit step starts a task, so several entries with
                        // a 60-second step create several tasks in turn, each replacing and
                        // stopping the one before in countdownTasks.
                        startCountdown(totpPeriod)
                    } else {
                        totpPeriod = OtpProvider.DEFAULT_PERIOD
                    }
                    // For a step-0 entry this uses the default task, which does not exist during
                    // onCreate unless another entry started it, leaving tempKey null until the
                    // next counter change.
                    totpTask = countdownTasks[totpPeriod]
                    item.tempKey = if (totpTask != null && totpTask.getmOtpProvider() != null) {
                        totpTask.getmOtpProvider()!!.respondToChallenge(item.text, item.parseTotpDigits(item.text), null)
                    } else {
                        null
                    }
                }
            }
            // The adapter gets a mutable copy, so the row removals elsewhere change this copy and
            // not the list held by LocalConfig.
            adapter.setNewInstance(historyList.toMutableList())
        }
    }

    /**
     * Only rows laid out on screen have a view; off-screen positions return null and are skipped,
     * and they pick up the state when rebound.
     */
    fun updateCountdownPhase(interval: Int, phase: Double) {
        val data = adapter.data
        val size = data.size
        for (i in 0 until size) {
            var period = data[i].parseTotpPeriod(data[i].text)
            if (period == 0) {
                period = OtpProvider.DEFAULT_PERIOD
            }
            if (period == interval) {
                val layoutManager = recyclerview.layoutManager
                val itemView = layoutManager?.findViewByPosition(i)
                val view = itemView?.findViewById<CountdownIndicator>(R.id.countdownIcon)
                view?.setPhase(phase)
            }
        }
    }

    /**
     * Keyed by time step in seconds; the keys also record which steps onStart must restart after
     * onStop.
     */
    val countdownTasks = HashMap<Int, TotpCountdownTask>()

    fun startCountdown(interval: Int) {
        val transform = TotpClock(this)
        val mOtpProvider = OtpProvider(interval, transform)
        val task = TotpCountdownTask(mOtpProvider)
        task.setListener(object : TotpCountdownTask.Listener {
            override fun onTotpCountdown(remainingTimeMillis: Long) {
                if (this@BatchScanListActivity.isFinishing) {
                    return
                }
                // Phase is remaining time over the full step: 15000 ms left of a 30-second step
                // gives 15000 / 30000 = 0.5.
                updateCountdownPhase(task.getmOtpProvider().totpCounter!!.timeStep.toInt(),
                        remainingTimeMillis.toDouble() / (task.getmOtpProvider().totpCounter!!.timeStep * 1000L))
            }

            // Fires when a new step begins; it recomputes the code of every otpauth row whose step
            // (0 treated as the default) matches this task.
            override fun onTotpCounterValueChanged() {
                if (this@BatchScanListActivity.isFinishing) {
                    return
                }
                val data = adapter.data
                val size = data.size
                for (i in 0 until size) {
                    if (data[i].text?.startsWith("otpauth:") != true) {
                        continue
                    }
                    var period = data[i].parseTotpPeriod(data[i].text)
                    if (period == 0) {
                        period = OtpProvider.DEFAULT_PERIOD
                    }
                    val timeStep = task.getmOtpProvider().totpCounter.timeStep.toInt()
                    if (period == timeStep) {
                        data[i].tempKey = if (task.getmOtpProvider() != null)
                            task.getmOtpProvider()!!.respondToChallenge(data[i].text, data[i].parseTotpDigits(data[i].text), null)
                        else
                            null
                        // Rebinds the row with a payload, so only the changed part is updated, and
                        // resets its indicator to a full phase.
                        adapter.notifyItemChanged(i, 0)
                        updateCountdownPhase(period, 1.0)
                    }
                }
            }
        })
        // The listener is set before the task starts, so the first notification is not lost.
        task.startAndNotifyListener()
        if (task.getmOtpProvider().totpCounter != null) {
            // put returns any task already stored for this step, which is stopped so only one task
            // per step keeps running.
            countdownTasks.put(task.getmOtpProvider().totpCounter.timeStep.toInt(), task)?.stop()
        }
    }
}
