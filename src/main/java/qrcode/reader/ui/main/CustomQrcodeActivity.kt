/*
 * Lets the user style a QR code for given content, choosing a foreground and background colour, a
 * logo and a background picture, with a live preview. The content, optional source, insert id and
 * CreateEntity arrive as intent extras set by start. Each choice updates shared fields (colors,
 * logoImage, backgroundImage and the two paths) and then calls createQrCode, which renders off the
 * main thread and posts the bitmap to ivQrCode. Picked images come back through onActivityResult
 * and are stored through the view model. Saving either writes JSON to LocalConfig for a new code
 * or updates the cached item keyed by insertId.
 */
package qrcode.reader.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView

import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import app.picker.PictureSelectorUtils
import app.scan.listeners.CustomQrcodeObserver
import app.scan.listeners.LogoListObserver
import app.scan.listeners.TransparentListObserver
import lib.ui.setup.Bootstrap
import app.util2.DisplayUtils

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.RenderResult
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.background.Background
import com.github.sumimakito.awesomeqr.option.color.Color
import com.github.sumimakito.awesomeqr.option.logo.Logo
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_custom_qrcode.*

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ColorModel
import qrcode.reader.utils.MoshiUtil
import app.typeutil.provideViewModelFactory
import app.typeutil.clickWithTrigger
import qrcode.reader.viewmodels.CustomQRCodeViewModel

public class CustomQrcodeActivity : BaseActivity() {

    /**
     * -1 means no stored item; the save button then writes JSON to LocalConfig instead of updating
     * through the view model.
     */
    var insertId: Long = -1L
    var qrcodeContent: String? = null
    var source: String? = null
    var createEntity: CreateEntity? = null
    /**
     * Render options for the current logo and background picture, null meaning none; both are
     * passed into every createQrCode call so changing one keeps the other.
     */
    var logoImage: Logo? = null
    var backgroundImage: Background? = null

    companion object {
        /**
         * Packs the arguments into the extras read back in onCreate; a null insertId leaves
         * getLongExtra returning its -1L default, so the screen treats the code as new.
         */
        fun start(
            context: Context,
            qrcodeContent: String,
            source: String? = null,
            insertId: Long? = null,
            createEntity: CreateEntity? = null
        ) {
            val intent = Intent(context, CustomQrcodeActivity::class.java)
            intent.putExtra("qrcode_content", qrcodeContent)
            intent.putExtra("source", source)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("createEntity", createEntity)
            context.startActivity(intent)
        }
    }

    val viewModel by viewModels<CustomQRCodeViewModel> { provideViewModelFactory(this) }

    override fun getLayoutRes(): Int = R.layout.activity_custom_qrcode
    /**
     * Shared colour set changed by the colour pickers and by createQrCode, which resets light on
     * every render; onCreate seeds it before any render.
     */
    var colors = Color()
    override fun shouldApplyTranslucentStatusBar(): Boolean = true

    /**
     * Paths of the files most recently returned by the picker.
     */
    var logoPickedPath: String? = null
    var backPickedPath: String? = null
    /**
     * Paths of the logo and background currently in use, null meaning none; these paths, not the
     * bitmaps, are what the save button stores.
     */
    var logoPath: String? = null
    var backPath: String? = null

    @JvmField
    var logoList: MutableList<Any> = ArrayList()
    @JvmField
    var backItems: MutableList<BackgroundPathEntity> = ArrayList()
    val frontColorAdapter = ColorAdapter()
    val backColorAdapter = ColorAdapter()
    @JvmField
    val logoAdapter = LogoImageAdapter()
    @JvmField
    val backAdapter = BackImageAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        qrcodeContent = intent.getStringExtra("qrcode_content")
        source = intent?.getStringExtra("source")

        // Read with -1L as default, so an absent or null extra marks the code as new.
        insertId = intent.getLongExtra("insert_id", -1L)
        createEntity = intent?.getParcelableExtra<CreateEntity>("createEntity")

        tvTopTitle.text = getString(R.string.custom)
        tvCreate.text = getString(R.string.save_content)
        tvCreate.setTextColor(resources.getColor(R.color.color_ff2f2dff))
        tvCreate.visibility = View.VISIBLE

        ivBack.clickWithTrigger {
            finish()
        }

        frontRecyclerView.adapter = frontColorAdapter
        // One ColorModel per entry of the front_list array; an entry that can't be read as a
        // colour becomes 0. recycle frees the TypedArray and must come after the last getColor.
        val array = resources.obtainTypedArray(R.array.front_list)
        val length = array.length()
        val colorList = ArrayList<ColorModel>()
        for (i in 0 until length) {
            val color = array.getColor(i, 0)
            colorList.add(ColorModel(color = color))
        }
        array.recycle()
        frontColorAdapter.setNewInstance(colorList)

        backRecyclerView.adapter = backColorAdapter
        val array2 = resources.obtainTypedArray(R.array.back_color_list)
        val length2 = array2.length()
        val colorList2 = ArrayList<ColorModel>()
        for (i in 0 until length2) {
            val color = array2.getColor(i, 0)
            colorList2.add(ColorModel(color = color))
        }
        array2.recycle()
        backColorAdapter.setNewInstance(colorList2)

        // Every item except the first gets a 14 dp left gap, so the row starts flush and items are
        // evenly spaced; the background colour row uses the same rule.
        frontRecyclerView.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.left = DisplayUtils.dp2px(14)
                    outRect.right = DisplayUtils.dp2px(0)
                }
            }
        })

        backRecyclerView.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.left = DisplayUtils.dp2px(14)
                    outRect.right = DisplayUtils.dp2px(0)
                }
            }
        })

        // Logo and transparent picture rows use a smaller 5 dp gap, again skipping the first item.
        logoRecyclerView.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.left = DisplayUtils.dp2px(5)
                }
            }
        })
        transparentRecyclerView.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.left = DisplayUtils.dp2px(5)
                }
            }
        })

        // Default look before any choice: black modules on white, with auto switched off.
        colors.auto = false
        colors.light = resources.getColor(R.color.colorWhite)
        colors.dark = resources.getColor(R.color.colorBlack)
        colors.background = resources.getColor(R.color.colorWhite)

        // Requests the stored item for insertId; the result reaches itemCache, whose observer is
        // attached at the end of onCreate.
        viewModel.getItemCache(insertId)

        // Foreground picks set the dark module colour and re-render at once with the current logo
        // and background; the !! relies on every ColorModel having a colour, which holds for those
        // built above.
        frontColorAdapter.onColorClickListener = { colorModel, _ ->
            colors.dark = colorModel.color!!
            createQrCode(colors, backgroundImage, logoImage)
        }
        // Background picks set only colors.background, since createQrCode sets light itself on
        // each render.
        backColorAdapter.onColorClickListener = { colorModel, pos ->
            colors.background = colorModel.color!!
            createQrCode(colors, backgroundImage, logoImage)
        }

        // Position 0 clears the logo, position 1 opens the picker for a single image with request
        // code 101 (handled in onActivityResult), and any later position selects a listed logo.
        logoAdapter.itemClickListener = { logoModel, position ->
            when (position) {
                0 -> {
                    logoPath = null
                    logoImage = null
                    createQrCode(colors, backgroundImage, null)
                }
                1 -> {
                    PictureSelectorUtils.instance.openPickerForActivity(
                        this,
                        101
                    ) {
                        it.selectionMode(PictureConfig.SINGLE)
                    }
                }
                else -> {
                    logoPath = logoModel.logoPath
                    // Items with showDelete false supply a drawable that is cast to
                    // BitmapDrawable; the rest are decoded from the file at logoPath, and either
                    // bitmap is wrapped by createScaledItem.
                    if (logoModel.showDelete == false) {
                        val bitmap = (logoModel.drawable as BitmapDrawable).bitmap
                        logoImage = createScaledItem(bitmap)
                    } else {
                        logoImage = createScaledItem(BitmapFactory.decodeFile(logoModel.logoPath))
                    }
                    createQrCode(colors, backgroundImage, logoImage)
                }
            }
        }

        // Same three-way choice as the logo list, with request code 102 for the picker and
        // createLogoParams building the Background.
        backAdapter.onItemClickListener = { backgroundModel, position ->
            when (position) {
                0 -> {
                    backPath = null
                    backgroundImage = null
                    createQrCode(colors, null, logoImage)
                }
                1 -> {
                    PictureSelectorUtils.instance.openPickerForActivity(
                        this,
                        102
                    ) {
                        it.selectionMode(PictureConfig.SINGLE)
                    }
                }
                else -> {
                    backPath = backgroundModel.backPath
                    if (backgroundModel.showDelete == false) {
                        val bitmap = (backgroundModel.drawable as BitmapDrawable).bitmap
                        backgroundImage = createLogoParams(bitmap)
                    } else {
                        backgroundImage =
                            createLogoParams(BitmapFactory.decodeFile(backgroundModel.backPath))
                    }
                    createQrCode(colors, backgroundImage, logoImage)
                }
            }
        }

        // Deletion runs in the view model in a coroutine; if the deleted logo is the one in use,
        // the selection falls back to slot 0 and the preview is redrawn without a logo, so the
        // saved logoPath no longer names the deleted item.
        logoAdapter.deleteClickListener = { logoModel, _ ->
            lifecycleScope.launch { viewModel.deleteLogoItem(logoModel) }
            if (logoPath == logoModel.logoPath) {
                logoAdapter.setSelectedPosition(0)
                logoPath = null
                logoImage = null
                createQrCode(colors, backgroundImage, null)
            }
        }

        // Mirrors the logo delete for backgrounds, setting the selectedPosition property instead
        // of calling a setter.
        backAdapter.onDeleteClickListener = { backgroundModel, _ ->
            lifecycleScope.launch { viewModel.deleteBackItem(backgroundModel) }
            if (backPath == backgroundModel.backPath) {
                backAdapter.selectedPosition = 0
                backPath = null
                backgroundImage = null
                createQrCode(colors, null, logoImage)
            }
        }

        tvCreate.clickWithTrigger {
            // Only the colours and paths are saved, not the bitmaps or colors.light, which
            // createQrCode derives again from whether a background exists.
            if (insertId == -1L) {
                // A new code goes to LocalConfig as JSON under the customqrcodeentity key, with a
                // null first field and the current time as timestamp.
                val customQRCodeEntity =
                    CustomQRCodeEntity(null, colors.dark, colors.background, logoPath, backPath)
                customQRCodeEntity.timestamp = System.currentTimeMillis()
                val moshi = MoshiUtil.moshi
                val adapter = moshi.adapter(CustomQRCodeEntity::class.java)
                LocalConfig.instance.saveStringCommit(
                    "customqrcodeentity",
                    adapter.toJson(customQRCodeEntity)
                )
            } else {
                // An existing item is updated through the view model, keyed by insertId.
                lifecycleScope.launch { viewModel.updateItemCache(
                    insertId,
                    colors.dark,
                    colors.background,
                    logoPath,
                    backPath
                ) }
            }
            finish()
        }

        // Each observer is handed this activity; all three are attached after getItemCache has
        // been requested.
        viewModel.logoPathList.observe(this, LogoListObserver(this))
        viewModel.backgroundPathList.observe(this, TransparentListObserver(this))
        viewModel.itemCache.observe(this, CustomQrcodeObserver(this))
    }

    /**
     * Builds render options from the arguments and renders asynchronously; the only state it
     * changes is colors.light on the Color it is given. The bitmap is posted to ivQrCode, and
     * failures are only printed.
     */
    public fun createQrCode(
        colors: Color,
        backgroundImage: Background?,
        logoImage: Logo?
    ) {
        var imageScale = 1.0f
        var photoSize = 0
        // With a background picture, photoSize becomes 120, modules shrink to 0.35 of their cell
        // so the picture shows between them, and light becomes white; without one, light is
        // transparent and modules keep full scale 1.0.
        if (backgroundImage != null) {
            photoSize = 120
            imageScale = 0.35f
            colors.light = resources.getColor(R.color.colorWhite)
        } else {
            colors.light = resources.getColor(R.color.colorTransparent)
        }

        val qrConfig = RenderOption().apply {
            content = qrcodeContent.toString()
            // Output size is 148 dp (34*2+80) converted by dp2px, with an 8 dp border.
            size = DisplayUtils.dp2px(34 * 2 + 80)
            borderWidth = DisplayUtils.dp2px(8)
            // A logo covers modules in the middle, so level H, which tolerates the most damage, is
            // used; without a logo, level M is used.
            ecl = if (logoImage != null) ErrorCorrectionLevel.H else ErrorCorrectionLevel.M
            patternScale = imageScale
            roundedPatterns = false
            clearBorder = false
            color = colors
            background = backgroundImage
            logo = logoImage
        }

        // The success callback may run off the main thread, so the bitmap is set through
        // runOnUiThread.
        AwesomeQrRenderer.renderAsync(
            qrConfig,
            photoSize,
            { result ->
                if (result.bitmap != null) {
                    runOnUiThread {
                        ivQrCode.setImageBitmap(result.bitmap)
                    }
                } else if (result.type == RenderResult.OutputType.GIF) {

                }
            },
            { e ->
                e.printStackTrace()
            }
        )
    }

    /**
     * Code 101 returns a logo and 102 a background. Only entries with a non-blank compressPath
     * count and the first is used; it becomes the path in use, is stored as a new entity (true,
     * path, current time, 0) through the view model, and slot 2 is selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == 101 -> {
                val selectList: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (!selectList.isNullOrEmpty()) {
                    val imageList = selectList.filter {
                        !it.compressPath.isNullOrBlank()
                    }.map {
                        it.compressPath
                    }
                    if (imageList.isNotEmpty()) {
                        logoPickedPath = imageList[0]
                        logoPath = logoPickedPath
                        logoPickedPath?.let { lifecycleScope.launch { viewModel.addLogoList(LogoPathEntity(true, it, System.currentTimeMillis(), 0)) } }
                        // Slot 2 is the first after the fixed 'none' and picker slots.
                        logoAdapter.setSelectedPosition(2)
                        logoImage = createScaledItem(BitmapFactory.decodeFile(imageList[0]))
                    }
                }
            }

            resultCode == Activity.RESULT_OK && requestCode == 102 -> {
                val selectList: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (!selectList.isNullOrEmpty()) {
                    val imageList: List<String?> = selectList.filter {
                        !it.compressPath.isNullOrBlank()
                    }.map {
                        it.compressPath
                    }
                    if (imageList.isNotEmpty()) {
                        backPickedPath = imageList[0]
                        backPath = backPickedPath
                        backPickedPath?.let { lifecycleScope.launch { viewModel.addBackgroundList(BackgroundPathEntity(true, it, System.currentTimeMillis(), 0)) } }
                        backAdapter.selectedPosition = 2
                        backgroundImage = createLogoParams(BitmapFactory.decodeFile(imageList[0]))
                    }
                }
            }
        }

        // Runs for every result, including cancelled picks and other request codes, so the preview
        // always matches the current fields.
        createQrCode(colors, backgroundImage, logoImage)
    }
}
