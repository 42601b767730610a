/*
 * Bundles a text payload, a target string and the received Firebase RemoteMessage into one event
 * object.
 */
package com.telteza.transporter.helper

import com.google.firebase.messaging.RemoteMessage

class MyBusEvent(var data:String, var target:String,var remoteMessage: RemoteMessage) {
}
