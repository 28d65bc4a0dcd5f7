package com.google.android.gms.internal.appactions_widgets;

import android.util.Log;

/**
 * Logger of the widgets library: b() and c() start an info and a warning entry, which take an
 * optional cause and the log site, then write their message to the Android log.
 */
public final class t2_2 {
  private final String tag;

  private t2_2(String tag) {
    this.tag = tag;
  }

  /** A logger named after the simple name of the given class path. */
  public static t2_2 h(String loggingClass) {
    return new t2_2(loggingClass.substring(loggingClass.lastIndexOf('/') + 1));
  }

  public Api b() {
    return new Api(Log.INFO);
  }

  public Api c() {
    return new Api(Log.WARN);
  }

  /** One log entry being built. */
  public final class Api {
    private final int priority;
    private Throwable cause;
    private String site = "";

    private Api(int priority) {
      this.priority = priority;
    }

    public Api a(Throwable cause) {
      this.cause = cause;
      return this;
    }

    public Api b(String className, String methodName, int line, String fileName) {
      this.site = methodName + "(" + fileName + ":" + line + ") ";
      return this;
    }

    public void d(String format, Object arg) {
      h(String.format(format, arg));
    }

    public void g(String format, int arg) {
      h(String.format(format, arg));
    }

    public void h(String message) {
      String text = site + message;
      if (cause != null) {
        text = text + "\n" + Log.getStackTraceString(cause);
      }
      Log.println(priority, tag, text);
    }
  }
}
