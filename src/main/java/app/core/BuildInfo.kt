/*
 * Exposes read-only build details, and its Formatter joins the subtitle and timestamp into one
 * version label.
 */
package app.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

interface BuildInfo {
  object Formatter {
    fun format(buildInfo: BuildInfo): String {
      val format = SimpleDateFormat("yy.MM.dd-HH:mm-z", Locale.ROOT)
      format.timeZone = TimeZone.getTimeZone("GMT")
      val version = buildInfo.subtitle
      // An empty subtitle prints as "unknown"; the timestamp follows "--", formatted in GMT.
      return (if (version.isEmpty()) "unknown" else version) + "--" + format.format(
        buildInfo.timestamp)
    }
  }

  val title: String
  val url: String
  val timestamp: Long
  val subtitle: String
  val key: String
  val isEditable: Boolean
}
