/*
 * Holds a user's profile and session fields as mutable strings. At construction, each constructor
 * argument except langUI is copied into the property of the same name.
 */
package com.telteza.transporter.data.local.data

class UserConfig(
    uname: String = "",
    subscribe: String = "",
    country: String = "",
    fullname: String = "",
    userid: String = "",
    avatar: String = "",
    gender: String = "",
    langUI: String = "",
    AccountType: String = "",
    email: String = "",
    auth_token: String = "",
    classNum: String = "",
    level: String = "",
    utype: String = "",
    phone: String = "",
    birthday: String = "",
    domain: String = "",
    fcm: String = ""
) {
    /**
     * Property initializers run before the init block, so these literal defaults are always
     * replaced. For example, UserConfig() leaves uname as "" rather than "Guest".
     */
    var uname: String = "Guest"
    var subscribe: String = ""
    var country: String = "JO"
    var fullname: String = "Guest"
    var userid: String = "-1"
    var avatar: String = ""
    var gender: String = "none"
    var AccountType: String = "normal"
    var email: String = "none"
    var auth_token: String = "none"
    var classNum: String = "none"
    var level: String = "none"
    var utype: String = "none"
    var phone: String = "none"
    var birthday: String = "none"
    var domain: String = "none"
    var fcm: String = "none"

    // langUI is accepted but not stored
    init {
        this.uname = uname
        this.subscribe = subscribe
        this.country = country
        this.fullname = fullname
        this.userid = userid
        this.avatar = avatar
        this.gender = gender
        this.AccountType = AccountType
        this.email = email
        this.auth_token = auth_token
        this.classNum = classNum
        this.level = level
        this.utype = utype
        this.birthday = birthday
        this.phone = phone
        this.domain = domain
        this.fcm = fcm
    }
}
