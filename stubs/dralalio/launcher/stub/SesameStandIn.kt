// Stand-in for the Sesame app (ninja.sesame.app.edge), a separate program the launcher talks to
// through the Sesame bridge: a bound service answering the bridge's calls from the shortcuts a test
// puts in [SesameStandIn.shortcuts], and the provider of its integration state. A test binds it
// under Sesame's component name and registers the provider under its authority.
package dralalio.launcher.stub

import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import ninja.sesame.lib.bridge.v1_1.ISesameConnect

class SesameStandIn : Service() {

    override fun onBind(intent: Intent?) = bridge

    companion object {
        /** The component the bridge binds to. */
        val component = ComponentName("ninja.sesame.app.edge", "ninja.sesame.lib.bridge.v1_1.SesameConnect")

        /** The shortcuts Sesame knows, most recent first. */
        val shortcuts = mutableListOf<SesameShortcut>()

        /** The actions the launcher reported as run, in order. */
        val usedActions = mutableListOf<ShortcutAction>()

        /** What the integration-state provider answers. */
        @Volatile
        var integrationEnabled = true

        val bridge = object : ISesameConnect.Stub() {
            override fun getShortcutInfo(shortcut: SesameShortcut): Bundle? = null

            override fun getRecentPackageShortcuts(packageName: String?, maxResults: Int, contexts: Array<String>?) =
                shortcuts.filter { packageName == null || it.packageName == packageName }.take(maxResults)

            override fun getRecentComponentShortcuts(component: ComponentName, maxResults: Int, contexts: Array<String>?) =
                shortcuts.filter { it.componentName == component.flattenToString() }.take(maxResults)

            override fun getShortcutUsage(fromTimeMillis: Long, toTimeMillis: Long, maxResults: Int, contexts: Array<String>?) = Bundle()

            override fun search(term: String, maxResults: Int, contexts: Array<String>?) =
                shortcuts.filter { it.plainLabel?.contains(term, ignoreCase = true) == true }.take(maxResults)

            override fun quickSearch(term: String) = emptyList<SesameShortcut>()

            override fun suggest(term: String, maxResults: Int) = emptyList<SesameShortcut>()

            override fun updateShortcutIcons(packageName: String?, icons: Bundle) {}

            override fun onPackageChanged(packageName: String?) {}

            /** Opens the action in Sesame. */
            override fun getActionIntent(action: ShortcutAction) =
                Intent("ninja.sesame.app.action.RUN").setPackage("ninja.sesame.app.edge").putExtra("category", action.category)

            override fun reportActionUsed(action: ShortcutAction) {
                usedActions += action
            }

            override fun sync() {}

            override fun getSuggestionPackages() = emptyList<String>()
        }
    }

    /** Rows ("package", "enabled") of the integration state, for the package the query names. */
    class IntegrationStateProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf("package", "enabled")).apply { addRow(arrayOf(uri.getQueryParameter("package"), integrationEnabled.toString())) }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
