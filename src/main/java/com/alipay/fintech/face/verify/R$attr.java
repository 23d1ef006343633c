/*
 * Holds one integer id for each custom view attribute, as public static fields that carry no
 * behaviour. R$styleable reuses the same numbers inside its arrays.
 */
package com.alipay.fintech.face.verify;

public final class R$attr {
   /**
    * The fields are not final, so Java does not inline them into callers as constants, and each
    * read sees the current value. The numbers rise but skip values: borderImage 2130968650 is
    * followed by borderSpacing 2130968653. No id can be worked out from its neighbour.
    */
   public static int borderHeight = 2130968649;
   public static int borderImage = 2130968650;
   public static int borderSpacing = 2130968653;
   public static int borderWidth = 2130968654;
   /**
    * The runs holeHCenter to holeWidth and rectHCenter to rectWidth reappear, element for element,
    * in R$styleable.CircleHoleView and R$styleable.RectMaskView.
    */
   public static int holeHCenter = 2130968832;
   public static int holeHeight = 2130968833;
   public static int holeLeft = 2130968834;
   public static int holeTop = 2130968835;
   public static int holeVCenter = 2130968836;
   public static int holeWidth = 2130968837;
   public static int rectHCenter = 2130969076;
   public static int rectHeight = 2130969077;
   public static int rectLeft = 2130969078;
   public static int rectTop = 2130969079;
   public static int rectVCenter = 2130969080;
   public static int rectWidth = 2130969081;
   public static int zface_background_color = 2130969252;
   public static int zface_color_bg_width = 2130969253;
   public static int zface_end_angle = 2130969254;
   public static int zface_gradient_color_end = 2130969255;
   public static int zface_gradient_color_start = 2130969256;
   public static int zface_max = 2130969257;
   public static int zface_progress_shader = 2130969258;
   public static int zface_round_color = 2130969259;
   public static int zface_round_progress_color = 2130969260;
   public static int zface_round_width = 2130969261;
   public static int zface_start_angle = 2130969262;
   public static int zface_style = 2130969263;
   public static int zface_text_color = 2130969264;
   public static int zface_text_is_displayable = 2130969265;
   public static int zface_text_size = 2130969266;

   /**
    * The constructor is private and empty, so the class cannot be instantiated and its fields are
    * only read statically.
    */
   private R$attr() {
   }
}
