/*
 * Declares a serializable class with no properties or body.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class LoginBean : Serializable
