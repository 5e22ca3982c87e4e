package com.github.renrelor;

public final class R {
  private R() {
  }

  public static final class color {
    public static int colorAccent = 0x7f050033;

    public static int colorPrimary = 0x7f050034;

    public static int colorPrimaryDark = 0x7f050035;

    private color() {
    }
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f060051;

    public static int activity_vertical_margin = 0x7f060052;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int ic_pause = 0x7f07008d;

    public static int ic_play_arrow = 0x7f07008e;

    public static int ic_skip_next_off = 0x7f07008f;

    public static int ic_skip_next_on = 0x7f070090;

    public static int ic_skip_prev_off = 0x7f070091;

    public static int ic_skip_prev_on = 0x7f070092;

    private drawable() {
    }
  }

  public static final class id {
    public static int button = 0x7f080052;

    public static int progress = 0x7f0800c8;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001d;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0002;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;

    private string() {
    }
  }

  public static final class style {
    public static int AppTheme = 0x7f100005;

    private style() {
    }
  }
}
