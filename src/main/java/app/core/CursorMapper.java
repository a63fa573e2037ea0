/*
 * Maps a Cursor to stored events: the single shared instance casts the input and hands it to
 * SqliteStore.getEvents.
 */
package app.core;

import android.database.Cursor;

final class CursorMapper implements SqliteStore.Mapper {

  private static final CursorMapper
      INSTANCE = new CursorMapper();

  private CursorMapper() {
  }

  public static SqliteStore.Mapper getInstance() {
    return INSTANCE;
  }

  @Override
  public Object map(Object input) {
    // Any input that is not a Cursor fails here with a ClassCastException.
    return SqliteStore.getEvents((Cursor) input);
  }
}
