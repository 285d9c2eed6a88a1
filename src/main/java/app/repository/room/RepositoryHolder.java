package app.repository.room;

import androidx.room.TypeConverter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Room type converters of QRCodeDatabase: the zxing enums of a history row are stored by name.
 * Has no fields; instances carry no state. Null maps to null both ways.
 */
public final class RepositoryHolder {
    public RepositoryHolder() {
    }

    @TypeConverter
    public String fromBarcodeFormat(BarcodeFormat format) {
        return format == null ? null : format.name();
    }

    /**
     * An unknown stored name throws IllegalArgumentException, as Room's own enum reading does.
     */
    @TypeConverter
    public BarcodeFormat toBarcodeFormat(String name) {
        return name == null ? null : BarcodeFormat.valueOf(name);
    }

    @TypeConverter
    public String fromParsedResultType(ParsedResultType type) {
        return type == null ? null : type.name();
    }

    @TypeConverter
    public ParsedResultType toParsedResultType(String name) {
        return name == null ? null : ParsedResultType.valueOf(name);
    }
}
