// Stand-in for JCore's JCoreInterface (cn.jiguang, not served here): the report time is this
// machine's clock, in seconds.
package cn.jiguang.api;

public class JCoreInterface {
    public static long getReportTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
