/*
 * Shows the detail screen for a scanned product barcode. onCreate reads the scan content, the
 * product flag and an optional product from the intent, and shows any product cached in
 * LocalConfig at once. It then asks OpenFoodFactsViewModel for the product and for eBay and
 * custom-search results, passing this activity to the observers that receive those results.
 * showProduct fills the product views and writes the name and image into history twice: through
 * MainViewModel and through update, which rewrites the LocalConfig history and posts
 * BatchHistoryChangedEvent. A WebView loads a Google search for the content and sets its own
 * height through resize. The static start picks this class or AOpenFoodFactsDetailActivity from
 * LocalConfig.resultViewStyle.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventTracker
import app.event.BatchHistoryChangedEvent
import app.scan.util.BarcodeHelper
import app.qrcode.scanresult.ItemClickListener
import app.qrcode.scanresult.ProductListObserver
import app.qrcode.scanresult.ProductWebViewClient
import app.qrcode.scanresult.ResultWebChromeClient
import app.qrcode.scanresult.StateObserver
import app.qrcode.scanresult.ValueObserver
import app.util2.DisplayUtils
import com.library.flowlayout.FlowLayoutManager
import kotlin.jvm.internal.Ref
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_open_food_facts_detail.*
import lib.ui.setup.Bootstrap
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as ScanResult
import logging.core.Logger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.LinkModel
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity
import qrcode.reader.utils.RxEventBus
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.MainViewModel
import qrcode.reader.viewmodels.OpenFoodFactsViewModel
import qrcode.reader.views.NineDividerItemDecoration
import java.util.Locale

class OpenFoodFactsDetailActivity : BaseScanResultActivity() {

    override fun showQRCode(bitmap: Bitmap?) {
    }

    /**
     * Uses "history" as the source when none was passed in. Here the format name may go out as
     * null, while trackLinkClick substitutes "UNKNOWN".
     */
    fun trackProductEvent(productName: String?, productSource: String) {
        val src = source ?: "history"
        val format = scanFormat
        EventTracker.logProductInfo(src, "product", format?.name, scanContent, productName, productSource)
    }

    /**
     * Called by the one-argument openUrl, so every link opened through that overload is logged
     * before it is opened.
     */
    fun trackLinkClick(url: String) {
        val src = source ?: "history"
        val format = scanFormat
        val formatName = format?.name ?: "UNKNOWN"
        EventTracker.logResultSearchClick(src, "product", formatName, scanContent, url)
    }

    /** Logs a tap on a product-list keyword (the "more" footer or a listed item). */
    fun trackKeywordEvent(scanId: String?, keyword: String, source: String, type: String, format: BarcodeFormat?) {
        EventTracker.logResultSearchClick(source, type, format?.name ?: "UNKNOWN", scanId, keyword)
    }

    /** Opens the Amazon search for the keyword on the store of the user's country. */
    fun openKeywordUrl(keyword: String, activity: BaseScanResultActivity) {
        // The keyword is URI-encoded and appended as the s?k= query to the country's Amazon base
        // URL from BarcodeHelper. This calls the two-argument openUrl directly, so the link click
        // is not logged here.
        activity.openUrl(BarcodeHelper.getSearchUrl(countryCode, "amazon") + "/s?k=" + Uri.encode(keyword), false)
    }

    /**
     * Both view models are created lazily by the viewModels delegate on first access, using the
     * factory from provideViewModelFactory.
     */
    private val openFoodFactsViewModel: OpenFoodFactsViewModel by viewModels { provideViewModelFactory(this) }
    val mainViewModel: MainViewModel by viewModels { provideViewModelFactory(this) }

    var product: ProductModel? = null
    /**
     * Set from the "is_product" extra, which reads as false when it is absent. It chooses between
     * the product flow and the plain-text title in onCreate.
     */
    @JvmField var isProduct: Boolean? = null
    private var nutrientAdapter: NutrientLevelAdapter? = null
    private var ingredientsAdapter: IngredientsAdapter? = null
    private var barcodeBitmap: Bitmap? = null
    @JvmField var linkAdapter: LinkAdapter? = null
    /**
     * Created with the activity and never replaced. The list decoration and LoadMoreClickListener
     * read its data size directly through this field.
     */
    @JvmField val productAdapter: ProductAdapter = ProductAdapter()

    /**
     * When non-empty, this takes priority over genericName for the title and for the name saved to
     * history.
     */
    var productName: String? = null
    var genericName: String? = null
    /**
     * Takes priority over imageUrl both for the image shown and for the image saved to history.
     */
    var productImage: String? = null
    var imageUrl: String? = null
    /**
     * The default locale's country. It chooses the Google and Amazon hosts, the search region, and
     * which regional store links onResume adds.
     */
    @JvmField var countryCode: String? = null
    @JvmField var hasLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)

        // The scan content is read before anything else because the product lookup, both search
        // URLs, the barcode bitmap and the WebView query are all built from it.
        scanContent = intent?.getStringExtra("scan_content")
        product = intent?.getParcelableExtra("productModel")
        countryCode = Locale.getDefault()?.country
        isProduct = intent?.getBooleanExtra("is_product", false)
        // For a product, a copy cached in LocalConfig is shown straight away and the Open Food
        // Facts request is still made, with false as a second argument. Without a cached copy,
        // loadProduct is called with its default for that argument.
        if (isProduct == true) {
            // Capitalizes only the first character and lowercases the rest, so "PRODUCT" becomes
            // "Product".
            tvTopTitle.text = getString(R.string.product)[0] + getString(R.string.product).substring(1)
                .lowercase(Locale.getDefault())
            if (LocalConfig.getProduct(scanContent) != null) {
                LocalConfig.getProduct(scanContent)?.let {
                    showProduct(it)
                }
                openFoodFactsViewModel.loadProduct("https://world.openfoodfacts.org/api/v0/product/$scanContent.json", false)
            } else {
                openFoodFactsViewModel.loadProduct("https://world.openfoodfacts.org/api/v0/product/$scanContent.json")
            }
        } else {
            tvTopTitle.text = getString(R.string.text)
        }

        ivMore?.isVisible = false

        // Both requests use the URI-encoded scan content as the search term. The custom search
        // also sends the lowercased country as gl and the locale language as lr, so a US English
        // device sends gl=us and lr=lang_en.
        val ebayUrl =
            "https://svcs.ebay.com/services/search/FindingService/v1?SECURITY-APPNAME=YOUR_EBAY_APP_ID&OPERATION-NAME=findItemsByKeywords&SERVICE-VERSION=1.0.0&RESPONSE-DATA-FORMAT=JSON&" +
                    "GLOBAL-ID=EBAY-US&keywords=${Uri.encode(scanContent)}"
        val openFoodUrl = "https://www.googleapis.com/customsearch/v1?key=YOUR_GOOGLE_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&" +
                "q=${Uri.encode(scanContent)}" +
                "&gl=" + countryCode?.lowercase(Locale.getDefault()) +
                "&lr=lang_" + Locale.getDefault()?.language.toString()
        // The results come back through openFoodFactsViewModel.search, which ProductListObserver
        // observes at the end of onCreate.
        openFoodFactsViewModel.loadProductByUrl(ebayUrl, openFoodUrl)

        ivBack.clickWithTrigger {
            finish()
        }

        tvTopBarCode.text = scanContent
        tvBarCodeType.text = scanFormat?.name
        // The info icon is shown only for formats that BarcodeHelper supports, and it opens that
        // format's help page.
        ivCodeInfo?.isVisible = BarcodeHelper.isSupportedFormat(scanFormat)
        ivCodeInfo?.clickWithTrigger {
            openUrl(BarcodeHelper.getHelpUrl(scanFormat), false)
        }

        try {
            // The bitmap is as wide as the screen minus 132 dp; for example, a 1080 px screen with
            // 132 dp at 396 px gives 684 px. Any encoding exception is swallowed, so the image
            // view simply stays empty.
            val qrBitMapWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(132)
            barcodeBitmap =
                encodeBitmap(scanContent, scanFormat, "", qrBitMapWidth)

            barcodeBitmap?.let {
                ivTopBarCode.setImageBitmap(it)
            }

        } catch (e: Exception) {
        }

        nutrientAdapter = NutrientLevelAdapter()
        recyclerViewLevel.adapter = nutrientAdapter
        ingredientsAdapter = IngredientsAdapter()
        recyclerViewIngredients.adapter = ingredientsAdapter
        // A flow layout lets the ingredient chips wrap across lines instead of forming a fixed
        // grid.
        val layoutManager = FlowLayoutManager()
        recyclerViewIngredients.layoutManager = layoutManager

        recyclerViewEbay?.adapter = productAdapter
        recyclerViewEbay?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)

                // Even positions get 8 dp on the right and odd positions 8 dp on the left, which
                // leaves a 16 dp gutter between the two columns.
                if (itemPosition % 2 == 0) {
                    outRect.right = DisplayUtils.dp2px(8)
                } else {
                    outRect.left = DisplayUtils.dp2px(8)
                }
                // (size+1)/2*2 rounds the item count up to an even number, and subtracting 2 drops
                // the last row, so that row gets no bottom gap. With 5 items the limit is 4, so
                // positions 0 to 3 get 20 dp and position 4 gets none. With 6 items it is also 4,
                // which leaves positions 4 and 5 without the gap.
                if (itemPosition < (productAdapter.data.size+1)/2 * 2 -2) {
                    outRect.bottom = DisplayUtils.dp2px(20)
                }
            }
        })

        recyclerViewIngredients.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)

                // Only even positions get right spacing, while every chip gets 16 dp below it.
                if (itemPosition % 2 == 0) {
                    outRect.right = DisplayUtils.dp2px(16)
                }
                outRect.bottom = DisplayUtils.dp2px(16)
            }
        })


        linkAdapter = LinkAdapter()
        recyclerViewLink.adapter = linkAdapter
        recyclerViewLink?.layoutManager = GridLayoutManager(this,2)
        // Links are laid out in a two-column grid, and the divider decoration is told about those
        // same 2 columns.
        recyclerViewLink?.addItemDecoration(NineDividerItemDecoration(this, 2, R.drawable.shape_divider_grid))

        // Copy and share both pass the source, the "product" type and the format alongside the
        // text.
        clTopCopy?.mClickListener = {
            ShareUtils.copyText(this, scanContent, source, "product", scanFormat)
        }

        clShare?.mClickListener = {
            ShareUtils.shareText(this, getString(R.string.share), scanContent ?: "", source, "product", scanFormat)
        }

        // 初始化 webview
        var url = BarcodeHelper.getSearchUrl(countryCode, "google") + "/search?q=${Uri.encode(scanContent)}"
        val webSettings = webView.settings
        webSettings.builtInZoomControls = false
        // JavaScript must be on for the page to call resize through the "App" interface added
        // below. DOM storage stays off and mixed content is never allowed.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = false
        webSettings.setGeolocationEnabled(true)
        //设置缓存模式
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.defaultZoom = WebSettings.ZoomDensity.MEDIUM

        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = ResultWebChromeClient(this)


        // Exposes this activity to page script as App. Only methods marked @JavascriptInterface,
        // here resize, can be called from the page.
        webView?.addJavascriptInterface(this, "App")

        Logger.debug("url:::${url}")

        url?.let {
            webView.loadUrl(it)
        }

        // The mutable boolean boxes start false and are handed to ProductWebViewClient, so the
        // client can change flags that outlive this local scope.
        val webViewHasLoaded = Ref.BooleanRef()
        webViewHasLoaded.element = false
        val webViewFinished = Ref.BooleanRef()
        webViewFinished.element = false
        webView.webViewClient = ProductWebViewClient(this, webViewHasLoaded, webViewFinished)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent));
        webView.setBackgroundResource(R.color.colorBlack)
        // Remote debugging of WebView content is switched on only when LocalConfig is in debug
        // mode.
        if(LocalConfig.isDebugMode){
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The link grid's click listener gets the same Google search URL that the WebView loads.
        linkAdapter?.setOnItemClickListener(ItemClickListener(this, url))

        interstitialViewModel.adState.observe(this, ValueObserver(this))

        // StateObserver receives the product load state and ProductListObserver receives the
        // search results. Both are given this activity.
        openFoodFactsViewModel.product.observe(this, StateObserver(this))

        openFoodFactsViewModel.search.observe(this, ProductListObserver(this))
    }

    /**
     * Releases the WebView after the base teardown. Loading stops, the chrome client is detached,
     * and history and child views are cleared before destroy, after which the view must not be
     * used.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView.stopLoading()
            webView.webChromeClient = null
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        }
    }

    /**
     * Rebuilds the link list on every resume. Google comes first, then two JP-only links, then
     * Amazon, eBay and Google Shopping, then four US-only stores, with Open Food Facts last. A JP
     * device gets 7 links, a US device 9 and any other country 5. setNewInstance replaces the
     * previous list.
     */
    override fun onResume() {
        super.onResume()
        val linkList: java.util.ArrayList<LinkModel> = ArrayList()

        linkList.add(LinkModel(LinkModel.LinkType.GOOGLE, R.drawable.img_link_google))

        if(TextUtils.equals(countryCode, "JP")){
            linkList.add(LinkModel(LinkModel.LinkType.YAHOO, R.drawable.img_link_yahoo))
            linkList.add(LinkModel(LinkModel.LinkType.RAKUTEN, R.drawable.img_link_rakuten))
        }

        linkList.add(LinkModel(LinkModel.LinkType.AMAZON, R.drawable.img_link_amoazon))

        // add eaby
        linkList.add(LinkModel(LinkModel.LinkType.EBAY, R.drawable.img_link_eaby))


        linkList.add(LinkModel(LinkModel.LinkType.GOOGLESHOPPING, R.drawable.img_link_google_shopping))

        if(TextUtils.equals(countryCode, "US")) {
            linkList.add(LinkModel(LinkModel.LinkType.WALMART, R.drawable.img_link_walmart))
            linkList.add(LinkModel(LinkModel.LinkType.BESTBUY, R.drawable.img_link_best_buy))
            linkList.add(LinkModel(LinkModel.LinkType.TARGET, R.drawable.img_link_target))
            linkList.add(LinkModel(LinkModel.LinkType.HOMEDEPOT, R.drawable.img_link_the_home_depot))
        }

        // add openfoodfacts
        linkList.add(LinkModel(LinkModel.LinkType.OPENFOODFACTS, R.drawable.img_link_open_food_facts))

        linkAdapter?.setNewInstance(linkList)
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_open_food_facts_detail
    }

    /**
     * Logs the click before delegating to the two-argument openUrl with false.
     * LoadMoreClickListener opens its eBay search through this overload.
     */
    fun openUrl(url: String) {
        trackLinkClick(url)
        openUrl(url, false)
    }


    /**
     * Runs for both the cached product and the network result, so the product event may be logged
     * twice for one scan. genericName falls back to product_name when it is empty.
     */
    fun showProduct(productModel: ProductModel) {
        imageUrl = productModel.image_url
        genericName = productModel.generic_name
        if(genericName.isNullOrEmpty()){
            genericName = productModel.product_name
        }

        // 当有返回有效信息时,进行事件打点
        trackProductEvent(genericName, "openFoodFacts")

        // When neither URL is set, the image is hidden and the progress view is left as it is.
        // Otherwise Glide loads productImage, or imageUrl when that is null, and the same value is
        // stored in history.
        if (productImage.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            ivProductImage.visibility = View.GONE
        } else {
            progressTopView.visibility = View.GONE
            ivProductImage.visibility = View.VISIBLE

            Glide.with(this)
                .load(productImage ?: imageUrl)
                .into(ivProductImage)

            // 保存 imageurl
            mainViewModel.updateHistory(scanContent.orEmpty(), productImage = productImage ?: imageUrl)
            update(scanContent, producImage = productImage ?: imageUrl)

        }

        if (!productName.isNullOrEmpty() || !genericName.isNullOrEmpty()) {
            progressTopView.visibility = View.GONE
            // productName alone is used when set. Otherwise the title is genericName, a comma and
            // the quantity, for example "Oat Milk,1 L", or "Oat Milk," when the quantity is null.
            tvProductName.text = productName ?: "$genericName,${productModel.quantity ?: ""}"

            mainViewModel.updateHistory(scanContent.orEmpty(), productName ?: genericName)
            update(scanContent, productName ?: genericName)
        }

        tvBrands.visibility = if (productModel.brands.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvBrands.text = productModel.brands

        if (productModel.manufacturingPlaces.isNullOrEmpty()) {
            clProcessingPlaces.visibility = View.GONE
        } else {
            clProcessingPlaces.visibility = View.VISIBLE
            tvProcessingPlaces.text = productModel.manufacturingPlaces
        }
        // The Nova and Nutri-Score icons are chosen by ProductModel from the product's own group
        // and grade.
        ivNova.setImageResource(productModel.getNovaImage(productModel.novaGroup))
        ivScore.setImageResource(productModel.getScoreImage(productModel.nutriscoreGrade))
        tvIngredients.visibility =
            if (!productModel.ingredientsTextWithAllergensHTMLString.isNullOrEmpty()
                || (!productModel.ingredients.isNullOrEmpty())
            )
                View.VISIBLE else View.GONE

        // The HTML ingredients text wins and is reduced to plain text with Html.fromHtml. Only
        // when it is empty is the ingredient list used.
        if (!productModel.ingredientsTextWithAllergensHTMLString.isNullOrEmpty()) {

            tvIngredients.setContentText(
                Html.fromHtml(productModel.ingredientsTextWithAllergensHTMLString).toString()
            )
        } else if (!productModel.ingredients.isNullOrEmpty()) {
            // Each ingredient becomes "text percent%," and the final comma is cut, so two items
            // give "Water 80%,Oats 20%". The list is known to be non-empty here, so the cut always
            // has a character to remove.
            val builder: StringBuilder = StringBuilder()
            productModel.ingredients?.forEach {
                builder.append(it.text + " " + it.percent + "%,")
            }
            tvIngredients.setContentText(
                builder.toString().substring(0, builder.toString().length - 1)
            )
        }

        clAllergens.visibility = if (productModel.allergens.isNullOrEmpty()) View.GONE else View.VISIBLE

        // replace removes every occurrence of the prefix, so "en:milk,en:soy" becomes "milk,soy".
        var allergensStr = productModel.allergens
        if(allergensStr?.contains("en:") == true){
            allergensStr = allergensStr.replace("en:","")
        }
        if(allergensStr?.contains("fr:") == true){
            allergensStr = allergensStr.replace("fr:","")
        }
        tvAllergens.text = allergensStr ?: ""

        // Each section is hidden when its list is null or empty. Otherwise its adapter gets a
        // mutable copy of the list.
        if (productModel.getNutrientList().isNullOrEmpty()) {
            clNutrientLevels.visibility = View.GONE
        } else {
            clNutrientLevels.visibility = View.VISIBLE
            nutrientAdapter?.setNewInstance(productModel.getNutrientList()?.toMutableList())
        }

        if (productModel.getIngredientsList().isNullOrEmpty()) {
            clIngredientsAnalysis.visibility = View.GONE
        } else {
            clIngredientsAnalysis.visibility = View.VISIBLE
            ingredientsAdapter?.setNewInstance(productModel.getIngredientsList()?.toMutableList())
        }
    }

    /**
     * Re-chains the constraints so the sections stack as product links under the product, code bar
     * under ingredients analysis with 16 dp above, ad container under the code bar, and WebView
     * under the ad. Any view that is missing or not in a ConstraintLayout is skipped. Assigning
     * the params back is what makes the view lay out again.
     */
    fun relayoutViews() {
        val productLinksParams: ConstraintLayout.LayoutParams? =
            clProductLinks?.layoutParams as? ConstraintLayout.LayoutParams
        productLinksParams?.let {
            productLinksParams.topToBottom = R.id.clProduct
            clProductLinks?.layoutParams = productLinksParams
        }

        val clTopCodeBarParams: ConstraintLayout.LayoutParams? =
            clTopCodeBar?.layoutParams as? ConstraintLayout.LayoutParams
        clTopCodeBarParams?.let {
            clTopCodeBarParams.topToBottom = R.id.clIngredientsAnalysis
            clTopCodeBarParams.topMargin = DisplayUtils.dp2px(16)
            clTopCodeBar?.layoutParams = clTopCodeBarParams
        }

        val adContainerParams: ConstraintLayout.LayoutParams? =
            ad_container?.layoutParams as? ConstraintLayout.LayoutParams
        adContainerParams?.let {
            adContainerParams.topToBottom = R.id.clTopCodeBar
            ad_container?.layoutParams = adContainerParams
        }

        val clWebViewParams: ConstraintLayout.LayoutParams? =
            clWebView?.layoutParams as? ConstraintLayout.LayoutParams
        clWebViewParams?.let {
            clWebViewParams.topToBottom = R.id.ad_container
            clWebView?.layoutParams = clWebViewParams
        }
    }

    @JavascriptInterface
    fun resize(height: Float) {
        // Script calls arrive on a WebView background thread, so the view is changed on the UI
        // thread. The height is scaled by display density, so 500 at density 3 gives 1500 px.
        runOnUiThread {
            webView?.let {
                val layoutParams: ViewGroup.LayoutParams = it.layoutParams
                layoutParams.height = (height * resources.displayMetrics.density).toInt()
                it.layoutParams = layoutParams

            }
        }
    }

    /**
     * Sets the name and image on every stored history entry whose content matches. Null or empty
     * values leave the existing ones in place. The list is saved and BatchHistoryChangedEvent is
     * posted even when nothing matched.
     */
    fun update(contentValue: String?, productName: String? = null, producImage: String? = null) {
        val historyList = LocalConfig.historyListData
        // A missing history becomes an empty list, which is still saved.
        var list: MutableList<HistoryEntity> = if (historyList?.historyEntities == null) {
            arrayListOf()
        }else {
            historyList?.historyEntities!!.toMutableList()
        }

        if (list.size > 0) {
            for (i in list.indices) {
                val entity = list[i]
                // TextUtils.equals treats two nulls as equal, so a null contentValue matches
                // entries whose text is null.
                if (TextUtils.equals(entity.text, contentValue)) {
                    if (!productName.isNullOrEmpty()) {
                        entity.productName = productName
                    }
                    if (!producImage.isNullOrEmpty()) {
                        entity.productImage = producImage
                    }
                    list[i] = entity
                }
            }
        }
        LocalConfig.saveBatchHistory(HistoryListData(list))

        RxEventBus.instance.post(BatchHistoryChangedEvent())
    }



    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, result: ScanResult?, productModel: ProductModel? = null, isProduct: Boolean? = null, source: String) {
            // This defaults to AOpenFoodFactsDetailActivity. Only a resultViewStyle of "B", in
            // either case, opens this class.
            var intent: Intent = Intent(context, AOpenFoodFactsDetailActivity::class.java)

            if(LocalConfig.resultViewStyle.equals("B", true)){
                intent = Intent(context, OpenFoodFactsDetailActivity::class.java)
            }

            // These extra keys must match the ones onCreate reads. A null isProduct reads back as
            // false there.
            intent.putExtra("scan_content", result?.text)
            intent.putExtra("barcodeFormat", result?.barcodeFormat)
            intent.putExtra("productModel", productModel)
            intent.putExtra("is_product", isProduct)
            intent.putExtra("source", source)

            context.startActivity(intent)
        }
    }

}
