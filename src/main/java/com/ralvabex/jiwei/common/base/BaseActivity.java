package com.ralvabex.jiwei.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvabex.jiwei.R;

/**
 * Base of the app's screens: puts each screen's layout under a title bar (back button, title and
 * a share icon; back finishes the screen), and gives the loading dialog and keyboard helpers.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;

    private View titleBar;
    private TextView titleText;
    private View shareIcon;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * The layout is inflated into the content area below the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.base_title_bar);
        titleText = (TextView) findViewById(R.id.base_title_text);
        shareIcon = findViewById(R.id.base_title_share);
        // Its own listener, as not every screen's onClick calls super.
        findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout content = (FrameLayout) findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Shows the share icon in the title bar while sharing is possible.
     */
    public void setShareEnabled(boolean enabled) {
        shareIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Screens pass themselves as a click listener and override this; the title bar's back button
     * has a listener of its own.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Built as MainActivity builds its loading dialog. While one is showing, the new message is
     * dropped.
     */
    public void showLoading(String message) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(this, R.style.processDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingDialog.addContentView(view, lay);
            TextView loadingMessage = (TextView) view.findViewById(R.id.loading_message);
            view.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissLoading();
                }
            });
            loadingMessage.setText(message);
            loadingMessage.setTextSize(15);
            loadingDialog.setCancelable(true);
            loadingDialog.getWindow().setWindowAnimations(R.style.my_dialog);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
