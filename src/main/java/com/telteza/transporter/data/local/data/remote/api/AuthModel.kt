/*
 * Holds one auth token string, empty until it is assigned.
 */
package com.telteza.transporter.data.local.data.remote.api

class AuthModel {
    var auth_token:String=""
}
