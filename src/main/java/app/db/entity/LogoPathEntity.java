/*
 * Room row for logo_table with the same shape as the background row: a stored logo path, a
 * delete-toggle flag and a timestamp, plus a drawable that is not persisted. Equality, hashing and
 * toString cover only the four stored fields.
 */
package app.db.entity;

import android.graphics.drawable.Drawable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;


@Entity(tableName = "logo_table")
public final class LogoPathEntity {
    /**
     * An id of 0 lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true) public final int id;
    @ColumnInfo(name = "isShowDelete") public Boolean showDelete;
    /**
     * Not final, unlike id, so the path can be reassigned after construction.
     */
    @ColumnInfo(name = "logoPath") public String logoPath;
    @ColumnInfo(name = "timestamp") public Long timestamp;

    @Ignore
    public Drawable drawable;

    public LogoPathEntity() {
        // All four mask bits are set, so showDelete becomes FALSE and the rest become null, null
        // and 0.
        this(null, null, null, 0, 15);
    }

    public LogoPathEntity(Boolean showDelete, String logoPath, Long timestamp, int id) {
        this.showDelete = showDelete;
        this.logoPath = logoPath;
        this.timestamp = timestamp;
        this.id = id;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public LogoPathEntity(Boolean showDelete, String logoPath, Long timestamp, int id, int defaultsMask) {
        // Bits 1, 2, 4 and 8 select showDelete, logoPath, timestamp and id in that order; higher
        // bits have no effect.
        Boolean showDeleteValue = (defaultsMask & 1) != 0 ? Boolean.FALSE : showDelete;
        String logoPathValue = (defaultsMask & 2) != 0 ? null : logoPath;
        Long timestampValue = (defaultsMask & 4) != 0 ? null : timestamp;
        int idValue = (defaultsMask & 8) != 0 ? 0 : id;
        this.showDelete = showDeleteValue;
        this.logoPath = logoPathValue;
        this.timestamp = timestampValue;
        this.id = idValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Two rows that differ only in drawable compare equal.
            return (obj instanceof LogoPathEntity) && Objects.equals(this.showDelete, ((LogoPathEntity) obj).showDelete) && Objects.equals(this.logoPath, ((LogoPathEntity) obj).logoPath) && Objects.equals(this.timestamp, ((LogoPathEntity) obj).timestamp) && this.id == ((LogoPathEntity) obj).id;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean showDeleteValue = this.showDelete;
        int hash = (showDeleteValue != null ? showDeleteValue.hashCode() : 0) * 31;
        String logoPathValue = this.logoPath;
        int combinedHash = (hash + (logoPathValue != null ? logoPathValue.hashCode() : 0)) * 31;
        Long timestampValue = this.timestamp;
        // Uses the same fields as equals, and a null field adds 0, so equal rows always hash
        // alike.
        return ((combinedHash + (timestampValue != null ? timestampValue.hashCode() : 0)) * 31) + this.id;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LogoPathEntity(isShowDelete=");
        builder.append(this.showDelete);
        builder.append(", logoPath=");
        builder.append(this.logoPath);
        builder.append(", timestamp=");
        builder.append(this.timestamp);
        builder.append(", id=");
        return builder.append(this.id).append(")").toString();
    }
}
