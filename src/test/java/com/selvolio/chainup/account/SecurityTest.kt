/*
 * Exercises the safety-settings screen of a logged-in user: binding a phone or an email, changing
 * an email, switching off the SMS and Google checks, editing the nickname and leaving the
 * agreement page. Each flow opens its target screen from the safety settings, fills in the codes
 * sendCode returns, waits for the screen to finish and then reads the user record from the stub
 * server. refresh re-reads the safety settings between steps, so that a row opens the screen that
 * matches the new binding state.
 */
package com.selvolio.chainup.account

import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.SettingActivity
import com.selvolio.chainup.ui.newi.BindPhoneOrEmailActivity
import com.selvolio.chainup.ui.newi.ChangeMobileOrEmailActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.UnbindVerifyActivity
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityTest : AccountTestBase() {

    /**
     * Creates the account with "Abc12345", logs it in and opens the safety settings from the
     * account tab.
     */
    private fun security(account: String): SafetySettingActivity {
        server.createUser(account, "Abc12345")
        loggedIn(account, "Abc12345")
        return fromTab(accountTab(), R.id.v_safety_setting, SafetySettingActivity::class.java)
    }

    @Test
    fun bindAPhoneThenSwitchOffTheSmsCheck() {
        // An email user with no phone: the mobile row opens the bind screen, which then needs only
        // the SMS code of the new number.
        val security = security("bind@example.com")
        click(security, R.id.v_mobile)
        val bind = follow(security, BindPhoneOrEmailActivity::class.java)
        type(bind, R.id.cv_account, "13944440001")
        type(bind, R.id.cv_sms_code, sendCode(bind, R.id.cv_sms_code, "13944440001"))
        click(bind, R.id.btn_confirm)
        TestSupport.waitFor { bind.isFinishing }
        assertEquals("13944440001", user("bind@example.com").mobile)

        // Re-reads the bindings so the SMS-check row now leads to the verify screen that turns the
        // check off.
        refresh(security)
        click(security, R.id.v_sms_check)
        val unbind = follow(security, UnbindVerifyActivity::class.java)
        type(unbind, R.id.cv_verification_code, sendCode(unbind, R.id.cv_verification_code, "13944440001"))
        type(unbind, R.id.cv_google_verify_code, "000000")
        click(unbind, R.id.btn_confirm)
        TestSupport.waitFor { unbind.isFinishing }
        // An openMobileCheck of 0 is the switched-off state.
        assertEquals(0, user("bind@example.com").openMobileCheck)
    }

    @Test
    fun bindAnEmailThenChangeIt() {
        // A phone user: binding an email needs one code sent to the new email and one sent to the
        // phone already bound.
        val security = security("13944440002")
        click(security, R.id.v_email)
        val bind = follow(security, BindPhoneOrEmailActivity::class.java)
        type(bind, R.id.cv_account, "first@example.com")
        type(bind, R.id.cv_email_code, sendCode(bind, R.id.cv_email_code, "first@example.com"))
        type(bind, R.id.cv_sms_code, sendCode(bind, R.id.cv_sms_code, "13944440002"))
        click(bind, R.id.btn_confirm)
        TestSupport.waitFor { bind.isFinishing }
        assertEquals("first@example.com", user("13944440002").email)

        // With an email now bound, the same row opens the change screen instead of the bind
        // screen.
        refresh(security)
        click(security, R.id.v_email)
        val change = follow(security, ChangeMobileOrEmailActivity::class.java)
        // A change needs codes from the old email, the new email and the bound phone, each sent
        // from its own field.
        type(change, R.id.cv_original_code, sendCode(change, R.id.cv_original_code, "first@example.com"))
        type(change, R.id.cv_new_account, "second@example.com")
        type(change, R.id.cv_new_code, sendCode(change, R.id.cv_new_code, "second@example.com"))
        type(change, R.id.cv_mobile_verify_code, sendCode(change, R.id.cv_mobile_verify_code, "13944440002"))
        click(change, R.id.btn_next)
        TestSupport.waitFor { change.isFinishing }
        assertEquals("second@example.com", user("13944440002").email)
    }

    @Test
    fun switchOffGoogleVerification() {
        val security = security("13944440003")
        val uid = user("13944440003").uid
        // Turns Google verification on directly in the server state, then clears the locally
        // cached user data so the refresh below has to fetch it again.
        server.state { it.findUser("13944440003")!!.googleStatus = 1 }
        LoginManager.getInstance().saveUserData(null)
        refresh(security)
        // Waits for the new user data, so the Google row reflects the status set above before it
        // is clicked.
        TestSupport.waitFor { LoginManager.getInstance().userInfoData != null }
        click(security, R.id.v_google_check)
        val unbind = follow(security, UnbindVerifyActivity::class.java)
        type(unbind, R.id.cv_verification_code, sendCode(unbind, R.id.cv_verification_code, "13944440003"))
        // The Google code is made by the server state from a key built on the user's uid, matching
        // what the server checks for this user.
        type(unbind, R.id.cv_google_verify_code, server.state { it.makeCode("google:$uid") })
        click(unbind, R.id.btn_confirm)
        TestSupport.waitFor { unbind.isFinishing }
        assertEquals(0, user("13944440003").googleStatus)
    }

    @Test
    fun anEmptyCodeIsRefusedBeforeBinding() {
        val security = security("empty@example.com")
        click(security, R.id.v_mobile)
        val bind = follow(security, BindPhoneOrEmailActivity::class.java)
        type(bind, R.id.cv_account, "13944440004")
        // No SMS code was typed, so the bind must be refused.
        click(bind, R.id.btn_confirm)
        // Gives any request time to come back before checking that the screen stayed open and that
        // the mobile is still the empty value the new user started with.
        Thread.sleep(300)
        TestSupport.waitFor { true }
        assertFalse(bind.isFinishing)
        assertEquals("", user("empty@example.com").mobile)
    }

    @Test
    fun editTheNickname() {
        server.createUser("13944440005", "Abc12345")
        loggedIn("13944440005", "Abc12345")
        val info = fromTab(accountTab(), R.id.v_account_state, PersonalInfoActivity::class.java)
        // The nickname field is typed into only once the user data has loaded.
        TestSupport.waitFor { LoginManager.getInstance().userInfoData != null }
        type(info, R.id.et_nickname, "Satoshi")
        click(info, R.id.btn_save_nickname)
        // Success shows first in the locally cached user data; the server record is read after
        // that.
        TestSupport.waitFor { LoginManager.getInstance().userInfoData?.nickName == "Satoshi" }
        assertEquals("Satoshi", user("13944440005").nickName)
    }

    /** Back on the agreement page opened from the settings closes that page only. */
    @Test
    fun backFromTheAgreementPageReturnsToTheSettings() {
        val security = security("13944440009")
        click(security, R.id.v_setting)
        val settings = follow(security, SettingActivity::class.java)
        // The click is repeated inside the wait until a started activity shows up;
        // peekNextStartedActivity leaves it queued, so follow below can still take it.
        TestSupport.waitFor(2000) { click(settings, R.id.ll_agreement); shadowOf(settings).peekNextStartedActivity() != null }
        val agreement = follow(settings, InnerBrowserActivity::class.java)
        agreement.onBackPressed()
        assertTrue(agreement.isFinishing)
        assertFalse(settings.isFinishing)
    }
}
