package br.com.rennetec.android.activities

import android.os.Bundle
import android.view.View

import br.com.rennetec.android.model.Plan

// Plan choice and checkout (extra "payment"); PaymentAdapter marks the chosen option
class PaymentActivity : BaseActivity() {
    var selectedView: View? = null
    lateinit var payment: Plan.Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payment = intent.getSerializableExtra("payment") as Plan.Payment
    }
}
