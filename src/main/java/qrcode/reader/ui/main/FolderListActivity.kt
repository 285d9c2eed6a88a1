/*
 * Shows a folder picker that moves a list of history entries into the folder the user taps, and
 * lets VIP users create a new folder from a footer row. The entries and the folder context arrive
 * as intent extras from start or startForResult. onCreate reads them, asks the view model for one
 * of two folder lists, and wires the adapter's item click to the move and the footer click to
 * folder creation. It then observes the view model's folder list and inserted id through observer
 * objects that receive this activity. Picking a folder sets RESULT_OK and finishes.
 */
package qrcode.reader.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView

import app.analytics.EventTracker
import app.scan.listeners.FolderCreateObserver
import app.scan.listeners.FolderListObserver

import lib.ui.setup.Bootstrap

import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.utils.DialogUtils
import qrcode.reader.viewmodels.MainViewModel

class FolderListActivity : BaseActivity() {
    @JvmField
    var adapter: HistoryAndFolderAdapter = HistoryAndFolderAdapter(false, false, true)
    val viewModel: MainViewModel by viewModels { provideViewModelFactory(this) }
    /**
     * After onCreate this holds -1 rather than null when the extra is absent, because getIntExtra
     * falls back to its default.
     */
    @JvmField
    var notBelongAnyFolderCount: Int? = null
    @JvmField
    var folderId: Long? = null

    companion object {
        /**
         * No folder id or count is passed, so onCreate reads both as -1 and requests only folders
         * that have names.
         */
        fun start(context: Context, moveList: List<HistoryEntity>) {
            val intent =
                Intent(context, FolderListActivity::class.java)
            intent.putParcelableArrayListExtra("move_list", ArrayList(moveList))
            context.startActivity(intent)
        }

        /**
         * With a count other than -1, onCreate requests every folder except the one identified by
         * folderId.
         */
        fun startForResult(
            context: Activity,
            moveList: List<HistoryEntity>,
            requestCode: Int,
            folderId: Long?,
            notBelongAnyFolderCount: Int?,
        ) {
            val intent =
                Intent(context, FolderListActivity::class.java)
            intent.putExtra("folder_id", folderId)
            intent.putExtra("not_belong_any_folder_count", notBelongAnyFolderCount)
            intent.putParcelableArrayListExtra("move_list", ArrayList(moveList))
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        // getLongExtra and getIntExtra return plain values, so both fields are non-null from here
        // on and -1 marks a missing extra. For example, a count of 5 takes the except-self branch,
        // while a call through start takes the named-folder branch.
        folderId = intent.getLongExtra("folder_id", -1)
        notBelongAnyFolderCount =
            intent.getIntExtra("not_belong_any_folder_count", -1)
        val moveList = intent.getParcelableArrayListExtra<HistoryEntity>("move_list")
        // 直接添加的重命名中间，需要不包含当前文件夹，且文件夹都有名
        // 移动则需要不包含当前文件夹
        if (notBelongAnyFolderCount != null && notBelongAnyFolderCount == -1) {
            // 直接添加的重命名中间，需要不包含当前文件夹，且文件夹都有名
            viewModel.getNameNotEmptyFolderList()
        } else {
            // 移动则需要不包含当前文件夹
            viewModel.getExceptSelfFolderList(folderId)
        }

        val tvTopTitle = findViewById<TextView>(R.id.tvTopTitle)
        tvTopTitle.text = getString(R.string.select_folder)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)

        recyclerView.adapter = adapter

        // Each entity is moved in its own coroutine. setResult and finish run right after the
        // launches without waiting for them to complete. A null moveList moves nothing but still
        // returns RESULT_OK.
        adapter.onItemClick = { item, view ->
            moveList?.forEach { entity ->
                var folderName: String? = item.folderName
                // A folder with a null id is the default one, so it gets the country_default label
                // in place of its stored name.
                if (item.folderId == null){
                    folderName = getString(R.string.country_default)
                }
                lifecycleScope.launch { viewModel.moveFolder(entity, item.folderId, folderName) }
            }
            setResult(Activity.RESULT_OK)
            finish()
        }

        val footerEmptyView = LayoutInflater.from(this)
            .inflate(R.layout.layout_footer_create_folder, recyclerView, false)
        adapter.addFooterView(footerEmptyView)
        // The event is logged before the VIP check, so every tap is counted. A non-VIP user is
        // sent to PROActivity with "createFolder" and no dialog is shown.
        footerEmptyView.clickWithTrigger {
            EventTracker.instance.logCreateFolderClick("list", "create")
            if (!LocalConfig.instance.isVip) {
                PROActivity.start(this, "createFolder")
                return@clickWithTrigger
            }
            // The value the dialog returns is passed as the fifth argument to addHistory, with the
            // current time in milliseconds; every other argument is null.
            DialogUtils.instance.showCreateFolderDialog(this, null) {
                viewModel.addHistory(
                    null,
                    null,
                    null,
                    null,
                    it,
                    System.currentTimeMillis()
                )
            }
        }
        // The folder request above is issued before these observers are attached. Folder lists go
        // to FolderListObserver and newly inserted ids go to FolderCreateObserver, and each one is
        // handed this activity.
        viewModel?.exceptSelfFolders?.observe(
            this,
            FolderListObserver(this)
        )
        viewModel?.insertedId?.observe(this, FolderCreateObserver(this))
    }

    override fun shouldApplyTranslucentStatusBar(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_batch_scan_list
    }
}
