/*
 * Both methods have empty bodies; callers still pay for building their message arguments.
 */
package flutter.ads

/**
 * 日志输出（已关闭，不输出任何内容）
 */
object AdsLogger {

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
    }

}
