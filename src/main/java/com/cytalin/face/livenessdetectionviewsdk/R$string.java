/*
 * Maps each named string resource to a 32-bit integer ID and holds no logic: the class has only
 * public static int fields and a private constructor, so callers read the fields directly and
 * never create an instance. Every value shares the top 16 bits 0x7f10, so in the
 * package-type-entry layout that Android resource IDs use, the values differ only in their low
 * 16-bit entry index. The fields are static but not final, so they are not compile-time constants.
 * Code that reads them cannot use them as switch case labels, and any assignment to one changes it
 * for every reader in the process.
 */
package com.cytalin.face.livenessdetectionviewsdk;

/**
 * Declared final and given a private constructor, so it can be neither subclassed nor instantiated
 * and serves purely as a namespace for the ID fields.
 */
public final class R$string
{

    /**
     * The abc_ entries use indexes 0x0000 to 0x0007 and then jump to 0x0012. The skipped indexes
     * have no field here, so stepping from one ID to the next by adding one would reach values
     * this class does not name.
     */
    public static int abc_action_bar_home_description = 0x7f100000;
    public static int abc_action_bar_up_description = 0x7f100001;
    public static int abc_action_menu_overflow_description = 0x7f100002;
    public static int abc_action_mode_done = 0x7f100003;
    public static int abc_activity_chooser_view_see_all = 0x7f100004;
    public static int abc_activitychooserview_choose_application = 0x7f100005;
    public static int abc_capital_off = 0x7f100006;
    public static int abc_capital_on = 0x7f100007;
    /**
     * The run resumes at index 0x0012 and continues without gaps to 0x001a; indexes 0x001b to
     * 0x001e have no field.
     */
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
     * Sits alone at index 0x001f, between the abc_ run and the cytalin_camera_ run that begins at
     * 0x0057, so the indexes in between have no field in this class.
     */
    public static int app_name = 0x7f10001f;
    /**
     * The cytalin_camera_ entries run without gaps from 0x0057 to 0x00a6, and fields are listed
     * in ascending ID order. Even so, an entry's position must not be computed from this order.
     */
    public static int cytalin_camera_app_name = 0x7f100057;
    /**
     * Worked split of one ID: 0x7f100058 gives package byte 0x7f, type byte 0x10 and entry index
     * 0x0058, which is 88 in decimal, one past cytalin_camera_app_name at 87.
     */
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
    /**
     * The picturesize entries sort as text, so 13mp comes before 1_3mp and 1mp. Their IDs follow
     * that text order, not the megapixel value, so the order of these fields says nothing about
     * relative picture size.
     */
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
    /**
     * setting_off, setting_off_value, setting_on and setting_on_value take the four consecutive
     * indexes 0x009e to 0x00a1. Each is an independent literal, and no _value field is computed
     * from its partner.
     */
    public static int cytalin_camera_setting_off = 0x7f10009e;
    public static int cytalin_camera_setting_off_value = 0x7f10009f;
    public static int cytalin_camera_setting_on = 0x7f1000a0;
    public static int cytalin_camera_setting_on_value = 0x7f1000a1;
    public static int cytalin_camera_tap_to_focus = 0x7f1000a2;
    public static int cytalin_camera_time_lapse_hours = 0x7f1000a3;
    public static int cytalin_camera_time_lapse_interval_set = 0x7f1000a4;
    public static int cytalin_camera_time_lapse_minutes = 0x7f1000a5;
    /**
     * Index 0x00a6 closes the cytalin_camera_ run, which holds 80 entries counted from 0x0057,
     * since 0xa6 minus 0x57 is 79, plus one.
     */
    public static int cytalin_camera_time_lapse_seconds = 0x7f1000a6;
    /**
     * Jumps to index 0x0154, far past the previous field. The class declares 99 fields in all, so
     * that count is no bound on the largest index.
     */
    public static int status_bar_notification_info_overflow = 0x7f100154;

    /**
     * The only constructor, and it is private, so no code outside the class can create an
     * instance, and nothing inside the class does.
     */
    private R$string()
    {
    }
}
