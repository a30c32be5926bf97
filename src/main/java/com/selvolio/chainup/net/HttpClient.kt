/*
 * Turns each API call into a lazy RxJava Observable of HttpResult. post drops the null form
 * fields, defers the request until subscription, and parses the JSON reply with Gson into the
 * typed envelope. The Retrofit service, its OkHttp client and the token live in the single
 * HttpClient instance. LoginManager.setToken pushes a token here, and the interceptor falls back
 * to LoginManager's stored token when this one is empty. Nothing here picks threads, so callers
 * choose their schedulers, as RateManager does.
 */
package com.selvolio.chainup.net

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.bean.*
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.OrderDetailBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.otc.bean.Gt3testBean
import com.selvolio.chainup.otc.bean.OTCADDetailBean
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The exchange server's API. Every method is one `POST {ApiConstants.BASE_URL}api/<name>` whose
 * form fields are named exactly as the method's parameters (null values left out); <name> is the
 * method's name, and for a member read as a property (`.assets`, `.userInfo`, ...) the name of its
 * getter (getAssets, getUserInfo, ...). The login token goes in the header `token` when there is one.
 * The Retrofit service is built again whenever ApiConstants.BASE_URL has changed since it was built.
 */
class HttpClient private constructor() {

    companion object {
        /**
         * Created when the companion is initialized; the instance field, for Java, and
         * getInstance() give the same object.
         */
        @JvmField
        val instance = HttpClient()

        @JvmStatic
        fun getInstance(): HttpClient = instance
    }

    private interface ApiService {
        /**
         * One generic endpoint: the method name fills the path and the fields become the form
         * body. The reply stays a raw JsonElement so post can adjust it before giving it a type.
         */
        @FormUrlEncoded
        @POST("api/{method}")
        fun post(@Path("method") method: String, @FieldMap fields: Map<String, String>): Observable<JsonElement>
    }

    /**
     * Used both by the Retrofit converter and by post's second parse into HttpResult.
     */
    private val gson = Gson()
    private var service: ApiService? = null
    /**
     * The base URL service was built with; a mismatch with ApiConstants.BASE_URL makes service()
     * build it again.
     */
    private var serviceUrl: String? = null

    /** Token sent with each request; when unset, the logged-in user's token is sent. */
    var token: String? = null
        /**
         * The setter gets another JVM name so it does not clash with the explicit
         * setToken(String?) below, which Java callers such as LoginManager use.
         */
        @JvmName("putToken") set

    fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Synchronized so two requests subscribed at once can't both build a service and overwrite
     * each other's serviceUrl.
     */
    @Synchronized
    private fun service(): ApiService {
        val baseUrl = ApiConstants.BASE_URL
        // Checked on every call, so a new BASE_URL takes effect for the next subscription, while
        // requests already sent go on through the old client.
        if (service == null || serviceUrl != baseUrl) {
            // The interceptor reads token as each request is sent, not when the client is built,
            // so a later setToken is used without a rebuild.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val sentToken = if (token.isNullOrEmpty()) LoginManager.getInstance().token else token
                val request = chain.request().newBuilder()
                // With no token from either source the header is left out, as it is before login.
                if (!sentToken.isNullOrEmpty()) request.header("token", sentToken)
                chain.proceed(request.build())
            }.build()
            // The Gson converter produces the JsonElement body, and the RxJava2 adapter turns the
            // call into an Observable.
            service = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService::class.java)
            serviceUrl = baseUrl
        }
        // Non-null here, as it either already existed or was just assigned.
        return service!!
    }

    /**
     * Inline and reified so the TypeToken keeps the real T, for example HttpResult<UserInfoData>.
     * Without that, Gson would not know the type of data.
     */
    private inline fun <reified T> post(method: String, vararg fields: Pair<String, Any?>): Observable<HttpResult<T>> {
        val type = object : TypeToken<HttpResult<T>>() {}.type
        // A null value drops its field. Every other value is sent as its toString(), so type = 1
        // goes as "1". When a name repeats, associate keeps the last value.
        val form = fields.filter { it.second != null }.associate { it.first to it.second.toString() }
        // defer calls service() only on subscription, so BASE_URL and the client are read then,
        // not when the Observable is created.
        return Observable.defer { service().post(method, form) }
            .map {
                // "data": null is left out, as a JsonObject field can't take a JSON null
                if (it.isJsonObject && it.asJsonObject.get("data")?.isJsonNull == true) it.asJsonObject.remove("data")
                // Only parses; a reply with a code other than "0" still arrives as a normal
                // emission carrying that HttpResult.
                gson.fromJson<HttpResult<T>>(it, type)
            }
    }

    // ---- public configuration and app level

    fun getPublicInfo() = post<PublicInfoBean>("getPublicInfo")

    /**
     * No form fields; data is typed as OTCInitInfoBean.
     */
    fun otcPublicInfo() = post<OTCInitInfoBean>("otcPublicInfo")

    fun getAppVersion() = post<AppUpdateBean>("getAppVersion")

    /**
     * data stays an untyped JsonObject, for the caller to read by key.
     */
    fun getCommonKV() = post<JsonObject>("getCommonKV")

    /**
     * A getter, so each read builds a new Observable; nothing is sent until it is subscribed. The
     * endpoint is the getter's Java name, getUserAgreement.
     */
    val userAgreement get() = post<JsonObject>("getUserAgreement")

    val servicePhone get() = post<JsonObject>("getServicePhone")

    /**
     * Posts to getGt3test with no fields; data is typed as Gt3testBean.
     */
    val gt3test get() = post<Gt3testBean>("getGt3test")

    /** data: {"<FIAT>": {"<COIN>": <price of one coin in that fiat>, ...}, ...} (used by RateManager) */
    fun getRates() = post<JsonObject>("getRates")

    // ---- login, registration, password recovery, verification codes

    fun login(account: String, password: String, geetest_challenge: String?, geetest_validate: String?, geetest_seccode: String?) =
        post<JsonObject>("login", "account" to account, "password" to password, "geetest_challenge" to geetest_challenge,
            "geetest_validate" to geetest_validate, "geetest_seccode" to geetest_seccode)

    /**
     * Carries only authCode and type; which session it belongs to travels in the token header.
     */
    fun confirmLogin(authCode: String, type: String) = post<Any>("confirmLogin", "authCode" to authCode, "type" to type)

    /**
     * The geetest values default to "" rather than null, so those three fields are sent empty when
     * not given; passing null leaves them out.
     */
    fun sendMobileVerifyCode(country: String, mobile: String, otype: Int, geetest_challenge: String? = "",
                             geetest_validate: String? = "", geetest_seccode: String? = "") =
        post<Any>("sendMobileVerifyCode", "country" to country, "mobile" to mobile, "otype" to otype,
            "geetest_challenge" to geetest_challenge, "geetest_validate" to geetest_validate, "geetest_seccode" to geetest_seccode)

    /**
     * As with the mobile code, each of the three defaulted geetest fields is sent empty unless
     * passed, or left out if passed as null.
     */
    fun sendEmailVerifyCode(email: String, otype: Int, geetest_challenge: String? = "", geetest_validate: String? = "",
                            geetest_seccode: String? = "") =
        post<Any>("sendEmailVerifyCode", "email" to email, "otype" to otype, "geetest_challenge" to geetest_challenge,
            "geetest_validate" to geetest_validate, "geetest_seccode" to geetest_seccode)

    /**
     * Here the defaults are null, so a phone registration passing country and mobile sends no
     * email field at all.
     */
    fun reg4Step1(country: String? = null, mobile: String? = null, email: String? = null, verificationType: Int,
                  geetest_challenge: String? = null, geetest_validate: String? = null, geetest_seccode: String? = null) =
        post<Any>("reg4Step1", "country" to country, "mobile" to mobile, "email" to email, "verificationType" to verificationType,
            "geetest_challenge" to geetest_challenge, "geetest_validate" to geetest_validate, "geetest_seccode" to geetest_seccode)

    /**
     * This token is a form field, separate from the token header; null leaves the field out.
     */
    fun sendMobileCode(country: String?, mobile: String?, type: Int, token: String? = null) =
        post<Any>("sendMobileCode", "country" to country, "mobile" to mobile, "type" to type, "token" to token)

    fun sendEmailCode(email: String?, type: Int, token: String? = null) =
        post<Any>("sendEmailCode", "email" to email, "type" to type, "token" to token)

    /**
     * data is typed as RegStep2Bean; the other registration steps take Any.
     */
    fun reg4Step2(registerCode: String, numberCode: String) =
        post<RegStep2Bean>("reg4Step2", "registerCode" to registerCode, "numberCode" to numberCode)

    fun reg4Step3(registerCode: String, loginPwd: String, loginPwdAgain: String, invitedCode: String?) =
        post<Any>("reg4Step3", "registerCode" to registerCode, "loginPwd" to loginPwd, "loginPwdAgain" to loginPwdAgain,
            "invitedCode" to invitedCode)

    /**
     * The geetest parameters have no defaults, so every caller passes them, null to leave them
     * out.
     */
    fun findPwdStep1(account: String, verificationType: Int, geetest_challenge: String?, geetest_validate: String?,
                     geetest_seccode: String?) =
        post<JsonObject>("findPwdStep1", "account" to account, "verificationType" to verificationType,
            "geetest_challenge" to geetest_challenge, "geetest_validate" to geetest_validate, "geetest_seccode" to geetest_seccode)

    /**
     * token travels as a form field here, next to the header the interceptor may also add.
     */
    fun findPwdStep2(token: String, code: String) = post<JsonObject>("findPwdStep2", "token" to token, "code" to code)

    fun findPwdStep3(token: String, idcard: String, googleCode: String) =
        post<JsonObject>("findPwdStep3", "token" to token, "idcard" to idcard, "googleCode" to googleCode)

    /**
     * The new password is sent in the form as given.
     */
    fun findPwdStep4(token: String, loginPwd: String) = post<Any>("findPwdStep4", "token" to token, "loginPwd" to loginPwd)

    /**
     * Every parameter is nullable, so only the values passed are sent.
     */
    fun resetPwdStep2ByEmail(email: String?, code: String?, idcard: String?, googleCode: String?, token: String?) =
        post<JsonObject>("resetPwdStep2ByEmail", "email" to email, "code" to code, "idcard" to idcard,
            "googleCode" to googleCode, "token" to token)

    /**
     * data is typed as a String.
     */
    fun resetPwdStep3(newPwd: String, token: String?) = post<String>("resetPwdStep3", "newPwd" to newPwd, "token" to token)

    fun changeLoginPwd(smsAuthCode: String, oldPwd: String, newPwd: String, googleCode: String) =
        post<Any>("changeLoginPwd", "smsAuthCode" to smsAuthCode, "oldPwd" to oldPwd, "newPwd" to newPwd,
            "googleCode" to googleCode)

    // ---- user profile and security settings

    fun getUserInfo() = post<UserInfoData>("getUserInfo")

    /**
     * The getter is renamed so it does not clash on the JVM with getUserInfo(); both post to
     * getUserInfo.
     */
    @get:JvmName("userInfoProperty")
    val userInfo get() = getUserInfo()

    fun bindEmail(email: String, emailCode: String, smsCode: String, googleCode: String) =
        post<Any>("bindEmail", "email" to email, "emailCode" to emailCode, "smsCode" to smsCode, "googleCode" to googleCode)

    fun bindMobile(country: String, mobile: String, smsCode: String, googleCode: String) =
        post<Any>("bindMobile", "country" to country, "mobile" to mobile, "smsCode" to smsCode, "googleCode" to googleCode)

    fun changeMobile(newSmsCode: String, oldSmsCode: String, country: String, newMobile: String, googleCode: String) =
        post<Any>("changeMobile", "newSmsCode" to newSmsCode, "oldSmsCode" to oldSmsCode, "country" to country,
            "newMobile" to newMobile, "googleCode" to googleCode)

    fun changeEmail(oldEmailCode: String, newEmail: String, newEmailCode: String, smsCode: String, googleCode: String) =
        post<Any>("changeEmail", "oldEmailCode" to oldEmailCode, "newEmail" to newEmail, "newEmailCode" to newEmailCode,
            "smsCode" to smsCode, "googleCode" to googleCode)

    fun unbindGoogleVerify(smsCode: String, googleCode: String) =
        post<Any>("unbindGoogleVerify", "smsCode" to smsCode, "googleCode" to googleCode)

    fun unbindMobileVerify(smsCode: String, googleCode: String) =
        post<Any>("unbindMobileVerify", "smsCode" to smsCode, "googleCode" to googleCode)

    /**
     * data is typed as a String.
     */
    fun editNickname(nickname: String) = post<String>("editNickname", "nickname" to nickname)

    /** Identity verification: credential type (1 passport, 2 ID card) and the two photos as Base64. */
    fun authVerify(certificateType: Int, firstPhoto: String, secondPhoto: String) =
        post<Any>("authVerify", "certificateType" to certificateType, "firstPhoto" to firstPhoto, "secondPhoto" to secondPhoto)

    /**
     * data is parsed straight into a list; a null data gives null, not an empty list.
     */
    fun messageList() = post<ArrayList<com.selvolio.chainup.bean.Message.MessageBean.Detail>>("messageList")

    fun capitalPassword4OTC(capitalPwd: String, smsAuthCode: String, googleCode: String) =
        post<Any>("capitalPassword4OTC", "capitalPwd" to capitalPwd, "smsAuthCode" to smsAuthCode, "googleCode" to googleCode)

    /**
     * Only the server request; the stored token stays until LoginManager clears it.
     */
    fun logout() = post<Any>("logout")

    // ---- spot account, deposit / withdraw, cash flow

    fun accountBalance() = post<AccountInfo>("accountBalance")

    fun getAssets() = post<AssetsData>("getAssets")

    /**
     * Renamed like userInfoProperty so it does not clash with getAssets(); both post to getAssets.
     */
    @get:JvmName("assetsProperty")
    val assets get() = getAssets()

    /**
     * The endpoint is the getter's name, getDepositWithDrawCoin.
     */
    val depositWithDrawCoin get() = post<RechargeWithoutCoinData>("getDepositWithDrawCoin")

    /** data: {"address": String, "coinSymbol": String} */
    fun getChargeAddress(coinName: String) = post<JsonObject>("getChargeAddress", "coinName" to coinName)

    /**
     * smsCode and googleCode default to "", so they are always sent, empty when not given. Since
     * label follows smsCode, a Kotlin caller that skips smsCode must name label.
     */
    fun addWithdrawAddress(symbol: String, address: String, smsCode: String = "", label: String, googleCode: String = "") =
        post<Any>("addWithdrawAddress", "symbol" to symbol, "address" to address, "smsCode" to smsCode, "label" to label,
            "googleCode" to googleCode)

    /**
     * Amounts and fee are strings sent as given, so no rounding happens here.
     */
    fun doWithdraw(addressId: String, fee: String, smsCode: String, googleCode: String, amount: String, symbol: String) =
        post<String>("doWithdraw", "addressId" to addressId, "fee" to fee, "smsCode" to smsCode, "googleCode" to googleCode,
            "amount" to amount, "symbol" to symbol)

    fun deleteWithdrawAddress(id: String) = post<Any>("deleteWithdrawAddress", "id" to id)

    /**
     * Each of these cash-flow lists takes the coin and is typed as CashFlowBean.
     */
    fun rechargeList(coin: String) = post<CashFlowBean>("rechargeList", "coin" to coin)

    fun withdrawList(coin: String) = post<CashFlowBean>("withdrawList", "coin" to coin)

    fun otherTransList(coin: String) = post<CashFlowBean>("otherTransList", "coin" to coin)

    fun getTransferRecord4OTC(coin: String) = post<CashFlowBean>("getTransferRecord4OTC", "coin" to coin)

    /**
     * The times are strings sent as given.
     */
    fun otherTransList4V2(symbol: String, transactionScene: String, startTime: String, endTime: String) =
        post<CashFlowBean>("otherTransList4V2", "symbol" to symbol, "transactionScene" to transactionScene,
            "startTime" to startTime, "endTime" to endTime)

    /**
     * A getter, like the others, posting to getOtherTransferScene.
     */
    val otherTransferScene get() = post<CashFlowTypeBean>("getOtherTransferScene")

    fun getAccount4Deposit() = post<DepositAssetBean>("getAccount4Deposit")

    fun getDepositTransfer(amount: String, coinSymbol: String) =
        post<DepositTransherBean>("getDepositTransfer", "amount" to amount, "coinSymbol" to coinSymbol)

    /**
     * data is a list of DepositDetailBean.DepositBean.
     */
    fun getDepositDetail(coinSymbol: String) =
        post<ArrayList<DepositDetailBean.DepositBean>>("getDepositDetail", "coinSymbol" to coinSymbol)

    // ---- spot orders

    fun getNewEntrust(symbol: String) = post<EntrustBean>("getNewEntrust", "symbol" to symbol)

    fun getHistoryEntrust(symbol: String) = post<EntrustBean>("getHistoryEntrust", "symbol" to symbol)

    /**
     * Both the order id and its pair are sent.
     */
    fun cancelOrder(orderId: String, symbol: String) = post<Any>("cancelOrder", "orderId" to orderId, "symbol" to symbol)

    /** side "BUY" / "SELL"; type 1 = limit (price), 2 = market (price null); volume in the base coin */
    fun createOrder(side: String, type: Int, volume: String, price: String?, symbol: String) =
        post<JsonObject>("createOrder", "side" to side, "type" to type, "volume" to volume, "price" to price, "symbol" to symbol)

    fun getOrderDetail(orderId: String, symbol: String) =
        post<OrderDetailBean>("getOrderDetail", "orderId" to orderId, "symbol" to symbol)

    /**
     * maxId is Any?: null leaves it out of the form, and any other value is sent as its
     * toString().
     */
    fun getEntrustOrderDetail(orderId: Int, maxId: Any?, count: Int, symbol: String) =
        post<EntrustDetailData>("getEntrustOrderDetail", "orderId" to orderId, "maxId" to maxId, "count" to count,
            "symbol" to symbol)

    // ---- home and market lists

    val homepageData get() = post<HomepageIndexBean>("getHomepageData")

    /**
     * Posts to getHeaderSymbol4NewHome; data is a list of HomepageTradeBean.
     */
    val headerSymbol4NewHome get() = post<ArrayList<HomepageTradeBean>>("getHeaderSymbol4NewHome")

    fun getTradeList4NewHome(type: String) = post<ArrayList<HomepageTradeBean>>("getTradeList4NewHome", "type" to type)

    /**
     * Not the same endpoint as homepageData: the two names differ in the case of "Page", and their
     * replies have different types.
     */
    fun getHomePageData() = post<HomePageData>("getHomePageData")

    // ---- OTC

    fun mainSearch(side: String, symbol: String, isBlockTrade: String, payCoin: String, payment: String, sort: String,
                   numberCode: String, pageSize: Int, page: Int) =
        post<OTCCommdityBean>("mainSearch", "side" to side, "symbol" to symbol, "isBlockTrade" to isBlockTrade,
            "payCoin" to payCoin, "payment" to payment, "sort" to sort, "numberCode" to numberCode,
            "pageSize" to pageSize, "page" to page)

    /**
     * advertId selects the advert; data is typed as OTCADDetailBean.
     */
    fun getADDetail4OTC(advertId: String) = post<OTCADDetailBean>("getADDetail4OTC", "advertId" to advertId)

    /**
     * data is a list of PaymentBean.
     */
    fun getUserPayment4OTC(type: String) = post<ArrayList<PaymentBean>>("getUserPayment4OTC", "type" to type)

    /** payment = method key ("otc.payment.alipay", ...); bankName / bankOfDeposit "" unless a bank account */
    fun addPayment4OTC(payment: String, userName: String, account: String, bankName: String, bankOfDeposit: String) =
        post<Any>("addPayment4OTC", "payment" to payment, "userName" to userName, "account" to account,
            "bankName" to bankName, "bankOfDeposit" to bankOfDeposit)

    /**
     * Every amount and the capital password go as form strings, exactly as passed.
     */
    fun sellOrderEnd4OTC(advertId: String, volume: String, price: String, totalPrice: String, payment: String,
                         capitalPword: String, type: String) =
        post<JsonObject>("sellOrderEnd4OTC", "advertId" to advertId, "volume" to volume, "price" to price,
            "totalPrice" to totalPrice, "payment" to payment, "capitalPword" to capitalPword, "type" to type)

    fun getOrderDetail4OTC(orderId: String) = post<OTCOrderDetailBean>("getOrderDetail4OTC", "orderId" to orderId)

    fun confirmPay2Buyer4OTC(orderId: String) = post<Any>("confirmPay2Buyer4OTC", "orderId" to orderId)

    fun cancelOrder4OTC(orderId: String) = post<Any>("cancelOrder4OTC", "orderId" to orderId)

    /**
     * The asset password is sent as a form field.
     */
    fun confirmOrder2Seller4OTC(orderId: String, assetPwd: String) =
        post<Any>("confirmOrder2Seller4OTC", "orderId" to orderId, "assetPwd" to assetPwd)

    fun cancelComplain4OTC(orderId: String) = post<Any>("cancelComplain4OTC", "orderId" to orderId)

    /**
     * status is sent as given; data is typed as OTCOrderBean.
     */
    fun byStatus4OTC(status: String) = post<OTCOrderBean>("byStatus4OTC", "status" to status)

    /**
     * The Int id is sent as its decimal text.
     */
    fun getUserIdInfo4OTC(userId: Int) = post<UserInfo4OTC>("getUserIdInfo4OTC", "userId" to userId)

    fun userContacts4OTC(otherUid: Int) = post<Any>("userContacts4OTC", "otherUid" to otherUid)

    /**
     * The endpoint is this method's name, spelling included.
     */
    fun userContactsReomve4OTC(otherUid: Int) = post<Any>("userContactsReomve4OTC", "otherUid" to otherUid)

    /** data: [{"uid": Int, "otcNickName": String}, ...] the users this user has blacklisted */
    fun getBlackList4OTC() = post<JsonArray>("getBlackList4OTC")

    /**
     * The Base64 image goes in a form field, so it is URL-encoded with the rest of the body.
     */
    fun uploadImg(imageBase64: String) = post<JsonObject>("uploadImg", "imageBase64" to imageBase64)

    /**
     * Every field is a required string and is sent even when empty.
     */
    fun createProblem4OTC(rqDescribe: String, rqType: String, rqUnreleased: String, rqUnpaid: String, imageDataStr: String) =
        post<JsonObject>("createProblem4OTC", "rqDescribe" to rqDescribe, "rqType" to rqType, "rqUnreleased" to rqUnreleased,
            "rqUnpaid" to rqUnpaid, "imageDataStr" to imageDataStr)

    fun complain2changeOrderState4OTC(orderId: String, complainId: String) =
        post<Any>("complain2changeOrderState4OTC", "orderId" to orderId, "complainId" to complainId)

    /**
     * Posts to accountBalance4OTC; data is typed as OTCAssetBean.
     */
    fun accountBalance4OTC() = post<OTCAssetBean>("accountBalance4OTC")

    /**
     * data is typed as OTCGetCoinBean for the given coin.
     */
    fun accountGetCoin4OTC(coin: String) = post<OTCGetCoinBean>("accountGetCoin4OTC", "coin" to coin)

    /**
     * The endpoint is this method's name, spelling included, and the amount is sent as given.
     */
    fun transher4OTC(fromAccount: String, toAccount: String, amount: String, coinSymbol: String) =
        post<Any>("transher4OTC", "fromAccount" to fromAccount, "toAccount" to toAccount, "amount" to amount,
            "coinSymbol" to coinSymbol)
}
