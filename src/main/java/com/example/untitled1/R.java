package com.example.untitled1;

public final class R {
  private R() {
  }
}
