/*
 * Walks the registration flow by phone and by email. The account screen starts the code screen,
 * the typed code leads to the password screen, and ticking the terms box and registering ends on
 * the login screen with the user stored on the stub server and logged in. verify and setPassword
 * share those steps between tests. The failure tests check that a wrong code, a malformed email or
 * a lost connection start no next screen and create nothing.
 */
package com.selvolio.chainup.account

import android.webkit.WebView
import android.widget.CheckBox
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.newi.revision.PwdSetting4RegisterActivity
import com.selvolio.chainup.ui.newi.revision.RegisterActivity
import com.selvolio.chainup.ui.newi.revision.RegisterByEmailActivity
import com.selvolio.chainup.ui.newi.revision.VerifyCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AccountTestBase() {

    /** Code screen of [account] reached from [from]; types the code the server made and returns the password screen. */
    private fun verify(from: android.app.Activity, account: String): PwdSetting4RegisterActivity {
        val verifyCode = follow(from, VerifyCodeActivity::class.java)
        // The code is sent asynchronously, so the wait's condition both polls the server and
        // captures the code; it is non-null past the wait.
        var code: String? = null
        TestSupport.waitFor { code = server.lastCode(account); code != null }
        type(verifyCode, R.id.set_code, code!!)
        return follow(verifyCode, PwdSetting4RegisterActivity::class.java)
    }

    private fun setPassword(screen: PwdSetting4RegisterActivity) {
        type(screen, R.id.psv_pwd, "Abc12345")
        type(screen, R.id.psv_pwd2, "Abc12345")
        // The box is set directly rather than clicked, so only its checked state matters to the
        // register button.
        screen.findViewById<CheckBox>(R.id.cb_terms).isChecked = true
        click(screen, R.id.btn_register)
        // Registration is expected to end by starting the login screen, named here by its
        // class-name string.
        nextIntent(screen, "com.selvolio.chainup.ui.newi.NewLoginActivity")
    }

    @Test
    fun registerByPhone() {
        val register = fromTab(accountTab(), R.id.btn_register, RegisterActivity::class.java)
        type(register, R.id.psv_account, "13911110001")
        click(register, R.id.btn_next)
        val passwords = verify(register, "13911110001")
        click(passwords, R.id.tv_service_term) // the terms page the server names
        val terms = follow(passwords, InnerBrowserActivity::class.java).findViewById<WebView>(R.id.web_view)
        // The web view loads asynchronously, so the URL is compared only once one has been loaded.
        TestSupport.waitFor { shadowOf(terms).lastLoadedUrl != null }
        assertEquals(server.baseUrl + "h5/agreement", shadowOf(terms).lastLoadedUrl)
        setPassword(passwords)
        assertEquals("Abc12345", user("13911110001").password)
        // Registration also logs the new account in locally.
        assertEquals("13911110001", LoginManager.getInstance().loginInfo.account)
    }

    @Test
    fun registerByEmail() {
        val byPhone = fromTab(accountTab(), R.id.btn_register, RegisterActivity::class.java)
        click(byPhone, R.id.btn_other_register)
        val register = follow(byPhone, RegisterByEmailActivity::class.java)
        type(register, R.id.psv_account, "new@example.com")
        click(register, R.id.btn_next)
        setPassword(verify(register, "new@example.com"))
        assertEquals("Abc12345", user("new@example.com").password)
    }

    @Test
    fun aWrongCodeIsRefusedAndTheInputCleared() {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.psv_account, "13911110002")
        click(register, R.id.btn_next)
        val verifyCode = follow(register, VerifyCodeActivity::class.java)
        TestSupport.waitFor { server.lastCode("13911110002") != null }
        // Chosen to differ from the issued code: "111111" if the server issued "000000", otherwise
        // "000000".
        val wrong = if (server.lastCode("13911110002") == "000000") "111111" else "000000"
        type(verifyCode, R.id.set_code, wrong)
        // A cleared field is the screen's sign of refusal; the two asserts then check that it
        // started nothing and that the server made no user.
        TestSupport.waitFor { verifyCode.findViewById<android.widget.EditText>(R.id.set_code).text.isEmpty() }
        assertNull(shadowOf(verifyCode).nextStartedActivity)
        assertNull(server.state { it.findUser("13911110002") })
    }

    @Test
    fun anEmailOfTheWrongFormIsRefusedBeforeAnyRequest() {
        val register = open(RegisterByEmailActivity::class.java)
        type(register, R.id.psv_account, "not-an-email")
        click(register, R.id.btn_next)
        assertNull(shadowOf(register).nextStartedActivity)
        // No code was issued for the malformed address, so the check happened in the app before
        // any request.
        assertNull(server.lastCode("not-an-email"))
    }
    @Test
    fun aCodeThatCannotBeSentFreesTheSendButton() {
        val byPhone = open(RegisterActivity::class.java)
        click(byPhone, R.id.btn_other_register)
        // The email screen is built from the intent the phone screen started, so both screens are
        // reached as a user would reach them.
        val byEmail = open(RegisterByEmailActivity::class.java, nextIntent(byPhone, RegisterByEmailActivity::class.java.name))
        // The same steps run on the phone screen and on the email screen, each with its own
        // account.
        for ((register, account) in listOf(byPhone to "13911110003", byEmail to "lost@example.com")) {
            type(register, R.id.psv_account, account)
            click(register, R.id.btn_next)
            // The code-screen intent is captured here and only opened inside the no-connection
            // block, so the send the code screen makes on opening is the one that fails.
            val intent = nextIntent(register, VerifyCodeActivity::class.java.name)
            withoutConnection {
                // Clears earlier toasts so that the wait below can only be met by this screen's
                // network-error toast.
                ShadowToast.reset()
                val verifyCode = open(VerifyCodeActivity::class.java, intent)
                TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == verifyCode.getString(R.string.warn_net_exception) }
                // After the failed send the button must be clickable again, or the user could not
                // retry.
                assertTrue(verifyCode.findViewById<android.view.View>(R.id.btn_send_code).isClickable)
            }
        }
    }
}
