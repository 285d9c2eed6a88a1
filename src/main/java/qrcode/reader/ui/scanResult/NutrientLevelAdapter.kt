/*
 * Binds each nutrient entry to a row in two parts. A colored circle is chosen from its level. A
 * description is built from weight and text, and the span from the end of the weight to the first
 * "in" is styled heavy.
 */
package qrcode.reader.ui.scanResult

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.NutrientModel

class NutrientLevelAdapter : BaseQuickAdapter<NutrientModel, BaseViewHolder>(R.layout.item_nutrient_level) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: NutrientModel) {
        item.let { nutrientCategoryModel ->
            when {
                // The checks are case-sensitive string comparisons. Any level other than "high",
                // "moderate" or "low", including null, sets no icon.
                nutrientCategoryModel.level.equals("high") -> holder.itemView.findViewById<ImageView>(R.id.ivLevel).setImageResource(R.drawable.icon_circle_red)
                nutrientCategoryModel.level.equals("moderate") -> holder.itemView.findViewById<ImageView>(R.id.ivLevel).setImageResource(R.drawable.icon_circle_yellow)
                nutrientCategoryModel.level.equals("low") -> holder.itemView.findViewById<ImageView>(R.id.ivLevel).setImageResource(R.drawable.icon_circle_green)
            }
            val text = nutrientCategoryModel.text
            val contentText = if (text?.contains("-") == true) {
                text.replace("-", " ")
            } else {
                text
            }
            // The string template renders a null weight or text as the word "null".
            val decString = "${nutrientCategoryModel.weight} $contentText"
            val ssStr = SpannableString(decString)
            // This is where the weight ends inside decString, or 0 when there is no weight.
            val index: Int = if (!nutrientCategoryModel.weight.isNullOrEmpty()) {
                nutrientCategoryModel.weight?.length ?: 0
            } else {
                0
            }
            // Heavy style from the end of the weight up to the first "in"
            val end = ssStr.indexOf("in", 0)
            // Example: weight "10 g" and text "fat-in-moderate-quantity" give "10 g fat in
            // moderate quantity", with index 4 and end 9, so " fat " becomes heavy. If "in" is
            // absent, end is -1 and no span is set.
            if (end >= index) {
                ssStr.setSpan(
                    TextAppearanceSpan(holder.itemView.context, R.style.TextStyleSfProTextHeavy),
                    index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            holder.itemView.findViewById<TextView>(R.id.tvDec).text = ssStr
        }
    }
}
