/*
 * Shows the page given by EXTRA_URL in a WebView with JavaScript and DOM storage on; BaseActivity
 * runs initView before initData, so webView is set before loadUrl.
 */
package app.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import com.fenrania.tjapp.R;

/**
 * In-app web screen: loads the "url" extra in a WebView; back closes it.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_URL = "url";

    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
        }
    }
}
