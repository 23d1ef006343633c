/*
 * Maps each drawable resource name to a fixed int ID in the same way as the dimension table, with
 * every value of the form 0x7f08NNNN. The type byte here is 0x08 where the dimension IDs use 0x07,
 * so an ID from one table never equals an ID from the other. Fields appear in ascending ID order,
 * with large gaps between some groups. As with the dimensions, the fields are public static
 * non-final ints inside a final class that cannot be instantiated, so their values are read at run
 * time and can be reassigned by any code.
 */
package com.elsavan.landauth;

/**
 * Serves only as a holder for the static drawable IDs below; the private constructor at the end
 * blocks instantiation.
 */
public final class R$drawable {
  /**
   * IDs begin at entry 0x0001 and are not contiguous. For example, abc_btn_check_material is
   * 0x0004 and the next field, abc_btn_check_to_on_mtrl_000, is 0x0006, so an ID must always be
   * taken from its field rather than computed from a neighbour.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080001;
  public static int abc_action_bar_item_background_material = 0x7f080002;
  public static int abc_btn_borderless_material = 0x7f080003;
  public static int abc_btn_check_material = 0x7f080004;
  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080006;
  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080007;
  public static int abc_btn_colored_material = 0x7f080008;
  public static int abc_btn_default_mtrl_shape = 0x7f080009;
  public static int abc_btn_radio_material = 0x7f08000a;
  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08000c;
  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08000d;
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000e;
  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000f;
  public static int abc_cab_background_internal_bg = 0x7f080010;
  public static int abc_cab_background_top_material = 0x7f080011;
  public static int abc_cab_background_top_mtrl_alpha = 0x7f080012;
  public static int abc_control_background_material = 0x7f080013;
  public static int abc_dialog_material_background = 0x7f080014;
  public static int abc_edit_text_material = 0x7f080015;
  public static int abc_ic_ab_back_material = 0x7f080016;
  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080017;
  public static int abc_ic_clear_material = 0x7f080018;
  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080019;
  public static int abc_ic_go_search_api_material = 0x7f08001a;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001b;
  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08001c;
  public static int abc_ic_menu_overflow_material = 0x7f08001d;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001e;
  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001f;
  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080020;
  public static int abc_ic_search_api_material = 0x7f080021;
  public static int abc_ic_voice_search_api_material = 0x7f080022;
  public static int abc_item_background_holo_dark = 0x7f080023;
  public static int abc_item_background_holo_light = 0x7f080024;
  public static int abc_list_divider_material = 0x7f080025;
  public static int abc_list_divider_mtrl_alpha = 0x7f080026;
  public static int abc_list_focused_holo = 0x7f080027;
  public static int abc_list_longpressed_holo = 0x7f080028;
  public static int abc_list_pressed_holo_dark = 0x7f080029;
  public static int abc_list_pressed_holo_light = 0x7f08002a;
  public static int abc_list_selector_background_transition_holo_dark = 0x7f08002b;
  public static int abc_list_selector_background_transition_holo_light = 0x7f08002c;
  public static int abc_list_selector_disabled_holo_dark = 0x7f08002d;
  public static int abc_list_selector_disabled_holo_light = 0x7f08002e;
  public static int abc_list_selector_holo_dark = 0x7f08002f;
  public static int abc_list_selector_holo_light = 0x7f080030;
  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080031;
  public static int abc_popup_background_mtrl_mult = 0x7f080032;
  public static int abc_ratingbar_indicator_material = 0x7f080033;
  public static int abc_ratingbar_material = 0x7f080034;
  public static int abc_ratingbar_small_material = 0x7f080035;
  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080036;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080037;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080038;
  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080039;
  public static int abc_scrubber_track_mtrl_alpha = 0x7f08003a;
  public static int abc_seekbar_thumb_material = 0x7f08003b;
  public static int abc_seekbar_tick_mark_material = 0x7f08003c;
  public static int abc_seekbar_track_material = 0x7f08003d;
  public static int abc_spinner_mtrl_am_alpha = 0x7f08003e;
  public static int abc_spinner_textfield_background_material = 0x7f08003f;
  /**
   * The entry index steps from 0x003f straight to 0x0042 here, so the abc_ group is not gap-free.
   */
  public static int abc_switch_thumb_material = 0x7f080042;
  public static int abc_switch_track_mtrl_alpha = 0x7f080043;
  public static int abc_tab_indicator_material = 0x7f080044;
  public static int abc_tab_indicator_mtrl_alpha = 0x7f080045;
  public static int abc_text_cursor_material = 0x7f080046;
  public static int abc_textfield_activated_mtrl_alpha = 0x7f08004a;
  public static int abc_textfield_default_mtrl_alpha = 0x7f08004b;
  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08004c;
  public static int abc_textfield_search_default_mtrl_alpha = 0x7f08004d;
  public static int abc_textfield_search_material = 0x7f08004e;
  public static int abc_vector_test = 0x7f08004f;
  /**
   * face_mark sits at entry 0x005d, apart from the cytalin_ face drawables at 0x007c to 0x007f, so
   * it is a separate entry and not part of that group.
   */
  public static int face_mark = 0x7f08005d;
  public static int notification_action_background = 0x7f080065;
  public static int notification_bg = 0x7f080066;
  public static int notification_bg_low = 0x7f080067;
  public static int notification_bg_low_normal = 0x7f080068;
  public static int notification_bg_low_pressed = 0x7f080069;
  public static int notification_bg_normal = 0x7f08006a;
  public static int notification_bg_normal_pressed = 0x7f08006b;
  public static int notification_icon_background = 0x7f08006c;
  public static int notification_template_icon_bg = 0x7f08006d;
  public static int notification_template_icon_low_bg = 0x7f08006e;
  public static int notification_tile_bg = 0x7f08006f;
  public static int notify_panel_notification_icon_bg = 0x7f080070;
  /**
   * The cytalin_ drawables run contiguously from 0x0071 to 0x0081. They are used by the same
   * camera and face-capture UI as the cytalin_ dimensions.
   */
  public static int cytalin_camera_actionbar_translucent = 0x7f080071;
  public static int cytalin_camera_alt_white_48dp = 0x7f080072;
  public static int cytalin_camera_bg_pressed = 0x7f080073;
  public static int cytalin_camera_bg_pressed_exit_fading = 0x7f080074;
  public static int cytalin_camera_btn_new_shutter = 0x7f080075;
  public static int cytalin_camera_btn_shutter_default = 0x7f080076;
  public static int cytalin_camera_btn_shutter_pressed = 0x7f080077;
  public static int cytalin_camera_camera_bg = 0x7f080078;
  public static int cytalin_camera_guide_face_line = 0x7f080079;
  public static int cytalin_camera_list_pressed_holo_light = 0x7f08007a;
  public static int cytalin_camera_setting_picker = 0x7f08007b;
  public static int cytalin_face_black_shadow = 0x7f08007c;
  public static int cytalin_face_idcard_shade_skeleton_minimum1 = 0x7f08007d;
  public static int cytalin_face_idcard_shade_skeleton_minimum2 = 0x7f08007e;
  public static int cytalin_face_skeleton_minimum2 = 0x7f08007f;
  public static int cytalin_start_button_selector = 0x7f080080;
  public static int cytalin_start_button_tablet_selector = 0x7f080081;
  /**
   * sdk_progress_bg jumps from the cytalin_ block's last entry, 0x0081, to 0x010c, which is 139
   * entries further on. IDs in this table therefore cannot be assumed to lie close to each other.
   */
  public static int sdk_progress_bg = 0x7f08010c;
  /**
   * tooltip_frame_dark and tooltip_frame_light, at 0x012e and 0x012f, are separate IDs for the two
   * variants, so code that chooses between them must select the field itself.
   */
  public static int tooltip_frame_dark = 0x7f08012e;
  public static int tooltip_frame_light = 0x7f08012f;
  /**
   * The five video_ drawables and voice run without a gap from 0x0130 to 0x0135, the highest ID in
   * this table.
   */
  public static int video_camera = 0x7f080130;
  public static int video_close = 0x7f080131;
  public static int video_flash_close = 0x7f080132;
  public static int video_flash_open = 0x7f080133;
  public static int video_record_start = 0x7f080134;
  public static int voice = 0x7f080135;

  /**
   * Private so the class is never instantiated; callers only read its static fields.
   */
  private R$drawable() {}
}
