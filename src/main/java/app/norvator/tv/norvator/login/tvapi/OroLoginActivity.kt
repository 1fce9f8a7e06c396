package app.norvator.tv.norvator.login.tvapi

import app.base.BaseActivity

/**
 * The login screen that LoginRedirector opens.
 */
class OroLoginActivity : BaseActivity()
