/*
 * Displays the subscription purchase screen: a list of premium features, a view for picking a
 * subscription, a buy button, restore, and terms and privacy links. onCreate sets up the layout
 * and click handlers, then binds two BillingViewModel streams to observer objects that take this
 * activity. Buying goes through BillingViewModel.launchBillingFlow, and restoring goes straight to
 * BillingRepository. Each step is logged through EventTracker, tagged with the "from_source"
 * intent extra read in onCreate. finish() uses that same extra to decide whether to open
 * MainActivity on close.
 */
package qrcode.reader.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.analytics.EventTracker
import app.analytics.FreeTrialParser
import app.billing.db.AugmentedSkuDetails
import app.scan.listeners.EmptyPurchaseListMapperThird
import app.scan.listeners.LottieLoadListener
import app.scan.listeners.PurchaseResultObserver
import app.scan.listeners.RestoreErrorConsumer
import app.scan.listeners.RestoreResultConsumer
import app.scan.listeners.SkuListObserver
import app.util2.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_pro_act.*
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.repository.model.ProModel
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.viewmodels.BillingViewModel
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger

class ActPROActivity : BaseActivity() {
    private val proAdapter = ProAdapter()

    /**
     * Read from the "from_source" intent extra in onCreate; used as the analytics tag and checked
     * by finish().
     */
    private var fromSource: String? = null

    /**
     * Set to true when the buy button is tapped or a SKU is picked.
     */
    private var skuSelected: Boolean = false

    /**
     * Scoped to this activity and built through provideViewModelFactory(this).
     */
    private val billingViewModel by viewModels<BillingViewModel> { provideViewModelFactory(this) }

    private var selectedSku: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_pro_act
    }

    /**
     * The back icon also routes through here, so every way of closing logs "iap_close".
     */
    override fun finish() {
        // When the screen was opened with "firstOpen" or "secondOpen", MainActivity is started
        // before this one finishes, so closing lands on home.
        if (fromSource == "firstOpen"
            || fromSource == "secondOpen"
        ) {
            /**
             * RES: SHOW 1 && CLICK CLOSE -> BACK HOME
             *      SHOW 2 && CLICK CLOSE -> BACK HOME
             */
            startActivity(Intent(this, MainActivity::class.java))
        }
        EventTracker.logEvent("iap_close", fromSource)
        super.finish()
    }

    /**
     * Returns false because onCreate sets up its own transparent status bar.
     */
    override fun shouldApplyTranslucentStatusBar(): Boolean {
        return false
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let content draw under a transparent status bar; the toolbar margin below
        // keeps it out of that area.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
        findViewById<Toolbar>(R.id.toolbar).run {
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusBarHeight
            // Assigning the params back calls setLayoutParams, which requests a new layout so the
            // changed margin takes effect.
            layoutParams = layoutParams
        }
        fromSource = intent.getStringExtra("from_source")
        EventTracker.logEvent("iap_imp", fromSource)

        ivBack.setImageResource(R.drawable.icon_finish_white)
        ivBack.clickWithTrigger {
            finish()
        }
        svgaImageView.addLottieOnCompositionLoadedListener(
            LottieLoadListener(this)
        )
        findViewById<TextView>(R.id.tvIapTitle).run {
            val layoutParams = layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.let {
                // HEIGHT_NEED_LIFT is compared with DisplayUtils.getDeviceHeight; both branches
                // currently set the same 72dp bottom margin.
                if (DisplayUtils.getDeviceHeight(this@ActPROActivity) > HEIGHT_NEED_LIFT) {
                    it.setMargins(0, 0, 0, DisplayUtils.dp2px(72))
                } else {
                    it.setMargins(0, 0, 0, DisplayUtils.dp2px(72))
                }
                findViewById<TextView>(R.id.tvIapTitle).layoutParams = it
            }
        }
        findViewById<FrameLayout>(R.id.flListView).run {
            val layoutParams = layoutParams as? CoordinatorLayout.LayoutParams
            layoutParams?.let {
                // The negative top margin pulls the list up over the view above it: by 45dp on
                // taller devices and by 55dp otherwise.
                if (DisplayUtils.getDeviceHeight(this@ActPROActivity) > HEIGHT_NEED_LIFT) {
                    it.setMargins(0, DisplayUtils.dp2px(-45), 0, 0)
                } else {
                    it.setMargins(0, DisplayUtils.dp2px(-55), 0, 0)
                }
                findViewById<FrameLayout>(R.id.flListView).layoutParams = it
            }
        }
        // Five fixed feature rows, each built from a string resource.
        val list = ArrayList<ProModel>()
        list.add(ProModel(R.string.iap_item_title_format))
        list.add(ProModel(R.string.iap_item_title_qr_codes))
        list.add(ProModel(R.string.iap_item_title_batch_scanning))
        list.add(ProModel(R.string.iap_item_title_no_ads))
        list.add(ProModel(R.string.iap_item_title_contextual_info))
        recyclerview.adapter = proAdapter
        proAdapter.setNewInstance(list)
        // Setting flags replaces every paint flag, including anti-aliasing, so anti-aliasing is
        // turned back on afterwards.
        tvTerms.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvTerms.paint.isAntiAlias = true
        tvPrivacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvPrivacy.paint.isAntiAlias = true
        tvPrivacy.clickWithTrigger {
            WebViewActivity.start(
                this@ActPROActivity,
                getString(R.string.setting_privacy_policy)
            )
        }
        tvTerms.clickWithTrigger {
            WebViewActivity.start(this@ActPROActivity, getString(R.string.setting_terms))
        }

        tvBuy.clickWithTrigger {
            showLoadingDialog()
            skuSelected = true
            // If the SKU view has no current details, only the loading dialog is shown and no
            // billing flow starts.
            val selectedSku = premiumSkuView.getCurrentSkuDetails()
            if (selectedSku != null) {
                billingViewModel.launchBillingFlow(this, selectedSku)
                EventTracker.logEvent("iap_clk", fromSource, selectedSku.sku)
            }

        }
        selectedSku = "qr.a.sub.vip.p1m.399"
        // Each time a SKU is picked, the hint text and button label are updated. A billing flow
        // starts at once only if the SKU differs from selectedSku. For example, picking the seeded
        // id again does not launch a purchase.
        premiumSkuView?.skuSelectedCallback = { skuSelected ->
            val saveStringForTextView = getSaveStringForTextView(skuSelected)
            val saveStringForButton = getSaveStringForButton(skuSelected)

            subscriptionTextView.visibility = View.VISIBLE
            subscriptionTextView.text = saveStringForTextView
            tvBuy.text = saveStringForButton
            this.skuSelected = true
            if (selectedSku != skuSelected.sku) {
                billingViewModel.launchBillingFlow(this, skuSelected)
                EventTracker.logEvent("iap_clk", fromSource, skuSelected.sku)
            }
            selectedSku = skuSelected.sku
        }
        tvRestore.clickWithTrigger {
            restorePurchaseRecord()
        }
        // Both observers are bound to this activity's lifecycle and receive the activity itself.
        billingViewModel.inAppSkus.observe(this, SkuListObserver(this))
        billingViewModel.purchaseStatus.observe(this, PurchaseResultObserver(this))
    }

    /**
     * Text shown under the SKU list for the selected subscription.
     */
    private fun getSaveStringForTextView(sku: AugmentedSkuDetails): String {
        // Week and year SKUs format the price alone. Month and any unrecognised SKU format the
        // free-trial days plus the price, using the same month string.
        val string = when (sku.sku) {
            FreeTrialParser.SKU_WEEK -> getString(R.string.try_it_fre_tip_week, sku.price)
            FreeTrialParser.SKU_MONTH -> getString(
                R.string.try_it_fre_tip_month,
                FreeTrialParser.getFreeTrialDays(sku),
                sku.price
            )
            FreeTrialParser.SKU_YEAR -> getString(R.string.try_it_fre_tip_year, sku.price)
            else -> getString(
                R.string.try_it_fre_tip_month,
                FreeTrialParser.getFreeTrialDays(sku),
                sku.price
            )
        }
        return string
    }

    /**
     * Label of the buy button for the selected subscription.
     */
    private fun getSaveStringForButton(sku: AugmentedSkuDetails): String {
        // Only the month SKU shows a free-trial-days label; every other SKU gets the plain
        // continue text.
        val string = when (sku.sku) {
            FreeTrialParser.SKU_MONTH -> getString(
                R.string.days_free_trial,
                FreeTrialParser.getFreeTrialDays(sku)
            )
            else -> getString(R.string.iap_continue)
        }
        return string
    }

    /**
     * Connects the billing client if needed, otherwise queries existing purchases to restore them.
     */
    private fun restorePurchaseRecord() {
        val repository = BillingRepository.getInstance(application)
        // If the client is not ready, this call only starts the connection and queries nothing, so
        // the user has to tap restore again.
        if (!repository.isClientReady()) {
            repository.startConnection()
        } else {
            showLoadingDialog()
            // The purchase query passes through EmptyPurchaseListMapperThird and is delivered on
            // the main thread to the result and error consumers, which are given this activity.
            repository.queryPurchases().map(EmptyPurchaseListMapperThird)
                ?.observeOn(AndroidSchedulers.mainThread())
                .subscribe(RestoreResultConsumer(this), RestoreErrorConsumer(this))
        }
    }

    companion object{
        /**
         * Device-height threshold that chooses between the two list offsets in onCreate.
         */
        private const val HEIGHT_NEED_LIFT = 1900
    }
}
