/*
 * Starts the app through the launcher activity and follows each screen it starts until no further
 * screen is started. If the last opened activity is PROActivity, the test prints its texts and
 * closes it with the back button. The test then expects a MainActivity showing the four-tab bar
 * with page 0 selected. It prints the screen's visible texts and saves a PNG of its decor view.
 * The texts helper walks the view tree and keeps only texts that are shown and have a visible
 * rectangle on screen.
 */
package qrcode.reader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.ui.main.PROActivity
import java.io.File

/**
 * The README's "Start the app": starts the app as a user does, from the manifest's
 * MAIN/LAUNCHER activity through every screen it routes to; a first open also shows the paywall,
 * which the user closes. Prints the visible texts of the screen it lands on and writes its picture
 * to <build dir>/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartAppTest {

    /** Texts of the views a user sees: shown and on screen (ViewPager keeps its other pages off screen). */
    private fun texts(view: View): List<String> = when {
        // A hidden or off-screen view hides its whole subtree, so its children are never visited.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // Children are visited in order, so texts come out in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Limited to the app's own package, so only its launcher activities match.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() makes the test fail unless exactly one launcher activity is declared.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        var next: Intent? = launcher.setClassName(app, info.name)
        val opened = ArrayList<Activity>()
        // Each activity is built and set up, then the intent it started, if any, becomes the next
        // one; the loop ends at the first activity that starts nothing.
        while (next != null) {
            // The class name comes from the intent's component; launcher intents and those started
            // here are expected to name one.
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            opened += Robolectric.buildActivity(type, next).setup().get()
            println("opened ${type.simpleName}" + if (opened.last().isFinishing) " (it routes on and closes)" else "")
            next = shadowOf(opened.last()).nextStartedActivity
        }
        (opened.last() as? PROActivity)?.run {
            println("paywall shows: " + texts(window.decorView).joinToString(" | "))
            findViewById<View>(R.id.ivBack).performClick()
            println("closed the paywall")
        }
        // Runs work posted to the main looper, such as the close, before the final screen is
        // picked.
        shadowOf(Looper.getMainLooper()).idle()
        // Activities that routed on have finished, so the last unfinished one is what the user
        // sees.
        val screen = opened.last { !it.isFinishing }
        assertTrue(screen is MainActivity)
        // Page 0 is the Scanner tab.
        assertEquals(0, screen.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val bar = screen.findViewById<PageNavigationView>(R.id.tabView)
        // Four tab views are expected in the bar.
        assertTrue(bar.isShown && bar.childCount == 4)
        println("bar: ${bar.childCount} tabs, the Scanner tab (0) selected")

        val root = screen.window.decorView
        println("${screen.javaClass.simpleName} shows: " + texts(root).joinToString(" | "))
        // The picture has the decor view's laid-out size, set by the w360dp-h720dp-xhdpi
        // qualifiers.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Written to the build.dir system property when it is set, otherwise to "target".
        val file = File(System.getProperty("build.dir") ?: "target", "start-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath} (${root.width}x${root.height})")
    }
}
