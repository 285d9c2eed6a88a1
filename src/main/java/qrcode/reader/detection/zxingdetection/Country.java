/*
 * Maps the leading digits of a 13-digit code to the country or countries assigned that prefix, and
 * builds a display label from them. getCountryNames passes the contents to lookupCountries, which
 * parses the first two and three digits and walks a chain of range and equality tests to pick one
 * or two entries. getCountryNames then joins the labels of those entries. Each label comes from
 * getFlagLabel, which puts the entry's flag before its code only when the device font can draw
 * flags. That capability is probed once and kept in a static field shared by all entries, and
 * input with no matching prefix yields an empty string.
 */
package qrcode.reader.detection.zxingdetection;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;


public enum Country {

    /**
     * Each entry pairs a code, shown as text in labels, with a flag string made of surrogate-pair
     * escapes. The last entry, ISBN, is a marker for book prefixes rather than a country, with the
     * code "ISBN" and its own symbol.
     */
    USA("US", "\uD83C\uDDFA\uD83C\uDDF8"), CANADA("CA", "\uD83C\uDDE8\uD83C\uDDE6"), FRANCE("FR", "\uD83C\uDDEB\uD83C\uDDF7"),
    BULGARIA("BG", "\uD83C\uDDE7\uD83C\uDDEC"), SLOVENIA("SI", "\uD83C\uDDF8\uD83C\uDDEE"), CROATIA("HR", "\uD83C\uDDED\uD83C\uDDF7"),
    BOSNIA_HERZEGOVINA("BA", "\uD83C\uDDE7\uD83C\uDDE6"), GERMANY("DE", "\uD83C\uDDE9\uD83C\uDDEA"), JAPAN("JP", "\uD83C\uDDEF\uD83C\uDDF5"),
    RUSSIA("RU", "\uD83C\uDDF7\uD83C\uDDFA"), TAIWAN("TW", "\uD83C\uDDF9\uD83C\uDDFC"), ESTONIA("EW", "\uD83C\uDDEA\uD83C\uDDEA"),
    LATVIA("LV", "\uD83C\uDDF1\uD83C\uDDFB"), AZERBAIJAN("AZ", "\uD83C\uDDE6\uD83C\uDDFF"), LITHUANIA("LT", "\uD83C\uDDF1\uD83C\uDDF9"),
    UZBEKISTAN("UZ", "\uD83C\uDDFA\uD83C\uDDFF"), SRI_LANKA("LK", "\uD83C\uDDF1\uD83C\uDDF0"), PHILIPPINES("PH", "\uD83C\uDDF5\uD83C\uDDED"),
    BELARUS("BY", "\uD83C\uDDE7\uD83C\uDDFE"), UKRAINE("UA", "\uD83C\uDDFA\uD83C\uDDE6"), MOLDOVA("MD", "\uD83C\uDDF2\uD83C\uDDE9"),
    ARMENIA("AM", "\uD83C\uDDE6\uD83C\uDDF2"), GEORGIA("GE", "\uD83C\uDDEC\uD83C\uDDEA"), KAZAKHSTAN("KZ", "\uD83C\uDDF0\uD83C\uDDFF"),
    HONG_KONG("HK", "\uD83C\uDDED\uD83C\uDDF0"), GREAT_BRITAIN("GB", "\uD83C\uDDEC\uD83C\uDDE7"), GREECE("GR", "\uD83C\uDDEC\uD83C\uDDF7"),
    LEBANON("LB", "\uD83C\uDDF1\uD83C\uDDE7"), CYPRUS("CY", "\uD83C\uDDE8\uD83C\uDDFE"), MACEDONIA("MK", "\uD83C\uDDF2\uD83C\uDDF0"),
    MALTA("MT", "\uD83C\uDDF2\uD83C\uDDF9"), IRELAND("IE", "\uD83C\uDDEE\uD83C\uDDEA"), BELGIUM("BE", "\uD83C\uDDE7\uD83C\uDDEA"),
    LUXEMBOURG("LU", "\uD83C\uDDF1\uD83C\uDDFA"), PORTUGAL("PT", "\uD83C\uDDF5\uD83C\uDDF9"), ICELAND("IS", "\uD83C\uDDEE\uD83C\uDDF8"),
    DENMARK("DK", "\uD83C\uDDE9\uD83C\uDDF0"), POLAND("PL", "\uD83C\uDDF5\uD83C\uDDF1"), ROMANIA("RO", "\uD83C\uDDF7\uD83C\uDDF4"),
    HUNGARY("HU", "\uD83C\uDDED\uD83C\uDDFA"), SOUTH_AFRICA("ZA", "\uD83C\uDDFF\uD83C\uDDE6"), BAHRAIN("BH", "\uD83C\uDDE7\uD83C\uDDED"),
    MAURITIUS("MU", "\uD83C\uDDF2\uD83C\uDDFA"), MOROCCO("MA", "\uD83C\uDDF2\uD83C\uDDE6"), ALGERIA("DZ", "\uD83C\uDDE9\uD83C\uDDFF"),
    KENYA("KE", "\uD83C\uDDF0\uD83C\uDDEA"), TUNISIA("TN", "\uD83C\uDDF9\uD83C\uDDF3"), SYRIA("SY", "\uD83C\uDDF8\uD83C\uDDFE"),
    EGYPT("EG", "\uD83C\uDDEA\uD83C\uDDEC"), LIBYA("LY", "\uD83C\uDDF1\uD83C\uDDFE"), JORDAN("JO", "\uD83C\uDDEF\uD83C\uDDF4"),
    IRAN("IR", "\uD83C\uDDEE\uD83C\uDDF7"), KUWAIT("KW", "\uD83C\uDDF0\uD83C\uDDFC"), SAUDI_ARABIA("SA", "\uD83C\uDDF8\uD83C\uDDE6"),
    UNITED_ARAB_EMIRATES("AE", "\uD83C\uDDE6\uD83C\uDDEA"), FINLAND("FI", "\uD83C\uDDEB\uD83C\uDDEE"), CHINA("CN", "\uD83C\uDDE8\uD83C\uDDF3"),
    NORWAY("NO", "\uD83C\uDDF3\uD83C\uDDF4"), ISRAEL("IL", "\uD83C\uDDEE\uD83C\uDDF1"), SWEDEN("SE", "\uD83C\uDDF8\uD83C\uDDEA"),
    GUATEMALA("GT", "\uD83C\uDDEC\uD83C\uDDF9"), EL_SALVADOR("SV", "\uD83C\uDDF8\uD83C\uDDFB"), HONDURAS("HN", "\uD83C\uDDED\uD83C\uDDF3"),
    NICARAGUA("NI", "\uD83C\uDDF3\uD83C\uDDEE"), COSTA_RICA("CR", "\uD83C\uDDE8\uD83C\uDDF7"), PANAMA("PA", "\uD83C\uDDF5\uD83C\uDDE6"),
    DOMINICAN_REPUBLIC("DO", "\uD83C\uDDE9\uD83C\uDDF4"), MEXICO("MX", "\uD83C\uDDF2\uD83C\uDDFD"), VENEZUELA("VE", "\uD83C\uDDFB\uD83C\uDDEA"),
    SWITZERLAND("CH", "\uD83C\uDDE8\uD83C\uDDED"), COLOMBIA("CO", "\uD83C\uDDE8\uD83C\uDDF4"), URUGUAY("UY", "\uD83C\uDDFA\uD83C\uDDFE"),
    PERU("PE", "\uD83C\uDDF5\uD83C\uDDEA"), BOLIVIA("BO", "\uD83C\uDDE7\uD83C\uDDF4"), ARGENTINA("AR", "\uD83C\uDDE6\uD83C\uDDF7"),
    CHILE("CL", "\uD83C\uDDE8\uD83C\uDDF1"), PARAGUAY("PY", "\uD83C\uDDF5\uD83C\uDDFE"), ECUADOR("EC", "\uD83C\uDDEA\uD83C\uDDE8"),
    BRAZIL("BR", "\uD83C\uDDE7\uD83C\uDDF7"), ITALY("IT", "\uD83C\uDDEE\uD83C\uDDF9"), SPAIN("ES", "\uD83C\uDDEA\uD83C\uDDF8"),
    CUBA("CU", "\uD83C\uDDE8\uD83C\uDDFA"), SLOVAKIA("SK", "\uD83C\uDDF8\uD83C\uDDF0"), CZECH_REPUBLIC("CZ", "\uD83C\uDDE8\uD83C\uDDFF"),
    NORTH_KOREA("KP", "\uD83C\uDDF0\uD83C\uDDF5"), TURKEY("TR", "\uD83C\uDDF9\uD83C\uDDF7"), NETHERLANDS("NL", "\uD83C\uDDF3\uD83C\uDDF1"),
    SOUTH_KOREA("KR", "\uD83C\uDDF0\uD83C\uDDF7"), THAILAND("TH", "\uD83C\uDDF9\uD83C\uDDED"), SINGAPORE("SG", "\uD83C\uDDF8\uD83C\uDDEC"),
    INDIA("IN", "\uD83C\uDDEE\uD83C\uDDF3"), VIETNAM("VN", "\uD83C\uDDFB\uD83C\uDDF3"), INDONESIA("ID", "\uD83C\uDDEE\uD83C\uDDE9"),
    AUSTRIA("AT", "\uD83C\uDDE6\uD83C\uDDF9"), AUSTRALIA("AU", "\uD83C\uDDE6\uD83C\uDDFA"), NEW_ZEALAND("NZ", "\uD83C\uDDF3\uD83C\uDDFF"),
    MALAYSIA("MY", "\uD83C\uDDF2\uD83C\uDDFE"), MACAO("MO", "\uD83C\uDDF2\uD83C\uDDF4"), ISBN("ISBN", "\uD83D\uDCD6");

    /**
     * Tri-state cache of the glyph probe, where null means not yet probed. Below API level M it
     * stays null, so hasFlagGlyph skips the probe on every call and answers false.
     */
    private static Boolean supportsFlagGlyph = null;

    /**
     * Text that getFlagLabel appends after the optional flag.
     */
    private final String code;
    /**
     * Put into labels only when hasFlagGlyph reports that flags can be drawn.
     */
    private final String flag;

    Country(final String code, final String flag) {
        this.code = code;
        this.flag = flag;
    }

    /**
     * Returns the matched labels followed by ", " so the result can be prefixed to other text, or
     * "" when nothing matches. Two matches are joined with " / ". For "0012345678905",
     * lookupCountries yields USA and CANADA, giving "US / CA, " on a device without flag glyphs.
     * contents must be non-null, because lookupCountries reads its length.
     */
    public static String getCountryNames(final Context context, final String contents) {
        Country[] countries = lookupCountries(contents);
        if (countries != null && countries.length != 0) {
            String s = countries[0].getFlagLabel(context);
            // Only the first two entries are read. Every array lookupCountries builds has one or
            // two elements.
            return (countries.length == 2
                    ? new StringBuilder(s).append(" / ").append(countries[1].getFlagLabel(context)).toString()
                    : s) + ", ";
        }
        return "";
    }

    /**
     * Only 13-character input is considered, so an 8-digit code, for example, gives null. The
     * first matching branch wins. A two-digit test stands for the whole block of three-digit
     * prefixes under it, so prefix2 == 50 covers 500 through 509.
     */
    private static Country[] lookupCountries(final String digits) {
        if (digits.length() != 13) {
            return null;
        }
        // Leading zeros vanish in parsing: "0012345678905" gives prefix2 0 and prefix3 1, and the
        // first branch catches it as 0 to 13. A non-numeric prefix makes Integer.parseInt throw
        // NumberFormatException, which this method does not catch.
        final int prefix2 = Integer.parseInt(digits.substring(0, 2));
        final int prefix3 = Integer.parseInt(digits.substring(0, 3));

        // Prefixes 00 to 13 are shared by two countries. This branch and the prefix2 == 54 branch
        // are the only ones that return two entries, which getCountryNames joins with " / ".
        if (prefix2 >= 0 && prefix2 <= 13) {
            return new Country[]{Country.USA, Country.CANADA};
        } else if (prefix2 >= 30 && prefix2 <= 37) {
            return new Country[]{Country.FRANCE};
        } else if (prefix3 == 380) {
            return new Country[]{Country.BULGARIA};
        } else if (prefix3 == 383) {
            return new Country[]{Country.SLOVENIA};
        } else if (prefix3 == 385) {
            return new Country[]{Country.CROATIA};
        } else if (prefix3 == 387) {
            return new Country[]{Country.BOSNIA_HERZEGOVINA};
        } else if (prefix3 >= 400 && prefix3 <= 440) {
            return new Country[]{Country.GERMANY};
        } else if (prefix2 == 45 || prefix2 == 49) {
            return new Country[]{Country.JAPAN};
        } else if (prefix3 >= 460 && prefix3 <= 469) {
            return new Country[]{Country.RUSSIA};
        } else if (prefix3 == 471) {
            return new Country[]{Country.TAIWAN};
        } else if (prefix3 == 474) {
            return new Country[]{Country.ESTONIA};
        } else if (prefix3 == 475) {
            return new Country[]{Country.LATVIA};
        } else if (prefix3 == 476) {
            return new Country[]{Country.AZERBAIJAN};
        } else if (prefix3 == 477) {
            return new Country[]{Country.LITHUANIA};
        } else if (prefix3 == 478) {
            return new Country[]{Country.UZBEKISTAN};
        } else if (prefix3 == 479) {
            return new Country[]{Country.SRI_LANKA};
        } else if (prefix3 == 480) {
            return new Country[]{Country.PHILIPPINES};
        } else if (prefix3 == 481) {
            return new Country[]{Country.BELARUS};
        } else if (prefix3 == 482) {
            return new Country[]{Country.UKRAINE};
        } else if (prefix3 == 484) {
            return new Country[]{Country.MOLDOVA};
        } else if (prefix3 == 485) {
            return new Country[]{Country.ARMENIA};
        } else if (prefix3 == 486) {
            return new Country[]{Country.GEORGIA};
        } else if (prefix3 == 487) {
            return new Country[]{Country.KAZAKHSTAN};
        } else if (prefix3 == 489) {
            return new Country[]{Country.HONG_KONG};
        } else if (prefix2 == 50) {
            return new Country[]{Country.GREAT_BRITAIN};
        } else if (prefix3 == 520) {
            return new Country[]{Country.GREECE};
        } else if (prefix3 == 528) {
            return new Country[]{Country.LEBANON};
        } else if (prefix3 == 529) {
            return new Country[]{Country.CYPRUS};
        } else if (prefix3 == 531) {
            return new Country[]{Country.MACEDONIA};
        } else if (prefix3 == 535) {
            return new Country[]{Country.MALTA};
        } else if (prefix3 == 539) {
            return new Country[]{Country.IRELAND};
        } else if (prefix2 == 54) {
            return new Country[]{Country.BELGIUM, Country.LUXEMBOURG};
        } else if (prefix3 == 560) {
            return new Country[]{Country.PORTUGAL};
        } else if (prefix3 == 569) {
            return new Country[]{Country.ICELAND};
        } else if (prefix2 == 57) {
            return new Country[]{Country.DENMARK};
        } else if (prefix3 == 590) {
            return new Country[]{Country.POLAND};
        } else if (prefix3 == 594) {
            return new Country[]{Country.ROMANIA};
        } else if (prefix3 == 599) {
            return new Country[]{Country.HUNGARY};
        } else if (prefix3 == 600 || prefix3 == 601) {
            return new Country[]{Country.SOUTH_AFRICA};
        } else if (prefix3 == 608) {
            return new Country[]{Country.BAHRAIN};
        } else if (prefix3 == 609) {
            return new Country[]{Country.MAURITIUS};
        } else if (prefix3 == 611) {
            return new Country[]{Country.MOROCCO};
        } else if (prefix3 == 613) {
            return new Country[]{Country.ALGERIA};
        } else if (prefix3 == 616) {
            return new Country[]{Country.KENYA};
        } else if (prefix3 == 619) {
            return new Country[]{Country.TUNISIA};
        } else if (prefix3 == 621) {
            return new Country[]{Country.SYRIA};
        } else if (prefix3 == 622) {
            return new Country[]{Country.EGYPT};
        } else if (prefix3 == 624) {
            return new Country[]{Country.LIBYA};
        } else if (prefix3 == 625) {
            return new Country[]{Country.JORDAN};
        } else if (prefix3 == 626) {
            return new Country[]{Country.IRAN};
        } else if (prefix3 == 627) {
            return new Country[]{Country.KUWAIT};
        } else if (prefix3 == 628) {
            return new Country[]{Country.SAUDI_ARABIA};
        } else if (prefix3 == 629) {
            return new Country[]{Country.UNITED_ARAB_EMIRATES};
        } else if (prefix2 == 64) {
            return new Country[]{Country.FINLAND};
        } else if (prefix3 >= 690 && prefix3 <= 695) {
            return new Country[]{Country.CHINA};
        } else if (prefix2 == 70) {
            return new Country[]{Country.NORWAY};
        } else if (prefix3 == 729) {
            return new Country[]{Country.ISRAEL};
        } else if (prefix2 == 73) {
            return new Country[]{Country.SWEDEN};
        } else if (prefix3 == 740) {
            return new Country[]{Country.GUATEMALA};
        } else if (prefix3 == 741) {
            return new Country[]{Country.EL_SALVADOR};
        } else if (prefix3 == 742) {
            return new Country[]{Country.HONDURAS};
        } else if (prefix3 == 743) {
            return new Country[]{Country.NICARAGUA};
        } else if (prefix3 == 744) {
            return new Country[]{Country.COSTA_RICA};
        } else if (prefix3 == 745) {
            return new Country[]{Country.PANAMA};
        } else if (prefix3 == 746) {
            return new Country[]{Country.DOMINICAN_REPUBLIC};
        } else if (prefix3 == 750) {
            return new Country[]{Country.MEXICO};
        } else if (prefix3 == 759) {
            return new Country[]{Country.VENEZUELA};
        } else if (prefix2 == 76) {
            return new Country[]{Country.SWITZERLAND};
        } else if (prefix3 == 770) {
            return new Country[]{Country.COLOMBIA};
        } else if (prefix3 == 773) {
            return new Country[]{Country.URUGUAY};
        } else if (prefix3 == 775) {
            return new Country[]{Country.PERU};
        } else if (prefix3 == 777) {
            return new Country[]{Country.BOLIVIA};
        } else if (prefix3 == 779) {
            return new Country[]{Country.ARGENTINA};
        } else if (prefix3 == 780) {
            return new Country[]{Country.CHILE};
        } else if (prefix3 == 784) {
            return new Country[]{Country.PARAGUAY};
        } else if (prefix3 == 786) {
            return new Country[]{Country.ECUADOR};
        } else if (prefix3 >= 789 && prefix3 <= 790) {
            return new Country[]{Country.BRAZIL};
        } else if (prefix2 >= 80 && prefix2 <= 83) {
            return new Country[]{Country.ITALY};
        } else if (prefix2 == 84) {
            return new Country[]{Country.SPAIN};
        } else if (prefix3 == 850) {
            return new Country[]{Country.CUBA};
        } else if (prefix3 == 858) {
            return new Country[]{Country.SLOVAKIA};
        } else if (prefix3 == 859) {
            return new Country[]{Country.CZECH_REPUBLIC};
        } else if (prefix3 == 867) {
            return new Country[]{Country.NORTH_KOREA};
        } else if (prefix3 == 869) {
            return new Country[]{Country.TURKEY};
        } else if (prefix2 == 87) {
            return new Country[]{Country.NETHERLANDS};
        } else if (prefix3 == 880) {
            return new Country[]{Country.SOUTH_KOREA};
        } else if (prefix3 == 885) {
            return new Country[]{Country.THAILAND};
        } else if (prefix3 == 888) {
            return new Country[]{Country.SINGAPORE};
        } else if (prefix3 == 890) {
            return new Country[]{Country.INDIA};
        } else if (prefix3 == 893) {
            return new Country[]{Country.VIETNAM};
        } else if (prefix3 == 899) {
            return new Country[]{Country.INDONESIA};
        } else if (prefix2 >= 90 && prefix2 <= 91) {
            return new Country[]{Country.AUSTRIA};
        } else if (prefix2 == 93) {
            return new Country[]{Country.AUSTRALIA};
        } else if (prefix2 == 94) {
            return new Country[]{Country.NEW_ZEALAND};
        } else if (prefix3 == 955) {
            return new Country[]{Country.MALAYSIA};
        } else if (prefix3 == 958) {
            return new Country[]{Country.MACAO};
        } else if (prefix3 == 978 || prefix3 == 979) {
            return new Country[]{Country.ISBN};
        }

        // Gaps between the tested prefixes, such as 140 to 299 or 384, end here with null.
        // getCountryNames turns that null into "".
        return null;
    }

    /** saved as static value. check it only once */
    private static boolean hasFlagGlyph() {
        if (supportsFlagGlyph == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            supportsFlagGlyph = new Paint().hasGlyph("\uD83C\uDDFA\uD83C\uDDF8");
        }
        // Null-safe unboxing: an unprobed cache counts as no support.
        return supportsFlagGlyph != null && supportsFlagGlyph;
    }

    /**
     * Flag support is decided once for all entries through the shared probe. An entry's flag is
     * therefore prepended whenever the probe succeeded, whether or not the font has a glyph for
     * that particular flag.
     */
    public String getFlagLabel(final Context context) {
        // The label is the flag followed by two spaces, or an empty string when flags cannot be
        // drawn, and then the country code.
        return new StringBuilder().append(hasFlagGlyph() ? new StringBuilder().append(flag).append("  ").toString() : "").append(code).toString();
    }
}
