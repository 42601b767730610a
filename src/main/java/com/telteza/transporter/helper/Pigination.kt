/*
 * Tracks paging by item range via update and by page number via nextApiPage; callers manage the
 * flags.
 */
package com.telteza.transporter.helper

class Pigination {
    var from: Int = 0
    var to=10
    var step =20;
    var page=0
    var stepPage=1
    var isMore=false
    var isLoading=false
    var isLoadingMore=false
    fun update(){
        // Starting from 0..10 with step 20, update gives 11..31, then 32..52.
        from=to+1
        to=to+1+step
    }
    fun nextApiPage(){
        page+=stepPage
    }
}
