/*
 * Shows a web page in an in-app WebView, picked by the "shop_type" extra, which names a SHOP_TYPE
 * constant whose string resource holds the URL. startShop puts that name into the intent. onCreate
 * turns it into a URL once, keeps it in url, and loads it. onRefresh reloads the same stored URL.
 * The swipe layout is switched off right after its listener is attached.
 */
package com.dortevik.hm.ui.shop

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dortevik.hm.R

class ShopActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each constant carries a string resource holding a URL; the constant's name is the value
     * passed through the intent extra.
     */
    enum class SHOP_TYPE(@StringRes val res: Int) {
        LOGIN(R.string.shop_product_url_login),
        DASHBOARD(R.string.shop_product_url_dashboard),
        ADD_SENSOR(R.string.shop_product_url_add_sensors),
        MORE_TAB(R.string.shop_product_url_more_tab);
    }

    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var webView: WebView
    private lateinit var url: String

    private fun loadShopUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onRefresh() {
        loadShopUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_layout))
        supportActionBar?.apply {
            setTitle(R.string.shop_title)
            setDisplayHomeAsUpEnabled(true)
        }
        swipeLayout = findViewById(R.id.refresh)
        swipeLayout.isEnabled = false
        swipeLayout.setOnRefreshListener(this)
        webView = findViewById(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true

        // With no extras or no "shop_type" key, the screen falls back to the LOGIN URL.
        val shopType = intent.extras?.getString("shop_type") ?: SHOP_TYPE.LOGIN.name

        // valueOf throws IllegalArgumentException for any string that is not exactly a constant
        // name. For example, "DASHBOARD" resolves to shop_product_url_dashboard.
        url = getString(SHOP_TYPE.valueOf(shopType).res)

        loadShopUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow simply closes this screen rather than navigating to a
            // declared parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * type should be a SHOP_TYPE name such as SHOP_TYPE.ADD_SENSOR.name, since onCreate parses
         * it with valueOf.
         */
        fun startShop(ctx: Context, type: String) {
            Intent(ctx, ShopActivity::class.java).apply {
                putExtra("shop_type", type)
            }.also {
                ctx.startActivity(it)
            }
        }
    }
}
