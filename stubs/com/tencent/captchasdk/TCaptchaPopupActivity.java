// Stand-in for Tencent's slider captcha TCaptchaPopupActivity (not served here): it passes at once,
// finishing with RESULT_OK and the extra "retJson" = {"ret":0,"appid","ticket","randstr"}.
// Hooks: answer() builds that result (for a test to hand to onActivityResult); nextRet makes the
// next answer fail (ret != 0).
package com.tencent.captchasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaPopupActivity extends Activity {
    /** The ret of the next answer; 0 passes. It goes back to 0 after each answer. */
    public static volatile int nextRet = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, answer(getIntent().getStringExtra("appid")));
        finish();
    }

    public static Intent answer(String appId) {
        JSONObject o = new JSONObject();
        try {
            int ret = nextRet;
            nextRet = 0;
            o.put("ret", ret).put("appid", appId);
            if (ret == 0) {
                o.put("ticket", "t03" + UUID.randomUUID().toString().replace("-", ""))
                        .put("randstr", "@" + Long.toString(System.nanoTime() & 0xffffff, 36));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("retJson", o.toString());
    }
}
