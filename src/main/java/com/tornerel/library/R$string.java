package com.tornerel.library;

public final class R$string {
  public static int app_name;

  private R$string() {
  }

  static {
    // This resource id is fixed at class load and must match the packaged resource table.
    R$string.app_name = 2131755039;
  }
}
