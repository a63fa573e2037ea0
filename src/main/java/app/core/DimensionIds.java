/*
 * Holds a fixed set of int identifiers for notification, compat button and browser-actions context
 * menu dimensions, exposed as public static final fields so other code reads them by name. Most
 * are assigned inline; the two browser-actions fields are assigned in a static initializer, so the
 * class must be loaded before their values are seen.
 */
package app.core;

public final class DimensionIds {
    public static final int notification_large_icon_width = 2131165600;
    public static final int notification_subtext_size = 2131165610;
    public static final int compat_notification_large_icon_max_width = 2131165287;
    public static final int notification_small_icon_background_padding = 2131165608;
    public static final int compat_button_inset_vertical_material = 2131165282;
    public static final int compat_button_padding_horizontal_material = 2131165283;
    public static final int notification_media_narrow_margin = 2131165602;
    public static final int notification_big_circle_margin = 2131165594;
    public static final int compat_control_corner_material = 2131165285;
    public static final int notification_small_icon_size_as_large = 2131165609;
    public static final int notification_action_icon_size = 2131165592;
    public static final int notification_large_icon_height = 2131165599;
    public static final int compat_notification_large_icon_max_height = 2131165286;
    public static final int notification_top_pad_large_text = 2131165612;
    public static final int notification_right_icon_size = 2131165606;
    /**
     * Declared without an initializer and set in the static block below, so this field is not a
     * compile-time constant: its value is not inlined into callers and it cannot be used as a
     * switch case label.
     */
    public static final int browser_actions_context_menu_min_padding;
    public static final int notification_right_side_padding_top = 2131165607;
    public static final int notification_top_pad = 2131165611;
    public static final int notification_content_margin_start = 2131165595;
    public static final int notification_main_column_padding_top = 2131165601;
    public static final int notification_action_text_size = 2131165593;
    public static final int compat_button_inset_horizontal_material = 2131165281;
    public static final int compat_button_padding_vertical_material = 2131165284;
    public static final int browser_actions_context_menu_max_width;

    static {
        browser_actions_context_menu_max_width = 2131165276;
        browser_actions_context_menu_min_padding = 2131165277;
    }

    public DimensionIds() {
    }
}
