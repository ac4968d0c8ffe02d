// Stand-in for JMessage IM's (cn.jpush.im) BasicCallback, not served here: the result of an IM call,
// 0 for success. The in-memory stand-in calls it on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
