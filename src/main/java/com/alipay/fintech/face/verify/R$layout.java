/*
 * Maps layout resource names to integer ids, each naming one layout file that can be inflated into
 * a screen or a section of one.
 */
package com.alipay.fintech.face.verify;

public final class R$layout {
   public static int activity_face_loading = 2131492898;
   public static int activity_ocr_guide = 2131492900;
   public static int activity_ocr_guide_face = 2131492901;
   public static int activity_ocr_take_photo = 2131492902;
   /**
    * activity_sms_verify and activity_sms_verify_v2 are separate ids, 2131492903 and 2131492904,
    * so choosing one layout over the other means passing the other field.
    */
   public static int activity_sms_verify = 2131492903;
   public static int activity_sms_verify_v2 = 2131492904;
   public static int activity_toyger = 2131492909;
   public static int comm_alert_layout = 2131492915;
   public static int layout_loading = 2131492922;
   public static int layout_loading2 = 2131492923;
   /**
    * The ocr_section_ entries run consecutively from 2131492939 to 2131492946.
    */
   public static int ocr_section_layout_action_bar = 2131492939;
   public static int ocr_section_layout_idcard_infos = 2131492940;
   public static int ocr_section_layout_identity_error = 2131492941;
   public static int ocr_section_layout_identity_net_error = 2131492942;
   public static int ocr_section_layout_loading = 2131492943;
   public static int ocr_section_layout_photo = 2131492944;
   public static int ocr_section_layout_stage = 2131492945;
   public static int ocr_section_take_photo_require = 2131492946;

   /**
    * The private constructor blocks instantiation.
    */
   private R$layout() {
   }
}
