package com.bravavel.SweetsReligion;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alche_adarea=0x7f020000;
        public static final int alche_adarea_rect=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int twitter_callback_url=0x7f030003;
        public static final int twitter_consumer_key=0x7f030001;
        public static final int twitter_consumer_secret=0x7f030002;
    }
}
