package io.github.fenterix;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int xposed_scope = 0x7f010000;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_navigation = 0x7f020000;
    }

    public static final class xml {
        private xml() {}

        public static int data_extraction_rules = 0x7f030000;
    }
}
