package com.telteza.transporter.ui.map.promoCode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.PromoResonse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_promo_code.*

/**
 * A simple [Fragment] subclass.
 * Use the [promoCode.newInstance] factory method to
 * create an instance of this fragment.
 */
class promoCode : BaseFragment(), PromoCodeDelegate {

    private var broadcaster: LocalBroadcastManager? = null

    private var listener: OnFragmentInteractionListenerPromoCode? = null
    var mPromoPresenter :PromoCodePresenter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
        // Needs the hosting activity, so the fragment must already be attached.
        this.broadcaster = LocalBroadcastManager.getInstance(this.activity!!)
        mPromoPresenter= PromoCodePresenter(mContext!!, common, mServerManager, prefsDao)
        // The presenter reports results back to this fragment through PromoCodeDelegate.
        mPromoPresenter!!.delegate=this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promo_code, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnFragmentInteractionListenerPromoCode. Attaching to any other
        // context throws.
        if (context is OnFragmentInteractionListenerPromoCode) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListenerPromoCode {
        fun onPromoCodeAccepted(promoResonse: PromoResonse)
        fun onPromoCodeRejected(msg:String)
        fun onPromoCodeCanceled()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment promoCode.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            promoCode().apply {
            }
    }

    override fun setUp() {
        loader2.alpha=0f
    }

    override fun listeners() {
        checkBtn.setOnClickListener {
            // An empty code is rejected here without a server call.
            if (codeTxt.text==null||codeTxt.text!!.isEmpty()){
                Alert.getInstance().showMessageError(context!! as Activity, translate(R.string.checkproomoempty))
                return@setOnClickListener
            }
            // The button is hidden and the loader shown while the request runs.
            // didGetPromoCodeFail shows the button again.
            checkBtn!!.visibility=View.INVISIBLE
            loader2!!.visibility=View.VISIBLE
            loader2!!.alpha=1f
            val params: MutableMap<String, Any> = LinkedHashMap()
            // The code is sent as typed, without trimming.
            params["promocode"] = codeTxt.text.toString()

            mPromoPresenter!!.checkPromoCode(params)
        }
        cancel.setOnClickListener {
            // Broadcasts use the action "promoCode". The "code" extra is "0" for cancel, "1" for
            // failure and "3" for success.
            var intent = Intent("promoCode");
            intent.putExtra("code", "0");
            broadcaster!!.sendBroadcast(intent);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun didGetPromoCodeSuccess(promoResonse: PromoResonse) {
        try {
            // The form may be gone (the screen was left while the check ran): then only the
            // broadcast and the listener are told.
            if (view != null) {
                // promoType "1" shows off as a percentage. Any other type shows it as a JD amount.
                if (promoResonse.promoType.equals("1")) {
                    Alert.getInstance()
                        .showMessageCorrect(context!! as Activity, "Congratulations, you get " + promoResonse.off+"% discount")
                } else {
                    Alert.getInstance()
                        .showMessageCorrect(context!! as Activity, "Congratulations, you get " + promoResonse.off+"JD discount")
                }
                loader2!!.visibility=View.GONE
                loader2!!.alpha=0f
            }

            // With code "3", receivers also get promo_id and the discount value.
            var intent = Intent("promoCode");
            intent.putExtra("code", "3");
            intent.putExtra("promo_id", promoResonse.id)
            intent.putExtra("discount", promoResonse.off)

            broadcaster!!.sendBroadcast(intent);

            if (listener!=null)
            listener!!.onPromoCodeAccepted(promoResonse)

        }catch (e:Exception){}


    }

    override fun didGetPromoCodeFail(msg: String) {
        // The listener is told before the alert is shown and before the failure broadcast.
        if (listener!=null)
        listener!!.onPromoCodeRejected(msg)

        // The form may be gone (the screen was left while the check ran): then only the
        // broadcast goes out.
        if (view != null) {
            Alert.getInstance().showMessage(context!! as Activity, (msg))
            loader2!!.visibility=View.GONE
            checkBtn!!.visibility=View.VISIBLE
            loader2!!.alpha=0f
        }

        // The failure broadcast also carries the message under "message".
        var intent = Intent("promoCode");
        intent.putExtra("code", "1");
        intent.putExtra("message", msg)
        broadcaster!!.sendBroadcast(intent);

    }
}
