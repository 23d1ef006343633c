package com.example.authlibrary;

/**
 * Android string resource IDs for this library; each field holds the integer that
 * Resources.getString and related lookups expect, not the text itself. The fields are public
 * static and not final, so code reading them gets the value present when the read happens, and
 * callers should look a field up at run time rather than copy its number into a constant.
 */
public final class R$string {
    /**
     * The values follow the aapt layout 0xPPTTEEEE: package 0x7f, type 0x10 for strings, then an
     * entry index. For example 0x7f100000 is entry 0 and 0x7f10001a is entry 26.
     */
    public static int abc_action_bar_home_description = 0x7f100000;
    public static int abc_action_bar_up_description = 0x7f100001;
    public static int abc_action_menu_overflow_description = 0x7f100002;
    public static int abc_action_mode_done = 0x7f100003;
    public static int abc_activity_chooser_view_see_all = 0x7f100004;
    public static int abc_activitychooserview_choose_application = 0x7f100005;
    public static int abc_capital_off = 0x7f100006;
    public static int abc_capital_on = 0x7f100007;
    public static int abc_menu_alt_shortcut_label = 0x7f100008;
    public static int abc_menu_ctrl_shortcut_label = 0x7f100009;
    public static int abc_menu_delete_shortcut_label = 0x7f10000a;
    public static int abc_menu_enter_shortcut_label = 0x7f10000b;
    public static int abc_menu_function_shortcut_label = 0x7f10000c;
    public static int abc_menu_meta_shortcut_label = 0x7f10000d;
    public static int abc_menu_shift_shortcut_label = 0x7f10000e;
    public static int abc_menu_space_shortcut_label = 0x7f10000f;
    public static int abc_menu_sym_shortcut_label = 0x7f100010;
    public static int abc_prepend_shortcut_label = 0x7f100011;
    public static int abc_search_hint = 0x7f100012;
    public static int abc_searchview_description_clear = 0x7f100013;
    public static int abc_searchview_description_query = 0x7f100014;
    public static int abc_searchview_description_search = 0x7f100015;
    public static int abc_searchview_description_submit = 0x7f100016;
    public static int abc_searchview_description_voice = 0x7f100017;
    public static int abc_shareactionprovider_share_with = 0x7f100018;
    public static int abc_shareactionprovider_share_with_application = 0x7f100019;
    public static int abc_toolbar_collapse_description = 0x7f10001a;
    /**
     * The entry index jumps here from 0x1a to 0x1e, so the numbers are not contiguous. Code must
     * never derive one ID by adding an offset to another; it should always name the field.
     */
    public static int api_url = 0x7f10001e;
    public static int app_name = 0x7f10001f;
    public static int authentication_exception = 0x7f100020;
    public static int data_loading = 0x7f100029;
    /**
     * These two IDs are read like any other string resource. Their names are kept exactly as
     * spelled because callers refer to them by field name.
     */
    public static int hq_signature_sb = 0x7f100030;
    public static int hq_token_yc = 0x7f100031;
    /**
     * The cytalin_camera_ entries appear to be camera and preference labels. The names ending in
     * _default or _value point to preference keys or default values rather than display text, so
     * changing their content may alter stored settings as well as what the user sees.
     */
    public static int cytalin_camera_app_name = 0x7f100057;
    public static int cytalin_camera_camera_disabled = 0x7f100058;
    public static int cytalin_camera_camera_error_title = 0x7f100059;
    public static int cytalin_camera_camera_menu_more_label = 0x7f10005a;
    public static int cytalin_camera_cannot_connect_camera = 0x7f10005b;
    public static int cytalin_camera_count_down_title_text = 0x7f10005c;
    public static int cytalin_camera_dialog_ok = 0x7f10005d;
    public static int cytalin_camera_effect_none = 0x7f10005e;
    public static int cytalin_camera_find_faces = 0x7f10005f;
    public static int cytalin_camera_find_no_faces = 0x7f100060;
    public static int cytalin_camera_flash_off = 0x7f100061;
    public static int cytalin_camera_flash_on = 0x7f100062;
    public static int cytalin_camera_image_file_name_format = 0x7f100063;
    public static int cytalin_camera_out_of_memory_warning = 0x7f100064;
    /**
     * The countdown labels are separate entries, so adding a new countdown choice needs a new
     * string resource and a new ID. The existing IDs are not expected to be renumbered.
     */
    public static int cytalin_camera_pref_camera_countdown_label_fifteen = 0x7f100065;
    public static int cytalin_camera_pref_camera_countdown_label_off = 0x7f100066;
    public static int cytalin_camera_pref_camera_countdown_label_one = 0x7f100067;
    public static int cytalin_camera_pref_camera_countdown_label_ten = 0x7f100068;
    public static int cytalin_camera_pref_camera_countdown_label_three = 0x7f100069;
    public static int cytalin_camera_pref_camera_flashmode_default = 0x7f10006a;
    public static int cytalin_camera_pref_camera_flashmode_entry_auto = 0x7f10006b;
    public static int cytalin_camera_pref_camera_flashmode_entry_off = 0x7f10006c;
    public static int cytalin_camera_pref_camera_flashmode_entry_on = 0x7f10006d;
    public static int cytalin_camera_pref_camera_flashmode_label = 0x7f10006e;
    public static int cytalin_camera_pref_camera_flashmode_label_auto = 0x7f10006f;
    public static int cytalin_camera_pref_camera_flashmode_label_off = 0x7f100070;
    public static int cytalin_camera_pref_camera_flashmode_label_on = 0x7f100071;
    public static int cytalin_camera_pref_camera_flashmode_no_flash = 0x7f100072;
    public static int cytalin_camera_pref_camera_flashmode_title = 0x7f100073;
    public static int cytalin_camera_pref_camera_focusmode_entry_auto = 0x7f100074;
    public static int cytalin_camera_pref_camera_focusmode_entry_infinity = 0x7f100075;
    public static int cytalin_camera_pref_camera_focusmode_entry_macro = 0x7f100076;
    public static int cytalin_camera_pref_camera_focusmode_label_auto = 0x7f100077;
    public static int cytalin_camera_pref_camera_focusmode_label_infinity = 0x7f100078;
    public static int cytalin_camera_pref_camera_focusmode_label_macro = 0x7f100079;
    public static int cytalin_camera_pref_camera_focusmode_title = 0x7f10007a;
    public static int cytalin_camera_pref_camera_hdr_default = 0x7f10007b;
    public static int cytalin_camera_pref_camera_hdr_label = 0x7f10007c;
    public static int cytalin_camera_pref_camera_hdr_plus_default = 0x7f10007d;
    public static int cytalin_camera_pref_camera_id_default = 0x7f10007e;
    public static int cytalin_camera_pref_camera_id_entry_back = 0x7f10007f;
    public static int cytalin_camera_pref_camera_id_entry_front = 0x7f100080;
    public static int cytalin_camera_pref_camera_id_label_back = 0x7f100081;
    public static int cytalin_camera_pref_camera_id_label_front = 0x7f100082;
    public static int cytalin_camera_pref_camera_id_title = 0x7f100083;
    public static int cytalin_camera_pref_camera_picturesize_entry_13mp = 0x7f100084;
    public static int cytalin_camera_pref_camera_picturesize_entry_1_3mp = 0x7f100085;
    public static int cytalin_camera_pref_camera_picturesize_entry_1_5mp = 0x7f100086;
    public static int cytalin_camera_pref_camera_picturesize_entry_1mp = 0x7f100087;
    public static int cytalin_camera_pref_camera_picturesize_entry_2mp = 0x7f100088;
    public static int cytalin_camera_pref_camera_picturesize_entry_2mp_wide = 0x7f100089;
    public static int cytalin_camera_pref_camera_picturesize_entry_3mp = 0x7f10008a;
    public static int cytalin_camera_pref_camera_picturesize_entry_4mp = 0x7f10008b;
    public static int cytalin_camera_pref_camera_picturesize_entry_5mp = 0x7f10008c;
    public static int cytalin_camera_pref_camera_picturesize_entry_8mp = 0x7f10008d;
    public static int cytalin_camera_pref_camera_picturesize_entry_qvga = 0x7f10008e;
    public static int cytalin_camera_pref_camera_picturesize_entry_vga = 0x7f10008f;
    public static int cytalin_camera_pref_camera_picturesize_title = 0x7f100090;
    public static int cytalin_camera_pref_camera_scenemode_title = 0x7f100091;
    public static int cytalin_camera_pref_camera_settings_category = 0x7f100092;
    public static int cytalin_camera_pref_camera_timer_default = 0x7f100093;
    public static int cytalin_camera_pref_camera_timer_sound_default = 0x7f100094;
    public static int cytalin_camera_pref_camera_timer_sound_title = 0x7f100095;
    public static int cytalin_camera_pref_camera_timer_title = 0x7f100096;
    public static int cytalin_camera_pref_camera_video_flashmode_default = 0x7f100097;
    public static int cytalin_camera_pref_camera_whitebalance_default = 0x7f100098;
    public static int cytalin_camera_pref_exposure_default = 0x7f100099;
    public static int cytalin_camera_pref_exposure_label = 0x7f10009a;
    public static int cytalin_camera_pref_exposure_title = 0x7f10009b;
    public static int cytalin_camera_sd_cannot_used = 0x7f10009c;
    public static int cytalin_camera_set_duration = 0x7f10009d;
    public static int cytalin_camera_setting_off = 0x7f10009e;
    public static int cytalin_camera_setting_off_value = 0x7f10009f;
    public static int cytalin_camera_setting_on = 0x7f1000a0;
    public static int cytalin_camera_setting_on_value = 0x7f1000a1;
    public static int cytalin_camera_tap_to_focus = 0x7f1000a2;
    public static int cytalin_camera_time_lapse_hours = 0x7f1000a3;
    public static int cytalin_camera_time_lapse_interval_set = 0x7f1000a4;
    public static int cytalin_camera_time_lapse_minutes = 0x7f1000a5;
    public static int cytalin_camera_time_lapse_seconds = 0x7f1000a6;
    public static int cytalin_face_database_image_hint_back = 0x7f1000a7;
    public static int cytalin_face_database_image_hint_front = 0x7f1000a8;
    public static int cytalin_face_hint_focus_here = 0x7f1000a9;
    public static int cytalin_ready_hint_start = 0x7f1000aa;
    public static int cytalin_result_hint_text_fail = 0x7f1000ab;
    public static int cytalin_result_hint_text_pass = 0x7f1000ac;
    /**
     * Each liveness step hint has its own ID. Code that picks a hint for a step has to map the
     * step to one of these fields explicitly, because the IDs do not follow a step order.
     */
    public static int cytalin_step_hint_eyeclose = 0x7f1000ad;
    public static int cytalin_step_hint_focus = 0x7f1000ae;
    public static int cytalin_step_hint_headshake = 0x7f1000af;
    public static int cytalin_step_hint_headup = 0x7f1000b0;
    public static int cytalin_step_hint_mouthopen = 0x7f1000b1;
    public static int cytalin_string_count_down = 0x7f1000b2;
    public static int cytalin_string_second = 0x7f1000b3;
    /**
     * The entry index jumps again here, from 0xb3 to 0x103, and there are more gaps further down,
     * which fits the rule that values are not contiguous.
     */
    public static int rz_btg = 0x7f100103;
    public static int rzxx_bccg = 0x7f100104;
    public static int rzxx_bcyc = 0x7f100105;
    public static int screen_type = 0x7f100106;
    public static int search_menu_title = 0x7f100151;
    public static int status_bar_notification_info_overflow = 0x7f100154;
    public static int zw_sy_srrz_qx = 0x7f10015b;
    public static int zz_bc_rzxx = 0x7f10015c;
    public static int zz_jr_srrz = 0x7f10015d;

    /**
     * This private constructor stops anyone from creating an instance; the class exists only to
     * hold its static IDs.
     */
    private R$string() {
    }
}
