/*
 * An untitled dialog with a transparent window background, offering the three choices in
 * dialog_select. The private constructor means instances come only from Builder.build. build wires
 * each choice to report a fixed action string to the ApiHelper via handleClick(0, ...) and then
 * dismiss. setListener must be called before any choice is tapped, since the handlers use the
 * listener directly.
 */
package com.selvirio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selvirio.hdthemes.R;
import com.selvirio.utils.ApiHelper;

public class SetWallpaperDialog extends Dialog {

    private SetWallpaperDialog(Context ctx) {
        super(ctx);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(R.layout.dialog_select);
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {

        Context context;
        ApiHelper listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(ApiHelper dialogCallback) {
            this.listener = dialogCallback;
            return this;
        }

        public SetWallpaperDialog build() {
            final SetWallpaperDialog dialog = new SetWallpaperDialog(context);
            // The views already exist because the constructor set the content view.
            TextView background = dialog.findViewById(R.id.background);
            TextView lockscreen = dialog.findViewById(R.id.lockscreen);
            TextView both = dialog.findViewById(R.id.both);
            // Back closes the dialog without any handleClick call.
            dialog.setCancelable(true);
            background.setOnClickListener(view -> onBackgroundClicked(dialog, view));
            lockscreen.setOnClickListener(view -> onLockscreenClicked(dialog, view));
            both.setOnClickListener(view -> onBothClicked(dialog, view));
            return dialog;
        }

        private void onBackgroundClicked(SetWallpaperDialog dialog, View view) {
            listener.handleClick(0, "setBackground");
            // The choice is reported before the dialog closes.
            dialog.dismiss();
        }

        private void onLockscreenClicked(SetWallpaperDialog dialog, View view) {
            listener.handleClick(0, "setLockscreen");
            dialog.dismiss();
        }

        private void onBothClicked(SetWallpaperDialog dialog, View view) {
            listener.handleClick(0, "setBoth");
            dialog.dismiss();
        }
    }
}
