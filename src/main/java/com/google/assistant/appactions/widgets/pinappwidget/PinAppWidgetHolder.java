/*
 * Declares an empty final class with no fields or methods.
 */
package com.google.assistant.appactions.widgets.pinappwidget;

public final class PinAppWidgetHolder {}
