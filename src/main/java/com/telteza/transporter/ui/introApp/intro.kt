/*
 * A fragment page that inflates fragment_intro. newInstance stores two strings in its arguments,
 * and onCreate reads them back into param1 and param2. The hosting context must implement
 * OnFragmentInteractionListener or onAttach throws. The listener is dropped again on detach.
 * onCreate also sets the app-wide Calligraphy default font.
 */
package com.telteza.transporter.ui.introApp

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telteza.transporter.R
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * newInstance writes under these keys and onCreate reads under them, so both sides must use the
 * same ones.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class intro : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // initDefault replaces a global default, so each page's onCreate sets it again for the
        // whole app, not just this fragment.
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/Arkhip_font.ttf")
            .build()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        // Does nothing while detached, since the listener is null then.
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than at the first callback if the host lacks the interface.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * JvmStatic lets Java code call intro.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            intro().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
