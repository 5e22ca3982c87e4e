package com.example.instagram_share;

public final class R {
  private R() {
  }
}
