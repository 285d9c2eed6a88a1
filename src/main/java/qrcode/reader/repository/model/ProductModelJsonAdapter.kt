/*
 * Maps ProductModel to and from a JSON object of sixteen keys, mostly snake_case, such as "_id",
 * "nova_group" and "nutriscore_grade". Five delegate adapters, obtained from Moshi once per
 * adapter instance, handle strings, a boxed Int, a list of Ingredient, a list of strings and
 * NutrientLevelsModel. fromJson collects each recognised value into a local and clears one mask
 * bit per key. It then calls a cached reflective constructor, which substitutes defaults for keys
 * never seen. toJson writes all sixteen keys in the same order as the options.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductModelJsonAdapter(moshi: Moshi) : JsonAdapter<ProductModel>() {
    /**
     * A key's position in this list is both the value selectName returns and the mask bit that
     * gets cleared: "_id" is 0 and bit 0, and "image_url" is 15 and bit 15 (0xffff7fff). Adding a
     * key needs a new index, a new bit and a matching constructor parameter position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "_id", "manufacturing_places",
        "nova_group", "nutriscore_grade", "ingredients",
        "ingredients_analysis_tags", "ingredients_text_with_allergens", "allergens",
        "nutrient_levels", "nutrient_levels_tags", "nutriments",
        "generic_name", "product_name", "quantity", "brands", "image_url"
    )

    /**
     * Shared by every String field; the "id" name passed here does not restrict the adapter to
     * that one property.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Int::class.javaObjectType requests the boxed Integer adapter, so a JSON null decodes to null
     * instead of failing as a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "novaGroup")

    /**
     * Decodes a JSON array into a List of Ingredient, with each element handled by whatever
     * adapter Moshi resolves for Ingredient.
     */
    private val nullableListOfIngredientAdapter : JsonAdapter<List<Ingredient?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Ingredient::class.java), emptySet(), "ingredients")

    /**
     * Reused for both ingredients_analysis_tags and nutrient_levels_tags.
     */
    private val nullableListOfStringAdapter : JsonAdapter<List<String?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "ingredientsAnalysisTags")

    /**
     * Serves both nutrient_levels and nutriments, so both keys decode into the same model type.
     */
    private val nullableNutrientLevelsModelAdapter : JsonAdapter<NutrientLevelsModel?> =
        moshi.adapter(NutrientLevelsModel::class.java, emptySet(),  "nutrientLevels")

    @Volatile
    private var constructorRef: Constructor<ProductModel>? = null

    override fun fromJson(reader: JsonReader): ProductModel {
        // Starts with all bits set, and each key that is read clears its own bit. After a body
        // holding only "_id" and "brands", the mask is 0xffffbffe and the other fourteen
        // parameters take their defaults.
        var mask = -1
        var id: String? = null
        var manufacturingPlaces: String? = null
        var novaGroup: Int? = null
        var nutriscoreGrade: String? = null
        var ingredients: List<Ingredient?>? = null

        var ingredientsAnalysisTags: List<String?>? = null
        var ingredientsTextWithAllergensHTMLString: String?= null
        var allergens: String? = null
        var nutrientLevels: NutrientLevelsModel? = null
        var nutrientLevelsTags: List<String?>? = null
        var nutriments: NutrientLevelsModel? = null

        var generic_name : String? = null
        var product_name: String? = null
        var quantity: String? = null
        var brands: String? = null
        var image_url:String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value. An explicit null is kept as
                    // null instead of being replaced by the default, since the bit is still
                    // cleared.
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    manufacturingPlaces = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // Comes through the boxed adapter, so null stays null; a value that JsonReader
                    // cannot read as an int makes the adapter throw.
                    novaGroup = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    nutriscoreGrade = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    ingredients = nullableListOfIngredientAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    ingredientsAnalysisTags = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    ingredientsTextWithAllergensHTMLString = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    allergens = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> { nutrientLevels = nullableNutrientLevelsModelAdapter.fromJson(reader)
                    mask = mask  and 0xfffffeff.toInt()
                }
                9 -> {
                    nutrientLevelsTags = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> { nutriments = nullableNutrientLevelsModelAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    generic_name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    product_name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    quantity = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    brands = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    image_url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
            }
        }
        // endObject needs the loop to have consumed every name and value, which the skip branch
        // ensures for unknown keys.
        reader.endObject()
        // The parameter list mirrors ProductModel's constructor order: novaGroup is the boxed
        // Integer, the List parameters are raw List, and the Int mask and the marker class come
        // last. Any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
        val localConstructor: Constructor<ProductModel> =  this.constructorRef ?: ProductModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
        List::class.java, List::class.java, String::class.java, String::class.java, NutrientLevelsModel::class.java, List::class.java,
        NutrientLevelsModel::class.java,String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The arguments follow the order of the options list and end with the mask and a null for
        // the marker parameter.
        return localConstructor.newInstance(
            id,
            manufacturingPlaces,
            novaGroup,
            nutriscoreGrade,
            ingredients,
            ingredientsAnalysisTags,
            ingredientsTextWithAllergensHTMLString,
            allergens,
            nutrientLevels,
            nutrientLevelsTags,
            nutriments,
            generic_name,
            product_name,
            quantity,
            brands,
            image_url,
            mask,
            null
        )

    }

    override fun toJson(writer: JsonWriter, value: ProductModel?) {
        // A null model is rejected here; wrapping the adapter with nullSafe() is how a JSON null
        // gets written for the whole object.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether those null pairs appear in the
        // output or are dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("_id")
        nullableStringAdapter.toJson(writer, value.id)

        writer.name("manufacturing_places")
        nullableStringAdapter.toJson(writer, value.manufacturingPlaces)

        writer.name("nova_group")
        nullableIntAdapter.toJson(writer, value.novaGroup)

        writer.name("nutriscore_grade")
        nullableStringAdapter.toJson(writer, value.nutriscoreGrade)

        writer.name("ingredients")
        nullableListOfIngredientAdapter.toJson(writer, value.ingredients)

        writer.name("ingredients_analysis_tags")
        nullableListOfStringAdapter.toJson(writer, value.ingredientsAnalysisTags)

        writer.name("ingredients_text_with_allergens")
        nullableStringAdapter.toJson(writer, value.ingredientsTextWithAllergensHTMLString)

        writer.name("allergens")
        nullableStringAdapter.toJson(writer, value.allergens)

        writer.name("nutrient_levels")
        nullableNutrientLevelsModelAdapter.toJson(writer, value.nutrientLevels)

        writer.name("nutrient_levels_tags")
        nullableListOfStringAdapter.toJson(writer, value.nutrientLevelsTags)

        writer.name("nutriments")
        nullableNutrientLevelsModelAdapter.toJson(writer, value.nutriments)

        writer.name("generic_name")
        nullableStringAdapter.toJson(writer, value.generic_name)

        writer.name("product_name")
        nullableStringAdapter.toJson(writer, value.product_name)

        writer.name("quantity")
        nullableStringAdapter.toJson(writer, value.quantity)

        writer.name("brands")
        nullableStringAdapter.toJson(writer, value.brands)

        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.image_url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProductModel)"
}
