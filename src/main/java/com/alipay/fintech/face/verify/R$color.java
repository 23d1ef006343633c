/*
 * Maps colour resource names to integer ids, in general, ocr_ and toyger_ runs, with no behaviour
 * beyond these static fields.
 */
package com.alipay.fintech.face.verify;

public final class R$color {
   public static int colorAccent = 2131099703;
   public static int colorPrimary = 2131099704;
   public static int colorPrimaryDark = 2131099705;
   public static int ocr_background_gray = 2131099738;
   public static int ocr_black_text = 2131099739;
   public static int ocr_blue = 2131099740;
   public static int ocr_gray_line = 2131099741;
   public static int ocr_gray_text = 2131099742;
   public static int ocr_white = 2131099743;
   /**
    * The value jumps from 2131099743 to 2131099865 between ocr_white and this field, so a colour
    * id cannot be found by adding one to another.
    */
   public static int text_button_selector = 2131099865;
   public static int toyger_circle_background = 2131099869;
   public static int toyger_circle_gradient_color_end = 2131099870;
   public static int toyger_circle_gradient_color_start = 2131099871;
   public static int toyger_circle_pattern_border = 2131099872;
   public static int toyger_circle_progress_background = 2131099873;
   public static int toyger_circle_progress_foreground = 2131099874;
   public static int toyger_circle_top_tip = 2131099875;
   public static int toyger_message_box_color_black = 2131099876;
   public static int toyger_message_box_color_blue = 2131099877;

   /**
    * The private constructor blocks instantiation.
    */
   private R$color() {
   }
}
