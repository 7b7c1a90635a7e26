/*
 * Combines a title bar that has a back button with a web view, both taken from an inflated layout
 * resource. Callers can set the title, handle the back key and load a URL. The web view has
 * JavaScript and file access turned off.
 */
package ui_Controller.GeneralWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

public class GeneralWebLayout extends LinearLayout {

    private WebView webView;
    private GeneralTitleBar titleBar;

    public GeneralWebLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        // inflate attaches the layout to this view and returns this view, so the ids are found
        // among its new children.
        View view = inflate(getContext(), R.layout.ui_custom_webview_layout, this);
        titleBar = (GeneralTitleBar)view.findViewById(R.id.GT_titleBar);
        webView = (WebView)view.findViewById(R.id.WV_webContent);

        titleBar.showBackButton();

        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    public void setTitle(String titleText)
    {
        titleBar.setTitleText(titleText);
    }

    public void setLeftKeyListener(GeneralTitleBar.LeftKeyListener k)
    {
        titleBar.setLeftKeyListener(k);
    }

    public void setWebviewContent(String url)
    {
        webView.loadUrl(url);
    }

}
