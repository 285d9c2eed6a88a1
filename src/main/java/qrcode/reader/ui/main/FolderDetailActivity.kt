/*
 * Shows the history rows of one folder in a list and lets the user open, share, export, move or
 * delete them, while keeping one-time-password codes on those rows current. Rows arrive through
 * the folderHistory observer, which resets edit mode, fills in OTP codes and hands the list to the
 * adapter. The Edit button toggles a selection mode backed by DialogHistoryEditFragment, whose
 * callbacks act on rows whose selected flag is true. isEditing, selectAllPending and editDialog
 * are read by the select-all label, the edit toggle, setEditMode and onBackPressed, so they must
 * change together. One TotpCountdownTask per period lives in countdownTasks; onStart starts the
 * tasks and onStop stops them.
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
import app.event.IntBox
import app.result.actions.ResultHandlerFactory
import qrcode.reader.route.QRCodeRouter
import com.google.zxing.client.result.ParsedResultType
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
import qrcode.reader.viewmodels.MainViewModel
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

class FolderDetailActivity : BaseActivity() {
    companion object {
        /** Opens the folder's rows: folderId is the folder row's folder_id, folderName its title. */
        fun start(context: Context, folderName: String?, folderId: Long?) {
            val intent = Intent(context, FolderDetailActivity::class.java)
            intent.putExtra("folder_name", folderName)
            // When folderId is null, no extra is written, and onCreate then reads the default of
            // -1.
            folderId?.let { intent.putExtra("folder_id", it) }
            context.startActivity(intent)
        }
    }

    /**
     * This is set from getLongExtra with a -1 default, so it is never null after onCreate; a
     * missing extra queries folder -1.
     */
    private var folderId: Long? = null

    private val mainViewModel: MainViewModel by viewModels { provideViewModelFactory(this) }

    /**
     * Holds the folder list from allFolders; only its size is read, and it is passed to
     * FolderListActivity.
     */
    private var items: List<HistoryEntity>? = null
    private var folderName: String? = null

    private var isEditing = false

    @JvmField
    var editDialog: DialogHistoryEditFragment? = null

    private var emptyView: View? = null

    /**
     * Keyed by the task's time step in seconds. put replaces any earlier task for the same key, so
     * there is at most one task per period.
     */
    private val countdownTasks: HashMap<Int, TotpCountdownTask> = HashMap<Int, TotpCountdownTask>()

    /**
     * Holds the last ScanResult built for a product-style click; it is rebuilt on every such
     * click.
     */
    private var scanRequest: ScanResult? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_batch_scan_list
    }

    override fun shouldApplyTranslucentStatusBar(): Boolean {
        return true
    }

    @JvmField
    var adapter: HistoryAdapter = HistoryAdapter(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        // The folder's rows load asynchronously and reach the folderHistory observer registered at
        // the end of this method.
        this.folderId = intent.getLongExtra("folder_id", -1L)
        this.folderName = intent.getStringExtra("folder_name")

        this.tvTopTitle.text = folderName
        this.tvCreate.text = getString(R.string.edit)
        this.tvCreate.setTextColor(resources.getColor(R.color.color_ff2f2dff))
        this.tvCreate.visibility = 0 // VISIBLE

        folderId?.let {
            mainViewModel.getHistoryListByFolder(it)
        }
        this.ivBack.clickWithTrigger {
            finish()
        }

        recyclerview.setAdapter(adapter)

        emptyView = LayoutInflater.from(this)
            .inflate(R.layout.item_empty, recyclerview, false)
        emptyView?.findViewById<TextView>(R.id.tvHint)?.text = getString(R.string.empty_txt)
        emptyView?.findViewById<TextView>(R.id.tvEmptyDec)?.text =
            getString(R.string.folder_list_empty_dec)
        // The scan button posts IntBox(0) on the shared event bus for any subscriber, then closes
        // this screen.
        emptyView?.findViewById<TextView>(R.id.tvScanCode)
            ?.clickWithTrigger {
                RxEventBus.instance.post(IntBox(0))
                finish()
            }



        // Keeps the select-all label in step with manual ticks. Example: with 3 rows and 3
        // selected, the label reads deselect and the next tap clears them all; with 2 of 3
        // selected, the next tap selects all. An empty list also counts as all selected, because 0
        // equals 0.
        adapter.onSelectChangeListener = { item ->
            val size = adapter.data.filter { it.selected == true }.size
            if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                editDialog?.updateButtonState(size)
            }
            if (size == adapter.data.size) {
                tvSelectAll.text = getString(R.string.deselect_all)
                selectAllPending = false
            } else {
                tvSelectAll.text = getString(R.string.select_all)
                selectAllPending = true
            }
        }
        // The click is logged first, then the row's format ordinal picks either the product detail
        // screen or the general router.
        adapter.onItemClickListener = { item, _ ->
            EventTracker.instance.logScanResult(
                "batchScan",
                item.type?.name ?: "",
                item.format?.name ?: "UNKNOWN",
                item.text ?: ""
            )
            // these format ordinals open the product detail screen
            when (item.format?.ordinal) {
                1, 2, 3, 4, 6, 7, 8, 14, 15 -> {
                    // Only the text and format are known from history, so the raw bytes and result
                    // points are passed as null.
                    scanRequest = ScanResult(item.text, null, null, item.format)
                    val request: ScanResult = scanRequest!!
                    // The boolean passed on tells whether ResultHandlerFactory parses this text as
                    // a PRODUCT result.
                    with(OpenFoodFactsDetailActivity) {
                        this.start(
                            this@FolderDetailActivity,
                            request,
                            null,
                            ResultHandlerFactory.create(
                                this@FolderDetailActivity,
                                scanRequest
                            ).parsedResult.type == ParsedResultType.PRODUCT,
                            "folder"
                        )
                    }
                }
                else -> {
                    QRCodeRouter()
                        .routeScanResult(
                            this,
                            item.text,
                            item.format,
                            null,
                            item.type,
                            "folder",
                            null,
                            null
                        )
                }
            }
        }
        // The per-row menu. Its callbacks act on this single row, so they work outside edit mode
        // too.
        adapter.onMoreClickListener = {
            val title = it.type?.let { type -> it.getDisplayValue(type) }
            DialogUtils.instance.showHistoryItemMoreDialog(
                this,
                title ?: "",
                false,
                null,
                true,
                null,
                {
                    // csv分享
                    val csv: ArrayList<String> = ArrayList<String>()
                    // Each row is category, the formatted timestamp followed by a tab, and the
                    // text escaped by ShareUtils.csvText, ended by CRLF.
                    csv.add("TYPE,DATE,CONTENT\r\n")
                    csv.add(it.category + "," + dateFormat.format(it.timestamp) + "\t," + ShareUtils.csvText(it.text) + "\r\n")
                    ShareUtils.shareCsv(this, csv)
                },
                {
                    DialogUtils.instance.showConfirmDeleteDialog(
                        this,
                        null
                    ) {
                        // The row leaves the adapter at once, while the database delete runs
                        // through the view model; the next emission from folderHistory replaces
                        // the list again.
                        adapter.data.remove(it)
                        mainViewModel.deleteHistoryItem(it)
                        adapter.notifyDataSetChanged()
                        if (adapter.data.isEmpty()) {
                            emptyView?.let { it1 -> adapter.setEmptyView(it1) }
                            setEditMode(true)
                        }
                    }
                },
                {

                },
                {
                    ShareUtils.shareText(
                        this,
                        getString(R.string.share),
                        title ?: "",
                        "batchScan",
                        it.type?.name,
                        it.format
                    )
                },
                null,
                {
                    // Moves the single row. The result comes back under request code 1008, which
                    // onActivityResult answers by reloading the folder.
                    FolderListActivity.startForResult(this, arrayListOf(it), 1008, folderId, items?.size)
                }
            )
        }
        // selectAllPending chooses the direction of this tap: true selects every row, false clears
        // them all. The flag is then flipped, so taps alternate.
        tvSelectAll.setOnClickListener {
            val isSelectAll = selectAllPending
            val list = adapter.data
            list.forEach { item ->
                item.selected = isSelectAll
            }
            adapter.notifyDataSetChanged()
            if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                editDialog?.updateButtonState(if (isSelectAll) list.size else 0)
            }
            tvSelectAll.text = getString(if (isSelectAll) R.string.deselect_all else R.string.select_all)
            selectAllPending = !isSelectAll
        }
        // Toggles edit mode. Entering it shows the select-all label and opens the edit dialog;
        // leaving it dismisses the dialog. isEditing is flipped only after either branch has run,
        // and the adapter's select mode follows it.
        tvCreate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isEditing) {
                    tvCreate.text = getString(R.string.edit)
                    editDialog?.dismiss()
                    ivBack.visibility = View.VISIBLE
                    tvSelectAll.visibility = View.GONE
                    selectAllPending = true
                    tvSelectAll.text = getString(R.string.deselect_all)
                } else {
                    ivBack.visibility = View.GONE
                    tvSelectAll.visibility = View.VISIBLE
                    tvSelectAll.text = getString(R.string.select_all)

                    tvCreate.text = getString(R.string.done)
                    val fragment = DialogHistoryEditFragment.newInstance(true)

                    fragment.onDeleteClick = {
                        DialogUtils.instance.showConfirmDeleteDialog(
                            this@FolderDetailActivity,
                            null
                        ) {
                            // Only rows that are both selected and checked go to LocalConfig,
                            // while every selected row is deleted from the database by id.
                            val deleteList = adapter.data.filter { it.selected == true && it.checked == true }
                            val filteredList = adapter.data.filter { it.selected == true }
                            val ids = filteredList.map { it.historyId }
                            adapter.data.removeAll(filteredList)
                            adapter.notifyDataSetChanged()
                            mainViewModel.deleteHistoryByIds(ids)
                            LocalConfig.instance.removeHistoryEntities(deleteList)

                            // The selected rows were just removed, so this count is normally 0 and
                            // resets the dialog's buttons.
                            val size = adapter.data.filter { it.selected == true }.size
                            if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                                editDialog?.updateButtonState(size)
                            }
                            if (adapter.data.isEmpty()) {
                                emptyView?.let { it1 -> adapter.setEmptyView(it1) }
                                setEditMode(true)
                            }
                        }
                    }

                    // Builds the same CSV layout as the per-row share, with one line per selected
                    // row. Nothing is shared when no row is selected.
                    fragment.onExportClick = {
                        val exportList = adapter.data.filter { it.selected == true }
                        if (exportList.isNotEmpty()) {
                            val csv: ArrayList<String> = ArrayList<String>()
                            csv.add("TYPE,DATE,CONTENT\r\n")
                            val iterator: Iterator<HistoryEntity> = exportList.iterator()
                            while (iterator.hasNext()) {
                                val item: HistoryEntity = iterator.next()
                                csv.add(item.category + "," + dateFormat.format(item.timestamp) + "\t," + ShareUtils.csvText(item.text) + "\r\n")
                            }
                            ShareUtils.shareCsv(this@FolderDetailActivity, csv)
                        }
                    }

                    fragment.onMoveClick = {
                        val moveList = adapter.data.filter { it.selected == true }
                        if (moveList.isNotEmpty()) {
                            // After the move screen is launched, onBackPressed leaves edit mode,
                            // because the dialog is still added; if it is not, the screen
                            // finishes.
                            FolderListActivity.startForResult(this@FolderDetailActivity, moveList, 1008, folderId, items?.size)
                            onBackPressed()
                        }
                    }
                    editDialog = fragment
                    editDialog?.show(
                        supportFragmentManager,
                        DialogHistoryEditFragment::class.simpleName
                    )

                }
                isEditing = !isEditing
                adapter.changeSelectMode(isEditing)

            }
        })
        // Every emission ends any ongoing edit. An empty list also disables the Edit button
        // through setEditMode(true).
        mainViewModel?.folderHistory?.observe(this) {
            // The rows of this folder as the database returned them.
            val data = it
            if (data.isNullOrEmpty()) {
                if (editDialog != null && editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                    editDialog?.dismiss()
                }
                setEditMode(true)
            } else {
                setEditMode(false)
            }
            // OTP rows get their code now, as the History tab's observer gives them, not only at
            // the next step of the countdown.
            data.filter { it.text?.startsWith("otpauth:") == true }.forEach { entity ->
                val period = entity.parseTotpPeriod(entity.text).takeIf { it != 0 } ?: OtpProvider.DEFAULT_PERIOD
                if (countdownTasks[period] == null) startCountdown(period)
                entity.tempKey = countdownTasks[period]?.getmOtpProvider()
                    ?.respondToChallenge(entity.text, entity.parseTotpDigits(entity.text), null)
            }

            // A mutable copy is handed over because the delete paths remove rows from adapter.data
            // in place.
            adapter.setNewInstance(data.toMutableList())
        }
        mainViewModel?.allFolders?.observe(this) {
            items = it
        }
    }

    /**
     * True means the next select-all tap selects every row; see the tvSelectAll listener.
     */
    @JvmField
    var selectAllPending = true
    /**
     * Resets every edit-mode flag and view to its idle state. isEmpty=true also greys out and
     * disables the Edit button, and nothing here enables it again.
     */
    fun setEditMode(isEmpty: Boolean) {
        if (isEmpty) {
            tvCreate?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            tvCreate?.isEnabled = false
        }

        isEditing = false
        adapter?.changeSelectMode(false)
        tvCreate.text = getString(R.string.edit)
        editDialog?.dismiss()
        selectAllPending = true
        tvSelectAll?.text = getString(R.string.select_all)
        tvSelectAll?.isVisible = false
        ivBack?.isVisible = true
    }

    /**
     * interval is a time step in seconds and phase is the share of it still left, from 0 to 1.
     * Only rows with that period are touched. findViewByPosition returns null for rows not laid
     * out, so off-screen rows and rows without a countdownIcon are skipped by the safe calls.
     * Non-OTP rows parse to the default period and are visited too.
     */
    fun updateCountdownPhase(interval: Int, phase: Double) {
        adapter.data.forEachIndexed { index, historyEntity ->
            val totpPeriod = historyEntity.parseTotpPeriod(historyEntity.text).takeIf { it != 0 } ?: OtpProvider.DEFAULT_PERIOD

            if (totpPeriod == interval) {
                val firstVisibleItemPosition =
                    recyclerview.layoutManager?.findViewByPosition(
                        index
                    )
                val countdownIcon = firstVisibleItemPosition?.findViewById<CountdownIndicator>(
                    R.id.countdownIcon
                )
                countdownIcon?.setPhase(phase)
            }
        }
    }

    /**
     * Creates the task for period i, wires it to this screen and registers it in countdownTasks
     * under the counter's time step.
     */
    fun startCountdown(i: Int) {
        val totpCountdownTask = TotpCountdownTask(OtpProvider(i, TotpClock(this)))
        totpCountdownTask?.setListener(object : TotpCountdownTask.Listener {
            override fun onTotpCountdown(millisRemaining: Long) {
                if (isFinishing) return
                // The remaining milliseconds as a share of the step. Example: 15000 ms left of a
                // 30 s step gives 15000 / 30000 = 0.5.
                val currentPhase = millisRemaining.toDouble() / (totpCountdownTask?.getmOtpProvider()?.getTotpCounter()!!.timeStep * 1000)
                updateCountdownPhase(totpCountdownTask?.getmOtpProvider()?.getTotpCounter()!!.timeStep.toInt(), currentPhase)
            }
            // At a new counter value, every OTP row with this period gets a fresh code and a
            // partial rebind with payload 0, and its indicator is reset to a full phase of 1.0.
            override fun onTotpCounterValueChanged() {
                if (isFinishing) return
                adapter.data.forEachIndexed { index, historyEntity ->
                    val totpPeriod = historyEntity.parseTotpPeriod(historyEntity.text).takeIf { it != 0 } ?: OtpProvider.DEFAULT_PERIOD
                    if (historyEntity.text?.startsWith("otpauth:") == true && totpPeriod == totpCountdownTask?.getmOtpProvider()?.getTotpCounter()!!.timeStep.toInt()) {
                        historyEntity.tempKey = totpCountdownTask?.getmOtpProvider()?.respondToChallenge(historyEntity.text, historyEntity.parseTotpDigits(historyEntity.text), null)
                        adapter.notifyItemChanged(index, 0)
                        updateCountdownPhase(totpPeriod, 1.0)
                    }
                }
            }
        })
        totpCountdownTask?.startAndNotifyListener()
        totpCountdownTask.getmOtpProvider().getTotpCounter()?.let {
            countdownTasks.put(it.timeStep.toInt(), totpCountdownTask)
        }
    }
    override fun onStart() {
        super.onStart()
        (countdownTasks.keys + OtpProvider.DEFAULT_PERIOD).forEach { startCountdown(it) }
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onStop() {
        super.onStop()
        // Stops every task but keeps the map entries, so onStart knows which periods to restart.
        countdownTasks.forEach { totpCountdownTask ->
            if (totpCountdownTask.value != null){
                totpCountdownTask.value?.stop()
            }
        }
    }

    /**
     * Formats history timestamps for the CSV date column using the device's default locale.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * While the edit dialog is added and not being removed, Back only leaves edit mode; otherwise
     * it closes the screen.
     */
    override fun onBackPressed() {
        if (editDialog != null && editDialog!!.isAdded() && !editDialog!!.isRemoving()) {
            setEditMode(false)
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1008 is the request code used for both move paths; a successful move reloads this
        // folder's rows, which refreshes the list through the observer.
        if (resultCode == RESULT_OK && requestCode == 1008) {
            folderId?.let {
                mainViewModel.getHistoryListByFolder(it)
            }
        }
    }
}
