package com.telteza.transporter.data

import com.telteza.transporter.AppTest
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.telteza.transporter.application.MyApplication
import com.telteza.transporter.data.local.data.FcmModel.Tolken
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.fcm.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A new push token is kept in the preferences and written where the senders read it: Tokens/<uid>. */
@Config(application = MyApplication::class)
class TokenPathTest : AppTest() {

    @Test
    fun newTokenGoesToTokensUid() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rider@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("device-token-1")
        shadowOf(Looper.getMainLooper()).idle()

        var stored: Tolken? = null
        FirebaseDatabase.getInstance().getReference("Tokens").child(uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.getValue(Tolken::class.java) }
                override fun onCancelled(error: DatabaseError) {}
            })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("device-token-1", stored!!.token)
        assertEquals("device-token-1", GlobalContext.get().get<PrefsDao>().fireBaseToken)
    }
}
