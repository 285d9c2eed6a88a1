/*
 * Drives a scanned EAN-13 product code through the app's router into the product page, then checks
 * what the page shows and which links it opens. Each test first points the app's API base URL at
 * the stub server through LocalConfig. Afterwards it stops that server and resets the database
 * state. The helper scan saves the result style, routes the code from a bare host activity and
 * builds whatever activity the router started. waitUntil then pumps the main looper until network
 * answers reach the views. Style A and style B pages are checked for a found product, an unknown
 * code and an unreachable server.
 */
package qrcode.reader.ui.scanResult

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.network.Result2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.route.QRCodeRouter
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity
import qrcode.reader.ui.scanResultA.AProductAllActivity
import qrcode.reader.viewmodels.OpenFoodFactsViewModel
import stubs.server.FoodFactsServer
import java.net.ServerSocket
import java.nio.file.Paths

/** A scanned product code opens the product page, fed by the local food-facts/shopping stub server. */
@RunWith(RobolectricTestRunner::class)
class ProductPageTest {
    /**
     * Code for which the stub answers with a product and offers; the not-found test uses a
     * different code.
     */
    private val held = "5901234123457"
    /**
     * Port 0 lets the server take any free port, and baseUrl() reports the real one. JUnit 4
     * builds a new instance for each test method, so every test gets its own server.
     */
    private val server = FoodFactsServer(0, Paths.get("stubs/server/products.json")).start()
    private lateinit var host: Activity

    @Before
    fun pointAppAtServer() {
        // Must be saved before any scan, so the page's requests go to the stub.
        LocalConfig.saveString("api_base_url_override", server.baseUrl())
        // What the app copies from remote config on its first open (RemoteConfigFetchListener).
        LocalConfig.saveString("result_inter_ad_config", "{\"protectionTimes\":1,\"protectionEffect\":\"adFree\"}")
        // Stands in as the scanner. The router starts the result page from it, and its shadow
        // records the started intent.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Frees the port taken in the field initializer; without this every test method would
        // leave a running server behind.
        server.stop()
        DatabaseState.reset()
    }

    /** A scan of [code] routed as the scanner routes it, in result style [style]; returns the screen it opened. */
    private fun scan(code: String, style: String = "A"): Activity {
        // Saved before routing because the style decides which activity class, A or B, the router
        // starts.
        LocalConfig.saveString("result_view_style", style)
        // Routing only records an intent on host; no page exists until start builds it.
        QRCodeRouter().routeScanResult(host, code, BarcodeFormat.EAN_13, null, ParsedResultType.PRODUCT, "scan")
        // nextStartedActivity takes the intent off the queue, so a second read returns the next
        // one or null.
        return start(shadowOf(host).nextStartedActivity)
    }

    /**
     * Builds whatever class the intent names, found by reflection, so one helper serves both page
     * styles and the all-products page. setup() drives the activity to resumed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Runs the main looper while OkHttp's threads answer, until [done] (at most 10 s). */
    private fun waitUntil(done: () -> Boolean) {
        // Idles before each check because answers arrive on background threads and reach views
        // only through work posted to the main looper.
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        // Evaluates done once more, so a result that lands during the last sleep still passes.
        assertTrue("timed out", done())
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /** Lays out the list [listId] and reads the text [textId] of its row [position]. */
    private fun Activity.rowText(listId: Int, position: Int, textId: Int): String {
        val list = findViewById<RecyclerView>(listId)
        // A RecyclerView creates no row views until measured and laid out. An exact 1080x4000 size
        // gives room for the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The !! fails when the row lies outside the laid-out area or the list has fewer rows.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId).text.toString()
    }
    private fun Activity.tap(id: Int): Intent { findViewById<View>(id).performClick(); return shadowOf(this).nextStartedActivity }
    private fun tapItem(activity: Activity, adapter: BaseQuickAdapter<*, *>, position: Int): Intent {
        // Calls the adapter's item listener directly, with a fresh View in place of the row, so no
        // layout or touch is needed.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(activity), position)
        return shadowOf(activity).nextStartedActivity
    }
    /** The page's own view model (already in its store) holds the last food-facts answer. */
    private fun productResult(page: Activity) =
        ViewModelProvider(page as ComponentActivity).get(OpenFoodFactsViewModel::class.java).product.value

    @Test
    fun heldCodeShowsProductAndListsInStyleA() {
        // The cast fails if style A routed anywhere other than AOpenFoodFactsDetailActivity.
        val page = scan(held) as AOpenFoodFactsDetailActivity
        // The product block and the two offer lists fill independently, so all three are awaited
        // before reading any of them.
        waitUntil { page.shown(R.id.clProduct) && page.ebayAdapter.data.isNotEmpty() && page.googleShoppingAdapter.data.isNotEmpty() }
        // The name comes from the first shopping result; the rest from the food-facts product.
        assertEquals("Nocciola Verde hazelnut cocoa spread 400 g", page.text(R.id.tvProductName))
        assertEquals("Nocciola Verde", page.text(R.id.tvBrands))
        assertEquals("Italy", page.text(R.id.tvProcessingPlaces))
        assertEquals("milk,nuts", page.text(R.id.tvAllergens))
        assertEquals(4, page.nutrientLevelAdapter!!.data.size)
        // Row 0 is read after layout, so the adapter's order decides which nutrient level comes
        // first.
        assertEquals("30.9g fat in high quantity", page.rowText(R.id.recyclerViewLevel, 0, R.id.tvDec))
        assertEquals(3, page.ingredientsAdapter!!.data.size)
        assertEquals("palm oil", page.rowText(R.id.recyclerViewIngredients, 0, R.id.tvDec))
        // The found product is also kept in LocalConfig under the scanned code.
        assertEquals("Nocciola Verde", LocalConfig.getProduct(held)!!.brands)
        // Five eBay offers: two rows and the "more" footer; two Google Shopping offers, no footer.
        assertEquals(listOf("$4.99", "$9.49"), page.ebayAdapter.data.map { it.price })
        assertEquals(1, page.ebayAdapter.footerLayoutCount)
        // Row 1 is the second of the two eBay rows shown.
        assertEquals("Nocciola Verde hazelnut spread, pack of 2", page.rowText(R.id.recyclerViewEbay, 1, R.id.tvEbayProductName))
        assertEquals(listOf("$4.79", "$5.10"), page.googleShoppingAdapter.data.map { it.price })
        assertEquals(0, page.googleShoppingAdapter.footerLayoutCount)
        // Copy puts the scanned code on the clipboard, not the product name.
        page.findViewById<View>(R.id.clTopCopy).performClick()
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals(held, clip.toString())
        // Share starts a chooser; the send intent with the text is inside its EXTRA_INTENT.
        val share = page.tap(R.id.clShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(held, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun moreOpensAllProductsAndLinksOpenTheirPages() {
        val page = scan(held) as AOpenFoodFactsDetailActivity
        waitUntil { page.ebayAdapter.footerLayoutCount == 1 && page.googleShoppingAdapter.data.isNotEmpty() }
        // The footer's first child is the "more" control, and clicking it starts the all-products
        // page.
        page.ebayAdapter.footerLayout!!.getChildAt(0).performClick()
        val all = start(shadowOf(page).nextStartedActivity) as AProductAllActivity
        assertEquals("Ebay", all.text(R.id.tvTopTitle))
        val list = all.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        // All five eBay offers are listed here, against two rows on the product page.
        assertEquals(5, list.data.size)
        assertEquals("https://www.ebay.com/itm/110005", tapItem(all, list, 4).dataString)
        assertEquals("https://www.ebay.com/itm/110002", tapItem(page, page.ebayAdapter, 1).dataString)
        assertEquals("https://grocer.example.net/item/5901234123457", tapItem(page, page.googleShoppingAdapter, 1).dataString)
        // These fixed buttons search the scanned code on each site whatever the stub returned.
        assertEquals("https://www.amazon.com/s?k=$held", page.tap(R.id.llAmazon).dataString)
        assertEquals("https://www.ebay.com/sch/i.html?_nkw=$held", page.tap(R.id.llEbay).dataString)
        assertEquals("https://us.openfoodfacts.org/product/$held", page.tap(R.id.llOpenFootFacts).dataString)
    }

    @Test
    fun heldCodeShowsProductAndListInStyleB() {
        // Style B has one combined product list and a hasLoaded flag instead of per-store
        // adapters.
        val page = scan(held, "B") as OpenFoodFactsDetailActivity
        waitUntil { page.shown(R.id.clProduct) && page.shown(R.id.clProductList) && page.hasLoaded }
        assertEquals("Nocciola Verde hazelnut cocoa spread 400 g", page.text(R.id.tvProductName))
        assertEquals("Nocciola Verde", page.text(R.id.tvBrands))
        assertEquals("milk,nuts", page.text(R.id.tvAllergens))
        // Seven offers (eBay, then Google Shopping): two rows and a footer searching all titles on Amazon.
        assertEquals(2, page.productAdapter.data.size)
        page.productAdapter.footerLayout!!.getChildAt(0).performClick()
        // The footer query is URL-encoded (spaces become %20) and built from the offer titles, so
        // only its start is checked.
        assertTrue(shadowOf(page).nextStartedActivity.dataString!!.startsWith("https://www.amazon.com/s?k=Nocciola%20Verde%20hazelnut"))
        // The link grid (US): Google, Amazon, eBay, Google Shopping, Walmart, ... each opens its own search.
        val links = page.linkAdapter!!
        // Grid positions follow the order in the comment above: 1 is Amazon, 3 is Google Shopping
        // and the last item is the food-facts page.
        assertEquals("https://www.amazon.com/s?k=$held", tapItem(page, links, 1).dataString)
        assertEquals("https://www.google.com/search?tbm=shop&q=$held", tapItem(page, links, 3).dataString)
        assertEquals("https://us.openfoodfacts.org/product/$held", tapItem(page, links, links.data.size - 1).dataString)
    }

    @Test
    fun codeNotHeldShowsNotFound() {
        // Both styles run against the same server, and scan saves each style before routing.
        for (style in listOf("A", "B")) {
            val page = scan("8711000012345", style)
            // Waits for both the error and the hidden progress view, so the checks see the settled
            // screen.
            waitUntil { productResult(page) is Result2.Error && !page.shown(R.id.progressTopView) }
            assertEquals("Server api error: product not found", (productResult(page) as Result2.Error).exception.message)
            assertEquals("8711000012345", page.text(R.id.tvTopBarCode))
            assertTrue(page.shown(R.id.clTopCodeBar))
            assertTrue(!page.shown(R.id.clProduct))
            // An unknown code leaves nothing cached.
            assertNull(LocalConfig.getProduct("8711000012345"))
        }
    }

    @Test
    fun serverDownShowsErrorStateWithoutCrash() {
        // Binding to port 0 and closing at once yields a local port with no listener, so requests
        // fail to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Overrides the URL set in @Before for this test only.
        LocalConfig.saveString("api_base_url_override", "http://127.0.0.1:$closedPort/")
        for (style in listOf("A", "B")) {
            val page = scan(held, style)
            waitUntil { productResult(page) is Result2.Error && !page.shown(R.id.progressTopView) }
            assertTrue(page.shown(R.id.clTopCodeBar) && !page.shown(R.id.clProduct))
            // Style A has separate eBay and Google Shopping lists, while style B has one product
            // list; all must stay hidden.
            val lists = if (style == "A") listOf(R.id.recyclerViewEbay, R.id.recyclerViewGoogleShopping) else listOf(R.id.clProductList)
            assertTrue(lists.none { page.shown(it) })
        }
        // A product seen before is shown from the local cache first, even with the server down.
        LocalConfig.saveProduct("4006381333931", ProductModel(product_name = "Green tea, 20 bags", brands = "Teeblatt"))
        assertEquals("Teeblatt", scan("4006381333931").text(R.id.tvBrands))
    }
}
