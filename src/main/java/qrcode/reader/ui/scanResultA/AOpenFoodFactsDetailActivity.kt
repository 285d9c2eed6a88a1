/*
 * Shows a scanned code as a product page. onCreate reads the scan text and an is_product flag from
 * the intent and draws the code as two barcode images. It starts an Open Food Facts product fetch
 * and a two-URL marketplace search through OpenFoodFactsViewModel, loads a search page into a
 * WebView and wires a row of store-search links. The LiveData observers registered last receive
 * this activity, and bindProduct, ebayAdapter and googleShoppingAdapter are public so that other
 * classes can fill the screen. bindProduct writes the product's name and image back into saved
 * scan history through both MainViewModel and LocalConfig, then posts a BatchHistoryChangedEvent.
 */
package qrcode.reader.ui.scanResultA

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventTracker
import app.util2.DisplayUtils
import app.event.BatchHistoryChangedEvent
import app.productdetail.AdStateObserver
import app.productdetail.FoodFactsWebChromeClient
import app.productdetail.ProductSearchObserver
import app.productdetail.ProductStateObserver
import app.productdetail.ProductWebViewClient
import app.scan.util.BarcodeHelper
import com.bumptech.glide.Glide
import timber.log.Timber
import com.library.flowlayout.FlowLayoutManager
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.ui.scanResult.IngredientsAdapter
import qrcode.reader.ui.scanResult.NutrientLevelAdapter
import qrcode.reader.ui.view.CustomBarCodeItemView
import qrcode.reader.utils.RxEventBus
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.MainViewModel
import qrcode.reader.viewmodels.OpenFoodFactsViewModel
import qrcode.reader.views.create.CustomTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientLinearLayout

class AOpenFoodFactsDetailActivity : BaseScanResultActivity() {

    var productModel: ProductModel? = null
    var barcodeBitmap: Bitmap? = null
    /**
     * Device locale's country code, such as "US". It picks the host for the BarcodeHelper search
     * links, and in onResume it decides which store rows are visible.
     */
    var country: String? = null
    val openFoodFactsViewModel: OpenFoodFactsViewModel by viewModels { provideViewModelFactory(this) }
    /**
     * Nullable, so onCreate compares it with true; a missing intent extra reads as false.
     */
    var isProduct: Boolean? = null
    val mainViewModel: MainViewModel by viewModels { provideViewModelFactory(this) }

    var nutrientLevelAdapter: NutrientLevelAdapter? = null
    var ingredientsAdapter: IngredientsAdapter? = null

    /**
     * These lists are public so that ProductSearchObserver and the More click listeners can add
     * items and footers; their data size drives the footer spacing in onCreate.
     */
    val ebayAdapter = AProductAdapter()
    val googleShoppingAdapter = AProductAdapter()
    /**
     * Does nothing here; onCreate draws the barcode into ivTopBarCode and ivBottomBarCode itself.
     */
    override fun showQRCode(bitmap: Bitmap?) {

    }

    /**
     * A null source is logged as "history". productSource names where the title came from;
     * bindProduct passes "openFoodFacts".
     */
    fun trackProductView(title: String?, productSource: String) {
        EventTracker.instance.logProductInfo(
            source = source ?: "history",
            mediaType = "product",
            codeType = scanFormat?.name,
            code = scanContent,
            productName = title,
            productSource = productSource
        )
    }

    /**
     * Unlike trackProductView, a null scan format is sent as "UNKNOWN".
     */
    fun trackProductLink(url: String) {
        EventTracker.instance.logResultSearchClick(
            source = source ?: "history",
            type = "product",
            codeType = scanFormat?.name ?: "UNKNOWN",
            code = scanContent,
            url = url
        )
    }

    /**
     * Each store row in onCreate and the Google Shopping More listener go through here, so the
     * click is logged before the page opens.
     */
    fun openSearchUrl(url: String) {
        trackProductLink(url)
        openUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        scanContent = intent?.getStringExtra("scan_content")
        productModel = intent?.getParcelableExtra("productModel")
        country = Locale.getDefault()?.country
        isProduct = intent?.getBooleanExtra("is_product", false)
        if (isProduct == true) {
            // Keeps the first character of the product label and lowercases the rest, so "PRODUCT"
            // becomes "Product".
            findViewById<TextView>(R.id.tvTopTitle).text =
                getString(R.string.product)[0].toString() +
                        getString(R.string.product).substring(1).lowercase(Locale.getDefault())
            // A product cached in LocalConfig is bound at once so the page fills before the
            // network answers; the fetch still runs, with false as its second argument. Without a
            // cache, the one-argument call is used.
            if (LocalConfig.instance.getProduct(scanContent) != null) {
                LocalConfig.instance.getProduct(scanContent)?.let { bindProduct(it) }
                openFoodFactsViewModel.loadProduct(
                    "https://world.openfoodfacts.org/api/v0/product/${scanContent}.json",
                    false
                )
            } else
                openFoodFactsViewModel.loadProduct(
                    "https://world.openfoodfacts.org/api/v0/product/${scanContent}.json"
                )
        } else {
            findViewById<TextView>(R.id.tvTopTitle).text = (getString(R.string.text))
        }
        findViewById<ImageView>(R.id.ivMore)?.isVisible = false
        findViewById<ProgressBar>(R.id.progressView)?.isVisible = true
        // Both query URLs pass the scan text through Uri.encode, so spaces or & in the code cannot
        // split the query. The Google URL adds the lowercased country and the locale language, for
        // example gl=us&lr=lang_en.
        val ebayUrl =
            "https://svcs.ebay.com/services/search/FindingService/v1?" +
                    "SECURITY-APPNAME=YOUR_EBAY_APP_ID&" +
                    "OPERATION-NAME=findItemsByKeywords&" +
                    "SERVICE-VERSION=1.0.0&" +
                    "RESPONSE-DATA-FORMAT=JSON&" +
                    "GLOBAL-ID=EBAY-US&" +
                    "keywords=${Uri.encode(scanContent)}"
        val googleUrl =
            "https://www.googleapis.com/customsearch/v1?" +
                    "key=YOUR_GOOGLE_API_KEY&" +
                    "cx=YOUR_SEARCH_ENGINE_ID&" +
                    "q=${Uri.encode(scanContent)}&" +
                    "gl=${country?.lowercase(Locale.getDefault())}&" +
                    "lr=lang_${Locale.getDefault()?.language}"
        // Both searches start in one call, whatever isProduct is; ProductSearchObserver,
        // registered at the end of onCreate, watches openFoodFactsViewModel.search.
        openFoodFactsViewModel.loadProductByUrl(ebayUrl, googleUrl)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger { finish() }
        findViewById<TextView>(R.id.tvTopBarCode).text = scanContent
        findViewById<TextView>(R.id.tvBottomBarCode).text = scanContent
        // If encoding throws, the empty catch leaves both barcode images unset and the rest of
        // onCreate still runs.
        try {
            barcodeBitmap = encodeBitmap(
                scanContent, scanFormat, null, DisplayUtils.dp2px(211)
            )
            barcodeBitmap?.let {
                findViewById<ImageView>(R.id.ivTopBarCode).setImageBitmap(barcodeBitmap)
            }
            barcodeBitmap?.let { findViewById<ImageView>(R.id.ivBottomBarCode).setImageBitmap(it) }
        } catch (_: Exception) {
        }
        nutrientLevelAdapter = NutrientLevelAdapter()
        findViewById<RecyclerView>(R.id.recyclerViewLevel).adapter = nutrientLevelAdapter
        ingredientsAdapter = IngredientsAdapter()
        findViewById<RecyclerView>(R.id.recyclerViewIngredients).adapter = ingredientsAdapter
        val layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerViewIngredients).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerViewEbay).adapter = ebayAdapter
        findViewById<RecyclerView>(R.id.recyclerViewEbay).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds a 12 dp gap below rows only while a footer exists. The child at
                    // position data.size, the first slot after the items, gets none: with 2 items
                    // and a footer, positions 0 and 1 get 12 dp and position 2 gets 0.
                    if (parent.getChildAdapterPosition(view) != ebayAdapter.data.size) if (ebayAdapter.footerLayoutCount != 0) outRect.bottom =
                        DisplayUtils.dp2px(12)
                }
            })
        findViewById<RecyclerView>(R.id.recyclerViewGoogleShopping).adapter = googleShoppingAdapter
        findViewById<RecyclerView>(R.id.recyclerViewGoogleShopping).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The same footer rule as recyclerViewEbay, checked against
                    // googleShoppingAdapter.
                    if (parent.getChildAdapterPosition(view) != googleShoppingAdapter.data.size) if (googleShoppingAdapter.footerLayoutCount != 0) outRect.bottom =
                        DisplayUtils.dp2px(12)
                }
            })
        findViewById<RecyclerView>(R.id.recyclerViewIngredients).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Even positions (0, 2, 4…) get 16 dp on the right, and every ingredient item gets
                // 16 dp below.
                if (parent.getChildAdapterPosition(view) % 2 == 0) outRect.right =
                    DisplayUtils.dp2px(16)
                outRect.bottom = DisplayUtils.dp2px(16)
            }
        })
        findViewById<GradientConstraintLayout>(R.id.clTopCopy).clickWithTrigger {
            ShareUtils.copyText(
                this,
                scanContent,
                source,
                "product",
                scanFormat
            )
        }
        findViewById<GradientConstraintLayout>(R.id.clBottomCopy).clickWithTrigger {
            ShareUtils.copyText(
                this,
                scanContent, source,
                "product",
                scanFormat
            )
        }
        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            ShareUtils.shareText(
                this,
                getString(R.string.share),
                scanContent.orEmpty(),
                source,
                "product",
                scanFormat
            )
        }
        // The host comes from BarcodeHelper for the device country. The same url is loaded in the
        // WebView and opened by the llGoogle row.
        val url = ("${BarcodeHelper.getSearchUrl(country, "google")}/search?q=${Uri.encode(scanContent)}")
        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.builtInZoomControls = false
        // JavaScript must stay on, because page script reaches resize through the App object added
        // below.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = false
        webSettings.setGeolocationEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = FoodFactsWebChromeClient(this)
        // Exposes this activity to page script as App; only methods marked @JavascriptInterface,
        // here resize, can be called from it.
        webView?.addJavascriptInterface(this, "App")
        Timber.d("url:::$url")
        if (url != null) {

            webView.loadUrl(url)
        }
        // BooleanRef holders let ProductWebViewClient share two mutable flags by reference; both
        // start false.
        val isLoading = Ref.BooleanRef()
        isLoading.element = false
        val isLoaded = Ref.BooleanRef()
        isLoaded.element = false
        webView.webViewClient = ProductWebViewClient(this, isLoaded, isLoading)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent))
        webView.setBackgroundResource(R.color.colorBlack)
        // Turns on remote debugging of WebView content only in debug mode. The setting is static,
        // so it applies to every WebView in the process.
        if (LocalConfig.instance.isDebugMode)
            WebView.setWebContentsDebuggingEnabled(true)
        // The first five rows take their host from BarcodeHelper for the device country. The last
        // six use fixed hosts, and onResume shows them only for US or JP.
        findViewById<CustomBarCodeItemView>(R.id.llGoogle).clickWithTrigger {
            openSearchUrl(url)
        }
        findViewById<ConstraintLayout>(R.id.llGoogleShopping).clickWithTrigger {
            openSearchUrl("${BarcodeHelper.getSearchUrl(country, "googleShopping")}/search?tbm=shop&q=${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llAmazon).clickWithTrigger {
            openSearchUrl("${BarcodeHelper.getSearchUrl(country, "amazon")}/s?k=${Uri.encode(scanContent)}")
        }
        findViewById<ConstraintLayout>(R.id.llEbay).clickWithTrigger {
            openSearchUrl("${BarcodeHelper.getSearchUrl(country, "eBay")}/sch/i.html?_nkw=${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llOpenFootFacts).clickWithTrigger {
            openSearchUrl("${BarcodeHelper.getSearchUrl(country, "openFood")}/product/${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llWalmart).clickWithTrigger {
            openSearchUrl("https://www.walmart.com/search/?query=${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llBestBuy).clickWithTrigger {
            openSearchUrl("https://www.bestbuy.com/site/searchpage.jsp?st=${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llTarget).clickWithTrigger {
            openSearchUrl("https://www.target.com/s?searchTerm=${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llHomeDepot).clickWithTrigger {
            openSearchUrl("https://www.homedepot.com/s/${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llRakuten).clickWithTrigger {
            openSearchUrl("https://search.rakuten.co.jp/search/mall/${Uri.encode(scanContent)}")
        }
        findViewById<CustomBarCodeItemView>(R.id.llYahoo).clickWithTrigger {
            openSearchUrl("https://search.yahoo.co.jp/search?p=${Uri.encode(scanContent)}")
        }
        // Each observer is given this activity, so it can write results into the views and
        // adapters set up above.
        interstitialViewModel.adState.observe(this, AdStateObserver(this))
        openFoodFactsViewModel.product.observe(this, ProductStateObserver(this))
        openFoodFactsViewModel.search.observe(this, ProductSearchObserver(this))
    }

    /**
     * Fills every detail card from one ProductModel and hides each card whose data is empty. It
     * runs for a cached product in onCreate and is public for callers outside this class. The name
     * and image it shows are also recorded in scan history.
     */
    fun bindProduct(data: ProductModel) {
        imageUrl = data.image_url
        // generic_name is preferred as the display name; product_name is used when it is null or
        // empty.
        genericName = data.generic_name
        if (genericName.isNullOrEmpty()) {
            genericName = data.product_name
        }
        trackProductView(genericName, "openFoodFacts")
        // The image is hidden only when both URLs are null or empty. Otherwise localImageUrl wins
        // over imageUrl, and that same value is loaded by Glide and saved to history twice:
        // through MainViewModel and through updateHistoryEntry.
        if (localImageUrl.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.ivProductImage).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.progressTopView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivProductImage).visibility = View.VISIBLE
            Glide.with(this).load(localImageUrl ?: imageUrl)
                .into(findViewById<ImageView>(R.id.ivProductImage))
            mainViewModel.updateHistory(
                scanContent.orEmpty(),
                productImage = localImageUrl ?: imageUrl
            )
            updateHistoryEntry(scanContent, localImageUrl = localImageUrl ?: imageUrl)
        }
        // Runs when either productName or genericName has text. The title is productName if set;
        // otherwise genericName, a comma and the quantity, so "Cola" with "330 ml" shows "Cola,330
        // ml".
        if (!(productName.isNullOrEmpty() && genericName.isNullOrEmpty())) {
            findViewById<ProgressBar>(R.id.progressTopView).visibility = View.GONE
            findViewById<TextView>(R.id.tvProductName).text =
                productName ?: "$genericName,".plus(data.quantity.orEmpty())
            mainViewModel.updateHistory(
                scanContent.orEmpty(),
                productName = productName ?: genericName
            )
            updateHistoryEntry(scanContent, productName = productName ?: genericName)
        }
        findViewById<TextView>(R.id.tvBrands).visibility =
            if (data.brands.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvBrands).text = data.brands
        if (!data.manufacturingPlaces.isNullOrEmpty()) {
            findViewById<GradientLinearLayout>(R.id.clProcessingPlaces).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvProcessingPlaces).text = data.manufacturingPlaces
        } else {
            findViewById<GradientLinearLayout>(R.id.clProcessingPlaces).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.ivNova).setImageResource(data.getNovaImage(data.novaGroup))
        findViewById<ImageView>(R.id.ivScore).setImageResource(data.getScoreImage(data.nutriscoreGrade))
        findViewById<CustomTitleTextView>(R.id.tvIngredients).visibility =
            if (data.ingredientsTextWithAllergensHTMLString.isNullOrEmpty() && data.ingredients.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The HTML ingredient text is preferred. Html.fromHtml(...).toString() drops the markup
        // and leaves plain text.
        if (!data.ingredientsTextWithAllergensHTMLString.isNullOrEmpty()) {
            findViewById<CustomTitleTextView>(R.id.tvIngredients).setContentText(
                Html.fromHtml(
                    data.ingredientsTextWithAllergensHTMLString
                ).toString()
            )
        } else if (!data.ingredients.isNullOrEmpty()) {
            // Otherwise builds "text percent%," for each ingredient and cuts the last comma, so
            // water 80 and sugar 20 give "water 80%,sugar 20%". The else-if guarantees a non-empty
            // list, so at least one comma exists to cut.
            val ingredient = StringBuilder()
            data.ingredients?.forEach {
                ingredient.append(it.text + " " + it.percent + "%,")
            }
            findViewById<CustomTitleTextView>(R.id.tvIngredients).setContentText(
                ingredient.toString().substring(0, ingredient.toString().length - 1)
            )
        }
        findViewById<GradientLinearLayout>(R.id.clAllergens).visibility =
            if (data.allergens.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Strips only the en: and fr: prefixes, so "en:milk,en:nuts" becomes "milk,nuts"; other
        // language prefixes stay.
        findViewById<TextView>(R.id.tvAllergens).text =
            data.allergens.orEmpty().replace("en:", "").replace("fr:", "")
        if (data.getNutrientList().isNullOrEmpty()) {
            findViewById<View>(R.id.clNutrientLevels).visibility = View.GONE
        } else {
            findViewById<View>(R.id.clNutrientLevels).visibility = View.VISIBLE
            // The adapter gets a mutable copy of the nutrient list, not the model's own list.
            nutrientLevelAdapter?.setNewInstance(data.getNutrientList()?.toMutableList())
        }
        if (data.getIngredientsList().isNullOrEmpty()) {
            findViewById<GradientLinearLayout>(R.id.clIngredientsAnalysis).visibility = View.GONE
        } else {
            findViewById<GradientLinearLayout>(R.id.clIngredientsAnalysis).visibility = View.VISIBLE
            ingredientsAdapter?.setNewInstance(data.getIngredientsList()?.toMutableList())
        }
    }

    /**
     * Stops loading, drops the chrome client that was built with this activity and destroys the
     * WebView, so the view no longer holds the activity after it closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        val webView = findViewById<WebView>(R.id.webView)
        webView?.let {
            it.stopLoading()
            it.webChromeClient = null
            it.clearHistory()
            it.removeAllViews()
            it.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Row visibility is set again on every resume from the country read in onCreate.
        // TextUtils.equals accepts a null country, and then all six country-only rows are hidden.
        if (TextUtils.equals(country, "US")) {
            findViewById<CustomBarCodeItemView>(R.id.llWalmart)?.isVisible = true
            findViewById<CustomBarCodeItemView>(R.id.llBestBuy)?.isVisible = true
            findViewById<CustomBarCodeItemView>(R.id.llTarget)?.isVisible = true
            findViewById<CustomBarCodeItemView>(R.id.llHomeDepot)?.isVisible = true
        } else {
            findViewById<CustomBarCodeItemView>(R.id.llWalmart)?.isVisible = false
            findViewById<CustomBarCodeItemView>(R.id.llBestBuy)?.isVisible = false
            findViewById<CustomBarCodeItemView>(R.id.llTarget)?.isVisible = false
            findViewById<CustomBarCodeItemView>(R.id.llHomeDepot)?.isVisible = false
        }
        if (TextUtils.equals(country, "JP")) {
            findViewById<CustomBarCodeItemView>(R.id.llRakuten)?.isVisible = true
            findViewById<CustomBarCodeItemView>(R.id.llYahoo)?.isVisible = true
        } else {
            findViewById<CustomBarCodeItemView>(R.id.llRakuten)?.isVisible = false
            findViewById<CustomBarCodeItemView>(R.id.llYahoo)?.isVisible = false
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_open_food_facts_detail
    }

    /**
     * In bindProduct, productName and localImageUrl take priority over genericName and imageUrl.
     */
    var productName: String? = null
    var genericName: String? = null
    var localImageUrl: String? = null
    var imageUrl: String? = null
    @JvmField var isLoaded = false

    /**
     * WebView calls bridge methods on a background thread, so the layout change is posted to the
     * UI thread. b is multiplied by display density: 500 at density 2.75 sets a height of 1375 px.
     */
    @JavascriptInterface
    fun resize(b: Float) {
        runOnUiThread {
            val webView = findViewById<WebView>(R.id.webView)
            if (webView != null) {
                val params = webView.layoutParams
                val density = this.resources.displayMetrics.density
                params.height = (b * density).toInt()
                webView.layoutParams = params
            }
        }
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * Updates every history entry whose text equals scanContent; a null or empty name or image
     * leaves that field as it was. The whole list is then saved and BatchHistoryChangedEvent is
     * posted, even when nothing matched or history was empty.
     */
    fun updateHistoryEntry(
        scanContent: String?,
        productName: String? = null,
        localImageUrl: String? = null,
    ) {
        // toCollection builds a new ArrayList, and missing history becomes an empty list, which is
        // still saved below.
        val historyEntities = LocalConfig.instance.historyListData?.historyEntities?.toCollection(
            ArrayList()
        ) ?: arrayListOf()
        if (historyEntities.isNotEmpty()) {
            historyEntities.forEachIndexed { index: Int, historyEntity: HistoryEntity ->
                if (TextUtils.equals(historyEntity.text, scanContent)) {
                    if (!productName.isNullOrEmpty()) {
                        historyEntity.productName = productName
                    }
                    if (!localImageUrl.isNullOrEmpty()) {
                        historyEntity.productImage = localImageUrl
                    }
                    // The entity was already changed in place; this writes the same object back
                    // into its slot.
                    historyEntities[index] = historyEntity
                }
            }
        }
        LocalConfig.instance.saveBatchHistory(HistoryListData(historyEntities))
        RxEventBus.instance.post(BatchHistoryChangedEvent())
    }

    companion object

}
