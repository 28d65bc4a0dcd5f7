/*
 * Builds a fixed set of Assistant response values (speech, text and language) and sends them to a
 * running app widget over binder. A Builder collects the values, and build() copies them into
 * final fields, filling in the device's default locale tag when no language was set. updateWidget
 * reads the widget's options, looks for a sender binder stored there, wraps it as a
 * WidgetExtensionSenderProxy and sends one Bundle holding the values. Nothing is sent when the
 * manager is null or the options hold no sender.
 */
package com.google.assistant.appactions.widgets;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.google.android.gms.internal.appactions_widgets.t2_2;

import java.util.Locale;

/**
 * Wrapper class around {@link AppWidgetManager} that provides a means to send extension data to an
 * app widget.
 */
@Keep
public final class AppActionsWidgetExtension {

  private static final t2_2 logger =
      t2_2.h("com/google/assistant/appactions/widgets/AppActionsWidgetExtension");
  @Keep
  public static final String EXTRA_APP_ACTIONS_BII =
      "com.google.assistant.appactions.widgets.APP_ACTIONS_BII";
  @Keep
  public static final String EXTRA_APP_ACTIONS_IDENTIFIER =
      "com.google.assistant.appactions.widgets.APP_ACTIONS_IDENTIFIER";
  @Keep
  public static final String EXTRA_APP_ACTIONS_PARAMS =
      "com.google.assistant.appactions.widgets.APP_ACTIONS_PARAMS";

  private final AppWidgetManager appWidgetManager;
  private final String responseSpeech;
  private final String responseText;
  private final String responseLanguage;

  AppActionsWidgetExtension(Builder builder) {
    appWidgetManager = builder.getAppWidgetManager();
    responseSpeech = builder.getResponseSpeech2();
    responseText = builder.getResponseText2();
    // The language is resolved once, at construction: with no language set, it takes
    // Locale.getDefault().toLanguageTag(), for example "en-US" on a US English device. This means
    // the bundle sent by updateWidget always carries a non-null language.
    responseLanguage = builder.getResponseLanguage2() == null
        ? Locale.getDefault().toLanguageTag()
        : builder.getResponseLanguage2();
  }

  /**
   * Create a new builder of {@link AppActionsWidgetExtension}.
   *
   * @param appWidgetManager initialized {@link AppWidgetManager}.
   * @return new Builder instance.
   */
  @Keep
  public static Builder newBuilder(AppWidgetManager appWidgetManager) {
    // The token argument is always null here, and the Builder constructor ignores it.
    return new Builder(appWidgetManager, /*unused*/ (WidgetBuilderToken) null);
  }

  /**
   * Attempts to update the app widget with the data of this {@link AppActionsWidgetExtension}.
   *
   * @param appWidgetId id of the app widget to update.
   */
  @Keep
  public void updateWidget(int appWidgetId) {
    // A null manager passed to newBuilder makes every update a silent no-op.
    if (appWidgetManager == null) {
      return;
    }
    final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
    // The widget's options must already hold a binder under this key; otherwise the update is
    // dropped without logging.
    if (options.getBinder("appActionsWidgetExtensionSender") == null) {
      return;
    }
    final IBinder binder = options.getBinder("appActionsWidgetExtensionSender");
    final WidgetExtensionSenderProxy sender;
    if (binder == null) {
      sender = null;
    } else {
      // When the sender object lives in this process, queryLocalInterface returns it directly.
      // Otherwise a new proxy carries the call to the remote process.
      IInterface localInterface = binder.queryLocalInterface(
          "com.google.assistant.appactions.widgets.IWidgetExtensionSender");
      if (localInterface instanceof WidgetExtensionSenderProxy) {
        sender = (WidgetExtensionSenderProxy) localInterface;
      } else {
        sender = new WidgetExtensionSenderProxy(binder);
      }
    }
    if (sender == null) {
      return;
    }
    try {
      Bundle bundle = new Bundle();
      // A null speech or text value is left out of the bundle rather than stored as a null entry.
      // The language is always written.
      if (responseSpeech != null) {
        bundle.putString("appActionsSpeechResponse", responseSpeech);
      }
      if (responseText != null) {
        bundle.putString("appActionsTextResponse", responseText);
      }
      bundle.putString("appActionsSpeechLanguage", responseLanguage);
      sender.sendBundle(bundle);
    } catch (RemoteException e) {
      // A RemoteException, for example from a dead remote process, is logged and not rethrown, so
      // callers of updateWidget never see it.
      logger
          .c()
          .b(
              "com/google/assistant/appactions/widgets/AppActionsWidgetExtension",
              "updateWidget",
              69,
              "AppActionsWidgetExtension.java")
          .d("Unable to update app widget with extension: %s", e.getMessage());
    }
  }

  @Keep
  public String getResponseLanguage() {
    return responseLanguage;
  }

  @Keep
  public String getResponseSpeech() {
    return responseSpeech;
  }

  @Keep
  public String getResponseText() {
    return responseText;
  }

  /** Builder for {@link AppActionsWidgetExtension}. */
  @Keep
  public static final class Builder {

    private final AppWidgetManager appWidgetManager;
    private String responseSpeech;
    private String responseText;
    private String responseLanguage;

    /**
     * Only the manager is kept. The token parameter exists only to give this constructor its
     * signature.
     */
    Builder(AppWidgetManager appWidgetManager, WidgetBuilderToken void_token) {
      this.appWidgetManager = appWidgetManager;
    }

    @Keep
    public AppActionsWidgetExtension build() {
      // The extension copies the builder's current values, so setter calls made after build() do
      // not change an extension already built.
      return new AppActionsWidgetExtension(this);
    }

    AppWidgetManager getAppWidgetManager() {
      return appWidgetManager;
    }

    String getResponseLanguage2() {
      return responseLanguage;
    }

    String getResponseSpeech2() {
      return responseSpeech;
    }

    String getResponseText2() {
      return responseText;
    }

    /**
     * Each setter returns this for chaining. Setting null later means the default locale for the
     * language, or an omitted key for speech and text.
     */
    @Keep
    public Builder setResponseLanguage(String responseLanguage) {
      this.responseLanguage = responseLanguage;
      return this;
    }

    @Keep
    public Builder setResponseSpeech(String responseSpeech) {
      this.responseSpeech = responseSpeech;
      return this;
    }

    @Keep
    public Builder setResponseText(String throwawayArg) {
      this.responseText = throwawayArg;
      return this;
    }
  }
}
