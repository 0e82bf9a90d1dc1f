/*
 * Dialog-style screen offering to send the log file: the send button hands off to
 * LogUtils.sendLogFile, and either button closes the screen.
 */
package ru.garletia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import ru.garletia.android.R;
import ru.garletia.utils.LogUtils;

public class SendLog extends Activity implements OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, and touches outside do not close
        // the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_send_log);
        findViewById(R.id.btn_log_send).setOnClickListener(this);
        findViewById(R.id.btn_log_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_log_send:
                LogUtils.sendLogFile(this);
                break;

            default:
                break;
        }
        // Reached for both buttons; cancel falls through the default branch.
        finish();
    }

}
