/*
 * Drives the History tab, the folder screens and the My Codes list under Robolectric, then checks
 * the laid-out rows, the started intents and the Room tables. Each test seeds rows through io and
 * reaches a screen through historyTab or host. It waits with waitFor until the adapter or a query
 * catches up, then clicks through views and through dialogs taken from
 * ShadowDialog.getLatestDialog. The database singleton, recorded purchases and FileProvider's root
 * cache outlive a test, so tearDown clears them after every test, and the roots are also forgotten
 * before each one. Started activities come off the shadow's queue one at a time, so each next call
 * must follow the click that started that activity.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import app.scan.util.TextFormatUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.result.ParsedResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.otp.OtpProvider
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.HistoryEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.SplashActivity
import qrcode.reader.ui.create.CreateQRCodeTxtActivity
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity
import qrcode.reader.ui.view.CountdownIndicator
import qrcode.reader.viewmodels.MainViewModel
import java.io.File
import java.util.concurrent.TimeUnit

/** The History and My Codes tabs, folders, edit mode and OTP rows. */
@RunWith(RobolectricTestRunner::class)
class HistoryListsTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so every use calls getInstance again instead of keeping
     * one instance for the whole class.
     */
    private val db get() = QRCodeDatabase.getInstance(app)
    /**
     * One Base32 key serves both the seeded otpauth row and the expected-PIN computation, so both
     * sides derive the same code.
     */
    private val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    /** FileProvider keeps each authority's roots in a static cache, while each test's app has new directories. */
    @Before
    fun forgetFileProviderRoots() =
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())

    @After
    fun tearDown() {
        // Purchases recorded with recordPurchase in the VIP test would otherwise still count in
        // later tests.
        PlayStoreStandIn.clearPurchases()
        forgetFileProviderRoots()
        DatabaseState.reset()
    }

    /**
     * display always equals text, and the format is always QR_CODE; a null folderId means the row
     * sits in no folder, which the folder queries below test with folder_id IS NULL.
     */
    private fun row(text: String, type: ParsedResultType, time: Long, folderId: Long? = null, folderName: String? = null) =
        HistoryEntity(text = text, format = BarcodeFormat.QR_CODE, display = text, timestamp = time, type = type,
            folderId = folderId, folderName = folderName)

    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow rather than commit, so the fragment's view exists on return and callers can
        // use requireView at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Waits until the list holds [count] rows and lays them out. */
    private fun rows(rv: RecyclerView, count: Int): List<View> {
        // waitFor returns a Boolean and does not fail by itself, so the assertEquals after it
        // reports a wrong count.
        waitFor { rv.adapter!!.itemCount == count }
        assertEquals(count, rv.adapter!!.itemCount)
        // 4000 px of height gives every row these tests use a bound holder; a row laid out past it
        // would have none, and the !! below would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // Index i is adapter position i, so views keep the adapter's order.
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Room refuses the main thread, which Robolectric's test thread is. */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Three scans as the scanner stores them: a link, a text and an OTP key, newest first. */
    private fun scans() = io { db.getHistoryDao().insertHistories(listOf(
        row("https://example.com", ParsedResultType.URI, 3000),
        row("hello", ParsedResultType.TEXT, 2000),
        row("otpauth://totp/Example:alice?secret=$secret&issuer=Example", ParsedResultType.URI, 1000))) }

    /** The app as a user starts it (Splash routes to Main inside the paywall interval), then the History tab. */
    private fun historyTab(): MainHistoryFragment {
        // Must run before Splash is built, because Splash picks its next screen during setup.
        LocalConfig.saveOpenIapTime()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // MainActivity is built from the intent Splash actually started, so any extras Splash adds
        // reach it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Child 1 is the History tab; page 0 is the scanner, as the empty-view test checks.
        main.findViewById<PageNavigationView>(R.id.tabView).getChildAt(1).performClick()
        // Runs the posted tab switch and the fragment work it starts, so the fragment exists
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<MainHistoryFragment>().single()
    }

    private val MainHistoryFragment.list get() = requireView().findViewById<RecyclerView>(R.id.recyclerview)
    /**
     * Each call removes one started intent from the queue and returns null when none is left, so
     * the next !! or component access fails.
     */
    private fun next(fragment: Fragment) = shadowOf(fragment.requireActivity()).nextStartedActivity

    @Test
    fun historyShowsRowsAndTheOtpCodeWithItsCountdown() {
        scans()
        val views = rows(historyTab().list, 3)
        // TOTP counter of 30-second windows. Both this window and the one before count, since the
        // row may bind at 59 990 ms (step 1) while this line runs at 60 010 ms (step 2).
        val step = System.currentTimeMillis() / 30_000
        val codes = listOf(step, step - 1).map {
            // Six digits from the decoded key, split with splitIntoHalves in the same way as the
            // row shows them.
            TextFormatUtils.splitIntoHalves(OtpProvider.computePin(OtpProvider.decodeBase32(secret), it, 6))
        }
        // contains, not equals, because a link row's title is derived from the link rather than
        // copied.
        assertTrue(views[0].text(R.id.historyTitle).contains("example.com"))
        assertEquals("hello", views[1].text(R.id.historyTitle))
        assertEquals(View.VISIBLE, views[2].findViewById<View>(R.id.tvOtpCode).visibility)
        // Rows are newest first, so index 2 is the OTP scan stored with timestamp 1000.
        assertTrue(views[2].text(R.id.tvOtpCode) in codes)
        // Gives the countdown 300 ms of looper time to draw and update its phase.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        val countdown = views[2].findViewById<CountdownIndicator>(R.id.countdownIcon)
        assertTrue(countdown.isShown && countdown.phase > 0.0 && countdown.phase <= 1.0)
    }

    @Test
    fun tapOpensTheResultScreenOrProductPageAndTheEmptyViewTheScanner() {
        val fragment = historyTab()
        val pager = fragment.requireActivity().findViewById<ViewPager>(R.id.viewPager)
        // Nothing is seeded yet, so the adapter falls back to its empty view.
        assertTrue(waitFor { fragment.adapter.hasEmptyView() })
        fragment.emptyView!!.findViewById<View>(R.id.tvScanCode).performClick()
        assertEquals(0, pager.currentItem)

        // Timestamps 2 and 1 put the link first and the EAN-13 product second.
        io { db.getHistoryDao().insertHistories(listOf(row("https://example.com", ParsedResultType.URI, 2),
            HistoryEntity(text = "4006381333931", format = BarcodeFormat.EAN_13, display = "4006381333931", timestamp = 1,
                type = ParsedResultType.PRODUCT))) }
        (fragment.requireActivity() as MainActivity).selectPage(1)
        val views = rows(fragment.list, 2)
        views[0].performClick()
        next(fragment).run {
            assertEquals(ScanQRCodeTxtResultActivity::class.java.name, component!!.className)
            assertEquals("https://example.com", getStringExtra("scan_content"))
        }
        views[1].performClick()
        next(fragment).run {
            // A PRODUCT row opens the product page and not the result screen; the content extra is
            // the same in both cases.
            assertTrue(component!!.className.endsWith("OpenFoodFactsDetailActivity"))
            assertEquals("4006381333931", getStringExtra("scan_content"))
        }
    }

    @Test
    fun editModeSelectsAllThenDeletesAndExportsOnlyTheSelectedRows() {
        scans()
        val fragment = historyTab()
        rows(fragment.list, 3)
        // Edit mode is entered through a click whose effects are posted, hence the idle.
        fragment.requireView().findViewById<View>(R.id.tvEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val selectAll = fragment.requireView().findViewById<TextView>(R.id.tvSelectAll)
        // Select all toggles: the first tap selects every row and relabels the button, the second
        // tap clears them.
        selectAll.performClick()
        assertTrue(fragment.adapter.data.all { it.selected })
        assertEquals(app.getString(R.string.deselect_all), selectAll.text)
        selectAll.performClick()
        assertTrue(fragment.adapter.data.none { it.selected })

        // Rows are read again after edit mode, because the holders may have been rebound.
        val selecting = rows(fragment.list, 3)
        // In edit mode a tap selects a row instead of opening it; the link and the text are chosen
        // and the OTP row is not.
        selecting[0].performClick()
        selecting[1].performClick()
        val sheet = fragment.editDialog!!.dialog!!
        sheet.findViewById<View>(R.id.llExport).performClick()
        val csv = sharedCsv(fragment)
        assertTrue(csv.contains("https://example.com") && csv.contains("hello") && !csv.contains("otpauth"))

        // The delete sheet item asks for confirmation first; the second tvDelete is in that newer
        // dialog.
        sheet.findViewById<View>(R.id.llDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        // Only the unselected OTP row remains.
        rows(fragment.list, 1)
        assertTexts(listOf("otpauth://totp/Example:alice?secret=$secret&issuer=Example"), "SELECT text FROM history")
    }

    /** The CSV the app handed to the share sheet through its FileProvider (the file under the "cache" root). */
    private fun sharedCsv(fragment: Fragment): String {
        // Share goes through a chooser: the real intent is wrapped in EXTRA_INTENT, and the file
        // Uri is in its EXTRA_STREAM.
        val uri = next(fragment).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.logfileprovider", uri.authority)
        // Reads the file by its last path segment straight under externalCacheDir, so this only
        // works while the export writes at the top of that directory.
        return File(app.externalCacheDir, uri.lastPathSegment!!).readText()
    }

    /** Runs the main looper (Room works off the main thread) until [what] holds, for up to about two seconds. */
    private fun waitFor(what: () -> Boolean) = qrcode.reader.waitFor(200, 10, what)

    @Test
    fun rowMenuSharesExportsAndDeletesItsRow() {
        scans()
        val fragment = historyTab()
        val views = rows(fragment.list, 3)
        // Opens a row's ivMore sheet and taps one action in it.
        fun menu(row: Int, action: Int) {
            views[row].findViewById<View>(R.id.ivMore).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
        }
        menu(0, R.id.tvShare)
        // Share sends the row's text as EXTRA_TEXT, not as a file.
        assertEquals("https://example.com", next(fragment).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        menu(1, R.id.tvExport)
        val csv = sharedCsv(fragment)
        // A row's own export holds only that row.
        assertTrue(csv.contains("hello") && !csv.contains("example.com") && !csv.contains("otpauth"))
        menu(2, R.id.tvDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        // ORDER BY fixes the order that the list comparison depends on.
        assertTexts(listOf("https://example.com", "hello"), "SELECT text FROM history ORDER BY timestamp DESC")
    }

    /** Waits for the background writes, then compares the first column of [sql]. */
    private fun assertTexts(expected: List<String>, sql: String) {
        // A lambda so each call runs the query again. generateSequence stops at the first null, so
        // a NULL in column 0 ends the list early, which is why several queries filter text IS NOT
        // NULL.
        val texts = { io { db.query(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() } } }
        waitFor { texts() == expected }
        assertEquals(expected, texts())
    }

    @Test
    fun vipCreatesAFolderAndTwoMovedItemsShowInItsScreen() {
        // Records the purchase and sets isVip directly, since either one alone may not unlock
        // folders.
        PlayStoreStandIn.recordPurchase("qr.a.iap.vip", BillingClient.SkuType.INAPP)
        LocalConfig.isVip = true // as a restored purchase leaves it
        scans()
        val fragment = historyTab()
        rows(fragment.list, 3)
        fragment.requireView().findViewById<View>(R.id.ivCreateFolder).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etFolderName).setText("Trips")
            findViewById<View>(R.id.tvCreate).performClick()
        }
        // Four rows: the new folder on top, then the three scans.
        val withFolder = rows(fragment.list, 4)
        assertEquals("Trips", withFolder[0].text(R.id.historyTitle))

        fragment.requireView().findViewById<View>(R.id.tvEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the folder (0) and the link (1), positions 2 and 3 are "hello" and the OTP row.
        rows(fragment.list, 4).let { it[2].performClick(); it[3].performClick() }
        fragment.editDialog!!.dialog!!.findViewById<View>(R.id.llMove).performClick()
        // The move opens the folder picker with the intent that llMove started.
        val list = Robolectric.buildActivity(FolderListActivity::class.java, next(fragment)).setup().get()
        // The "Trips" folder, then the "create folder" footer.
        rows(list.findViewById(R.id.recyclerview), 2)[0].performClick()
        // Picking a folder closes the picker.
        assertTrue(list.isFinishing)
        // A folder is also stored as a history row with null text (seeded that way below), so text
        // IS NOT NULL keeps it out.
        assertTexts(listOf("hello", "otpauth://totp/Example:alice?secret=$secret&issuer=Example"), "SELECT text FROM history WHERE folder_name = 'Trips' AND text IS NOT NULL ORDER BY timestamp DESC")

        // Moved rows leave the top list, which now shows the folder and the link; tapping the
        // folder opens its screen.
        rows(fragment.list, 2)[0].performClick()
        val detail = Robolectric.buildActivity(FolderDetailActivity::class.java, next(fragment)).setup().get()
        assertEquals("Trips", detail.findViewById<TextView>(R.id.tvTopTitle).text.toString())
        val inFolder = rows(detail.findViewById(R.id.recyclerview), 2)
        // The OTP row's title is its issuer, not the raw URI.
        assertEquals(listOf("hello", "Example"), inFolder.map { it.text(R.id.historyTitle) })
        assertEquals(View.VISIBLE, inFolder[1].findViewById<View>(R.id.tvOtpCode).visibility)
    }

    @Test
    fun folderScreenMovesARowOutAndDeletesAllSelected() {
        // Folder 77 "Work" holds "a" and "b", and the null-text row stands for the folder itself.
        io { db.getHistoryDao().insertHistories(listOf(row("a", ParsedResultType.TEXT, 3, 77, "Work"),
            row("b", ParsedResultType.TEXT, 2, 77, "Work"),
            HistoryEntity(text = null, format = null, display = null, timestamp = 1, type = null, folderId = 77, folderName = "Work"))) }
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FolderDetailActivity.start(home, "Work", 77)
        val detail = Robolectric.buildActivity(FolderDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val rv = detail.findViewById<RecyclerView>(R.id.recyclerview)
        // The move passes the count of rows in no folder, which the screen loads beside its own rows.
        assertTrue(waitFor { ViewModelProvider(detail).get(MainViewModel::class.java).allFolders.value != null })
        rows(rv, 2)[0].findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvMove).performClick()
        // Started for a result, so the detail screen reloads only once receiveResult delivers it.
        val pick = shadowOf(detail).nextStartedActivityForResult
        val list = Robolectric.buildActivity(FolderListActivity::class.java, pick.intent).setup().get()
        // "No folder", then the "create folder" footer.
        rows(list.findViewById(R.id.recyclerview), 2)[0].performClick()
        // "a" is now in no folder, while the detail list still shows two rows until the result
        // arrives.
        assertTexts(listOf("a"), "SELECT text FROM history WHERE folder_id IS NULL")
        shadowOf(detail).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null)
        rows(rv, 1)

        detail.findViewById<View>(R.id.tvCreate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Edit mode, then select all, then delete from the sheet, then confirm.
        detail.findViewById<View>(R.id.tvSelectAll).performClick()
        detail.editDialog!!.dialog!!.findViewById<View>(R.id.llDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        // "b" is gone and "a" survives because it had already left the folder; the null-text
        // folder row is filtered out here.
        assertTexts(listOf("a"), "SELECT text FROM history WHERE text IS NOT NULL")
        assertTrue(detail.adapter.hasEmptyView())
    }

    @Test
    fun folderMenuRenamesAndDeletesAndCreateAsksNonVipToBuy() {
        io { db.getHistoryDao().insertHistories(listOf(row("a", ParsedResultType.TEXT, 2, 77, "Work"),
            HistoryEntity(text = null, format = null, display = null, timestamp = 1, type = null, folderId = 77, folderName = "Work"))) }
        val fragment = historyTab()
        fragment.requireView().findViewById<View>(R.id.ivCreateFolder).performClick()
        // Without VIP, create folder opens PROActivity instead of the name dialog.
        assertEquals(PROActivity::class.java.name, next(fragment).component!!.className)

        // Rows inside a folder stay off the top list, so only the folder shows.
        val folder = rows(fragment.list, 1)[0]
        folder.findViewById<View>(R.id.ivMore).performClick()
        // Rename reuses the create dialog's etFolderName and tvCreate.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRename).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etFolderName).setText("Home")
            findViewById<View>(R.id.tvCreate).performClick()
        }
        // Renaming rewrites folder_name on every row of the folder: the item row and the folder
        // row.
        assertTexts(listOf("Home", "Home"), "SELECT folder_name FROM history")
        Thread.sleep(700) // ivMore drops a second tap within 600 ms
        folder.findViewById<View>(R.id.ivMore).performClick()
        // The first tvDelete is the menu item, the second is the confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        // Deleting a folder also removes the rows inside it, so the table ends up empty.
        assertTexts(emptyList(), "SELECT folder_name FROM history")
        assertTrue(waitFor { fragment.adapter.hasEmptyView() })
    }

    @Test
    fun myCodesListsEditsAndDeletes() {
        io {
            db.getCreateDao().insert(CreateEntity(text = "first", timestamp = 1, type = QRCodeType.TEXT))
            db.getCreateDao().insert(CreateEntity(text = "second", timestamp = 2, type = QRCodeType.TEXT))
        }
        // Hosted in a bare activity; this list needs no main screen.
        val fragment = host(MainMyCodesFragment())
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val views = rows(rv, 2)
        views[0].findViewById<View>(R.id.ivMore).performClick()
        // Update opens the create screen with the row's entity in "create_entity".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdate).performClick()
        val edit = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(CreateQRCodeTxtActivity::class.java.name, edit.component!!.className)
        val editing = edit.getParcelableExtra<CreateEntity>("create_entity")!!
        // Compared with the adapter's first row rather than a fixed text, since the list's order
        // is not asserted.
        assertEquals(fragment.historyAdapter.data[0].text, editing.text)
        val deleted = fragment.historyAdapter.data[0]
        Thread.sleep(700) // ivMore drops a second tap within 600 ms
        views[0].findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        rows(rv, 1)
        // Whichever code was at position 0 is deleted, so the other one remains.
        assertTexts(listOf(if (deleted.text == "first") "second" else "first"), "SELECT text FROM createTable")
    }
}
