/*
 * Lets through only input that keeps the text an unsigned decimal with at most digitsAfterZero
 * decimals. DigitsKeyListener strips other characters first. Each remaining character is then kept
 * only if the text it would produce stays within the limit.
 */
package com.alrelix.enquest.Utils;

import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Input filter for amounts: only digits and one decimal point are kept (so grouping separators
 * of a formatted number such as "1,234.5" are dropped), and no more than digitsAfterZero digits
 * may follow the decimal point. Characters that would exceed that limit are left out.
 */
public class MoneyValueFilter extends DigitsKeyListener {

    private final int digitsAfterZero;

    public MoneyValueFilter(int digitsAfterZero) {
        // No sign is allowed; a decimal point is.
        super(false, true);
        this.digitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A non-null result means the base class changed the input, so the loop works on that
        // output instead.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();

        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Decimals are counted over the whole resulting text. With a limit of 2 and "45" typed
            // after "12.3", '4' gives "12.34" and is kept, while '5' gives "12.345" and is
            // dropped, so only "4" is inserted.
            if (decimalsOf(before + kept + c + after) <= digitsAfterZero) {
                kept.append(c);
            }
        }

        if (out == null && kept.length() == end - start) {
            // nothing was removed: accept the input as it is
            return null;
        }
        return kept.toString();
    }

    private static int decimalsOf(String text) {
        int point = text.indexOf('.');
        return point < 0 ? 0 : text.length() - point - 1;
    }
}
