package com.android.jylib;

public final class R
{
  public static final class attr
  {
    public static final int freezesAnimation = 2130903173;
    public static final int gifSource = 2130903175;
    public static final int isOpaque = 2130903198;
  }

  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2131099722;
    public static final int activity_vertical_margin = 2131099723;
    public static final int alert_dialog_confirm_btn_padding = 2131099724;
    public static final int alert_dialog_confirm_btn_text_size = 2131099725;
    public static final int alert_dialog_confirm_corners = 2131099726;
    public static final int alert_dialog_confirm_img_padding = 2131099727;
    public static final int alert_dialog_confirm_margin = 2131099728;
    public static final int alert_dialog_confirm_message_padding = 2131099729;
    public static final int alert_dialog_confirm_message_text_size = 2131099730;
    public static final int tt_video_container_maxheight = 2131099815;
    public static final int tt_video_container_minheight = 2131099816;
    public static final int tt_video_cover_padding_horizon = 2131099817;
    public static final int tt_video_cover_padding_vertical = 2131099818;
  }

  public static final class drawable
  {
    public static final int appdownloader_action_bg = 2131165280;
    public static final int appdownloader_ad_detail_download_progress = 2131165281;
    public static final int appdownloader_detail_download_bg = 2131165282;
    public static final int appdownloader_detail_download_progress_bar_horizontal = 2131165283;
    public static final int appdownloader_detail_download_success_bg = 2131165284;
    public static final int appdownloader_download_progress_bar_horizontal = 2131165285;
    public static final int appdownloader_download_progress_bar_horizontal_night = 2131165286;
    public static final int sec_dlg_btn_shap = 2131165586;
    public static final int sec_dlg_shap = 2131165587;
    public static final int tt_ad_cover_btn_begin_bg = 2131165669;
    public static final int tt_ad_cover_btn_draw_begin_bg = 2131165670;
    public static final int tt_ad_download_progress_bar_horizontal = 2131165671;
    public static final int tt_ad_logo_small = 2131165672;
    public static final int tt_ad_skip_btn_bg = 2131165673;
    public static final int tt_back_video = 2131165674;
    public static final int tt_browser_download_selector = 2131165675;
    public static final int tt_circle_solid_mian = 2131165676;
    public static final int tt_close_move_detail = 2131165677;
    public static final int tt_close_move_details_normal = 2131165678;
    public static final int tt_close_move_details_pressed = 2131165679;
    public static final int tt_detail_video_btn_bg = 2131165680;
    public static final int tt_dislike_bottom_seletor = 2131165681;
    public static final int tt_dislike_cancle_bg_selector = 2131165682;
    public static final int tt_dislike_icon = 2131165683;
    public static final int tt_dislike_middle_seletor = 2131165684;
    public static final int tt_dislike_top_bg = 2131165685;
    public static final int tt_download_corner_bg = 2131165686;
    public static final int tt_enlarge_video = 2131165687;
    public static final int tt_forward_video = 2131165688;
    public static final int tt_leftbackbutton_titlebar_photo_preview = 2131165689;
    public static final int tt_leftbackicon_selector = 2131165690;
    public static final int tt_leftbackicon_selector_for_dark = 2131165691;
    public static final int tt_lefterbackicon_titlebar = 2131165692;
    public static final int tt_lefterbackicon_titlebar_for_dark = 2131165693;
    public static final int tt_lefterbackicon_titlebar_press = 2131165694;
    public static final int tt_lefterbackicon_titlebar_press_for_dark = 2131165695;
    public static final int tt_mute = 2131165696;
    public static final int tt_new_pause_video = 2131165697;
    public static final int tt_new_pause_video_press = 2131165698;
    public static final int tt_new_play_video = 2131165699;
    public static final int tt_normalscreen_loading = 2131165700;
    public static final int tt_play_movebar_textpage = 2131165701;
    public static final int tt_refreshing_video_textpage = 2131165702;
    public static final int tt_refreshing_video_textpage_normal = 2131165703;
    public static final int tt_refreshing_video_textpage_pressed = 2131165704;
    public static final int tt_reward_countdown_bg = 2131165705;
    public static final int tt_seek_progress = 2131165706;
    public static final int tt_seek_thumb = 2131165707;
    public static final int tt_seek_thumb_fullscreen = 2131165708;
    public static final int tt_seek_thumb_fullscreen_press = 2131165709;
    public static final int tt_seek_thumb_fullscreen_selector = 2131165710;
    public static final int tt_seek_thumb_normal = 2131165711;
    public static final int tt_seek_thumb_press = 2131165712;
    public static final int tt_shadow_btn_back = 2131165713;
    public static final int tt_shadow_btn_back_withoutnight = 2131165714;
    public static final int tt_shadow_fullscreen_top = 2131165715;
    public static final int tt_shadow_lefterback_titlebar = 2131165716;
    public static final int tt_shadow_lefterback_titlebar_press = 2131165717;
    public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 2131165718;
    public static final int tt_shadow_lefterback_titlebar_withoutnight = 2131165719;
    public static final int tt_shrink_fullscreen = 2131165720;
    public static final int tt_shrink_video = 2131165721;
    public static final int tt_skip_text_bg = 2131165722;
    public static final int tt_stop_movebar_textpage = 2131165723;
    public static final int tt_titlebar_close = 2131165724;
    public static final int tt_titlebar_close_for_dark = 2131165725;
    public static final int tt_titlebar_close_press = 2131165726;
    public static final int tt_titlebar_close_press_for_dark = 2131165727;
    public static final int tt_titlebar_close_seletor = 2131165728;
    public static final int tt_titlebar_close_seletor_for_dark = 2131165729;
    public static final int tt_unmute = 2131165730;
    public static final int tt_video_black_desc_gradient = 2131165731;
    public static final int tt_video_close = 2131165732;
    public static final int tt_video_loading_progress_bar = 2131165733;
    public static final int tt_video_progress = 2131165734;
    public static final int tt_video_traffic_continue_play_bg = 2131165735;
    public static final int tt_white_lefterbackicon_titlebar = 2131165736;
    public static final int tt_white_lefterbackicon_titlebar_press = 2131165737;
  }

  public static final class layout
  {
    public static final int alert_dialog_retry_cancel = 2131361861;
    public static final int appdownloader_notification_layout = 2131361863;
    public static final int sec_dlg = 2131361946;
    public static final int tt_activity_rewardvideo = 2131361954;
    public static final int tt_activity_ttlandingpage = 2131361955;
    public static final int tt_activity_videolandingpage = 2131361956;
    public static final int tt_browser_download_layout = 2131361957;
    public static final int tt_browser_titlebar = 2131361958;
    public static final int tt_browser_titlebar_for_dark = 2131361959;
    public static final int tt_dialog_listview_item = 2131361960;
    public static final int tt_dislike_dialog_layout = 2131361961;
    public static final int tt_insert_ad_layout = 2131361962;
    public static final int tt_native_video_ad_view = 2131361963;
    public static final int tt_splash_view = 2131361964;
    public static final int tt_video_play_layout_for_live = 2131361965;
    public static final int tt_video_traffic_tip = 2131361966;
  }

  public static final class styleable
  {
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int GifView_freezesAnimation = 0;
    public static final int[] GifTextureView = { 2130903175, 2130903198 };
    public static final int[] GifView = { 2130903173 };
  }

  public static final class color
  {
    public static final int alert_dialog_confirm_btn_left_color = 2131034139;
    public static final int alert_dialog_confirm_btn_left_text_color = 2131034140;
    public static final int alert_dialog_confirm_btn_right_color = 2131034141;
    public static final int alert_dialog_confirm_btn_right_text_color = 2131034142;
    public static final int alert_dialog_confirm_message_color = 2131034143;
    public static final int alert_dialog_confirm_solid_color = 2131034144;
    public static final int alert_dialog_confirm_stroke_color = 2131034145;
    public static final int appdownloader_detail_download_bg = 2131034146;
    public static final int appdownloader_detail_download_blue = 2131034147;
    public static final int appdownloader_detail_download_blue_pressed = 2131034148;
    public static final int appdownloader_detail_download_divider = 2131034149;
    public static final int appdownloader_detail_download_gray = 2131034150;
    public static final int appdownloader_detail_download_white = 2131034151;
    public static final int appdownloader_detail_download_white_pressed = 2131034152;
    public static final int appdownloader_notification_material_background_color = 2131034153;
    public static final int appdownloader_notification_title = 2131034154;
    public static final int appdownloader_s1 = 2131034155;
    public static final int appdownloader_s13 = 2131034156;
    public static final int appdownloader_s18 = 2131034157;
    public static final int appdownloader_s4 = 2131034158;
    public static final int appdownloader_s8 = 2131034159;
    public static final int tt_cancle_bg = 2131034301;
    public static final int tt_divider = 2131034302;
    public static final int tt_download_app_name = 2131034303;
    public static final int tt_download_bar_background = 2131034304;
    public static final int tt_download_bar_background_new = 2131034305;
    public static final int tt_download_text_background = 2131034306;
    public static final int tt_draw_btn_back = 2131034307;
    public static final int tt_full_screen_skip_bg = 2131034308;
    public static final int tt_header_font = 2131034309;
    public static final int tt_heise3 = 2131034310;
    public static final int tt_listview = 2131034311;
    public static final int tt_listview_press = 2131034312;
    public static final int tt_rating_comment = 2131034313;
    public static final int tt_rating_comment_vertical = 2131034314;
    public static final int tt_rating_star = 2131034315;
    public static final int tt_skip_red = 2131034316;
    public static final int tt_ssxinbaise4 = 2131034317;
    public static final int tt_ssxinbaise4_press = 2131034318;
    public static final int tt_ssxinheihui3 = 2131034319;
    public static final int tt_ssxinhongse1 = 2131034320;
    public static final int tt_ssxinmian1 = 2131034321;
    public static final int tt_ssxinmian11 = 2131034322;
    public static final int tt_ssxinmian15 = 2131034323;
    public static final int tt_ssxinmian6 = 2131034324;
    public static final int tt_ssxinmian7 = 2131034325;
    public static final int tt_ssxinmian8 = 2131034326;
    public static final int tt_ssxinxian11 = 2131034327;
    public static final int tt_ssxinxian11_selected = 2131034328;
    public static final int tt_ssxinxian3 = 2131034329;
    public static final int tt_ssxinxian3_press = 2131034330;
    public static final int tt_ssxinzi12 = 2131034331;
    public static final int tt_ssxinzi15 = 2131034332;
    public static final int tt_ssxinzi4 = 2131034333;
    public static final int tt_ssxinzi9 = 2131034334;
    public static final int tt_text_font = 2131034335;
    public static final int tt_titlebar_background_dark = 2131034336;
    public static final int tt_titlebar_background_ffffff = 2131034337;
    public static final int tt_titlebar_background_light = 2131034338;
    public static final int tt_trans_black = 2131034339;
    public static final int tt_trans_half_black = 2131034340;
    public static final int tt_transparent = 2131034341;
    public static final int tt_video_player_text = 2131034342;
    public static final int tt_video_player_text_withoutnight = 2131034343;
    public static final int tt_video_playerbg_color = 2131034344;
    public static final int tt_video_shadow_color = 2131034345;
    public static final int tt_video_shaoow_color_fullscreen = 2131034346;
    public static final int tt_video_time_color = 2131034347;
    public static final int tt_video_traffic_tip_background_color = 2131034348;
    public static final int tt_video_transparent = 2131034349;
    public static final int tt_white = 2131034350;
  }

  public static final class xml
  {
    public static final int file_paths = 2131820544;
    public static final int jy_file_path = 2131820546;
  }

  public static final class style
  {
    public static final int AppACTheme = 2131689477;
    public static final int AppDownloader_NotificationText = 2131689479;
    public static final int AppDownloader_NotificationTitle = 2131689480;
    public static final int DialogTheme = 2131689644;
    public static final int Theme_Dialog_TTDownload = 2131689788;
    public static final int Theme_Dialog_TTDownloadOld = 2131689789;
    public static final int appdownloader_detail_download_progress_bar = 2131689885;
    public static final int appdownloader_progress_bar = 2131689886;
    public static final int style_alert_confirm_dialog = 2131689888;
    public static final int style_dialog = 2131689889;
    public static final int tt_Widget_ProgressBar_Horizontal = 2131689890;
    public static final int tt_back_view = 2131689891;
    public static final int tt_dislikeDialog = 2131689892;
    public static final int tt_dislikeDialogAnimation = 2131689893;
    public static final int tt_ss_popup_toast_anim = 2131689894;
    public static final int tt_wg_insert_dialog = 2131689895;
  }

  public static final class id
  {
    public static final int alertdialogcomfirm_view = 2131230756;
    public static final int alertdialogconfirm_cancel = 2131230757;
    public static final int alertdialogconfirm_confirm = 2131230758;
    public static final int alertdialogconfirm_message = 2131230759;
    public static final int alertdialogconfirm_message_scroll = 2131230760;
    public static final int alertdialogconfirm_title = 2131230761;
    public static final int appdownloader_action = 2131230766;
    public static final int appdownloader_desc = 2131230767;
    public static final int appdownloader_download_progress = 2131230768;
    public static final int appdownloader_download_size = 2131230769;
    public static final int appdownloader_download_status = 2131230770;
    public static final int appdownloader_download_success = 2131230771;
    public static final int appdownloader_download_success_size = 2131230772;
    public static final int appdownloader_download_success_status = 2131230773;
    public static final int appdownloader_download_text = 2131230774;
    public static final int appdownloader_icon = 2131230775;
    public static final int appdownloader_root = 2131230776;
    public static final int dlg_layout = 2131230893;
    public static final int sec_webview = 2131231269;
    public static final int tt_battery_time_layout = 2131231354;
    public static final int tt_browser_download_btn = 2131231355;
    public static final int tt_browser_download_btn_stub = 2131231356;
    public static final int tt_browser_titlebar_dark_view_stub = 2131231357;
    public static final int tt_browser_titlebar_view_stub = 2131231358;
    public static final int tt_browser_webview = 2131231359;
    public static final int tt_comment_vertical = 2131231360;
    public static final int tt_dislike_cancle_tv = 2131231361;
    public static final int tt_dislike_header_tv = 2131231362;
    public static final int tt_dislike_unlike_tv = 2131231363;
    public static final int tt_filer_words_lv = 2131231364;
    public static final int tt_insert_ad_img = 2131231365;
    public static final int tt_insert_ad_logo = 2131231366;
    public static final int tt_insert_ad_text = 2131231367;
    public static final int tt_insert_dislike_icon_img = 2131231368;
    public static final int tt_item_tv = 2131231369;
    public static final int tt_native_video_container = 2131231370;
    public static final int tt_native_video_frame = 2131231371;
    public static final int tt_native_video_img_cover = 2131231372;
    public static final int tt_native_video_img_id = 2131231373;
    public static final int tt_native_video_layout = 2131231374;
    public static final int tt_native_video_play = 2131231375;
    public static final int tt_native_video_titlebar = 2131231376;
    public static final int tt_rb_score = 2131231377;
    public static final int tt_reward_ad_appname = 2131231378;
    public static final int tt_reward_ad_countdown = 2131231379;
    public static final int tt_reward_ad_download = 2131231380;
    public static final int tt_reward_ad_icon = 2131231381;
    public static final int tt_reward_browser_webview = 2131231382;
    public static final int tt_reward_root = 2131231383;
    public static final int tt_rl_download = 2131231384;
    public static final int tt_root_view = 2131231385;
    public static final int tt_splash_ad_gif = 2131231386;
    public static final int tt_splash_ad_logo = 2131231387;
    public static final int tt_splash_skip_tv = 2131231388;
    public static final int tt_titlebar_back = 2131231389;
    public static final int tt_titlebar_close = 2131231390;
    public static final int tt_titlebar_title = 2131231391;
    public static final int tt_tv_comment_num = 2131231392;
    public static final int tt_video_ad_bottom_layout = 2131231393;
    public static final int tt_video_ad_button = 2131231394;
    public static final int tt_video_ad_button_draw = 2131231395;
    public static final int tt_video_ad_close = 2131231396;
    public static final int tt_video_ad_cover = 2131231397;
    public static final int tt_video_ad_cover_center_layout = 2131231398;
    public static final int tt_video_ad_cover_center_layout_draw = 2131231399;
    public static final int tt_video_ad_finish_cover_image = 2131231400;
    public static final int tt_video_ad_full_screen = 2131231401;
    public static final int tt_video_ad_logo_image = 2131231402;
    public static final int tt_video_ad_mute = 2131231403;
    public static final int tt_video_ad_name = 2131231404;
    public static final int tt_video_ad_replay = 2131231405;
    public static final int tt_video_back = 2131231406;
    public static final int tt_video_btn_ad_image_tv = 2131231407;
    public static final int tt_video_close = 2131231408;
    public static final int tt_video_current_time = 2131231409;
    public static final int tt_video_fullscreen_back = 2131231410;
    public static final int tt_video_loading_cover = 2131231411;
    public static final int tt_video_loading_cover_image = 2131231412;
    public static final int tt_video_loading_progress = 2131231413;
    public static final int tt_video_loading_retry = 2131231414;
    public static final int tt_video_loading_retry_layout = 2131231415;
    public static final int tt_video_play = 2131231416;
    public static final int tt_video_progress = 2131231417;
    public static final int tt_video_retry = 2131231418;
    public static final int tt_video_retry_des = 2131231419;
    public static final int tt_video_reward_bar = 2131231420;
    public static final int tt_video_reward_container = 2131231421;
    public static final int tt_video_seekbar = 2131231422;
    public static final int tt_video_skip_ad_btn = 2131231423;
    public static final int tt_video_time_left_time = 2131231424;
    public static final int tt_video_time_play = 2131231425;
    public static final int tt_video_title = 2131231426;
    public static final int tt_video_top_layout = 2131231427;
    public static final int tt_video_top_title = 2131231428;
    public static final int tt_video_traffic_continue_play_btn = 2131231429;
    public static final int tt_video_traffic_continue_play_tv = 2131231430;
    public static final int tt_video_traffic_tip_layout = 2131231431;
    public static final int tt_video_traffic_tip_tv = 2131231432;
    public static final int webview_layout = 2131231561;
  }

  public static final class string
  {
    public static final int app_name = 2131623968;
    public static final int appdownloader_button_cancel_download = 2131623970;
    public static final int appdownloader_button_queue_for_wifi = 2131623971;
    public static final int appdownloader_button_start_now = 2131623972;
    public static final int appdownloader_download_percent = 2131623973;
    public static final int appdownloader_download_remaining = 2131623974;
    public static final int appdownloader_download_unknown_title = 2131623975;
    public static final int appdownloader_duration_hours = 2131623976;
    public static final int appdownloader_duration_minutes = 2131623977;
    public static final int appdownloader_duration_seconds = 2131623978;
    public static final int appdownloader_label_cancel = 2131623979;
    public static final int appdownloader_label_ok = 2131623980;
    public static final int appdownloader_notification_download = 2131623981;
    public static final int appdownloader_notification_download_complete = 2131623982;
    public static final int appdownloader_notification_download_complete_open = 2131623983;
    public static final int appdownloader_notification_download_delete = 2131623984;
    public static final int appdownloader_notification_download_failed = 2131623985;
    public static final int appdownloader_notification_download_install = 2131623986;
    public static final int appdownloader_notification_download_open = 2131623987;
    public static final int appdownloader_notification_download_pause = 2131623988;
    public static final int appdownloader_notification_download_restart = 2131623989;
    public static final int appdownloader_notification_download_resume = 2131623990;
    public static final int appdownloader_notification_download_space_failed = 2131623991;
    public static final int appdownloader_notification_downloading = 2131623992;
    public static final int appdownloader_notification_need_wifi_for_size = 2131623993;
    public static final int appdownloader_notification_paused_in_background = 2131623994;
    public static final int appdownloader_tip = 2131623995;
    public static final int appdownloader_wifi_recommended_body = 2131623996;
    public static final int appdownloader_wifi_recommended_title = 2131623997;
    public static final int appdownloader_wifi_required_body = 2131623998;
    public static final int appdownloader_wifi_required_title = 2131623999;
    public static final int tt_00_00 = 2131624055;
    public static final int tt_ad = 2131624056;
    public static final int tt_app_name = 2131624057;
    public static final int tt_auto_play_cancel_text = 2131624058;
    public static final int tt_cancel = 2131624059;
    public static final int tt_comment_num = 2131624060;
    public static final int tt_comment_score = 2131624061;
    public static final int tt_confirm_download = 2131624062;
    public static final int tt_confirm_download_have_app_name = 2131624063;
    public static final int tt_dislike_header_tv_title = 2131624064;
    public static final int tt_full_screen_skip_tx = 2131624065;
    public static final int tt_label_cancel = 2131624066;
    public static final int tt_label_ok = 2131624067;
    public static final int tt_no_network = 2131624068;
    public static final int tt_permission_denied = 2131624069;
    public static final int tt_request_permission_descript_external_storage = 2131624070;
    public static final int tt_request_permission_descript_location = 2131624071;
    public static final int tt_request_permission_descript_read_phone_state = 2131624072;
    public static final int tt_splash_skip_tv = 2131624073;
    public static final int tt_tip = 2131624074;
    public static final int tt_unlike = 2131624075;
    public static final int tt_video_bytesize = 2131624076;
    public static final int tt_video_bytesize_M = 2131624077;
    public static final int tt_video_bytesize_MB = 2131624078;
    public static final int tt_video_continue_play = 2131624079;
    public static final int tt_video_dial_phone = 2131624080;
    public static final int tt_video_download_apk = 2131624081;
    public static final int tt_video_mobile_go_detail = 2131624082;
    public static final int tt_video_retry_des = 2131624083;
    public static final int tt_video_without_wifi_tips = 2131624084;
    public static final int tt_web_title_default = 2131624085;
    public static final int tt_will_play = 2131624086;
    public static final int ttdownloader_app_confirm = 2131624087;
    public static final int ttdownloader_back_dialog_cancel_install = 2131624088;
    public static final int ttdownloader_back_dialog_confirm_title = 2131624089;
    public static final int ttdownloader_back_dialog_default_app_name = 2131624090;
    public static final int ttdownloader_back_dialog_exit = 2131624091;
    public static final int ttdownloader_back_dialog_install = 2131624092;
    public static final int ttdownloader_back_dialog_message = 2131624093;
    public static final int ttdownloader_back_dialog_title = 2131624094;
    public static final int ttdownloader_cancel = 2131624095;
    public static final int ttdownloader_confirm = 2131624096;
    public static final int ttdownloader_delay_download_toast = 2131624097;
    public static final int ttdownloader_landing_page_toast_file_manager = 2131624098;
    public static final int ttdownloader_landing_page_toast_mine = 2131624099;
    public static final int ttdownloader_manage_toast = 2131624100;
    public static final int ttdownloader_open = 2131624101;
    public static final int ttdownloader_open_app_dialog_default_app_name = 2131624102;
    public static final int ttdownloader_open_app_dialog_message = 2131624103;
    public static final int ttdownloader_open_app_dialog_title = 2131624104;
    public static final int ttdownloader_open_app_failed_toast = 2131624105;
    public static final int ttdownloader_open_third_app_denied = 2131624106;
    public static final int ttdownloader_permission_denied = 2131624107;
    public static final int ttdownloader_toast_app = 2131624108;
  }

  public static final class integer
  {
    public static final int tt_video_progress_max = 2131296265;
  }

  public static final class anim
  {
    public static final int tt_dislike_animation_dismiss = 2130772007;
    public static final int tt_dislike_animation_show = 2130772008;
  }
}
