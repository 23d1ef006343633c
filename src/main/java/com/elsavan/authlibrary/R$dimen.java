/*
 * Maps dimension resource names to the int IDs that Android resource lookups take, so code can ask
 * a Resources or Context object for a size, padding, margin, text size or similar entry by field
 * name instead of by a literal number. The class has no behaviour: a private constructor blocks
 * instances and every member is a public static int that callers read directly. None of the fields
 * are final, so each read happens at runtime from the class field, and any code in the program
 * could reassign one; a lookup uses whatever ID the field holds at that moment.
 */
package com.elsavan.authlibrary;

/**
 * Declared final so it cannot be subclassed; together with the private constructor this leaves the
 * static fields as the only way to use it.
 */
public final class R$dimen {

    /**
     * Empty and private so no instance is ever created; all access goes through the static fields.
     */
    private R$dimen() {
    }

    /**
     * Because these fields lack the final modifier they are not compile-time constants, so they
     * cannot be used as case labels in a switch and the compiler does not inline them into
     * callers. Pass the value to a Resources getter such as getDimensionPixelSize to obtain the
     * actual size.
     */
    public static int abc_action_bar_content_inset_material = 2131165190;
    public static int abc_action_bar_content_inset_with_nav = 2131165191;
    public static int abc_action_bar_default_height_material = 2131165192;
    public static int abc_action_bar_default_padding_end_material = 2131165193;
    public static int abc_action_bar_default_padding_start_material = 2131165194;
    public static int abc_action_bar_elevation_material = 2131165195;
    public static int abc_action_bar_icon_vertical_padding_material = 2131165196;
    public static int abc_action_bar_overflow_padding_end_material = 2131165197;
    public static int abc_action_bar_overflow_padding_start_material = 2131165198;
    public static int abc_action_bar_stacked_max_height = 2131165199;
    public static int abc_action_bar_stacked_tab_max_width = 2131165200;
    public static int abc_action_bar_subtitle_bottom_margin_material = 2131165201;
    public static int abc_action_bar_subtitle_top_margin_material = 2131165202;
    public static int abc_action_button_min_height_material = 2131165203;
    public static int abc_action_button_min_width_material = 2131165204;
    public static int abc_action_button_min_width_overflow_material = 2131165205;
    public static int abc_alert_dialog_button_bar_height = 2131165206;
    public static int abc_alert_dialog_button_dimen = 2131165207;
    public static int abc_button_inset_horizontal_material = 2131165208;
    public static int abc_button_inset_vertical_material = 2131165209;
    public static int abc_button_padding_horizontal_material = 2131165210;
    public static int abc_button_padding_vertical_material = 2131165211;
    public static int abc_cascading_menus_min_smallest_width = 2131165212;
    public static int abc_config_prefDialogWidth = 2131165213;
    public static int abc_control_corner_material = 2131165214;
    public static int abc_control_inset_material = 2131165215;
    public static int abc_control_padding_material = 2131165216;
    /**
     * The value skips one step after the previous field, so the IDs are not contiguous; code must
     * never compute a neighbouring ID by adding or subtracting from one of these.
     */
    public static int abc_dialog_fixed_height_major = 2131165218;
    public static int abc_dialog_fixed_height_minor = 2131165219;
    public static int abc_dialog_fixed_width_major = 2131165220;
    public static int abc_dialog_fixed_width_minor = 2131165221;
    public static int abc_dialog_list_padding_bottom_no_buttons = 2131165222;
    public static int abc_dialog_list_padding_top_no_title = 2131165223;
    public static int abc_dialog_min_width_major = 2131165224;
    public static int abc_dialog_min_width_minor = 2131165225;
    public static int abc_dialog_padding_material = 2131165226;
    public static int abc_dialog_padding_top_material = 2131165227;
    public static int abc_dialog_title_divider_material = 2131165228;
    public static int abc_disabled_alpha_material_dark = 2131165229;
    public static int abc_disabled_alpha_material_light = 2131165230;
    public static int abc_dropdownitem_icon_width = 2131165231;
    public static int abc_dropdownitem_text_padding_left = 2131165232;
    public static int abc_dropdownitem_text_padding_right = 2131165233;
    public static int abc_edit_text_inset_bottom_material = 2131165234;
    public static int abc_edit_text_inset_horizontal_material = 2131165235;
    public static int abc_edit_text_inset_top_material = 2131165236;
    public static int abc_floating_window_z = 2131165237;
    /**
     * Another jump in the sequence, from the previous ID to this one, with no field for the values
     * in between.
     */
    public static int abc_list_item_padding_horizontal_material = 2131165241;
    public static int abc_panel_menu_list_width = 2131165242;
    public static int abc_progress_bar_height_material = 2131165243;
    public static int abc_search_view_preferred_height = 2131165244;
    public static int abc_search_view_preferred_width = 2131165245;
    public static int abc_seekbar_track_background_height_material = 2131165246;
    public static int abc_seekbar_track_progress_height_material = 2131165247;
    public static int abc_select_dialog_padding_start_material = 2131165248;
    /**
     * Gap again after the previous field; each name must be looked up by its own field.
     */
    public static int abc_switch_padding = 2131165252;
    public static int abc_text_size_body_1_material = 2131165253;
    public static int abc_text_size_body_2_material = 2131165254;
    public static int abc_text_size_button_material = 2131165255;
    public static int abc_text_size_caption_material = 2131165256;
    public static int abc_text_size_display_1_material = 2131165257;
    public static int abc_text_size_display_2_material = 2131165258;
    public static int abc_text_size_display_3_material = 2131165259;
    public static int abc_text_size_display_4_material = 2131165260;
    public static int abc_text_size_headline_material = 2131165261;
    public static int abc_text_size_large_material = 2131165262;
    public static int abc_text_size_medium_material = 2131165263;
    public static int abc_text_size_menu_header_material = 2131165264;
    public static int abc_text_size_menu_material = 2131165265;
    public static int abc_text_size_small_material = 2131165266;
    public static int abc_text_size_subhead_material = 2131165267;
    public static int abc_text_size_subtitle_material_toolbar = 2131165268;
    public static int abc_text_size_title_material = 2131165269;
    public static int abc_text_size_title_material_toolbar = 2131165270;
    /**
     * A new group of names starts here with a much larger value than the group above, so fields
     * sharing a prefix share an ID range but the ranges are not adjacent.
     */
    public static int notification_action_icon_size = 2131165320;
    public static int notification_action_text_size = 2131165321;
    public static int notification_big_circle_margin = 2131165322;
    public static int notification_content_margin_start = 2131165323;
    public static int notification_large_icon_height = 2131165324;
    public static int notification_large_icon_width = 2131165325;
    public static int notification_main_column_padding_top = 2131165326;
    public static int notification_media_narrow_margin = 2131165327;
    public static int notification_right_icon_size = 2131165328;
    public static int notification_right_side_padding_top = 2131165329;
    public static int notification_small_icon_background_padding = 2131165330;
    public static int notification_small_icon_size_as_large = 2131165331;
    public static int notification_subtext_size = 2131165332;
    public static int notification_top_pad = 2131165333;
    public static int notification_top_pad_large_text = 2131165334;
    /**
     * The digits in these names are part of the name only; the field holds an ID like every other
     * here, and the real dimension comes from the resource lookup.
     */
    public static int text_size_14 = 2131165381;
    public static int text_size_16 = 2131165382;
    public static int text_size_18 = 2131165383;
    /**
     * Tooltip entries close out the ascending run; everything from the first field down to here is
     * in increasing numeric order.
     */
    public static int tooltip_corner_radius = 2131165384;
    public static int tooltip_horizontal_padding = 2131165385;
    public static int tooltip_margin = 2131165386;
    public static int tooltip_precise_anchor_extra_offset = 2131165387;
    public static int tooltip_precise_anchor_threshold = 2131165388;
    public static int tooltip_vertical_padding = 2131165389;
    public static int tooltip_y_offset_non_touch = 2131165390;
    public static int tooltip_y_offset_touch = 2131165391;

    /**
     * These values are lower than the notification group above, so declaration order does not
     * follow numeric order from here on; nothing should rely on the fields being sorted.
     */
    public static int compat_button_inset_horizontal_material = 2131165291;
    public static int compat_button_inset_vertical_material = 2131165292;
    public static int compat_button_padding_horizontal_material = 2131165293;
    public static int compat_button_padding_vertical_material = 2131165294;
    public static int compat_control_corner_material = 2131165295;

    /**
     * Names that mention alpha still sit in this same dimension table, and the int here only
     * identifies the entry; how its value is read depends on the getter chosen.
     */
    public static int disabled_alpha_material_dark = 2131165298;
    public static int disabled_alpha_material_light = 2131165299;
    public static int highlight_alpha_material_colored = 2131165306;
    public static int highlight_alpha_material_dark = 2131165307;
    public static int highlight_alpha_material_light = 2131165308;
    public static int hint_alpha_material_dark = 2131165309;
    public static int hint_alpha_material_light = 2131165310;
    public static int hint_pressed_alpha_material_dark = 2131165311;
    /**
     * Last field of the class; it is the highest ID in this final block but still below the
     * tooltip values declared earlier.
     */
    public static int hint_pressed_alpha_material_light = 2131165312;
}
