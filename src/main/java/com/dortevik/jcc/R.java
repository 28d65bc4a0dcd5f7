package com.dortevik.jcc;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int ooma_csl = 2131755011;

        private raw() {
        }
    }
}
