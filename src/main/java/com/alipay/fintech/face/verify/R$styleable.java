/*
 * Groups attribute ids into one array per view name and pairs each array with index fields that
 * give each attribute's position in it. A lookup hands an array to Android's
 * obtainStyledAttributes and then reads one value by index. Each index field must therefore equal
 * the position of the matching id in its array. Most array elements repeat values from R$attr.
 */
package com.alipay.fintech.face.verify;

public final class R$styleable {
   /**
    * Index fields with no initializer, such as this one, start at Java's default of 0 and so name
    * the first element of their array.
    */
   public static int CircleHoleView_holeHCenter;
   public static int CircleHoleView_holeHeight = 1;
   public static int CircleHoleView_holeLeft = 2;
   public static int CircleHoleView_holeTop = 3;
   public static int CircleHoleView_holeVCenter = 4;
   public static int CircleHoleView_holeWidth = 5;
   /**
    * Index 0 of CodeInputEditText holds 16843104, a value not among the R$attr fields. Indices 1
    * to 4 hold R$attr.borderHeight, borderImage, borderSpacing and borderWidth, in that order.
    */
   public static int CodeInputEditText_android_maxLength;
   public static int CodeInputEditText_borderHeight = 1;
   public static int CodeInputEditText_borderImage = 2;
   public static int CodeInputEditText_borderSpacing = 3;
   public static int CodeInputEditText_borderWidth = 4;
   public static int RectMaskView_rectHCenter;
   public static int RectMaskView_rectHeight = 1;
   public static int RectMaskView_rectLeft = 2;
   public static int RectMaskView_rectTop = 3;
   public static int RectMaskView_rectVCenter = 4;
   public static int RectMaskView_rectWidth = 5;
   public static int zface_round_progressBar_zface_background_color;
   public static int zface_round_progressBar_zface_color_bg_width = 1;
   public static int zface_round_progressBar_zface_end_angle = 2;
   public static int zface_round_progressBar_zface_gradient_color_end = 3;
   public static int zface_round_progressBar_zface_gradient_color_start = 4;
   public static int zface_round_progressBar_zface_max = 5;
   public static int zface_round_progressBar_zface_progress_shader = 6;
   public static int zface_round_progressBar_zface_round_color = 7;
   public static int zface_round_progressBar_zface_round_progress_color = 8;
   public static int zface_round_progressBar_zface_round_width = 9;
   public static int zface_round_progressBar_zface_start_angle = 10;
   public static int zface_round_progressBar_zface_style = 11;
   public static int zface_round_progressBar_zface_text_color = 12;
   public static int zface_round_progressBar_zface_text_is_displayable = 13;
   public static int zface_round_progressBar_zface_text_size = 14;
   /**
    * Worked example: RectMaskView_rectTop is 3, and RectMaskView[3] is 2130969079, the same value
    * as R$attr.rectTop. Reordering an array without updating its index fields would make such a
    * read return a different attribute.
    */
   public static int[] CircleHoleView = new int[]{2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837};
   public static int[] CodeInputEditText = new int[]{16843104, 2130968649, 2130968650, 2130968653, 2130968654};
   public static int[] RectMaskView = new int[]{2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081};
   /**
    * This array has 15 elements, matching indices 0 through 14 above. Each element equals the
    * R$attr zface_ field with the same suffix, from zface_background_color to zface_text_size.
    */
   public static int[] zface_round_progressBar = new int[]{2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266};

   /**
    * The private constructor blocks instantiation.
    */
   private R$styleable() {
   }
}
