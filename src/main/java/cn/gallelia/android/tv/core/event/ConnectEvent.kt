/*
 * Event posted when a connection is made or dropped; a connect event carries the session fields,
 * while a disconnect event carries only its code.
 */
package cn.gallelia.android.tv.core.event

data class ConnectEvent(
    val code: Int
) {
    var ua: String? = null
    var token: String? = null
    var uuid: String? = null
    var param: String? = null
    var baseUrl: String? = null

    companion object {
        val CONNECTED = 1
        val DISCONNECTED = 2
    }

    /**
     * Only code takes part in the generated equals, hashCode and toString, so the session fields
     * set here are ignored by them.
     */
    constructor(code: Int, ua: String, token: String, uuid: String, param: String, baseUrl: String) : this(code) {
        this.ua = ua
        this.token = token
        this.uuid = uuid
        this.param = param
        this.baseUrl = baseUrl
    }
}
