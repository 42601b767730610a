/*
 * Holds a message, a string data payload and an integer result code, all three set together by the
 * only constructor.
 */
package com.telteza.transporter.data.local.data.remote.api

class ApiModel {
    var message: String = ""
    var data: String = ""
    var result: Int = 0
    constructor(msg: String, result:Int, dataPayload:String) {
        this.message = msg
        this.result = result
        this.data = dataPayload
    }

}
