package com.calrerio.kingdomcome;

public final class R {
  private R() {
  }
  public static final class style {
    private style() {
    }
    public static final int UnityThemeSelector = 2131492879;
  }
  public static final class string {
    private string() {
    }
    public static final int app_name = 2131427328;
  }
  public static final class raw {
    private raw() {
    }
    public static final int swipe_01 = 2131361794;
  }
  public static final class drawable {
    private drawable() {
    }
    public static final int app_icon = 2131034112;
  }
}
