/*
 * Serializable map from Int keys to String labels that Gson fills from JSON and toJson writes
 * back.
 */
package com.km.nationalcard.bean

import com.google.gson.Gson
import java.util.TreeMap

class  TransactionType :java.io.Serializable{
    /**
     * TreeMap keeps keys in ascending numeric order.
     */
    var  transaction_type:TreeMap<Int,String>?=null
    /**
     * Gson parses the JSON into a second instance, and only its map is copied onto this one.
     */
    constructor(json:String){
       val  t   =Gson().fromJson(json,TransactionType::class.java)

        transaction_type=t.transaction_type
    }
    fun toJson():String{
        return  Gson().toJson(this)
    }

}
