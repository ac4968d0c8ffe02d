// Stand-in for Tencent Bugly's upgrade module Beta (not served here): there is never an upgrade.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
