/*
 * Holds connection settings; the no-argument constructor sets every field to an empty string.
 */
package cn.gallelia.android.tv.model

class Connect(
    var baseUrl: String?,
    var ua: String?,
    var token: String?,
    var params: String?,
    var uuid: String?
) {
    constructor() : this("", "", "", "", "")
}
