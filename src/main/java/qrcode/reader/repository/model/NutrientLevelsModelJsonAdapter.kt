/*
 * Converts between a JSON object of nutrient levels and NutrientLevelsModel, whose twenty-eight
 * nullable string properties each hold a nutrient amount or its unit. fromJson matches each name
 * against the options table, reads known values through the one shared string adapter and clears a
 * matching bit in a mask. It then builds the model through the Kotlin default-arguments
 * constructor, found by reflection, so names that never appear keep their declared defaults.
 * toJson writes the same names back in a fixed order. The reflected constructor is looked up on
 * the first read and kept in constructorRef for later calls.
 */
package qrcode.reader.repository.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class NutrientLevelsModelJsonAdapter(moshi: Moshi) : JsonAdapter<NutrientLevelsModel>() {
    /**
     * selectName returns a matched name's position here, so "fat" is 0 and "cholesterol_unit" is
     * 27. Each index also picks the mask bit and the constructor argument slot. Inserting or
     * reordering a name shifts all three at once and must be mirrored in the when branches and the
     * newInstance call.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fat",
        "fat_unit", "salt", "salt_unit", "saturated-fat", "saturated-fat_unit", "sugars",
        "sugars_unit", "sodium", "sodium_unit", "trans-fat", "trans-fat_unit", "vitamin-a",
        "vitamin-a_unit", "vitamin-c", "vitamin-c_unit", "proteins", "proteins_unit", "iron",
        "iron_unit", "fiber", "fiber_unit", "calcium", "calcium_unit", "carbohydrates",
        "carbohydrates_unit", "cholesterol", "cholesterol_unit")

    /**
     * One adapter serves every property, since all are plain String? with no qualifier
     * annotations, and it reads a JSON null as null. The "fat" argument is only the property name
     * handed to Moshi's lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "fat")

    @Volatile
    private var constructorRef: Constructor<NutrientLevelsModel>? = null

    override fun fromJson(reader: JsonReader): NutrientLevelsModel {
        // Every bit starts set, meaning "use the default" for each parameter, and each name that
        // is present clears its own bit. Example: {"salt":"0.3"} clears only bit 2, giving
        // 0xfffffffb, so salt is passed explicitly and the other 27 properties take their
        // defaults. Bits 28 to 31 are never cleared, because only 28 parameters exist.
        var localMask = -1
        reader.beginObject()
        var fat: String? = null
        var fatunit: String? = null
        var salt: String? = null
        var saltunit: String? = null
        var saturatedfat: String? = null
        var saturatedfatunit: String? = null
        var sugars: String? = null
        var sugarsunit: String? = null
        var sodium: String? = null
        var sodiumunit: String? = null
        var transfat: String? = null
        var transfatunit: String? = null
        var vitamina: String? = null
        var vitaminaunit: String? = null
        var vitaminc: String? = null
        var vitamincunit: String? = null
        var proteins: String? = null
        var proteinsunit: String? = null
        var iron: String? = null
        var ironunit: String? = null
        var fiber: String? = null
        var fiberunit: String? = null
        var calcium: String? = null
        var calciumunit: String? = null
        var carbohydrates: String? = null
        var carbohydratesunit: String? = null
        var cholesterol: String? = null
        var cholesterolunit: String? = null

        // A repeated name is read again and its later value replaces the earlier one; clearing its
        // bit a second time changes nothing.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects or arrays included, so
                    // the reader stops on the next name. The continue leaves the mask untouched.
                    reader.skipValue()
                    continue
                }
                0 -> {
                    // A JSON null still clears the bit below, so the explicit null reaches the
                    // constructor instead of the model's default for that property.
                    fat = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffe.toInt()
                }
                1 -> {
                    fatunit = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffd clears bit 1. Each later branch clears the bit one position
                    // further left, ending with bit 27 at 0xf7ffffff.
                    localMask = localMask and 0xfffffffd.toInt()
                }
                2 -> {
                    salt = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffffb.toInt()
                }
                3 -> {
                    saltunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffff7.toInt()
                }
                4 -> {
                    saturatedfat = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffffef.toInt()
                }
                5 -> {
                    saturatedfatunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffffdf.toInt()
                }
                6 -> {
                    sugars = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffffbf.toInt()
                }
                7 -> {
                    sugarsunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffff7f.toInt()
                }
                8 -> {
                    sodium = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffeff.toInt()
                }
                9 -> {
                    sodiumunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffdff.toInt()
                }
                10 -> {
                    transfat = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffbff.toInt()
                }
                11 -> {
                    transfatunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffff7ff.toInt()
                }
                12 -> {
                    vitamina = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffefff.toInt()
                }
                13 -> {
                    vitaminaunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffdfff.toInt()
                }
                14 -> {
                    vitaminc = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffbfff.toInt()
                }
                15 -> {
                    vitamincunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffff7fff.toInt()
                }
                16 -> {
                    proteins = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffeffff.toInt()
                }
                17 -> {
                    proteinsunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffdffff.toInt()
                }
                18 -> {
                    iron = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffbffff.toInt()
                }
                19 -> {
                    ironunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfff7ffff.toInt()
                }
                20 -> {
                    fiber = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffefffff.toInt()
                }
                21 -> {
                    fiberunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffdfffff.toInt()
                }
                22 -> {
                    calcium = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffbfffff.toInt()
                }
                23 -> {
                    calciumunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xff7fffff.toInt()
                }
                24 -> {
                    carbohydrates = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfeffffff.toInt()
                }
                25 -> {
                    carbohydratesunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfdffffff.toInt()
                }
                26 -> {
                    cholesterol = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfbffffff.toInt()
                }
                27 -> {
                    cholesterolunit = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xf7ffffff.toInt()
                }
            }
        }

        reader.endObject()
        // The parameter list is the model's 28 String parameters in declaration order, then the
        // Int mask and the DefaultConstructorMarker, the shape Kotlin gives a constructor with
        // default arguments. If the model's parameters change and this list does not,
        // getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor = constructorRef ?:
        NutrientLevelsModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        // Arguments must stay in the order of the option indices and mask bits. The trailing null
        // fills the DefaultConstructorMarker slot. An exception thrown inside the constructor
        // arrives wrapped in InvocationTargetException.
        return localConstructor.newInstance(fat,
                fatunit,
                salt,
                saltunit,
                saturatedfat,
                saturatedfatunit,
                sugars,
                sugarsunit,
                sodium,
                sodiumunit,
                transfat,
                transfatunit,
                vitamina,
                vitaminaunit,
                vitaminc,
                vitamincunit,
                proteins,
                proteinsunit,
                iron,
                ironunit,
                fiber,
                fiberunit,
                calcium,
                calciumunit,
                carbohydrates,
                carbohydratesunit,
                cholesterol,
                cholesterolunit,
        localMask,
                 /*DefaultConstructorMarker*/null
        )
    }

    /**
     * A null model is rejected with NullPointerException, so callers that must write null wrap
     * this adapter with nullSafe(). For a null property, Moshi's writer drops both name and value
     * unless serializeNulls is on. Reading that JSON back then treats the property as absent,
     * which gives it the model's default rather than null.
     */
    override fun toJson(writer: JsonWriter, value: NutrientLevelsModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fat")
        nullableStringAdapter.toJson(writer, value.fat)
        writer.name("fat_unit")
        nullableStringAdapter.toJson(writer, value.fatUnit)
        writer.name("salt")
        nullableStringAdapter.toJson(writer, value.salt)
        writer.name("salt_unit")
        nullableStringAdapter.toJson(writer, value.saltUnit)
        writer.name("saturated-fat")
        nullableStringAdapter.toJson(writer, value.saturatedFat)
        writer.name("saturated-fat_unit")
        nullableStringAdapter.toJson(writer, value.saturatedFatUnit)
        writer.name("sugars")
        nullableStringAdapter.toJson(writer, value.sugars)
        writer.name("sugars_unit")
        nullableStringAdapter.toJson(writer, value.sugarsUnit)
        writer.name("sodium")
        nullableStringAdapter.toJson(writer, value.sodium)
        writer.name("sodium_unit")
        nullableStringAdapter.toJson(writer, value.sodiumUnit)
        writer.name("trans-fat")
        nullableStringAdapter.toJson(writer, value.transFat)
        writer.name("trans-fat_unit")
        nullableStringAdapter.toJson(writer, value.transFatUnit)
        writer.name("vitamin-a")
        nullableStringAdapter.toJson(writer, value.vitamina)
        writer.name("vitamin-a_unit")
        nullableStringAdapter.toJson(writer, value.vitaminaUnit)
        writer.name("vitamin-c")
        nullableStringAdapter.toJson(writer, value.vitaminc)
        writer.name("vitamin-c_unit")
        nullableStringAdapter.toJson(writer, value.vitamincUnit)
        writer.name("proteins")
        nullableStringAdapter.toJson(writer, value.proteins)
        writer.name("proteins_unit")
        nullableStringAdapter.toJson(writer, value.proteinsUnit)
        writer.name("iron")
        nullableStringAdapter.toJson(writer, value.iron)
        writer.name("iron_unit")
        nullableStringAdapter.toJson(writer, value.ironUnit)
        writer.name("fiber")
        nullableStringAdapter.toJson(writer, value.fiber)
        writer.name("fiber_unit")
        nullableStringAdapter.toJson(writer, value.fiberUnit)
        writer.name("calcium")
        nullableStringAdapter.toJson(writer, value.calcium)
        writer.name("calcium_unit")
        nullableStringAdapter.toJson(writer, value.calciumUnit)
        writer.name("carbohydrates")
        nullableStringAdapter.toJson(writer, value.carbohydrates)
        writer.name("carbohydrates_unit")
        nullableStringAdapter.toJson(writer, value.carbohydratesUnit)
        writer.name("cholesterol")
        nullableStringAdapter.toJson(writer, value.cholesterol)
        writer.name("cholesterol_unit")
        nullableStringAdapter.toJson(writer, value.cholesterolUnit)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(NutrientLevelsModel)"
    }
}
