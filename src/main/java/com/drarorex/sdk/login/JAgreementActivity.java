/*
 * Shows one agreement page. It reads AGREEMENT_TITLE and URL from the launching Intent, looks up
 * its layout and views by name through ResourseIdUtils, and loads the URL in a WebView.
 */
package com.drarorex.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarorex.sdk.utils.ResourseIdUtils;

/**
 * 协议页面：标题取 AGREEMENT_TITLE，页面取 URL
 */
public class JAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourseIdUtils.getLayoutId(this, "drarorex_agreement_activity"));
        Bundle extras = getIntent().getExtras();
        TextView title = findViewById(ResourseIdUtils.getId(this, "drarorex_agreement_title"));
        title.setText(extras.getString("AGREEMENT_TITLE"));
        // The back control simply closes the activity.
        findViewById(ResourseIdUtils.getId(this, "drarorex_agreement_back")).setOnClickListener(v -> finish());
        WebView webView = findViewById(ResourseIdUtils.getId(this, "drarorex_agreement_webview"));
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(extras.getString("URL"));
    }
}
