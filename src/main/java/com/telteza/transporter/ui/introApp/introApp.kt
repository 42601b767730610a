/*
 * Onboarding screen that pages through five intro fragments in a ViewPager and keeps a page
 * indicator in step with the selected page. The get-started button reads prefsDao.firstlangugeSet
 * to open either the country and language chooser or login, then finishes this activity. It
 * implements intro's listener interface because intro.onAttach throws without it. setUp, listeners
 * and the callback are empty.
 */
package com.telteza.transporter.ui.introApp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager
import com.telteza.transporter.R
import com.telteza.transporter.ui.adapters.Pager_adapter_fragment
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.login.LoginActivity
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.rd.draw.data.RtlMode

class introApp : BaseActivity(), intro.OnFragmentInteractionListener {

    override fun setUp() {

    }

    override fun listeners() {

    }

    /**
     * Required only so intro pages can attach; interactions are ignored.
     */
    override fun onFragmentInteraction(uri: Uri) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_app)

        // The count of 5 must match the number of pages the loop below adds, or the indicator and
        // pager drift apart.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(5) // specify total count of indicators
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(0) // select indicator with specific position

        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setAnimationType(AnimationType.WORM) // select animation type
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setStrokeWidth(2) // select stroke width in px

        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setRtlMode(RtlMode.Auto) // select layout direction

        val pagerAdapter = Pager_adapter_fragment(supportFragmentManager)
        // Each page gets its index as param1 and an empty param2. For example, the third page is
        // intro.newInstance("2", "") with label "firstFragmet 2".
        for (i in 0 until 5) {
            pagerAdapter.addFragment(
                intro.newInstance(i.toString(), ""), "firstFragmet " + i.toString()
            )
        }
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // position runs 0 to 4 and maps one-to-one onto the five indicator dots.
            override fun onPageSelected(position: Int) {
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
            }

        })
        findViewById<AppCompatButton>(R.id.getStarted).setOnClickListener {

            // The chooser opens only for a non-null, non-empty value other than "true". For
            // example, "false" opens the chooser, while "true", "" or null open login.
            if (prefsDao.firstlangugeSet != "true" && prefsDao.firstlangugeSet != "" && prefsDao.firstlangugeSet != null
            ) {
                var intent = Intent(this, ChooseCountryLanguageActivity::class.java)
                // Skips the transition animation for the chooser only; the login branch keeps the
                // default.
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intent)
                // Finishing in both branches removes the intro from the back stack, so back does
                // not return to it.
                finish()
            } else {
                var intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }


        }


    }
}
