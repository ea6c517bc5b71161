package com.torvotia.currencyedittext;

public final class R {
    public static final class attr {
        public static final int allow_negative_values = 0x7f04002b;
        public static final int decimal_digits = 0x7f040108;
    }

    public static final class string {
        public static final int app_name = 0x7f10004d;
    }

    public static final class styleable {
        public static final int[] CurrencyEditText = {0x7f04002b, 0x7f040108};
        public static final int CurrencyEditText_allow_negative_values = 0;
        public static final int CurrencyEditText_decimal_digits = 1;
    }
}
