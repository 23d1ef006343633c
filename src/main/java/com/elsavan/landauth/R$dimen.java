/*
 * Maps each dimension resource name to a fixed int ID, so code can name a dimension by its field
 * instead of a raw number. Every value here has the form 0x7f07NNNN. In the Android resource ID
 * layout, the top byte is the package, the next byte is the resource type, and the low 16 bits
 * index the entry within that type, so every field here shares one package and one type. Fields
 * are declared in ascending ID order, which differs from alphabetical order because the cytalin_
 * block sits between notification_ and tooltip_. The only state is these static ints, and the
 * class cannot be instantiated.
 */
package com.elsavan.landauth;

/**
 * Declared final with a private constructor, so the type acts only as a namespace for its static
 * fields; nothing can subclass it or create an instance of it.
 */
public final class R$dimen {
  /**
   * Each field is public static but not final, so it is not a compile-time constant. Java reads it
   * at run time wherever it is used instead of inlining the number, it cannot serve as a case
   * label in a switch statement, and an assignment to it from any code changes the ID that every
   * later reader sees.
   */
  public static int abc_action_bar_content_inset_material = 0x7f070006;
  public static int abc_action_bar_content_inset_with_nav = 0x7f070007;
  public static int abc_action_bar_default_height_material = 0x7f070008;
  public static int abc_action_bar_default_padding_end_material = 0x7f070009;
  public static int abc_action_bar_default_padding_start_material = 0x7f07000a;
  public static int abc_action_bar_elevation_material = 0x7f07000b;
  public static int abc_action_bar_icon_vertical_padding_material = 0x7f07000c;
  public static int abc_action_bar_overflow_padding_end_material = 0x7f07000d;
  public static int abc_action_bar_overflow_padding_start_material = 0x7f07000e;
  public static int abc_action_bar_stacked_max_height = 0x7f07000f;
  public static int abc_action_bar_stacked_tab_max_width = 0x7f070010;
  public static int abc_action_bar_subtitle_bottom_margin_material = 0x7f070011;
  public static int abc_action_bar_subtitle_top_margin_material = 0x7f070012;
  public static int abc_action_button_min_height_material = 0x7f070013;
  public static int abc_action_button_min_width_material = 0x7f070014;
  public static int abc_action_button_min_width_overflow_material = 0x7f070015;
  public static int abc_alert_dialog_button_bar_height = 0x7f070016;
  public static int abc_alert_dialog_button_dimen = 0x7f070017;
  public static int abc_button_inset_horizontal_material = 0x7f070018;
  public static int abc_button_inset_vertical_material = 0x7f070019;
  public static int abc_button_padding_horizontal_material = 0x7f07001a;
  public static int abc_button_padding_vertical_material = 0x7f07001b;
  public static int abc_cascading_menus_min_smallest_width = 0x7f07001c;
  public static int abc_config_prefDialogWidth = 0x7f07001d;
  public static int abc_control_corner_material = 0x7f07001e;
  public static int abc_control_inset_material = 0x7f07001f;
  public static int abc_control_padding_material = 0x7f070020;
  public static int abc_dialog_corner_radius_material = 0x7f070021;
  public static int abc_dialog_fixed_height_major = 0x7f070022;
  public static int abc_dialog_fixed_height_minor = 0x7f070023;
  public static int abc_dialog_fixed_width_major = 0x7f070024;
  public static int abc_dialog_fixed_width_minor = 0x7f070025;
  public static int abc_dialog_list_padding_bottom_no_buttons = 0x7f070026;
  public static int abc_dialog_list_padding_top_no_title = 0x7f070027;
  public static int abc_dialog_min_width_major = 0x7f070028;
  public static int abc_dialog_min_width_minor = 0x7f070029;
  public static int abc_dialog_padding_material = 0x7f07002a;
  public static int abc_dialog_padding_top_material = 0x7f07002b;
  public static int abc_dialog_title_divider_material = 0x7f07002c;
  public static int abc_disabled_alpha_material_dark = 0x7f07002d;
  public static int abc_disabled_alpha_material_light = 0x7f07002e;
  public static int abc_dropdownitem_icon_width = 0x7f07002f;
  public static int abc_dropdownitem_text_padding_left = 0x7f070030;
  public static int abc_dropdownitem_text_padding_right = 0x7f070031;
  public static int abc_edit_text_inset_bottom_material = 0x7f070032;
  public static int abc_edit_text_inset_horizontal_material = 0x7f070033;
  public static int abc_edit_text_inset_top_material = 0x7f070034;
  public static int abc_floating_window_z = 0x7f070035;
  /**
   * IDs are not dense, so no code may derive one ID from another by adding an offset. For example,
   * abc_floating_window_z above is 0x7f070035 while this field is 0x7f070039, and adding 1 to the
   * former gives 0x7f070036, which no field in this class holds.
   */
  public static int abc_list_item_padding_horizontal_material = 0x7f070039;
  public static int abc_panel_menu_list_width = 0x7f07003a;
  public static int abc_progress_bar_height_material = 0x7f07003b;
  public static int abc_search_view_preferred_height = 0x7f07003c;
  public static int abc_search_view_preferred_width = 0x7f07003d;
  public static int abc_seekbar_track_background_height_material = 0x7f07003e;
  public static int abc_seekbar_track_progress_height_material = 0x7f07003f;
  public static int abc_select_dialog_padding_start_material = 0x7f070040;
  /**
   * Another jump in the entry index: abc_select_dialog_padding_start_material is entry 0x0040 and
   * this field is entry 0x0044.
   */
  public static int abc_switch_padding = 0x7f070044;
  public static int abc_text_size_body_1_material = 0x7f070045;
  public static int abc_text_size_body_2_material = 0x7f070046;
  public static int abc_text_size_button_material = 0x7f070047;
  public static int abc_text_size_caption_material = 0x7f070048;
  public static int abc_text_size_display_1_material = 0x7f070049;
  public static int abc_text_size_display_2_material = 0x7f07004a;
  public static int abc_text_size_display_3_material = 0x7f07004b;
  public static int abc_text_size_display_4_material = 0x7f07004c;
  public static int abc_text_size_headline_material = 0x7f07004d;
  public static int abc_text_size_large_material = 0x7f07004e;
  public static int abc_text_size_medium_material = 0x7f07004f;
  public static int abc_text_size_menu_header_material = 0x7f070050;
  public static int abc_text_size_menu_material = 0x7f070051;
  public static int abc_text_size_small_material = 0x7f070052;
  public static int abc_text_size_subhead_material = 0x7f070053;
  public static int abc_text_size_subtitle_material_toolbar = 0x7f070054;
  public static int abc_text_size_title_material = 0x7f070055;
  public static int abc_text_size_title_material_toolbar = 0x7f070056;
  /**
   * These two margins share their suffixes with cytalin_activity_horizontal_margin and
   * cytalin_activity_vertical_margin, but they are separate entries with their own IDs, 0x0057 and
   * 0x0058 against 0x0097 and 0x0098. Changing the value behind one pair leaves the other pair as
   * it was.
   */
  public static int activity_horizontal_margin = 0x7f070057;
  public static int activity_vertical_margin = 0x7f070058;
  public static int compat_button_inset_horizontal_material = 0x7f07006b;
  public static int compat_button_inset_vertical_material = 0x7f07006c;
  public static int compat_button_padding_horizontal_material = 0x7f07006d;
  public static int compat_button_padding_vertical_material = 0x7f07006e;
  public static int compat_control_corner_material = 0x7f07006f;
  public static int compat_notification_large_icon_max_height = 0x7f070070;
  public static int compat_notification_large_icon_max_width = 0x7f070071;
  /**
   * These follow the same pattern as the abc_disabled_alpha pair at entries 0x002d and 0x002e: the
   * IDs are distinct, so each name resolves to its own entry even though the suffixes match.
   */
  public static int disabled_alpha_material_dark = 0x7f070072;
  public static int disabled_alpha_material_light = 0x7f070073;
  public static int highlight_alpha_material_colored = 0x7f07007a;
  public static int highlight_alpha_material_dark = 0x7f07007b;
  public static int highlight_alpha_material_light = 0x7f07007c;
  public static int hint_alpha_material_dark = 0x7f07007d;
  public static int hint_alpha_material_light = 0x7f07007e;
  public static int hint_pressed_alpha_material_dark = 0x7f07007f;
  public static int hint_pressed_alpha_material_light = 0x7f070080;
  public static int hint_textview_margin = 0x7f070081;
  /**
   * The notification_ fields run without a gap from entry 0x0088 to 0x0096, and the next entry,
   * 0x0097, opens the cytalin_ block. The two groups are therefore adjacent in ID space even
   * though their names are unrelated.
   */
  public static int notification_action_icon_size = 0x7f070088;
  public static int notification_action_text_size = 0x7f070089;
  public static int notification_big_circle_margin = 0x7f07008a;
  public static int notification_content_margin_start = 0x7f07008b;
  public static int notification_large_icon_height = 0x7f07008c;
  public static int notification_large_icon_width = 0x7f07008d;
  public static int notification_main_column_padding_top = 0x7f07008e;
  public static int notification_media_narrow_margin = 0x7f07008f;
  public static int notification_right_icon_size = 0x7f070090;
  public static int notification_right_side_padding_top = 0x7f070091;
  public static int notification_small_icon_background_padding = 0x7f070092;
  public static int notification_small_icon_size_as_large = 0x7f070093;
  public static int notification_subtext_size = 0x7f070094;
  public static int notification_top_pad = 0x7f070095;
  public static int notification_top_pad_large_text = 0x7f070096;
  /**
   * Fields with the cytalin_ prefix belong to the camera and face-capture screens, and their IDs
   * run contiguously from 0x0097 to 0x00c0. Renaming one of these fields without renaming the
   * resource it points to breaks every reference to it.
   */
  public static int cytalin_activity_horizontal_margin = 0x7f070097;
  public static int cytalin_activity_vertical_margin = 0x7f070098;
  /**
   * This field and cytalin_camera_setting_popup_window_width further down are distinct entries,
   * 0x0099 and 0x00bb. Code that chooses between the two popup widths must name each field rather
   * than derive one ID from the other.
   */
  public static int cytalin_camera_big_setting_popup_window_width = 0x7f070099;
  public static int cytalin_camera_camera_controls_size = 0x7f07009a;
  public static int cytalin_camera_capture_border = 0x7f07009b;
  public static int cytalin_camera_capture_margin_right = 0x7f07009c;
  public static int cytalin_camera_capture_margin_top = 0x7f07009d;
  public static int cytalin_camera_capture_size = 0x7f07009e;
  public static int cytalin_camera_effect_setting_clear_text_min_height = 0x7f07009f;
  public static int cytalin_camera_effect_setting_clear_text_size = 0x7f0700a0;
  public static int cytalin_camera_effect_setting_item_icon_width = 0x7f0700a1;
  public static int cytalin_camera_effect_setting_item_text_size = 0x7f0700a2;
  public static int cytalin_camera_effect_setting_type_text_left_padding = 0x7f0700a3;
  public static int cytalin_camera_effect_setting_type_text_min_height = 0x7f0700a4;
  public static int cytalin_camera_effect_setting_type_text_size = 0x7f0700a5;
  public static int cytalin_camera_face_circle_stroke = 0x7f0700a6;
  public static int cytalin_camera_focus_inner_offset = 0x7f0700a7;
  public static int cytalin_camera_focus_inner_stroke = 0x7f0700a8;
  public static int cytalin_camera_focus_outer_stroke = 0x7f0700a9;
  public static int cytalin_camera_focus_radius_offset = 0x7f0700aa;
  public static int cytalin_camera_indicator_bar_width = 0x7f0700ab;
  public static int cytalin_camera_onscreen_exposure_indicator_text_size = 0x7f0700ac;
  public static int cytalin_camera_onscreen_indicators_height = 0x7f0700ad;
  /**
   * The six cytalin_camera_pie_ entries sit consecutively at 0x00ae through 0x00b3, in
   * alphabetical order of their suffixes.
   */
  public static int cytalin_camera_pie_progress_radius = 0x7f0700ae;
  public static int cytalin_camera_pie_progress_width = 0x7f0700af;
  public static int cytalin_camera_pie_radius_increment = 0x7f0700b0;
  public static int cytalin_camera_pie_radius_start = 0x7f0700b1;
  public static int cytalin_camera_pie_touch_offset = 0x7f0700b2;
  public static int cytalin_camera_pie_touch_slop = 0x7f0700b3;
  public static int cytalin_camera_popup_title_frame_min_height = 0x7f0700b4;
  public static int cytalin_camera_popup_title_text_size = 0x7f0700b5;
  public static int cytalin_camera_setting_item_icon_width = 0x7f0700b6;
  public static int cytalin_camera_setting_item_list_margin = 0x7f0700b7;
  public static int cytalin_camera_setting_item_text_size = 0x7f0700b8;
  public static int cytalin_camera_setting_item_text_width = 0x7f0700b9;
  public static int cytalin_camera_setting_popup_right_margin = 0x7f0700ba;
  public static int cytalin_camera_setting_popup_window_width = 0x7f0700bb;
  public static int cytalin_camera_setting_row_height = 0x7f0700bc;
  public static int cytalin_camera_shutter_offset = 0x7f0700bd;
  public static int cytalin_camera_switcher_size = 0x7f0700be;
  public static int cytalin_camera_zoom_font_size = 0x7f0700bf;
  public static int cytalin_camera_zoom_ring_min = 0x7f0700c0;
  /**
   * The tooltip_ block starts at entry 0x00c8, eight entries past the last cytalin_ ID of 0x00c0,
   * and then runs without a gap to 0x00cf, the highest ID in this class.
   */
  public static int tooltip_corner_radius = 0x7f0700c8;
  public static int tooltip_horizontal_padding = 0x7f0700c9;
  public static int tooltip_margin = 0x7f0700ca;
  public static int tooltip_precise_anchor_extra_offset = 0x7f0700cb;
  public static int tooltip_precise_anchor_threshold = 0x7f0700cc;
  public static int tooltip_vertical_padding = 0x7f0700cd;
  public static int tooltip_y_offset_non_touch = 0x7f0700ce;
  public static int tooltip_y_offset_touch = 0x7f0700cf;

  /**
   * Private so that no instance is ever created; all access goes through the static fields above.
   */
  private R$dimen() {}
}
