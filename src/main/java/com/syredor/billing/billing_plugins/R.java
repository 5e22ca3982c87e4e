package com.syredor.billing.billing_plugins;

public final class R {
  private R() {
  }
}
