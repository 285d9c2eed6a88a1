/*
 * Shows the user's created codes as a list with swipe-open rows, single-item actions and a
 * multi-select edit mode. Two application-scoped ViewModels feed it: createHistory replaces the
 * adapter data through createObserver, and the logo and background path lists rebuild logoItems
 * and backgroundItems. Row taps route the code's text, the more menu offers export, delete, update
 * and share, and edit mode shows a dialog for batch delete and CSV export. Sharing goes through a
 * separate fragment-scoped ViewModel whose itemCache result is handled by MyCodesShareObserver.
 * Views are looked up through findCachedViewById, whose cache is emptied when the view is
 * destroyed.
 */
package qrcode.reader.ui.main

import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventTracker
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import qrcode.reader.route.ContactPermissionHelper
import qrcode.reader.route.QRCodeRouter
import app.scan.listeners.AppBarVisibilityListener2
import app.scan.listeners.MyCodesShareObserver
import app.scan.listeners.SelectAllClickListener2
import app.util2.DisplayUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.zxing.BarcodeFormat
import java.text.SimpleDateFormat
import app.util.TypeUtilsKt.getAppContext
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import com.github.sumimakito.awesomeqr.option.color.Color as QrColors
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.WalkieApplication
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.create.CreateQrCodeTypeActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.CreateViewModel
import qrcode.reader.viewmodels.CustomQRCodeViewModel
import qrcode.reader.viewmodels.applicationViewModels
import qrcode.reader.viewmodels.deleteBatchCreateHistory
import logging.core.Logger

class MainMyCodesFragment : MainBaseFragment() {

    companion object {}

    /**
     * Runs from onDestroyView, so a recreated view never gets views cached from the old one.
     */
    override fun onViewCleared() {
        viewCache?.clear()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_my_codes
    }

    /**
     * True while the list is in multi-select mode; flipped by the Edit button and reset to false
     * by updateEditState.
     */
    var isEditing = false
    /**
     * Dialog shown in edit mode; a new instance is built each time edit mode is entered, and it is
     * dismissed when edit mode ends.
     */
    @JvmField
    var selectDialog: DialogHistoryEditFragment? = null
    /**
     * Inflated in onViewCreated and handed to the adapter only when the observed history is empty.
     */
    var emptyView: View? = null
    /**
     * Item most recently passed to the share or more action, held on the fragment while the
     * asynchronous share request runs.
     */
    var selectedEntity: CreateEntity? = null
    /**
     * Id-to-view cache for findCachedViewById; created lazily and cleared in onViewCleared.
     */
    var viewCache: HashMap<Int, View?>? = null

    // 通过 Application 作用域共享 ViewModels
    @get:JvmName("createViewModelShared")
    private val createViewModel: CreateViewModel by applicationViewModels<CreateViewModel> {
        (getAppContext() as WalkieApplication).getFactory()
    }

    /**
     * Both shared ViewModels come from the application-level factory, so they outlive this
     * fragment; that is why observers added to them with observeForever are removed by hand in
     * onDestroy.
     */
    @get:JvmName("customQRCodeViewModelShared")
    private val customQRCodeViewModel: CustomQRCodeViewModel by applicationViewModels<CustomQRCodeViewModel> {
        (getAppContext() as WalkieApplication).getFactory()
    }

    // Fragment 作用域的 CustomQRCodeViewModel 实例
    private val customQRCodeViewModelFromFragment: CustomQRCodeViewModel by viewModels { provideViewModelFactory(requireContext()) }

    // 历史记录 adapter
    @JvmField
    val historyAdapter =
        CreateHistoryAdapter(true)

    /**
     * Set to false by the selection listener when every row is selected and back to true
     * otherwise, and also reset to true when edit mode ends or the data reloads.
     */
    @JvmField
    var allSelected = true

    /**
     * Rebuilt by logosObserver on each emission: bundled logos with the stored ones inserted at
     * index 2.
     */
    var logoItems: MutableList<LogoPathEntity> = mutableListOf()

    var backgroundItems: MutableList<BackgroundPathEntity> = mutableListOf()

    /**
     * Formats the DATE column of exported CSV rows.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * QR color options; onViewCreated turns auto off and sets a white background.
     */
    var styleConfig = QrColors()

    /**
     * Left empty; the list is refreshed by createObserver instead.
     */
    override fun refreshContent() {
    }

    // 按 id 查找视图并缓存，视图已销毁时返回 null
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        // A null entry means the view was not found yet, so the view tree is searched again.
        if (cached == null) {
            // With no view, return null without caching, so a later call after the view exists
            // still finds it.
            val root = view ?: return null
            cached = root.findViewById(id)
            // A miss is stored as null too, which the check above treats as uncached.
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds only the last row, whose bottom spacing depends on VIP status, so a change since
        // the fragment was last shown can take effect; skipped on an empty list, where size - 1
        // would be -1.
        if(historyAdapter.data.size > 0) {
            historyAdapter.notifyItemChanged(historyAdapter.data.size - 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 清理所有观察者
        getCustomQRCodeViewModel().backgroundPathList.removeObserver(backgroundsObserver)
        // These observers were added with observeForever in onViewCreated, so no lifecycle removes
        // them; without this they would keep calling into a destroyed fragment.
        getCustomQRCodeViewModel().logoPathList.removeObserver(logosObserver)

        getCreateViewModel().createHistory.removeObserver(createObserver)

        // 清理返回键回调
        backPressedCallback.remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewCleared()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        styleConfig.auto = false
        styleConfig.background = resources.getColor(R.color.colorWhite)

        // With a translucent status bar the content draws under it, so the app bar gets a top
        // margin equal to the status bar height.
        DisplayUtils.setTranslucentStatusBar(requireActivity(), true)
        val statusBarHeight = DisplayUtils.getStatusBarHeight(requireContext())
        // 给AppBarLayout加状态栏高度的marginTop
        val appBar = findCachedViewById(R.id.appBarLayout) as AppBarLayout
        val params = appBar.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = statusBarHeight
        appBar.layoutParams = params

        (findCachedViewById(R.id.appBarLayout) as AppBarLayout).addOnOffsetChangedListener(
            AppBarVisibilityListener2(this)
        )
        (findCachedViewById(R.id.llCreate) as LinearLayout).clickWithTrigger {
            // Same entry as the empty-view button below: logs the click and opens the code type
            // screen.
            EventTracker.instance.logEvent("generateCode_clk")
            requireContext().startActivity(
                Intent(CreateQrCodeTypeActivity.getInstance(requireContext()))
            )
        }
        (findCachedViewById(R.id.recyclerview) as RecyclerView?)?.adapter = historyAdapter
        (findCachedViewById(R.id.recyclerview) as RecyclerView?)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adapter position of the row being laid out; comparing it with data.size - 1
                // picks out the last entry.
                val position = parent.getChildAdapterPosition(view)
                if (position == historyAdapter.data.size - 1) { // 是否是最后一个item
                    // Non-VIP users get 94dp under the last row, VIP users none; for example, with
                    // 5 items only position 4 gets the extra space.
                    if (LocalConfig.getInstance().isVip) {
                        outRect.bottom = DisplayUtils.dp2px(0)

                    } else {
                        outRect.bottom = DisplayUtils.dp2px(94)
                    }
                }
            }
        })

        // Inflated with the RecyclerView as parent for layout params but not attached;
        // createObserver gives it to the adapter when the list is empty.
        emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty, findCachedViewById(R.id.recyclerview) as RecyclerView?, false)
        emptyView?.findViewById<TextView>(R.id.tvEmptyDec)?.text = getString(R.string.create_empty_dec)
        emptyView?.findViewById<TextView>(R.id.tvScanCode)?.text = getString(R.string.create_qrcode)
        emptyView?.findViewById<TextView>(R.id.tvScanCode)?.clickWithTrigger {
            EventTracker.instance.logEvent("generateCode_clk")
            requireContext().startActivity(
                Intent(CreateQrCodeTypeActivity.getInstance(requireContext()))
            )
        }

        // 按下时关闭其他已侧滑展开的条目
        (findCachedViewById(R.id.recyclerview) as RecyclerView).addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Converts the touched child to a data index by subtracting header rows; a touch
                // on empty space gives NO_POSITION.
                val child = rv.findChildViewUnder(e.x, e.y)
                val position = if (child != null) {
                    rv.getChildAdapterPosition(child) - historyAdapter.headerLayoutCount
                } else {
                    RecyclerView.NO_POSITION
                }
                // Only a press closes the other swiped-open rows, and it passes the touched index;
                // elsewhere -1 is passed when open rows are to be closed.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    historyAdapter.closeOtherSlideLayouts(position)
                }
                // Returning false never claims the gesture, so row swipes and clicks still reach
                // the rows.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // 历史记录列表选择事件
        historyAdapter.selectListener = {
            val selectedList =
                historyAdapter.data
                    .filter { it.selected }
                    .map { it.id }
                    .toMutableList()
            if(selectDialog != null&&!selectDialog!!.isHidden) {
                // Recounts selected rows on every change, and updates the edit dialog's buttons
                // only while it is shown and not being removed.
                selectDialog?.takeIf { !it.isRemoving }?.updateButtonState(selectedList.size)
            }
            // 判断是否全选
            if (selectedList.size == historyAdapter.data.size) {
                (findCachedViewById(R.id.tvSelectAll) as TextView).text = getString(R.string.deselect_all)
                // All rows are selected, for example 3 of 3, so the header offers Deselect all; an
                // empty list also lands here, since 0 equals 0.
                allSelected = false
            } else {
                (findCachedViewById(R.id.tvSelectAll) as TextView).text = getString(R.string.select_all)
                allSelected = true
            }
        }
        historyAdapter.itemClickListener = itemClick@{ item, position ->
            // 判断是否关闭侧滑
            val itemEntity = historyAdapter.data.getOrNull(position)
            val map = historyAdapter.slideOpenViews
            if (map.containsKey(itemEntity?.id)) {
                // 关闭侧滑
                historyAdapter.closeOtherSlideLayouts(-1)
                return@itemClick
            }
            EventTracker.instance.logScanResult("myCodes",item.type?.name?:"" ,
                BarcodeFormat.QR_CODE.name ,item.text?:"") // 埋点
            // Passes the text, type, entity and id to QRCodeRouter, always with the QR_CODE format
            // and tagged as coming from myCodes.
            QRCodeRouter().routeScanResult(
                requireActivity(), item.text,
                BarcodeFormat.QR_CODE, item.type, from = "myCodes", entity = item, id = item.id.toLong())
        }
        // Stores the item, then asks the fragment-scoped ViewModel for its cached item; the result
        // arrives through itemCache, which MyCodesShareObserver observes.
        historyAdapter.shareClickListener = {
            // 分享历史记录
            selectedEntity = it
            customQRCodeViewModelFromFragment.getItemCache(it.id.toLong())
        }
        // 历史记录删除按钮
        historyAdapter.deleteClickListener = {
            historyAdapter.data.remove(it)
            getCreateViewModel().deleteCreateHistoryItem(it)
            historyAdapter.notifyDataSetChanged()
        }
        // Opens the per-item menu, previewing formatText for the item's type or an empty string
        // when the type is null. Export writes a CSV of the header plus one row, delete asks for
        // confirmation first, update opens the create screen, and share takes the same itemCache
        // path as the share button.
        historyAdapter.moreClickListener = {
            selectedEntity = it // 保存当前 entity
            val typeForMore = it.type
            val formattedText = typeForMore?.let { ct -> it.formatText(ct) } ?: ""

            DialogUtils.showHistoryItemMoreDialog(
                requireContext(),
                formattedText,
                true,
                exportCallback = {
                    // csv
                    val results: ArrayList<String> =
                        ArrayList()
                    results.add("TYPE,DATE,CONTENT" + "\r\n")
                    val imageContent = "${it.type?.name},${dateFormat.format(it.timestamp)}\t"+
                            ",${ShareUtils.csvText(it.text)}\r\n"
                    results.add(imageContent)
                    ShareUtils.shareCsv(requireActivity(), results)
                },
                deleteCallBack = {
                    DialogUtils.showConfirmDeleteDialog(requireActivity(), callback = {
                        // 确认删除
                        historyAdapter.data.remove(it)
                        getCreateViewModel().deleteCreateHistoryItem(it)
                        historyAdapter.notifyDataSetChanged()
                    })
                },
                updateCalBack = {
                    QRCodeRouter().openCreateScreen(requireContext(),it)
                },
                shareCalBack = {customQRCodeViewModelFromFragment.getItemCache(it.id.toLong()) }
            )
        }
        (findCachedViewById(R.id.tvSelectAll) as TextView).setOnClickListener(
            SelectAllClickListener2(this)
        )

        (findCachedViewById(R.id.tvEdit) as TextView).setOnClickListener {

            // Any swiped-open row is closed before the mode changes in either direction.
            historyAdapter.closeOtherSlideLayouts(-1)

            when {
                // Tapping Done restores the Edit label, dismisses the dialog, disables the back
                // callback and shows the create button again.
                isEditing -> {
                    // 点击完成
                    (findCachedViewById(R.id.tvEdit) as TextView).text =  getString(R.string.edit)
                    //关闭弹窗
                    selectDialog?.dismiss()
                    backPressedCallback.isEnabled = false
                    (findCachedViewById(R.id.llCreate) as LinearLayout).visibility = View.VISIBLE
                    (findCachedViewById(R.id.tvSelectAll) as TextView).visibility = View.GONE
                    allSelected = true
                    (findCachedViewById(R.id.tvSelectAll) as TextView).text = getString(R.string.deselect_all)
                }
                else -> {
                    // 点击编辑
                    (findCachedViewById(R.id.llCreate) as LinearLayout).visibility = View.GONE
                    (findCachedViewById(R.id.tvSelectAll) as TextView).visibility = View.VISIBLE
                    (findCachedViewById(R.id.tvSelectAll) as TextView).text = getString(R.string.select_all)

                    // Enables the back callback registered in onViewCreated for as long as edit
                    // mode lasts.
                    backPressedCallback.isEnabled = true
                    (findCachedViewById(R.id.tvEdit) as TextView).text = getString(R.string.done)

                    selectDialog = DialogHistoryEditFragment.newInstance(false).apply {
                        // Ids are taken when Delete is tapped, but the rows removed are those
                        // still selected when the user confirms; the ViewModel gets the ids taken
                        // first.
                        onDeleteClick = {
                            var selectIdList =
                                historyAdapter.data
                                    .filter { it.selected }
                                    .map { it.id }
                                    .toMutableList()
                            val size = selectIdList.size
                            if (size > 0) {
                                // Reached only when at least one row is selected; with none, the
                                // tap does nothing.
                                DialogUtils.showConfirmDeleteDialog(
                                    this@MainMyCodesFragment.requireActivity(),
                                    callback = {
                                        // 确认删除
                                        val selectedList = historyAdapter.data.filter { it.selected }
                                        historyAdapter.data.removeAll(selectedList)
                                        historyAdapter.notifyDataSetChanged()
                                        getCreateViewModel().deleteBatchCreateHistory(selectIdList.toMutableList())
                                        selectIdList =
                                            historyAdapter.data
                                                .filter { it.selected }
                                                .map { it.id }
                                                .toMutableList()
                                        selectDialog?.takeIf { !it.isHidden&&!it.isRemoving }?.updateButtonState(selectIdList.size)
                                    })
                            }
                        }
                        // Exports the selected rows as CSV through ShareUtils; with none selected,
                        // nothing is shared.
                        onExportClick = {
                            val selectedList = historyAdapter.data.filter { it.selected }
                            if (selectedList.isNotEmpty()) {
                                val results: java.util.ArrayList<String> =
                                    java.util.ArrayList()
                                results.add("TYPE,DATE,CONTENT" + "\r\n")
                                for (entity in selectedList) {
                                    // Each row is the type name, the formatted timestamp followed
                                    // by a tab, and the text passed through ShareUtils.csvText,
                                    // ending in CRLF; a null type prints as null.
                                    val imageContent = "${entity.type?.name},${dateFormat.format(entity.timestamp)}\t" +
                                            ",${ShareUtils.csvText(entity.text)}\r\n"
                                    results.add(imageContent)
                                }
                                ShareUtils.shareCsv(this@MainMyCodesFragment.requireActivity(), results)
                            }
                        }
                    }
                    // Shown in the child fragment manager, with the class name as its tag.
                    selectDialog?.show(childFragmentManager, DialogHistoryEditFragment::class.simpleName)
                }
            }
            // Flipped after the branch, so the branch above tests the mode being left.
            isEditing = !isEditing
            historyAdapter.setEditMode(isEditing)
        }

        // observeForever is not tied to the view lifecycle; onDestroy removes these three
        // observers.
        getCreateViewModel().createHistory.observeForever(createObserver)

        getCustomQRCodeViewModel().logoPathList.observeForever(logosObserver)
        getCustomQRCodeViewModel().backgroundPathList.observeForever(backgroundsObserver)

        // Bound to viewLifecycleOwner, so this observer stops on its own when the view is
        // destroyed.
        customQRCodeViewModelFromFragment.itemCache
            .observe(viewLifecycleOwner, MyCodesShareObserver(this))

        var hasPermission = true

        // Stops at the first contact permission that is missing.
        for (perm in ContactPermissionHelper.CONTACT_PERMISSIONS) {
            val has = ContactPermissionHelper.hasPermission(requireActivity(), perm)
            if (!has) {
                hasPermission = false
                break
            }
        }

        // Registered without a lifecycle owner; onDestroy removes it.
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun handleBack() {
        // Continues only if the dialog is added and not being removed: a null dialog makes isAdded
        // != true hold and returns, while an added dialog with isRemoving false passes both tests.
        if (selectDialog?.isAdded != true && selectDialog?.isRemoving != false) {
            // 如果对话框不是激活的，不处理事件
            return
        }
        // Leaves edit mode without greying out Edit, since the list is not known to be empty.
        updateEditState(false)
        backPressedCallback.isEnabled = false
    }
    val createObserver = Observer<List<CreateEntity>> {
        // Non-empty data re-enables Edit, puts the header back in normal mode and replaces the
        // adapter list with a copy.
        if (it.isNotEmpty()) {
            (findCachedViewById(R.id.tvEdit) as TextView?)?.setTextColor(resources.getColor(R.color.color_ff2f2dff))
            (findCachedViewById(R.id.tvEdit) as TextView?)?.isEnabled = true
            (findCachedViewById(R.id.llCreate) as LinearLayout?)?.visibility = View.VISIBLE
            (findCachedViewById(R.id.tvSelectAll) as TextView?)?.visibility = View.GONE
            allSelected = true
            (findCachedViewById(R.id.tvSelectAll) as TextView?)?.text = getString(R.string.select_all)
            historyAdapter.setNewInstance(it.toMutableList())
        } else {
            // Empty data clears the list, shows the empty view and greys out Edit through
            // updateEditState(true).
            historyAdapter.setNewInstance(mutableListOf())
            Logger.log("列表刷新历史")
            emptyView?.let { historyAdapter.setEmptyView(it) }
            updateEditState(true)
        }
    }
    fun getCreateViewModel(): CreateViewModel {
        return createViewModel
    }
    fun getCustomQRCodeViewModel(): CustomQRCodeViewModel {
        return customQRCodeViewModel
    }
    fun updateEditState(isEmpty: Boolean) {
        // isEmpty only decides whether Edit is disabled; the rest always leaves edit mode and
        // resets the header.
        if (isEmpty) {
            (findCachedViewById(R.id.tvEdit) as TextView?)?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            (findCachedViewById(R.id.tvEdit) as TextView?)?.isEnabled = false
        }
        isEditing = false
        historyAdapter.setEditMode(isEditing)
        (findCachedViewById(R.id.tvEdit) as TextView?)?.text =  getString(R.string.edit)
        //关闭弹窗
        selectDialog?.dismiss()
        allSelected = true
        (findCachedViewById(R.id.tvSelectAll) as TextView?)?.text = getString(R.string.select_all)
        (findCachedViewById(R.id.tvSelectAll) as TextView?)?.isVisible = false
        (findCachedViewById(R.id.llCreate) as LinearLayout?)?.isVisible = true
    }
    val logosObserver = Observer<List<LogoPathEntity>> {
        val defaultItems: MutableList<LogoPathEntity> =
            mutableListOf()
        // Default entries come from the logos_list array, named logo_0, logo_1 and so on, each
        // with its drawable loaded.
        val logos: TypedArray = resources.obtainTypedArray(R.array.logos_list)
        for (i in 0 until logos.length()) {
            val entity = LogoPathEntity(false, "logo_$i", null, 0)
            entity.drawable = logos.getDrawable(i)
            defaultItems.add(entity)
        }
        // The TypedArray is recycled once all drawables have been read.
        logos.recycle()
        logoItems = defaultItems
        // Stored logos are inserted at index 2, after the first two defaults: with 5 defaults and
        // 3 stored, the order is d0, d1, s0, s1, s2, d2, d3, d4. The array needs at least two
        // entries or addAll throws.
        logoItems.addAll(2, it.toMutableList())
    }

    val backgroundsObserver = Observer<List<BackgroundPathEntity>> {
        val defaultItems: MutableList<BackgroundPathEntity> =
            mutableListOf()
        // Built the same way as in logosObserver, from the logos_list array, with names back_0,
        // back_1 and so on.
        val logos: TypedArray = resources.obtainTypedArray(R.array.logos_list)
        for (i in 0 until logos.length()) {
            val entity = BackgroundPathEntity(false, "back_$i", null, 0)
            entity.drawable = logos.getDrawable(i)
            defaultItems.add(entity)
        }
        logos.recycle()
        backgroundItems = defaultItems
        // Stored backgrounds are inserted at index 2, just as stored logos are.
        backgroundItems.addAll(2, it.toMutableList())
    }

}
