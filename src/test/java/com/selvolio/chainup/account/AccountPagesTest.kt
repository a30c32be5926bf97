/*
 * Drives the login with captcha, password recovery by code sheet, by ID number and Google code and
 * by email, identity re-verification and the account-tab screens in Robolectric. Each run is
 * against a fresh test exchange that AccountTestBase starts. Each test seeds server state through
 * createUser, credit or server.state, walks the screens by clicking views and building whatever
 * activity the last one started, and reads the codes the server generated through lastCode.
 * Assertions check the UI (dialogs, toasts, texts, loaded URLs) and also the server's records,
 * such as sessions, stored passwords and verification fields. Requests answer on other threads, so
 * every wait goes through TestSupport.waitFor.
 */
package com.selvolio.chainup.account

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.fragment.OTCAccountFragment
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.SettingActivity
import com.selvolio.chainup.ui.dialog.ComDialog
import com.selvolio.chainup.ui.newi.*
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.ui.newi.revision.FindPwd2verifyActivity
import com.selvolio.chainup.ui.newi.revision.FindPwdActivity
import com.selvolio.chainup.ui.newi.revision.ResetPwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Login with the captcha, both other password recoveries, identity verification and the pages of the account tabs. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest : AccountTestBase() {

    /**
     * Creates the user with password Abc12345 and logs in through TestSupport.login. It returns
     * the account unchanged so a test can keep it in one line.
     */
    private fun account(a: String): String = a.also { server.createUser(it, "Abc12345"); loggedIn(it, "Abc12345") }

    /** The account tab NewMainActivity hosts (OTCAccountFragment); returns its host. */
    private fun otcTab(): AppCompatActivity {
        // commitNow adds the fragment synchronously, so its views exist when the host is returned.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, OTCAccountFragment()).commitNow()
        return host
    }

    /**
     * Searches the view of every fragment the activity holds and returns the first match. This is
     * how the sheets shown as fragments are reached, and it gives null while no fragment shows
     * that id.
     */
    private fun dialogView(a: AppCompatActivity, id: Int): View? =
        a.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(id) }.firstOrNull()

    /** The list laid out, so that its rows exist. */
    private fun rows(rv: RecyclerView): RecyclerView = rv.apply {
        // Waits for at least one item, then measures and lays out at 1080 by 1920. Without the
        // layout pass the RecyclerView has no children and getChildAt(0) is null.
        TestSupport.waitFor { (adapter?.itemCount ?: 0) > 0 }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun loaded(a: Activity, id: Int = R.id.web_view): String {
        var url: String? = null
        // Polls the WebView's last loaded URL through its shadow, because the page URL is set only
        // after the screen's own request answers.
        TestSupport.waitFor { url = shadowOf(a.findViewById<WebView>(id)).lastLoadedUrl; url != null }
        return url!!
    }

    /** [account] exists (password Abc12345) and the server asks for the captcha step at login. */
    private fun captchaLoginFor(account: String) {
        server.createUser(account, "Abc12345")
        // Verification type "2" is the captcha mode the test expects; the app learns it only from
        // public info, so the test refreshes that and waits until verifyType reads 2 before any
        // login screen opens.
        server.state { it.verificationType = "2" }
        PublicInfoManager.getPublicInfo()
        TestSupport.waitFor { PublicInfoManager.getInstance().verifyType == 2 }
    }

    @Test
    fun logInAfterTheCaptchaStep() {
        captchaLoginFor("13955550001")
        val login = fromTab(accountTab(), R.id.btn_login, NewLoginActivity::class.java)
        type(login, R.id.cv_phone, "13955550001")
        type(login, R.id.cv_pwd, "Abc12345")
        click(login, R.id.btn_geetest)
        // A line containing "status: true" under the activity's TAG marks the captcha as passed,
        // and the login button needs that before it sends anything.
        TestSupport.waitFor { ShadowLog.getLogsForTag(login.TAG).any { it.msg.contains("status: true") } }
        click(login, R.id.btn_login)
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is ComDialog && server.lastCode("13955550001") != null }
        val dialog = ShadowDialog.getLatestDialog() as ComDialog
        dialog.codeView!!.etCode!!.setText(server.lastCode("13955550001"))
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        TestSupport.waitFor { login.isFinishing && LoginManager.getInstance().userInfoData != null }
        // Passes only if the server holds a confirmed session for this user's uid, meaning the
        // second step really reached the server.
        assertTrue(server.state { ex -> ex.sessions.values.any { it.uid == ex.findUser("13955550001")!!.uid && it.confirmed } })
    }

    @Test
    fun aFailedLoginAsksForTheCaptchaAgain() {
        captchaLoginFor("13955550002")
        val login = open(NewLoginActivity::class.java)
        fun captcha(n: Int) {
            click(login, R.id.btn_geetest)
            // Counts the success lines, so the n-th captcha is known to be done even though the
            // earlier success line is still in the log.
            TestSupport.waitFor { ShadowLog.getLogsForTag(login.TAG).count { it.msg.contains("status: true") } == n }
        }
        type(login, R.id.cv_phone, "13955550002")
        type(login, R.id.cv_pwd, "Abc12399")
        captcha(1)
        click(login, R.id.btn_login)
        TestSupport.waitFor { ShadowLog.getLogsForTag(login.TAG).any { it.msg.contains("Wrong account or password") } }
        type(login, R.id.cv_pwd, "Abc12345")
        // The second try has the right password but reuses the spent captcha, so the app must
        // refuse it with the no-sliding-block snackbar and never reach the code dialog.
        click(login, R.id.btn_login)                                      // the used captcha is not sent again
        TestSupport.waitFor { login.findViewById<TextView>(R.id.snackbar_text)?.text == login.getString(R.string.toast_no_sliding_block) }
        captcha(2)
        click(login, R.id.btn_login)
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is ComDialog && server.lastCode("13955550002") != null }
    }

    /** FindPwdActivity with [account] typed and Next tapped, up to the code sheet's send button. */
    private fun findUpToTheCodeSheet(account: String): FindPwdActivity {
        val find = open(FindPwdActivity::class.java)
        type(find, R.id.psv_account, account)
        click(find, R.id.btn_next)
        // The sheet is a fragment that appears only after the account check answers, so the test
        // waits for its send button.
        TestSupport.waitFor { dialogView(find, R.id.btn_send_code) != null }
        return find
    }

    /** FindPwdActivity up to the code in its sheet, confirmed: the screen, to follow to the next. */
    private fun findWithTheCode(account: String): FindPwdActivity {
        val find = findUpToTheCodeSheet(account)
        dialogView(find, R.id.btn_send_code)!!.performClick()
        // lastCode is null on a fresh server until the send reaches it, so this wait also proves
        // the code was requested.
        TestSupport.waitFor { server.lastCode(account) != null }
        (dialogView(find, R.id.et_input_code) as EditText).setText(server.lastCode(account))
        dialogView(find, R.id.btn_confirm)!!.performClick()
        return find
    }

    @Test
    fun aCodeThatCannotBeSentFreesTheSendButton() {
        server.createUser("13955550003", "Abc12345")
        val find = findUpToTheCodeSheet("13955550003")
        val send = dialogView(find, R.id.btn_send_code)!!
        // Requests go to port 1 on loopback, where nothing answers, so the send fails and the test
        // checks that the button is clickable again.
        withoutConnection {
            send.performClick()
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == find.getString(R.string.warn_net_exception) }
            assertTrue(send.isClickable)
        }
    }

    private fun setNewPassword(reset: ResetPwdActivity) {
        type(reset, R.id.psv_1st, "New12345")
        type(reset, R.id.psv_2nd, "New12345")
        click(reset, R.id.btn_next)
        // The screen finishes only after the server accepted the new password, so the assertion
        // after it reads a password the server has already stored.
        TestSupport.waitFor { reset.isFinishing }
    }

    @Test
    fun resetAForgottenPasswordWithTheCodeSheet() {
        server.createUser("13955550002", "Abc12345")
        setNewPassword(follow(findWithTheCode("13955550002"), ResetPwdActivity::class.java))
        assertEquals("New12345", user("13955550002").password)
    }

    @Test
    fun resetAForgottenPasswordWithTheIdNumberAndGoogleCode() {
        server.createUser("13955550007", "Abc12345")
        // With Google status 1 and an ID number on the user, the recovery after the code goes to
        // FindPwd2verifyActivity instead of straight to ResetPwdActivity; the uid is returned to
        // build the Google code.
        val uid = server.state { it.findUser("13955550007")!!.apply { googleStatus = 1; idNumber = "11010119900101001X" }.uid }
        val extra = follow(findWithTheCode("13955550007"), FindPwd2verifyActivity::class.java)
        type(extra, R.id.cv_id, "11010119900101001X")
        val google = server.state { it.makeCode("google:$uid") }
        // Picks a code certain to differ from the right one: if the right one is 000000, 111111 is
        // typed, otherwise 000000.
        type(extra, R.id.cv_google_verify_code, if (google == "000000") "111111" else "000000")
        click(extra, R.id.btn_next)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Wrong Google code" }
        // After the wrong code the screen must stay put: no activity has been started.
        assertNull(shadowOf(extra).nextStartedActivity)
        type(extra, R.id.cv_google_verify_code, google)
        click(extra, R.id.btn_next)
        setNewPassword(follow(extra, ResetPwdActivity::class.java))
        assertEquals("New12345", user("13955550007").password)
    }

    @Test
    fun resetAForgottenPasswordByEmail() {
        server.createUser("lost@example.com", "Abc12345")
        val login = fromTab(accountTab(), R.id.btn_login, NewLoginActivity::class.java)
        click(login, R.id.tv_forget_pass)
        val byPhone = follow(login, FindPwdByPhoneActivity::class.java)
        // The title's menu on the phone recovery screen switches to recovery by email.
        byPhone.findViewById<View>(R.id.v_title).findViewById<View>(R.id.tv_menu).performClick()
        val step1 = follow(byPhone, FindPwdByEmailActivity::class.java)
        type(step1, R.id.cv_email, "lost@example.com")
        click(step1, R.id.btn_next)
        // Step 2 is a second FindPwdByEmailActivity, which step 1 starts after the address is
        // accepted.
        val step2 = follow(step1, FindPwdByEmailActivity::class.java)
        type(step2, R.id.cv_verification_code, sendCode(step2, R.id.cv_verification_code, "lost@example.com"))
        click(step2, R.id.btn_next)
        val newPwd = follow(step2, PwdSettingActivity::class.java)
        type(newPwd, R.id.cv_new_pwd, "New12345")
        type(newPwd, R.id.cv_confirm_pwd, "New12345")
        click(newPwd, R.id.btn_confirm)
        TestSupport.waitFor { newPwd.isFinishing }
        assertEquals("New12345", user("lost@example.com").password)
    }

    @Test
    fun verifyTheIdentityAgainAfterARejection() {
        val a = account("13955550003")
        // Auth level 2 with a reason is the rejected state, so the personal info screen shows
        // certify_not_pass and the result screen shows the reason.
        server.state { it.findUser(a)!!.apply { authLevel = 2; notPassReason = "The photo is blurred" } }
        val info = fromTab(accountTab(), R.id.v_account_state, PersonalInfoActivity::class.java)
        TestSupport.waitFor { info.findViewById<TextView>(R.id.tv_auth_state).text == info.getString(R.string.certify_not_pass) }
        click(info, R.id.v_auth)
        val result = follow(info, VerifyResultActivity::class.java)
        TestSupport.waitFor { result.findViewById<TextView>(R.id.tv_reason).text == "The photo is blurred" }
        click(result, R.id.btn_verify_again)
        val verify = follow(result, VerifyActivity::class.java)
        click(verify, R.id.tv_credentials_type)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_change_passport_text).performClick()
        for (side in listOf(R.id.cv_front, R.id.cv_back)) {
            click(verify, side)
            // performClick gives a Boolean, so the safe call is non-null only once the sheet's
            // camera row exists and has been tapped.
            TestSupport.waitFor { dialogView(verify, R.id.tv_camera)?.performClick() != null }
            val camera = shadowOf(verify).nextStartedActivityForResult
            // Answers the camera request as a camera would, with an 8 by 8 bitmap in the "data"
            // extra.
            shadowOf(verify).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        }
        click(verify, R.id.btn_submit)
        TestSupport.waitFor { verify.isFinishing }
        // After submitting, the server has set auth level 0 and auth type 1.
        assertEquals(0 to 1, user(a).let { it.authLevel to it.authType })
        // Pausing and resuming makes the screen load the user again, which moves the text to
        // certify_passing.
        refresh(info)
        TestSupport.waitFor { info.findViewById<TextView>(R.id.tv_auth_state).text == info.getString(R.string.certify_passing) }
    }

    @Test
    fun copyTheInviteLink() {
        val a = account("13955550004")
        server.state { it.findUser(a)!!.nickName = "Inviter" }
        val info = fromTab(accountTab(), R.id.v_account_state, PersonalInfoActivity::class.java)
        // Waiting for the nickname ensures the user info, and with it the invite code, has loaded
        // before the invite screen opens.
        TestSupport.waitFor { info.findViewById<TextView>(R.id.et_nickname).text.toString() == "Inviter" } // its user info is in
        click(info, R.id.v_invite)
        val invite = follow(info, InviteLinkActivity::class.java)
        click(invite, R.id.btn_copy_address)
        val clip = (invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.endsWith("inviteCode=" + user(a).inviteCode))
    }

    @Test
    fun settingsShowTheServicePhoneCheckForUpdatesAndOpenTheAgreement() {
        account("13955550005")
        // A build of 99 is newer than the app's, so the server offers an update whose message is
        // "Build 99".
        server.state { it.appBuild = 99; it.appContent = "Build 99" }
        val security = fromTab(accountTab(), R.id.v_safety_setting, SafetySettingActivity::class.java)
        var next: Intent? = null // the service phone comes with it once the security screen has it
        // Each click consumes the started intent, and the test keeps clicking until one carries
        // servicePhone, because the security screen adds it only once it has loaded.
        TestSupport.waitFor { click(security, R.id.v_setting); next = shadowOf(security).nextStartedActivity; next?.getStringExtra("servicePhone") != null }
        val settings = open(SettingActivity::class.java, next!!)
        assertEquals(server.state { it.servicePhone }, settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("1.0", settings.findViewById<TextView>(R.id.tv_version_code).text.toString())
        click(settings, R.id.ll_update) // a second offer after the one the screen makes when it opens
        // Two dialogs must show "Build 99": the offer when the screen opens and a second one after
        // the tap.
        TestSupport.waitFor { ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text == "Build 99" } == 2 }
        // peekNextStartedActivity leaves the intent queued, so follow can still take it
        // afterwards.
        TestSupport.waitFor(2000) { click(settings, R.id.ll_agreement); shadowOf(settings).peekNextStartedActivity() != null }
        assertTrue(loaded(follow(settings, InnerBrowserActivity::class.java)).endsWith("h5/agreement"))
    }

    @Test
    fun readNoticesMessagesHelpAndAbout() {
        val a = account("13955550006")
        // The credit makes the server record a deposit message, which is checked in the mail list
        // below.
        server.credit(a, "exchange", "BTC", "1.5")
        val tab = otcTab()
        val nick = user(a).nickName
        TestSupport.waitFor { tab.findViewById<TextView>(R.id.fragment_otc_account_user_name).text == nick }
        click(tab, R.id.v_notice)
        val notices = follow(tab, NoticeActivity::class.java)
        rows(notices.findViewById(R.id.rv_list)).getChildAt(0).performClick()
        // The detail screen's URL carries the notice's id, which shows the tapped row opened its
        // own notice.
        assertTrue(loaded(follow(notices, ItemDetailActivity::class.java)).contains("h5/noticeDetail?id=2&"))

        // The tab host is still the current activity in the test, so its other rows can still be
        // clicked after following a screen.
        click(tab, R.id.v_mail)
        val mail = follow(tab, MailActivity::class.java)
        val row = rows(mail.findViewById(R.id.recycler_view)).getChildAt(0)
        assertEquals("Deposit 1.5 BTC", row.findViewById<TextView>(R.id.tv_msg).text.toString())

        click(tab, R.id.v_help_center)
        val help = follow(tab, HelpCenterActivity::class.java)
        rows(help.findViewById(R.id.rv_list)).getChildAt(0).performClick()
        val topic = loaded(follow(help, ItemDetailActivity::class.java))
        assertTrue(topic.contains("noticeDetail?id=help_1&type=cms"))
        // Fetches the help page from the test server directly, to show that the URL the app built
        // serves the topic's content.
        assertTrue(URL(topic).readText().contains("<h1>Registration and login</h1>"))

        click(tab, R.id.fragment_otc_account_about_us)
        val about = follow(tab, AboutActivity::class.java)
        // The about list's first row shows the app version, 1.0, the same value the settings
        // screen shows.
        assertEquals("1.0", rows(about.findViewById(R.id.rv_list)).getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
