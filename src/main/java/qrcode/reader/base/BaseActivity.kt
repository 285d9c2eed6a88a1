/*
 * Common base for this app's screens. onCreate sets the subclass layout, makes the status bar
 * transparent and lets content draw beneath it. onResume and onPause report the screen to
 * EventTracker, and onDestroy disposes pending Rx work. The loading dialog helper and
 * CreateViewModel are built lazily on first use, and BaseFragment reaches the same dialog through
 * getLoadingDialogHelper. The other helpers build awesomeqr Logo and Background options from
 * bitmaps, list drawables from a resource array, tint edit-text borders on focus and trim path
 * strings.
 */
package qrcode.reader.base

import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import app.analytics.EventTracker
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import app.util2.DisplayUtils
import app.scan.util.BitmapUtils
import java.util.ArrayList
import com.github.sumimakito.awesomeqr.option.background.Background
import com.github.sumimakito.awesomeqr.option.background.StillBackground
import com.github.sumimakito.awesomeqr.option.logo.Logo
import io.reactivex.disposables.CompositeDisposable
import app.typeutil.provideViewModelFactory
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.create.CreateQrCodeTypeActivity
import qrcode.reader.ui.utils.LoadingDialogHelper
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.CreateViewModel
import qrcode.reader.views.gradient.GradientEditTextView
import qrcode.reader.views.gradient.GradientLinearLayout

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built on first access by showLoadingDialog, hideLoadingDialog or getLoadingDialogHelper, so
     * a screen that never shows a dialog never creates one.
     */
    private val loadingDialogHelper: Lazy<LoadingDialogHelper> = lazy { LoadingDialogHelper(this) }
    /**
     * Disposed in onDestroy before super.onDestroy, which ends every subscription added to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Scoped to this activity's viewModelStore, so repeated getCreateViewModel calls return the
     * same instance.
     */
    private val createViewModel: Lazy<CreateViewModel> =
        ViewModelLazy(CreateViewModel::class, { viewModelStore }, { provideViewModelFactory(this) })

    /** The screen's layout; 0 (no layout) leaves setContentView to the subclass. */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * Maps a view id to the view found for it; entries stay for the life of the activity.
     */
    private val cachedViews = HashMap<Int, View>()

    /** findViewById, remembered per id. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // A miss in findViewById is not stored, so a view looked up before it exists is searched
        // for again on the next call.
        val view = cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
        // The cast is unchecked: asking for the wrong T fails with ClassCastException where the
        // caller uses the result, not here.
        return view as T?
    }


    /**
     * Recomputed on every read: one entity per entry in R.array.logos_list, named back_0, back_1
     * and so on, with each entry's drawable loaded afresh each time.
     */
    val backLogos: List<BackgroundPathEntity>
        get() {
            val list: ArrayList<BackgroundPathEntity> = ArrayList()
            val typedArrayObtainTypedArray: TypedArray =
                resources.obtainTypedArray(R.array.logos_list)
            val length = typedArrayObtainTypedArray.length()
            for (next in 0 until length) {
                val b = BackgroundPathEntity(false, "back_$next", null, 0)
                b.drawable = typedArrayObtainTypedArray.getDrawable(next)
                list.add(b)
            }
            // The TypedArray is recycled only after all drawables are read; it must not be read
            // after this.
            typedArrayObtainTypedArray.recycle()
            return list
        }

    /**
     * Same walk over the same R.array.logos_list as backLogos, but it produces LogoPathEntity
     * items named logo_0, logo_1 and so on.
     */
    val logoItems: List<LogoPathEntity>
        get() {
            val list: ArrayList<LogoPathEntity> = ArrayList()
            val typedArrayObtainTypedArray: TypedArray = resources.obtainTypedArray(R.array.logos_list)
            val length = typedArrayObtainTypedArray.length()
            for (next in 0 until length) {
                val b = LogoPathEntity(false, "logo_$next", null, 0)
                b.drawable = typedArrayObtainTypedArray.getDrawable(next)
                list.add(b)
            }
            typedArrayObtainTypedArray.recycle()
            return list
        }


    /**
     * True for every screen except CreateQrCodeTypeActivity; subclasses can override it to skip
     * the transparent-status-bar block in onCreate.
     */
    open fun shouldApplyTranslucentStatusBar(): Boolean {
        return this !is CreateQrCodeTypeActivity
    }

    fun hideLoadingDialog() {
        loadingDialogHelper.value.dismissDialog()
    }

    /**
     * Wraps the bitmap as a still awesomeqr background drawn at half opacity.
     */
    fun createLogoParams(bitmap: Bitmap): Background {
        val backgroundImage: Background = StillBackground()
        backgroundImage.bitmap = bitmap
        backgroundImage.alpha = 0.5f
        return backgroundImage
    }


    /**
     * Returns null for a null bitmap. Otherwise the bitmap goes through BitmapUtils.makeBadge and
     * becomes a borderless logo with the given scale, 0.3 by default.
     */
    fun createScaledItem(bitmap: Bitmap?, scale: Float = 0.3f): Logo? {
        if (bitmap == null) {
            return null
        }
        val logoImage = Logo()
        logoImage.bitmap = BitmapUtils.makeBadge(bitmap)
        logoImage.borderRadius = 0
        logoImage.borderWidth = 0
        logoImage.scale = scale
        return logoImage
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutRes()
        // The layout is set before the status bar work below, because that work walks the children
        // of android.R.id.content.
        if (layoutId > 0) {
            setContentView(layoutId)
        }
        if (shouldApplyTranslucentStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.statusBarColor = 0x00000000

            // Each ViewGroup child of the content view gets fitsSystemWindows, so it is padded
            // clear of the system bars, and clipToPadding, so its children are not drawn into that
            // padding.
            val parent = findViewById<ViewGroup>(android.R.id.content)
            val count: Int = parent.childCount
            for (i in 0 until count) {
                val childView = parent.getChildAt(i)
                if (childView is ViewGroup) {
                    childView.fitsSystemWindows = true
                    childView.clipToPadding = true
                }
            }
            // Reuses a view with id statusbarutil_translucent_view if one exists, making it
            // visible and transparent. Otherwise it appends a new transparent view as tall as the
            // system status_bar_height dimension, so a second pass reuses the view instead of
            // adding another.
            val decorViewGroup = findViewById<ViewGroup>(android.R.id.content)
            var statusBarView =
                decorViewGroup.findViewById<View>(R.id.statusbarutil_translucent_view)
            if (statusBarView != null) {
                if (statusBarView.visibility == View.GONE) {
                    statusBarView.visibility = View.VISIBLE
                }
                statusBarView.setBackgroundColor(Color.argb(0, 0, 0, 0))
            } else {
                statusBarView = View(this)
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = resources.getDimensionPixelSize(resourceId)
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
                statusBarView.layoutParams = lp
                statusBarView.setBackgroundColor(Color.argb(0, 0, 0, 0))
                statusBarView.id = R.id.statusbarutil_translucent_view
                decorViewGroup.addView(statusBarView)
            }
        }
        // Runs for every activity, whatever shouldApplyTranslucentStatusBar returns.
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under a transparent status bar,
        // and the assignment replaces any systemUiVisibility flags set earlier.
        val window = window
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            // 状态栏高度的结果未被使用
            resources.getDimensionPixelSize(resourceId)
        }
    }

    public override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    public override fun onPause() {
        // Reported under the runtime class name, so each subclass is tracked as its own screen;
        // pause is sent before super, and resume after it.
        EventTracker.onPause(javaClass.name)
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        EventTracker
            .onResume(this, javaClass.name)
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }


    fun getCreateViewModel(): CreateViewModel {
        return createViewModel.value
    }

    fun getLoadingDialogHelper(): LoadingDialogHelper {
        return loadingDialogHelper.value
    }

    /**
     * Gives the field a 1dp stroke in color_ff2f2dff while focused and color_ffe5e5ea otherwise.
     * The stroke changes only on a focus change, and this replaces any focus listener already set
     * on the field.
     */
    fun bindEditTextFocus(etText: GradientEditTextView) {
        etText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, isFocus: Boolean) {
                if (isFocus) {
                    etText.setGradientStroke(
                        DisplayUtils.dp2px(1),
                        this@BaseActivity.resources.getColor(R.color.color_ff2f2dff)
                    )
                } else {
                    etText.setGradientStroke(
                        DisplayUtils.dp2px(1),
                        this@BaseActivity.resources.getColor(R.color.color_ffe5e5ea)
                    )
                }
            }

        })
    }

    /**
     * Same colors as bindEditTextFocus, but the stroke is drawn on the surrounding layout instead
     * of the field. Use one or the other on a given field, since the later call replaces the
     * earlier listener.
     */
    fun bindEditTextLayoutFocus(
        etText: GradientEditTextView,
        layout: GradientLinearLayout
    ) {
        etText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, isFocus: Boolean) {
                if (isFocus) {
                    layout.setGradientStroke(
                        DisplayUtils.dp2px(1),
                        this@BaseActivity.resources.getColor(R.color.color_ff2f2dff)
                    )
                } else {
                    layout.setGradientStroke(
                        DisplayUtils.dp2px(1),
                        this@BaseActivity.resources.getColor(R.color.color_ffe5e5ea)
                    )
                }
            }
        })
    }


    /**
     * 分享二维码
     */
    fun shareBitmap(bitmap: Bitmap) {
        ShareUtils.shareImage(this, bitmap)
    }

    fun showLoadingDialog() {
        loadingDialogHelper.value.showDialog()
    }

    /**
     * 去掉开头的斜杠和首尾空白，不以斜杠开头或结果为空时返回 null
     */
    fun extractTrimmedPath(path: String?): String? {
        // Only one leading slash is removed: "//a" gives "/a".
        if (path != null && path.startsWith("/")) {

            val pathWithoutSlashAtStart = path.substring(1)

            var startIndex = 0
            var endIndex = pathWithoutSlashAtStart.length - 1
            var startFound = false
            // Two-phase scan: startIndex first moves past leading characters up to ' ' (spaces and
            // control characters, as String.trim treats them), then endIndex moves back past
            // trailing ones. Example: "/  abc \n" leaves "  abc \n"; startIndex stops at 2 and
            // endIndex falls from 6 to 4, giving "abc".
            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val match = pathWithoutSlashAtStart[index] <= ' '
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }
            // If every character is whitespace, startIndex passes endIndex and the empty result
            // becomes null; "/" alone also gives an empty string here, so it returns null too.
            return pathWithoutSlashAtStart.subSequence(startIndex, endIndex + 1).toString()
                .takeIf { it.isNotEmpty() }
        }
        return null
    }

    companion object

}
