/*
 * Extends the AppCompat SearchView so its inner views can be restyled after inflation. The
 * constructor finds the search text field and five icon views by their AppCompat ids, trims
 * spacing and applies the app's text typeface. It also replaces each icon drawable with a wrapped,
 * mutated copy that setIconAndTextColors later tints. Editor actions from the text field are
 * routed to the query listener stored by setOnQueryTextListener, and the view widens when
 * expanded.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;

/**
 * Apply colors dynamically or easily to the appcompat SearchView.
 */
public class CustomSearchView extends SearchView implements TextView.OnEditorActionListener {
    private final SearchAutoComplete searchSrcText;
    private final ImageView searchButton;
    private final ImageView goButton;
    private final ImageView closeButton;
    private final ImageView voiceButton;
    private final ImageView magIcon;

    private OnQueryTextListener queryListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Defaults the style to the searchViewStyle theme attribute when no style is given.
        this(context, attrs, R.attr.searchViewStyle);
    }

    public CustomSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // No margin on the search frame (edit text).
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) findViewById(R.id.search_edit_frame).getLayoutParams();
        layoutParams.leftMargin = 0;

        // Remove the left padding and set the typeface of the search text.
        searchSrcText = findViewById(R.id.search_src_text);
        searchSrcText.setPadding(0, searchSrcText.getPaddingTop(), searchSrcText.getPaddingRight(),
                searchSrcText.getPaddingBottom());
        searchSrcText.setTypeface(LauncherApplication.Companion.fromContext(context).getFontProvider().getTextTypeface());

        // Prepare the search icons for tinting.
        searchButton = findViewById(R.id.search_button);
        goButton = findViewById(R.id.search_go_btn);
        closeButton = findViewById(R.id.search_close_btn);
        voiceButton = findViewById(R.id.search_voice_btn);
        magIcon = findViewById(R.id.search_mag_icon);
        // Must run before any setIconTint call, so that later tints change each icon's own
        // drawable copy and not state shared with other views using the same drawable.
        tintIcon(searchButton);
        tintIcon(goButton);
        tintIcon(closeButton);
        tintIcon(voiceButton);
        tintIcon(magIcon);
    }

    /**
     * Wraps the icon's drawable for compat tinting and mutates it, so tint changes stay local to
     * this ImageView.
     */
    public static void tintIcon(ImageView icon) {
        Drawable unwrappedDrawable = icon.getDrawable();
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        icon.setImageDrawable(wrappedDrawable.mutate());
    }

    /**
     * Tints whatever drawable the view holds now; for the five search icons that is the mutated
     * copy set by tintIcon.
     */
    public void setIconTint(ImageView imageView, @ColorInt int color) {
        Drawable drawable = imageView.getDrawable();
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Set tint for search icons, hint color and text color.
     */
    public void setIconAndTextColors(@ColorInt int iconAndHintColor, @ColorInt int textColor) {
        setIconTint(searchButton, iconAndHintColor);
        setIconTint(goButton, iconAndHintColor);
        setIconTint(closeButton, iconAndHintColor);
        setIconTint(voiceButton, iconAndHintColor);
        setIconTint(magIcon, iconAndHintColor);
        searchSrcText.setTextColor(textColor);
        searchSrcText.setHintTextColor(iconAndHintColor);
    }

    /**
     * Runs for any editor action whatever its actionId, passing the current query text to the
     * stored listener's onQueryTextSubmit. If there is no query or no listener, the call is
     * skipped. Returning true marks the action as consumed either way.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        CharSequence query = getQuery();
        if (query != null && queryListener != null) {
            queryListener.onQueryTextSubmit(query.toString());
        }
        return true;
    }

    @Override
    public void setIconified(boolean iconify) {
        super.setIconified(iconify);
        // Collapsed to an icon, the view wraps its content; expanded, it fills the parent's width.
        // Expects layout params to exist already, as they do once the view is added to a parent.
        getLayoutParams().width = iconify ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        // Stored so onEditorAction can call the same listener.
        this.queryListener = listener;

        // This view is registered for editor actions only here, so submitting on an editor action
        // works only after a query listener has been set.
        searchSrcText.setOnEditorActionListener(this);
    }
}
