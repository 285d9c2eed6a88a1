/*
 * Reads a title and a serialized product list from its intent, shows them through AProductAdapter,
 * and opens a tapped item's viewItemURL with ACTION_VIEW. Nothing is kept beyond what the intent
 * carries.
 */
package qrcode.reader.ui.scanResultA

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.model.ProductItemModel

/**
 * The full eBay or Google Shopping result list of the product screen, under the list's title. A tap
 * opens the item's page in the browser.
 */
class AProductAllActivity : BaseActivity() {

    private val adapter = AProductAdapter()

    override fun getLayoutRes(): Int = R.layout.a_activity_product_all

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        findViewById<TextView>(R.id.tvTopTitle).text = intent?.getStringExtra(ProductConstant.TITLE)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger { finish() }
        @Suppress("UNCHECKED_CAST")
        val products = intent?.getSerializableExtra(ProductConstant.PRODUCT_STRING) as? ArrayList<ProductItemModel>
        adapter.setNewInstance(products?.toMutableList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // getOrNull covers a position outside the data, and an item with a null URL ignores the
        // tap.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.getOrNull(position)?.viewItemURL?.let { url ->
                try {
                    // If no app can handle the URL, the exception is swallowed and the tap does
                    // nothing.
                    startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                } catch (e: Exception) {
                }
            }
        }
    }
}
