/*
 * Records once, when the class loads, whether the device's API level is at least that of each of
 * several Android releases, so callers test a constant flag instead of comparing SDK_INT
 * themselves.
 */
package dralalio.launcher.util;

import android.os.Build;

public class SdkVersions {
    /**
     * Each flag is true when SDK_INT meets or exceeds that release's code, so a device on Q or
     * later has every flag here set to true.
     */
    public static final boolean isLollipopMr1OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isNougatOrLater      = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isNougatMr1OrLater   = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isOreoOrLater        = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isOreoMr1OrLater     = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    public static final boolean isPieOrLater         = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean isQOrLater           = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
}
