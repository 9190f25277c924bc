package com.example.netpas.tasker

import android.content.Intent
import android.os.Bundle

/**
 * What a Tasker action asks for: switch the service on or off, optionally on a given profile.
 */
class Settings(val profileId: Long, val switchOn: Boolean) {
    companion object {
        /**
         * Tasker hands a plug-in's saved settings over in this bundle (the Locale plug-in API).
         */
        const val EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"
        const val KEY_SWITCH_ON = "switch_on"
        const val KEY_PROFILE_ID = "profile_id"

        /**
         * Without a bundle the action switches on, and the profile id -1 matches no profile.
         */
        fun fromIntent(intent: Intent): Settings {
            val bundle = intent.getBundleExtra(EXTRA_BUNDLE) ?: Bundle.EMPTY
            return Settings(bundle.getLong(KEY_PROFILE_ID, -1L), bundle.getBoolean(KEY_SWITCH_ON, true))
        }
    }
}
