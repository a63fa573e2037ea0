package app.core

import dralalio.launcher.savesystem.sql.FeedItemRef

interface ShortcutDao {
  fun insert(obj: SaveRecord)

  fun insertRef(rowId: Int, position: Int)

  fun query(startPos: Long, pageSize: Long): Array<SaveRecord>

  /**
   * Calls insertRef once per ref, in list order; an empty list inserts nothing.
   */
  fun insertRefs(refs: List<FeedItemRef>) {
    for (ref in refs) {
      insertRef(ref.id, ref.infoId)
    }
  }

  fun clear()

  /** Gives the launch records of the given apps (type 0 items) another item type, which the ranking skips. */
  fun markDeleted(ids: List<Int>, type: Int)

  fun count(): Long
}
