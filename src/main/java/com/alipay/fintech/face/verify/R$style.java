/*
 * Maps three theme style names to integer ids that can be applied as a screen's theme.
 */
package com.alipay.fintech.face.verify;

public final class R$style {
   public static int OcrAppTheme = 2131820719;
   public static int ToygerAppTheme = 2131820863;
   public static int ToygerLoadingAppTheme = 2131820864;

   private R$style() {
   }
}
