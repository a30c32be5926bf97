/*
 * Stand-in for the exchange backend (test scope): the HTTP operations of the replacement exchange server.
 * Each `POST api/<method>` of the app's HttpClient maps to one handler here, by the HttpClient method name;
 * form fields are the HttpClient parameter names. Handlers read and change [Exchange] and return the `data`
 * of the envelope (maps / lists whose keys are the app's bean property names).
 */
package com.selvolio.chainup.stubserver

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Base64
import java.util.Locale

/** One request: form fields, the session token, the exchange. */
class Call(val ex: Exchange, val fields: Map<String, String>, val token: String?, val baseUrl: String) {
    /** The first present field among [names] ("" when none). */
    fun p(vararg names: String): String = names.firstNotNullOfOrNull { fields[it] } ?: ""

    fun session(): Session? = token?.takeIf { it.isNotEmpty() }?.let { ex.sessions[it] }

    /** The logged-in user (a confirmed session); code 10002 otherwise. */
    fun user(): User {
        val s = session()?.takeIf { it.confirmed } ?: fail(Codes.SESSION, "Please log in again")
        return ex.users[s.uid] ?: fail(Codes.SESSION, "Please log in again")
    }

    /** The user of a session that passed the password step (second step not yet needed). */
    fun anyUser(): User {
        val s = session() ?: fail(Codes.SESSION, "Please log in again")
        return ex.users[s.uid] ?: fail(Codes.SESSION, "Please log in again")
    }

    fun img(name: String) = "${baseUrl}img/$name"
}

object Api {
    val handlers = HashMap<String, (Call) -> Any?>()

    private fun op(vararg names: String, h: (Call) -> Any?) { names.forEach { handlers[it] = h } }

    private fun statusTextSpot(s: Int) = when (s) { 0, 1 -> "Unfinished"; 2 -> "Completed"; 3 -> "Partially filled"; 4 -> "Cancelled"; 5 -> "Cancelling"; else -> "Error" }
    private fun statusTextOtc(s: Int) = when (s) { 1 -> "Unpaid"; 2 -> "Paid"; 3, 8 -> "Completed"; 4, 9 -> "Cancelled"; 5 -> "In complaint"; 6 -> "Releasing"; else -> "Unknown" }

    private fun Exchange.coin(name: String): Coin = coins[name.trim().uppercase(Locale.ROOT)] ?: fail(Codes.PARAM, "Unknown coin $name")

    /** The extra checks a password reset of [u] asks for after the code: "1" each that applies. */
    private fun resetChecks(u: User) = mapOf("isCertificateNumber" to (if (u.idNumber.isEmpty()) "0" else "1"), "isGoogleAuth" to u.googleStatus.toString())

    /** A password reset's token and the code sent for it (or the user's own): the token and its user. */
    private fun resetCodeOk(c: Call): Pair<String, User> {
        val t = c.p("token").ifEmpty { c.token ?: "" }
        val (uid, _) = c.ex.resetTokens[t] ?: fail(Codes.RESET_EXPIRED, "The reset token has expired, start again")
        val u = c.ex.user(uid)
        val code = c.p("code", "numberCode", "smsCode", "emailCode")
        if (!c.ex.codeOk(t, code) && !c.ex.userCodeOk(u, code)) fail(Codes.VERIFY_CODE, "Wrong verification code")
        return t to u
    }

    private fun checkPassword(pwd: String) {
        if (pwd.length < 6) fail(Codes.PARAM, "The password needs at least 6 characters")
    }

    // ---------------- bodies shared by several operations ----------------

    private fun tickerMap(ex: Exchange, m: Market): Map<String, Any> {
        val t = ex.ticker(m)
        return linkedMapOf("amount" to t.amount.scaled(m.pricePrecision), "vol" to t.vol.scaled(m.volumePrecision), "high" to t.high.plain(),
            "low" to t.low.plain(), "rose" to t.rose, "close" to t.close.plain(), "open" to t.open.plain())
    }

    private fun homeTrade(ex: Exchange, m: Market) = LinkedHashMap<String, Any>(tickerMap(ex, m)).apply { put("name", m.name); put("symbol", m.symbol) }

    fun userInfo(c: Call, u: User) = linkedMapOf<String, Any>(
        "id" to u.uid, "nickName" to u.nickName, "userAccount" to u.userAccount, "email" to u.email, "mobileNumber" to u.mobile,
        "countryCode" to u.country, "authLevel" to u.authLevel, "capitalPwordSet" to (if (u.capitalPwd.isEmpty()) 0 else 1),
        "openMobileCheck" to u.openMobileCheck, "googleStatus" to u.googleStatus, "gesturePwd" to u.gesturePwd, "notPassReason" to u.notPassReason,
        "loginPwdLevel" to (if (u.password.length >= 10) "2" else "1"), "lastLoginTime" to u.lastLoginTime.toString(), "lastLoginIp" to u.lastLoginIp,
        "inviteCode" to u.inviteCode, "inviteUrl" to "${c.baseUrl}h5/register?inviteCode=${u.inviteCode}", "realName" to u.nickName,
    )

    private fun paymentBean(pm: PaymentMethod, c: Call) = linkedMapOf<String, Any>(
        "id" to pm.id, "payment" to pm.payment, "title" to paymentTitle(pm.payment), "icon" to c.img("${pm.payment}.png"),
        "userName" to pm.userName, "account" to pm.account, "bankName" to pm.bankName, "bankOfDeposit" to pm.bankOfDeposit,
        "ifscCode" to "", "qrcodeImg" to pm.qrcodeImg, "isOpen" to pm.isOpen,
    )

    private fun paymentTitle(key: String) = when (key) { "otc.payment.alipay" -> "Alipay"; "otc.payment.wxpay" -> "WeChat Pay"; else -> "Bank transfer" }

    private fun advertPayments(ad: Advert, c: Call) = ad.payments.map {
        linkedMapOf<String, Any>("key" to it, "title" to paymentTitle(it), "icon" to c.img("$it.png"), "account" to "", "numberCode" to "", "used" to true, "open" to true)
    }

    private fun otcStats(ex: Exchange, uid: Int): Map<String, Any> {
        val mine = ex.otcOrders.values.filter { it.buyer == uid || it.seller == uid }
        val done = mine.filter { it.status == 3 || it.status == 8 }
        val paid = mine.filter { it.payTime > 0 && it.buyer == uid }
        val complained = mine.filter { it.complainId != 0 }
        return mapOf("completeOrders" to done.size, "complainNum" to complained.size,
            "sucComplainNum" to complained.count { it.complainUid == uid && (it.status == 3 || it.status == 4) },
            "otcOrderAvePaidTime" to (if (paid.isEmpty()) 0L else paid.map { it.payTime - it.ctime }.average().toLong()),
            "trustScore" to (if (mine.isEmpty()) 0.0 else complained.size.toDouble() / mine.size))
    }

    private fun otcOrderDetail(c: Call, u: User, o: OtcOrder): Map<String, Any> {
        fun party(uid: Int) = c.ex.user(uid).let { linkedMapOf<String, Any>("otcNickName" to it.nickName, "uid" to it.uid, "countryCode" to it.country, "mobileNumber" to it.mobile, "imageUrl" to "") }
        val pay = paymentBean(o.payment, c)
        return linkedMapOf(
            "sequence" to o.sequence, "status" to o.status, "statusText" to statusTextOtc(o.status),
            "limitTime" to (if (o.status == 1) (o.ctime + c.ex.otcLimitMs - c.ex.now()).coerceAtLeast(0L).toInt() else 0),
            "payTime" to o.payTime, "ctime" to o.ctime, "totalPrice" to o.totalPrice, "price" to o.price, "volume" to o.volume,
            "coin" to o.advert.coin, "paycoin" to o.advert.payCoin, "complainCommand" to o.complainCommand,
            "isComplainUser" to (if (o.complainUid == u.uid) 1 else 0), "complainId" to o.complainId,
            "payment" to linkedMapOf("account" to com.google.gson.Gson().toJson(pay), "icon" to pay["icon"], "title" to pay["title"]),
            "seller" to party(o.seller), "buyer" to party(o.buyer), "side" to (if (o.buyer == u.uid) "BUY" else "SELL"),
        )
    }

    private fun finance(f: Finance) = linkedMapOf<String, Any>(
        "id" to f.id, "createdAt" to Exchange.dateTime(f.time), "createTime" to Exchange.dateTime(f.time), "symbol" to f.coin, "coinSymbol" to f.coin,
        "amount" to f.amount.plain(), "fee" to f.fee.plain(), "status" to f.status, "addressTo" to f.address,
        "statusText" to when (f.kind) {
            "deposit" -> when (f.status) { 0 -> "Pending"; 1 -> "Completed"; else -> "Failed" }
            "withdraw" -> when (f.status) { 0 -> "Unreviewed"; 1 -> "Reviewed"; 2 -> "Rejected"; 3 -> "Sent"; 4 -> "Wallet failed"; 5 -> "Wallet done"; else -> "On chain" }
            else -> if (f.status == 1) "Completed" else "Pending"
        },
        "transactionType" to f.scene, "transactionType_text" to f.typeText, "transactionScene" to f.scene,
    )

    private fun cashFlow(list: List<Finance>) = mapOf("count" to list.size, "financeList" to list.sortedByDescending { it.id }.map { finance(it) })

    private fun orderRow(o: Order) = linkedMapOf<String, Any>(
        "id" to o.id.toString(), "side" to o.side, "side_msg" to (if (o.side == "BUY") "Buy" else "Sell"), "createdAt" to Exchange.dateTime(o.time), "timeLong" to o.time,
        "status" to o.status, "statusText" to statusTextSpot(o.status), "baseCoin" to o.market.base, "countCoin" to o.market.quote,
        "price" to o.price.plain(), "volume" to o.volume.plain(), "dealVolume" to o.dealVolume.plain(), "remainVolume" to o.remain.plain(),
        "totalPrice" to o.dealMoney.scaled(o.market.pricePrecision), "avgPrice" to o.avgPrice.plain(), "type" to o.type, "symbol" to o.market.symbol,
    )

    private fun entrust(c: Call, symbol: String, open: Boolean): Map<String, Any> {
        val u = c.user()
        val m = c.ex.market(symbol)
        val list = c.ex.orders.values.filter { it.uid == u.uid && it.market === m && it.open == open }.sortedByDescending { it.id }
        return linkedMapOf("count" to list.size, "orderList" to list.map { orderRow(it) }, "pricePrecision" to m.pricePrecision,
            "volumePrecision" to m.volumePrecision, "minVolume" to m.minVolume.plain(), "minPrice" to m.minPrice.plain(),
            "baseCoinBalance" to u.bal("exchange", m.base).normal.plain(), "countCoinBalance" to u.bal("exchange", m.quote).normal.plain())
    }

    private fun amountTitle(title: String, amount: String) = mapOf("title" to title, "amount" to amount)

    init {
        // ---------------- public configuration ----------------
        op("getPublicInfo") { c ->
            val ex = c.ex
            linkedMapOf(
                "coinList" to ex.coins.values.associate { k ->
                    k.name to linkedMapOf("name" to k.name, "showName" to k.name, "showPrecision" to k.showPrecision, "sort" to k.sort, "otcOpen" to k.otcOpen,
                        "depositOpen" to k.depositOpen.toString(), "withdrawOpen" to k.withdrawOpen.toString(), "tagType" to k.tagType, "tokenBase" to k.tokenBase,
                        "withdraw_min" to k.withdrawMin, "feeMin" to k.feeMin, "feeMax" to k.feeMax, "defaultFee" to k.defaultFee, "icon" to c.img("${k.name}.png"))
                },
                "marketSort" to ex.marketSort,
                "market" to ex.marketSort.associateWith { q ->
                    ex.markets.values.filter { it.quote == q }.sortedBy { it.sort }.associate { m ->
                        m.name to linkedMapOf("symbol" to m.symbol, "name" to m.name, "base" to m.base, "quote" to m.quote, "baseCoin" to m.base, "countCoin" to m.quote,
                            "pricePrecision" to m.pricePrecision, "volumePrecision" to m.volumePrecision, "sort" to m.sort, "minVolume" to m.minVolume.plain(),
                            "minPrice" to m.minPrice.plain(), "depth" to listOf(0, 1, 2).map { m.minPrice.movePointRight(it).plain() }, "isShow" to 1)
                    }
                },
                "klineScale" to listOf("1min", "5min", "15min", "30min", "60min", "1day", "1week", "1month"),
                "lan" to mapOf("defLan" to "en_US", "lanList" to listOf(mapOf("id" to "en_US", "name" to "English"), mapOf("id" to "zh_CN", "name" to "简体中文"))),
                "appLogo" to mapOf("userCenterLogo" to c.img("logo.png"), "loginLogo" to c.img("logo.png"), "marketLogo" to c.img("logo.png")),
                "otcOpen" to "1", "depositOpen" to "1", "bankNameEqualAuth" to "0", "verificationType" to ex.verificationType,
                "rate" to rates(ex),
            )
        }
        op("rates", "getRates", "getRate") { c -> rates(c.ex) }
        op("otcPublicInfo") { c ->
            linkedMapOf(
                "payments" to listOf("otc.payment.domestic.bank.transfer", "otc.payment.alipay", "otc.payment.wxpay").map { mapOf("key" to it, "title" to paymentTitle(it), "icon" to c.img("$it.png")) },
                "paycoins" to listOf(mapOf("key" to "CNY", "title" to "CNY", "lang" to "zh_CN"), mapOf("key" to "USD", "title" to "USD", "lang" to "en_US")),
                "countryNumberInfo" to listOf(mapOf("numberCode" to "+86", "enName" to "China", "cnName" to "中国", "dialingCode" to "86"), mapOf("numberCode" to "+1", "enName" to "United States", "cnName" to "美国", "dialingCode" to "1")),
                "otcChatWS" to "", "wsUrl" to "",
            )
        }
        op("getAppVersion") { c -> mapOf("build" to c.ex.appBuild, "content" to c.ex.appContent, "force" to c.ex.appForce, "downloadUrl" to "${c.baseUrl}download/app.apk") }
        op("getCommonKV") { c -> mapOf("h5_url" to "${c.baseUrl}h5") }
        op("userAgreement") { c -> mapOf("httpUrl" to "${c.baseUrl}h5/agreement") }
        op("servicePhone") { c -> mapOf("contact_number" to c.ex.servicePhone) }
        // The reply has the shape of a Geetest register response, but gt is a fixed word and the
        // challenge is a random UUID kept in captchas rather than one issued by Geetest. Login
        // then only checks that the challenge was issued, and removes it. Geetest's own
        // server-side check also needs the geetest_validate and geetest_seccode values of a solved
        // puzzle.
        op("gt3test") { c -> mapOf("captcha" to mapOf("success" to 1, "gt" to "stub", "challenge" to java.util.UUID.randomUUID().toString().also { c.ex.captchas += it }, "new_captcha" to true)) }

        // ---------------- login, registration, codes ----------------
        op("login") { c ->
            val ex = c.ex
            if (ex.verificationType == "2" && !ex.captchas.remove(c.p("geetest_challenge"))) fail(Codes.PARAM, "Pass the captcha first")
            val u = ex.findUser(c.p("account", "mobile", "mobileNumber")) ?: fail(Codes.PASSWORD, "Wrong account or password")
            if (u.password != c.p("password", "loginPword", "loginPwd")) fail(Codes.PASSWORD, "Wrong account or password")
            val type = if (u.googleStatus == 1) 1 else if (u.mobile.isNotEmpty() && u.openMobileCheck == 1) 2 else 3
            val s = ex.newToken(u.uid, false, type)
            mapOf("token" to s.token, "type" to type)
        }
        op("confirmLogin") { c ->
            val s = c.session() ?: fail(Codes.SESSION, "Please log in again")
            val u = c.ex.user(s.uid)
            val type = c.p("type").toIntOrNull() ?: s.loginType
            val code = c.p("authCode", "code")
            val ok = when (type) { 1 -> u.googleStatus == 1 && c.ex.codeOk("google:${u.uid}", code); 2 -> c.ex.codeOk(u.mobile, code); else -> c.ex.codeOk(u.email.lowercase(Locale.ROOT), code) }
            if (!ok) fail(Codes.VERIFY_CODE, "Wrong verification code")
            s.confirmed = true
            u.lastLoginTime = c.ex.now(); u.lastLoginIp = "127.0.0.1"
            null
        }
        op("sendMobileVerifyCode", "sendMobileCode") { c ->
            val given = c.p("mobile", "mobileNumber")
            val resetToken = c.p("token").takeIf { c.ex.resetTokens.containsKey(it) }
            val target = when {
                given.isNotEmpty() -> given
                resetToken != null -> c.ex.user(c.ex.resetTokens.getValue(resetToken).first).mobile
                else -> c.anyUser().mobile
            }
            if (target.isEmpty()) fail(Codes.PARAM, "No phone number")
            c.ex.makeCode(target, resetToken ?: "")
            null
        }
        op("sendEmailVerifyCode", "sendEmailCode") { c ->
            val given = c.p("email")
            val resetToken = c.p("token").takeIf { c.ex.resetTokens.containsKey(it) }
            val target = when {
                given.isNotEmpty() -> given
                resetToken != null -> c.ex.user(c.ex.resetTokens.getValue(resetToken).first).email
                else -> c.anyUser().email
            }
            if (!target.contains("@")) fail(Codes.PARAM, "No e-mail address")
            c.ex.makeCode(target.lowercase(Locale.ROOT), resetToken ?: "")
            null
        }
        op("reg4Step1") { c ->
            val account = c.p("mobile").ifEmpty { c.p("email").lowercase(Locale.ROOT) }
            if (account.isEmpty()) fail(Codes.PARAM, "Enter a phone number or e-mail")
            if (account.contains("@") && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(account)) fail(Codes.PARAM, "Invalid e-mail address")
            if (!account.contains("@") && !Regex("\\d{5,15}").matches(account)) fail(Codes.PARAM, "Invalid phone number")
            if (c.ex.findUser(account) != null) fail(Codes.EXISTS, "The account is already registered")
            c.ex.registrations[account] = false
            null
        }
        op("reg4Step2") { c ->
            val account = c.p("registerCode", "account").let { if (it.contains("@")) it.lowercase(Locale.ROOT) else it }
            if (!c.ex.registrations.containsKey(account)) fail(Codes.REG_EXPIRED, "Start the registration again")
            if (!c.ex.codeOk(account, c.p("numberCode", "code"))) fail(Codes.VERIFY_CODE, "Wrong verification code")
            c.ex.registrations[account] = true
            mapOf("invitationCodeRequired" to 0, "url" to "${c.baseUrl}h5/agreement")
        }
        op("reg4Step3") { c ->
            val ex = c.ex
            val account = c.p("registerCode", "account").let { if (it.contains("@")) it.lowercase(Locale.ROOT) else it }
            if (ex.registrations[account] != true) fail(Codes.REG_EXPIRED, "Start the registration again")
            val pwd = c.p("loginPwd", "loginPword")
            checkPassword(pwd)
            if (pwd != c.p("loginPwdAgain", "newPassword")) fail(Codes.PARAM, "The passwords differ")
            val inviter = c.p("invitedCode", "inviteCode").takeIf { it.isNotEmpty() }?.let { code ->
                ex.users.values.firstOrNull { it.inviteCode == code } ?: fail(Codes.PARAM, "Unknown invitation code")
            }
            val u = ex.newUser(account, pwd)
            u.invitedBy = inviter?.uid ?: 0
            ex.registrations.remove(account)
            null
        }
        op("findPwdStep1") { c ->
            val u = c.ex.findUser(c.p("account", "mobile", "email")) ?: fail(Codes.NOT_FOUND, "No such account")
            val t = java.util.UUID.randomUUID().toString().replace("-", "")
            c.ex.resetTokens[t] = u.uid to false
            mapOf("token" to t) + resetChecks(u)
        }
        // the new flow: the account's extra checks (ID number, Google code) come after the code, in findPwdStep3
        op("findPwdStep2") { c ->
            val (t, u) = resetCodeOk(c)
            val checks = resetChecks(u)
            if (checks.containsValue("1")) c.ex.resetChecksDue += t else c.ex.resetTokens[t] = u.uid to true
            mapOf("token" to t) + checks
        }
        op("findPwdStep3") { c ->
            val t = c.p("token")
            if (t !in c.ex.resetChecksDue) fail(Codes.STATE, "Verify the code first")
            val u = c.ex.user(c.ex.resetTokens.getValue(t).first)
            if (u.idNumber.isNotEmpty() && !u.idNumber.equals(c.p("idcard").trim(), true)) fail(Codes.PARAM, "Wrong ID number")
            c.ex.requireGoogle(u, c.p("googleCode"))
            c.ex.resetChecksDue -= t
            c.ex.resetTokens[t] = u.uid to true
            mapOf("token" to t)
        }
        // the older flows send the Google code with the verification code
        op("resetPwdStep2", "resetPwdStep2ByEmail", "resetPwdStep2ByPhone") { c ->
            val (t, u) = resetCodeOk(c)
            c.ex.requireGoogle(u, c.p("googleCode"))
            c.ex.resetTokens[t] = u.uid to true
            mapOf("token" to t, "isCertificateNumber" to "0", "isGoogleAuth" to "0")
        }
        op("findPwdStep4", "resetPwdStep3") { c ->
            val ex = c.ex
            val t = c.p("token").ifEmpty { c.token ?: "" }
            val (uid, ok) = ex.resetTokens[t] ?: fail(Codes.RESET_EXPIRED, "The reset token has expired, start again")
            if (!ok) fail(Codes.STATE, "Verify the code first")
            val pwd = c.p("loginPwd", "newPwd", "loginPword")
            checkPassword(pwd)
            ex.user(uid).password = pwd
            ex.resetTokens.remove(t)
            ex.sessions.values.removeIf { it.uid == uid }
            ""
        }
        op("changeLoginPwd") { c ->
            val u = c.user()
            if (u.password != c.p("oldPwd", "loginPword")) fail(Codes.PASSWORD, "Wrong old password")
            if (u.openMobileCheck == 1) c.ex.requireUserCode(u, c.p("smsAuthCode", "smsCode"))
            c.ex.requireGoogle(u, c.p("googleCode"))
            val pwd = c.p("newPwd", "newLoginPword")
            checkPassword(pwd)
            u.password = pwd
            null
        }
        op("logout") { c ->
            c.session()?.let { c.ex.sessions.remove(it.token) } ?: fail(Codes.SESSION, "Please log in again")
            null
        }

        // ---------------- profile and security ----------------
        op("getUserInfo", "userInfo") { c -> userInfo(c, c.user()) }
        op("bindEmail") { c ->
            val ex = c.ex; val u = c.user()
            val email = c.p("email").lowercase(Locale.ROOT)
            if (ex.findUser(email) != null) fail(Codes.EXISTS, "The e-mail is already used")
            if (!ex.codeOk(email, c.p("emailCode", "emailValidCode"))) fail(Codes.VERIFY_CODE, "Wrong e-mail code")
            if (u.mobile.isNotEmpty() && u.openMobileCheck == 1 && !ex.codeOk(u.mobile, c.p("smsCode", "smsValidCode"))) fail(Codes.VERIFY_CODE, "Wrong SMS code")
            ex.requireGoogle(u, c.p("googleCode"))
            u.email = email
            null
        }
        op("bindMobile") { c ->
            val ex = c.ex; val u = c.user()
            val mobile = c.p("mobile", "mobileNumber")
            if (mobile.isEmpty()) fail(Codes.PARAM, "Enter a phone number")
            if (ex.findUser(mobile) != null) fail(Codes.EXISTS, "The phone number is already used")
            if (!ex.codeOk(mobile, c.p("smsCode", "smsAuthCode"))) fail(Codes.VERIFY_CODE, "Wrong SMS code")
            ex.requireGoogle(u, c.p("googleCode"))
            u.mobile = mobile; u.country = c.p("country", "countryCode"); u.openMobileCheck = 1
            null
        }
        op("changeMobile") { c ->
            val ex = c.ex; val u = c.user()
            val mobile = c.p("newMobile", "mobileNumber")
            if (mobile.isEmpty()) fail(Codes.PARAM, "Enter a phone number")
            if (ex.findUser(mobile) != null) fail(Codes.EXISTS, "The phone number is already used")
            if (!ex.codeOk(u.mobile, c.p("oldSmsCode", "smsAuthCode"))) fail(Codes.VERIFY_CODE, "Wrong code for the old phone")
            if (!ex.codeOk(mobile, c.p("newSmsCode", "authenticationCode"))) fail(Codes.VERIFY_CODE, "Wrong code for the new phone")
            ex.requireGoogle(u, c.p("googleCode"))
            u.mobile = mobile; u.country = c.p("country", "countryCode")
            null
        }
        op("changeEmail") { c ->
            val ex = c.ex; val u = c.user()
            val email = c.p("newEmail", "email").lowercase(Locale.ROOT)
            if (!email.contains("@")) fail(Codes.PARAM, "Invalid e-mail address")
            if (ex.findUser(email) != null) fail(Codes.EXISTS, "The e-mail is already used")
            if (!ex.codeOk(u.email.lowercase(Locale.ROOT), c.p("oldEmailCode"))) fail(Codes.VERIFY_CODE, "Wrong code for the old e-mail")
            if (!ex.codeOk(email, c.p("newEmailCode"))) fail(Codes.VERIFY_CODE, "Wrong code for the new e-mail")
            if (u.mobile.isNotEmpty() && u.openMobileCheck == 1 && !ex.codeOk(u.mobile, c.p("smsCode", "smsValidCode"))) fail(Codes.VERIFY_CODE, "Wrong SMS code")
            ex.requireGoogle(u, c.p("googleCode"))
            u.email = email
            null
        }
        op("unbindGoogleVerify") { c ->
            val u = c.user()
            if (u.googleStatus != 1) fail(Codes.STATE, "Google verification is off")
            c.ex.requireUserCode(u, c.p("smsCode", "smsAuthCode"))
            c.ex.requireGoogle(u, c.p("googleCode"))
            u.googleStatus = 0
            null
        }
        op("unbindMobileVerify") { c ->
            val u = c.user()
            if (u.openMobileCheck != 1) fail(Codes.STATE, "SMS verification is off")
            c.ex.requireUserCode(u, c.p("smsCode", "smsAuthCode"))
            c.ex.requireGoogle(u, c.p("googleCode"))
            u.openMobileCheck = 0
            null
        }
        op("authVerify") { c ->
            val u = c.user()
            if (u.authLevel == 0 || u.authLevel == 1) fail(Codes.STATE, "The identity is already verified or under review")
            if (listOf("firstPhoto", "secondPhoto").any { c.p(it).isEmpty() }) fail(Codes.PARAM, "Add both photos")
            u.authType = c.p("certificateType").toIntOrNull() ?: fail(Codes.PARAM, "Choose the credential type")
            u.authLevel = 0; u.notPassReason = ""
            null
        }
        // the user's messages: one per deposit (type 2) and withdrawal (type 5), newest first
        op("messageList") { c ->
            val u = c.user()
            c.ex.finances.filter { it.uid == u.uid && (it.kind == "deposit" || it.kind == "withdraw") }.sortedByDescending { it.id }
                .map { mapOf("content" to "${it.typeText} ${it.amount.plain()} ${it.coin}", "date" to Exchange.dateTime(it.time), "type_id" to (if (it.kind == "deposit") 2 else 5)) }
        }
        op("editNickname") { c ->
            val u = c.user()
            val n = c.p("nickname", "nickName").trim()
            if (n.isEmpty()) fail(Codes.PARAM, "Enter a nickname")
            if (c.ex.users.values.any { it !== u && it.nickName.equals(n, ignoreCase = true) }) fail(Codes.EXISTS, "The nickname is taken")
            u.nickName = n
            ""
        }
        op("capitalPassword4OTC") { c ->
            val u = c.user()
            c.ex.requireUserCode(u, c.p("smsAuthCode", "smsCode"))
            c.ex.requireGoogle(u, c.p("googleCode"))
            val pwd = c.p("capitalPwd", "capitalPword")
            checkPassword(pwd)
            u.capitalPwd = pwd
            null
        }

        // ---------------- assets, deposit, withdraw, cash flow ----------------
        op("accountBalance") { c ->
            val ex = c.ex; val u = c.user()
            linkedMapOf(
                "totalBalance" to ex.valuation(u, "exchange").scaled(8), "totalBalanceSymbol" to "BTC",
                "allCoinMap" to ex.coins.values.sortedBy { it.sort }.associate { k ->
                    val b = u.bal("exchange", k.name)
                    k.name to linkedMapOf<String, Any>("coinName" to k.name, "total_balance" to b.total.scaled(k.showPrecision), "normal_balance" to b.normal.scaled(k.showPrecision),
                        "lock_balance" to b.lock.scaled(k.showPrecision), "present_coin_balance" to "0", "btcValuatin" to (b.total * ex.rate(k.name, "BTC")).scaled(8),
                        "depositOpen" to k.depositOpen, "withdrawOpen" to k.withdrawOpen, "withdraw_min" to k.withdrawMin, "defaultFee" to k.defaultFee,
                        "feeMin" to k.feeMin, "feeMax" to k.feeMax, "checked" to "false", "sort" to k.sort,
                        "withdrawAddressMap" to ex.withdrawAddresses.filter { it.uid == u.uid && it.symbol == k.name }.map { a ->
                            linkedMapOf("address" to a.address, "label" to a.label, "id" to a.id, "uid" to a.uid, "symbol" to a.symbol, "status" to 1, "ctime" to a.ctime)
                        })
                },
            )
        }
        op("getAssets", "assets") { c ->
            val ex = c.ex; val u = c.user()
            val list = ex.coins.values.sortedBy { it.sort }.map { k ->
                val b = u.bal("exchange", k.name)
                linkedMapOf("coin" to k.name, "normal" to amountTitle("Available", b.normal.plain()), "locked" to amountTitle("Frozen", b.lock.plain()),
                    "totalMoney" to (b.total * ex.rate(k.name, "USDT") * ex.coin("USDT").cny).setScale(2, RoundingMode.DOWN))
            }
            val btc = ex.valuation(u, "exchange")
            linkedMapOf("list" to list, "total_asset" to btc.scaled(8), "evaluate_asset" to amountTitle("≈ CNY", (btc * ex.rate("BTC", "USDT") * ex.coin("USDT").cny).scaled(2)))
        }
        op("depositWithDrawCoin") { c ->
            mapOf("deposit_coin" to c.ex.coins.values.filter { it.depositOpen == 1 }.map { it.name }, "withdraw_coin" to c.ex.coins.values.filter { it.withdrawOpen == 1 }.map { it.name })
        }
        op("getChargeAddress") { c ->
            val ex = c.ex; val u = c.user()
            val name = c.p("coinName", "symbol")
            // "" (all) answers for the first coin open for deposits
            val k = if (name.isEmpty()) ex.coins.values.sortedBy { it.sort }.firstOrNull { it.depositOpen == 1 } ?: fail(Codes.STATE, "Deposits are closed") else ex.coin(name)
            if (k.depositOpen != 1) fail(Codes.STATE, "Deposits of ${k.name} are closed")
            linkedMapOf("coinSymbol" to k.name, "address" to ex.depositAddress(u, k.name))
        }
        op("addWithdrawAddress") { c ->
            val ex = c.ex; val u = c.user()
            val k = ex.coin(c.p("symbol", "coinSymbol"))
            val address = c.p("address").trim()
            if (address.length < 10) fail(Codes.PARAM, "Invalid address")
            val sms = c.p("smsCode", "smsAuthCode")
            if (sms.isNotEmpty()) ex.requireUserCode(u, sms)
            ex.requireGoogle(u, c.p("googleCode"))
            if (ex.withdrawAddresses.any { it.uid == u.uid && it.symbol == k.name && it.address == address }) fail(Codes.EXISTS, "The address is already saved")
            val a = WithdrawAddress(ex.newId().toInt(), u.uid, k.name, address, c.p("label"), ex.now())
            ex.withdrawAddresses += a
            mapOf("id" to a.id)
        }
        op("deleteWithdrawAddress", "delWithdrawAddress") { c ->
            val u = c.user(); val id = c.p("id", "addressId").toIntOrNull()
            if (!c.ex.withdrawAddresses.removeIf { it.uid == u.uid && it.id == id }) fail(Codes.NOT_FOUND, "No such address")
            null
        }
        op("doWithdraw") { c ->
            val ex = c.ex; val u = c.user()
            val sms = c.p("smsCode", "smsAuthCode")
            if (u.openMobileCheck == 1 || sms.isNotEmpty()) ex.requireUserCode(u, sms)
            ex.requireGoogle(u, c.p("googleCode"))
            val f = ex.withdraw(u, c.p("addressId").toIntOrNull() ?: fail(Codes.PARAM, "Choose an address"), dec(c.p("fee"), "Fee"), dec(c.p("amount"), "Amount"), c.p("symbol").uppercase(Locale.ROOT))
            f.id.toString()
        }
        op("rechargeList") { c -> val u = c.user(); val coin = c.p("coin", "symbol"); cashFlow(c.ex.finances.filter { it.uid == u.uid && it.kind == "deposit" && (coin.isEmpty() || it.coin == coin) }) }
        op("withdrawList") { c -> val u = c.user(); val coin = c.p("coin", "symbol"); cashFlow(c.ex.finances.filter { it.uid == u.uid && it.kind == "withdraw" && (coin.isEmpty() || it.coin == coin) }) }
        op("otherTransList") { c -> val u = c.user(); val coin = c.p("coin", "symbol"); cashFlow(c.ex.finances.filter { it.uid == u.uid && it.kind == "other" && (coin.isEmpty() || it.coin == coin) }) }
        op("getTransferRecord4OTC") { c -> val u = c.user(); val coin = c.p("coin", "symbol", "coinSymbol"); cashFlow(c.ex.finances.filter { it.uid == u.uid && it.scene == "otc_transfer" && (coin.isEmpty() || it.coin == coin) }) }
        op("otherTransList4V2") { c ->
            val u = c.user()
            val coin = c.p("symbol", "coinSymbol"); val scene = c.p("transactionScene")
            val from = c.p("startTime").takeIf { it.isNotEmpty() }; val to = c.p("endTime").takeIf { it.isNotEmpty() }
            cashFlow(c.ex.finances.filter { f ->
                val d = Exchange.date(f.time)
                f.uid == u.uid && (coin.isEmpty() || f.coin == coin) && (scene.isEmpty() || f.scene == scene) && (from == null || d >= from) && (to == null || d <= to)
            })
        }
        op("otherTransferScene") { _ ->
            mapOf("cenceList" to listOf("" to "All", "deposit" to "Deposit", "withdraw" to "Withdraw", "otc_transfer" to "OTC transfer", "deposit_transfer" to "Deposit-account transfer")
                .map { mapOf("key" to it.first, "key_text" to it.second) })
        }
        op("getAccount4Deposit") { c ->
            val ex = c.ex; val u = c.user()
            linkedMapOf("totalBalance" to ex.valuation(u, "deposit").scaled(8), "totalBalanceSymbol" to "BTC",
                "allCoinMap" to ex.coins.values.sortedBy { it.sort }.map { k ->
                    val d = u.bal("deposit", k.name)
                    linkedMapOf("coinSymbol" to k.name, "totalBalance" to d.total, "depositBalance" to d.normal, "lockBalance" to d.lock, "exchangeNormal" to u.bal("exchange", k.name).normal)
                })
        }
        // deposit-wallet records of a coin (DepositActivity): one per transfer into the deposit account, locked 30 days
        op("getDepositDetail") { c ->
            val u = c.user(); val coin = c.p("coinSymbol", "symbol")
            c.ex.finances.filter { it.uid == u.uid && it.scene == "deposit_transfer" && it.coin == coin }.map { f ->
                val expire = f.time + 30L * 24 * 3600 * 1000
                val done = c.ex.now() >= expire
                linkedMapOf("status" to (if (done) 1 else 0), "statusText" to (if (done) "Released" else "Locked"), "amount" to f.amount.plain(),
                    "unlocked_amount" to (if (done) f.amount.plain() else "0"), "startDate" to f.time, "expireDate" to expire)
            }
        }
        op("getDepositDetail") { c ->
            val u = c.user()
            val coin = c.p("coinSymbol", "symbol")
            c.ex.finances.filter { it.uid == u.uid && it.scene == "deposit_transfer" && (coin.isEmpty() || it.coin == coin) }.sortedByDescending { it.id }.map { f ->
                linkedMapOf("status" to 1, "statusText" to "Locked", "amount" to f.amount.plain(), "unlocked_amount" to "0", "startDate" to f.time,
                    "expireDate" to f.time + 30 * 86400_000L, "coinSymbol" to f.coin)
            }
        }
        op("getDepositTransfer") { c ->
            val ex = c.ex; val u = c.user()
            val coin = ex.coin(c.p("coinSymbol", "symbol")).name
            ex.transfer(u, "exchange", "deposit", coin, dec(c.p("amount"), "Amount"), "deposit_transfer", "Transfer to deposit account")
            mapOf("exchangeBalance" to u.bal("exchange", coin).normal.plain(), "depositBalance" to u.bal("deposit", coin).normal.plain())
        }

        // ---------------- spot orders ----------------
        op("createOrder", "placeOrder") { c ->
            val ex = c.ex; val u = c.user()
            val m = ex.market(c.p("symbol"))
            val type = c.p("type").toIntOrNull() ?: 1
            val o = ex.placeOrder(u, m, c.p("side").uppercase(Locale.ROOT), type, if (type == 1) dec(c.p("price"), "Price") else BigDecimal.ZERO, dec(c.p("volume"), "Amount"))
            mapOf("order_id" to o.id, "id" to o.id)
        }
        op("getNewEntrust") { c -> entrust(c, c.p("symbol"), true) }
        op("getHistoryEntrust") { c -> entrust(c, c.p("symbol"), false) }
        op("cancelOrder") { c -> c.ex.cancelOrder(c.user(), c.p("orderId", "order_id").toLongOrNull() ?: fail(Codes.PARAM, "No order id")); null }
        op("getEntrustOrderDetail") { c ->
            val u = c.user()
            val o = c.ex.orders[c.p("orderId", "order_id").toLongOrNull() ?: -1]?.takeIf { it.uid == u.uid } ?: fail(Codes.NOT_FOUND, "No such order")
            val m = o.market
            val maxId = c.p("maxId").toLongOrNull() ?: 0L
            val count = c.p("count", "pageSize").toIntOrNull() ?: 20
            val fills = o.fills.sortedByDescending { it.tradeId }.filter { maxId <= 0 || it.tradeId < maxId }.take(count)
            linkedMapOf(
                "order_info" to linkedMapOf("id" to o.id, "created_at" to o.time, "status" to o.status, "status_text" to statusTextSpot(o.status), "side" to o.side,
                    "side_msg" to (if (o.side == "BUY") "Buy" else "Sell"), "type" to o.type, "symbol" to m.symbol,
                    "price" to amountTitle("Price", o.price.plain()), "volume" to amountTitle("Amount", o.volume.plain()),
                    "deal_volume" to amountTitle("Filled", o.dealVolume.plain()), "age_price" to amountTitle("Average", o.avgPrice.plain()),
                    "total_price" to amountTitle("Total", o.dealMoney.scaled(m.pricePrecision))),
                "trade_list" to fills.map { f ->
                    linkedMapOf("id" to f.tradeId, "created_at" to f.time, "price" to amountTitle("Price", f.price.plain()),
                        "volume" to amountTitle("Amount", f.volume.plain()), "deal_fee" to amountTitle("Fee", f.fee.plain()),
                        "fee_coin" to f.feeCoin, "status" to o.status)
                },
                "count" to o.fills.size,
            )
        }

        op("getOrderDetail") { c ->
            val u = c.user()
            val o = c.ex.orders[c.p("orderId", "order_id").toLongOrNull() ?: -1]?.takeIf { it.uid == u.uid } ?: fail(Codes.NOT_FOUND, "No such order")
            mapOf("tradeList" to o.fills.sortedByDescending { it.tradeId }.map { f ->
                linkedMapOf("ctime" to Exchange.dateTime(f.time), "price" to f.price.plain(), "volume" to f.volume.plain(),
                    "dealPrice" to (f.price * f.volume).plain(), "fee" to f.fee.plain())
            })
        }

        // ---------------- home ----------------
        op("homepageData") { c ->
            val ex = c.ex
            linkedMapOf(
                "risingListIsOpen" to "1", "fallingListIsOpen" to "1", "dealListIsOpen" to "1",
                "noticeInfoList" to ex.notices.sortedByDescending { it.time }.map { mapOf("id" to it.id, "title" to it.title, "httpUrl" to "${c.baseUrl}h5/noticeDetail?id=${it.id}") },
                "cmsAppAdvertList" to listOf(
                    linkedMapOf("id" to 1, "imageUrl" to c.img("banner1.png"), "httpUrl" to "", "nativeUrl" to "coinmap_market", "title" to "Markets", "sort" to 1, "lang" to "en_US"),
                    linkedMapOf("id" to 2, "imageUrl" to c.img("banner2.png"), "httpUrl" to "", "nativeUrl" to "otc_buy", "title" to "Buy with CNY", "sort" to 2, "lang" to "en_US")),
                "cmsAppDataList" to listOf("coin_account" to "Assets", "otc_buy" to "Buy", "order_record" to "Orders", "safe_set" to "Security")
                    .mapIndexed { i, (route, title) -> linkedMapOf("imageUrl" to c.img("$route.png"), "title" to title, "subhead" to "", "httpUrl" to "", "nativeUrl" to route, "sort" to i + 1) },
            )
        }
        op("headerSymbol4NewHome") { c -> c.ex.markets.values.filter { it.quote == "USDT" }.take(3).map { homeTrade(c.ex, it) } }
        op("getTradeList4NewHome") { c ->
            val ex = c.ex
            val rows = ex.markets.values.map { it to ex.ticker(it) }
            when (c.p("type")) {
                "rasing", "rising" -> rows.sortedByDescending { it.second.rose }
                "falling" -> rows.sortedBy { it.second.rose }
                "deal" -> rows.sortedByDescending { it.second.amount * ex.rate(it.first.quote, "USDT") }
                else -> fail(Codes.PARAM, "Unknown list type")
            }.map { homeTrade(ex, it.first) }
        }
        op("getHomePageData") { c ->
            val ex = c.ex
            val n = ex.notices.maxByOrNull { it.time }
            linkedMapOf("imgPath" to "${c.baseUrl}img",
                "cmsAdvertList" to listOf(mapOf("imageUrl" to "banner1.png", "httpUrl" to "", "title" to "Markets")),
                "noticeInfo" to mapOf("title" to (n?.title ?: ""), "httpUrl" to "${c.baseUrl}h5/noticeDetail?id=${n?.id ?: 0}"),
                "newsList" to ex.notices.map { mapOf("indexImgUrl" to c.img("news.png"), "title" to it.title, "author" to "Stand-in", "httpUrl" to "${c.baseUrl}h5/noticeDetail?id=${it.id}") },
                "symbolList" to ex.markets.values.take(3).map { mapOf("name" to it.name, "key" to it.symbol) })
        }

        // ---------------- OTC ----------------
        op("mainSearch") { c ->
            val ex = c.ex
            val side = c.p("side").uppercase(Locale.ROOT)
            val advertSide = if (side == "SELL") "BUY" else "SELL"
            val coin = c.p("symbol").uppercase(Locale.ROOT)
            val payCoin = c.p("payCoin"); val payment = c.p("payment"); val block = c.p("isBlockTrade")
            val region = c.p("numberCode").removePrefix("+") // the advertiser's country code (the filter's region)
            val pageSize = c.p("pageSize").toIntOrNull() ?: 20
            val page = (c.p("page").toIntOrNull() ?: 1).coerceAtLeast(1)
            val all = ex.adverts.values.filter {
                it.status == 1 && it.side == advertSide && (coin.isEmpty() || it.coin == coin) && (payCoin.isEmpty() || it.payCoin == payCoin) &&
                    (payment.isEmpty() || payment in it.payments) && (block.isEmpty() || it.isBlockTrade == block) && it.volumeBalance.signum() > 0 &&
                    (region.isEmpty() || ex.user(it.uid).country.removePrefix("+") == region)
            }.sortedWith(if (advertSide == "SELL") compareBy { it.price } else compareByDescending { it.price })
            linkedMapOf("count" to all.size, "advertList" to all.drop((page - 1) * pageSize).take(pageSize).map { ad ->
                val owner = ex.user(ad.uid)
                linkedMapOf("advertId" to ad.id, "userId" to ad.uid, "otcNickName" to owner.nickName, "imageUrl" to "", "side" to side,
                    "sideText" to (if (side == "BUY") "Buy" else "Sell"), "price" to ad.price, "payCoin" to ad.payCoin, "coin" to ad.coin, "volume" to ad.volume,
                    "volumeBalance" to ad.volumeBalance, "minTrade" to ad.minTrade, "maxTrade" to ad.maxTrade, "isBlockTrade" to ad.isBlockTrade,
                    "creditGrade" to 1.0, "completeOrders" to otcStats(ex, ad.uid)["completeOrders"]!!, "loginStatus" to 1, "payments" to advertPayments(ad, c))
            })
        }
        op("getADDetail4OTC") { c ->
            val ex = c.ex; val u = c.user()
            val ad = ex.adverts[c.p("advertId").toIntOrNull() ?: -1] ?: fail(Codes.NOT_FOUND, "No such advert")
            val owner = ex.user(ad.uid)
            val userSide = if (ad.side == "BUY") "SELL" else "BUY"
            linkedMapOf("advertId" to ad.id, "side" to userSide, "coin" to ad.coin, "payCoin" to ad.payCoin, "price" to ad.price, "minTrade" to ad.minTrade,
                "maxTrade" to ad.maxTrade, "volumeBalance" to ad.volumeBalance, "currentUserBanlance" to u.bal("otc", ad.coin).normal,
                "otcNickName" to owner.nickName, "imageUrl" to "", "creditGrade" to 1.0, "description" to ad.description, "loginStatus" to 1,
                "limitTime" to (ex.otcLimitMs / 60_000).toInt(), "dealVolume" to ex.otcOrders.values.count { it.advert === ad && it.status == 3 },
                "tip" to "", "status" to ad.status, "status_text" to (if (ad.status == 1) "Open" else "Closed"),
                "completeOrders" to otcStats(ex, ad.uid)["completeOrders"]!!, "turnover" to ex.otcOrders.values.filter { it.advert === ad && it.status == 3 }.fold(BigDecimal.ZERO) { a, o -> a + o.volume },
                "payments" to advertPayments(ad, c), "userId" to ad.uid)
        }
        op("addPayment4OTC") { c ->
            val u = c.user()
            val key = c.p("payment")
            if (key !in listOf("otc.payment.domestic.bank.transfer", "otc.payment.alipay", "otc.payment.wxpay")) fail(Codes.PARAM, "Unknown payment method")
            val name = c.p("userName").trim(); val account = c.p("account").trim()
            if (name.isEmpty() || account.isEmpty()) fail(Codes.PARAM, "Enter the name and the account")
            if (key == "otc.payment.domestic.bank.transfer" && c.p("bankName").isBlank()) fail(Codes.PARAM, "Enter the bank")
            if (u.payments.any { it.payment == key && it.account == account }) fail(Codes.EXISTS, "The account is already added")
            val pm = PaymentMethod(c.ex.newId().toInt(), key, name, account, c.p("bankName").trim(), c.p("bankOfDeposit").trim())
            u.payments += pm
            mapOf("id" to pm.id)
        }
        op("getBlackList4OTC") { c -> c.user().blacklist.map { uid -> c.ex.user(uid).let { mapOf("uid" to it.uid, "otcNickName" to it.nickName, "imageUrl" to "") } } }
        op("getUserPayment4OTC") { c -> c.user().payments.filter { it.isOpen == 1 }.map { paymentBean(it, c) } }
        op("sellOrderEnd4OTC", "buyOrderEnd4OTC") { c ->
            val ex = c.ex; val u = c.user()
            val ad = ex.adverts[c.p("advertId").toIntOrNull() ?: -1] ?: fail(Codes.NOT_FOUND, "No such advert")
            if (u.capitalPwd.isEmpty()) fail(Codes.STATE, "Set a funds password first")
            if (ad.side == "BUY" && u.capitalPwd != c.p("capitalPword", "capitalPwd")) fail(Codes.PASSWORD, "Wrong funds password")
            val price = dec(c.p("price"), "Price")
            if (price.compareTo(ad.price) != 0) fail(Codes.STATE, "The price has changed, reload the advert")
            val (volume, total) = if (c.p("type") == "price") {
                val t = dec(c.p("totalPrice"), "Total"); t.divide(ad.price, 8, RoundingMode.DOWN).stripTrailingZeros() to t
            } else {
                val v = dec(c.p("volume"), "Amount"); v to (v * ad.price).setScale(2, RoundingMode.DOWN)
            }
            val o = ex.takeAdvert(u, ad, volume, total, c.p("payment").ifEmpty { null })
            mapOf("sequence" to o.sequence)
        }
        op("getOrderDetail4OTC") { c -> val u = c.user(); otcOrderDetail(c, u, c.ex.otcOrder(u, c.p("orderId", "sequence"))) }
        op("confirmPay2Buyer4OTC") { c -> val u = c.user(); c.ex.payOtc(u, c.ex.otcOrder(u, c.p("orderId", "sequence"))); null }
        op("cancelOrder4OTC") { c ->
            val u = c.user(); val o = c.ex.otcOrder(u, c.p("orderId", "sequence"))
            if (o.buyer != u.uid) fail(Codes.STATE, "Only the buyer cancels the order")
            if (o.status != 1) fail(Codes.STATE, "The order can't be cancelled now")
            c.ex.closeOtc(o, 4)
            null
        }
        op("confirmOrder2Seller4OTC") { c ->
            val u = c.user(); val o = c.ex.otcOrder(u, c.p("orderId", "sequence"))
            if (u.capitalPwd.isEmpty() || u.capitalPwd != c.p("assetPwd", "payPwd", "capitalPword").trim()) fail(Codes.PASSWORD, "Wrong funds password")
            c.ex.releaseOtc(u, o)
            null
        }
        op("cancelComplain4OTC") { c ->
            val u = c.user(); val o = c.ex.otcOrder(u, c.p("orderId", "sequence"))
            if (o.status != 5 || o.complainUid != u.uid) fail(Codes.STATE, "There is no complaint of yours on this order")
            o.status = o.statusBeforeComplaint; o.complainUid = 0; o.complainCommand = ""
            null
        }
        op("byStatus4OTC") { c ->
            val ex = c.ex; val u = c.user()
            val wanted = c.p("status").split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
            val list = ex.otcOrders.values.onEach { ex.expire(it) }.filter { (it.buyer == u.uid || it.seller == u.uid) && (wanted.isEmpty() || it.status in wanted) }
                .sortedByDescending { it.ctime }
            linkedMapOf("count" to list.size, "orderList" to list.map { o ->
                val buying = o.buyer == u.uid
                linkedMapOf("sequence" to o.sequence, "side" to (if (buying) "BUY" else "SELL"), "status" to o.status, "statusText" to statusTextOtc(o.status),
                    "type" to "${if (buying) "Buy" else "Sell"} ${o.advert.coin}", "otcNickName" to ex.user(if (buying) o.seller else o.buyer).nickName,
                    "imageUrl" to "", "online" to 1, "createTime" to o.ctime, "totalPrice" to o.totalPrice.plain(), "coinSymbol" to o.advert.coin,
                    "volume" to o.volume.plain(), "price" to o.price.plain(), "paycoin" to o.advert.payCoin)
            })
        }
        op("getUserIdInfo4OTC") { c ->
            val ex = c.ex; val me = c.user()
            val other = ex.user(c.p("userId", "uid").toIntOrNull() ?: -1)
            LinkedHashMap<String, Any>(otcStats(ex, other.uid)).apply {
                put("identity", if (other.uid in me.contacts) 1 else 2); put("otcNickName", other.nickName); put("registerTime", other.ctime)
                put("mobileAuthStatus", if (other.mobile.isNotEmpty()) 1 else 0); put("authLevel", other.authLevel); put("uid", other.uid)
            }
        }
        op("userContacts4OTC") { c ->
            val me = c.user(); val other = c.ex.user(c.p("otherUid", "uid").toIntOrNull() ?: -1)
            if (other.uid == me.uid) fail(Codes.STATE, "You can't follow yourself")
            me.contacts += other.uid; null
        }
        op("userContactsReomve4OTC") { c -> val me = c.user(); me.contacts -= (c.p("otherUid", "uid").toIntOrNull() ?: -1); null }
        op("uploadImg") { c ->
            c.user()
            val raw = c.p("imageBase64", "imageData").substringAfter("base64,")
            val bytes = try { Base64.getMimeDecoder().decode(raw) } catch (e: IllegalArgumentException) { fail(Codes.PARAM, "The image is not base64") }
            if (bytes.isEmpty()) fail(Codes.PARAM, "Empty image")
            val name = "upload_${c.ex.newId()}.png"
            c.ex.images[name] = bytes
            mapOf("base_image_url" to "${c.baseUrl}img/", "filename" to name)
        }
        op("createProblem4OTC") { c ->
            val u = c.user()
            val d = c.p("rqDescribe").trim()
            if (d.isEmpty()) fail(Codes.PARAM, "Describe the problem")
            val cp = Complaint(c.ex.newId().toInt(), u.uid, d, c.p("rqType"), c.p("rqUnreleased"), c.p("rqUnpaid"), c.p("imageDataStr"))
            c.ex.complaints[cp.id] = cp
            mapOf("complainId" to cp.id)
        }
        op("complain2changeOrderState4OTC") { c ->
            val u = c.user(); val o = c.ex.otcOrder(u, c.p("orderId", "sequence"))
            val cp = c.ex.complaints[c.p("complainId").toIntOrNull() ?: -1]?.takeIf { it.uid == u.uid } ?: fail(Codes.NOT_FOUND, "No such complaint")
            if (o.status != 2) fail(Codes.STATE, "Only paid orders can be complained about")
            o.statusBeforeComplaint = o.status; o.status = 5; o.complainId = cp.id; o.complainUid = u.uid; o.complainCommand = cp.describe
            null
        }
        op("accountBalance4OTC") { c ->
            val ex = c.ex; val u = c.user()
            linkedMapOf("totalBalance" to ex.valuation(u, "otc").scaled(8), "totalBalanceSymbol" to "BTC",
                "allCoinMap" to ex.coins.values.filter { it.otcOpen == 1 }.sortedBy { it.sort }.map { k ->
                    val o = u.bal("otc", k.name); val e = u.bal("exchange", k.name)
                    linkedMapOf("coinSymbol" to k.name, "normal" to o.normal.plain(), "lock" to o.lock.plain(), "exNormal" to e.normal.plain(), "exLock" to e.lock.plain(),
                        "total_balance" to o.total.scaled(k.showPrecision), "btcValuation" to (o.total * ex.rate(k.name, "BTC")).scaled(8),
                        "exchangeNormal" to e.normal.toDouble(), "checked" to false)
                })
        }
        op("accountGetCoin4OTC") { c ->
            val u = c.user(); val k = c.ex.coin(c.p("coin", "coinSymbol"))
            mapOf("coinSymbol" to k.name, "otcNormal" to u.bal("otc", k.name).normal.plain(), "exNormal" to u.bal("exchange", k.name).normal.plain())
        }
        op("transher4OTC", "transfer4OTC") { c ->
            val ex = c.ex; val u = c.user()
            fun wallet(id: String) = when (id) { "1" -> "exchange"; "2" -> "otc"; else -> fail(Codes.PARAM, "Unknown account $id") }
            val from = wallet(c.p("fromAccount")); val to = wallet(c.p("toAccount"))
            if (from == to) fail(Codes.PARAM, "Choose two different accounts")
            val k = ex.coin(c.p("coinSymbol", "coin"))
            if (k.otcOpen != 1) fail(Codes.STATE, "${k.name} is not traded OTC")
            ex.transfer(u, from, to, k.name, dec(c.p("amount"), "Amount"), "otc_transfer", if (to == "otc") "Exchange to OTC" else "OTC to exchange")
            null
        }
    }

    fun rates(ex: Exchange): Map<String, Map<String, BigDecimal>> {
        val usdt = ex.coins["USDT"]
        return mapOf("CNY" to ex.coins.keys.associateWith { (ex.rate(it, "USDT") * (usdt?.cny ?: BigDecimal.ONE)).setScale(4, RoundingMode.HALF_UP) },
            "USD" to ex.coins.keys.associateWith { (ex.rate(it, "USDT") * (usdt?.usd ?: BigDecimal.ONE)).setScale(4, RoundingMode.HALF_UP) })
    }

    /** The handler for an HttpClient method name; a getter-named method (`getX`) and its property form (`x`) are one. */
    fun find(name: String): ((Call) -> Any?)? {
        handlers[name]?.let { return it }
        if (name.startsWith("get") && name.length > 3) handlers[name[3].lowercaseChar() + name.substring(4)]?.let { return it }
        return handlers["get" + name.replaceFirstChar { it.uppercaseChar() }]
    }
}
