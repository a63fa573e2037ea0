package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import org.xmlpull.v1.XmlPullParser

/**
 * Reads an icon pack's drawables by name, and its list of icons (drawable.xml, in categories).
 */
open class BaseIconProvider(val context: Context, val resources: Resources, val packageName: String) {

    /** Every icon of the pack, in the order drawable.xml lists them. */
    val icons: List<CustomIcon> by lazy { loadIcons().flatMap { it.icons } }

    /** Providers of one kind for the same package are equal, so their icon lists can be cached. */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as BaseIconProvider).packageName == packageName

    override fun hashCode() = packageName.hashCode()

    fun loadDrawable(name: String): Drawable? {
        val id = resources.getIdentifier(name, "drawable", packageName)
        return if (id == 0) null else try {
            resources.getDrawable(id, null)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    fun loadIcons(): List<CustomIconPack> {
        val parser = IconPackManager.openXmlParser(context, resources, packageName, "drawable") ?: return emptyList()
        val packs = ArrayList<CustomIconPack>()
        var current: CustomIconPack? = null
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "category" -> current = CustomIconPack(parser.getAttributeValue(null, "title") ?: "").also { packs += it }
                    "item" -> parser.getAttributeValue(null, "drawable")?.let { name ->
                        (current ?: CustomIconPack("").also { current = it; packs += it }).icons += CustomIcon(name)
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed list keeps the icons read so far.
        }
        (parser as? XmlResourceParser)?.close()
        return packs
    }
}

class CustomIconPack(val title: String, val icons: MutableList<CustomIcon> = ArrayList())

data class CustomIcon(val name: String)
