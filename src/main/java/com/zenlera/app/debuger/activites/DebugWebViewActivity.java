package com.zenlera.app.debuger.activites;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlera.app.R;
import com.zenlera.app.common.dataBinding.Base.Activity.BaseActivity;
import com.zenlera.app.common.dataBinding.Base.ViewModel.BaseVM;
import com.zenlera.app.databinding.ActivityDebugWebViewBinding;

public class DebugWebViewActivity extends BaseActivity {
    private ActivityDebugWebViewBinding binding;
    /**
     * The prefix test in initAll decides whether this is loaded as a URL or rendered as HTML.
     */
    private String mUrl = "";//Connection used by web pages
    /**
     * Evaluates to "LOGCATDebugWebViewActivity"; getTAG returns it.
     */
    private final String TAG = "LOGCAT" + DebugWebViewActivity.class.getSimpleName();

    @Override
    protected void initAll(Bundle savedInstanceState) {

        // The cast holds only when baseBinding was inflated from activity_debug_web_view, the
        // layout that setLayout returns.
        binding = (ActivityDebugWebViewBinding) baseBinding;

        // Settings and the WebViewClient below are applied once at start, so the go button loads
        // with them. mUrl itself is loaded only when it holds text.
        if (mUrl != null) {//Connection used by web pages


            WebSettings webSettings = binding.cwvWebView.getSettings();

            //js
            webSettings.setJavaScriptEnabled(true);
            //Enable DOM storage
            webSettings.setDomStorageEnabled(true);
            //Enable zoom
            webSettings.setSupportZoom(true);
            //Allow js to open the window
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //Useable widescreen
            webSettings.setUseWideViewPort(true);
            //Zoom at the overview ratio
            webSettings.setLoadWithOverviewMode(true);
            //Hide scaling buttons
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowFileAccess(true); // Allow access to files
            webSettings.setBuiltInZoomControls(true); // Set the zoom control
            webSettings.setAppCacheEnabled(true);// Support caching
            webSettings.setSaveFormData(false);// Whether to save form data
            // Pick the default zoom from the screen density
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mDensity = metrics.densityDpi;
            // HIGH, XHIGH and TV map to FAR, LOW maps to CLOSE, and MEDIUM and every other density
            // map to MEDIUM; a 480 dpi screen matches none of the listed constants and gets
            // MEDIUM.
            if (mDensity == DisplayMetrics.DENSITY_HIGH) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (mDensity == DisplayMetrics.DENSITY_TV) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }
            // The HTML branches below switch these shared settings to SINGLE_COLUMN, and that
            // layout then stays for later URL loads in the same view.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {//html code


                try {
                    // Empty text loads nothing, so the view keeps whatever it already shows.
                    if (!mUrl.equals("")) {
                        binding.cwvWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                            }
                        });
                        // With a null base URL the content is loaded as about:blank, so relative
                        // links and resources inside it do not resolve.
                        binding.cwvWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
                        // These calls run after the load has started and change the same
                        // WebSettings object configured above.
                        binding.cwvWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        binding.cwvWebView.getSettings().setJavaScriptEnabled(true);
                        binding.cwvWebView.getSettings().setDomStorageEnabled(true);
                    }
                } catch (Exception e) {

                }
            } else {//web url
                binding.cwvWebView.loadUrl(mUrl);
            }
            // The client is set after mUrl's load, if any, has started. Only later navigations pass
            // through it.
            binding.cwvWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A navigation whose URL lacks an http or https scheme is not followed.
                    // Instead, mUrl is re-rendered as HTML when it holds text; otherwise nothing
                    // loads.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {//html code
                        try {
                            if (!mUrl.equals("")) {
                                binding.cwvWebView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public void onReceivedTitle(WebView view, String title) {
                                        super.onReceivedTitle(view, title);
                                    }
                                });
                                binding.cwvWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
                                binding.cwvWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                binding.cwvWebView.getSettings().setJavaScriptEnabled(true);
                                binding.cwvWebView.getSettings().setDomStorageEnabled(true);
                            }
                        } catch (Exception e) {

                        }
                    } else {//URL
                        view.loadUrl(url);
                    }
                    // Returning true tells the WebView that this handler took care of the URL, so
                    // the view never navigates on its own; http and https URLs are loaded
                    // explicitly by the loadUrl call above.
                    return true;
                }


                // Newer WebView versions call this overload instead of the String one, so the
                // scheme test above is bypassed and every requested URL is loaded in the same
                // view.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        view.loadUrl(request.toString());
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                               SslError error) {
                    Log.d("LOGCAT", "SslError:" + error.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        binding.cwvWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }
                }
            });
        }
        // The text is read on each tap, so the choice between URL and HTML is made per tap, not
        // once at start.
        binding.goBtn.setOnClickListener(v -> {

            String url = binding.textField.getText().toString();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {//html code
                try {
                    if (!url.equals("")) {
                        binding.cwvWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                            }
                        });
                        binding.cwvWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                        binding.cwvWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        binding.cwvWebView.getSettings().setJavaScriptEnabled(true);
                        binding.cwvWebView.getSettings().setDomStorageEnabled(true);
                    }
                } catch (Exception e) {

                }
            } else {//URL
                Log.d("LOGCAT", "webView mUrl:" + url);
                binding.cwvWebView.loadUrl(url);
            }
        });
    }

    /**
     * This screen has no view model, so null is returned.
     */
    @Override
    public BaseVM initViewModel() {
        return null;
    }

    @Override
    public int setLayout() {
        return R.layout.activity_debug_web_view;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeAllViews detaches child views before destroy frees the WebView's internal
        // resources; the WebView must not be used after this.
        if (binding.cwvWebView != null) {

            binding.cwvWebView.removeAllViews();
            binding.cwvWebView.destroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, whether down or up, finishes the activity at once, so back never
        // steps through the WebView's page history.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        else
            return super.dispatchKeyEvent(event);
    }
}
