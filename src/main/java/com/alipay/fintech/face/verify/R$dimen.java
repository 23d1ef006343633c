/*
 * Maps dimension resource names to integer ids. A size is read by passing one of these ids to the
 * resource lookup, never by using the field value directly.
 */
package com.alipay.fintech.face.verify;

public final class R$dimen {
   /**
    * Numeric suffixes such as the 10 in comm_margin_size_10 belong only to the name. The field
    * holds an id such as 2131165278, not a size, so the actual size must be fetched through that
    * id.
    */
   public static int comm_action_bar_height = 2131165277;
   public static int comm_margin_size_10 = 2131165278;
   public static int comm_margin_size_20 = 2131165279;
   public static int comm_margin_size_30 = 2131165280;
   public static int comm_margin_size_40 = 2131165281;
   public static int comm_margin_size_60 = 2131165282;
   public static int comm_margin_size_80 = 2131165283;
   public static int comm_normal_font_size = 2131165284;
   public static int comm_normal_mid_font_size = 2131165285;
   public static int comm_normal_small_font_size = 2131165286;
   public static int comm_ocr_button_large_size = 2131165287;
   public static int comm_ocr_button_size = 2131165288;
   public static int comm_ocr_button_small_size = 2131165289;
   public static int comm_title_font_size = 2131165290;
   public static int fab_height = 2131165300;
   public static int fab_margin = 2131165301;
   public static int fab_width = 2131165302;
   public static int input_num_size = 2131165314;
   public static int margin_left = 2131165318;
   public static int margin_size_60 = 2131165319;
   /**
    * The height and width ids for the same element, here and in the zoloz_ pairs, are separate
    * fields, so each dimension must be looked up on its own.
    */
   public static int toyger_circle_surfaceview_height = 2131165392;
   public static int toyger_circle_surfaceview_width = 2131165393;
   public static int toyger_circle_tips_margin_top = 2131165394;
   public static int zoloz_back_progress_height = 2131165402;
   public static int zoloz_back_progress_width = 2131165403;
   public static int zoloz_container_height = 2131165404;
   public static int zoloz_container_margin_top = 2131165405;
   public static int zoloz_container_width = 2131165406;

   /**
    * The private constructor blocks instantiation.
    */
   private R$dimen() {
   }
}
