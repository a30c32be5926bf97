package com.selvolio.chainup.net

import android.app.Activity
import android.widget.Toast
import com.selvolio.chainup.net.retrofit.NetObserver

/**
 * Observer of a request confirmed with verification codes: a failure (a wrong code, an expired
 * session, no network) is shown once to the user on the given screen; success goes to onHandleSuccess.
 */
abstract class VerifyObserver<T>(private val activity: Activity) : NetObserver<T>() {

    override fun onHandleError(msg: String?) {
        if (!activity.isFinishing) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
