/*
 * Maps a JMessage response status to a short Chinese message and shows it as a short toast, while
 * status 0 shows nothing. Several codes share one message through stacked cases.
 */
package com.km.nationalcard.utils;

import android.content.Context;
import android.widget.Toast;

/** Tells the user, by a toast, why an IM (JMessage) call failed, from its response code. */
public class HandleResponseCode {
    public static void onHandle(Context context, int status, boolean isCenter) {
        String msg;
        switch (status) {
            case 0:
                return;
            case 871300:
                msg = "未登录";
                break;
            case 871104:
                msg = "暂无头像";
                break;
            case 898002:
            case 801003:
                msg = "用户不存在";
                break;
            case 898009:
                msg = "群组不存在";
                break;
            case 899003:
                msg = "你已不在该群中";
                break;
            case 803008:
                msg = "对方已将你拉黑";
                break;
            case 803005:
            case 899006:
                msg = "你已被禁言";
                break;
            case 871310:
            case 871311:
                msg = "网络连接已断开，请检查网络";
                break;
            // A code not listed still produces a toast, with the raw number in brackets after the
            // generic text.
            default:
                msg = "操作失败(" + status + ")";
        }
        // Only reached after a case has set msg, since status 0 returned earlier.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
