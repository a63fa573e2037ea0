/*
 * Gives each PromptType constant its own fixed case number, 1 to 18, in two separate tables. A
 * switch can then branch on constant integers instead of enum ordinals, and ordinals follow the
 * enum's declaration order. The static block fills both tables once, when the class first loads.
 */
package app.core;

// Ordinal lookup tables used by switch statements over PromptType.
public final class ActionSwitchMaps {
    /**
     * The table is sized to the enum's constant count and indexed by ordinal. Any constant that is
     * not assigned below keeps the value 0, and a switch over this table sends 0 to its default
     * branch.
     */
    public static final int[] PROMPT_TYPE_SWITCH_MAP = new int[PromptType.values().length];
    /**
     * This blank final is assigned inside the static block. It numbers the same 18 constants in a
     * different order, so the two tables are not interchangeable. UPDATE_LAUNCHER, for example, is
     * 7 in the first table but 2 in this one.
     */
    public static final int[] PROMPT_TYPE_SWITCH_MAP_2;

    static {
        // The entry at DEFAULT_LAUNCHER's ordinal becomes 1, so a switch reading this table takes
        // case 1 for that constant.
        PROMPT_TYPE_SWITCH_MAP[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 2;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 3;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 4;
        PROMPT_TYPE_SWITCH_MAP[PromptType.MOST_USED_EXPLANATION.ordinal()] = 5;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NO_FAVORITES.ordinal()] = 6;
        PROMPT_TYPE_SWITCH_MAP[PromptType.UPDATE_LAUNCHER.ordinal()] = 7;
        PROMPT_TYPE_SWITCH_MAP[PromptType.ENTER_LOCATION.ordinal()] = 8;
        PROMPT_TYPE_SWITCH_MAP[PromptType.LONG_PRESS.ordinal()] = 9;
        PROMPT_TYPE_SWITCH_MAP[PromptType.CHANGELOG_WIDGETS.ordinal()] = 10;
        PROMPT_TYPE_SWITCH_MAP[PromptType.PURCHASE_FAILED.ordinal()] = 11;
        PROMPT_TYPE_SWITCH_MAP[PromptType.PURCHASE_COMPLETE.ordinal()] = 12;
        PROMPT_TYPE_SWITCH_MAP[PromptType.MEDIA_EXPLANATION.ordinal()] = 13;
        PROMPT_TYPE_SWITCH_MAP[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 14;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NO_FREE_WEATHER.ordinal()] = 15;
        PROMPT_TYPE_SWITCH_MAP[PromptType.NEW_YEAR.ordinal()] = 16;
        PROMPT_TYPE_SWITCH_MAP[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 17;
        PROMPT_TYPE_SWITCH_MAP[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 18;
        // The second table is created only after the first one is fully filled. Both tables are
        // complete before any switch can read them.
        PROMPT_TYPE_SWITCH_MAP_2 = new int[PromptType.values().length];
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.UPDATE_LAUNCHER.ordinal()] = 2;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 3;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 4;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.MOST_USED_EXPLANATION.ordinal()] = 5;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NO_FAVORITES.ordinal()] = 6;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 7;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.LONG_PRESS.ordinal()] = 8;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.CHANGELOG_WIDGETS.ordinal()] = 9;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.PURCHASE_FAILED.ordinal()] = 10;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.PURCHASE_COMPLETE.ordinal()] = 11;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.ENTER_LOCATION.ordinal()] = 12;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.MEDIA_EXPLANATION.ordinal()] = 13;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 14;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NO_FREE_WEATHER.ordinal()] = 15;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.NEW_YEAR.ordinal()] = 16;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 17;
        PROMPT_TYPE_SWITCH_MAP_2[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 18;
    }
}
