/*
 * Shows saved scan history and folders in a RecyclerView, opens or routes an entry when it is
 * tapped, offers per-entry actions (export, delete, move, share, rename), and runs an edit mode
 * for batch delete, export and move. Edit mode is shared state: isEditMode, selectAll, editDialog
 * and the adapter's selection flag are changed together by the tvEdit handler, setEditing and
 * handleBack, and the back callback is enabled only while editing. List data comes from
 * MainViewModel LiveData observed on the view lifecycle, and deletions also remove entries from
 * adapter.data directly. For otpauth entries, countdownTasks keeps one TotpCountdownTask per
 * period: onStart starts one, onStop stops them, and their callbacks refresh the code and
 * countdown indicator of each matching row.
 */
package qrcode.reader.ui.main

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventTracker
import app.scan.listeners.AppBarVisibilityListener
import app.scan.listeners.HistoryListObserver
import app.scan.listeners.SelectAllClickListener
import app.result.actions.ResultHandlerFactory
import qrcode.reader.route.QRCodeRouter
import app.util2.DisplayUtils
import com.google.zxing.Result as ScanResult
import com.google.android.material.appbar.AppBarLayout
import com.google.zxing.client.result.ParsedResultType
import java.text.SimpleDateFormat
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.otp.OtpProvider
import qrcode.reader.otp.TotpClock
import qrcode.reader.otp.TotpCountdownTask
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.ui.view.CountdownIndicator
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.MainViewModel
import unnamed.IndexedObserver

class MainHistoryFragment : MainBaseFragment() {
    /**
     * 历史记录 Adapter
     */
    @JvmField
    val adapter = HistoryAndFolderAdapter(false)

    /**
     * 获取布局资源 ID
     * 返回历史记录 Fragment 的布局文件
     */
    override fun getLayoutRes() = R.layout.fragment_history

    /**
     * 是否启用编辑模式
     * 默认为 false，当用户进入编辑模式时会变为 true
     */
    private var isEditMode = false

    /**
     * 编辑对话框 Fragment
     * 用于显示编辑模式下的操作对话框（如删除、移动等）
     */
    @JvmField
    var editDialog: DialogHistoryEditFragment? = null

    /**
     * 是否全选
     * 默认为 true，当用户点击全选按钮时会切换状态
     */
    @JvmField
    var selectAll = true

    /**
     * 空视图
     * 当历史列表为空时显示的视图
     */
    @JvmField
    var emptyView: View? = null

    /**
     * 历史记录列表
     */
    @JvmField
    var historyList: MutableList<HistoryEntity> = mutableListOf()

    /**
     * 日期格式化器
     * 用于将时间戳格式化为可读的日期字符串
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * 在销毁时调用
     * 移除返回键回调
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback that onViewCreated adds to the activity's dispatcher. Without
        // this, the activity would keep a callback that points at this fragment after it is
        // destroyed.
        backPressedCallback.remove()
    }

    /**
     * 在视图销毁时调用
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 在暂停时调用
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * 在恢复时调用
     * 观察历史记录列表
     */
    override fun onResume() {
        super.onResume()
        // Removes earlier observers before adding a new one. Each resume would otherwise stack
        // another HistoryListObserver on the same view lifecycle.
        viewModel?.allHistory?.removeObservers(viewLifecycleOwner)
        viewModel?.allHistory?.observe(viewLifecycleOwner, HistoryListObserver(this))
    }

    override fun refreshContent() {

    }

    /**
     * 在停止时调用
     * 停止所有倒计时任务
     */
    override fun onStop() {
        super.onStop()
        // Entries may hold null, hence the check. `onStart` calls `startCountdown` with the default
        // period again, which puts a new task under key 30.
        for (countdownTask in countdownTasks.entries) {
            if (countdownTask.value != null) {
                countdownTask.value?.stop()
            }
        }
    }

    /**
     * 在启动时调用
     * 启动默认 30 秒周期的倒计时任务
     */
    override fun onStart() {
        super.onStart()
        // Only the default-period task is started here. Rows whose parsed period is different are
        // updated only by a task that startCountdown creates for that exact period.
        startCountdown(OtpProvider.DEFAULT_PERIOD)
    }

    /**
     * 在视图创建后调用
     * 初始化 UI 组件和事件监听器
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 添加返回 callback
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
        // 沉浸式状态栏
        DisplayUtils.setTranslucentStatusBar(requireActivity(), true)

        // The create-folder button is open to VIP users only. Other users are sent to PROActivity
        // with the "createFolder" source instead of seeing the dialog.
        requireView().findViewById<ImageView>(R.id.ivCreateFolder).clickWithTrigger {
            EventTracker.instance.logCreateFolderClick("history", "create")
            if (LocalConfig.isVip) {
                DialogUtils.showCreateFolderDialog(requireActivity(), null) {
                    // Stores the new folder through addHistory, passing four nulls, the entered
                    // name and the current time. The success event is logged from inside the
                    // dialog callback, so cancelling the dialog logs nothing.
                    viewModel?.addHistory(null, null, null , null, it, System.currentTimeMillis())
                    EventTracker.instance.logCreateFolderSucceed("history", "create")
                }
            } else{
                PROActivity.start(requireContext(), "createFolder")
            }

        }

        // Pushes the app bar down by the status bar height so that it sits below the translucent
        // status bar set above.
        val statusBarHeight: Int = DisplayUtils.getStatusBarHeight(requireContext())
        val layoutParams = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = statusBarHeight
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = layoutParams

        // 设置 AppBarLayout 偏移监听器
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
            AppBarVisibilityListener(
                this@MainHistoryFragment
            )
        )
        // 设置历史记录 Adapter 和间距装饰器
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        // Adds bottom padding to the last row only. Its position is compared with
        // adapter.data.size - 1, so an empty list never matches any child.
        requireView().findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 如果当前是最后一项，则在底部增加间距，留出空间
                if (parent.getChildAdapterPosition(view) == adapter.data.size - 1) {
                    // Non-VIP users get 94dp of space below the last item, and VIP users get none.
                    if(!LocalConfig.isVip) {
                        outRect.bottom = DisplayUtils.dp2px(94)
                    }else{
                        outRect.bottom = DisplayUtils.dp2px(0)
                    }

                }
            }
        })
        // 初始化空视图
        emptyView = LayoutInflater.from(context)
            .inflate(R.layout.item_empty, requireView().findViewById<RecyclerView>(R.id.recyclerview), false)
        // 设置空视图中的“扫描条形码”按钮点击事件
        emptyView?.findViewById<TextView>(R.id.tvScanCode)?.clickWithTrigger {
            // 跳转到第一个页面
            (activity as MainActivity).selectPage(0)
        }
        // 设置 Adapter 的条目选中监听器
        adapter.onItemCheck = { item ->
            val data = adapter.data.filter {
                it.selected
            }.toList()
            if (editDialog?.isHidden == false && editDialog?.isRemoving == false) {
                // 如果编辑对话框可见且未移除，则更新其按钮状态
                editDialog?.updateButtonState(data.size)
            }
            if (data.size == adapter.data.size) {
                // 如果选中条目数等于总条目数，则更新全选按钮文本为“取消全选”
                requireView().findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.deselect_all)
                // selectAll records what the next press of tvSelectAll should do, and it is false
                // once every row is selected. With 5 rows all selected this branch runs; with 3 of
                // 5 selected the else branch sets it back to true. An empty list also counts as
                // fully selected, because 0 equals 0.
                selectAll = false
            } else {
                // 否则更新全选按钮文本为“全选”
                requireView().findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.select_all)
                selectAll = true
            }
        }


        // 设置 Adapter 的条目点击监听器
        adapter.onItemClick = { item, position ->
            if (item.folderId != null) {//open folder
                // Any entry with a non-null folderId is treated as a folder and opens its detail
                // screen instead of a scan result.
                FolderDetailActivity.start(requireContext(), item.folderName, item.folderId)
            } else {
                // A missing type is logged as an empty category and a missing format as "UNKNOWN",
                // so the analytics call always receives strings.
                val category = item.type?.name ?: ""
                val format = item.format?.name ?: "UNKNOWN"
                EventTracker.instance.logScanResult(
                    "history",
                    category,
                    format,
                    item.text ?: ""
                )
                // 用户点击条目后，跳转到详情或预览界面
                // 如果点击的是条形码
                if (item.format?.ordinal in listOf(1, 2, 3, 4, 6, 7, 8, 14, 15)) {
                    // Entries whose format ordinal is in this fixed set go to the product detail
                    // screen. A null format gives a null ordinal, which is not in the list, so
                    // such entries take the router branch. The rebuilt result is also kept in
                    // product.
                    product = ScanResult(item.text, null, null, item.format)
                    // The result handler parses the text again. Its parsed type decides the
                    // boolean passed on, which is true only when the text parses as PRODUCT.
                    val result = ResultHandlerFactory.create(requireActivity(), product)
                    OpenFoodFactsDetailActivity.start(
                        requireContext(),
                        product,
                        null,
                        result.parsedResult.type == ParsedResultType.PRODUCT,
                        "history"
                    )
                } else {
                    // All other entries are routed by text, format and category, with "history" as
                    // the source.
                    QRCodeRouter().routeScanResult(
                        activity = requireActivity(),
                        text = item.text,
                        barcodeFormat = item.format, // 条码格式，如 BarcodeFormat.QR_CODE
                        category =item.type,// 条码类别
                        source ="history" // 来源路径
                    )
                }
            }
        }
        // 设置 Adapter 的更多点击监听器
        adapter.onMoreClick = { item ->
            // 构建标题字符串，文件夹使用文件夹名称
            var meaning = item.type?.let {
                // The dialog title is the entry's display value for its type. It stays null when
                // the type is null and is replaced by the folder name for folders; null becomes ""
                // when it is passed on.
                item.getDisplayValue(it)
            }

            if (item.folderId != null) {
                meaning = item.folderName
            }
            // 显示历史记录条目的更多选项对话框
            DialogUtils.showHistoryItemMoreDialog(
                context = requireContext(),
                title = meaning ?: "",

                showUpdate = false,
                showRename = item.folderId!=null,
                showMove = item.folderId==null,
                exportCallback = {
                    // 合集
                    if (item.folderId != null) {
                        // A folder is exported through the view model by its id, and no CSV is
                        // built in this callback. A single entry becomes a two-line CSV made of a
                        // header and one row.
                        viewModel.getHistoryListByFolder(item.folderId)
                    }else {
                        val writerData = arrayListOf<String>()
                        // Each line ends in \r\n. The date column gets a trailing tab, and the
                        // content goes through ShareUtils.csvText before it is joined.
                        writerData.add("TYPE,DATE,CONTENT\r\n")
                        writerData.add(
                            "${item.category},${dateFormat.format(item.timestamp)}\t,${ShareUtils.csvText(item.text)}\r\n"
                        )
                        ShareUtils.shareCsv(
                            requireActivity(),
                            writerData
                        )
                    }
                },
                deleteCallBack = {
                    DialogUtils.showConfirmDeleteDialog(requireActivity(),item.folderId != null) {
                        // Folders are deleted through the view model. A single entry is first
                        // taken out of adapter.data and then removed from LocalConfig when it is
                        // checked, or from the view model when it is not.
                        if (item.folderId != null) {
                            viewModel.deleteHistoryItemByFolder(item)
                        }  else {
                            adapter.data.remove(item)
                            if (item.checked) {
                                LocalConfig.removeHistoryEntity(item)
                            } else {
                                viewModel.deleteHistoryItem(item)
                            }
                        }
                    }

                },
                moveCallBack = {
                    val list = mutableListOf<HistoryEntity>()
                    list.add(item)
                    FolderListActivity.start(requireContext(),list)

                },
                updateCalBack = {

                },
                shareCalBack = {
                    // 调用系统分享功能
                    ShareUtils.shareText(
                        context = requireContext(),
                        title = getString(R.string.share),
                        content = meaning ?: "",
                        source=   "history",
                        type = item.type?.name,
                        format = item.format,
                    )
                },
                renameCallBack = {
                    EventTracker.instance.logCreateFolderClick("history", "update")
                    DialogUtils.showCreateFolderDialog(requireActivity(),item.folderName) {
                        // The rename runs in lifecycleScope. The success event is logged right
                        // after the launch, without waiting for the update to finish.
                        lifecycleScope.launch { viewModel.updateFolderName(item, it) }
                        EventTracker.instance.logCreateFolderSucceed("history", "update")

                    }
                }


            )
        }

        // 设置全选按钮点击事件
        requireView().findViewById<TextView>(R.id.tvSelectAll).setOnClickListener(SelectAllClickListener(this@MainHistoryFragment))
        // 设置编辑按钮点击事件
        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            // Branches on the old value, because isEditMode is flipped only after this if/else.
            // The first branch leaves edit mode and the second enters it.
            if (isEditMode) {//toggle edit mode
                // 按钮恢复为编辑
                requireView().findViewById<TextView>(R.id.tvEdit)
                    .text = getString(R.string.edit)

                editDialog?.dismiss()
                // With the callback disabled, back presses go to the activity's normal handling
                // again once editing ends.
                backPressedCallback.isEnabled = false
                // 显示新建文件夹按钮，隐藏全选按钮
                requireView().findViewById<ImageView>(R.id.ivCreateFolder).isVisible = true
                requireView().findViewById<TextView>(R.id.tvSelectAll).isVisible = false
                // The hidden label is set to deselect_all here, but entering edit mode again
                // overwrites it with select_all before it is shown.
                selectAll = true
                requireView().findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.deselect_all)
            } else {
                // Entering edit mode swaps the create-folder icon for the select-all text and
                // enables the back callback, so that back leaves edit mode through handleBack.
                requireView().findViewById<ImageView>(R.id.ivCreateFolder).isVisible = false
                requireView().findViewById<TextView>(R.id.tvSelectAll).isVisible = true
                backPressedCallback.isEnabled = true
                // 按钮置为完成
                requireView().findViewById<TextView>(R.id.tvEdit)
                    .text = getString(R.string.done)
                // 全选按钮文本重置为全选
                requireView().findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.select_all)
                //显示编辑对话框
                editDialog = DialogHistoryEditFragment.newInstance(true).apply {
                    // Two selections are built: data holds the selected entries that are also
                    // checked, which are removed from LocalConfig, and datas holds every selected
                    // entry, whose historyIds go to the view model.
                    onDeleteClick = { // 批量删除
                        // 筛选出已选中的本地条目
                        val data = adapter.data.filter {
                            it.checked&&it.selected
                        }.toList()

                        val datas = adapter.data.filter {
                            it.selected
                        }.toList()
                        val ids = datas.map { it.historyId }.toList()
                        if (data.size > 0 || ids.size>0) {
                            // data is a subset of datas, and ids has one id for each entry of
                            // datas, so this condition passes exactly when at least one row is
                            // selected.
                            DialogUtils.showConfirmDeleteDialog(this@MainHistoryFragment.requireActivity()) {
                                //批量删除

                                if (datas.any {
                                        it.folderId != null
                                    }) {
                                    // Only the selected folders contribute folder ids. Those
                                    // folders are deleted through the view model before the rows
                                    // are removed from the list.
                                    val folderIds = datas.mapNotNull {
                                        it.folderId
                                    }.toList()
                                    viewModel.deleteFolderByFolderIds(folderIds)
                                }

                                // Every selected row, whether folder, checked or plain, is removed
                                // from adapter.data, and all of their ids go to
                                // deleteHistoryByIds. LocalConfig then drops the checked subset.
                                adapter.data.removeAll(adapter.data.filter {
                                    it.selected
                                }.toList())
                                viewModel.deleteHistoryByIds(ids)
                                LocalConfig.removeHistoryEntities(data)
                                // Runs after the selected rows were removed, so this count is 0
                                // and the dialog's buttons are reset to the nothing-selected
                                // state.
                                val selectedData = adapter.data.filter {
                                    it.selected
                                }.toList()
                                if (editDialog?.isHidden == false&& editDialog?.isRemoving == false) {
                                    // 如果编辑对话框可见且未移除，则更新其按钮状态
                                    editDialog?.updateButtonState(selectedData.size)

                                }
                            }
                        }

                    }
                    // Batch export goes two ways. If any folder is selected, the folder ids are
                    // sent to the view model. Otherwise the selected rows are written as CSV
                    // through shareHistory.
                    onExportClick = { // 批量导出
                        val data = adapter.data.filter {
                            it.selected
                        }.toList()
                        if (data.any {
                                it.folderId != null
                            }) {
                            val folderIds = data.filter {
                                it.folderId != null
                            }
                                .mapNotNull {
                                it.folderId
                            }.toList()
                            viewModel.getHistoryByFolderIds(folderIds)

                        } else {
                            // shareHistory does nothing for an empty list, so pressing export with
                            // nothing selected shares nothing.
                            shareHistory(this@MainHistoryFragment,data)

                        }

                    }


                    onMoveClick = {//批量移动
                        // 筛选出已选中的条目
                        val data = adapter.data.filter {
                            it.selected
                        }.toList()
                        if (data.isNotEmpty()) {
                            // Folders cannot be moved. A selection that contains even one folder
                            // only shows a toast, and an empty selection does nothing.
                            if (data.any {
                                    it.folderId != null
                                }) {
                                Toast.makeText(this@MainHistoryFragment.requireContext(), this@MainHistoryFragment.resources.getString(R.string.not_select_folder), Toast.LENGTH_SHORT).show()
                            } else {
                                FolderListActivity.start(this@MainHistoryFragment.requireContext(),data)
                                // After opening the folder picker, handleBack is called so that
                                // edit mode ends and the dialog is dismissed.
                                this@MainHistoryFragment.handleBack()
                            }
                        }

                    }


                }

                // The dialog is shown on the child fragment manager with its class name as the
                // tag.
                editDialog?.let {
                    it.show(childFragmentManager, DialogHistoryEditFragment::class.java.simpleName)
                }
            }
            // Applied after both branches so that the adapter's selection mode always follows the
            // new edit state.
            isEditMode = !isEditMode
            adapter.isSelectionModePublic = isEditMode
        }

        // The two LiveData streams share one observer type and are told apart only by the index
        // passed, 0 or 1.
        viewModel?.folderHistory?.observe(viewLifecycleOwner, IndexedObserver(0, this@MainHistoryFragment))

        viewModel?.historyByFolderIds?.observe(viewLifecycleOwner, IndexedObserver(1, this@MainHistoryFragment))
    }

    override fun handleBack() {
        // When editDialog is null both comparisons are false and nothing happens. An existing
        // dialog that is not being removed passes, even if it is no longer added.
        if (editDialog?.isAdded == true || editDialog?.isRemoving == false) {
            setEditing(false)
            backPressedCallback.isEnabled = false
        }
    }

    /**
     * 退出编辑模式
     * @param isEmpty 是否为空列表
     */
    fun setEditing(isEmpty: Boolean) {
        // Only an empty list greys out and disables tvEdit. With false the button's enabled state
        // and colour stay as they were.
        if (isEmpty) {
            requireView().findViewById<TextView>(R.id.tvEdit)?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            requireView().findViewById<TextView>(R.id.tvEdit)?.isEnabled = false
        }
        // Resets the same state that leaving edit mode through tvEdit resets, but sets the
        // select-all label to select_all.
        isEditMode = false
        adapter.isSelectionModePublic = false
        requireView().findViewById<TextView>(R.id.tvEdit)
            .text = getString(R.string.edit)
        // Dismissing the dialog leaves the editDialog reference in place. handleBack's isRemoving
        // check looks at that same object.
        editDialog?.dismiss()
        selectAll = true
        requireView().findViewById<TextView>(R.id.tvSelectAll)?.text = getString(R.string.select_all)
        requireView().findViewById<TextView>(R.id.tvSelectAll)?.isVisible = false
        requireView().findViewById<ImageView>(R.id.ivCreateFolder)?.isVisible = true
    }

    /**
     * 按 Totp 周期存储的倒计时任务
     */
    @JvmField
    val countdownTasks = HashMap<Int, TotpCountdownTask?>()

    /**
     * 更新 Totp 倒计时阶段
     * @param totpPeriod Totp 周期
     * @param phase 阶段值
     */
    fun updateCountdownPhase(totpPeriod: Int, phase: Double) {
        // Refreshes the countdown indicator of every row whose TOTP period equals totpPeriod. Each
        // row's period is parsed from its text again on every call.
        val list = adapter.data

        for (i in list.indices) {
            var period = list[i].parseTotpPeriod(list[i].text)
            // A parsed period of 0 counts as the default period, so such rows are updated by the
            // default task.
            if (period == 0) {
                period = OtpProvider.DEFAULT_PERIOD // 默认值
            }
            if (period != totpPeriod) {
                continue
            }

            val rv = requireView().findViewById<RecyclerView>(R.id.recyclerview)
            // The list index is used as the layout position. Rows that are not laid out give null
            // here, so only visible rows are updated and a row without countdownIcon is skipped.
            val vh = rv.layoutManager?.findViewByPosition(i)
            val countdownIndicator = vh?.findViewById<CountdownIndicator>(R.id.countdownIcon)
            countdownIndicator?.setPhase(phase)
        }
    }

    /**
     * 启动倒计时任务
     * @param period 周期
     */
    fun startCountdown(
        period: Int
    ) {
        // Builds the task from an OtpProvider with this period and a TotpClock, then attaches a
        // listener before starting it, so the first notification already reaches the fragment.
        var task: TotpCountdownTask? = TotpCountdownTask(OtpProvider(period, TotpClock(requireContext()))).apply {
            listener = object : TotpCountdownTask.Listener {

                override fun onTotpCountdown(remainingTimeMillis: Long) {
                    // Returns early when isFragmentAlive() is false, so that callbacks arriving
                    // after the view is gone do not touch requireView or the adapter.
                    if (!isFragmentAlive()) {
                        return
                    }
                    // The phase is the fraction of the step that is left: with a 30-second step
                    // and 15000 ms remaining it is 15000 / 30000 = 0.5.
                    updateCountdownPhase(getmOtpProvider().totpCounter.timeStep.toInt(), remainingTimeMillis.toDouble() / (getmOtpProvider().totpCounter.timeStep * 1000L))
                }

                override fun onTotpCounterValueChanged() {
                    if (!isFragmentAlive()) {
                        return
                    }
                    val data = this@MainHistoryFragment.adapter.data
                    for (i in data.indices) {
                        // Only texts that start with "otpauth:" get a new code. A null text
                        // compares as not true and is skipped.
                        if (data[i].text?.startsWith("otpauth:") != true) {
                            continue
                        }
                        var period = data[i].parseTotpPeriod(data[i].text)
                        if (period == 0) {
                            period = OtpProvider.DEFAULT_PERIOD // 默认值
                        }
                        if (period == getmOtpProvider().totpCounter.timeStep.toInt()) {
                            // 当计数器值变化时回调，刷新 Totp 值
                            data[i].tempKey = getmOtpProvider()?.respondToChallenge(data[i].text, data[i].parseTotpDigits(data[i].text), null)
                            // Refreshes the row with payload 0 after tempKey was replaced with the
                            // new code, which the adapter can use for a partial rebind.
                            adapter.notifyItemChanged(i,0)
                            // Sets the indicators of that period back to a full phase of 1.0 when
                            // a new code starts. It runs once for each matching row.
                            updateCountdownPhase(period, 1.0)

                        }
                    }
                }
            }
            // The task runs and tells its listener immediately, so codes and indicators are filled
            // in without waiting for the next tick.
            startAndNotifyListener()
        }

        // The task is stored under its time step so `onStop` can reach it. A later start with the
        // same step replaces the stored entry and stops it.
        task!!.getmOtpProvider().getTotpCounter()?.let {
            // put returns the task that was stored before under the same time step, and stopping
            // it keeps one running task per step. If the counter is null, the new task is never
            // stored and onStop cannot reach it.
            countdownTasks.put(it.getTimeStep().toInt(), task)?.stop()
        }
    }

    companion object {

        const val ROOT_FOLDER_ID = 0

        /**
         * Writes the given entries as CSV rows under one header, using the fragment's date format,
         * and hands them to ShareUtils.shareCsv. Two entries produce three lines.
         */
        fun shareHistory(fragment: MainHistoryFragment, list:List<HistoryEntity>) {
            // An empty list opens no share sheet at all.
            if (list.isNotEmpty()) {
                val writerData = arrayListOf<String>()
                writerData.add("TYPE,DATE,CONTENT\r\n")
                list.forEach { historyEntity ->
                    writerData.add(
                        "${historyEntity.category},${fragment.dateFormat.format(historyEntity.timestamp)}\t,${ShareUtils.csvText(historyEntity.text)}\r\n"
                    )
                }
                ShareUtils.shareCsv(
                    fragment.requireActivity(),
                    writerData
                )
            }
        }
    }
    /**
     * 产品信息
     * 用于存储扫描到的条形码信息
     */
    private var product: ScanResult? = null
    /**
     * 主页 ViewModel
     */
    private val viewModel: MainViewModel by viewModels(factoryProducer = { provideViewModelFactory(requireContext()) })


}
