/*
 * Shows the loading layout in a dialog that uses the BaseDialog style.
 */
package app.ui.temperature

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ys.weather.reflectmoon.R

class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loading_dialog)
        // Outside taps and the back key cannot close it, so whoever shows it must call dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
