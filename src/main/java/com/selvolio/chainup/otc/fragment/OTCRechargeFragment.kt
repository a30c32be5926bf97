/*
 * Fetches the deposit address for the chosen coin and lets the user pick another coin. coinName
 * starts as the param1 argument. The address is requested on each resume while the user is logged
 * in, and again after a coin is picked. The reply goes to a ChargeAddressObserver built around
 * this fragment.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OTCRechargeFragment : Fragment() {
    private var param1: String? = null
    private var param2: Int? = null
    var coinName = ""
    var rechargeAddress = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            // newInstance always writes param1; without it the non-null assertion throws.
            coinName = param1!!
            param2 = it.getInt("param2")
        }
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            getChargeAddress()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otcrecharge, container, false)
    }

    private fun getChargeAddress() {
        HttpClient.getInstance()
                .getChargeAddress(
                        coinName
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChargeAddressObserver(this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 2018 changes the coin; a cancelled pick keeps
        // the current one.
        if (requestCode == 2018 && resultCode == Activity.RESULT_OK){
            coinName = data?.getStringExtra("selected_coin") ?: ""
            // Choosing the all-coins entry, or getting no selected_coin extra, leaves coinName
            // empty, and the address is then requested with "".
            if (coinName == getString(R.string.select_all_coin)){coinName = ""}
            getChargeAddress()
        }

    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCRechargeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
                OTCRechargeFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putInt("param2", param2)
                    }
                }
    }
}
