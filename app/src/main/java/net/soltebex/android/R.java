package net.soltebex.android;

public final class R {

    public static final class anim {
        public static final int disappear = 2130968576;
        public static final int grow_from_bottom = 2130968577;
        public static final int grow_from_bottomleft_to_topright = 2130968578;
        public static final int grow_from_bottomright_to_topleft = 2130968579;
        public static final int grow_from_top = 2130968580;
        public static final int grow_from_topleft_to_bottomright = 2130968581;
        public static final int grow_from_topright_to_bottomleft = 2130968582;
        public static final int pump_bottom = 2130968583;
        public static final int pump_top = 2130968584;
        public static final int shrink_from_bottom = 2130968585;
        public static final int shrink_from_bottomleft_to_topright = 2130968586;
        public static final int shrink_from_bottomright_to_topleft = 2130968587;
        public static final int shrink_from_top = 2130968588;
        public static final int shrink_from_topleft_to_bottomright = 2130968589;
        public static final int shrink_from_topright_to_bottomleft = 2130968590;
    }

    public static final class array {
        public static final int allowed_https_hosts = 2131296256;
        public static final int allowed_web_js_server = 2131296257;
    }

    public static final class attr {
        public static final int actionbarCompatIcon = 2130772000;
        public static final int actionbarCompatItemHomeStyle = 2130772004;
        public static final int actionbarCompatItemStyle = 2130772003;
        public static final int actionbarCompatSubtitleStyle = 2130772002;
        public static final int actionbarCompatTitleStyle = 2130772001;
        public static final int cameraBearing = 2130771969;
        public static final int cameraTargetLat = 2130771970;
        public static final int cameraTargetLng = 2130771971;
        public static final int cameraTilt = 2130771972;
        public static final int cameraZoom = 2130771973;
        public static final int compass_arrow_drawable = 2130771999;
        public static final int compass_background_drawable = 2130771998;
        public static final int indexBarActiveCurrentSectionTextColor = 2130771992;
        public static final int indexBarActiveTextColor = 2130771990;
        public static final int indexBarBackgroundColor = 2130771987;
        public static final int indexBarCurrentSectionTextColor = 2130771991;
        public static final int indexBarPadding = 2130771997;
        public static final int indexBarPreviewBackgroundColor = 2130771993;
        public static final int indexBarPreviewTextColor = 2130771994;
        public static final int indexBarPreviewTextSize = 2130771995;
        public static final int indexBarTextColor = 2130771989;
        public static final int indexBarTextSize = 2130771988;
        public static final int indexBarWidth = 2130771996;
        public static final int indexableListViewStyle = 2130771986;
        public static final int mapType = 2130771968;
        public static final int multipleSpinnerStyle = 2130771982;
        public static final int multipleselection = 2130771985;
        public static final int noselection = 2130771984;
        public static final int prompt = 2130771983;
        public static final int uiCompass = 2130771974;
        public static final int uiRotateGestures = 2130771975;
        public static final int uiScrollGestures = 2130771976;
        public static final int uiTiltGestures = 2130771977;
        public static final int uiZoomControls = 2130771978;
        public static final int uiZoomGestures = 2130771979;
        public static final int useViewLifecycle = 2130771980;
        public static final int zOrderOnTop = 2130771981;
    }

    public static final class bool {
        public static final int config_auth_forceatstartup = 2131230721;
        public static final int windowNoTitle = 2131230720;
    }

    public static final class color {
        public static final int actionbar_background_color = 2131099678;
        public static final int actionbar_title_color = 2131099677;
        public static final int bg_tabview = 2131099659;
        public static final int bg_toolbar = 2131099658;
        public static final int common_action_bar_splitter = 2131099657;
        public static final int common_signin_btn_dark_text_default = 2131099648;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099649;
        public static final int common_signin_btn_default_background = 2131099656;
        public static final int common_signin_btn_light_text_default = 2131099652;
        public static final int common_signin_btn_light_text_disabled = 2131099654;
        public static final int common_signin_btn_light_text_focused = 2131099655;
        public static final int common_signin_btn_light_text_pressed = 2131099653;
        public static final int common_signin_btn_text_dark = 2131099690;
        public static final int common_signin_btn_text_light = 2131099691;
        public static final int compassCircle = 2131099672;
        public static final int direction_text = 2131099675;
        public static final int error_text = 2131099662;
        public static final int font = 2131099661;
        public static final int links = 2131099663;
        public static final int northPointer = 2131099673;
        public static final int selection = 2131099676;
        public static final int southPointer = 2131099674;
        public static final int tab_bg_fifth = 2131099669;
        public static final int tab_bg_first = 2131099665;
        public static final int tab_bg_fourth = 2131099668;
        public static final int tab_bg_second = 2131099666;
        public static final int tab_bg_sixth = 2131099670;
        public static final int tab_bg_third = 2131099667;
        public static final int tab_fg = 2131099671;
        public static final int tabs_bg = 2131099664;
        public static final int transparent = 2131099660;
    }

    public static final class dimen {
        public static final int actionbar_button_padding = 2131427332;
        public static final int actionbar_button_width = 2131427331;
        public static final int actionbar_compat_button_home_width = 2131427330;
        public static final int actionbar_compat_button_width = 2131427329;
        public static final int actionbar_compat_height = 2131427328;
    }

    public static final class drawable {
        public static final int actionbar_compat_item = 2130837504;
        public static final int actionbar_compat_item_focused = 2130837505;
        public static final int actionbar_compat_item_pressed = 2130837506;
        public static final int actionbar_shadow = 2130837507;
        public static final int btn_check_buttonless_on = 2130837513;
        public static final int button_home = 2130837516;
        public static final int button_home_normal = 2130837517;
        public static final int button_home_pressed = 2130837518;
        public static final int common_signin_btn_icon_dark = 2130837519;
        public static final int common_signin_btn_icon_disabled_dark = 2130837520;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837521;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837522;
        public static final int common_signin_btn_icon_disabled_light = 2130837523;
        public static final int common_signin_btn_icon_focus_dark = 2130837524;
        public static final int common_signin_btn_icon_focus_light = 2130837525;
        public static final int common_signin_btn_icon_light = 2130837526;
        public static final int common_signin_btn_icon_normal_dark = 2130837527;
        public static final int common_signin_btn_icon_normal_light = 2130837528;
        public static final int common_signin_btn_icon_pressed_dark = 2130837529;
        public static final int common_signin_btn_icon_pressed_light = 2130837530;
        public static final int common_signin_btn_text_dark = 2130837531;
        public static final int common_signin_btn_text_disabled_dark = 2130837532;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837533;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837534;
        public static final int common_signin_btn_text_disabled_light = 2130837535;
        public static final int common_signin_btn_text_focus_dark = 2130837536;
        public static final int common_signin_btn_text_focus_light = 2130837537;
        public static final int common_signin_btn_text_light = 2130837538;
        public static final int common_signin_btn_text_normal_dark = 2130837539;
        public static final int common_signin_btn_text_normal_light = 2130837540;
        public static final int common_signin_btn_text_pressed_dark = 2130837541;
        public static final int common_signin_btn_text_pressed_light = 2130837542;
        public static final int diasite_logo = 2130837544;
        public static final int head_fade_bk = 2130837546;
        public static final int ic_app = 2130837547;
        public static final int ic_dialog_time = 2130837549;
        public static final int ic_home = 2130837550;
        public static final int ic_menu_preferences = 2130837562;
        public static final int ic_menu_refresh = 2130837563;
        public static final int ic_notifications_default = 2130837570;
        public static final int popup = 2130837573;
        public static final int rounded_border_shape = 2130837575;
        public static final int tab_focused = 2130837578;
        public static final int tab_indicator = 2130837579;
        public static final int tab_pressed = 2130837580;
        public static final int tab_selected = 2130837581;
        public static final int tab_unselected = 2130837582;
    }

    public static final class id {
        public static final int ab_spinner = 2131492901;
        public static final int action_item_icon = 2131492897;
        public static final int action_item_title = 2131492898;
        public static final int action_items_container = 2131492874;
        public static final int actionbar_compat_home = 2131492875;
        public static final int actionbar_compat_subtitle = 2131492877;
        public static final int actionbar_compat_title = 2131492876;
        public static final int actionbar_v4 = 2131492900;
        public static final int ad_container = 2131492878;
        public static final int admin = 2131492870;
        public static final int check_remember = 2131492923;
        public static final int container_fragment_list = 2131492879;
        public static final int container_fragment_record = 2131492904;
        public static final int date = 2131492868;
        public static final int dismissDialog = 2131492873;
        public static final int dynamic_tab_content = 2131492871;
        public static final int group_actions = 2131492872;
        public static final int hybrid = 2131492892;
        public static final int layout_root = 2131492941;
        public static final int main_record_fragment = 2131492936;
        public static final int name = 2131492865;
        public static final int none = 2131492893;
        public static final int normal = 2131492894;
        public static final int pager = 2131492905;
        public static final int pager_content = 2131492933;
        public static final int parameters = 2131492964;
        public static final int phone = 2131492869;
        public static final int progressBar1 = 2131492934;
        public static final int satellite = 2131492895;
        public static final int screenname = 2131492867;
        public static final int scroller = 2131492899;
        public static final int selection = 2131492902;
        public static final int summary = 2131492866;
        public static final int tag_dirty_control = 2131492880;
        public static final int tag_view_cache_entry = 2131492881;
        public static final int terrain = 2131492896;
        public static final int text = 2131492903;
        public static final int textView1 = 2131492935;
        public static final int text_label = 2131492922;
        public static final int timePicker = 2131492963;
        public static final int title = 2131492864;
    }

    public static final class integer {
        public static final int cache_clear_steps = 2131361798;
        public static final int cache_clear_unit = 2131361797;
        public static final int cache_quota = 2131361796;
        public static final int connect_timeout = 2131361793;
        public static final int max_retry_on_failure = 2131361795;
        public static final int read_timeout = 2131361794;
        public static final int splash_duration = 2131361792;
    }

    public static final class layout {
        public static final int action_item_horizontal = 2130903040;
        public static final int action_item_horizontal_separator = 2130903041;
        public static final int action_item_vertical = 2130903042;
        public static final int action_items_window = 2130903043;
        public static final int actionbar_v4 = 2130903044;
        public static final int actionbar_v4_spinneritem = 2130903045;
        public static final int actionbaritemspinner_defaultitem = 2130903046;
        public static final int activity_layout_defaultonefragment = 2130903047;
        public static final int activity_layout_viewpager = 2130903051;
        public static final int dialog_required_function = 2130903062;
        public static final int page_activity_loading = 2130903078;
        public static final int page_activity_main = 2130903079;
        public static final int page_activity_record = 2130903081;
        public static final int time_picker_dialog = 2130903093;
    }

    public static final class menu {
        public static final int menu_app = 2131623936;
    }

    public static final class string {
        public static final int account_login_summary = 2131165216;
        public static final int account_login_title = 2131165215;
        public static final int account_password_summary = 2131165218;
        public static final int account_password_title = 2131165217;
        public static final int account_persistent_summary = 2131165214;
        public static final int account_persistent_title = 2131165213;
        public static final int actionbar_subtitle = 2131165221;
        public static final int actionbar_title = 2131165220;
        public static final int adviced_function_location = 2131165252;
        public static final int adviced_function_location_all = 2131165255;
        public static final int adviced_function_location_gps = 2131165254;
        public static final int adviced_function_location_network = 2131165253;
        public static final int adviced_function_network = 2131165250;
        public static final int adviced_function_wifi = 2131165251;
        public static final int app_name = 2131165219;
        public static final int auth_client_availability_notification_title = 2131165199;
        public static final int auth_client_play_services_err_notification_msg = 2131165200;
        public static final int auth_client_requested_by_msg = 2131165201;
        public static final int cancel = 2131165225;
        public static final int close = 2131165226;
        public static final int common_google_play_services_enable_button = 2131165190;
        public static final int common_google_play_services_enable_text = 2131165189;
        public static final int common_google_play_services_enable_title = 2131165188;
        public static final int common_google_play_services_install_button = 2131165187;
        public static final int common_google_play_services_install_text_phone = 2131165185;
        public static final int common_google_play_services_install_text_tablet = 2131165186;
        public static final int common_google_play_services_install_title = 2131165184;
        public static final int common_google_play_services_unknown_issue = 2131165193;
        public static final int common_google_play_services_unsupported_text = 2131165195;
        public static final int common_google_play_services_unsupported_title = 2131165194;
        public static final int common_google_play_services_update_button = 2131165196;
        public static final int common_google_play_services_update_text = 2131165192;
        public static final int common_google_play_services_update_title = 2131165191;
        public static final int common_signin_button_text = 2131165197;
        public static final int common_signin_button_text_long = 2131165198;
        public static final int config_bootstrap_itemslayout = 2131165207;
        public static final int config_bootstrap_layout = 2131165206;
        public static final int config_bootstrap_uri = 2131165205;
        public static final int data_category_title = 2131165209;
        public static final int dialog_adviced_title = 2131165237;
        public static final int dialog_required_button_cancel = 2131165240;
        public static final int dialog_required_button_ignore = 2131165239;
        public static final int dialog_required_button_parameters = 2131165238;
        public static final int dialog_required_title = 2131165236;
        public static final int empty = 2131165261;
        public static final int error_account_save = 2131165267;
        public static final int error_connect = 2131165264;
        public static final int error_forbidden = 2131165268;
        public static final int error_form_cancelled = 2131165275;
        public static final int error_form_internal = 2131165274;
        public static final int error_form_invalid_data = 2131165272;
        public static final int error_form_server_io = 2131165273;
        public static final int error_internal = 2131165266;
        public static final int error_link_not_viewable = 2131165263;
        public static final int error_missing_credentials = 2131165271;
        public static final int error_missing_password = 2131165270;
        public static final int error_missing_user = 2131165269;
        public static final int error_server = 2131165265;
        public static final int error_title_generic = 2131165262;
        public static final int ga_trackingId = 2131165208;
        public static final int identification_category_title = 2131165212;
        public static final int ignore = 2131165228;
        public static final int loading_message = 2131165257;
        public static final int location_client_ulr_inactive_age_under_13 = 2131165202;
        public static final int location_client_ulr_inactive_age_unknown = 2131165203;
        public static final int location_client_ulr_inactive_unknown_restriction = 2131165204;
        public static final int login_label = 2131165231;
        public static final int multipleselect_default_noselection = 2131165234;
        public static final int multipleselect_default_selectionmultiple = 2131165235;
        public static final int new_account_title = 2131165230;
        public static final int notifications_default_ticker = 2131165222;
        public static final int notifications_default_title = 2131165223;
        public static final int notifications_summary = 2131165211;
        public static final int notifications_title = 2131165210;
        public static final int ok = 2131165229;
        public static final int parameters = 2131165256;
        public static final int password_label = 2131165232;
        public static final int persistent_account = 2131165233;
        public static final int required_function_ignore = 2131165241;
        public static final int required_function_location = 2131165244;
        public static final int required_function_location_all = 2131165247;
        public static final int required_function_location_all_gps = 2131165248;
        public static final int required_function_location_all_network = 2131165249;
        public static final int required_function_location_gps = 2131165246;
        public static final int required_function_location_network = 2131165245;
        public static final int required_function_network = 2131165242;
        public static final int required_function_wifi = 2131165243;
        public static final int saving_message = 2131165259;
        public static final int saving_ok = 2131165260;
        public static final int saving_title = 2131165258;
        public static final int terminate = 2131165224;
    }

    public static final class style {
        public static final int Soltebex = 2131558400;
        public static final int Soltebex_Activity = 2131558413;
        public static final int Soltebex_Activity_DefaultOneFragment = 2131558414;
        public static final int Soltebex_Activity_DefaultOneFragment_FragmentRecord = 2131558415;
        public static final int Soltebex_Activity_ViewPager = 2131558416;
        public static final int Soltebex_Activity_ViewPager_Pager = 2131558417;
        public static final int Soltebex_Common = 2131558401;
        public static final int Soltebex_Common_TextLarge = 2131558402;
        public static final int Soltebex_Common_TextLarge_Inverse = 2131558406;
        public static final int Soltebex_Common_TextMedium = 2131558403;
        public static final int Soltebex_Common_TextMedium_Inverse = 2131558407;
        public static final int Soltebex_Common_TextSmall = 2131558404;
        public static final int Soltebex_Common_TextSmall_Inverse = 2131558408;
        public static final int Soltebex_Common_TextSmaller = 2131558405;
        public static final int Soltebex_Common_TextSmaller_Inverse = 2131558409;
        public static final int Soltebex_CompatActionBar = 2131558427;
        public static final int Soltebex_CompatActionBar_Item = 2131558428;
        public static final int Soltebex_CompatActionBar_Item_Home = 2131558429;
        public static final int Soltebex_CompatActionBar_Spinner = 2131558432;
        public static final int Soltebex_CompatActionBar_SubTitle = 2131558431;
        public static final int Soltebex_CompatActionBar_Title = 2131558430;
        public static final int Soltebex_Theme_Dark = 2131558433;
        public static final int Soltebex_Theme_Dark_Preferences = 2131558435;
        public static final int Soltebex_Theme_Dark_Splash = 2131558434;
        public static final int Soltebex_Theme_Light = 2131558436;
        public static final int Soltebex_Theme_Light_Preferences = 2131558438;
        public static final int Soltebex_Theme_Light_Splash = 2131558437;
        public static final int Soltebex_Widget = 2131558418;
        public static final int Soltebex_Widget_ActionBar = 2131558419;
        public static final int Soltebex_Widget_AutoCompleteTextViewV4 = 2131558423;
        public static final int Soltebex_Widget_AutoCompleteTextViewV4_Light = 2131558424;
        public static final int Soltebex_Widget_DropDownItemV4 = 2131558425;
        public static final int Soltebex_Widget_DropDownItemV4_Light = 2131558426;
        public static final int Soltebex_Widget_ListView = 2131558420;
        public static final int Soltebex_Widget_MultipleSpinner = 2131558422;
        public static final int Soltebex_Widget_TextView_Title = 2131558421;
        public static final int TextAppearance_Date = 2131558412;
        public static final int TextAppearance_SubTitle = 2131558411;
        public static final int TextAppearance_Title = 2131558410;
    }

    public static final class styleable {
        public static final int IndexableListView_indexBarActiveCurrentSectionTextColor = 5;
        public static final int IndexableListView_indexBarActiveTextColor = 3;
        public static final int IndexableListView_indexBarBackgroundColor = 0;
        public static final int IndexableListView_indexBarCurrentSectionTextColor = 4;
        public static final int IndexableListView_indexBarPadding = 10;
        public static final int IndexableListView_indexBarPreviewBackgroundColor = 6;
        public static final int IndexableListView_indexBarPreviewTextColor = 7;
        public static final int IndexableListView_indexBarPreviewTextSize = 8;
        public static final int IndexableListView_indexBarTextColor = 2;
        public static final int IndexableListView_indexBarTextSize = 1;
        public static final int IndexableListView_indexBarWidth = 9;
        public static final int[] IndexableListView = {R.attr.indexBarBackgroundColor, R.attr.indexBarTextSize,
                R.attr.indexBarTextColor, R.attr.indexBarActiveTextColor, R.attr.indexBarCurrentSectionTextColor,
                R.attr.indexBarActiveCurrentSectionTextColor, R.attr.indexBarPreviewBackgroundColor,
                R.attr.indexBarPreviewTextColor, R.attr.indexBarPreviewTextSize, R.attr.indexBarWidth,
                R.attr.indexBarPadding};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat,
                R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass,
                R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls,
                R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MultipleSpinner_multipleselection = 2;
        public static final int MultipleSpinner_noselection = 1;
        public static final int MultipleSpinner_prompt = 0;
        public static final int[] MultipleSpinner = {R.attr.prompt, R.attr.noselection, R.attr.multipleselection};
    }
}
