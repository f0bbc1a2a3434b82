// Stand-in for the ticketing SDK's exception reporting: logs the exception with its class and kind.
package com.android.digimobee.hcemobeepass.usagemodule.extensions

import android.util.Log

fun Throwable.toTreat(className: String, type: ExceptionType) {
    Log.e("TicketEasy", "$className [$type]: $this", this)
}
