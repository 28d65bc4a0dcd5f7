package com.google.assistant.appactions.widgets;

/** Type of the unused parameter of the AppActionsWidgetExtension.Builder constructor. */
public final class WidgetBuilderToken {}
