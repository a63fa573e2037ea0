/*
 * Builds two ordinal-indexed tables over PromptType that turn prompt constants into case numbers,
 * both filled once in the static initializer. The first numbers sixteen prompt types from 1 to 16
 * in the order listed, from DEFAULT_LAUNCHER through SESAME_PRO_PROMOTION. The second numbers only
 * three of them, so a switch reading it gets 0 for the rest.
 */
package dralalio.launcher.util;

import app.core.PromptType;

// Ordinal lookup tables used by switches over the prompt types.
public final class PromptSwitchMap {
    /**
     * Gives sixteen entries; for example, PURCHASE_FAILED reads 9 and NEW_YEAR reads 14.
     */
    public static final int[] $SwitchMap$common$PromptType = new int[PromptType.values().length];
    /**
     * Uses different numbers for the same constants: NOTIF_ENABLE_DOTS is 3 in the first table but
     * 2 here, and MOST_USED_EXPLANATION is 4 there but 3 here, so each switch must read its own
     * table.
     */
    public static final int[] $SwitchMap$common$PromptType$;

    static {
        $SwitchMap$common$PromptType[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$common$PromptType[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 2;
        $SwitchMap$common$PromptType[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 3;
        $SwitchMap$common$PromptType[PromptType.MOST_USED_EXPLANATION.ordinal()] = 4;
        $SwitchMap$common$PromptType[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 5;
        $SwitchMap$common$PromptType[PromptType.UPDATE_LAUNCHER.ordinal()] = 6;
        $SwitchMap$common$PromptType[PromptType.CHANGELOG_WIDGETS.ordinal()] = 7;
        $SwitchMap$common$PromptType[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 8;
        $SwitchMap$common$PromptType[PromptType.PURCHASE_FAILED.ordinal()] = 9;
        $SwitchMap$common$PromptType[PromptType.PURCHASE_COMPLETE.ordinal()] = 10;
        $SwitchMap$common$PromptType[PromptType.ENTER_LOCATION.ordinal()] = 11;
        $SwitchMap$common$PromptType[PromptType.MEDIA_EXPLANATION.ordinal()] = 12;
        $SwitchMap$common$PromptType[PromptType.NO_FREE_WEATHER.ordinal()] = 13;
        $SwitchMap$common$PromptType[PromptType.NEW_YEAR.ordinal()] = 14;
        $SwitchMap$common$PromptType[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 15;
        $SwitchMap$common$PromptType[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 16;
        // Sized from values() like the first table, so any PromptType ordinal is a valid index.
        $SwitchMap$common$PromptType$ = new int[PromptType.values().length];
        $SwitchMap$common$PromptType$[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$common$PromptType$[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 2;
        $SwitchMap$common$PromptType$[PromptType.MOST_USED_EXPLANATION.ordinal()] = 3;
    }
}
