/*
 * Represents one location-settings call run through an API client. The constructor keeps the
 * request, and running the call passes that request, with this object as the callback, to the
 * client's checkLocationSettings. A bare Status can be wrapped into the call's result type.
 */
package app.core;

import com.google.android.gms.common.api.Status;

final class LocationRequestResult extends com.google.android.gms.location.rpWgoUuDuBIbF8.ilLEK7RroVtYoVzcs {
   private final String tag;
   private final com.google.android.gms.location.OYvDNrypzw3H3DGaS2kMrgzXH5 request;

   LocationRequestResult(LocationUpdatesRequester requester, com.google.android.gms.common.api.rpWgoUuDuBIbF8 client, com.google.android.gms.location.OYvDNrypzw3H3DGaS2kMrgzXH5 request, String tag) {
      super(client);
      this.request = request;
      // the tag argument is not kept; the call always goes out without one
      this.tag = null;
   }

   @Override
   public final com.google.android.gms.common.api.U96GtrbtlQRadxEyv BZScsy15hxPIHfV1S(Status status) {
      return new com.google.android.gms.location.hgAeTi9zueZkkuGVrfLHK(status);
   }

   @Override
   protected final void BZScsy15hxPIHfV1S(com.google.android.gms.common.api.ilLEK7RroVtYoVzcs.eluVLUKVLksQAVGVU anyClient) {
      ((LocationClient2)anyClient).checkLocationSettings(this.request, this, this.tag);
   }
}
