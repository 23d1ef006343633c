/*
 * Maps drawable resource names to the int IDs that Android drawable lookups take, so code such as
 * ContextCompat.getDrawable or ImageView.setImageResource can name an image, selector or
 * background by field. The class has no behaviour: a private constructor blocks instances, and
 * every member is a public static int read directly by callers. Fields fall into groups by name
 * prefix, and within the whole class the values rise in declaration order, with gaps between many
 * neighbours. None of the fields are final, so each read fetches the current field value at
 * runtime rather than a constant baked into the caller, and any code in the program could reassign
 * one.
 */
package com.elsavan.authlibrary;

/**
 * Final with a private constructor, so the type exists only as a holder for the static fields
 * below.
 */
public final class R$drawable {

    /**
     * Empty and private so no instance can be made; callers reach the IDs through the class name.
     */
    private R$drawable() {
    }

    /**
     * Not final, so these values are not compile-time constants: they cannot serve as switch case
     * labels and are read from the field each time they are used. Pass the value to a drawable
     * lookup to get the image or selector it names.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230721;
    public static int abc_action_bar_item_background_material = 2131230722;
    public static int abc_btn_borderless_material = 2131230723;
    public static int abc_btn_check_material = 2131230724;
    /**
     * The previous value is skipped, so there is a gap between this field and the one above; no
     * code should step from one ID to the next by arithmetic.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2131230726;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230727;
    public static int abc_btn_colored_material = 2131230728;
    public static int abc_btn_default_mtrl_shape = 2131230729;
    public static int abc_btn_radio_material = 2131230730;
    /**
     * Again one value is skipped before this field, so the radio entries do not sit right after
     * the colored and shape entries.
     */
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230732;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230733;
    /**
     * The numeric suffixes here are part of the resource names and carry no meaning inside this
     * class; only the field value is used in a lookup.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230734;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230735;
    public static int abc_cab_background_internal_bg = 2131230736;
    public static int abc_cab_background_top_material = 2131230737;
    public static int abc_cab_background_top_mtrl_alpha = 2131230738;
    public static int abc_control_background_material = 2131230739;
    public static int abc_dialog_material_background = 2131230740;
    public static int abc_edit_text_material = 2131230741;
    public static int abc_ic_ab_back_material = 2131230742;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230743;
    public static int abc_ic_clear_material = 2131230744;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230745;
    public static int abc_ic_go_search_api_material = 2131230746;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230747;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230748;
    public static int abc_ic_menu_overflow_material = 2131230749;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230750;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230751;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230752;
    public static int abc_ic_search_api_material = 2131230753;
    public static int abc_ic_voice_search_api_material = 2131230754;
    /**
     * Entries with holo in the name are ordinary drawable IDs like the rest and are fetched the
     * same way.
     */
    public static int abc_item_background_holo_dark = 2131230755;
    public static int abc_item_background_holo_light = 2131230756;
    /**
     * Two values are skipped after the previous field, leaving no field in between; the sequence
     * has gaps throughout.
     */
    public static int abc_list_divider_mtrl_alpha = 2131230758;
    public static int abc_list_focused_holo = 2131230759;
    public static int abc_list_longpressed_holo = 2131230760;
    public static int abc_list_pressed_holo_dark = 2131230761;
    public static int abc_list_pressed_holo_light = 2131230762;
    public static int abc_list_selector_background_transition_holo_dark = 2131230763;
    public static int abc_list_selector_background_transition_holo_light = 2131230764;
    public static int abc_list_selector_disabled_holo_dark = 2131230765;
    public static int abc_list_selector_disabled_holo_light = 2131230766;
    public static int abc_list_selector_holo_dark = 2131230767;
    public static int abc_list_selector_holo_light = 2131230768;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230769;
    public static int abc_popup_background_mtrl_mult = 2131230770;
    public static int abc_ratingbar_indicator_material = 2131230771;
    public static int abc_ratingbar_material = 2131230772;
    public static int abc_ratingbar_small_material = 2131230773;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131230774;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230775;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230776;
    public static int abc_scrubber_primary_mtrl_alpha = 2131230777;
    public static int abc_scrubber_track_mtrl_alpha = 2131230778;
    public static int abc_seekbar_thumb_material = 2131230779;
    public static int abc_seekbar_tick_mark_material = 2131230780;
    public static int abc_seekbar_track_material = 2131230781;
    public static int abc_spinner_mtrl_am_alpha = 2131230782;
    public static int abc_spinner_textfield_background_material = 2131230783;
    /**
     * A gap of two values precedes this field, so the switch entries do not follow the spinner
     * entries directly.
     */
    public static int abc_switch_thumb_material = 2131230786;
    public static int abc_switch_track_mtrl_alpha = 2131230787;
    public static int abc_tab_indicator_material = 2131230788;
    public static int abc_tab_indicator_mtrl_alpha = 2131230789;
    public static int abc_text_cursor_material = 2131230790;
    /**
     * Several values are skipped before this field, another place where consecutive fields are not
     * consecutive IDs.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131230794;
    public static int abc_textfield_default_mtrl_alpha = 2131230795;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230796;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230797;
    public static int abc_textfield_search_material = 2131230798;
    public static int abc_vector_test = 2131230799;
    /**
     * The notification group starts after a jump of about twenty values from the previous field,
     * so prefix groups occupy separate ranges.
     */
    public static int notification_action_background = 2131230821;
    public static int notification_bg = 2131230822;
    public static int notification_bg_low = 2131230823;
    public static int notification_bg_low_normal = 2131230824;
    public static int notification_bg_low_pressed = 2131230825;
    public static int notification_bg_normal = 2131230826;
    public static int notification_bg_normal_pressed = 2131230827;
    public static int notification_icon_background = 2131230828;
    public static int notification_template_icon_bg = 2131230829;
    public static int notification_template_icon_low_bg = 2131230830;
    public static int notification_tile_bg = 2131230831;
    public static int notify_panel_notification_icon_bg = 2131230832;

    /**
     * The sdk prefix group begins here after a large jump; from here on the values run without
     * gaps through the rest of the group, one per field in declaration order.
     */
    public static int sdk_about = 2131230914;
    public static int sdk_agreement_checkbox_selector = 2131230915;
    public static int sdk_agreement_logo = 2131230916;
    public static int sdk_album_check_checked = 2131230917;
    public static int sdk_album_check_normal = 2131230918;
    public static int sdk_bg_img = 2131230919;
    /**
     * Names ending in normal, press and selector are separate IDs; code that shows a button picks
     * one of them, and nothing in this class links the three together, so changing one field
     * leaves the others untouched.
     */
    public static int sdk_btn_back = 2131230920;
    public static int sdk_btn_black_normal = 2131230921;
    public static int sdk_btn_black_press = 2131230922;
    public static int sdk_btn_disable = 2131230923;
    public static int sdk_btn_normal1 = 2131230924;
    public static int sdk_btn_normal_black = 2131230925;
    public static int sdk_btn_normal_white = 2131230926;
    public static int sdk_btn_press1 = 2131230927;
    public static int sdk_btn_press_black = 2131230928;
    public static int sdk_btn_press_white = 2131230929;
    public static int sdk_btn_selector_bg = 2131230930;
    public static int sdk_btn_selector_bg1 = 2131230931;
    public static int sdk_btn_selector_black_bg = 2131230932;
    public static int sdk_btn_upload_bg = 2131230933;
    public static int sdk_camera_btn_disable = 2131230934;
    public static int sdk_camera_btn_normal = 2131230935;
    public static int sdk_camera_btn_press = 2131230936;
    public static int sdk_camera_btn_selector = 2131230937;
    /**
     * Each camera-related name is an independent ID; swapping one field for another in calling
     * code changes which drawable is loaded without any check here.
     */
    public static int sdk_camera_retry = 2131230938;
    public static int sdk_cancel_btn_normal = 2131230939;
    public static int sdk_cancel_btn_press = 2131230940;
    public static int sdk_cancel_btn_selector = 2131230941;
    public static int sdk_change_btn_normal = 2131230942;
    public static int sdk_change_btn_press = 2131230943;
    public static int sdk_change_btn_selector = 2131230944;
    public static int sdk_check_off = 2131230945;
    public static int sdk_check_on = 2131230946;
    public static int sdk_checkbox_selector = 2131230947;
    public static int sdk_circle_bg = 2131230948;
    public static int sdk_common_dialog_bg = 2131230949;
    public static int sdk_common_pop_bg = 2131230950;
    /**
     * The crop entries are drawables like the others and are resolved only through the same
     * drawable lookup.
     */
    public static int sdk_crop_divider = 2131230951;
    public static int sdk_crop_ic_cancel = 2131230952;
    public static int sdk_crop_ic_done = 2131230953;
    public static int sdk_crop_selectable_background = 2131230954;
    public static int sdk_dectect_loading_black = 2131230955;
    public static int sdk_dectect_loading_white = 2131230956;
    public static int sdk_detect_fail_icon = 2131230957;
    public static int sdk_detect_img = 2131230958;
    public static int sdk_detect_success_icon = 2131230959;
    /**
     * The digits in these three names are part of the names only; their values are consecutive
     * IDs, and the class gives them no other meaning.
     */
    public static int sdk_error_img_608 = 2131230960;
    public static int sdk_error_img_609 = 2131230961;
    public static int sdk_error_img_610 = 2131230962;
    public static int sdk_eye = 2131230963;
    /**
     * Succeeding and failing variants for each head movement are paired by name; calling code has
     * to choose the right one of each pair itself.
     */
    public static int sdk_head_left_fail = 2131230964;
    public static int sdk_head_left_succ = 2131230965;
    public static int sdk_head_right_fail = 2131230966;
    public static int sdk_head_right_succ = 2131230967;
    public static int sdk_ic_circle = 2131230968;
    public static int sdk_ic_line = 2131230969;
    public static int sdk_icon_loading = 2131230970;
    public static int sdk_idcard_back = 2131230971;
    public static int sdk_idcard_back_icon = 2131230972;
    public static int sdk_idcard_front = 2131230973;
    public static int sdk_idcard_front_icon = 2131230974;
    public static int sdk_idcard_icon = 2131230975;
    /**
     * Black and white variants are separate IDs; which one a screen uses is decided by the caller,
     * not here.
     */
    public static int sdk_idcard_rules_black = 2131230976;
    public static int sdk_idcard_rules_white = 2131230977;
    public static int sdk_light = 2131230978;
    public static int sdk_loading_bg = 2131230979;
    public static int sdk_logo = 2131230980;
    public static int sdk_name_icon = 2131230981;
    public static int sdk_nod_fail = 2131230982;
    public static int sdk_nod_succ = 2131230983;
    public static int sdk_ocr_bg = 2131230984;
    public static int sdk_open_mouth_fail = 2131230985;
    public static int sdk_open_mouth_succ = 2131230986;
    public static int sdk_phone_icon = 2131230987;
    public static int sdk_progress_bg = 2131230988;
    public static int sdk_record_action_tip = 2131230989;
    public static int sdk_record_btn_normal = 2131230990;
    public static int sdk_record_btn_press = 2131230991;
    public static int sdk_record_btn_selector = 2131230992;
    public static int sdk_record_img = 2131230993;
    public static int sdk_record_mark_fail = 2131230994;
    public static int sdk_record_mark_suc = 2131230995;
    /**
     * Another black and white pair, resolved independently of the rules pair above.
     */
    public static int sdk_record_tip_black = 2131230996;
    public static int sdk_record_tip_white = 2131230997;
    public static int sdk_rect_bg = 2131230998;
    public static int sdk_second_btn_normal = 2131230999;
    public static int sdk_signle_select_selector = 2131231000;
    public static int sdk_single_check = 2131231001;
    public static int sdk_single_normal = 2131231002;
    public static int sdk_slide_line_bg = 2131231003;
    public static int sdk_smscode_icon = 2131231004;
    public static int sdk_step1 = 2131231005;
    public static int sdk_step2 = 2131231006;
    public static int sdk_success_icon = 2131231007;
    public static int sdk_text_selector_bg = 2131231008;
    /**
     * The turn entries follow the same fail and succ naming as the head entries, each its own ID.
     */
    public static int sdk_turn_left_fail = 2131231009;
    public static int sdk_turn_left_succ = 2131231010;
    public static int sdk_turn_right_fail = 2131231011;
    public static int sdk_turn_right_succ = 2131231012;
    public static int sdk_upload_icon = 2131231013;
    public static int sdk_upload_nomal = 2131231014;
    public static int sdk_upload_press = 2131231015;
    /**
     * The sdk group ends two fields below this one; its values stay in strict sequence to the end.
     */
    public static int sdk_welcom_bg = 2131231016;
    public static int sdk_yt_logo = 2131231017;
    /**
     * Tooltip frames come after a gap of several values and are the highest IDs in the class,
     * matching their place at the end of the declarations.
     */
    public static int tooltip_frame_dark = 2131231022;
    public static int tooltip_frame_light = 2131231023;

}
