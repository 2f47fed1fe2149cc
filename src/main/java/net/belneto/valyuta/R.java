package net.belneto.valyuta;

public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static int el_slide_in_frag = 2130837532;

		public static int el_slide_out_frag = 2130837533;

		public static int slide_up = 2130837550;
	}
	public static final class dimen {
		private dimen() {}

		public static int activity_horizontal_margin = 2131099729;

		public static int activity_vertical_margin = 2131099730;
	}
	public static final class drawable {
		private drawable() {}

		public static int custom_btn_radio_holo_light = 2131165332;

		public static int custom_seekbar = 2131165333;

		public static int custom_seekbar_thumb = 2131165334;

		public static int el_adap_leftmenu_bground = 2131165340;

		public static int el_adap_quotes_spread_line_bground = 2131165341;

		public static int el_converter_row_bground_default = 2131165342;

		public static int el_converter_row_bground_main = 2131165343;

		public static int el_drawable_currencies_row_background = 2131165344;

		public static int el_drawable_left_menu_background = 2131165345;

		public static int el_drawable_left_menu_button_background = 2131165346;

		public static int el_frag_keyboard_button = 2131165347;

		public static int el_frag_keyboard_button_default = 2131165348;

		public static int el_frag_settings_button = 2131165349;

		public static int el_frag_settings_switch_bottom_border = 2131165350;

		public static int el_quotes_row_bground = 2131165351;

		public static int ic_launcher = 2131165364;

		public static int ic_launcher_back = 2131165365;

		public static int ic_status = 2131165374;

		public static int belneto_banner_az = 2131165376;

		public static int belneto_banner_en = 2131165377;

		public static int belneto_banner_ru = 2131165378;

		public static int belneto_banner_tr = 2131165379;

		public static int belneto_logo = 2131165380;

		public static int belneto_new_logo = 2131165381;

		public static int png_backspace_pic = 2131165454;

		public static int png_backspace_pic__fw = 2131165455;

		public static int png_backspace_pic_fw = 2131165456;

		public static int png_btn_rating_star_on_normal_holo_light = 2131165457;

		public static int png_btn_star_on_normal_holo_dark = 2131165458;

		public static int png_custom_radio_btn_radio_off_disabled_focused_holo_light = 2131165459;

		public static int png_custom_radio_btn_radio_off_disabled_holo_light = 2131165460;

		public static int png_custom_radio_btn_radio_off_focused_holo_light = 2131165461;

		public static int png_custom_radio_btn_radio_off_holo_light = 2131165462;

		public static int png_custom_radio_btn_radio_off_pressed_holo_light = 2131165463;

		public static int png_custom_radio_btn_radio_on_disabled_focused_holo_light = 2131165464;

		public static int png_custom_radio_btn_radio_on_disabled_holo_light = 2131165465;

		public static int png_custom_radio_btn_radio_on_focused_holo_light = 2131165466;

		public static int png_custom_radio_btn_radio_on_holo_light = 2131165467;

		public static int png_custom_radio_btn_radio_on_pressed_holo_light = 2131165468;

		public static int png_custom_scrubber_control_disabled_holo = 2131165469;

		public static int png_custom_scrubber_control_focused_holo = 2131165470;

		public static int png_custom_scrubber_control_normal_holo = 2131165471;

		public static int png_custom_scrubber_control_pressed_holo = 2131165472;

		public static int png_custom_scrubber_primary_holo = 2131165473;

		public static int png_custom_scrubber_secondary_holo = 2131165474;

		public static int png_custom_scrubber_track_holo_light = 2131165475;

		public static int png_custom_switch_bg_disabled_holo_light = 2131165476;

		public static int png_custom_switch_bg_focused_holo_light = 2131165477;

		public static int png_custom_switch_bg_holo_light = 2131165478;

		public static int png_custom_switch_inner_holo_light = 2131165479;

		public static int png_custom_switch_thumb_activated_holo_light = 2131165480;

		public static int png_custom_switch_thumb_disabled_holo_light = 2131165481;

		public static int png_custom_switch_thumb_holo_light = 2131165482;

		public static int png_custom_switch_thumb_pressed_holo_light = 2131165483;

		public static int png_custom_switch_track_holo_light = 2131165484;

		public static int png_fastscroll_thumb_custom_currencies_holo = 2131165485;

		public static int png_fastscroll_thumb_pressed_holo = 2131165486;

		public static int png_ic_action_refresh = 2131165487;

		public static int png_ic_cab_done_holo_dark = 2131165488;

		public static int png_ic_checkmark_holo_light = 2131165489;

		public static int png_ic_drawer = 2131165490;

		public static int png_left_menu_converter = 2131165491;

		public static int png_left_menu_quotes = 2131165492;

		public static int png_left_menu_settings = 2131165493;

		public static int png_list_view_select_pic = 2131165494;

		public static int png_spread_line = 2131165495;

		public static int rounded_button = 2131165496;

		public static int spreeeeed_03 = 2131165497;
	}
	public static final class id {
		private id() {}

		public static int adsBtn = 2131230790;

		public static int button1 = 2131230811;

		public static int button10 = 2131230812;

		public static int button11 = 2131230813;

		public static int button12 = 2131230814;

		public static int button2 = 2131230815;

		public static int button3 = 2131230816;

		public static int button4 = 2131230817;

		public static int button5 = 2131230818;

		public static int button6 = 2131230819;

		public static int button7 = 2131230820;

		public static int button8 = 2131230821;

		public static int button9 = 2131230822;

		public static int el_act_main_bground_alpha = 2131230886;

		public static int el_act_main_bground_image = 2131230887;

		public static int el_act_main_id_content = 2131230888;

		public static int el_act_main_id_content_fragment = 2131230889;

		public static int el_act_main_id_content_keyboard = 2131230890;

		public static int el_act_main_id_drawer_layout = 2131230891;

		public static int el_act_main_id_header = 2131230892;

		public static int el_act_main_id_left_fragment = 2131230893;

		public static int el_adap_converter_amount = 2131230894;

		public static int el_adap_converter_code = 2131230895;

		public static int el_adap_converter_content_area = 2131230896;

		public static int el_adap_converter_date = 2131230897;

		public static int el_adap_converter_name = 2131230898;

		public static int el_adap_converter_rate = 2131230899;

		public static int el_adap_converter_source = 2131230900;

		public static int el_adap_converter_star = 2131230901;

		public static int el_adap_currencies_id_checkimage = 2131230902;

		public static int el_adap_currencies_id_code = 2131230903;

		public static int el_adap_currencies_id_name = 2131230904;

		public static int el_adap_leftmenu_id_image = 2131230905;

		public static int el_adap_leftmenu_id_text = 2131230906;

		public static int el_adap_qlist_id_checkimage = 2131230907;

		public static int el_adap_qlist_id_code = 2131230908;

		public static int el_adap_qlist_id_name = 2131230909;

		public static int el_adap_quotes_id_ask = 2131230910;

		public static int el_adap_quotes_id_bid = 2131230911;

		public static int el_adap_quotes_id_date = 2131230912;

		public static int el_adap_quotes_id_quote = 2131230913;

		public static int el_adap_quotes_id_spread = 2131230914;

		public static int el_adap_quotes_id_spread_line_image = 2131230915;

		public static int el_adap_quotes_id_spread_text = 2131230916;

		public static int el_frag_converter_id = 2131230917;

		public static int el_frag_converter_id_listview = 2131230918;

		public static int el_frag_currencies_id_listview = 2131230919;

		public static int el_frag_dialog_language_id_radiobutton1 = 2131230920;

		public static int el_frag_dialog_language_id_radiobutton2 = 2131230921;

		public static int el_frag_dialog_language_id_radiobutton3 = 2131230922;

		public static int el_frag_dialog_language_id_radiobutton4 = 2131230923;

		public static int el_frag_dialog_language_id_radiogroup = 2131230924;

		public static int el_frag_left_menu_id_listview = 2131230925;

		public static int el_frag_qlist_id_listview = 2131230926;

		public static int el_frag_quotes_id_listview = 2131230927;

		public static int el_frag_settings_id_language = 2131230928;

		public static int el_frag_settings_id_seekbar = 2131230929;

		public static int el_frag_settings_id_seekbar_text = 2131230930;

		public static int el_frag_settings_id_switch0 = 2131230931;

		public static int el_frag_settings_id_switch1 = 2131230932;

		public static int el_frag_settings_id_switch2 = 2131230933;

		public static int el_menu_currencies_id_search = 2131230934;

		public static int fragment = 2131230959;

		public static int progressBar2 = 2131231107;
	}
	public static final class layout {
		private layout() {}

		public static int el_act_currencies = 2131427372;

		public static int el_act_main = 2131427373;

		public static int el_act_qlist = 2131427374;

		public static int el_adap_converter = 2131427375;

		public static int el_adap_currencies = 2131427376;

		public static int el_adap_leftmenu = 2131427377;

		public static int el_adap_qlist = 2131427378;

		public static int el_adap_quotes = 2131427379;

		public static int el_frag_converter = 2131427380;

		public static int el_frag_currencies = 2131427381;

		public static int el_frag_dialog_language = 2131427382;

		public static int el_frag_keyboard = 2131427383;

		public static int el_frag_leftmenu = 2131427384;

		public static int el_frag_qlist = 2131427385;

		public static int el_frag_quotes = 2131427386;

		public static int el_frag_settings = 2131427387;

		public static int el_progress_sync = 2131427388;
	}

	public static final class menu {
		private menu() {}

		public static int el_menu_currencies = 2131558400;
	}

	public static final class string {
		private string() {}

		public static int action_settings = 2131755035;

		public static int app_name = 2131755037;

		public static int com_google_firebase_crashlytics_mapping_file_id = 2131755056;

		public static int el_adap_spread_line = 2131755075;

		public static int gcm_defaultSenderId = 2131755081;

		public static int google_api_key = 2131755082;

		public static int google_app_id = 2131755083;

		public static int google_crash_reporting_api_key = 2131755084;

		public static int google_storage_bucket = 2131755085;

		public static int hello_blank_fragment = 2131755086;

		public static int hello_world = 2131755087;

		public static int more_info = 2131755129;

		public static int project_id = 2131755197;

		public static int valyuta_ads_string = 2131755205;
	}

	public static final class style {
		private style() {}

		public static int AppTheme = 2131820555;

		public static int el_style_frag_keyboard_button = 2131821671;

		public static int el_style_left_menu_button = 2131821672;
	}
}
