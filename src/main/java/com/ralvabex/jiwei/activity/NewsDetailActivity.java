/*
 * Shows one news list fragment for a category id taken from the intent. Only ids 3 and 4 are
 * accepted, each with its own title, and any other id shows a toast and closes the screen.
 */
package com.ralvabex.jiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.fragment.NewsNormalFragment;
import com.ralvabex.jiwei.util.ToastUtils;

public class NewsDetailActivity extends BaseActivity {

    private static final String EXTRA_CATE_ID = "extra_cate_id";

    private int cateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_normal);

        // Defaults to 1 when the extra is missing, which falls into the rejecting branch below.
        cateId = getIntent().getIntExtra(EXTRA_CATE_ID, 1);
        if (cateId == 3)setTitleText("市直快讯");
        else if (cateId ==4)setTitleText("基层风采");
        else {
            ToastUtils.showToast("数据信息出错，请稍后再试");
            // finish does not return from onCreate, so return here: no fragment is added for the
            // rejected id.
            finish();
            return;
        }

        showFragment(NewsNormalFragment.newInstance(cateId));
    }

    /**
     * replace puts the fragment in fragment_container; commitAllowingStateLoss lets the commit run
     * even after state is saved.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * The id is read back in onCreate under the same key, where only 3 and 4 are accepted.
     */
    public static Intent createIntent(Context context, int cateId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(EXTRA_CATE_ID, cateId);
        return intent;
    }

}
