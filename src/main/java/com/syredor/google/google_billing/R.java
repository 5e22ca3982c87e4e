package com.syredor.google.google_billing;

public final class R {

  private R() {
  }
}
