/*
 * Exercises the data layer directly: the Room DAOs for scan history and created codes, and the
 * LocalConfig shared preferences store. It also covers Moshi and Parcel round trips of
 * ProductModel and the display values and categories a HistoryEntity derives from its text.
 * TypeUtilsKt.appContext is set before each test, and the database singleton is closed and dropped
 * after it.
 */
package qrcode.reader.repository

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import app.util.TypeUtilsKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.db.entity.HistoryListData
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ProductModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.utils.MoshiUtil
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TypeUtilsKt.appContext = context
    }

    @After
    fun tearDown() {
        // The database is an app-wide singleton; each test gets a new application and files.
        DatabaseState.reset()
    }

    /**
     * Builds a QR text history row whose display equals its text; the folder fields default to
     * null, which puts the row in no folder.
     */
    private fun history(text: String, time: Long, folderId: Long? = null, folderName: String? = null) =
        HistoryEntity(text = text, format = BarcodeFormat.QR_CODE, display = text, timestamp = time,
            type = ParsedResultType.TEXT, folderName = folderName, folderId = folderId)

    @Test
    fun historyAndCreatedCodesGoThroughTheAppDaos() {
        val db = QRCodeDatabase.getInstance(context)
        // Runs the DAO calls off the main thread and blocks until they finish, so each result is
        // in place for the next assertion.
        runBlocking(Dispatchers.IO) {
            val dao = db.getHistoryDao()
            val id = dao.insertHistory(history("a", 1L, 7L, "work"))
            // With a, folder 7 now holds timestamps 1 (a), 3 (b) and 2 (c), while d at time 5 has
            // no folder and must stay out of the folder query and the summary count of 3.
            dao.insertHistories(listOf(history("b", 3L, 7L, "work"), history("c", 2L, 7L, "work"), history("d", 5L)))
            // Newest first within the folder; the rows keep their zxing types.
            val inFolder = dao.getByFolderId(7L)
            assertEquals(listOf("b", "c", "a"), inFolder.map { it.text })
            assertEquals(BarcodeFormat.QR_CODE, inFolder[0].format)
            assertEquals(ParsedResultType.TEXT, inFolder[0].type)
            // One summary row per folder, carrying the computed count.
            assertEquals(listOf("3"), dao.getFolderSummaries().map { it.itemCount })
            // Clearing the folder id and name of a's row changes exactly one row and takes it out
            // of folder 7.
            assertEquals(1, dao.updateFolder(id.toInt(), null, null))
            assertEquals(listOf("b", "c"), dao.getByFolderId(7L).map { it.text })
            assertEquals(id.toInt(), dao.findByText("a")?.historyId)
            dao.deleteByIds(listOf(id.toInt()))
            assertNull(dao.findByText("a"))

            val createDao = db.getCreateDao()
            createDao.insert(CreateEntity(text = "old", timestamp = 1L, type = QRCodeType.URL))
            // insert returns the new row id; updateTextTypeById rewrites that row's text,
            // timestamp and type and reports one changed row.
            val newId = createDao.insert(CreateEntity(text = "WIFI:S:x;;", timestamp = 2L, type = QRCodeType.WIFI))
            assertEquals(1, createDao.updateTextTypeById(newId.toInt(), "WIFI:S:y;;", 3L, QRCodeType.WIFI))
        }
        // Room's LiveData queries only once observed; the empty observer starts it, and the loop
        // pumps the main looper up to 300 times, 10 ms apart, until a value arrives.
        val live = db.getCreateDao().loadAll()
        live.observeForever { }
        repeat(300) { if (live.value == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        // Newest first: the rewritten WIFI row at timestamp 3 comes ahead of the URL row at 1.
        assertEquals(listOf("WIFI:S:y;;" to QRCodeType.WIFI, "old" to QRCodeType.URL), live.value!!.map { it.text to it.type })
    }

    @Test
    fun localConfigValuesPersistAndBatchRemovalMatchesByText() {
        LocalConfig.isVip = true
        LocalConfig.saveStringCommit("result_view_style", "B")
        // A fresh read of the file the preferences were written to.
        val file = File(context.dataDir, "shared_prefs/local_config.xml")
        // The isVip write may reach disk after the setter returns, so this polls the XML file up
        // to 200 times, 10 ms apart, before reading it.
        repeat(200) { if (!file.exists() || !file.readText().contains("isVip")) Thread.sleep(10) }
        assertTrue(file.readText().contains("<boolean name=\"isVip\" value=\"true\" />"))
        assertEquals("B", context.getSharedPreferences("local_config", Context.MODE_PRIVATE).getString("result_view_style", null))
        assertEquals("B", LocalConfig.resultViewStyle)

        // The checked flag on a must survive both the save and the text-based removal below.
        val a = history("a", 1L).apply { checked = true }
        LocalConfig.saveBatchHistory(HistoryListData(listOf(a, history("b", 2L), history("c", 3L))))
        // Entries are equal by text, so another row with the same text removes the stored one.
        LocalConfig.removeHistoryEntity(HistoryEntity(historyId = 9, text = "b", format = null, display = null, timestamp = null, type = null))
        assertEquals(listOf("a", "c"), LocalConfig.historyList.map { it.text })
        assertTrue(LocalConfig.historyList[0].checked)
        LocalConfig.removeHistoryEntities(listOf(a))
        assertEquals(listOf("c"), LocalConfig.historyList.map { it.text })
        // Saving null empties the stored list rather than keeping the previous one.
        LocalConfig.saveBatchHistory(null)
        assertTrue(LocalConfig.historyList.isEmpty())
    }

    @Test
    fun productJsonRoundTripAndNutrientRows() {
        // Two nutrient levels, fat given as a number and salt as a string, plus an unknown field
        // that parsing must ignore.
        val json = """{"_id":"123","product_name":"Milk","nova_group":1,"nutriscore_grade":"a",
            "ingredients":[{"id":"en:milk","text":"milk","percent":"100"}],
            "ingredients_analysis_tags":["en:palm-oil-free","en:vegan-status-unknown"],
            "nutrient_levels":{"fat":"low","salt":"high"},"nutrient_levels_tags":["en:fat-in-low-quantity","en:salt-in-high-quantity"],
            "nutriments":{"fat":3.5,"fat_unit":"g","salt":"1.2","salt_unit":"g"},"unknown":{"x":1}}"""
        val adapter = MoshiUtil.moshi.adapter(ProductModel::class.java)
        // Parsed, written back and parsed again, so the assertions see only what survives a full
        // Moshi round trip.
        val product = adapter.fromJson(adapter.toJson(adapter.fromJson(json)))!!
        assertEquals("Milk", product.product_name)
        assertEquals("milk", product.ingredients!![0].text)
        val nutrients = product.getNutrientList()!!
        assertEquals(listOf("low", "high"), nutrients.map { it.level })
        // Each weight joins the nutriment value to its unit: 3.5 and g give 3.5g, and the string
        // 1.2 with g gives 1.2g.
        assertEquals(listOf("3.5g", "1.2g"), nutrients.map { it.weight })
        // The text is the level tag with en: dropped and hyphens turned into spaces.
        assertEquals("fat in low quantity", nutrients[0].text)
        // A level tag with no nutrient_levels or nutriments yields an empty list, not null.
        assertEquals(emptyList<Any>(), adapter.fromJson("""{"_id":"124","nutrient_levels_tags":["en:fat-in-low-quantity"]}""")!!.getNutrientList())
        // Only tags with a colour are listed.
        assertEquals(listOf("en:palm-oil-free"), product.getIngredientsList()!!.map { it.tag })

        LocalConfig.saveProduct("123", product)
        val parcel = Parcel.obtain()
        // The product saved by LocalConfig is read back and written into a Parcel, which is
        // rewound to position 0 before CREATOR reads it.
        LocalConfig.getProduct("123")!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = ProductModel.CREATOR.createFromParcel(parcel)
        assertEquals("100", copy.ingredients!![0].percent)
        assertEquals("g", copy.nutriments!!.saltUnit)
        // Copying the original ingredients, nutrient levels and nutriments into the parcelled
        // product makes this comparison cover only its other fields, which must all match.
        assertEquals(product, copy.copy(ingredients = product.ingredients, nutrientLevels = product.nutrientLevels, nutriments = product.nutriments))
    }

    @Test
    fun displayValuesAndCategoriesOfScannedCodes() {
        // No stored display text, so getDisplayValue has to derive its value from the raw text for
        // the given type.
        fun entity(text: String, type: ParsedResultType) =
            HistoryEntity(text = text, format = BarcodeFormat.QR_CODE, display = null, timestamp = 1L, type = type)
        // The vCard N field holds last;first and comes out as John Doe.
        assertEquals("John Doe", entity("BEGIN:VCARD\nVERSION:3.0\nN:Doe;John\nEND:VCARD", ParsedResultType.ADDRESSBOOK)
            .getDisplayValue(ParsedResultType.ADDRESSBOOK))
        assertEquals("home", entity("WIFI:S:home;T:WPA;P:secret;;", ParsedResultType.WIFI).getDisplayValue(ParsedResultType.WIFI))
        assertEquals("Meet", entity("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20240101T100000Z\nEND:VEVENT", ParsedResultType.CALENDAR)
            .getDisplayValue(ParsedResultType.CALENDAR))
        assertEquals("YOUTUBE", entity("https://youtu.be/x", ParsedResultType.URI).category)
        // Any format other than QR_CODE and DATA_MATRIX is a product.
        assertEquals("PRODUCT", HistoryEntity(text = "123", format = BarcodeFormat.EAN_13, display = null, timestamp = 1L,
            type = ParsedResultType.TEXT).category)
    }
}
