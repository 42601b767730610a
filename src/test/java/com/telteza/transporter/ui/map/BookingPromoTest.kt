/*
 * Checks the promo code box in the price panel: an empty code is refused on the spot, a code the
 * backend rejects leaves the price at 1.80 JD, and a valid one shows 1.62 JD with the pre-tax base
 * struck through. The second test destroys the screen while a check is still pending, so a late
 * answer must not crash.
 */
package com.telteza.transporter.ui.map

import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J18: a promo code in the price panel. */
class BookingPromoTest : BookingTest() {

    @Test
    fun promoCodeIsCheckedAndThePriceAskedAgain() {
        openMap()
        pricePanel()
        view<View>(R.id.promo).performClick()
        pass(500)

        view<View>(R.id.checkBtn).performClick()
        assertTrue("Enter a promo code" in texts())

        check("NOPE")
        until { "This promo code is not valid" in texts() }
        until { price() == "1.80 JD" }

        check("WELCOME10")
        until { "Congratulations, you get 10% discount" in texts() }
        // 10% off the base price, then tax
        until { price() == "1.62 JD" }
        val base = view<TextView>(R.id.priceTxt2Off)
        assertTrue(base.isShown)
        assertEquals("1.55 JD", base.text.toString())
        assertTrue(base.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
    }

    @Test
    fun anAnswerAfterTheScreenIsGoneIsNoCrash() {
        openMap()
        pricePanel()
        view<View>(R.id.promo).performClick()
        pass(500)
        check("NOPE")
        // the rider leaves the map screen before the refusal comes back
        screen.pause().stop().destroy()
        pass(2000)
    }

    /**
     * Types the code and presses check; callers wait for the answer with until.
     */
    private fun check(code: String) {
        view<EditText>(R.id.codeTxt).setText(code)
        view<View>(R.id.checkBtn).performClick()
    }
}
