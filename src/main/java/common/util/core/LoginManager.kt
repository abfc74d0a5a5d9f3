// Stand-in for the app's sign-in module: it keeps only the logged-in flag
// and phone in the store, shows them in an account dialog, and says sign-in is not available.
package common.util.core

import android.app.Activity
import android.app.AlertDialog
import com.common.utils.PreferenceStore
import com.common.utils.ToastUtils

object LoginManager {

    /**
     * Returns the object itself, so getInstance() callers and direct callers share one state.
     */
    fun getInstance() = this

    /**
     * Only the flag is written here; this object never writes login_phone.
     */
    fun setLoggedIn(loggedIn: Boolean) = PreferenceStore.put("is_login", loggedIn)

    /** The account dialog: the signed-in phone, or "未登录". */
    fun showDialog(activity: Activity) {
        val phone = PreferenceStore.getString("login_phone")
        // A true flag with an empty phone still shows 未登录.
        val text = if (PreferenceStore.getBoolean("is_login") && phone.isNotEmpty()) "已登录：$phone" else "未登录"
        AlertDialog.Builder(activity).setTitle("账号信息").setMessage(text).setPositiveButton("确定", null).show()
    }

    /** In place of the sign-in screen. */
    fun show() = ToastUtils.show("登录功能暂不可用")
}
