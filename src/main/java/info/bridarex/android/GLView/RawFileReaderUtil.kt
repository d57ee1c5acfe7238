/*
 * Reads a raw resource as text, line by line, and returns it as one string in which each line ends
 * with "\r\n".
 */
package info.bridarex.android.GLView

import android.content.Context
import android.content.res.Resources
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RawFileReaderUtil {
    @JvmStatic
    fun readTextFromRaw(context: Context, resourceId: Int): String {
        val body = StringBuilder()
        try {
            val inputStream = context.resources.openRawResource(resourceId)
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            try {
                var nextLine = bufferedReader.readLine()
                while (nextLine != null) {
                    // Each line, the last one included, gets "\r\n"; for example, content "a\nb"
                    // becomes "a\r\nb\r\n".
                    body.append(nextLine).append("\r\n")
                    nextLine = bufferedReader.readLine()
                }
            } finally {
                // Closing the BufferedReader also closes the InputStreamReader and the resource
                // stream it wraps.
                bufferedReader.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return body.toString()
    }
}
