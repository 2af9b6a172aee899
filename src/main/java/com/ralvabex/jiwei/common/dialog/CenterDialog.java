/*
 * Builds a centred modal dialog with an optional title, icon, message, image or item list, and up
 * to three buttons, always using the dialog_center style. Callers set values on the nested
 * Builder, and create copies each stored value into the fields of a new CenterDialog. No view
 * exists until the platform runs onCreate on first show; onCreate inflates the layout and builds
 * the content from those fields. The dialog is itself the click listener for its buttons, close
 * icon and list rows, and passes each click to the matching stored listener with the platform's
 * button constant or the row position.
 */
package com.ralvabex.jiwei.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.util.CommonUtil;

public class CenterDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CharSequence positiveText;
    private OnClickListener positiveListener;
    private CharSequence negativeText;
    private OnClickListener negativeListener;
    private CharSequence neutralText;
    private OnClickListener neutralListener;
    private OnCancelListener cancelListener;
    /**
     * Used in two places: onTouchEvent checks it for outside-touch dismissal, and onCreate hands
     * it to Dialog.setCancelable.
     */
    private boolean cancelable;
    private CharSequence[] items;
    private OnClickListener itemListener;
    private OnKeyListener keyListener;
    private OnDismissListener dismissListener;
    private CharSequence title;
    private CharSequence message;
    /**
     * Zero means no icon resource is set, so the layout's default image stays.
     */
    private int iconRes;
    /**
     * Holds a View visibility constant. Zero equals View.VISIBLE and onCreate treats it as unset,
     * so the layout's own visibility for the icon is kept in that case.
     */
    private int iconVisibility;
    private Bitmap image;
    private String tag;

    /**
     * Stays null until onCreate runs, and addView uses that as its check that the views exist.
     */
    private RelativeLayout rootLayout;

    /**
     * Only touches that no child view consumes reach here, so taps on buttons or list rows never
     * trigger this check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked removes the pointer-index bits, so the comparison with ACTION_UP holds
        // whatever pointer raised the event.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_UP:
                int y = (int) event.getY();
                int x = (int) event.getX();
                // a touch outside the dialog content dismisses it when cancelable
                boolean outSide = (!(x >= rootLayout.getLeft() && x <= rootLayout.getRight()))
                        || (!(y >= rootLayout.getTop() && y <= rootLayout.getBottom()));
                if (outSide && cancelable) {
                    dismiss();
                }
                break;
        }
        // The event still goes on to Dialog's own handling, even after dismiss has been called
        // here.
        return super.onTouchEvent(event);
    }

    /**
     * Keeps every value until create, so one Builder can make several dialogs with the same
     * settings. Most setters return this for chaining; setTag, reset, setIconRes and
     * setIconVisibility return void.
     */
    public static class Builder {

        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        private CharSequence neutralText;
        private OnClickListener neutralListener;
        private OnCancelListener cancelListener;
        private CharSequence[] items;
        private OnClickListener itemListener;
        private OnKeyListener keyListener;
        private OnDismissListener dismissListener;
        private CharSequence title;
        private CharSequence message;
        private android.graphics.Bitmap image;
        private String tag;
        private int iconRes;
        private int iconVisibility;

        /**
         * Starts as true, so a dialog built without setCancelable can be dismissed by an outside
         * touch.
         */
        private boolean cancelable = true;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A Builder subclass can override this to return a CenterDialog subclass, and create fills
         * in the fields of whatever comes back.
         */
        protected CenterDialog createDialog(Context context) {
            return new CenterDialog(context);
        }

        /**
         * Writes the private fields directly instead of calling the dialog's setters, so no view
         * is touched here; onCreate reads these fields later.
         */
        public CenterDialog create() {
            CenterDialog alert = createDialog(context);
            alert.itemListener = itemListener;
            alert.cancelListener = cancelListener;
            alert.dismissListener = dismissListener;
            alert.title = title;
            alert.message = message;
            alert.itemListener = itemListener;
            alert.items = items;
            alert.neutralListener = neutralListener;
            alert.positiveListener = positiveListener;
            alert.negativeListener = negativeListener;
            alert.negativeText = negativeText;
            alert.positiveText = positiveText;
            alert.neutralText = neutralText;
            alert.cancelable = cancelable;
            alert.keyListener = keyListener;
            alert.image = image;
            alert.tag = tag;
            alert.iconRes = iconRes;
            alert.iconVisibility = iconVisibility;
            return alert;
        }

        /**
         * show starts the first onCreate, and that is when the content views are built.
         */
        public CenterDialog createAndShow() {
            CenterDialog alert = create();
            alert.show();
            return alert;
        }

        /**
         * The resource-id overloads resolve text right away through the builder's context with
         * getText, which keeps styled spans.
         */
        public Builder setPositiveButton(int id, OnClickListener positiveListener) {
            positiveText = context.getText(id);
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener positiveListener) {
            positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(int id, OnClickListener negativeListener) {
            negativeText = context.getText(id);
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener negativeListener) {
            negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNeutralButton(int id, OnClickListener neutralListener) {
            neutralText = context.getText(id);
            this.neutralListener = neutralListener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener neutralListener) {
            this.neutralText = text;
            this.neutralListener = neutralListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /**
         * Loads a string-array resource. A non-null items array later replaces the message and
         * image with a list.
         */
        public Builder setItems(int id, OnClickListener listener) {
            this.items = context.getResources().getTextArray(id);
            this.itemListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener itemListener) {
            this.items = items;
            this.itemListener = itemListener;
            return this;
        }

        public Builder setTitle(int resId) {
            title = context.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            this.title = text;
            return this;
        }

        public Builder setMessage(int resId) {
            message = context.getText(resId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.message = text;
            return this;
        }

        /**
         * Decodes the bitmap at once, at builder time. If decodeResource returns null, no image
         * view is created in onCreate.
         */
        public Builder setImage(int resId) {
            image = BitmapFactory.decodeResource(context.getResources(), resId);
            return this;
        }

        public Builder setImage(android.graphics.Bitmap image) {
            this.image = image;
            return this;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Clears the stored values but sets cancelable to false, while a new Builder starts at
         * true. iconVisibility and the context are left as they are.
         */
        public void reset() {
            image = null;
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
            cancelable = false;
            keyListener = null;
            tag = null;
            iconRes = 0;
        }

        public void setIconRes(int resId) {
            this.iconRes = resId;
        }

        public void setIconVisibility(int visibility) {
            this.iconVisibility = visibility;
        }

        public int getIconVisibility() {
            return iconVisibility;
        }
    }

    /**
     * All of these are assigned in onCreate and are null before it runs.
     */
    private ImageView titleImage;
    private ImageView cancelImage;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout contentLayout;

    public CenterDialog(Context context) {
        super(context, R.style.dialog_center);
    }

    public CenterDialog(Context context, int theme) {
        super(context, R.style.dialog_center);
    }

    protected CenterDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialog_center);
        // Kept in the fields too, as onCreate applies the fields again.
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Appends below whatever onCreate has already placed in the content area (message, image or
     * list), using full width and wrapped height.
     */
    public void addView(View view) {
        if (rootLayout == null) {
            throw new IllegalStateException("you must call onCreate before addView");
        }
        LayoutParams layoutparams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(view, layoutparams);
    }

    public void addView(View view, LayoutParams layoutparams) {
        if (rootLayout == null) {
            throw new IllegalStateException("you must call onCreate before addView");
        }
        contentLayout.addView(view, layoutparams);
    }

    /**
     * Stores the title so a later onCreate picks it up; once the view exists it also updates the
     * text. Visibility is left alone, so a title that onCreate hid for being empty stays hidden.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int resid) {
        // getString drops any styling, unlike the Builder's getText overloads.
        this.title = getContext().getString(resid);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Has no effect before onCreate. Even then, onCreate would show a non-empty title again.
     */
    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * messageView exists only when onCreate built it, meaning there were no items and the message
     * was non-empty. In every other case a later call changes only the field.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(int resid) {
        this.message = getContext().getString(resid);
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Read only in onCreate, so this takes effect only when called before the first show.
     */
    public void setIconVisibility(int visibility) {
        this.iconVisibility = visibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each findViewById below needs its id in this layout, or the later calls on the result
        // fail.
        setContentView(R.layout.gc_dialog_common);

        rootLayout = (RelativeLayout) findViewById(R.id.root_content);

        titleImage = (ImageView) findViewById(R.id.titleImage);
        if (iconRes != 0) {
            titleImage.setImageResource(iconRes);
        }
        if (iconVisibility != 0) {
            titleImage.setVisibility(iconVisibility);
        }

        cancelImage = (ImageView) findViewById(R.id.cancelImage);
        cancelImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title_text);
        // TextUtils.isEmpty treats null and an empty string the same way, so either one hides the
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        contentLayout = (LinearLayout) findViewById(R.id.content);
        // An items array wins over the other content: when items is non-null, the message and
        // image are never shown, even if set.
        if (items == null) {
            if (!TextUtils.isEmpty(message)) {
                messageView = new TextView(getContext());
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                messageView.setTextColor(getContext().getResources().getColor(R.color.load_main_bule));

                messageView.setGravity(Gravity.CENTER);
                // Adds 4sp of extra line spacing, converted to pixels with the display metrics,
                // and keeps the 1.0 line-height multiplier.
                float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4.0f, CommonUtil.getDisplayMetrics());
                messageView.setLineSpacing(space, 1.0f);
                messageView.setText(message);
                LinearLayout.LayoutParams paramForContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                paramForContent.gravity = Gravity.CENTER_HORIZONTAL;
                contentLayout.addView(messageView, paramForContent);
            }

            if (image != null) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramForContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                paramForContent.gravity = Gravity.CENTER_HORIZONTAL;

                // The 160dp cap in pixels depends on density; at density 2.0 it is 320px.
                int image_max_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, CommonUtil.getDisplayMetrics());

                int width = image.getWidth();

                // narrow images are scaled up to 160dp, keeping their aspect ratio
                if (width < image_max_width) {
                    // Multiplies before dividing so integer division keeps precision. Example: a
                    // 100x50 bitmap at density 2.0 gives height 50 * 320 / 100 = 160, so the
                    // minimum size is 320x160. Bitmaps at least as wide as the cap keep
                    // wrap-content size.
                    int height = image.getHeight() * image_max_width / width;
                    imageView.setMinimumHeight(height);
                    imageView.setMinimumWidth(image_max_width);
                }

                imageView.setImageBitmap(image);
                // CENTER_CROP fills the enlarged bounds and crops any overflow around the centre,
                // instead of leaving margins.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                contentLayout.addView(imageView, paramForContent);
            }
        } else {
            // FILL_PARENT is the older name for MATCH_PARENT, so the list spans the content width.
            LinearLayout.LayoutParams paramForContent = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ListView listView = new ListView(getContext());
            // Row clicks are sent to onItemClick, which forwards the position to itemListener.
            listView.setOnItemClickListener(this);
            // A transparent cache color hint, so the list does not paint a solid background while
            // it scrolls over the dialog.
            listView.setCacheColorHint(Color.TRANSPARENT);
            Resources r = getContext().getResources();
            // Dividers are 1dp, turned into pixels by CommonUtil.dp2px.
            listView.setDividerHeight(CommonUtil.dp2px(1.0f));

            // The selector is applied only when the drawable loads; otherwise the list keeps its
            // default selector.
            Drawable dr = r.getDrawable(R.drawable.gc_bg_list_selector);
            if (dr != null) {
                listView.setSelector(dr);
            }

            contentLayout.addView(listView, paramForContent);

            listView.setAdapter(new ListAdapter(getContext(), items));
        }

        // The button bar starts hidden and is made visible only when at least one of the three
        // button texts is non-empty.
        View bottomLayout = findViewById(R.id.buttons);
        bottomLayout.setVisibility(View.GONE);

        Button negative = (Button) findViewById(R.id.btn_negative);
        boolean hasNegative = false;
        if (TextUtils.isEmpty(negativeText)) {
            negative.setVisibility(View.GONE);
            hasNegative = false;
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            negative.setVisibility(View.VISIBLE);
            negative.setText(negativeText);
            hasNegative = true;
            negative.setOnClickListener(this);
        }

        Button positive = (Button) findViewById(R.id.btn_positive);
        boolean hasPositive = false;
        if (TextUtils.isEmpty(positiveText)) {
            positive.setVisibility(View.GONE);
            hasPositive = false;
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            positive.setVisibility(View.VISIBLE);
            positive.setText(positiveText);
            hasPositive = true;
            positive.setOnClickListener(this);
        }

        Button neutral = (Button) findViewById(R.id.btn_neutral);
        boolean hasNeutral = false;
        if (TextUtils.isEmpty(neutralText)) {
            neutral.setVisibility(View.GONE);
            hasNeutral = false;
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            neutral.setVisibility(View.VISIBLE);
            neutral.setText(neutralText);
            hasNeutral = true;
            neutral.setOnClickListener(this);
        }

        // Only backgrounds change here; where each button sits comes from the layout. The left
        // style goes to positive if present, otherwise neutral. The right style goes to negative
        // if present, otherwise neutral. A lone button gets the bottom style. For example, with
        // negative and neutral only, neutral is left and negative is right.
        if (hasPositive) {
            if (hasNegative) {
                // 3个都有的情况
                if (hasNeutral) {
                    positive.setBackgroundResource(R.drawable.gc_dialog_left_button_selector);
                    negative.setBackgroundResource(R.drawable.gc_dialog_right_button_selector);
                    neutral.setBackgroundResource(R.drawable.gc_dialog_middle_button_selector);
                } else { // positive negative
                    positive.setBackgroundResource(R.drawable.gc_dialog_left_button_selector);
                    negative.setBackgroundResource(R.drawable.gc_dialog_right_button_selector);
                }
            } else {// 有positive，没有negative
                if (hasNeutral) {// positive neutral
                    positive.setBackgroundResource(R.drawable.gc_dialog_left_button_selector);
                    neutral.setBackgroundResource(R.drawable.gc_dialog_right_button_selector);
                } else { // positive
                    positive.setBackgroundResource(R.drawable.gc_bg_dialog_bottom_selector);
                }
            }
        } else {
            if (hasNegative) {
                if (hasNeutral) {// negative neutral
                    neutral.setBackgroundResource(R.drawable.gc_dialog_left_button_selector);
                    negative.setBackgroundResource(R.drawable.gc_dialog_right_button_selector);
                } else { // negative
                    negative.setBackgroundResource(R.drawable.gc_bg_dialog_bottom_selector);
                }
            } else {
                if (hasNeutral) { // neutral
                    neutral.setBackgroundResource(R.drawable.gc_bg_dialog_bottom_selector);
                }
            }
        }

        // The Builder's values reach the Dialog only here, once the views exist. setCancelable
        // also decides whether the back key can cancel the dialog.
        setOnCancelListener(cancelListener);
        setOnDismissListener(dismissListener);
        setCancelable(cancelable);
        setOnKeyListener(keyListener);
        // Asks the window to measure and lay out again after content views were added by code.
        getWindow().getDecorView().requestLayout();
    }

    public String getTag() {
        return tag;
    }

    /**
     * When a listener is set, the dialog does not dismiss itself, so the listener must call
     * dismiss to close it. With no listener, the button just dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
                break;

            case R.id.btn_negative:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_neutral:
                if (neutralListener != null) {
                    neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                } else {
                    dismiss();
                }
                break;
            // The close icon dismisses whatever cancelable holds.
            case R.id.cancelImage:
                dismiss();
                break;
        }
    }

    /**
     * Passes the row position as the which argument. The dialog stays open unless the listener
     * dismisses it, and with no listener a row click does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemListener != null) {
            itemListener.onClick(this, position);
        }

    }

}
