/*
 * Shows the "我的收藏" screen by placing a NewsNormalFragment created with 1002 into
 * fragment_container.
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

public class MineFavActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_fav);
        setTitleText("我的收藏");
        showFragment(NewsNormalFragment.newInstance(1002));
    }
    /**
     * replace swaps out any fragment already in the container; commitAllowingStateLoss lets the
     * commit run even after state is saved, though that change may be lost on restore.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    public static Intent createIntent(Context context, int cateId) {
        return new Intent(context, MineFavActivity.class);
    }

}
