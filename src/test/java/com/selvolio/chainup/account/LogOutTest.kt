/*
 * Checks logging out: a user logged in through TestSupport opens the security screen, goes on to
 * the settings screen and taps the exit row. After confirming in the dialog, the app's
 * LoginManager must report no login, and the server must hold no session at all for that user's
 * uid.
 */
package com.selvolio.chainup.account

import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.otc.activity.OTCSettingActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogOutTest : AccountTestBase() {
    @Test
    fun logOut() {
        server.createUser("13944440006", "Abc12345")
        loggedIn("13944440006", "Abc12345")
        val security = fromTab(accountTab(), R.id.v_safety_setting, SafetySettingActivity::class.java)
        click(security, R.id.v_logout)
        val settings = follow(security, OTCSettingActivity::class.java)
        click(settings, R.id.activity_otc_setting_out)
        // The confirm dialog is a DialogFragment that may not exist yet, so clickInDialog is
        // retried until it finds the button and taps it.
        TestSupport.waitFor { clickInDialog(settings, R.id.btn_confirm) }
        TestSupport.waitFor { !LoginManager.getInstance().isLogined }
        assertFalse(server.state { ex -> ex.sessions.values.any { it.uid == ex.findUser("13944440006")!!.uid } })
    }
}
