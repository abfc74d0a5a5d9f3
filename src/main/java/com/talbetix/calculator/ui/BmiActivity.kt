/*
 * Runs a BMI screen: the calculate button checks the height (centimetres) and weight fields in a
 * fixed order, hides the keyboard, and fills and shows the result panel only from the confirm
 * dialog's callback. The reset button also goes through a dialog before it hides that panel and
 * clears both fields. No values are held in fields; each step rereads the text of the EditTexts.
 */
package com.talbetix.calculator.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.weather.app.base.BaseActivity
import com.ys.weather.reflectmoon.R

import java.math.BigDecimal

import common.util.core.StatusBarUtils
import com.common.utils.ClickHelper as ViewClicks
import app.dialog.common.ConfirmDialog
import app.data.storage.cache.common.InputValidator

class BmiActivity : BaseActivity() {
    override fun getLayoutId(): Int = 2131427358

    override fun initView() {
        StatusBarUtils.attach(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.setDarkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "BMI指数计算"
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Clearing happens only inside the dialog callback, so the inputs and the result stay as
        // they are until that callback runs.
        ViewClicks.bindClick(findViewById<TextView>(R.id.tv_reset), object : ViewClicks.OnClickListener {
            override fun onClick() {
                ConfirmDialog.showReset(this@BmiActivity) {
                    findViewById<ConstraintLayout>(R.id.con_result).visibility = View.GONE
                    findViewById<EditText>(R.id.et_height).setText("")
                    findViewById<EditText>(R.id.et_weight).setText("")
                }
            }
        })
        ViewClicks.bindClick(findViewById<TextView>(R.id.bt_js), object : ViewClicks.OnClickListener {
            override fun onClick() {
                val heightLength = findViewById<EditText>(R.id.et_height).text.toString().length
                val weightLength = findViewById<EditText>(R.id.et_weight).text.toString().length
                if (heightLength == 0 || weightLength == 0) {
                    Toast.makeText(this@BmiActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                } else if(!InputValidator.isNumber(findViewById<EditText>(R.id.et_height).text.toString())
                    ||  !InputValidator.isNumber(findViewById<EditText>(R.id.et_weight).text.toString())
                ) {
                    Toast.makeText(this@BmiActivity, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                } else if (findViewById<EditText>(R.id.et_height).text.toString().toDouble()<50||
                    findViewById<EditText>(R.id.et_height).text.toString().toDouble() > 300
                     ){
                    // Height must lie in 50..300 inclusive. The 50 floor keeps the squared metre
                    // value in calculate() at 0.25 or more, so the divisor there is never zero.
                    Toast.makeText(this@BmiActivity, "请输入正常的身高！", Toast.LENGTH_SHORT).show()

                }else if(findViewById<EditText>(R.id.et_weight).text.toString().toDouble()<0||
                    findViewById<EditText>(R.id.et_weight).text.toString().toDouble()>300
                ){
                    // Weight accepts 0..300 inclusive, so an entry of 0 passes and later gives a
                    // BMI of 0.00, which falls in the lowest band.
                    Toast.makeText(this@BmiActivity, "请输入正常的体重！", Toast.LENGTH_SHORT).show()

                } else {
                    // The keyboard is hidden before the dialog opens, and calculate() runs only
                    // from the dialog's callback.
                    hideKeyboard()
                    ConfirmDialog.show(this@BmiActivity) {
                      calculate()
                    }
                }
            }
        })
    }


    private fun hideKeyboard() {
        val view = window.peekDecorView()
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's window token tells the input method which window to hide the keyboard
        // for, and a flags value of 0 passes no extra options.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Example: height 170 and weight 65 give 1.7 × 1.7 = 2.89 and 65 / 2.89 = 22.49 after half-up
     * rounding to two places, which falls in the second band. The standard weight is (170 − 100) ×
     * 0.9 = 63.00.
     */
    private fun calculate() {
        findViewById<ConstraintLayout>(R.id.con_result).visibility = View.VISIBLE
        // 身高由厘米换算为米后求平方
        val heightMetres =
            BigDecimal((findViewById<EditText>(R.id.et_height).text.toString().toDouble()) / 100)
        val metres = (findViewById<EditText>(R.id.et_height).text.toString().toDouble()) / 100
        val heightSquared = heightMetres.multiply(BigDecimal(metres))
        val resultBMI = (findViewById<EditText>(R.id.et_weight).text.toString())
            .let { BigDecimal(it).divide(heightSquared, 2, BigDecimal.ROUND_HALF_UP) }

        findViewById<TextView>(R.id.tv_bmi_value).text = resultBMI.toString()
        // 保留2位小数
        findViewById<TextView>(R.id.tv_bz_weight).text =
            String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()-100) *0.9)
        // The bands are checked from low to high against the rounded value: below 18.5, 18.5 to
        // under 23, 23 to under 30, then 30 and up. A raw quotient of 22.996 therefore shows as
        // 23.00 and falls in the third band.
        if (resultBMI.toDouble() < 18.5) {
            findViewById<TextView>(R.id.tv_zk).text = "偏瘦"
            findViewById<TextView>(R.id.tv_jb).text = "低"
            findViewById<TextView>(R.id.tv_hs).text = "你的体型适合当模特"
        } else if (resultBMI.toDouble() >= 18.5 && resultBMI.toDouble() < 23.0) {
            findViewById<TextView>(R.id.tv_zk).text = "正常"
            findViewById<TextView>(R.id.tv_jb).text = "低"
            findViewById<TextView>(R.id.tv_hs).text = "哇，你的体型好标准"
        } else if (resultBMI.toDouble() >= 23.0 && resultBMI.toDouble() < 30.0) {
            findViewById<TextView>(R.id.tv_zk).text = "过重"
            findViewById<TextView>(R.id.tv_jb).text = "略高"
            findViewById<TextView>(R.id.tv_hs).text = "您的体型在大唐是标准身材哦"
        } else {
            findViewById<TextView>(R.id.tv_zk).text = "肥胖"
            findViewById<TextView>(R.id.tv_jb).text = "高"
            findViewById<TextView>(R.id.tv_hs).text = "额～自己开心就好！o(π--π)o"
        }
    }
}
