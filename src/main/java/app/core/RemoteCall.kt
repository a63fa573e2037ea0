/*
 * A cloneable call that runs blocking, runs with a callback, or is cancelled.
 */
package app.core

import okhttp3.Response

interface RemoteCall : Cloneable {
  fun enqueue(responseCallback: ResponseCallback)

  fun execute() : Response
  fun cancel()
}
