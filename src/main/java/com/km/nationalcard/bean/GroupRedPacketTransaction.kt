/*
 * Pairs a page of transaction records with their summary; both stay null until assigned.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class GroupRedPacketTransaction : Serializable {
    var gGroupTransactionDetails: PowerRecordPage? = null
    var sumTransactionDetails: SumTransactionDetails? = null
}
