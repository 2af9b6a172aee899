package com.ralvabex.jiwei.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.common.dialog.CenterDialog;
import com.ralvabex.jiwei.notify.EventHandler;

/**
 * 下载进度对话框: a CenterDialog whose content is a progress bar and a percentage, moved by each
 * DownloadProgressEvent while the dialog is showing.
 */
public class UpdateDialog extends CenterDialog {

    private ProgressBar progressBar;
    private TextView progressText;
    private ProgressHandler progressHandler = new ProgressHandler();

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View progressView = View.inflate(getContext(), R.layout.update_progress, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress_bar);
        progressText = (TextView) progressView.findViewById(R.id.update_progress_text);
        addView(progressView);
        // A total of -1 counts as not known, so the dialog opens at 0%.
        showProgress(0, -1);
    }

    /**
     * Progress events are taken only between show and dismiss.
     */
    @Override
    protected void onStart() {
        super.onStart();
        progressHandler.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with register in onStart, so a dismissed or hidden dialog takes no more events.
        progressHandler.unregister();
    }

    /**
     * A total of 0 or less is not known yet, and counts as 0%.
     */
    private void showProgress(int downloaded, int total) {
        // The long product keeps downloaded * 100 from overflowing int: 30,000,000 of 60,000,000
        // bytes gives 50, where int math would wrap at 3,000,000,000.
        int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    private class ProgressHandler extends EventHandler {
        public void onEvent(DownloadProgressEvent event) {
            // No event is shown until onCreate has found the views.
            if (progressBar != null) {
                showProgress(event.downloaded, event.total);
            }
        }
    }

    public static class UpdateDialogBuilder extends CenterDialog.Builder {
        private UpdateDialog dialog;

        public UpdateDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected CenterDialog createDialog(Context context) {
            // Kept so dismiss can reach the dialog after it is shown.
            dialog = new UpdateDialog(context);
            return dialog;
        }

        public void show() {
            createAndShow();
        }

        /**
         * Does nothing before show.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
