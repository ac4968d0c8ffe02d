/*
 * Declares an empty serializable class that carries no data of its own.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class Message : Serializable
