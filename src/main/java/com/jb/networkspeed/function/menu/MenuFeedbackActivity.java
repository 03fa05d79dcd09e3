/*
 * Reads both fields when the send button is tapped and hands them to the system share chooser as a
 * plain-text message with a fixed subject. An empty message stops there with a tip; otherwise the
 * screen thanks the user and closes.
 */
package com.jb.networkspeed.function.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import unnamed.AppInstallTime;

/**
 * Feedback: the user writes a message (and a contact if they like) and sends it with an app of
 * their choice.
 */
public class MenuFeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_feedback);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The message is trimmed, so one made only of spaces or line breaks counts as empty and
        // shows the tip instead of sending.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AppInstallTime.showToast(getString(R.string.feedback_empty_tip));
            return;
        }
        String contact = contactEdit.getText().toString().trim();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        // The contact is appended after a blank line only when it is non-empty. A message M with
        // contact C becomes M, a blank line, then C; without a contact the text is just M.
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? content : content + "\n\n" + contact);
        startActivity(Intent.createChooser(send, getString(R.string.feedback_send)));
        // The thanks and finish() follow straight after the chooser is launched, so they do not
        // depend on whether the user picks an app or actually sends.
        AppInstallTime.showToast(getString(R.string.feedback_thanks));
        finish();
    }
}
