/*
 * Shows a contact screen built from the fixed details in mContactInfo and turns each button into
 * an outgoing intent. onCreate inflates the layout, sets up the toolbar, fills the text views
 * through initData, then calls initListiner to attach click handlers. Most handlers first try an
 * app-specific intent and, when startActivity throws, fall back to a generic web, store or chooser
 * intent. Handlers read mContactInfo when clicked, not when attached. After wiring the handlers,
 * initListiner hides buttons whose field is an empty string.
 */
package com.telteza.transporter.ui.login

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_contact_us.*

import timber.log.Timber

class contact_us : BaseActivity() {


    /**
     * Holder for one set of contact fields, all mutable strings; an empty string means the entry
     * has no value, which the visibility checks at the end of initListiner rely on.
     */
    class aboutusModel(var name : String
                      ,var description : String
                      ,var phone : String
                      ,var email : String
                      ,var facebook : String
                      ,var twitter : String
                      ,var youtube : String
                      ,var instagram : String
                      ,var image : String
                      ,var whatsappNum : String)

    /**
     * Fixed contact data read by initData and by every click handler; replacing a field before a
     * click changes where that click leads.
     */
    var mContactInfo : aboutusModel = aboutusModel("transporter",
            "",
            "00962700000000",
            "support@contact.example",
            "100000000000000",
            "example_handle",
            "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/",
            "instegram",
            "",
            "962700000000")

    /**
     * Overrides of BaseActivity hooks, left empty; this screen does its wiring in onCreate
     * instead.
     */
    override fun listeners() {

    }

    override fun setUp() {

    }

    /**
     * Maps the toolbar's up arrow to back navigation; returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onStop() {
        super.onStop()

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportStartPostponedEnterTransition()
        setContentView(R.layout.activity_contact_us)
        // supportActionBar is non-null only once this toolbar is set, so the !! calls below depend
        // on this order.
        setSupportActionBar(findViewById(R.id.app_bar_white))

        supportActionBar!!.show()
        containerFrame.visibility = View.VISIBLE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = resources.getString(R.string.Information)
        // Clears any text from the layout before initData writes the contact values.
        email.setText("")
        whatsapp.setText("")
        phoneCall.setText("")
        initData()
        initListiner()

    }


    private fun initData() {
        email.setText(mContactInfo.email)
        // The WhatsApp label shows the phone field; whatsappNum is used only as the chat target in
        // its click handler.
        whatsapp.setText(mContactInfo.phone)
        phoneCall.setText(mContactInfo.phone)
    }

    private fun initListiner() {
        facebook.setOnClickListener {
            try
            {

                val uri = Uri.parse("fb://page/" + mContactInfo.facebook)
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                Timber.d("fb://page/" + mContactInfo.facebook)
                startActivity(viewIntent)
            }
            catch (e:Exception)
            {
                val uri = Uri.parse("https://www.facebook.com/pg/" + mContactInfo.facebook )
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(viewIntent)

            }
        }

        /*TWITTER*/
        twitter.setOnClickListener {
            var uri: Uri
            var viewIntent: Intent?=null
            try {
                 uri = Uri.parse("twitter://user?screen_name=" + mContactInfo.twitter )
                 viewIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(viewIntent)

            } catch (e:Exception){
                 uri = Uri.parse("https://twitter.com/" + mContactInfo.twitter )
                 viewIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(viewIntent)
            }
        }

        /*EMAIL*/
        email.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mContactInfo.email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            emailIntent.type = "message/rfc822"
            // Restricts the share to the Gmail package, so other mail apps are not offered; if
            // that app is missing, ActivityNotFoundException sends the mail to any mail app.
            emailIntent.setPackage("com.google.android.gm")


            try {
                startActivity(emailIntent)
            } catch (e: android.content.ActivityNotFoundException) {
                // setPackage returns the intent itself, so this re-sends the same extras with the
                // package restriction removed.
                startActivity(emailIntent.setPackage(null))
            }
        }



        /*INSTAGRAM*/
        instgram.setOnClickListener {
            var uri: Uri? = null
            var viewIntent: Intent?=null
            try {
                // Both branches use the same https URL; setPackage limits the first try to the
                // Instagram app, and the catch retries without it so a browser can open the link.
                uri = Uri.parse("https://www.instagram.com/" + mContactInfo.instagram + "/")
                viewIntent = Intent(Intent.ACTION_VIEW, uri)
                viewIntent!!.setPackage("com.instagram.android")
                startActivity(viewIntent)

            } catch (e: android.content.ActivityNotFoundException) {
                uri = Uri.parse("https://www.instagram.com/" + mContactInfo.instagram + "/")
                viewIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(viewIntent)
            }
        }


        youtube.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // The fallback appends "/" to the URL, so with the stored value, which already
                // ends in "/", the retry URL ends in "//".
                intent.data = Uri.parse(mContactInfo.youtube)
                startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                val uri = Uri.parse(mContactInfo.youtube + "/")
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(viewIntent)
            }
        }
        whatsapp.setOnClickListener {

            // Mobile phone number without + sign or leading zeros, but with country code.
            val toNumber = mContactInfo.whatsappNum

            try {
                val sendIntent = Intent("android.intent.action.MAIN")
                sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, "")
                sendIntent.putExtra("jid", "$toNumber@s.whatsapp.net") //phone number without "+" prefix
                sendIntent.setPackage("com.whatsapp")

                startActivity(sendIntent)
            } catch (e: Exception) {

                // If WhatsApp cannot be started, this opens its store page, first through the
                // market: scheme and, if nothing handles that, through the web store URL.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")))
                } catch (ex: ActivityNotFoundException) {

                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                }

            }

        }


        /*CALL*/

        phoneCall.setOnClickListener {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in; Uri.fromParts puts
                // the number in as the scheme-specific part.
                val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mContactInfo.phone, null))
                startActivity(intent)
            }
            catch (e:Exception)
            {
                // Any failure of the dial intent falls through to a chooser wrapping an
                // ACTION_CALL intent for the same number.
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:"+mContactInfo.phone)
                val finalIntent = Intent.createChooser(callIntent, "Call now")
                startActivity(finalIntent)
            }
        }

        // Buttons for empty fields are hidden: facebook becomes INVISIBLE and keeps its layout
        // space, the others become GONE and collapse; any exception here is only logged.
        try {

            if (mContactInfo.facebook == "")
                facebook.visibility = View.INVISIBLE

            if (mContactInfo.twitter == "")
                twitter.visibility = View.GONE

            if (mContactInfo.email == "")
                email.visibility = View.GONE

            if (mContactInfo.instagram == "")
                instgram.visibility = View.GONE

            if (mContactInfo.youtube == "")
                youtube.visibility = View.GONE
        } catch (e: Exception) {

            Timber.d("ButtonSocial "+e)
        }

    }


}
