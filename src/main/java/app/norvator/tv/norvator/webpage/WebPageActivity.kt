/*
 * open puts the URL in an intent extra and starts the activity; onCreate makes a WebView the whole
 * content and loads that URL.
 */
package app.norvator.tv.norvator.webpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one web page or bundled file, full screen.
 */
class WebPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page loads anew on every creation, recreation included.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty()) })
    }

    companion object {
        /**
         * The one key shared by open and onCreate.
         */
        private const val EXTRA_URL = "url"

        fun open(context: Context, url: String) {
            context.startActivity(Intent(context, WebPageActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
