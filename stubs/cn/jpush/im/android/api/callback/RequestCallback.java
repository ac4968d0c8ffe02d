// Stand-in for JMessage IM's RequestCallback<T> (not served here). Called on the main thread.
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
