package dralalio.launcher.util;

import common.AppScope;

// Ordinal lookup table used by switches over the app scopes.
public final class AppScopeSwitchMap {
    /**
     * HOME maps to 1 and ALL to 2. Any other scope reads 0.
     */
    public static final int[] $SwitchMap$common$AppScope = new int[AppScope.values().length];

    static {
        $SwitchMap$common$AppScope[AppScope.HOME.ordinal()] = 1;
        $SwitchMap$common$AppScope[AppScope.ALL.ordinal()] = 2;
    }
}
