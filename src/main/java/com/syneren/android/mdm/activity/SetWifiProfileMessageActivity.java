/*
 * Explains a Wi-Fi access restriction. It shows the SSID from the launching intent and a sentence
 * whose Wi-Fi settings phrase is a tappable link. The fixed texts come from the
 * BaseDescriptionActivity getters. onCreate adds the SSID, builds the link span and wires the
 * header button to close the screen.
 */
package com.syneren.android.mdm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syneren.android.mdm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetWifiProfileMessageActivity extends BaseDescriptionActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent dataIntent = getIntent();
        // A missing intent or extra leaves the label empty. getStringExtra may return null, and
        // TextUtils.isEmpty turns that into "".
        String ssdId = "";
        if (dataIntent != null) {
            ssdId = dataIntent.getStringExtra("com.syneren.android.mdm.activity.wifi.profile.ssid.data");
        }
        ((TextView)(findViewById(R.id.wifi_restrict_id))).setText(!TextUtils.isEmpty(ssdId) ? ssdId : "");

        //Wi-Fi設定画面へのリンクを作成
        String wifiSetting = getResources().getString(R.string.wifi_restrict_setteings);
        String format = getResources().getString(R.string.wifi_restrict_setteings_message);
        // The link phrase is inserted into the format string and then located again in the result,
        // so the span covers just that phrase.
        String text = String.format(format, wifiSetting);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // The phrase is compiled as a regular expression, not a literal string, and every match in
        // the text receives its own clickable span.
        Pattern pattern = Pattern.compile(wifiSetting);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the link opens the system Wi-Fi settings screen and closes this
                    // notice.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView wifiLinkTextView = findViewById(R.id.wifi_settings_message);

        wifiLinkTextView.setText(spannable);
        wifiLinkTextView.setTextColor(Color.BLACK);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span would
        // not respond to touches.
        wifiLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // OKボタンの動作設定
        getHeaderButton1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.wifi_restrict);
    }
    
    @Override
    protected String getConfirmLabel() {
        return getString(R.string.ok_button);
    }
    
    @Override
    protected String getTitleLabel() {
        return getString(R.string.Titlebar_Label_WifiAccessRestrict);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_access_restrict;
    }

}
