/*
 * Holds one product record decoded by Moshi from JSON (the @Json names give the keys), turns its
 * grades and tags into drawable, colour and list entries for display, and carries it between
 * Android components as a Parcelable. getNutrientList converts nutrientLevels and nutriments back
 * into JSONObjects so that it can look values up by keys taken from the tag strings. writeToParcel
 * and Creator.createFromParcel must keep the same field order and the same presence flags, or
 * every field after the first mismatch is read wrongly.
 */
package qrcode.reader.repository.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.json.JSONObject
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.utils.MoshiUtil
import java.util.ArrayList
import java.util.Stack

/**
 * Only the constructor fields are decoded, parcelled, compared and hashed; ingredientsMap is a
 * body property that is rebuilt for each instance.
 */
@JsonClass(generateAdapter = true)
data class ProductModel(
    @Json(name = "_id")
    var id: String? = null,
    @Json(name = "manufacturing_places")
    var manufacturingPlaces: String? = null,
    @Json(name="nova_group")
    var novaGroup: Int? = null,
    @Json(name="nutriscore_grade")
    var nutriscoreGrade: String? = null,
    @Json(name="ingredients")
    var ingredients: List<Ingredient>? = null,
    @Json(name="ingredients_analysis_tags")
    var ingredientsAnalysisTags: List<String>? = null,
    @Json(name="ingredients_text_with_allergens")
    var ingredientsTextWithAllergensHTMLString: String? = null,
    @Json(name="allergens")
    var allergens: String? = null,
    @Json(name="nutrient_levels")
    var nutrientLevels: NutrientLevelsModel? = null,
    @Json(name="nutrient_levels_tags")
    var nutrientLevelsTags: List<String>? = null,
    @Json(name="nutriments")
    var nutriments: NutrientLevelsModel? = null,
    @Json(name="generic_name")
    var generic_name: String? = null,
    @Json(name="product_name")
    var product_name: String? = null,
    @Json(name="quantity")
    var quantity: String? = null,
    @Json(name="brands")
    var brands: String? = null,
    @Json(name="image_url")
    var image_url: String? = null
) : Parcelable {

    /**
     * Possible values of ingredientsAnalysisTags; the three "unknown" tags have no entry in
     * ingredientsMap, so getIngredientsList drops them.
     */
    companion object {
        const val PALM_OIL_FREE = "en:palm-oil-free"
        const val PALM_OIL = "en:palm-oil"
        const val MAY_CONTAIN_PALM_OIL = "en:may-contain-palm-oil"
        const val PALM_OIL_UNKNOWN = "en:palm-oil-content-unknown"
        const val VEGAN = "en:vegan"
        const val NON_VEGAN = "en:non-vegan"
        const val MAYBE_VEGAN = "en:maybe-vegan"
        const val VEGETARIAN = "en:vegetarian"
        const val NON_VEGETARIAN = "en:non-vegetarian"
        const val MAYBE_VEGETARIAN = "en:maybe-vegetarian"
        const val VEGETARIAN_STATUS_UNKNOWN = "en:vegetarian-status-unknown"
        const val VEGAN_STATUS_UNKNOWN = "en:vegan-status-unknown"

        @JvmField
        val CREATOR: Parcelable.Creator<ProductModel> = Creator()
    }

    // Colour resource shown for each known ingredient analysis tag
    val ingredientsMap: HashMap<String, Int> = hashMapOf(PALM_OIL_FREE to R.color.color_ff52bd52,
        PALM_OIL to R.color.color_fff05757,
        MAY_CONTAIN_PALM_OIL to R.color.color_fff59225,
        VEGAN to R.color.color_ff52bd52, NON_VEGAN to R.color.color_fff05757,
        MAYBE_VEGAN to R.color.color_fff59225,
        VEGETARIAN to R.color.color_ff52bd52, NON_VEGETARIAN to R.color.color_fff05757,
        MAYBE_VEGETARIAN to R.color.color_fff59225)

    /**
     * Uses the argument, not the novaGroup property; null or any value outside 1 to 4 (for example
     * 5) gives img_nova_unknown.
     */
    @DrawableRes
    fun getNovaImage(novaGroup: Int?): Int {
        return when(novaGroup) {
            1 -> R.drawable.img_nova_1
            2 -> R.drawable.img_nova_2
            3 -> R.drawable.img_nova_3
            4 -> R.drawable.img_nova_4
            else -> R.drawable.img_nova_unknown
        }
    }

    /**
     * The match is exact and case-sensitive, so "A" or null gives img_nutriscore_unknown.
     */
    @DrawableRes
    fun getScoreImage(nutriscoreGrade: String?): Int {
        return when(nutriscoreGrade) {
            "a" -> R.drawable.img_nutriscore_a
            "b" -> R.drawable.img_nutriscore_b
            "c" -> R.drawable.img_nutriscore_c
            "d" -> R.drawable.img_nutriscore_d
            "e" -> R.drawable.img_nutriscore_e
            else -> R.drawable.img_nutriscore_unknown
        }
    }

    // Flattens nested JSON objects into a single key/value map
    private fun jsonToMap(stObj: Stack<JSONObject>?, resultMap: MutableMap<String, Any?>) {
        // A null stack leaves resultMap unchanged; an empty stack makes pop throw
        // EmptyStackException.
        if (stObj == null) {
            return
        }
        val jsonObj: JSONObject = stObj.pop()
        val iterator: Iterator<String> = jsonObj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next() as String
            val value: Any? = jsonObj[key]
            when {
                // The nested object is pushed and then popped at once by the recursive call, so
                // the stack never holds more than the current path. Nested keys are stored without
                // a prefix, so a later key with the same name overwrites an earlier one:
                // {"a":1,"b":{"a":2}} gives a=2.
                value is JSONObject -> {
                    stObj.push(value)
                    jsonToMap(stObj, resultMap)
                }
                else -> resultMap[key] = value
            }
        }
    }

    /**
     * Returns null when there are no tags at all, but an empty list when none of the tags is in
     * ingredientsMap. Example: ["en:vegan", "en:palm-oil-content-unknown"] gives one entry,
     * en:vegan with color_ff52bd52.
     */
    fun getIngredientsList(): List<IngredientsAnalysis>?{
        if (ingredientsAnalysisTags.isNullOrEmpty()) return null

        return ingredientsAnalysisTags?.filter {
            ingredientsMap.containsKey(it) }?.map {
            IngredientsAnalysis(it,
                ingredientsMap[it])
        }?.toList()
    }

    fun getNutrientList(): List<NutrientModel>? {
        var nutrientModelList: MutableList<NutrientModel> = mutableListOf()
        // No tags gives null, while tags without either level model give an empty list. Callers
        // can tell these two cases apart.
        if (nutrientLevelsTags.isNullOrEmpty()) return null

        if (nutrientLevels == null || nutriments == null) return nutrientModelList
        // Both models are serialised so that their fields can be read by a string key. Moshi
        // leaves out null properties by default, so a missing value makes get throw.
        val jsonNu = MoshiUtil.moshi.adapter(NutrientLevelsModel::class.java).toJson(nutrientLevels)
        val jsonNu1 = MoshiUtil.moshi.adapter(NutrientLevelsModel::class.java).toJson(nutriments)
        val jsonObjectNu = JSONObject(jsonNu)
        val jsonObjectNu1 = JSONObject(jsonNu1)

        // A JSONException from a missing key ends the whole loop, and the entries added before it
        // are returned.
        try {
            nutrientLevelsTags?.forEach {

                var nutrientValue: String? = null
                var nutrientQuantity: String? = null
                var nutrientName = it
                // Example: "en:saturated-fat-in-high-quantity" becomes
                // "saturated-fat-in-high-quantity".
                if (nutrientName.contains("en:")) nutrientName = nutrientName.replace("en:", "")
                if (nutrientName.contains("-in")) {
                    // The key is the text before the first "-in", here "saturated-fat".
                    // nutrientValue comes from nutrientLevels. nutrientQuantity joins the
                    // nutriments value with the "<key>_unit" entry, so 3.5 and "g" give "3.5g".
                    val key = nutrientName.split("-in").get(0)
                    if (key.isNotEmpty()) {
                        nutrientValue = jsonObjectNu.get(key).toString()
                        nutrientQuantity =
                            "${jsonObjectNu1.get(key).toString()}${jsonObjectNu1.get("${key}_unit")}"
                    }
                }
                // Hyphens are replaced only after the key has been extracted, so the lookup still
                // uses the hyphenated key. The display name becomes "saturated fat in high
                // quantity"; a tag without "-in" keeps null value and quantity.
                if (nutrientName.contains("-")) nutrientName = nutrientName.replace("-", " ")
                val nutrient = NutrientModel(nutrientValue, nutrientQuantity, nutrientName)

                nutrientModelList.add(nutrient)
            }
        } catch (ex: Exception) {
        }
    return nutrientModelList
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable non-string fields get an int flag first: 1 means the value follows, 0 means null.
     * Strings and string lists carry their own null marker.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(manufacturingPlaces)
        // The property is copied to a local so that the null check smart-casts; a var property
        // cannot be smart-cast.
        val novaGroup = this.novaGroup
        if (novaGroup != null) {
            parcel.writeInt(1)
            parcel.writeInt(novaGroup)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nutriscoreGrade)
        val ingredients = this.ingredients
        if (ingredients != null) {
            parcel.writeInt(1)
            // The count goes before the elements so that the reader knows how many Ingredient
            // records to read.
            parcel.writeInt(ingredients.size)
            for (ingredient in ingredients) {
                ingredient.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(ingredientsAnalysisTags)
        parcel.writeString(ingredientsTextWithAllergensHTMLString)
        parcel.writeString(allergens)
        val nutrientLevels = this.nutrientLevels
        if (nutrientLevels != null) {
            parcel.writeInt(1)
            nutrientLevels.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(nutrientLevelsTags)
        val nutriments = this.nutriments
        if (nutriments != null) {
            parcel.writeInt(1)
            nutriments.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(generic_name)
        parcel.writeString(product_name)
        parcel.writeString(quantity)
        parcel.writeString(brands)
        parcel.writeString(image_url)
    }

    /**
     * Compares all sixteen constructor fields, and lists by content; ingredientsMap is not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductModel) return false

        return id == other.id && manufacturingPlaces == other.manufacturingPlaces &&
                novaGroup == other.novaGroup && nutriscoreGrade == other.nutriscoreGrade && ingredients == other.ingredients &&
                ingredientsAnalysisTags == other.ingredientsAnalysisTags && ingredientsTextWithAllergensHTMLString ==
                other.ingredientsTextWithAllergensHTMLString && allergens == other.allergens && nutrientLevels ==
                other.nutrientLevels && nutrientLevelsTags == other.nutrientLevelsTags && nutriments == other.nutriments
                && generic_name == other.generic_name && product_name == other.product_name && quantity == other.quantity
                && brands == other.brands && image_url == other.image_url
    }

    /**
     * Combines the same fields as equals with a multiplier of 31, counting null as 0. Because the
     * fields are var, changing one after the object is stored in a hash collection changes its
     * hash.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (manufacturingPlaces?.hashCode() ?: 0)
        result = 31 * result + (novaGroup ?: 0)
        result = 31 * result + (nutriscoreGrade?.hashCode() ?: 0)
        result = 31 * result + (ingredients?.hashCode() ?: 0)
        result = 31 * result + (ingredientsAnalysisTags?.hashCode() ?: 0)
        result = 31 * result + (ingredientsTextWithAllergensHTMLString?.hashCode() ?: 0)
        result = 31 * result + (allergens?.hashCode() ?: 0)
        result = 31 * result + (nutrientLevels?.hashCode() ?: 0)
        result = 31 * result + (nutrientLevelsTags?.hashCode() ?: 0)
        result = 31 * result + (nutriments?.hashCode() ?: 0)
        result = 31 * result + (generic_name?.hashCode() ?: 0)
        result = 31 * result + (product_name?.hashCode() ?: 0)
        result = 31 * result + (quantity?.hashCode() ?: 0)
        result = 31 * result + (brands?.hashCode() ?: 0)
        result = 31 * result + (image_url?.hashCode() ?: 0)
        return result
    }

    class Creator : Parcelable.Creator<ProductModel> {
        override fun createFromParcel(parcel: Parcel): ProductModel {
            // Kotlin evaluates named arguments in the order they are written, so each read here
            // follows the order of writeToParcel.
            return ProductModel(
                id = parcel.readString(),
                manufacturingPlaces = parcel.readString(),
                novaGroup = if (parcel.readInt() != 0) parcel.readInt() else null,
                nutriscoreGrade = parcel.readString(),
                ingredients = if (parcel.readInt() != 0) {
                    // Reads the count, then exactly that many Ingredient records through its
                    // CREATOR.
                    var size = parcel.readInt()
                    val list = ArrayList<Ingredient>(size)
                    while (size != 0) {
                        list.add(Ingredient.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    list
                } else null,
                ingredientsAnalysisTags = parcel.createStringArrayList(),
                ingredientsTextWithAllergensHTMLString = parcel.readString(),
                allergens = parcel.readString(),
                nutrientLevels = if (parcel.readInt() != 0) NutrientLevelsModel.CREATOR.createFromParcel(parcel) else null,
                nutrientLevelsTags = parcel.createStringArrayList(),
                nutriments = if (parcel.readInt() != 0) NutrientLevelsModel.CREATOR.createFromParcel(parcel) else null,
                generic_name = parcel.readString(),
                product_name = parcel.readString(),
                quantity = parcel.readString(),
                brands = parcel.readString(),
                image_url = parcel.readString())
        }

        /**
         * Allocates the null-filled array that the Parcelable machinery fills when it reads arrays
         * of ProductModel.
         */
        override fun newArray(size: Int): Array<ProductModel?> {
            return arrayOfNulls(size)
        }
    }
}
