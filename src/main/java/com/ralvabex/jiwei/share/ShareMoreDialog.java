/*
 * Shows a centred dialog with a grid of share targets. The Builder collects the share list and
 * item click listener, createDialog passes them into a new ShareMoreDialog, and onCreate builds
 * the grid and its adapter from them. The Builder keeps the dialog so refresh can swap the grid's
 * items while it is showing and dismiss can close it.
 */
package com.ralvabex.jiwei.share;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.adapter.BaseNewsAdapter;
import com.ralvabex.jiwei.common.dialog.CenterDialog;
import com.ralvabex.jiwei.model.bean.ShareConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */

public class ShareMoreDialog extends CenterDialog {

    /**
     * Both fields are read only in onCreate, so they must be set through the Builder before the
     * dialog is shown.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private ArrayList<ShareConfig> shareList;
    private ShareAdapter adapter;

    public ShareMoreDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View shareView = View.inflate(getContext(), R.layout.dialog_share_more, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        GridView share_list = (GridView) shareView.findViewById(R.id.share_list);
        // The adapter starts with the list handed over by the Builder, which stays null if the
        // Builder was given none.
        adapter = new ShareAdapter(getContext(), shareList);
        share_list.setAdapter(adapter);
        share_list.setOnItemClickListener(itemClickListener);
        // Layout margins are in pixels, so this is 10 px regardless of density.
        params.topMargin = 10;
        addView(shareView, params);
    }

    /**
     * Replaces all items and redraws the grid; before onCreate the adapter is null and the call
     * does nothing.
     */
    private void updateList(ArrayList<ShareConfig> shareList) {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(shareList);
            adapter.notifyDataSetChanged();
        }
    }

    private void setShareList(ArrayList<ShareConfig> shareList) {
        this.shareList = shareList;
    }

    private void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the share list and click listener until the dialog is created, then keeps the dialog
     * for refresh and dismiss.
     */
    public static class Builder extends CenterDialog.Builder {
        private ArrayList<ShareConfig> shareList;
        private AdapterView.OnItemClickListener itemClickListener;
        private ShareMoreDialog dialog;

        @Override
        public CenterDialog createAndShow() {
            return buildDialog();
        }

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CenterDialog createDialog(Context context) {
            // The builder keeps this instance so refresh and dismiss can reach the dialog after
            // it is shown.
            dialog = new ShareMoreDialog(context);
            // Settings are copied only at creation, so later setter calls on the Builder do not
            // reach an existing dialog.
            dialog.setShareList(shareList);
            dialog.setItemClickListener(itemClickListener);
            return dialog;
        }

        public void setShareList(ArrayList<ShareConfig> shareList) {
            this.shareList = shareList;
        }

        public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public ShareMoreDialog buildDialog() {
            return (ShareMoreDialog) super.createAndShow();
        }

        /**
         * Updates the grid only while the dialog is showing; before creation or after it is hidden
         * the call is ignored.
         */
        public void refresh(ArrayList<ShareConfig> shareList) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.updateList(shareList);
                }
            }
        }

        public void dismiss() {
            // dialog is null until the dialog has been created, so this must follow buildDialog or
            // createAndShow.
            dialog.dismiss();
        }
    }

    /**
     * Draws each share item as a reused TextView with its label and its icon placed above the
     * text.
     */
    class ShareAdapter extends BaseNewsAdapter<ShareConfig> {
        private ArrayList<ShareConfig> shareItems;

        public ShareAdapter(Context context, List<ShareConfig> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.view_share_item, null);
            }
            ((TextView) convertView).setText(items.get(position).getLabel());
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0, items.get(position).getIcon(), 0, 0);
            return convertView;
        }
    }
}
