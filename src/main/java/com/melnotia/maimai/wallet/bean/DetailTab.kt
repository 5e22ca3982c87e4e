package com.melnotia.maimai.wallet.bean

import java.io.Serializable

/** A tab of the recharge records: its title and the record type it asks the server for. */
class DetailTab : Serializable {
    var name: String? = null
    var type: String? = null
}
