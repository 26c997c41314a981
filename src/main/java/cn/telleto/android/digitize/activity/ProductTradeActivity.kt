package cn.telleto.android.digitize.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.base.AppBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import welderex.hub.OrderPayAction
import welderex.hub.PurchaseHub
import welderex.hub.TradeConfigLoader

/**
 * The purchase screen (action `action.dict.purchase`): shows the trade configuration's title and
 * price, and a button for each of its pay types; a tap orders the grant `extra_key_grant` paid by
 * that type, off the main thread, through the screen's [PurchaseHub], which also hears the pay
 * pages' results.
 */
class ProductTradeActivity : AppBaseActivity() {

    /**
     * One hub per screen; onActivityResult hands it the pay pages' results.
     */
    private val hub = PurchaseHub()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_trade)
        // Without a configuration the layout stays up with no title, price or buttons.
        val config = TradeConfigLoader.loadTradeConfig() ?: return
        findViewById<TextView>(R.id.trade_title).text = config.title
        findViewById<TextView>(R.id.trade_price).text = config.price
        // Null when the intent carries no such extra.
        val grant = intent.getStringExtra("extra_key_grant")
        val payTypes = findViewById<LinearLayout>(R.id.trade_pay_types)
        // A null list of pay types gives no buttons.
        config.payTypes?.forEach { payType ->
            payTypes.addView(Button(this).apply {
                text = payType.paytype
                setOnClickListener {
                    launch(Dispatchers.IO) {
                        // A missing ctype is passed as "".
                        OrderPayAction(grant, payType.ctype.orEmpty(), null, null, null, false, null, null, null, hub, this@ProductTradeActivity)()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        hub.onActivityResult(requestCode, resultCode, data)
    }
}
