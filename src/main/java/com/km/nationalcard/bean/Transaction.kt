/*
 * Serializable pairing of a transaction detail page with its income and expend totals.
 */
package com.km.nationalcard.bean

class Transaction : java.io.Serializable {
    var transactionDetails: PowerRecordPage? = null // 流水信息
    var sumTransactionDetails: SumTransactionDetails? =null   // 合计收入、支出信息
}
