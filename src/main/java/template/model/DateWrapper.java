/*
 * Holds a Date that cannot be null, together with an int dateType. getAsDate and toString both
 * read the stored Date.
 */
package template.model;

import java.util.Date;

/**
 * Wraps a {@link Date} as a {@link DateModel}.
 *
 */
public class DateWrapper implements DateModel {
    public final Date date;
    public final int dateType;

    public DateWrapper(Date date, int dateType) {
        // Rejecting null here keeps getAsDate and toString from handing out or dereferencing null.
        if (date == null) {
            throw new IllegalArgumentException("date == null");
        }
        this.date = date;
        this.dateType = dateType;
    }

    @Override
    public Date getAsDate() {
        return date;
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
