package com.tornerel.library;

public final class R$style {
  public static int LiveActivityStyle;

  private R$style() {
  }

  static {
    // This resource id is fixed at class load and must match the packaged resource table.
    R$style.LiveActivityStyle = 2131820714;
  }
}
