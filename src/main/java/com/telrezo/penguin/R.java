package com.telrezo.penguin;

public final class R {
    public static final class attr {
        public static final int tw__twitter_logo = 2130771968;
    }
    public static final class color {
        public static final int tw__composer_black = 2131099648;
        public static final int tw__composer_blue = 2131099649;
        public static final int tw__composer_blue_text = 2131099650;
        public static final int tw__composer_deep_gray = 2131099651;
        public static final int tw__composer_light_gray = 2131099652;
        public static final int tw__composer_red = 2131099653;
        public static final int tw__composer_white = 2131099654;
    }
    public static final class dimen {
        public static final int tw__composer_avatar_size = 2131165184;
        public static final int tw__composer_char_count_height = 2131165185;
        public static final int tw__composer_close_size = 2131165186;
        public static final int tw__composer_divider_height = 2131165187;
        public static final int tw__composer_font_size_small = 2131165188;
        public static final int tw__composer_logo_height = 2131165189;
        public static final int tw__composer_logo_width = 2131165190;
        public static final int tw__composer_spacing_large = 2131165191;
        public static final int tw__composer_spacing_medium = 2131165192;
        public static final int tw__composer_spacing_small = 2131165193;
        public static final int tw__composer_tweet_btn_height = 2131165194;
        public static final int tw__composer_tweet_btn_radius = 2131165195;
    }
    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int app_icon_adaptive_background = 2130837506;
        public static final int app_icon_adaptive_foreground = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int notification_icon = 2130837509;
        public static final int tw__btn_composer_tweet = 2130837510;
        public static final int tw__composer_close = 2130837511;
        public static final int tw__composer_logo_blue = 2130837512;
        public static final int tw__composer_logo_white = 2130837513;
        public static final int unity_static_splash = 2130837514;
    }
    public static final class id {
        public static final int tw__author_avatar = 2131230724;
        public static final int tw__char_count = 2131230731;
        public static final int tw__composer_close = 2131230722;
        public static final int tw__composer_header = 2131230721;
        public static final int tw__composer_profile_divider = 2131230725;
        public static final int tw__composer_scroll_view = 2131230726;
        public static final int tw__composer_toolbar = 2131230730;
        public static final int tw__composer_toolbar_divider = 2131230729;
        public static final int tw__composer_view = 2131230720;
        public static final int tw__edit_tweet = 2131230727;
        public static final int tw__image_view = 2131230728;
        public static final int tw__post_tweet = 2131230732;
        public static final int tw__twitter_logo = 2131230723;
    }
    public static final class layout {
        public static final int tw__activity_composer = 2130903040;
        public static final int tw__composer_view = 2130903041;
    }
    public static final class string {
        public static final int app_name = 2130968576;
        public static final int fcm_fallback_notification_channel_label = 2130968577;
        public static final int jackpot_default_notification_channel_id = 2130968578;
        public static final int tw__composer_hint = 2130968579;
        public static final int tw__max_tweet_chars = 2130968580;
        public static final int tw__post_tweet = 2130968581;
    }
    public static final class style {
        public static final int ComposerDark = 2131034112;
        public static final int ComposerLight = 2131034113;
        public static final int tw__ComposerAvatar = 2131034114;
        public static final int tw__ComposerCharCount = 2131034115;
        public static final int tw__ComposerCharCountOverflow = 2131034116;
        public static final int tw__ComposerClose = 2131034117;
        public static final int tw__ComposerDivider = 2131034118;
        public static final int tw__ComposerToolbar = 2131034119;
        public static final int tw__ComposerTweetButton = 2131034120;
        public static final int tw__EditTweet = 2131034121;
        public static final int UnityThemeSelector = 2131034122;
    }
}
