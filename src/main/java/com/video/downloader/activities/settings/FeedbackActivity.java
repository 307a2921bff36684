/*
 * Builds a plain-text ACTION_SEND from the written feedback, offers it through a chooser and
 * closes the screen. A rating line goes first when the praise_dialog extra is present.
 */
package com.video.downloader.activities.settings;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.video.downloader.base.XXBaseActivity;

import all.video.downloader.video.saver.R;

/**
 * The feedback screen: the written text (with the stars given in the rating dialog, extra
 * praise_dialog, 0 for one star) is sent through the app the user picks.
 */
public class FeedbackActivity extends XXBaseActivity {

    public EditText et_feedback_content;

    @Override
    public int getLayoutId() {
        return R.layout.act_feedback;
    }

    @Override
    public void initView(View rootView) {
        et_feedback_content = rootView.findViewById(R.id.et_feedback_content);
        rootView.findViewById(R.id.tv_feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void send() {
        String text = et_feedback_content.getText().toString();
        // -1 means the extra is missing. The stars arrive zero-based, so 4 is written as 5 in the
        // feedback_rating line above the text.
        int stars = getIntent().getIntExtra("praise_dialog", -1);
        if (stars >= 0) {
            text = getString(R.string.feedback_rating, stars + 1) + "\n" + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        // The text is sent even when empty.
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser title and the subject are the same string. finish runs right after, so the
        // screen closes while the chooser is open.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_title)));
        finish();
    }
}
