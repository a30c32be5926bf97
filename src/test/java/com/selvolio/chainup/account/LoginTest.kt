/*
 * Tests the two-step login from NewLoginActivity against a fresh test exchange. toCodeDialog
 * creates the user, enters phone or email with the password, and waits for both the code dialog
 * and a code on the server. The tests then type a code and judge the outcome on two sides: whether
 * the screen finishes and whether the server marked the user's session confirmed. One test also
 * checks that the stored password is kept only in a form that can still recognise it.
 */
package com.selvolio.chainup.account

import android.widget.Button
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.ui.dialog.ComDialog
import com.selvolio.chainup.ui.newi.NewLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : AccountTestBase() {

    /** Logs in from the account tab up to the code dialog, which the server has sent a code for. */
    private fun toCodeDialog(account: String): Pair<NewLoginActivity, ComDialog> {
        server.createUser(account, "Abc12345")
        val login = fromTab(accountTab(), R.id.btn_login, NewLoginActivity::class.java)
        type(login, R.id.cv_phone, account)
        type(login, R.id.cv_pwd, "Abc12345")
        click(login, R.id.btn_login)
        // Both conditions are needed: the dialog can show before the server has recorded the code
        // the test will read.
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is ComDialog && server.lastCode(account) != null }
        return login to ShadowDialog.getLatestDialog() as ComDialog
    }

    private fun confirm(dialog: ComDialog, code: String) {
        dialog.codeView!!.etCode!!.setText(code)
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    /**
     * True only if some session on the server belongs to this user's uid and has passed the second
     * step.
     */
    private fun confirmed(account: String) = server.state { ex ->
        val uid = ex.findUser(account)!!.uid
        ex.sessions.values.any { it.uid == uid && it.confirmed }
    }

    @Test
    fun logInWithPhoneAndTheSmsCode() {
        val (login, dialog) = toCodeDialog("13922220001")
        confirm(dialog, server.lastCode("13922220001")!!)
        TestSupport.waitFor { login.isFinishing && LoginManager.getInstance().userInfoData != null }
        assertTrue(confirmed("13922220001"))
        assertEquals("13922220001", LoginManager.getInstance().userInfoData!!.userAccount)
        // The stored password is a salted hash that still recognises the password.
        val info = LoginManager.getInstance().loginInfo
        assertFalse(info.loginPwd.contains("Abc12345"))
        assertTrue(info.isLoginPwd("Abc12345") && !info.isLoginPwd("Abc12346"))
    }

    @Test
    fun logInWithEmailAndTheEmailCode() {
        val (login, dialog) = toCodeDialog("login@example.com")
        confirm(dialog, server.lastCode("login@example.com")!!)
        TestSupport.waitFor { login.isFinishing }
        assertTrue(confirmed("login@example.com"))
    }

    @Test
    fun aWrongCodeIsRefusedByTheServer() {
        val (login, dialog) = toCodeDialog("13922220002")
        // Types a code certain to be wrong: 111111 if the real code is 000000, otherwise 000000.
        confirm(dialog, if (server.lastCode("13922220002") == "000000") "111111" else "000000")
        // The sleep gives the refused request time to answer before the looper is idled once and
        // nothing may have finished.
        Thread.sleep(300)
        TestSupport.waitFor { true }
        assertFalse(login.isFinishing)
        assertFalse(confirmed("13922220002"))
    }

    @Test
    fun anEmptyCodeIsRefusedBeforeAnyRequest() {
        val (login, dialog) = toCodeDialog("13922220003")
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        // The dialog closes at once on an empty code, and no session gets confirmed afterwards.
        assertFalse(dialog.isShowing)
        TestSupport.waitFor { true }
        assertFalse(login.isFinishing)
        assertFalse(confirmed("13922220003"))
    }

    @Test
    fun aWrongPasswordGetsNoCodeDialog() {
        server.createUser("13922220004", "Abc12345")
        val login = open(NewLoginActivity::class.java)
        type(login, R.id.cv_phone, "13922220004")
        type(login, R.id.cv_pwd, "wrong-password")
        click(login, R.id.btn_login)
        Thread.sleep(300)
        TestSupport.waitFor { true }
        assertFalse(ShadowDialog.getLatestDialog() is ComDialog)
        // The server never created a code for this user, so the wrong password stopped the login
        // before the second step.
        assertEquals(null, server.lastCode("13922220004"))
    }
}
