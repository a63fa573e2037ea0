// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: the empty screen that sits at the bottom of an
// adapter's back stack.
package de.Maxr1998.modernpreferences.helpers

import android.content.Context
import de.Maxr1998.modernpreferences.PreferenceScreen

val emptyScreen: PreferenceScreen by lazy { PreferenceScreen.Builder(null as Context?).build() }
