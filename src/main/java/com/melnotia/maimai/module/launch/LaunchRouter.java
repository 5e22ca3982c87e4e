package com.melnotia.maimai.module.launch;
public class LaunchRouter { public static void startWebActivity(android.app.Activity a, String t, String u, android.os.Bundle b) {} }
