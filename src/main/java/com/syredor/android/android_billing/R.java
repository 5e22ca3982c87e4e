package com.syredor.android.android_billing;

public final class R {
  private R() {
  }
}
