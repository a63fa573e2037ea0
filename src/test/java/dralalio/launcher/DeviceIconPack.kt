/*
 * Installs an icon-pack app through DeviceApps, with the theme intent as its role. It registers
 * custom Resources for the pack's package that serve two generated XML documents and resolve
 * "icon_<id>" names. The appfilter maps each component to an icon name, and the drawable list
 * names every icon. Drawable lookups fall through to the launcher's own resources, so each pack
 * icon is really the drawable with that id.
 */
package dralalio.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import org.robolectric.shadows.ShadowPackageManager
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.lang.reflect.Proxy

/**
 * The device's side: an installed icon pack app (it answers ADW's theme intent) whose resources
 * hold an appfilter (res/xml) mapping components to its drawables and a drawable list (res/xml) of
 * them for the custom icon picker. The pack's drawables are the launcher's own resource ids, named
 * "icon_<id>" in the pack.
 */
object DeviceIconPack {
    const val PACKAGE = "com.example.iconpack"
    const val LABEL = "Square Icons"

    /**
     * For example, {phone to 42} produces an appfilter item whose component is phone.toString()
     * ("ComponentInfo{com.example.dialer/com.example.dialer.MainActivity}") and whose drawable is
     * "icon_42". The drawable list gets an item with drawable "icon_42".
     */
    fun install(context: Context, icons: Map<ComponentName, Int>) {
        DeviceApps.install(context, DeviceApps.App(PACKAGE, LABEL, Intent("org.adw.launcher.THEMES")))
        val appfilter = "<resources>" + icons.entries.joinToString("") {
            "<item component=\"${it.key}\" drawable=\"icon_${it.value}\"/>"
        } + "</resources>"
        val drawables = "<resources>" + icons.values.joinToString("") { "<item drawable=\"icon_$it\"/>" } + "</resources>"
        // The shadow's resources map is keyed by package, so the package manager hands these
        // Resources out for the pack.
        ShadowPackageManager.resources[PACKAGE] = PackResources(context.resources, mapOf(APPFILTER to appfilter, DRAWABLES to drawables))
    }

    @Suppress("DEPRECATION")
    private class PackResources(val base: Resources, val xml: Map<Int, String>) :
        Resources(base.assets, base.displayMetrics, base.configuration) {

        /**
         * Returning 0 means "no such resource". For example, "icon_42" with type drawable resolves
         * to 42.
         */
        override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int = when {
            defType == "xml" && name == "appfilter" -> APPFILTER
            defType == "xml" && name == "drawable" -> DRAWABLES
            defType == "drawable" && name.startsWith("icon_") -> name.removePrefix("icon_").toInt()
            else -> 0
        }

        override fun getDrawable(id: Int, theme: Theme?): Drawable = base.getDrawable(id, theme)

        /**
         * The XML text is parsed by a plain pull parser wrapped in a proxy. Each call is forwarded
         * by name to the matching XmlPullParser method, and close does nothing. Ids without
         * generated text go to the base resources.
         */
        override fun getXml(id: Int): XmlResourceParser {
            val text = xml[id] ?: return base.getXml(id)
            val parser = XmlPullParserFactory.newInstance().newPullParser().apply { setInput(StringReader(text)) }
            return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, method, args ->
                if (method.name == "close") null
                else XmlPullParser::class.java.getMethod(method.name, *method.parameterTypes).invoke(parser, *(args ?: emptyArray()))
            } as XmlResourceParser
        }

    }

    /**
     * These ids only need to differ from each other; the generated XML map is keyed by them.
     */
    private const val APPFILTER = 0x7f3f0001
    private const val DRAWABLES = 0x7f3f0002
}
