/*
 * Handles a broadcast whose Settings carry a profile id and an on/off switch, switching Core to
 * that profile when it exists and then starting or stopping the service.
 */
package com.example.netpas.tasker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.ProfileManager

class ActionListener : BroadcastReceiver() {
   override  fun onReceive(context: Context, intent: Intent) {
        val settings = Settings.fromIntent(intent)

        val profile=ProfileManager.getProfile(settings.profileId);

        val hasProfile= profile!= null;
        // An id with no stored profile is not switched to, and no reload follows when the service
        // starts.
        if (hasProfile)Core.switchProfile(settings.profileId)

        if (settings.switchOn) {
            Core.startService()
            // apply the switched profile to the running service
            if (hasProfile)Core.reloadService()
        } else {
            Core.stopService()
        }
    }
}
