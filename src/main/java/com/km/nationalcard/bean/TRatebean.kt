/*
 * Declares an empty Serializable class with no fields or methods.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class TRatebean : Serializable
