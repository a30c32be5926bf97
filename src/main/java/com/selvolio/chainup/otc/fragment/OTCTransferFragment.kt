/*
 * Shows one coin's balances in two accounts and sends a transfer between them, in one of two modes
 * set by the newInstance arguments. In the default mode, accountGetCoin4OTC fetches OTC and
 * exchange balances into bean. The swap icon flips changeSymbol and the row texts, and the
 * transfer button picks from and to codes from isOTC and changeSymbol, then reloads balances on
 * success. In bibao mode the rows show exchange and deposit balances, first from the arguments and
 * then from each transfer reply through changeValue. Listeners are wired in onActivityCreated,
 * once the view exists, and onResume loads data only for a logged-in user.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositTransherBean
import com.selvolio.chainup.bean.OTCGetCoinBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.ClearEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OTCTransferFragment : Fragment() {
    /**
     * Taken from the ISTRANSFER argument. Together with changeSymbol it decides which balance sits
     * in the first row and which way a transfer goes.
     */
    var isOTC: Boolean = true
    /**
     * Flipped only by the swap icon, and never in bibao mode. It starts false on each new
     * instance.
     */
    var changeSymbol: Boolean = false
    var totalBalance: String = ""
    var exchangeNormal: String = ""
    /**
     * Last balance reply, filled by accountGetCoin4OTC and read by the all button. It stays null
     * until the first reply arrives.
     */
    var bean: OTCGetCoinBean? = null

    private var symbol: String = ""
    private var position: Int = 0
    /**
     * Bibao-mode number form of the exchange balance. It is set by initView4Bibao and changeValue
     * and read only by the local amount check.
     */
    var exchangeBalance = 0.0

    /**
     * From ISTRANSFERFORBIBAO. When true, every handler takes its bibao branch first, so isOTC and
     * changeSymbol play no part.
     */
    var bibao = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults above stay in place; newInstance always puts every key.
        arguments?.let {
            symbol = it.getString(ARG_PARAM1)
            isOTC = it.getBoolean(ISTRANSFER)
            bibao = it.getBoolean(ISTRANSFERFORBIBAO)
            totalBalance = it.getString(ARG_TOTALBALANCE)
            exchangeNormal = it.getString(ARG_EXCHANGENORMAL)
            position = it.getInt(ARG_PARAM2)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otctransfer, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, so balances are loaded again every time. A logged-out
        // user gets no data and the rows keep whatever they showed.
        if (LoginManager.getInstance().isLogined()) {
            if (!bibao) {
                accountGetCoin4OTC(symbol)
            }else{
                // Bibao mode makes no fetch here. It redraws from the argument values and sets
                // exchangeBalance from exchangeNormal when that is non-empty.
                initView4Bibao()
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called here rather than in onCreate because the listeners and the swap helpers use
        // view!!, which is only set once onCreateView has returned.
        setSelectOnclick()
        if(bibao){
            changeBibaoAccount()
        }else{
            if(!isOTC){
                // When the fragment opens with isOTC false, the rows are swapped once here.
                // initData later fills only the contents for that mode and leaves these swapped
                // titles alone.
                changeAccount()

            }

        }
    }

    /**
     * Wires the three buttons. Each handler reads the mode flags at click time, so a later change
     * to changeSymbol takes effect without wiring again.
     */
    fun setSelectOnclick() {

        view!!.findViewById<Button>(R.id.fragment_otc_transfer_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the trimmed text is used; an empty or all-space input does nothing and
                // shows no toast.
                var value = view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).text.toString()
                value = value.trim()
                if (TextUtils.isEmpty(value)) {
                    return
                }
                // In bibao mode the amount is checked locally against exchangeBalance before any
                // request. In the other modes, and for text that is no number (such as a lone
                // "."), the server does the check and its message is shown as a toast.
                if(bibao){
                    // Example: with exchangeBalance 10.0, "10" passes because equal is allowed,
                    // while "10.01" shows the toast and sends nothing.
                    if(exchangeBalance<(value.toDoubleOrNull() ?: 0.0)){
                        ToastUtils.showToast("可用余额不足")
                        return
                    }
                    transher4Deposit(value,symbol)

                }else{
                    // The account whose balance initData puts in the first row is the source. When
                    // otcNormal is first the from code is "2", and when exNormal is first it is
                    // "1". Example: isOTC true with changeSymbol false shows otcNormal first and
                    // sends from "2" to "1".
                    if (isOTC) {
                        if (changeSymbol) {
                            transher4OTC("1", "2", value, symbol)
                        } else {
                            transher4OTC("2", "1", value, symbol)

                        }
                    } else {
                        if (changeSymbol) {
                            transher4OTC("2", "1", value, symbol)
                        } else {
                            transher4OTC("1", "2", value, symbol)
                        }
                    }

                }

            }
        })

        view!!.findViewById<ImageView>(R.id.fragment_otc_transfer_change_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Swapping does nothing in bibao mode, where the direction is fixed.
                if(bibao){
                    return
                }
                // The flag is flipped before the texts are swapped, so the next transfer and the
                // all-button fill both follow the new first row.
                changeSymbol = !changeSymbol
                changeAccount()
            }
        })

        view!!.findViewById<Button>(R.id.fragment_otc_transfer_all_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Fills the amount with the first row's balance. In bibao mode that is the
                // exchangeNormal argument string; otherwise it is the matching field of bean, in
                // the same case split as initData.
                if(bibao){
                    view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).setText(exchangeNormal)
                }else{
                    if (isOTC) {
                        if (changeSymbol) {
                            view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).setText(bean?.exNormal)
                        } else {
                            view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).setText(bean?.otcNormal)
                        }
                    } else {
                        if (changeSymbol) {
                            view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).setText(bean?.otcNormal)
                        } else {
                            view!!.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext).setText(bean?.exNormal)
                        }

                    }

                }
            }
        })
    }

    /**
     * Writes the balances for the current mode into both rows and the total line. The guards drop
     * a reply that arrives after the activity is closing, or while the fragment is detached or has
     * no view, since getString and view!! would throw then.
     */
    private fun initData(t: OTCGetCoinBean) {
        if (activity == null || activity?.isFinishing!! || activity?.isDestroyed!!) {
            return
        }
        if (!isAdded) {
            return
        }
        if (view?.findViewById<TextView>(R.id.fragment_otc_transfer_first_content) == null) {
            return
        }
        // Example: isOTC true, changeSymbol false, otcNormal "5" and coinSymbol "BTC" show "5BTC"
        // in the first row and the otc_all_num text followed by "5BTC" as the total.
        if (isOTC) {
            if (changeSymbol) {
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(t.exNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(t.otcNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(getString(R.string.otc_all_num) + t.exNormal + t.coinSymbol)
            } else {
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(t.otcNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(t.exNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(getString(R.string.otc_all_num) + t.otcNormal + t.coinSymbol)

            }
        } else {
            if (changeSymbol) {
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(t.otcNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(t.exNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(getString(R.string.otc_all_num) + t.otcNormal + t.coinSymbol)
            } else {
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(t.exNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(t.otcNormal + t.coinSymbol)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(getString(R.string.otc_all_num) + t.exNormal + t.coinSymbol)

            }

        }


    }

    /**
     * Swaps the title and content texts of the two rows and builds the total line again from the
     * new first content. All four texts are read before any write; otherwise the second row would
     * get the first row's already-replaced text.
     */
    fun changeAccount() {
        var firstTile = view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_title).text
        var firstContent = view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).text
        var secondTitle = view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_title).text
        var secondContent = view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).text
        (context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_title).setText(secondTitle)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(secondContent)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_title).setText(firstTile)
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(firstContent)
                // The first content is read back after it was set, so the total shows the value
                // that was just swapped in.
                view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(getString(R.string.otc_all_num) + view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).text)
            }
        })
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Argument keys: ARG_PARAM1 holds the symbol and ARG_PARAM2 the position.
         */
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        private val ARG_EXCHANGENORMAL = "ARG_EXCHANGENORMAL"

        private val ISTRANSFER = "ISTRANSFER"
        private val ISTRANSFERFORBIBAO = "ISTRANSFERFORBIBAO"
        private val ARG_TOTALBALANCE = "ARG_TOTALBALANCE"



        /**
         * Builds the fragment with all its state in arguments. symbol is the coin used
         * for requests and display. totalBalance and exchangeNormal are only read in bibao mode.
         */
        @JvmStatic
        fun newInstance(symbol: String, position: Int,isOTC:Boolean,isBibao: Boolean,totalBalance:String,exchangeNormal:String ): OTCTransferFragment {
            val fragment = OTCTransferFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, symbol)
            args.putString(ARG_TOTALBALANCE, totalBalance)
            args.putString(ARG_EXCHANGENORMAL, exchangeNormal)
            args.putBoolean(ISTRANSFER, isOTC)
            args.putBoolean(ISTRANSFERFORBIBAO, isBibao)

            args.putInt(ARG_PARAM2, position)
            fragment.arguments = args
            return fragment
        }
    }

    fun accountGetCoin4OTC(coin: String) {
        // Fetches the balances on an IO thread and handles the reply on the main thread. A null
        // body is ignored, which keeps the old bean and the old rows.
        HttpClient.instance.accountGetCoin4OTC(coin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCGetCoinBean>() {
                    override fun onHandleSuccess(t: OTCGetCoinBean?) {
                        if (t != null) {
                            bean = t
                            initData(t)
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // Errors only show the server message; bean and the rows stay as they
                        // were.
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }

    fun transher4OTC(fromAccount: String, toAccount: String, amount: String, coinSymbol: String) {
        // fromAccount and toAccount are the codes chosen by the transfer button. amount is the
        // trimmed input text, sent unchanged.
        HttpClient.instance.transher4OTC(fromAccount, toAccount, amount, coinSymbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    // After a successful transfer the input is cleared and balances are reloaded,
                    // so both rows show server values. Without a view (the user has left) there
                    // is no input to clear.
                    override fun onHandleSuccess(t: Any?) {
                        view?.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext)?.setText("")
                        accountGetCoin4OTC(symbol)
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)

                    }
                })
    }

    /****币宝币库***/

    fun initView4Bibao(){
        // An empty exchangeNormal keeps exchangeBalance as it was, 0.0 on a new instance, so any
        // positive amount then fails the local check.
        if (!TextUtils.isEmpty(exchangeNormal)) {
            exchangeBalance = exchangeNormal.toDouble()
        }
        // Only the swap icon's image changes here; its click returns early in this mode.
        view!!.findViewById<ImageView>(R.id.fragment_otc_transfer_change_account).setImageDrawable( ContextCompat.getDrawable(context!!,R.mipmap.ic_transfer_deposit))
        view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_content).setText(exchangeNormal +symbol)
        view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_content).setText(totalBalance + symbol)
        // Unlike initData, the total line here has no otc_all_num prefix, only the balance and the
        // symbol.
        view!!.findViewById<TextView>(R.id.fragment_otc_transfer_total_normal).setText(exchangeNormal  + symbol)
    }
    fun transher4Deposit(amount: String, coinSymbol: String) {
        // Sends the amount to the deposit transfer call. The reply's exchangeBalance and
        // depositBalance feed changeValue.
        HttpClient.instance.getDepositTransfer(amount, coinSymbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<DepositTransherBean>() {
                    override fun onHandleSuccess(t: DepositTransherBean?) {
                        // The input is cleared on any success, including a null body, which leaves
                        // the shown balances as they were; without a view only the balance is kept.
                        view?.findViewById<ClearEditText>(R.id.fragment_otc_transfer_edittext)?.setText("")
                        if (t == null) {
                            return
                        }
                        changeValue(t)


                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)

                    }
                })
    }
    /**
     * Updates the cached exchangeBalance used by the local check, plus both rows while the view
     * exists, from the transfer reply.
     */
    fun changeValue(bean:DepositTransherBean){
        // The formatted text is parsed back into a double, so exchangeBalance equals the number
        // shown in the first row. Example: if showSNormal gives "8.5", the row reads "8.5" plus
        // the symbol and the check allows amounts up to 8.5.
        exchangeBalance =BigDecimalUtils.showSNormal(bean.exchangeBalance).toDouble()
        view?.findViewById<TextView>(R.id.fragment_otc_transfer_first_content)?.setText(BigDecimalUtils.showSNormal(bean.exchangeBalance)+symbol)
        view?.findViewById<TextView>(R.id.fragment_otc_transfer_second_content)?.setText(BigDecimalUtils.showSNormal(bean.depositBalance)+symbol)

    }

    fun changeBibaoAccount(){
        // Sets the bibao titles once. changeAccount is only reached outside bibao mode, so these
        // titles are never swapped.
        view!!.findViewById<TextView>(R.id.fragment_otc_transfer_first_title).setText(getString(R.string.otc_bibi_account))
        view!!.findViewById<TextView>(R.id.fragment_otc_transfer_second_title).setText(getString(R.string.deposit_bibao_account))
    }
}
