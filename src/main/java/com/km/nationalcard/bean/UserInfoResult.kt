/*
 * Serializable holder of four strings, each starting empty.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class UserInfoResult : Serializable {
     var photo=""
     var profilePhoto=""
     var experienceUsername=""
     var loginExp=""
}
