/*
 * Builds a default-locale currency formatter set to a given currency code.
 */
package utils;

import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyHelper {

    public NumberFormat getCurrencyFormat(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // An unknown or null code throws, is logged, and leaves the locale's own currency in
        // place.
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (RuntimeException e) {
            AppLogger.log("CurrencyHelper", "no currency " + currencyCode);
        }
        return format;
    }
}
