/*
 * Shows the about screen with a store link and two buttons: one closes the dialog, the other
 * closes it and opens the activity's options menu. The context passed in must be a
 * ReversiActivity, since the constructor casts it.
 */
package com.branovo.android.game.reversi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovo.android.game.reversi.R;
import com.branovo.android.game.reversi.ReversiActivity;

/**
 * This class implements the about dialog screen, which contains information
 * about the application.
 */
public final class AboutDialog extends Dialog implements View.OnClickListener {
    private ReversiActivity activity;

    public AboutDialog(Context context) {
        super(context);
        this.activity = (ReversiActivity) context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Both buttons report to onClick, which tells them apart by view id.
        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        Button menu = (Button) findViewById(R.id.about_open_menu);
        menu.setOnClickListener(this);

        setTitle(R.string.about);

        TextView linkView = (TextView) findViewById(R.id.about_solox);
        linkView.setText(Html.fromHtml("<a href='market://search?q=example+studio&c=apps'>Example Studio</a>"));
        // LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
        // link is shown but cannot be clicked.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;

            case R.id.about_open_menu:
                dismiss();
                activity.openOptionsMenu();
                break;

            default:
                break;
        }
    }
}
