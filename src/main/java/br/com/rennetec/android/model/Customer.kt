/*
 * Holds a customer's name and cpf, parsed from JSON and Serializable.
 */
package br.com.rennetec.android.model

import org.json.JSONObject
import java.io.Serializable

class Customer(
    val name: String,
    val cpf: String?
) : Serializable {
    companion object {

        /**
         * optString returns an empty string for a missing cpf, so this never produces a null cpf.
         */
        fun parseJson(json: JSONObject): Customer {
            return Customer(
                name = json.optString("name"),
                cpf = json.optString("cpf")
            )
        }
    }
}
