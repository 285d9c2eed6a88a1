/*
 * Room row for background_table, holding a stored background path, a delete-toggle flag and a
 * timestamp, plus an in-memory drawable that Room does not persist. The constructors fill the four
 * stored fields, either directly or with per-argument defaults chosen by a bit mask. equals,
 * hashCode and toString are built from those same four fields only.
 */
package app.db.entity;

import android.graphics.drawable.Drawable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;


@Entity(tableName = "background_table")
public final class BackgroundPathEntity {
    /**
     * When id is 0, Room assigns the key on insert. The field is final, so only a constructor can
     * set it.
     */
    @PrimaryKey(autoGenerate = true) public final int id;
    /**
     * Nullable Boolean; the mask constructor's default for it is FALSE, not null.
     */
    @ColumnInfo(name = "isShowDelete") public Boolean showDelete;
    @ColumnInfo(name = "timestamp") public Long timestamp;
    /**
     * Final like id, so the path cannot change after construction.
     */
    @ColumnInfo(name = "backPath") public final String backPath;

    /**
     * Not a column, and left out of equals, hashCode and toString.
     */
    @Ignore
    public Drawable drawable;

    public BackgroundPathEntity() {
        // Mask 15 sets all four bits, giving showDelete FALSE, backPath null, timestamp null and
        // id 0.
        this(null, null, null, 0, 15);
    }

    public BackgroundPathEntity(Boolean showDelete, String backPath, Long timestamp, int id) {
        this.showDelete = showDelete;
        this.backPath = backPath;
        this.timestamp = timestamp;
        this.id = id;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public BackgroundPathEntity(Boolean showDelete, String backPath, Long timestamp, int id, int defaultsMask) {
        // Example: mask 9 (bits 1 and 8) keeps backPath and timestamp but forces showDelete to
        // FALSE and id to 0.
        Boolean showDeleteValue = (defaultsMask & 1) != 0 ? Boolean.FALSE : showDelete;
        String backPathValue = (defaultsMask & 2) != 0 ? null : backPath;
        Long timestampValue = (defaultsMask & 4) != 0 ? null : timestamp;
        int idValue = (defaultsMask & 8) != 0 ? 0 : id;
        this.showDelete = showDeleteValue;
        this.backPath = backPathValue;
        this.timestamp = timestampValue;
        this.id = idValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof BackgroundPathEntity) && Objects.equals(this.showDelete, ((BackgroundPathEntity) obj).showDelete) && Objects.equals(this.backPath, ((BackgroundPathEntity) obj).backPath) && Objects.equals(this.timestamp, ((BackgroundPathEntity) obj).timestamp) && this.id == ((BackgroundPathEntity) obj).id;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean showDeleteValue = this.showDelete;
        int hash = (showDeleteValue != null ? showDeleteValue.hashCode() : 0) * 31;
        String backPathValue = this.backPath;
        int combinedHash = (hash + (backPathValue != null ? backPathValue.hashCode() : 0)) * 31;
        Long timestampValue = this.timestamp;
        // Folds the fields as ((h(showDelete)*31 + h(backPath))*31 + h(timestamp))*31 + id, with 0
        // for a null field; all nulls with id 5 gives 5.
        return ((combinedHash + (timestampValue != null ? timestampValue.hashCode() : 0)) * 31) + this.id;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BackgroundPathEntity(isShowDelete=");
        builder.append(this.showDelete);
        builder.append(", backPath=");
        builder.append(this.backPath);
        builder.append(", timestamp=");
        builder.append(this.timestamp);
        builder.append(", id=");
        return builder.append(this.id).append(")").toString();
    }
}
