/*
 * Hosts the app's main screen: a four-page pager with a bottom tab bar, a banner ad, and event and
 * billing subscriptions. onCreate builds the pager adapter, then creates four tab items in the
 * same order as the pages and binds them to the pager. It then subscribes to IntBox events and
 * adds the banner. The lifecycle callbacks pause, resume and destroy the banner and release the
 * subscriptions and the interstitial view model. Back presses go first to any enabled page
 * callback; otherwise two presses within a second close the screen.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdView
import app.event.IntBox
import app.scan.listeners.AdBannerLayoutListener
import app.scan.listeners.BillingStateObserver
import app.scan.listeners.ErrorIgnoringConsumer
import app.scan.listeners.MainActivityConsumer
import app.scan.listeners.MainTabSelectionListener
import app.util2.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_main.*
import logging.core.Logger
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.SplashActivity
import qrcode.reader.utils.RxEventBus
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.InterstitialAdViewModel

class MainActivity : BaseActivity() {
    companion object {
        @JvmField
        val TAG: String = MainActivity::class.java.simpleName

        const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

        /**
         * Passes the caller's label as the "from_source" extra, which onCreate reads to decide
         * whether to open the PRO screen.
         */
        fun start(context: Context, from: String?) {
            val intent = Intent(Intent(context, MainActivity::class.java))
            intent.putExtra("from_source", from);
            context.startActivity(intent)
        }
    }

    /**
     * Null until onCreate builds it; holds the pages in tab order.
     */
    @JvmField
    var pagerAdapter: MainPagerAdapter? = null

    /**
     * Time of the last back press that reached the double-press check; starting at 0 means the
     * first press never exits.
     */
    private var lastBackPressTime: Long = 0

    lateinit var adView :AdView
    @JvmField
    var adEnabled = false

    override fun getLayoutRes(): Int = R.layout.activity_main

    /**
     * Indexes outside 0..3, the four pages added in onCreate, fall back to page 0, so
     * selectPage(5) and selectPage(-1) both show the first page.
     */
    fun selectPage(index: Int) {
        var index = index
        if (index < 0 || 3 < index) {
            index = 0
        }
        viewPager.currentItem = index
    }

    fun refreshCurrentPage() {
        // Only reads the current page index; no page is refreshed here.
        viewPager.currentItem
    }

    override fun shouldApplyTranslucentStatusBar(): Boolean {
        return false
    }

    private var fromSource: String? = null

    private val interstitialAdViewModel: InterstitialAdViewModel by viewModels { provideViewModelFactory(this) }

    override fun onBackPressed() {
        // Enabled callbacks come from a page's backPressedCallback; super dispatches the press to
        // them so the page handles back itself.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            super.onBackPressed()
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            // Presses at 5000 ms and 5600 ms differ by 600, under 1000, so the second one
            // finishes; at 5000 and 6500 the second only records its time.
            if (currentTimeMillis - lastBackPressTime < 1000) {
                finish()
            }
            lastBackPressTime = currentTimeMillis
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawableResource(R.color.colorWindowBackground)
        super.onCreate(savedInstanceState)

        Logger.tree.log(SplashActivity.TAG + "mainOnCreate")


        // A launcher intent reaching an instance that is not the task root means the task already
        // exists, so finishing returns to it instead of stacking a second main screen. This early
        // return leaves adView unassigned, which is why the lifecycle methods check isInitialized.
        if (!isTaskRoot && intent != null) {
            val intent = intent
            if (intent.categories != null && intent.categories.contains(
                    Intent.CATEGORY_LAUNCHER
                )
            ) {
                finish()
                return
            }
        }

        fromSource = getIntent().getStringExtra("from_source");

        val m_localConfig = LocalConfig
        if(!m_localConfig.isVip){
            // Only non-VIP users opened with "firstOpen" or "secondOpen" are sent to the PRO
            // screen, with that source passed along.
            if(fromSource == "firstOpen" || fromSource == "secondOpen"){
                fromSource?.let { PROActivity.start(this, it) }
            }
        }

        DisplayUtils.init(this)

        val fragmentManager = supportFragmentManager
        pagerAdapter = MainPagerAdapter(fragmentManager)
        // The flag defaults to true, which puts ScannerFragment at page 0; false uses
        // MainScanFragment instead.
        if (m_localConfig.getBoolean("multi_decoder_enable", true)) {
            pagerAdapter?.addFragment(ScannerFragment())
        } else {
            pagerAdapter?.addFragment(MainScanFragment())
        }

        pagerAdapter?.addFragment(MainHistoryFragment())
        pagerAdapter?.addFragment(MainMyCodesFragment())
        pagerAdapter?.addFragment(MainSettingFragment())

        // A limit of 4 covers every page, so switching tabs does not tear pages down.
        viewPager.offscreenPageLimit = 4
        viewPager.setScroll(false)
        viewPager.adapter = pagerAdapter

        val tab1: BaseTabItem = createTabItem(
            R.drawable.tab_scanner_normal, R.drawable.tab_scanner_selected,
            getString(R.string.tab_scanner)
        )
        val tab2: BaseTabItem =  createTabItem(
            R.drawable.tab_history_normal, R.drawable.tab_history_selected,
            getString(R.string.tab_history)
        )
        val tab3: BaseTabItem =  createTabItem(
            R.drawable.tab_mycode_normal, R.drawable.tab_mycode_selected,
            getString(R.string.tab_my_codes)
        )
        val tab4: BaseTabItem =  createTabItem(
            R.drawable.tab_setting_normal, R.drawable.tab_setting_selected,
            getString(R.string.tab_settings)
        )

        // Tabs are added in the same order as the fragments, so tab index and page index match
        // once the controller is bound to the pager.
        val navigationController = tabView
            .custom()
            .addItem(tab1)
            .addItem(tab2)
            .addItem(tab3)
            .addItem(tab4)
            .build()
        navigationController.addTabItemSelectedListener(MainTabSelectionListener(this))
        navigationController.setupWithViewPager(viewPager)

        refreshCurrentPage()

        // IntBox events from the bus are delivered on the main thread; the subscription is
        // disposed with the others in onDestroy.
        disposables.add(
            RxEventBus.instance
                .observe(IntBox::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivityConsumer<Any>(this), ErrorIgnoringConsumer.INSTANCE)
        )

        // The banner view is built in code and placed in the container, whose layout listener
        // receives this activity.
        adView = com.google.android.gms.ads.AdView(this)
        ad_view_container?.addView(adView);

        ad_view_container?.viewTreeObserver?.addOnGlobalLayoutListener(AdBannerLayoutListener(this));

        //去广告
        tvRemoveAds?.clickWithTrigger {
            PROActivity.start(this, "removeAdsBanner");
        };

        Logger.tree.log(SplashActivity.TAG + "mainDone")
    }

    override fun onDestroy() {
        // Guarded because onCreate can return before adView is assigned.
        if (::adView.isInitialized) adView.destroy()
        disposables.dispose()
        // The view model is lazy, so if nothing used it earlier, this first access creates it only
        // to destroy it.
        interstitialAdViewModel.destroy()

        super.onDestroy()
    }

    override fun onPause() {
        if (::adView.isInitialized) adView.pause()
        super.onPause()
    }

    @JvmField
    var lastAdTime: Long = -1

    override fun onResume() {
        Logger.tree.log("MainActivity\uff1a\uff1aonResume")
        if (::adView.isInitialized) adView.resume()
        // Observes billing state for this activity's lifecycle; the observer is registered again
        // on every resume.
        billingViewModel.inappSku.observe(this, BillingStateObserver<Any>(this))
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        refreshCurrentPage()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Any exception while loading the drawables or setting the title is swallowed, so the returned
     * view may lack icons or a title.
     */
    private fun createTabItem(drawable: Int, checkedDrawable: Int, tab: String): BaseTabItem {
        val view = OnlyIconItemView(this, null, 0)
        try {
            view.defaultDrawable = ContextCompat.getDrawable(view.context, drawable)
            view.checkedDrawable = ContextCompat.getDrawable(view.context, checkedDrawable)
            view.title = tab
        } catch (e: Exception) {
        }
        return view
    }

    private val billingViewModel: BillingViewModel by viewModels { provideViewModelFactory(this) }
    /**
     * Collects the Rx subscriptions made in onCreate.
     */
    private val disposables = CompositeDisposable()

}
