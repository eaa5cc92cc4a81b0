package androidx.core;

public final class R {
	private R() {
	}

	/**
	 *
	 * This class contains texts / msg
	 */
	public static final class string {
		public static final int status_bar_notification_info_overflow = 2131427460;

		private string() {
		}

	}

	/**
	 *
	 * contains struct which describes how the styleable resources will be
	 * mapped to the user interface elements
	 */
	public static final class styleable {
		public static final int[] ColorStateListItem = new int[] { 0x010101a5, 0x0101031f, 0x7f02002a };
		public static final int ColorStateListItem_android_color = 0;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_alpha = 2;
		public static final int[] FontFamily = new int[] { 0x7f020093, 0x7f020094, 0x7f020095, 0x7f020096, 0x7f020097, 0x7f020098 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = new int[] { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f020091, 0x7f020099, 0x7f02009a, 0x7f02009b, 0x7f020124 };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int[] GradientColor = new int[] { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_type = 2;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int[] GradientColorItem = new int[] { 0x010101a5, 0x01010514 };
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;

		private styleable() {
		}

	}

	/**
	 *
	 * This class contains the layouts
	 */
	public static final class layout {
		public static final int notification_action = 2131296308;
		public static final int notification_action_tombstone = 2131296309;
		public static final int notification_template_custom_big = 2131296316;
		public static final int notification_template_icon_group = 2131296317;
		public static final int notification_template_part_chronometer = 2131296321;
		public static final int notification_template_part_time = 2131296322;

		private layout() {
		}

	}

	/**
	 *
	 * This class contains all the integers
	 */
	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 2131230725;

		private integer() {
		}

	}

	/**
	 *
	 * This class contains the ids
	 */
	public static final class id {
		public static final int action_container = 2131165256;
		public static final int action_divider = 2131165258;
		public static final int action_image = 2131165259;
		public static final int action_text = 2131165265;
		public static final int actions = 2131165266;
		public static final int async = 2131165274;
		public static final int blocking = 2131165278;
		public static final int chronometer = 2131165294;
		public static final int forever = 2131165343;
		public static final int icon = 2131165350;
		public static final int icon_group = 2131165351;
		public static final int info = 2131165362;
		public static final int italic = 2131165364;
		public static final int line1 = 2131165375;
		public static final int line3 = 2131165376;
		public static final int normal = 2131165403;
		public static final int notification_background = 2131165404;
		public static final int notification_main_column = 2131165405;
		public static final int notification_main_column_container = 2131165406;
		public static final int right_icon = 2131165417;
		public static final int right_side = 2131165418;
		public static final int tag_transition_group = 2131165464;
		public static final int tag_unhandled_key_event_manager = 2131165465;
		public static final int tag_unhandled_key_listeners = 2131165466;
		public static final int text = 2131165467;
		public static final int text2 = 2131165468;
		public static final int time = 2131165473;
		public static final int title = 2131165474;

		private id() {
		}

	}

	/**
	 *
	 * This class contains the drawable properties.
	 */
	public static final class drawable {
		public static final int notification_action_background = 2131099821;
		public static final int notification_bg = 2131099822;
		public static final int notification_bg_low = 2131099823;
		public static final int notification_bg_low_normal = 2131099824;
		public static final int notification_bg_low_pressed = 2131099825;
		public static final int notification_bg_normal = 2131099826;
		public static final int notification_bg_normal_pressed = 2131099827;
		public static final int notification_icon_background = 2131099828;
		public static final int notification_template_icon_bg = 2131099829;
		public static final int notification_template_icon_low_bg = 2131099830;
		public static final int notification_tile_bg = 2131099831;
		public static final int notify_panel_notification_icon_bg = 2131099832;

		private drawable() {
		}

	}

	/**
	 *
	 * This class contains all the dimens
	 */
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131034208;
		public static final int compat_button_inset_vertical_material = 2131034209;
		public static final int compat_button_padding_horizontal_material = 2131034210;
		public static final int compat_button_padding_vertical_material = 2131034211;
		public static final int compat_control_corner_material = 2131034212;
		public static final int compat_notification_large_icon_max_height = 2131034213;
		public static final int compat_notification_large_icon_max_width = 2131034214;
		public static final int notification_action_icon_size = 2131034224;
		public static final int notification_action_text_size = 2131034225;
		public static final int notification_big_circle_margin = 2131034226;
		public static final int notification_content_margin_start = 2131034227;
		public static final int notification_large_icon_height = 2131034228;
		public static final int notification_large_icon_width = 2131034229;
		public static final int notification_main_column_padding_top = 2131034230;
		public static final int notification_media_narrow_margin = 2131034231;
		public static final int notification_right_icon_size = 2131034232;
		public static final int notification_right_side_padding_top = 2131034233;
		public static final int notification_small_icon_background_padding = 2131034234;
		public static final int notification_small_icon_size_as_large = 2131034235;
		public static final int notification_subtext_size = 2131034236;
		public static final int notification_top_pad = 2131034237;
		public static final int notification_top_pad_large_text = 2131034238;

		private dimen() {
		}

	}

	/**
	 *
	 * This class contains the color properties.
	 */
	public static final class color {
		public static final int notification_action_color_filter = 2130968672;
		public static final int notification_icon_bg_color = 2130968673;
		public static final int ripple_material_light = 2130968684;
		public static final int secondary_text_default_material_light = 2130968686;

		private color() {
		}

	}

	public static final class attr {
		public static final int alpha = 2130837546;
		public static final int font = 2130837649;
		public static final int fontProviderAuthority = 2130837651;
		public static final int fontProviderCerts = 2130837652;
		public static final int fontProviderFetchStrategy = 2130837653;
		public static final int fontProviderFetchTimeout = 2130837654;
		public static final int fontProviderPackage = 2130837655;
		public static final int fontProviderQuery = 2130837656;
		public static final int fontStyle = 2130837657;
		public static final int fontVariationSettings = 2130837658;
		public static final int fontWeight = 2130837659;
		public static final int ttcIndex = 2130837796;

		private attr() {
		}

	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131493105;
		public static final int TextAppearance_Compat_Notification_Info = 2131493106;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131493108;
		public static final int TextAppearance_Compat_Notification_Time = 2131493111;
		public static final int TextAppearance_Compat_Notification_Title = 2131493113;
		public static final int Widget_Compat_NotificationActionContainer = 2131493221;
		public static final int Widget_Compat_NotificationActionText = 2131493222;

		private style() {
		}

	}
}
