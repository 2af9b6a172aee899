/*
 * Hosts the main screen: a toolbar with a drawer toggle, left and right navigation drawers whose
 * header rows all send clicks to onClick, and a tab pager filled from NewsTabController. On create
 * it starts a silent version check, builds the tabs and opens any news item stored under
 * "push_info". Version checks go to AppUpdateManager and come back as an AppUpdateEvent to
 * MainHandler. MainHandler closes the loading dialog and shows either the update dialog or, for a
 * check started from the right drawer, a latest-version notice. The loading dialog and progress
 * bar are static and are cleared in onDestroy, and the push switch state is kept in SharedPrefs
 * under "push_switch".
 */
package com.ralvabex.jiwei.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralvabex.jiwei.DyJdcApplication;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.adapter.NewsTabPagerAdapter;
import com.ralvabex.jiwei.common.dialog.CenterDialog;
import com.ralvabex.jiwei.controller.AppUpdateManager;
import com.ralvabex.jiwei.controller.NewsTabController;
import com.ralvabex.jiwei.event.AppUpdateEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;
import com.ralvabex.jiwei.util.FileUtil;
import com.ralvabex.jiwei.util.FileUtils;
import com.ralvabex.jiwei.util.ToastUtils;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.ralvabex.jiwei.notify.EventHandler;
import com.ralvabex.jiwei.viewpager.view.indicator.ScrollIndicatorView;
import com.ralvabex.jiwei.viewpager.view.indicator.IndicatorViewPager;
import com.ralvabex.jiwei.viewpager.view.indicator.slidebar.ColorBar;
import com.ralvabex.jiwei.viewpager.view.indicator.transition.ColorTransitionBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private ImageView pushIcon;

    private AppUpdateManager versionChecker = AppUpdateManager.getInstance();
    private MainHandler eventHandler = new MainHandler();

    /**
     * Set each time showLoadingDialog builds a new dialog; it holds that dialog's message view.
     */
    public TextView loadingMessage;
    /**
     * One builder is reused for every notice; each use calls reset first so the previous title and
     * buttons do not carry over.
     */
    private CenterDialog.Builder alertDialog;
    /**
     * Static, so it outlives any single activity instance. It is created in showLoadingDialog,
     * checked for null wherever it is used, and dropped in onDestroy.
     */
    private static Dialog loadingDialog;
    private static ProgressBar loadingProgress;
    /**
     * Type tags passed to checkVersion and returned in the event; only TAB_RIGHT shows the loading
     * dialog and the latest-version notice.
     */
    private static final String TAB_INDEX = "index";
    private static final String TAB_RIGHT = "right";
    private ArrayList<NewsTabEntity> tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DyJdcApplication.initialized = true;
        // Registered before checkVersion below so the update reply has a listener.
        eventHandler.register();
        alertDialog = new CenterDialog.Builder(this);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toggle icon match whether the drawer is open or closed.
        drawerToggle.syncState();

        final ImageView leftIcon = (ImageView) findViewById(R.id.iv_left_icon);
        final ImageView rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        NavigationView leftNavigationView = (NavigationView) findViewById(R.id.left_nav_view);
        // The menu rows are found inside the first header view of each NavigationView.
        bindLeftMenu(leftNavigationView.getHeaderView(0));
        NavigationView rightNavigationView = (NavigationView) findViewById(R.id.right_nav_view);
        bindRightMenu(rightNavigationView.getHeaderView(0));


        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);

        // ViewPager raises limits below 1 to 1, and initTabs sets 2 afterwards, which is the value
        // in effect.
        viewPager.setOffscreenPageLimit(0);
        // Startup check with TAB_INDEX shows no loading dialog and no notice when there is no
        // update.
        checkVersion(TAB_INDEX);
        initTabs();
        openPushMessage();
    }

    private void openPushMessage() {
        String pushInfoJson = SharedPrefs.getString("push_info");
        if (!TextUtils.isEmpty(pushInfoJson)) {
            // A payload that gives no item opens nothing, and is blanked all the same.
            NewsEntity news = CommonUtil.fromJson(pushInfoJson, NewsEntity.class);
            if (news != null) {
                Intent intent = NewsWebViewActivity.createIntent(this, news.getId(), news.getTitle(), news.getUrl(), news.getThumb());
                startActivity(intent);
            }
            // Blanked after reading so the same item opens only once; TextUtils.isEmpty treats the
            // blank value as nothing stored.
            SharedPrefs.putString("push_info", "");
        }
    }

    private void bindLeftMenu(View leftNavigationView) {
        RelativeLayout openRl = (RelativeLayout) leftNavigationView.findViewById(R.id.rl_left_index);
        RelativeLayout jcfcRl = (RelativeLayout) leftNavigationView.findViewById(R.id.rl_left_jcfc);
        RelativeLayout ztzlRl = (RelativeLayout) leftNavigationView.findViewById(R.id.rl_left_ztzl);
        RelativeLayout gywmRl = (RelativeLayout) leftNavigationView.findViewById(R.id.rl_left_gywm);
        RelativeLayout szkxRl = (RelativeLayout) leftNavigationView.findViewById(R.id.rl_left_szkx);


        openRl.setOnClickListener(this);
        jcfcRl.setOnClickListener(this);
        ztzlRl.setOnClickListener(this);
        gywmRl.setOnClickListener(this);
        szkxRl.setOnClickListener(this);

    }

    private void bindRightMenu(View rightNavigationView) {
        RelativeLayout clearRl = (RelativeLayout) rightNavigationView.findViewById(R.id.rl_right_cache);
        RelativeLayout favRl = (RelativeLayout) rightNavigationView.findViewById(R.id.rl_right_fav);
        RelativeLayout pushRl = (RelativeLayout) rightNavigationView.findViewById(R.id.rl_right_push);
        RelativeLayout searchRl = (RelativeLayout) rightNavigationView.findViewById(R.id.rl_right_search);
        RelativeLayout versionRl = (RelativeLayout) rightNavigationView.findViewById(R.id.rl_right_version);

        clearRl.setOnClickListener(this);
        favRl.setOnClickListener(this);
        pushRl.setOnClickListener(this);
        searchRl.setOnClickListener(this);
        versionRl.setOnClickListener(this);

        pushIcon = (ImageView) rightNavigationView.findViewById(R.id.iv_push_icon);
        updatePushIcon();
    }

    private void updatePushIcon() {
        // Called after the right menu is bound and after each toggle, so the icon always follows
        // the stored flag.
        boolean push = SharedPrefs.getBoolean("push_switch");
        if (push) {
            pushIcon.setImageResource(R.drawable.ic_right_menu_push_on);
        } else {
            pushIcon.setImageResource(R.drawable.ic_right_menu_push_off);
        }
    }

    private void initTabs() {
        indicatorView.setScrollBar(new ColorBar(this, Color.parseColor("#d9182a"), 5));
        indicatorView.setOnTransitionListener(new ColorTransitionBuilder()
                .setColorId(this, R.color.tab_choice_color, R.color.black));
        viewPager.setOffscreenPageLimit(2);

        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        tabs = NewsTabController.getInstance().getTabs();
        // titles[i] comes from tabs.get(i), so titles and tabs stay in the same order; an empty
        // tab list gives a pager with no pages.
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            titles[i] = tabs.get(i).getName();
        }
        indicatorViewPager.setAdapter(
                new NewsTabPagerAdapter(this, getSupportFragmentManager(), titles, tabs));

    }

    @Override
    public void onClick(View v) {
        // Stays null for rows that only open or close a drawer; one startActivity after the switch
        // serves every row that sets it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_left_icon:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_right_icon:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.rl_left_index:
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.rl_left_szkx:
                // NewsDetailActivity accepts only 3 and 4 and finishes for any other id.
                intent = NewsDetailActivity.createIntent(this, 3);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.rl_left_jcfc:
                intent = NewsDetailActivity.createIntent(this, 4);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.rl_left_ztzl:
                intent = NewsCatesActivity.createIntent(this);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.rl_left_gywm:
                drawerLayout.closeDrawer(Gravity.START);
                intent = WebViewActivity.createIntent(this, "关于我们", "https://app.news-portal.example/content/about.php");
                break;
            case R.id.rl_right_search:
                drawerLayout.closeDrawer(Gravity.END);
                intent = SearchActivity.createIntent(this);
                break;
            case R.id.rl_right_fav:
                drawerLayout.closeDrawer(Gravity.END);
                intent = MineFavActivity.createIntent(this, 1002);
                break;
            case R.id.rl_right_push:
                // Flips the stored push flag and the icon before the drawer closes.
                togglePush();
                drawerLayout.closeDrawer(Gravity.END);
                break;
            case R.id.rl_right_cache:
                drawerLayout.closeDrawer(Gravity.END);
                clearCache();
                break;
            case R.id.rl_right_version:
                drawerLayout.closeDrawer(Gravity.END);
                checkVersion(TAB_RIGHT);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * The type is sent with the update request and comes back in the event's type field, where it
     * decides whether "already latest" is shown.
     */
    private void checkVersion(String type) {
        // Only a check the user starts from the right drawer shows a loading dialog; MainHandler
        // dismisses it when the reply arrives.
        if (type.equals(TAB_RIGHT)) {
            showLoading("检测中");
        }
        versionChecker.requestUpdate(type);
    }

    private void clearCache() {
        try {
            // Size is read from the images folder under FileUtils.appDir, and the result decides
            // which dialog is shown.
            File cacheDir = new File(FileUtils.appDir + FileUtils.umlImagesDirName);
            String cacheSize = FileUtil.getFormattedSize(cacheDir);
            LogUtil.debug("cacheSize is " + cacheSize);
            alertDialog.reset();
            alertDialog.setTitle("提示");
            // A size ending in "Byte" or "KB" is treated as already empty, so only MB-or-larger
            // sizes ask for confirmation. This depends on getFormattedSize's unit suffix.
            if (cacheSize.endsWith("Byte") || cacheSize.endsWith("KB")) {
                alertDialog.setMessage("缓存已经清空了哦~");
                alertDialog.setPositiveButton("我知道了", null);
            } else {
                alertDialog.setMessage("缓存大小为" + cacheSize + "，确定要清理缓存吗？");
                alertDialog.setPositiveButton("取消", null);
                alertDialog.setNegativeButton("确定",
                        (dialog, which) -> {
                            dialog.dismiss();
                            ImageLoader.getInstance().clearDiskCache();
                            ToastUtils.showToast("恭喜您，瘦身成功~");
                        });
            }
            alertDialog.createAndShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void togglePush() {
        // Example: a stored true stops JPush and stores false; a stored false resumes it and
        // stores true.
        Boolean pushStat = SharedPrefs.getBoolean("push_switch");
        if (pushStat) {
            JPushInterface.stopPush(this);
        } else {
            JPushInterface.resumePush(this);
        }
        SharedPrefs.putBoolean("push_switch", !pushStat);
        updatePushIcon();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open, start side before end side, and only leaves
        // the screen when both are closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private class MainHandler extends EventHandler {
        public void onEvent(AppUpdateEvent event) {
            // Always dismissed first; when no dialog is showing this does nothing, as after the
            // silent startup check.
            dismissLoading();
            if (event.code == ServerCode.SUCCESS) {
                versionChecker.showUpdateDialog(MainActivity.this, event.update);
            } else {
                // A non-success reply to the startup check shows nothing; only a right-drawer
                // check reports that the version is current.
                if (event.type.equals(TAB_RIGHT)) {
                    showLatestVersion();
                }
            }
        }
    }

    private void showLatestVersion() {
        alertDialog.reset();
        alertDialog.setIconVisibility(View.GONE);
        alertDialog.setTitle("提示");
        // Adds the current version name from CommonUtil to the notice.
        alertDialog.setMessage("已是最新版本，无需更新。\n当前版本号：" + CommonUtil.getVersionName());
        alertDialog.setPositiveButton("我知道了", null);
        alertDialog.createAndShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventHandler.unregister();
        dismissLoading();
        // The static fields are nulled so the next instance builds a new dialog instead of reusing
        // one tied to this activity.
        loadingDialog = null;
        loadingProgress = null;
    }

    public void dismissLoading() {
        // The null check covers calls made before any dialog was created or after onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void showLoading(String message) {
        showLoadingDialog(message, true);
    }

    public void showLoadingById(int msgid) {
        showLoadingDialog(getString(msgid), true);
    }

    public void showLoadingDialog(String message, boolean cancel) {
        // A new dialog is built only when none is showing; while one is showing the call does
        // nothing and the old message stays.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
// 创建自定义样式dialog
            loadingDialog = new Dialog(this, R.style.processDialog);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.loading_dialog_layout, null);
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingDialog.addContentView(view, lay);
            loadingProgress = (ProgressBar) view
                    .findViewById(R.id.loading_dialog_progressBar);
            loadingMessage = (TextView) view.findViewById(R.id.loading_message);
            // The close image inside the layout dismisses the dialog the same way MainHandler
            // does.
            view.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissLoading();
                }
            });
            loadingMessage.setText(message);
            loadingMessage.setTextSize(15);
            // setCancelable decides whether the back key can dismiss the dialog.
            loadingDialog.setCancelable(cancel);
            loadingDialog.getWindow().setWindowAnimations(R.style.my_dialog);
            loadingDialog.show();

        }

    }


    /**
     * When nothing has focus, getCurrentFocus returns null and the exception is swallowed, so the
     * call does nothing.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
}
