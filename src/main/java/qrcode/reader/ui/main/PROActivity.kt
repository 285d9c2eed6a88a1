/*
 * Shows the premium purchase screen: an edge-to-edge window, a list of feature rows, three plan
 * views, and buttons for buying, restoring purchases and opening the policy pages. Plan choice
 * comes through PremiumSkuView's selection callback, which rewrites the subscription line and the
 * buy button text, and launches billing when a SKU other than the remembered one is picked.
 * BillingViewModel's SKU list and purchase status LiveData are handed to observer classes together
 * with the activity. Restore runs BillingRepository's purchase query on an Rx chain that delivers
 * on the main thread, and the impression, click and close analytics events all carry the source
 * extra given to start.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventTracker
import app.analytics.FreeTrialParser
import app.scan.listeners.IapResultObserver
import app.scan.listeners.ListToObservableMapper
import app.scan.listeners.RestoreErrorConsumer2
import app.scan.listeners.RestorePurchasesConsumer
import app.scan.listeners.SkuListObserver2
import app.util2.DisplayUtils
import com.android.billingclient.api.Purchase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.repository.model.ProModel
import qrcode.reader.ui.view.PremiumSkuView
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.views.gradient.GradientTextView

class PROActivity : BaseActivity() {

    companion object {
        /**
         * Stores source under the "from_source" key, which onCreate reads back into the source
         * field.
         */
        fun start(context: Context, source: String?) {
            context.startActivity(Intent(context, PROActivity::class.java).apply {
                putExtra("from_source", source)
            })
        }
    }

    override fun getLayoutRes() = R.layout.activity_pro

    /**
     * Returns false because onCreate sets up the status bar itself: it clears the translucent flag
     * and makes the bar transparent.
     */
    override fun shouldApplyTranslucentStatusBar(): Boolean {
        return false
    }

    /**
     * Set to true by the buy tap and by every SKU selection, and never reset in this class; as a
     * JVM field it is visible as a plain public field.
     */
    @JvmField
    var skuChosen = false
    /**
     * Logs iap_close on every route that finishes the activity, the close icon included, before
     * the activity actually finishes.
     */
    override fun finish() {
        EventTracker.instance.logEvent(
            "iap_close",
            source
        )
        super.finish()
    }

    private val billingViewModel by viewModels<BillingViewModel> {
        provideViewModelFactory(this)
    }
    @JvmField
    var source: String? = null
    /**
     * The last SKU id seen by the selection callback, compared there to decide whether to launch
     * billing.
     */
    private var selectedSku: String? = null
    private val adapter = ProAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // These flags let the content draw under the status bar, which is why the toolbar gets a
        // top margin below.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 确保所有的系统UI区域背景都是透明的
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 然后设置状态栏颜色
        window.statusBarColor = Color.TRANSPARENT

        // Pushes the toolbar down by the status bar height so the bar does not cover it in the
        // edge-to-edge layout.
        val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
        val toolbarMarginTop = findViewById<Toolbar>(R.id.toolbar).layoutParams as ViewGroup.MarginLayoutParams
        toolbarMarginTop.topMargin = statusBarHeight
        findViewById<Toolbar>(R.id.toolbar).layoutParams = toolbarMarginTop

        source = intent.getStringExtra("from_source")
        EventTracker.instance.logEvent("iap_imp", source)

        findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.icon_close_iap)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        // Feature rows appear in the order they are added, each built from a title string resource
        // only.
        val data: MutableList<ProModel> = ArrayList()
        data.add(ProModel(R.string.iap_item_title_unlimited_exports))
        data.add(ProModel(R.string.iap_item_title_qr_codes))
        data.add(ProModel(R.string.iap_item_title_batch_scanning))
        data.add(ProModel(R.string.iap_item_title_pin_lock))
        data.add(ProModel(R.string.iap_item_title_no_ads))
        data.add(ProModel(R.string.iap_item_title_contextual_info))

        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        adapter.setNewInstance(data)

        // 1. 设置下划线
        val tvTerms = findViewById<TextView>(R.id.tvTerms)
        // Assigning flags replaces every paint flag with the underline flag, which clears
        // anti-aliasing, so it is turned back on right after.
        tvTerms.paint.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        val tvPrivacy = findViewById<TextView>(R.id.tvPrivacy)
        tvPrivacy.paint.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        // Both links pass the text of a string resource straight to WebViewActivity.
        findViewById<TextView>(R.id.tvPrivacy).clickWithTrigger {
            WebViewActivity.start(this, getString(R.string.setting_privacy_policy))
        }
        findViewById<TextView>(R.id.tvTerms).clickWithTrigger {
            WebViewActivity.start(this, getString(R.string.setting_terms))
        }
        // Shows the loading dialog and marks a choice, then launches billing with whatever details
        // the plan view currently holds and logs iap_clk with the source and SKU. If the view has
        // no details, neither the flow nor the event happens.
        findViewById<GradientTextView>(R.id.tvBuy).clickWithTrigger {
            showLoadingDialog()
            skuChosen = true
            val skuDetails = findViewById<PremiumSkuView>(R.id.premiumSkuView).currentSkuDetails
            skuDetails?.let {
                billingViewModel.launchBillingFlow(this, it)
                EventTracker.instance.logEvent(
                    "iap_clk",
                    source,
                    it.sku
                )
            }
        }

        // 选择默认sku
        selectedSku = "qr.a.sub.vip.p1w.free"
        // selectedSku starts at a fixed SKU id, so a first callback for that same SKU only updates
        // the texts. Any other SKU starts a purchase at once; for example, picking the yearly plan
        // while the default is remembered launches its billing flow and then remembers the yearly
        // SKU.
        findViewById<PremiumSkuView>(R.id.premiumSkuView)?.apply {
            // Inside this callback, source is the tapped SKU id and shadows the field of the same
            // name, so the analytics call reaches the field through this@PROActivity.
            this.skuSelectedCallback = {
                val source = it.sku
                skuChosen = true
                val subText = when (source) {
                    // The VIP SKU gets an empty subtitle. Both trial SKUs show their trial days
                    // and price, and any other SKU falls back to the weekly wording.
                    FreeTrialParser.SKU_IAP_VIP -> {
                        ""
                    }

                    FreeTrialParser.SKU_WEEKLY_FREE -> {
                        getString(
                            R.string.try_it_free_week,
                            FreeTrialParser.instance.getFreeTrialDays(it),
                            it.price
                        )
                    }

                    FreeTrialParser.SKU_YEARLY_FREE -> {
                        getString(
                            R.string.try_it_free_year,
                            FreeTrialParser.instance.getFreeTrialDays(it),
                            it.price
                        )
                    }

                    else -> {
                        getString(
                            R.string.try_it_free_week,
                            FreeTrialParser.instance.getFreeTrialDays(it),
                            it.price
                        )
                    }
                }
                val buttonText = when (source) {
                    // Trial SKUs put the trial day count on the buy button; every other SKU shows
                    // the plain continue label.
                    FreeTrialParser.SKU_WEEKLY_FREE,
                    FreeTrialParser.SKU_YEARLY_FREE -> {
                        getString(
                            R.string.days_free_trial,
                            FreeTrialParser.instance.getFreeTrialDays(it)
                        )
                    }
                    else -> {
                        getString(R.string.iap_continue)
                    }
                }
                this@PROActivity.findViewById<TextView>(R.id.subscriptionTextView).apply {
                    // The subtitle view becomes visible on the first selection even when its text
                    // is empty.
                    visibility = View.VISIBLE
                    text = subText
                }
                this@PROActivity.findViewById<GradientTextView>(R.id.tvBuy).apply {
                    text = buttonText
                }
                if (selectedSku != source) {
                    // Runs only when the selection differs from the remembered SKU; selectedSku is
                    // updated afterwards either way.
                    billingViewModel.launchBillingFlow(this@PROActivity, it)
                    EventTracker.instance.logEvent(
                        "iap_clk",
                        this@PROActivity.source,
                        source
                    )
                }
                selectedSku = source
            }
        }

        findViewById<TextView>(R.id.tvRestore).clickWithTrigger {
            val billingRepo = BillingRepository.getInstance(this.application)

            // When the client is not ready, the tap only starts initialization and shows no
            // dialog, so a later tap is needed to run the query.
            if (!billingRepo.billingClientIsReady()) {
                billingRepo.initialize()
                return@clickWithTrigger
            }
            showLoadingDialog()
            // Queries all purchases and flat-maps the list through the mapper. Results come back
            // on the main thread to the restore consumer or the error consumer, both of which are
            // given this activity.
            val observable = billingRepo.queryAllPurchases()
                .flatMap(
                    ListToObservableMapper.INSTANCE as io.reactivex.functions.Function<List<Purchase>, Observable<List<Purchase>>>
                )
            observable?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    RestorePurchasesConsumer<Any>(this),
                    RestoreErrorConsumer2<Any>(this)
                )
        }

        // Binds fixed label text and literal prices to the three plan views, independent of the
        // prices returned by billing.
        findViewById<PremiumSkuView>(R.id.premiumSkuView).apply {
            val lifeTimeView = findViewById<View>(R.id.lifeTimeView)
            lifeTimeView.bindLabels(
                title = this.context.getString(R.string.best_value),
                iconRes = R.drawable.icon_lifetime_purchase_unselect,
                tvPriceWeek = this.context.getString(R.string.lifetime_purchase),
                tvPrice = "$59.99"
            )

            val yearView = findViewById<View>(R.id.yearView)
            yearView.bindLabels(
                title = this.context.getString(R.string.save_money, "80%"),
                tvFreeDays = this.context.getString(R.string.days_free, "3"),
                tvPriceWeek = this.context.getString(R.string.price_week, "$0.77"),
                tvPrice = this.context.getString(R.string.price_year, "$39.99")
            )

            val weekView = findViewById<View>(R.id.weekView)
            weekView.bindLabels(
                title = this.context.getString(R.string.most_popular),
                tvFreeDaysWeek = this.context.getString(R.string.days_free, "3"),
                tvPrice = this.context.getString(R.string.price_week, "$3.99")
            )
        }

        // Registered last, after the views and the selection callback exist; both observers
        // receive the activity and follow its lifecycle.
        billingViewModel.subscriptionSkus.observe(this, SkuListObserver2<Any>(this))
        billingViewModel.purchaseStatus.observe(this, IapResultObserver<Any>(this))
    }

}
