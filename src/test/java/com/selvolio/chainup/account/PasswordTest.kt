/*
 * Drives the login-password screens through Robolectric against the stub server that
 * AccountTestBase provides. Each test creates a user, reaches a password screen, types into its
 * fields by view id and then checks the password the server holds. A successful change is awaited
 * through the screen finishing itself. A refusal is checked by the screen staying open and the
 * stored password staying "Abc12345". The codes the screens request are read back through sendCode
 * and typed as the valid code.
 */
package com.selvolio.chainup.account

import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.ui.newi.FindPwdByPhoneActivity
import com.selvolio.chainup.ui.newi.PwdSettingActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordTest : AccountTestBase() {

    /**
     * Creates the account with "Abc12345", logs it in and goes account tab, then safety settings,
     * then the login-password row, so each change test starts from the screen a logged-in user
     * reaches.
     */
    private fun changeScreen(account: String): PwdSettingActivity {
        server.createUser(account, "Abc12345")
        loggedIn(account, "Abc12345")
        val security = fromTab(accountTab(), R.id.v_safety_setting, SafetySettingActivity::class.java)
        click(security, R.id.v_login_pwd)
        return follow(security, PwdSettingActivity::class.java)
    }

    @Test
    fun changeTheLoginPassword() {
        val screen = changeScreen("13933330001")
        val code = sendCode(screen, R.id.cv_verification_code, "13933330001")
        type(screen, R.id.cv_original_pwd, "Abc12345")
        type(screen, R.id.cv_new_pwd, "Xyz98765")
        type(screen, R.id.cv_confirm_pwd, "Xyz98765")
        type(screen, R.id.cv_verification_code, code)
        click(screen, R.id.btn_confirm)
        // The change counts as done once the screen closes itself; the server's password is only
        // read after that.
        TestSupport.waitFor { screen.isFinishing }
        assertEquals("Xyz98765", user("13933330001").password)
    }

    @Test
    fun anEmailUserWithNoCodeChecksChangesThePasswordWithoutCodes() {
        val screen = changeScreen("pwd@stub.local")                        // no phone check, no Google code
        type(screen, R.id.cv_original_pwd, "Abc12345")
        type(screen, R.id.cv_new_pwd, "Xyz98765")
        type(screen, R.id.cv_confirm_pwd, "Xyz98765")
        click(screen, R.id.btn_confirm)
        TestSupport.waitFor { screen.isFinishing }
        assertEquals("Xyz98765", user("pwd@stub.local").password)
    }

    @Test
    fun aWrongSmsCodeLeavesThePasswordAlone() {
        val screen = changeScreen("13933330002")
        val code = sendCode(screen, R.id.cv_verification_code, "13933330002")
        type(screen, R.id.cv_original_pwd, "Abc12345")
        type(screen, R.id.cv_new_pwd, "Xyz98765")
        type(screen, R.id.cv_confirm_pwd, "Xyz98765")
        // Picks a code that cannot equal the issued one: if "000000" was issued, "111111" is
        // typed, and any other issued code gets "000000".
        type(screen, R.id.cv_verification_code, if (code == "000000") "111111" else "000000")
        click(screen, R.id.btn_confirm)
        // The pause gives the refused request time to come back, so the asserts below see its
        // outcome rather than a request still in flight.
        Thread.sleep(300)
        TestSupport.waitFor { true }
        assertFalse(screen.isFinishing)
        assertEquals("Abc12345", user("13933330002").password)
    }

    @Test
    fun differentNewPasswordsAreRefusedBeforeAnyRequest() {
        val screen = changeScreen("13933330003")
        type(screen, R.id.cv_original_pwd, "Abc12345")
        type(screen, R.id.cv_new_pwd, "Xyz98765")
        // The confirmation differs from the new password only in its last digit, and a code is
        // filled in, so the mismatch is the only reason left to refuse.
        type(screen, R.id.cv_confirm_pwd, "Xyz98766")
        type(screen, R.id.cv_verification_code, "123456")
        click(screen, R.id.btn_confirm)
        // Asserted at once with no wait, since the refusal is expected before any request goes
        // out.
        assertFalse(screen.isFinishing)
        assertEquals("Abc12345", user("13933330003").password)
    }

    @Test
    fun resetAForgottenPassword() {
        // Not logged in: this path starts from the phone-lookup screen, and its new-password
        // screen asks for no original password.
        server.createUser("13933330004", "Abc12345")
        val step1 = open(FindPwdByPhoneActivity::class.java)
        type(step1, R.id.cv_phone, "13933330004")
        click(step1, R.id.btn_next)
        // The second step is the same activity class again, built from the intent the first step
        // started.
        val step2 = follow(step1, FindPwdByPhoneActivity::class.java)
        val code = sendCode(step2, R.id.cv_verification_code, "13933330004")
        type(step2, R.id.cv_verification_code, code)
        click(step2, R.id.btn_next)
        val newPwd = follow(step2, PwdSettingActivity::class.java)
        type(newPwd, R.id.cv_new_pwd, "New12345")
        type(newPwd, R.id.cv_confirm_pwd, "New12345")
        click(newPwd, R.id.btn_confirm)
        TestSupport.waitFor { newPwd.isFinishing }
        assertEquals("New12345", user("13933330004").password)
    }
}
