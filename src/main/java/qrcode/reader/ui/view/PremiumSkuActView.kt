/*
 * Shows three purchase options side by side (lifeTimeView, weekView and yearView), lets the user
 * pick one and reports the pick as an AugmentedSkuDetails. After inflation, onFinishInflate wires
 * the clicks and enlarges the child matching selectedSkuType. onMeasure gives all three children
 * one width so the row fits the enlarged one, and onLayout pads each child for its scale.
 * setSkuDetailList stores the list, fills each child through bindSkuViews and reports the current
 * pick; later clicks change selectedSkuType and call updateSelection, which reports again, so
 * skuSelectedCallback must be set before setSkuDetailList to hear the first report.
 */
package qrcode.reader.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import app.analytics.FreeTrialParser
import app.billing.db.AugmentedSkuDetails
import app.common.util.DpUtil

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.billingrepo.BillingRepository

class PremiumSkuActView : LinearLayout {

    /**
     * Both constructors need a non-null AttributeSet; there is no constructor taking only a
     * Context.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)

    companion object {

        // Static helper that the click handlers call with this: it clears the selected child,
        // selects the one mapped from selectedSkuType and reports the matching details.
        fun updateSelection(view: PremiumSkuActView) {
            // The old view is the first selected child, checked lifeTime, week, year; if none is
            // selected, yearView is used.
            val currentView: View = if (view.findViewById<View>(R.id.lifeTimeView).isSelected)
                view.findViewById(R.id.lifeTimeView)
            else if (view.findViewById<View>(R.id.weekView).isSelected) {
                view.findViewById(R.id.weekView)
            } else {
                view.findViewById(R.id.yearView)
            }
            val nextView: View =
                when (view.selectedSkuType) {
                    FreeTrialParser.SKU_WEEKLY -> {
                        view.findViewById(R.id.lifeTimeView)
                    }
                    FreeTrialParser.SKU_YEARLY -> {
                        view.findViewById(R.id.yearView)
                    }
                    else -> {
                        view.findViewById(R.id.weekView)
                    }
                }
            // Clearing before setting keeps the view selected when old and new are the same. Only
            // isSelected changes here; scaleX and scaleY keep what onFinishInflate gave them.
            currentView.isSelected = false
            nextView.isSelected = true
            // Nothing is reported when skuDetails is null or has no entry for selectedSkuType.
            view.getCurrentSkuDetails()?.let {
                view.skuSelectedCallback?.invoke(it)
            }
        }
    }

    /**
     * onFinishInflate reads this during inflation, so the initial look follows this default value.
     */
    var selectedSkuType: String = FreeTrialParser.SKU_MONTHLY

    /**
     * Also used by onMeasure as the divisor term and as the row height factor.
     */
    val selectedScale = 1.23f

    val itemHeight = DpUtil.dpToPx(119)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Each handler acts only when the type changes, so tapping the chosen option again fires
        // no callback.
        findViewById<View>(R.id.lifeTimeView).clickWithTrigger {
            if (selectedSkuType != FreeTrialParser.SKU_IAP_VIP) {
                selectedSkuType = FreeTrialParser.SKU_IAP_VIP
                updateSelection(this)
            }
        }
        findViewById<View>(R.id.weekView).clickWithTrigger {
            if (selectedSkuType != FreeTrialParser.SKU_WEEKLY_FREE) {
                selectedSkuType = FreeTrialParser.SKU_WEEKLY_FREE
                updateSelection(this)
            }
        }
        findViewById<View>(R.id.yearView).clickWithTrigger {
            if (selectedSkuType != FreeTrialParser.SKU_YEARLY_FREE) {
                selectedSkuType = FreeTrialParser.SKU_YEARLY_FREE
                updateSelection(this)
            }
        }
        // isSelected is derived from the scale, so exactly the children scaled to selectedScale
        // start selected.
        val lifeScale = if (selectedSkuType == FreeTrialParser.SKU_WEEKLY) {
            selectedScale
        } else {
            1.0f
        }
        findViewById<View>(R.id.lifeTimeView).apply {
            scaleX = lifeScale
            scaleY = lifeScale
            isSelected = lifeScale != 1.0f
        }
        val weekScale = if (selectedSkuType == FreeTrialParser.SKU_MONTHLY) {
            selectedScale
        } else {
            1.0f
        }
        findViewById<View>(R.id.weekView).apply {
            scaleX = weekScale
            scaleY = weekScale
            isSelected = weekScale != 1.0f
        }
        val yearScale = if (selectedSkuType == FreeTrialParser.SKU_YEARLY) {
            selectedScale
        } else {
            1.0f
        }
        findViewById<View>(R.id.yearView).apply {
            scaleX = yearScale
            scaleY = yearScale
            isSelected = yearScale != 1.0f
        }
    }

    // Lays children out in a row, leaving extra room on each side for the scaled-up width.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Example: width 300 at scale 1.23 gives half overflow (369-300)/2 = 34, so the child's
        // left edge is startDx+34 and startDx grows by 368 before the next 12dp gap. Since the
        // default pivot is the view centre, the enlarged drawing spreads into that padding on both
        // sides.
        var startDx = 0
        children.forEachIndexed { index, child ->
            startDx += if (index == 0) {
                0
            } else {
                DpUtil.dpToPx(12)
            }
            // Vertically centred; a child taller than this view gets its top clamped to 0.
            child.layout(
                startDx + ((child.measuredWidth * child.scaleX - child.measuredWidth) / 2).toInt(),
                Math.max((b - t - child.measuredHeight) / 2F, 0f).toInt(),
                startDx + ((child.measuredWidth * child.scaleX - child.measuredWidth) / 2).toInt() + child.measuredWidth,
                Math.max((b - t - child.measuredHeight) / 2F, 0f).toInt() + child.measuredHeight
            )
            startDx += ((child.measuredWidth * child.scaleX - child.measuredWidth) / 2).toInt() * 2 + child.measuredWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure measures children with their current params, so the sizes assigned below
        // apply from the next measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Two items at 1.0 and one at selectedScale plus two gaps fill the width: with
        // measuredWidth 1080 and 12dp as 36px, (1080-72)/3.23 = 312, and slots of 312, 312 and 382
        // plus 72 come to 1078.
        val itemWidth =
            ((measuredWidth - DpUtil.dpToPx(12) * 2) / (2 + selectedScale)).toInt()
        findViewById<View>(R.id.lifeTimeView).apply {
            // Reassigning goes through setLayoutParams, which requests a new layout.
            layoutParams = layoutParams.also {
                it.width = itemWidth
                it.height = itemHeight
            }
        }
        findViewById<View>(R.id.yearView).apply {
            layoutParams = layoutParams.also {
                it.width = itemWidth
                it.height = itemHeight
            }
        }
        findViewById<View>(R.id.weekView).apply {
            layoutParams = layoutParams.also {
                it.width = itemWidth
                it.height = itemHeight
            }
        }
        // Height leaves room for a child scaled to selectedScale; the width is what
        // super.onMeasure chose.
        setMeasuredDimension(measuredWidth, (itemHeight * selectedScale).toInt())
    }

    /**
     * Null until setSkuDetailList is called, and getCurrentSkuDetails returns null meanwhile.
     */
    var skuDetails: MutableList<AugmentedSkuDetails>? = null
    var skuSelectedCallback: ((sku: AugmentedSkuDetails) -> Unit)? = null

    fun getCurrentSkuDetails(): AugmentedSkuDetails? {
        // First entry whose sku equals selectedSkuType, or null.
        return skuDetails?.find { it.sku == selectedSkuType }
    }

    /**
     * A child is bound only if the list holds its SKU; otherwise it keeps its previous texts.
     */
    fun setSkuDetailList(list: MutableList<AugmentedSkuDetails>) {
        this.skuDetails = list

        // The mapped SKU's price is shown as the second title.
        val sub1 = list.find { it.sku == FreeTrialParser.SKU_IAP_VIP }
        // Null when SubSkuPriceMap has no key or no entry matches; bindSkuViews then hides the
        // second title.
        val sub1Title = list.find {
            it.sku == BillingRepository.SkuMapping.SubSkuPriceMap[FreeTrialParser.SKU_IAP_VIP]
        }
        if (sub1 != null) {
            bindSkuViews(
                findViewById(R.id.lifeTimeView),
                context.getString(R.string.weekly),
                sub1Title?.price,
                null,
                sub1.price
            )
        }

        val sub2 = list.find { it.sku == FreeTrialParser.SKU_YEARLY_FREE }
        val sub2Title = list.find {
            it.sku == BillingRepository.SkuMapping.SubSkuPriceMap[FreeTrialParser.SKU_YEARLY_FREE]
        }
        if (sub2 != null) {
            bindSkuViews(
                findViewById(R.id.yearView),
                context.getString(R.string.yearly),
                sub2Title?.price,
                context.getString(R.string.save_money, "80%"),
                sub2.price
            )
        }

        val sub3 = list.find { it.sku == FreeTrialParser.SKU_WEEKLY_FREE }
        val sub3Title = list.find {
            it.sku == BillingRepository.SkuMapping.SubSkuPriceMap[FreeTrialParser.SKU_WEEKLY_FREE]
        }
        // For weekView, bindSkuViews uses only the title and scribingPrice, so the second title
        // and save message passed here are not displayed.
        if (sub3 != null) {
            bindSkuViews(
                findViewById(R.id.weekView),
                context.getString(
                    R.string.days_free,
                    FreeTrialParser.getFreeTrialDays(sub3).toString()
                ),
                context.getString(R.string.price_month, sub3Title?.price),
                context.getString(R.string.save_money, "50%"),
                context.getString(R.string.price_month, sub3.price)
            )
        }

        // Reports the current pick now that the list is known.
        getCurrentSkuDetails()?.let {
            skuSelectedCallback?.invoke(it)
        }
    }

    /**
     * Blank or null texts hide their TextView; others are shown with the text.
     */
    fun bindSkuViews(
        parentView: View,
        title: String?,
        secondTitle: String?,
        message: String?,
        scribingPrice: String?
    ) {
        // weekView is recognised by reference; its branch shows llMonth, ignores secondTitle and
        // message and leaves ivBigSale untouched.
        if (parentView == findViewById<View>(R.id.weekView)) {
            parentView.findViewById<LinearLayout>(R.id.llMonth).visibility =
                View.VISIBLE

            parentView.findViewById<LinearLayout>(R.id.titleContainer).visibility =
                View.GONE
            if (title.isNullOrBlank()) {
                parentView.findViewById<TextView>(R.id.tvFreeDays).visibility = View.GONE
            } else {
                parentView.findViewById<TextView>(R.id.tvFreeDays).visibility =
                    View.VISIBLE
                parentView.findViewById<TextView>(R.id.tvFreeDays).text = title
            }

            if (scribingPrice.isNullOrBlank()) {
                parentView.findViewById<LineTextView>(R.id.MonthScribingPrice).visibility =
                    View.GONE
            } else {
                parentView.findViewById<LineTextView>(R.id.MonthScribingPrice).visibility =
                    View.VISIBLE
                parentView.findViewById<LineTextView>(R.id.MonthScribingPrice).text =
                    scribingPrice
            }
        } else {
            // Every other child hides ivBigSale and llMonth and shows up to four texts in
            // titleContainer.
            parentView.findViewById<ImageView>(R.id.ivBigSale).visibility =
                View.GONE
            parentView.findViewById<LinearLayout>(R.id.llMonth).visibility =
                View.GONE

            parentView.findViewById<LinearLayout>(R.id.titleContainer).visibility =
                View.VISIBLE
            if (title.isNullOrBlank()) {
                parentView.findViewById<TextView>(R.id.titleView).visibility =
                    View.GONE
            } else {
                parentView.findViewById<TextView>(R.id.titleView).visibility =
                    View.VISIBLE
                parentView.findViewById<TextView>(R.id.titleView).text = title
            }
            if (secondTitle.isNullOrBlank()) {
                parentView.findViewById<TextView>(R.id.secondTitleView).visibility =
                    View.GONE
            } else {
                parentView.findViewById<TextView>(R.id.secondTitleView).visibility =
                    View.VISIBLE
                parentView.findViewById<TextView>(R.id.secondTitleView).text =
                    secondTitle
            }
            if (message.isNullOrBlank()) {
                parentView.findViewById<TextView>(R.id.saveView).visibility =
                    View.GONE
            } else {
                parentView.findViewById<TextView>(R.id.saveView).visibility =
                    View.VISIBLE
                parentView.findViewById<TextView>(R.id.saveView).text = message
            }
            if (scribingPrice.isNullOrBlank()) {
                parentView.findViewById<LineTextView>(R.id.scribingPrice).visibility =
                    View.GONE
            } else {
                parentView.findViewById<LineTextView>(R.id.scribingPrice).visibility =
                    View.VISIBLE
                parentView.findViewById<LineTextView>(R.id.scribingPrice).text =
                    scribingPrice
            }
        }
    }

}
