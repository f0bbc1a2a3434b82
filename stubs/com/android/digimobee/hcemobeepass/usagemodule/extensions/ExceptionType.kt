// Stand-in for the ticketing SDK's exception kinds (the SDK itself is not available).
package com.android.digimobee.hcemobeepass.usagemodule.extensions

enum class ExceptionType { UNKNOWN, ACTIVITY_LAUNCH, VIEW_INFLATE, ASYNCTASK, NETWORK }
