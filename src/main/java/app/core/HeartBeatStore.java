/*
 * Limits heartbeat events to one per day for each event key. It keeps the last accepted timestamp
 * of every key in one SharedPreferences file, reached through a lazily created singleton.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

class HeartBeatStore {
   private final SharedPreferences prefs;
   private static HeartBeatStore instance;

   private HeartBeatStore(Context context) {
      this.prefs = context.getSharedPreferences("FirebaseAppHeartBeat", 0);
   }

   static synchronized HeartBeatStore getInstance(Context context) {
      if(instance == null) {
         instance = new HeartBeatStore(context);
      }

      return instance;
   }

   boolean shouldSendGlobal(long timestamp) {
      synchronized(this) {
         return this.shouldSend("fire-global", timestamp);
      }
   }

   boolean shouldSend(String eventType, long timestamp) {
      synchronized(this) {
         if(!this.prefs.contains(eventType)) {
            this.prefs.edit().putLong(eventType, timestamp).apply();
            return true;
         } else if(timestamp - this.prefs.getLong(eventType, -1L) < 86400000L) {
            return false;
         } else {
            this.prefs.edit().putLong(eventType, timestamp).apply();
            return true;
         }
      }
   }
}
