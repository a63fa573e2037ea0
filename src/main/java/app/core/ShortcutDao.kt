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

  /** Sets the flags of the launch records of the given apps (type 0 items). */
  fun markDeleted(ids: List<Int>, flags: Int)

  fun count(): Long
}
