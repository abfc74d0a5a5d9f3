/*
 * Evaluates calculator text by recursive descent over one shared position. expr handles + and −,
 * term handles × ÷ and implied multiplication, unary handles signs and power handles ^, while
 * primary reads numbers, brackets, √ and the trig functions; each level calls the next for its
 * operands. evaluate rejects leftover text and non-finite results, and format rounds to 10
 * decimals, so 0.1 + 0.2 shows as 0.3 and 24.0 as 24.
 */
package com.talbetix.calculator.ui.tool.calc

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 计算器表达式求值：+ − × ÷ 先乘除后加减，括号、乘方(^)、开方(√)、sin/cos/tan（角度制）。
 * 末尾缺少的右括号自动补齐；格式错误或结果不是有限数时抛出 IllegalArgumentException。
 */
object CalcEngine {

    fun evaluate(expression: String): Double {
        val parser = Parser(expression.replace(" ", ""))
        val value = parser.expr()
        // Leftover text means the parser stopped early: "2)3" stops before ')'.
        require(parser.pos == parser.text.length) { "unexpected '${parser.text[parser.pos]}'" }
        // An overflow such as 10^400 gives Infinity and is rejected here.
        require(value.isFinite()) { "not finite" }
        return value
    }

    /** 结果最多保留 10 位小数，去掉末尾的 0，例如 3.5、24 */
    fun format(value: Double): String =
        BigDecimal(value).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    private class Parser(val text: String) {
        var pos = 0

        private fun peek(): Char? = text.getOrNull(pos)

        private fun eat(c: Char): Boolean {
            if (peek() != c) return false
            pos++
            return true
        }

        fun expr(): Double {
            // Left-associative: "8−3−2" is (8−3)−2 = 3.
            var value = term()
            while (true) {
                value = when {
                    eat('+') -> value + term()
                    eat('−') || eat('-') -> value - term()
                    else -> return value
                }
            }
        }

        private fun term(): Double {
            var value = unary()
            while (true) {
                value = when {
                    eat('×') || eat('*') -> value * unary()
                    eat('÷') || eat('/') -> {
                        val divisor = unary()
                        // Checked so that x÷0 is an error instead of Infinity.
                        require(divisor != 0.0) { "division by zero" }
                        value / divisor
                    }
                    // 省略乘号：2(3)、2√4、2sin(30)
                    peek() == '(' || peek() == '√' || peek()?.isLetter() == true -> value * unary()
                    else -> return value
                }
            }
        }

        private fun unary(): Double = when {
            // A sign binds more loosely than ^, so "−2^2" is −(2^2) = −4.
            eat('−') || eat('-') -> -unary()
            eat('+') -> unary()
            else -> power()
        }

        private fun power(): Double {
            val base = primary()
            // The exponent is parsed by unary, so it may carry a sign and nests to the right:
            // "2^−1" = 0.5 and "2^3^2" = 2^9 = 512.
            return if (eat('^')) Math.pow(base, unary()) else base
        }

        private fun primary(): Double {
            if (eat('(')) {
                val value = expr()
                // 末尾未闭合的括号视为已闭合
                require(eat(')') || pos == text.length) { "missing ')'" }
                return value
            }
            if (eat('√')) {
                val value = unary()
                // √ takes a unary operand, so "√4+5" is 2 + 5 = 7.
                require(value >= 0) { "negative root" }
                return Math.sqrt(value)
            }
            val start = pos
            if (peek()?.isLetter() == true) {
                while (peek()?.isLetter() == true) pos++
                val name = text.substring(start, pos)
                // The argument is a single primary, so "sin30" works like "sin(30)"; degrees are
                // converted to radians before the call.
                return function(name, Math.toRadians(primary()))
            }
            while (peek()?.let { it.isDigit() || it == '.' } == true) pos++
            require(pos > start) { "number expected at $start" }
            return text.substring(start, pos).toDouble()
        }

        private fun function(name: String, radians: Double): Double = when (name) {
            "sin" -> Math.sin(radians)
            "cos" -> Math.cos(radians)
            "tan" -> {
                // At 90 degrees cos comes out as a tiny non-zero number, so the check uses a
                // tolerance rather than equality.
                require(Math.abs(Math.cos(radians)) > 1e-12) { "tan undefined" }
                Math.tan(radians)
            }
            else -> throw IllegalArgumentException("unknown function $name")
        }
    }
}
