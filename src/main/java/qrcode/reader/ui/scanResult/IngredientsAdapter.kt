/*
 * Binds each ingredients-analysis entry into a list row. It tints the row background from the
 * entry's color resource, picks one of three icons by substring matches on the tag, and shows the
 * tag as the row's text. Entries with a null color leave the background tint unset.
 */
package qrcode.reader.ui.scanResult

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.model.IngredientsAnalysis
import qrcode.reader.views.gradient.GradientLinearLayout

class IngredientsAdapter : BaseQuickAdapter<IngredientsAnalysis, BaseViewHolder>(R.layout.item_ingredients_analysis) {
    override fun convert(holder: BaseViewHolder, item: IngredientsAnalysis) {
        item.let { ingredientsAnalysis ->
            ingredientsAnalysis.color?.let { color ->
                holder.itemView.findViewById<GradientLinearLayout>(R.id.llItem).setGradientSolidColor(context.resources.getColor(color))
            }

            // The checks run in order, so a tag containing both "palm-oil" and "vegan" gets the
            // palm-oil icon, and a null tag falls through to the third icon.
            if (ingredientsAnalysis.tag?.contains("palm-oil") == true) {
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_palm_oil_free)
            } else if (ingredientsAnalysis.tag?.contains("vegan") == true) {
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_non_vegan)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_maybe_vegetarian)
            }

            val tag = ingredientsAnalysis.tag
            val tvDec = holder.itemView.findViewById<TextView>(R.id.tvDec)
            // Only tags containing "en:" are reformatted, by removing every "en:" and turning
            // hyphens into spaces; for example "en:palm-oil-free" shows as "palm oil free". Other
            // tags, including null, are shown as they are.
            tvDec.text = if (ingredientsAnalysis.tag?.contains("en:") == true) {
                tag?.replace("en:", "")?.replace("-", " ")
            } else {
                tag
            }
        }
    }
}
