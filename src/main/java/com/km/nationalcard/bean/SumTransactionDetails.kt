/*
 * Serializable income and expend totals, both starting at BigDecimal.ZERO.
 */
package com.km.nationalcard.bean

import java.math.BigDecimal

class SumTransactionDetails: java.io.Serializable {
    var income: BigDecimal = BigDecimal.ZERO
    var expend: BigDecimal = BigDecimal.ZERO
}
