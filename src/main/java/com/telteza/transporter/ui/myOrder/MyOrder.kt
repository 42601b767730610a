/*
 * Shows the user's orders in a paged vertical list. onCreate wires a RequestPresnter whose
 * callbacks come back to this activity, then asks for the first page. Each request first appends a
 * LOADER row, and the success, fail and empty callbacks strip LOADER and EMPTY rows before adding
 * results or an EMPTY row. The scroll listener asks for the next page as the user nears the end,
 * guarded by pigination.isLoading and pigination.isMore so that a new request starts only when the
 * last one has finished and more pages are expected. Tapping an order opens order_info with that
 * entry.
 */
package com.telteza.transporter.ui.myOrder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.MyOrderResponse
import com.telteza.transporter.ui.adapters.CellTypeAdpater
import com.telteza.transporter.ui.adapters.MyOrderAdapter
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.map.RequestPresnter
import com.telteza.transporter.ui.map.requestListener
import kotlinx.android.synthetic.main.activity_my_order.*
import timber.log.Timber

class MyOrder : BaseActivity(), MyOrderAdapter.OnItemClickedDelegate, requestListener {
    /**
     * Holds the order rows together with the LOADER and EMPTY marker rows that getOrderData and
     * the callbacks add and remove.
     */
    var orderList = arrayListOf<MyOrderResponse.Data>()
    var adapter: MyOrderAdapter? = null
    var requestBooking: RequestPresnter? = null
    override fun listeners() {

    }

    override fun setUp() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        // The presenter reports back through the requestListener methods below, so delegate must
        // be set before getOrderData runs.
        requestBooking = RequestPresnter(mContext!!, common, mServerManager, prefsDao)
        requestBooking!!.delegate = this


        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        orderListRecy.layoutManager = manager
        adapter = MyOrderAdapter(orderList, mContext!!, common, prefsDao)
        adapter!!.setOnClickOrderListener(this)
        orderListRecy.adapter = adapter

        // First page window, sent by getOrderData as the start and limit fields of the request.
        pigination.from = 0
        pigination.step = 10

        getOrderData()
        initScroll()


        backBtn.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        setMirrorRtl(R.drawable.ic_action_back, backBtn)


    }


    private fun getOrderData() {
        val dict = linkedMapOf<String, Any>()
        dict["start"] = pigination.from
        dict["limit"] = pigination.step
        // The marker goes in before the request is sent, and every callback clears it again
        // through hideLoaderCell.
        orderList.add(MyOrderResponse.Data(type = CellTypeAdpater.LOADER))
        requestBooking!!.getMyOrder(dict)
    }


    fun initScroll() {

        orderListRecy.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val pastVisibleItems = manager.findFirstVisibleItemPosition()
                    val visibleItemCount = manager.findLastVisibleItemPosition() - pastVisibleItems
                    val totalItemCount = manager.itemCount
                    // pastVisibleItems + visibleItemCount equals the last visible position, so
                    // this fires once that position is within five of itemCount. For example, last
                    // visible position 15 with 20 items gives 20 >= 20.
                    if (pastVisibleItems + visibleItemCount + 5 >= totalItemCount) {
                        // Near the end of the list
                        Timber.d("isLoading : " + pigination.isLoading)
                        Timber.d("isMore : " + pigination.isMore)
                        if (!pigination.isLoading && pigination.isMore) {
                            pigination.isLoading = true
                            // isMore is cleared before the request, and only didGetMyOrderSuccess
                            // sets it back. Fail and empty responses therefore stop any further
                            // paging.
                            pigination.isMore = false
                            getOrderData()
                        }
                    }

                } catch (e: Exception) {
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }


    override fun didGetMyOrderSuccess(response: MyOrderResponse) {
        runOnUiThread {

            hideLoaderCell()

            orderList.addAll(response.data as Collection<MyOrderResponse.Data>)
            // The next window comes from the response. For example, limit 10 with step 10 gives
            // from 11 and step 20.
            pigination.from = response.limit!! + 1
            pigination.step = response.limit!! + pigination.step
            pigination.isMore = true
            adapter!!.notifyDataSetChanged()

            pigination.isLoading = false
        }

    }

    override fun didGetMyOrderFail(msg: String) {
        // These flags are reset at once, while the list cleanup goes through runOnUiThread.
        pigination.isMore = false
        pigination.isLoading = false

        runOnUiThread {
            hideLoaderCell()

            adapter!!.notifyDataSetChanged()
        }


        // When the list holds nothing at all, the empty state is shown through didGetMyOrderEmpty.
        if (orderList.size == 0) {
            didGetMyOrderEmpty()
        }

    }

    override fun onOrderSelect(position: Int, url: String) {
        val myIntent = Intent(applicationContext, order_info::class.java)
        val b = Bundle()
        // The tapped entry is passed serialized under "order_info", along with the url the adapter
        // supplied.
        b.putSerializable("order_info", orderList[position])
        b.putString("url", url)
        myIntent.putExtras(b)
        startActivity(myIntent)
    }

    override fun onLetsBookNowSelect() {
        onBackPressed()
    }

    override fun didGetMyOrderEmpty() {
        runOnUiThread {
            pigination.isMore = false
            hideLoaderCell()
            // EMPTY is added after hideLoaderCell, so it replaces any earlier marker row instead
            // of sitting beside it.
            orderList.add(MyOrderResponse.Data(type = CellTypeAdpater.EMPTY))
            adapter!!.notifyDataSetChanged()
            pigination.isLoading = false
        }


    }


    fun hideLoaderCell() {

        try {
            if (orderList.size == 0) {
                return
            }
            // Walks from the end so that removeAt does not shift indices still to be visited. The
            // type is compared by reference with ===.
            for (i in orderList.indices.reversed()) {
                if (orderList[i].type === CellTypeAdpater.LOADER ||
                    orderList[i].type === CellTypeAdpater.EMPTY
                ) {
                    orderList.removeAt(i)
                }
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }


    }
}
