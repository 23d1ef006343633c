/*
 * Maps view names to the integer ids used to find views inside an inflated layout. The fields are
 * grouped by name prefix, and the values rise with gaps between groups. A lookup with an id that
 * no view in the searched hierarchy carries makes Android's findViewById return null. A field here
 * and the matching view id in a layout therefore have to stay in step.
 */
package com.alipay.fintech.face.verify;

public final class R$id {
   /**
    * These two upper-case names come first and hold the smallest values. Use them exactly as
    * spelled.
    */
   public static int ZFACE_FILL = 2131296268;
   public static int ZFACE_STROKE = 2131296269;
   public static int btn_send_captcha = 2131296368;
   public static int btn_verify = 2131296370;
   public static int cameraSurfaceView = 2131296378;
   public static int close_toyger_btn = 2131296400;
   /**
    * The comm_alert_ run covers buttons, cancel, confirm and two text views. comm_alert_confirm
    * and comm_alert_confirm1 are distinct ids, 2131296406 and 2131296407, so each view must be
    * found through its own field.
    */
   public static int comm_alert_button_1 = 2131296403;
   public static int comm_alert_button_2 = 2131296404;
   public static int comm_alert_cancel = 2131296405;
   public static int comm_alert_confirm = 2131296406;
   public static int comm_alert_confirm1 = 2131296407;
   public static int comm_alert_message_text = 2131296408;
   public static int comm_alert_title_text = 2131296409;
   public static int et_captcha = 2131296465;
   public static int faceAvatar = 2131296469;
   public static int guid_web_page = 2131296498;
   public static int iOSLoadingView = 2131296503;
   public static int img_ocr_identity_take_photo_require = 2131296513;
   public static int img_ocr_loading = 2131296514;
   public static int img_ocr_take_photo_require = 2131296515;
   public static int img_stage_idcard_back = 2131296516;
   public static int img_stage_idcard_front = 2131296517;
   public static int img_stage_livness = 2131296518;
   public static int messageCode = 2131296561;
   public static int message_box_overlay = 2131296562;
   /**
    * From ocr_alert_exit_identity to ocr_taken_picture_img, the ocr_ ids form one unbroken run. It
    * rises by exactly one per entry, from 2131296581 to 2131296618, which gives 38 ids.
    */
   public static int ocr_alert_exit_identity = 2131296581;
   public static int ocr_alert_retry_identitiy = 2131296582;
   public static int ocr_close_shark_img = 2131296583;
   public static int ocr_comm_back_button = 2131296584;
   public static int ocr_comm_next_button = 2131296585;
   public static int ocr_do_take_picture = 2131296586;
   public static int ocr_exit_alert_overlay = 2131296587;
   public static int ocr_guide_stage_view = 2131296588;
   public static int ocr_idcard_infos_page = 2131296589;
   public static int ocr_identity_error_overlay = 2131296590;
   public static int ocr_identity_error_page = 2131296591;
   public static int ocr_identity_error_page_close = 2131296592;
   public static int ocr_identity_error_retry = 2131296593;
   public static int ocr_identity_info_idcard = 2131296594;
   public static int ocr_identity_info_name = 2131296595;
   public static int ocr_identity_net_error_overlay = 2131296596;
   public static int ocr_loading_overlay = 2131296597;
   public static int ocr_loading_tips = 2131296598;
   public static int ocr_photo_rect = 2131296599;
   public static int ocr_stage_line_left = 2131296600;
   public static int ocr_stage_line_right = 2131296601;
   public static int ocr_take_photo_bottom_tips = 2131296602;
   public static int ocr_take_photo_button_retry_confirm = 2131296603;
   public static int ocr_take_photo_close = 2131296604;
   public static int ocr_take_photo_confirm = 2131296605;
   public static int ocr_take_photo_img_content = 2131296606;
   public static int ocr_take_photo_rect_frame_tips = 2131296607;
   public static int ocr_take_photo_rect_mask = 2131296608;
   public static int ocr_take_photo_require_button = 2131296609;
   public static int ocr_take_photo_require_close = 2131296610;
   public static int ocr_take_photo_require_overlay = 2131296611;
   public static int ocr_take_photo_require_page = 2131296612;
   public static int ocr_take_photo_retry = 2131296613;
   public static int ocr_take_photo_shark = 2131296614;
   public static int ocr_take_photo_surface_view = 2131296615;
   public static int ocr_take_photo_take_button = 2131296616;
   public static int ocr_take_photo_top_tips = 2131296617;
   public static int ocr_taken_picture_img = 2131296618;
   /**
    * After the ocr_ run the value jumps from 2131296618 to 2131296758, so neighbouring fields need
    * not hold neighbouring ids.
    */
   public static int scan_progress = 2131296758;
   public static int screen_main_frame = 2131296760;
   public static int simple_process_text = 2131296857;
   public static int take_photo_screen_frame = 2131296901;
   public static int toger_main_scan_frame = 2131296919;
   public static int toyger_face_circle_hole_view = 2131296926;
   public static int toyger_face_eye_loading_page = 2131296927;
   public static int toyger_main_page = 2131296928;
   public static int tv_phone = 2131296948;
   public static int txt_stage_idcard_back = 2131296956;
   public static int txt_stage_idcard_front = 2131296957;
   public static int txt_stage_livness = 2131296958;

   /**
    * The private constructor blocks instantiation.
    */
   private R$id() {
   }
}
