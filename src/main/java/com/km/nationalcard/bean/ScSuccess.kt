/*
 * Serializable pair of strings that start empty and are never null.
 */
package com.km.nationalcard.bean

class ScSuccess : java.io.Serializable {
   var success:String = ""  //投入的能力
   var end:String = ""  //预计结束时间
}
