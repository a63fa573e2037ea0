/*
 * An empty activity that keeps the AppCompatActivity defaults.
 */
package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity

class FakeActivity: AppCompatActivity() {
}
