/*
 * Stand-in for the shadowsocks start contract (com.github.shadowsocks.utils); see Core.kt. The VPN
 * permission counts as granted: it starts the service and answers false (nothing refused).
 */
package com.github.shadowsocks.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.github.shadowsocks.Core

class StartService : ActivityResultContract<Void?, Boolean>() {
    override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Boolean> {
        Core.startService()
        return SynchronousResult(false)
    }

    override fun createIntent(context: Context, input: Void?) = Intent()

    override fun parseResult(resultCode: Int, intent: Intent?) = resultCode != Activity.RESULT_OK
}
