/*
 * Lets the user pick English or Arabic, then restarts the app so the choice takes effect. onCreate
 * sets the window's layout direction from the current language before super.onCreate, shows the
 * matching check mark, and wires the back, language and Select buttons. Each language tap saves
 * the code through setLanguage(Context, String) and updates the first-run flags in the
 * "transporter" preferences. It then switches the activity locale with the single-argument
 * setLanguage. Only Select relaunches the splash screen.
 */
package com.telteza.transporter.ui.chooseCountryLanguage

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.ui.splash.SplashActivity

import java.util.Locale

import timber.log.Timber

class ChooseCountryLanguageActivity : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {


        // This runs before super.onCreate and setContentView. "ar" gives right-to-left and every
        // other language code gives left-to-right.
        if (currentLanguage.language == "ar") {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_country_language)

        // Both check marks start hidden, then exactly one is shown: arCheck for "ar", enCheck for
        // any other language.
        val enCheck = findViewById<ImageView>(R.id.enCheck)
        enCheck.visibility = View.INVISIBLE
        val arCheck = findViewById<ImageView>(R.id.arCheck)
        arCheck.visibility = View.INVISIBLE
        val selectedLang = currentLanguage.language
        Timber.d("Selcted langauge is :" + selectedLang)
        if (selectedLang == "ar")
            arCheck.visibility = View.VISIBLE
        else
            enCheck.visibility = View.VISIBLE
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        // The back arrow is marked auto-mirrored so it points the other way in the right-to-left
        // layout.
        setMirrorRtl(R.drawable.ic_action_back, backBtn)

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.english).setOnClickListener {
            val prefs = getSharedPreferences("transporter", Context.MODE_PRIVATE)
            val isFirstRun = prefs.getBoolean("isFirstRun", true)
            // The two-argument setLanguage only stores the code. The single-argument call at the
            // end of this listener is the one that changes the activity locale.
            setLanguage(this, "en")
            if (isFirstRun) {
                // The first choice clears isFirstRun. Later choices flag changeLanguageAction
                // instead.
                prefs.edit().putBoolean("isFirstRun", false).commit()
            } else {
                prefs.edit().putBoolean("changeLanguageAction", true).commit()
            }

            setLanguage(Locale.ENGLISH)
        }
        findViewById<LinearLayout>(R.id.arabic).setOnClickListener {
            val prefs = getSharedPreferences("transporter", Context.MODE_PRIVATE)
            val isFirstRun = prefs.getBoolean("isFirstRun", true)
            setLanguage(this, "ar")
            if (isFirstRun) {
                prefs.edit().putBoolean("isFirstRun", false).commit()
            } else {
                prefs.edit().putBoolean("changeLanguageAction", true).commit()
            }
            setLanguage("ar")
        }

        // Tapping a language never relaunches anything. The saved choice reaches every screen only
        // after this restart.
        findViewById<Button>(R.id.Select).setOnClickListener {
            restartApp()
        }
    }

    // Restarts the app at the splash screen as the root of a fresh task, so every screen is built
    // again in the new language
    private fun restartApp() {
        val restartIntent = Intent(applicationContext, SplashActivity::class.java)
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(restartIntent)
    }

    /**
     * The language code is stored under two keys in two preference files: PrefsDao's language,
     * which the app reads, and "Language" in the default preferences. It also marks the language
     * as chosen.
     */
    fun setLanguage(context: Context, lang: String) {
        // firstlangugeSet is stored as the string "true", not as a boolean.
        PrefsDao(getSharedPreferences(PrefsDao.PREFS_NAME, 0)).apply { language = lang; firstlangugeSet = "true" }

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val prefEditor = prefs.edit()
        prefEditor.putString("Language", lang)
        prefEditor.apply()

        // getPreferences uses a file private to this activity, so this third copy under "appLang"
        // is separate from the two above. commit writes it synchronously, while the
        // default-preferences edit above uses apply.
        val preferences = getPreferences(Context.MODE_PRIVATE)
        preferences?.let {
            it.edit().apply {
                putString("appLang", lang)
                commit()
            }
        }
    }

    /**
     * Loads the res drawable and sets it on img with auto-mirroring turned on, so the icon flips
     * in right-to-left layouts.
     */
    fun setMirrorRtl(res: Int, img: ImageView) {
        val drawable: Drawable?
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        } else {
            drawable = getDrawable(res)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                drawable!!.isAutoMirrored = true
                img.setImageDrawable(drawable)
            }
        }
    }
}
