/*
 * Shows a full-screen usage summary dialog for pro buyers: it queries shortcut records in a date
 * range on the IO dispatcher, then fills in the text and fades the dialog in. After the fade-in
 * ends, a counter animates from 0 up to the record count. If the pro purchase check fails, the
 * dialog dismisses itself before any query runs. Closing fades the root view out and then removes
 * it from the activity's root view.
 */
package app.core

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ViewAnimations
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageDialog(launcher: LauncherContext, activity: HomeActivity, homeItem: HomeItemFactory) : BaseDialog<HomeItemFactory>(launcher, activity, homeItem, R.layout.dialog_usage), ViewTreeObserver.OnGlobalLayoutListener {
    private val contentTextView: TextView = rootView.findViewById(R.id.content_text_view)
    private val usageCounter: TextView = rootView.findViewById(R.id.usage_counter)

    init {
        contentLayout.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Starts fully transparent, so nothing shows until the data is ready and the fade-in runs.
        rootView.alpha = 0f
        // A tap anywhere on the dialog's root view dismisses it.
        rootView.setOnClickListener {
            dismiss()
        }

        val message = activity.getString(R.string.dialog_usage_message, activity.getString(R.string.app_name_untranslated_no_debug_tag))

        launcher.launch {
            // Exits before the database query, so non-pro users never cause any IO work.
            if (!launcher.getBilling().purchaseState.isProPurchased) {
                dismiss()
                return@launch
            }

            // Default range is the year 2019, used when no records are found
            val calendar = Calendar.getInstance()
            // Resets the calendar to midnight on day 1 of the year, so the two timestamps below
            // are exactly one year apart.
            calendar.set(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            calendar.set(Calendar.YEAR, 2019)
            var fromDate = calendar.timeInMillis
            calendar.set(Calendar.YEAR, 2020)
            var toDate = calendar.timeInMillis

            val records = withContext(Dispatchers.IO) {
                launcher.database.shortcutDao().query(fromDate, toDate)
            }

            // Replaces the range bounds with the rowId of the first and last returned records;
            // with an empty list, both keep the year bounds.
            fromDate = records.firstOrNull()?.rowId ?: fromDate
            toDate = records.lastOrNull()?.rowId ?: toDate

            val dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
            // Produces the message, a "(start - end)" line in short locale date format, a blank
            // line, then the thank-you text.
            val content = message + "\n(" + dateFormat.format(fromDate) + " - " + dateFormat.format(toDate) + ")\n\n" + activity.getString(R.string.purchase_pro_thank_you)

            contentLayout.visibility = View.VISIBLE

            contentTextView.text = content

            // The counter animation starts only in the end action, so it runs after the 300 ms
            // fade-in finishes.
            rootView.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(ViewAnimations.fadeInInterpolator)
                    .withEndAction {
                        val valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 5000
                            interpolator = DecelerateInterpolator(1.5f)
                            addUpdateListener { valueAnimator ->
                                usageCounter.alpha = valueAnimator.animatedFraction
                                // The value is truncated, so 40 records at fraction 0.5 shows
                                // "20", and only the final frame shows the full count.
                                usageCounter.text = (records.count() * valueAnimator.animatedFraction).toInt().toString()
                            }
                        }

                        valueAnimator.start()
                    }
        }
    }

    override fun onGlobalLayout() {
        // Unregisters itself on the first layout pass and does no other work.
        contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onClose() {
        rootView.animate()
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(ViewAnimations.fadeOutInterpolator)
                .withEndAction {
                    // The view is removed only after the 250 ms fade-out ends, so the fade-out
                    // stays visible.
                    activity.rootView.removeView(rootView)
                }
    }

    override fun onPostShow() {

    }
}
