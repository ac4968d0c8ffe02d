/*
 * Serializable question and answer pair, with type and id kept as strings.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class QABean : Serializable {
    var question: String? = null
    var answer: String? = null
    var type: String? = null
    var id: String? = null
}
