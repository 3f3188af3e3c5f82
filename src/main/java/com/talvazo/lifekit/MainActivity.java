/*
 * Creates the channel's method handler when the activity is created and points TtsService's static
 * state listener at this activity, so each state map reaches whatever eventSink holds at the time
 * it is reported.
 */
package com.talvazo.lifekit;

import android.app.Activity;
import android.os.Bundle;

import app.stream.DispatchHandler;

import java.util.function.Function;

import speech.OwnerFunction;

/**
 * The start. The Flutter host is not here: it would take methodHandler for the method channel and
 * set eventSink to receive each state map that TtsService reports.
 */
public final class MainActivity extends Activity {
    public DispatchHandler methodHandler;
    public Function eventSink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        methodHandler = new DispatchHandler(0, this);
        // Static, so the most recently created activity takes over all state reports.
        TtsService.stateListener = new OwnerFunction(0, this);
    }
}
