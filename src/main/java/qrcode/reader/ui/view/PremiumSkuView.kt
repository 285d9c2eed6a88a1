/*
 * Shows three purchase cards found by id inside a horizontal LinearLayout, fills their labels from
 * billing SKU details, and enlarges whichever card is selected. setSkuDetailList binds text into
 * each card through bindLabels, and the selected SKU string plus each card's isSelected flag are
 * the shared state that the click handlers, updateSelection and currentSkuDetails all read.
 * onFinishInflate must run before any click, since it installs the handlers and applies the
 * starting scales. onMeasure sizes the cards so one enlarged and two normal cards fill the width,
 * and onLayout spaces them so the enlarged card does not overlap its neighbours.
 */
package qrcode.reader.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.analytics.FreeTrialParser as BillingConfig
import app.billing.db.AugmentedSkuDetails
import app.ui.anim.LineAnimationListener
import app.ui.anim.LineScaleListener
import app.ui.anim.ScaleAnimationListener
import app.ui.anim.ScaleViewsListener
import app.util2.DisplayUtils
import kotlin.math.max
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientLinearLayout
import qrcode.reader.views.gradient.GradientTextView
import java.math.BigDecimal
import java.util.regex.Pattern

class PremiumSkuView : LinearLayout {

    /**
     * SKU string of the card that is, or is becoming, selected; the weekly SKU is selected until a
     * click changes it.
     */
    private var selectedSkuType = BillingConfig.SKU_WEEKLY_FREE
    /**
     * Scale factor of the selected card, also used by onMeasure to reserve width and height for
     * it.
     */
    @JvmField val selectedScale = 1.17f
    /**
     * Vertical scale applied to the "line" child of the selected card.
     */
    @JvmField val lineScale = 2f

    private val itemHeight = DisplayUtils.dp2px(140)

    private var scaleAnimator: Animator? = null
    private var lineAnimator: Animator? = null

    /**
     * Stays null until setSkuDetailList runs, so currentSkuDetails is null and no callback fires
     * before then.
     */
    private var skuDetailList: List<AugmentedSkuDetails>? = null

    /**
     * Each card is bound only if a SKU with its id is in the list, so missing SKUs leave that
     * card's labels as they were.
     */
    fun setSkuDetailList(list: List<AugmentedSkuDetails>) {
        skuDetailList = list
        list.let {
            it.firstOrNull { it.sku == BillingConfig.SKU_IAP_VIP }?.apply {
                findViewById<View>(R.id.lifeTimeView).bindLabels(
                    title = context.getString(R.string.best_value),
                    iconRes = R.drawable.icon_lifetime_purchase_unselect,
                    tvPriceWeek = context.getString(R.string.lifetime_purchase),
                    tvPrice = price,
                )
            }
            it.firstOrNull { it.sku == BillingConfig.SKU_YEARLY_FREE }?.apply {
                findViewById<View>(R.id.yearView).bindLabels(
                    title = context.getString(R.string.save_money, "80%"),
                    tvFreeDays = context.getString(
                        R.string.days_free,
                        BillingConfig.instance.getFreeTrialDays(this).toString()
                    ),
                    tvPrice = context.getString(R.string.price_year, price),
                    tvPriceWeek = context.getString(
                        R.string.price_week,
                        run {
                            // Weekly share of the yearly price, prefixed with the part of the
                            // formatted price up to the matched currency symbol
                            val matcher = Pattern.compile(BillingConfig.CURRENCY_PATTERN).matcher(price)
                            // With no symbol match the empty string sends the code to the literal
                            // fallback below instead of building a prefix.
                            val currencySymbol: String = if (matcher.find()) matcher.group() else ""
                            // The first division keeps the dividend's scale, so fractional micros
                            // are dropped before the second division rounds to two decimals
                            // half-up; for example 29990000 micros gives 576731, then 0.58.
                            val amount = BigDecimal(priceAmountMicros)
                                .divide(BigDecimal(52), 4)
                                .divide(BigDecimal(1000000), 2, BigDecimal.ROUND_HALF_UP)
                                .toString()
                            if (currencySymbol.isNotBlank()) {
                                price?.run {
                                    // Keeps the formatted price up to and including the first
                                    // occurrence of the symbol, so "US$29.99" with "$" gives the
                                    // prefix "US$" and then "US$0.58".
                                    val i = indexOf(currencySymbol) + 1
                                    substring(0, i)
                                } + amount
                            } else {
                                "$0.77"
                            }
                        })
                )
            }
            it.firstOrNull { it.sku == BillingConfig.SKU_WEEKLY_FREE }?.apply {
                findViewById<View>(R.id.weekView).bindLabels(
                    title = context.getString(R.string.most_popular),
                    tvFreeDaysWeek = context.getString(
                        R.string.days_free,
                        BillingConfig.instance.getFreeTrialDays(this).toString()
                    ),
                    tvPrice = context.getString(R.string.price_week, price)
                )
            }
        }
        // After binding, reports the SKU currently selected to the callback, or returns early when
        // no callback is set.
        currentSkuDetails?.let(skuSelectedCallback ?: return)
    }

    /**
     * Declared as a member extension so the lookups search only the receiver card, whose children
     * share the same ids across all three cards.
     */
    fun View.bindLabels(
        title: String? = null,
        iconRes: Int? = null,
        tvFreeDaysWeek: String? = null,
        tvFreeDays: String? = null,
        tvPriceWeek: String? = null,
        tvPrice: String? = null
    ) {
        // Each null or blank text argument hides its view with GONE, so a card shows only the
        // labels its caller passes.
        if (title.isNullOrBlank()) {
            findViewById<GradientTextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            findViewById<GradientTextView>(R.id.tvTitle).visibility = View.VISIBLE
            findViewById<GradientTextView>(R.id.tvTitle).text = title
        }

        // Only the lifetime card passes an icon, so the other cards hide ivLifeTime.
        if (iconRes == null) {
            findViewById<ImageView>(R.id.ivLifeTime).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivLifeTime).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivLifeTime).setImageResource(iconRes)
        }

        if (tvFreeDaysWeek.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvFreeDaysWeek).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvFreeDaysWeek).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFreeDaysWeek).text = tvFreeDaysWeek
        }

        if (tvFreeDays.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvFreeDays).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvFreeDays).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFreeDays).text = tvFreeDays
        }

        if (tvPriceWeek.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvPriceWeek).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvPriceWeek).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPriceWeek).text = tvPriceWeek
        }

        if (tvPrice.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPrice).text = tvPrice
        }
    }

    /**
     * Recomputed on every read by matching selectedSkuType against the latest list; null when the
     * list is unset or lacks that SKU.
     */
    val currentSkuDetails: AugmentedSkuDetails?
        get() = skuDetailList?.firstOrNull { it.sku == selectedSkuType }

    /**
     * Called with the SKU details from setSkuDetailList and after each animated selection change.
     */
    var skuSelectedCallback: ((AugmentedSkuDetails) -> Unit)? = null

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each handler changes state and animates only when a different card is clicked, so
        // tapping the current card does nothing.
        findViewById<View>(R.id.lifeTimeView).clickWithTrigger {
            if (selectedSkuType != BillingConfig.SKU_IAP_VIP) {
                selectedSkuType = BillingConfig.SKU_IAP_VIP
                updateSelection()
            }
        }
        findViewById<View>(R.id.weekView).clickWithTrigger {
            if (selectedSkuType != BillingConfig.SKU_WEEKLY_FREE) {
                selectedSkuType = BillingConfig.SKU_WEEKLY_FREE
                updateSelection()
            }
        }
        findViewById<View>(R.id.yearView).clickWithTrigger {
            if (selectedSkuType != BillingConfig.SKU_YEARLY_FREE) {
                selectedSkuType = BillingConfig.SKU_YEARLY_FREE
                updateSelection()
            }
        }
        // Applies the starting state without animation: only the selected card gets selectedScale
        // and isSelected, and updateSelection later reads isSelected to find which card to shrink.
        val weekScale = if (selectedSkuType == BillingConfig.SKU_WEEKLY_FREE) selectedScale else 1f
        val weekLineScale = if (selectedSkuType == BillingConfig.SKU_WEEKLY_FREE) lineScale else 1f
        val isWeekSelected = weekScale != 1f

        findViewById<View>(R.id.weekView).apply {
            scaleX = weekScale
            scaleY = weekScale
            // Only the weekly card's line starts stretched, matching the default weekly selection.
            findViewById<GradientLinearLayout>(R.id.line).apply {
                scaleY = weekLineScale
            }
            isSelected = isWeekSelected
        }

        val lifeTimeScale = if (selectedSkuType == BillingConfig.SKU_IAP_VIP) selectedScale else 1f
        val isLifeTimeSelected = lifeTimeScale != 1f
        findViewById<View>(R.id.lifeTimeView).apply {
            scaleX = lifeTimeScale
            scaleY = lifeTimeScale
            isSelected = isLifeTimeSelected
        }

        val yearScale = if (selectedSkuType == BillingConfig.SKU_YEARLY_FREE) selectedScale else 1f
        val isYearSelected = yearScale != 1f
        findViewById<View>(R.id.yearView).apply {
            scaleX = yearScale
            scaleY = yearScale
            isSelected = isYearSelected
        }

    }

    /**
     * Animates from the card flagged selected to the card matching selectedSkuType; clicks call it
     * only after changing selectedSkuType, so the two cards differ.
     */
    private fun updateSelection() {
        // If neither lifetime nor week is flagged, the year card is taken as the start.
        val startView: View =
            if (findViewById<View>(R.id.lifeTimeView).isSelected)
                findViewById(R.id.lifeTimeView)
            else
                if (findViewById<View>(R.id.weekView).isSelected)
                    findViewById(R.id.weekView)
                else
                    findViewById(R.id.yearView)
        val toView: View =
            if (selectedSkuType == BillingConfig.SKU_IAP_VIP)
                findViewById(R.id.lifeTimeView)
            else
                if (selectedSkuType == BillingConfig.SKU_YEARLY_FREE)
                    findViewById(R.id.yearView)
                else findViewById(R.id.weekView)
        // Swaps the lifetime icon so it shows its selected image only while that card is the
        // target.
        if (toView == findViewById<View>(R.id.lifeTimeView)) {
            findViewById<View>(R.id.lifeTimeView).findViewById<ImageView>(R.id.ivLifeTime)
                .setImageResource(R.drawable.icon_lifetime_purchase)
        } else {
            findViewById<View>(R.id.lifeTimeView).findViewById<ImageView>(R.id.ivLifeTime)
                .setImageResource(R.drawable.icon_lifetime_purchase_unselect)
        }

        // Cancelling the running animator first keeps two scale animations from driving the same
        // views at once.
        scaleAnimator?.cancel()
        startView.isSelected = false
        toView.isSelected = true

        // Runs from 1 to selectedScale; both cards are handed to the listeners, which apply the
        // values.
        val scaleAnimation =
            ValueAnimator.ofFloat(1f, selectedScale)
        val scaleViewsListener =
            ScaleViewsListener(this, toView, startView)

        scaleAnimation.addUpdateListener(scaleViewsListener)
        // Pivots at bottom centre so scaling grows the cards upward and evenly to both sides.
        startView.pivotX = (startView.width / 2).toFloat()
        startView.pivotY = startView.height.toFloat()
        toView.pivotX = (toView.width / 2).toFloat()
        toView.pivotY = toView.height.toFloat()
        // Both animators use the same 300 ms linear timing, so the card scale and line scale move
        // in step.
        scaleAnimation.duration = 300
        scaleAnimation.interpolator = LinearInterpolator()
        scaleAnimation.addListener(
            ScaleAnimationListener(
                this,
                startView,
                toView,
                scaleAnimation
            )
        )
        scaleAnimation.start()
        scaleAnimator = scaleAnimation

        lineAnimator?.cancel()
        startView.isSelected = false
        toView.isSelected = true
        val lineAnimation = ValueAnimator.ofFloat(1f, lineScale)
        lineAnimation.addUpdateListener(LineScaleListener(this, toView, startView))
        lineAnimation.duration = 300
        lineAnimation.interpolator = LinearInterpolator()
        lineAnimation.addListener(
            LineAnimationListener(
                this,
                startView,
                toView,
                lineAnimation
            )
        )
        lineAnimation.start()
        lineAnimator = lineAnimation
        // Reports the new selection only when the list has that SKU.
        currentSkuDetails?.let {
            skuSelectedCallback?.invoke(it)
        }
    }

    /**
     * Places children left to right with an 8 dp gap, each vertically centred in this view's
     * height, clamped to 0 when a child is taller.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var tempLeft = 0
        children.forEachIndexed { index, child ->
            tempLeft += if (index == 0) 0 else DisplayUtils.dp2px(8)
            val top = max(((b - t) - child.measuredHeight) / 2f, 0f).toInt()
            // Half of the extra width the child's scaleX adds on one side; with width 200 and
            // scale 1.17 this is 17, so the card shifts 17 px right and the next card starts 17 px
            // further on, leaving room for the scaled overhang.
            val weekOffset = ((child.measuredWidth * child.scaleX - child.measuredWidth) / 2).toInt()
            tempLeft += weekOffset
            child.layout(
                tempLeft,
                top,
                tempLeft + child.measuredWidth,
                top + child.measuredHeight
            )
            // Advances past the child's unscaled width plus its right-hand overhang.
            tempLeft += child.measuredWidth + weekOffset
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Splits the width left after two 8 dp gaps so two cards at scale 1 and one at
        // selectedScale fit exactly; 1080 px with 24 px gaps gives (1080 - 48) / 3.17, about 325
        // px per card.
        val itemWidth = (measuredWidth - DisplayUtils.dp2px(8) * 2) / (2f + selectedScale)
        findViewById<View>(R.id.lifeTimeView).apply {
            layoutParams.apply {
                width = itemWidth.toInt()
                height = itemHeight
                layoutParams = this
            }
        }

        findViewById<View>(R.id.yearView).apply {
            layoutParams.apply {
                width = itemWidth.toInt()
                height = itemHeight
                layoutParams = this
            }
        }
        // Inside this block pivotX and pivotY resolve to the week card's own properties, putting
        // its pivot at bottom centre to match the pivots updateSelection sets.
        findViewById<View>(R.id.weekView).apply {
            layoutParams.apply {
                width = itemWidth.toInt()
                height = itemHeight
                pivotX = itemWidth / 2
                pivotY = itemHeight * 1f
                layoutParams = this
            }
        }
        // Makes this view tall enough for a card scaled by selectedScale, so the enlarged card is
        // not clipped.
        setMeasuredDimension(
            measuredWidth,
            (itemHeight * selectedScale).toInt()
        )
    }
}
