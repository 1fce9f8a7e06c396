/*
 * Parses an XML authentication reply into status, token and message by walking every tag with a
 * pull parser and keeping each element's trimmed text.
 */
package extensions

import android.util.Xml
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Reads an authentication answer sent as XML: the text of its status, token and message elements,
 * wherever they are nested. A missing element gives null.
 */
object XmlAuthParser {

    fun parse(xml: String): XmlAuthResponse {
        val values = HashMap<String, String>()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        // Holds the most recent open tag; text that follows a closing tag has no element and is
        // dropped.
        var element: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> element = parser.name
                // Blank text is skipped, and a later element with the same name overwrites the
                // earlier value.
                XmlPullParser.TEXT -> element?.let { name -> parser.text.trim().takeIf { it.isNotEmpty() }?.let { values[name] = it } }
                XmlPullParser.END_TAG -> element = null
            }
        }
        return XmlAuthResponse(values["status"], values["token"], values["message"])
    }
}
