/*
 * Holds one member record that is read only through explicit getters. The type, contentType, path
 * and mid fields are vars, but no setter exists, so nothing here changes them after construction.
 */
package app.event

class MemberInfo(
    private var type: String,
    private var contentType: String,
    private var path: String,
    private var mid: String,
    private val uid: String,
    private val remark: String?,
    private val verify: String?
) {

    fun getContentType(): String {
        return contentType;
    }

    fun getMid(): String {
        return mid;
    }

    fun getPath(): String {
        return path;
    }

    fun getRemark(): String? {
        return remark;
    }

    fun getType(): String {
        return type;
    }

    fun getUid(): String {
        return uid;
    }

    fun getVerify(): String? {
        return verify;
    }
}
