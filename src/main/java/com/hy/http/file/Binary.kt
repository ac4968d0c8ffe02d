/*
 * Exposes a file together with its name, MIME type and byte length.
 */
package com.hy.http.file

import java.io.File

interface Binary {

    val file: File

    val fileName: String

    val mimeType: String

    val length: Long
}
