package app.ui;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** The month names of the device's locale, the fallback where the app's i18n bundle has none. */
public class MonthNames {

    /** The full name of a month (0-based), or "" outside 0..11. */
    public static String getMonthName(int month) {
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
        return month >= 0 && month < 12 ? names[month] : "";
    }
}
