/*
 * Holds a user's name, email, password and phone, each defaulting to empty.
 */
package com.telteza.transporter.data.local.data

class User(var name:String = "", var email:String = "", var password:String = "", var phone:String = "")
