/*
 * A bottom-anchored dialog whose settings are gathered by the nested Builder and copied into the
 * dialog's fields by create(). The view is built from those fields only in onCreate, which Android
 * runs on the first show(), so every field must be set before showing. The body is either a
 * message text or, when items are given, a ListView backed by ListAdapter with an optional footer
 * row. Button, footer and list clicks go to the stored OnClickListener instances with a which
 * value, and autoDismiss decides whether each click then closes the dialog.
 */
package com.ralvabex.jiwei.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.util.CommonUtil;

public class BottomDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * List rows; when non-null they replace the message body, and their length bounds which list
     * positions reach itemListener.
     */
    private CharSequence[] items;
    private CharSequence   footerText;
    private String         footerTag;

    /**
     * Copied from the Builder; read by onTouchEvent for taps above the content and reapplied to
     * Dialog.setCancelable in onCreate.
     */
    private boolean        cancelable;

    /** 是否自动关闭对话框 */
    private boolean        autoDismiss = true;

    /**
     * Receives list row clicks, with the row position as the which argument.
     */
    private OnClickListener         itemListener;
    private OnCancelListener        cancelListener;
    private OnDismissListener       dismissListener;
    private CharSequence   title;

    private CharSequence   message;

    private CharSequence   positiveText;
    private CharSequence   negativeText;
    private CharSequence   neutralText;

    private OnClickListener         positiveListener;
    private OnClickListener         negativeListener;
    private OnClickListener         neutralListener;
    private OnClickListener         footerListener;

    private OnKeyListener keyListener;

    /** Dialog内容部分 */
    private View           contentView;

    /**
     * Passed as which to footerListener; Integer.MIN_VALUE cannot equal a list position, which is
     * never negative, nor the DialogInterface.BUTTON_* constants, so one listener can tell all of
     * them apart.
     */
    public static final int FOOTER_WHICH = Integer.MIN_VALUE;

    protected BottomDialog(Context context) {
        this(context, true, null);
    }

    protected BottomDialog(Context context, int theme) {
        this(context, true, null);
    }

    /**
     * The other constructors delegate here; the style R.style.dialog_bottom is fixed. Outside taps
     * cancel by default, and onCreate later reapplies cancelable and the cancel listener from the
     * values the Builder copied in.
     */
    protected BottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialog_bottom);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Handles touches the dialog window did not consume: on finger up above the top edge of
     * contentView, the dialog dismisses when cancelable is true. Example: with
     * contentView.getTop() at 600, a release at y 400 closes it and a release at y 650 does not.
     * The event still goes on to Dialog.onTouchEvent. contentView is set only in onCreate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                final int y = (int) event.getY();
                if (y < contentView.getTop()) {
                    if (cancelable) {
                        dismiss();
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds the view from the fields the Builder copied in, so field changes after the first show
     * are not reflected; the title bar is visible only for a non-empty title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gc_dialog_bottom);
        contentView = findViewById(R.id.dialog_content);
        TextView titleTxt = (TextView) findViewById(R.id.title_text);
        View title = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.VISIBLE);
            titleTxt.setText(this.title);
        } else {
            title.setVisibility(View.GONE);
        }

        // 对body部分赋值
        if (items == null) {
            // Without items the message is shown as plain text; a null message leaves the TextView
            // empty.
            final TextView textView = (TextView) findViewById(R.id.content_message);
            textView.setText(message);
        } else {
            // With items, the content container's existing children are removed and replaced by a
            // single ListView filling its width.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content);
            linearLayout.removeAllViews();
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ListView listView = new ListView(getContext());
            listView.setCacheColorHint(Color.TRANSPARENT);
            final Resources resources = getContext().getResources();
            listView.setFooterDividersEnabled(false);
            listView.setDivider(resources.getDrawable(R.drawable.gc_gray_divider));
            // Divider height comes from CommonUtil.dp2px(0.5f).
            listView.setDividerHeight(CommonUtil.dp2px(0.5f));

            Drawable drawable = resources.getDrawable(R.drawable.gc_bg_list_selector);
            // The selector is applied only when the drawable resolves to non-null.
            if (drawable != null) {
                listView.setSelector(drawable);
            }

            // The footer row is added only for non-empty footerText; its label uses this dialog as
            // click listener, so footer clicks go through onClick with R.id.bottom_label rather
            // than through onItemClick.
            if (!TextUtils.isEmpty(footerText)) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_footer,
                        null);
                TextView label = (TextView) v.findViewById(R.id.bottom_label);
                label.setOnClickListener(this);
                label.setText(footerText);
                // Added before setAdapter, as older ListView versions require footers to be added
                // before the adapter is set.
                listView.addFooterView(v);
            }

            listView.setOnItemClickListener(this);
            linearLayout.addView(listView, params);
            listView.setAdapter(new ListAdapter(getContext(), items));
        }

        // The button bar starts hidden and each non-empty button text below makes it visible, so
        // it appears when at least one of the three buttons is configured.
        View buttons = findViewById(R.id.buttons);
        buttons.setVisibility(View.GONE);
        Button negativeButton = (Button) findViewById(R.id.btn_negative);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(this);
        }

        Button positiveButton = (Button) findViewById(R.id.btn_positive);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(this);
        }

        Button neutralButton = (Button) findViewById(R.id.btn_neutral);
        if (TextUtils.isEmpty(neutralText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            buttons.setVisibility(View.VISIBLE);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(this);
        }

        // Reapplied here because the constructor ran with cancelable true and no cancel listener;
        // this makes the Dialog follow the values the Builder copied in.
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
        setCancelable(cancelable);

        // Key and dismiss listeners are attached only when set; a null field leaves the Dialog's
        // current listener in place.
        if (keyListener != null) {
            setOnKeyListener(keyListener);
        }
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }

    }

    /** 设置点击Dialog里listView某项时，是否自动关闭 */
    public void setAutoDismiss(boolean autoClose) {
        // Also governs button and footer clicks in onClick, not only list rows.
        this.autoDismiss = autoClose;
    }

    /**
     * Maps the clicked view id to its listener and which value: BUTTON_POSITIVE, BUTTON_NEGATIVE,
     * BUTTON_NEUTRAL or FOOTER_WHICH; a null listener just skips the callback.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_positive) {
            if (positiveListener != null) {
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (id == R.id.btn_negative) {
            if (negativeListener != null) {
                negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (id == R.id.btn_neutral) {
            if (neutralListener != null) {
                neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
            }
        } else if(id == R.id.bottom_label) {
        	if (footerListener != null) {
        		footerListener.onClick(this, FOOTER_WHICH);
        	}
        }
        // Dismissal runs after the callback, so listeners see the dialog still showing; with
        // autoDismiss false the caller must dismiss it.
        if (autoDismiss) {
            dismiss();
        }
    }

    /**
     * The range check keeps the footer row, whose position equals items.length, from reaching
     * itemListener; with three items, positions 0 to 2 are reported and position 3 is not.
     * autoDismiss still applies to any row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < items.length) {
            if (itemListener != null) {
                itemListener.onClick(this, position);
            }
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    /**
     * Mutable holder of dialog settings; each create() builds a new BottomDialog from the current
     * values, so one Builder can produce several dialogs.
     */
    public static class Builder {
        private Context context;

        /**
         * Defaults to true, unlike the dialog's own field, so built dialogs close on outside taps
         * unless told otherwise.
         */
        private boolean cancelable = true;

        private OnDismissListener dismissListener;

        private OnCancelListener cancelListener;

        private OnKeyListener    keyListener;

        private CharSequence title;

        private CharSequence message;

        private CharSequence[] items;

        private CharSequence   positiveText;
        private CharSequence   negativeText;
        private CharSequence   neutralText;

        private String footerTag;
        private String footerText;

        private OnClickListener itemListener;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private OnClickListener footerListener;

        /**
         * Last dialog made by show(), kept so isShowing can report on it; create() alone does not
         * update it.
         */
        private BottomDialog     dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Copies every setting into a new dialog without showing it; the view is built later in
         * onCreate on first show.
         */
        public BottomDialog create() {
            BottomDialog dialog = new BottomDialog(context);
            dialog.itemListener = itemListener;
            dialog.cancelListener = cancelListener;
            dialog.dismissListener = dismissListener;
            dialog.title = title;
            dialog.message = message;
            dialog.itemListener = itemListener;
            dialog.items = items;
            dialog.neutralListener = neutralListener;
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            dialog.negativeText = negativeText;
            dialog.positiveText = positiveText;
            dialog.neutralText = neutralText;
            dialog.cancelable = cancelable;
            dialog.keyListener = keyListener;
            dialog.footerText = footerText;
            dialog.footerListener = footerListener;
            dialog.footerTag = footerTag;
            return dialog;
        }

        /** 显示对话框 */
        public BottomDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }

        /** 判断当前Dialog是否已显示 */
        public boolean isShowing() {
            // False before any show() and after that dialog is dismissed.
            return dialog != null && dialog.isShowing();
        }

        /** 设置“确定”按钮 */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // Resource overloads resolve text at once via Context.getText, keeping any styling
            // from the resource.
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** 设置“取消”按钮 */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** 设置弹出框中间部分键 */
        public Builder setNeutralButton(int textId, OnClickListener listener) {
            this.neutralText = context.getText(textId);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralText, OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /** 设置对话框是否可取消，一般为点击对话框外部部分，返回true则可取消，否则不可关闭 */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** 设置对话框被取消时的监听器 */
        public Builder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** 设置对话框被关闭时的监听器 */
        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * 设置对话框键盘监听器，具体项点击{@link Dialog#setOnKeyListener(OnKeyListener)}
         */
        public Builder setOnKeyListener(OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /** 设置Dialog主体内容,具体见{@link android.app.AlertDialog.Builder#setItems(int, OnClickListener)} */
        public Builder setItemsByResource(int arrayId, OnClickListener listener) {
            // Resolves the string array at once; the listener receives the row index as which.
            items = context.getResources().getTextArray(arrayId);
            itemListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener itemListener) {
            this.items = items;
            this.itemListener = itemListener;
            return this;
        }

        /** 设置Dialog的标题内容 */
        public Builder setTitleResource(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** 设置说明内容 */
        public Builder setMessageResource(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** 设置底部Button */
        public Builder setFooter(String text, OnClickListener listener) {
            this.footerText = text;
            this.footerListener = listener;
            return this;
        }
        
        public Builder setFooterByResource(int footerId, OnClickListener listener) {
            // Uses getString, so the footer text is a plain String and resource styling is
            // dropped.
            this.footerText = context.getString(footerId);
            this.footerListener = listener;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setFooterTag(String footerTag) {
            this.footerTag = footerTag;
        }

        /** 重置控件的内容（底部按钮的文字和监听器除外） */
        public void reset() {
            // footerText and footerListener are kept, so a reused Builder still shows the footer;
            // cancelable returns to its default of true.
            message = null;
            title = null;
            itemListener = null;
            cancelListener = null;
            dismissListener = null;
            items = null;
            neutralListener = null;
            positiveListener = null;
            negativeListener = null;

            negativeText = null;
            positiveText = null;
            neutralText = null;

            cancelable = true;
            keyListener = null;
            footerTag = null;
        }
    }
}
