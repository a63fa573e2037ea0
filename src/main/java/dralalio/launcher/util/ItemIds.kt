package dralalio.launcher.util

import app.core.PromptType

/** Fixed tile ids for rows that exist once, below the ids IdGenerator hands out. */
object ItemIds {
    fun idOf(type: PromptType): Long = 1000L + type.ordinal
}
