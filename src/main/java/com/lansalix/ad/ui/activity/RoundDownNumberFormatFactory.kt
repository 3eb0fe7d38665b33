/*
 * Each call builds a default-locale format that truncates to one decimal, so 3.79 becomes 3.7 and
 * -2.68 becomes -2.6.
 */
package com.lansalix.ad.ui.activity

import java.math.RoundingMode
import java.text.NumberFormat

/** 向下取整 保留一位小数 实体工厂*/
object RoundDownNumberFormatFactory : Function0<NumberFormat> {
    override fun invoke(): NumberFormat = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 1
        roundingMode = RoundingMode.DOWN
    }
}
