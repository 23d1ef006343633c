/*
 * Maps string resource names to integer ids. The text is fetched through the id, so Android can
 * return a different text for each device locale while the id stays the same.
 */
package com.alipay.fintech.face.verify;

public final class R$string {
   /**
    * The bad_, distance_, no_face and is_ entries are separate ids. Showing a different message
    * means passing a different field, not changing the number.
    */
   public static int bad_brightness = 2131755042;
   public static int bad_eye_openness = 2131755043;
   public static int bad_pitch = 2131755044;
   public static int bad_quality = 2131755045;
   public static int bad_yaw = 2131755046;
   public static int blink_openness = 2131755047;
   public static int captcha_is_required = 2131755048;
   public static int distance_too_close = 2131755050;
   public static int distance_too_far = 2131755051;
   public static int face_comm_tips_text = 2131755052;
   public static int face_init_text = 2131755053;
   public static int face_not_in_center = 2131755054;
   public static int is_blur = 2131755058;
   public static int is_moving = 2131755059;
   /**
    * The message_box_ entries come in title and message pairs that share a suffix. For example,
    * message_box_title_network is 2131755078 and message_box_message_network is 2131755069. The
    * two halves of a pair are independent ids and each must be looked up on its own.
    */
   public static int message_box_btn_cancel_tip = 2131755060;
   public static int message_box_btn_confirm = 2131755061;
   public static int message_box_btn_exit = 2131755062;
   public static int message_box_btn_i_know = 2131755063;
   public static int message_box_btn_ok_tip = 2131755064;
   public static int message_box_btn_retry_exit = 2131755065;
   public static int message_box_btn_retry_ok = 2131755066;
   public static int message_box_message_btn_retry_ok_time_out = 2131755067;
   public static int message_box_message_exit_tip = 2131755068;
   public static int message_box_message_network = 2131755069;
   public static int message_box_message_not_support = 2131755070;
   public static int message_box_message_operation_fail = 2131755071;
   public static int message_box_message_operation_time_out = 2131755072;
   public static int message_box_message_retry_face_scan = 2131755073;
   public static int message_box_message_retry_face_scan_time_out = 2131755074;
   public static int message_box_message_sys_error = 2131755075;
   public static int message_box_message_verify = 2131755076;
   public static int message_box_title_exit_tip = 2131755077;
   public static int message_box_title_network = 2131755078;
   public static int message_box_title_not_support = 2131755079;
   public static int message_box_title_operation_fail = 2131755080;
   public static int message_box_title_operation_time_out = 2131755081;
   public static int message_box_title_retry_face_scan = 2131755082;
   public static int message_box_title_retry_face_scan_time_out = 2131755083;
   public static int message_box_title_sys_error = 2131755084;
   public static int message_box_title_verify = 2131755085;
   public static int message_send_again = 2131755086;
   public static int message_send_phone_code = 2131755087;
   public static int no_face = 2131755088;
   public static int ocr_bottom_tips_back = 2131755089;
   public static int ocr_bottom_tips_front = 2131755090;
   public static int ocr_take_photo_back_tips = 2131755091;
   public static int ocr_take_photo_front_tips = 2131755092;
   public static int ocr_top_tips_back = 2131755093;
   public static int ocr_top_tips_front = 2131755094;
   /**
    * Values jump from 2131755094 to 2131755188 here, and from 2131755190 to 2131755346 at
    * send_captcha, so string ids are not contiguous across the class.
    */
   public static int phone_number_is_required = 2131755188;
   public static int please_input_captcha = 2131755189;
   public static int please_input_phone_number = 2131755190;
   public static int send_captcha = 2131755346;
   public static int stack_time = 2131755347;
   public static int topText_do_photinus = 2131755349;
   public static int verify = 2131755350;
   public static int zface_processing = 2131755354;

   /**
    * The private constructor blocks instantiation.
    */
   private R$string() {
   }
}
