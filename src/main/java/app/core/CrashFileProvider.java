/*
 * Supplies a file together with a name for it.
 */
package app.core;

import java.io.File;

public interface CrashFileProvider {
  String getName();

  File getFile();
}
