/*
 * Maps six drawable resource names to integer ids that are passed to the resource lookup to load
 * each drawable.
 */
package com.alipay.fintech.face.verify;

public final class R$drawable {
   public static int alert_round_shape = 2131230800;
   public static int button_selector = 2131230812;
   public static int input_selector = 2131230819;
   public static int round_progress_bg = 2131230912;
   public static int text_cursor_shape = 2131231021;
   public static int zface_circle_bg = 2131231057;

   private R$drawable() {
   }
}
