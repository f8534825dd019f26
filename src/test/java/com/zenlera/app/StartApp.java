package com.zenlera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command, not a test: starts the app as Android does (the manifest's Application, then the
 * launcher screen), types -Dinput into the screen's field, presses Go and prints what the web view loaded.
 * mvn -B test -Dtest=StartApp -Dinput=https://example.org
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("App: " + app.getClass().getName() + ", screen: " + screen.getSimpleName());
        ((EditText) activity.findViewById(R.id.text_field)).setText(System.getProperty("input", ""));
        activity.findViewById(R.id.go_btn).performClick();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.cwv_web_view));
        ShadowWebView.LoadDataWithBaseURL markup = web.getLastLoadDataWithBaseURL();
        System.out.println("Loaded URL: " + web.getLastLoadedUrl());
        System.out.println("Loaded markup: " + (markup == null ? null : markup.data));
    }
}
