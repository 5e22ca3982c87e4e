package com.melnotia.maimai.ui.widget.webview;
import androidx.fragment.app.FragmentManager;
public class HalfWebViewDialog { public static void show(FragmentManager fm, String url) {} public static void show(FragmentManager fm, String url, boolean b) {} }
