/*
 * Shows one help answer: the title comes from the "title" extra and the HTML body from the
 * "content" extra, displayed in a WebView. initData replaces a blank body with "暂无内容", wraps it in
 * html and body tags unless it already contains "<html>", appends a script that sets every img to
 * full width with auto height, and loads the result.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.ugiant.AbActivity;

/**
 * 问题内容部分
 */
public class QuestionContentActivity extends AbActivity implements View.OnClickListener {
    private Button bt_title_left;
    private TextView tv_title_name, tv_title_right, tv_content;
    private WebView wv_content;
    /**
     * Kept from initViews so initData reads its extras from the same intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_content);

        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        intent = getIntent();
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_right.setVisibility(View.INVISIBLE);
        tv_title_name.setText(intent.getStringExtra("title"));

        wv_content = (WebView) findViewById(R.id.wv_content);

        WebSettings webSettings = wv_content.getSettings();
        // JavaScript is enabled so the image-resizing script appended in initData can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public void initData() {

        String content = intent.getStringExtra("content");
        // A null body, or one that is empty after trimming, is replaced by the "暂无内容" placeholder
        // text.
        if (content == null || content=="" || content.trim().length() == 0){
            content = "暂无内容";
        }

        Log.d("QuestionContentActivity","content is "+content);
        // 让页面中的图片宽度适应屏幕
        String js = "<script type=\"text/javascript\">var imgs = document.getElementsByTagName('img');" +
                "for(var i = 0; i<imgs.length; i++){" +
                "imgs[i].style.width = '100%';" +
                "imgs[i].style.height = 'auto';}" +
                "</script>";
        // The check is case-sensitive and matches only the literal "<html>", so "abc" becomes
        // "<html><body>abc</body></html>" followed by the script, while "<HTML>" input is wrapped
        // again.
        if (content.contains("<html>")){
            content = content+js;
        }else {
            content = "<body>"+content+"</body>";
            content = "<html>"+content+"</html>";
            content = content+js;
        }



        if (!TextUtils.isEmpty(content) && content!=null) {
            // Loaded from a string with an empty base URL and no history URL, using the "utf8"
            // encoding name.
            wv_content.loadDataWithBaseURL("", content, "text/html", "utf8", null);
        }

    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
