// Stand-in for Tencent's slider captcha TCaptchaPopupActivity (not served here): it passes at once,
// finishing with RESULT_OK and the extra "retJson" = {"ret":0,"appid","ticket","randstr"}.
// Hooks: answer() builds that result (for a test to hand to onActivityResult); verify() is the
// server-side check of a ticket and randstr it issued; nextRet makes the next answer fail (ret != 0).
package com.tencent.captchasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TCaptchaPopupActivity extends Activity {
    /** The ret of the next answer; 0 passes. It goes back to 0 after each answer. */
    public static volatile int nextRet = 0;
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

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
                String ticket = "t03" + UUID.randomUUID().toString().replace("-", "");
                String randstr = "@" + Long.toString(System.nanoTime() & 0xffffff, 36);
                issued.put(ticket, randstr);
                o.put("ticket", ticket).put("randstr", randstr);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("retJson", o.toString());
    }

    /** True once for a ticket and randstr this captcha handed out. */
    public static boolean verify(String ticket, String randstr) {
        return ticket != null && randstr != null && issued.remove(ticket, randstr);
    }
}
