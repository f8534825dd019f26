/*
 * Holds the web view, the go button and the text field of the debug web view layout, each looked
 * up once by id from the root view when the binding is built.
 */
package com.zenlera.app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.zenlera.app.R;

/**
 * Binding of activity_debug_web_view.xml, as the data binding compiler would generate it.
 */
public class ActivityDebugWebViewBinding extends ViewDataBinding {
    public final WebView cwvWebView;
    public final Button goBtn;
    public final EditText textField;

    public ActivityDebugWebViewBinding(View root) {
        super(root);
        cwvWebView = root.findViewById(R.id.cwv_web_view);
        goBtn = root.findViewById(R.id.go_btn);
        textField = root.findViewById(R.id.text_field);
    }
}
