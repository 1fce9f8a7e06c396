/*
 * Builds and shows the app's modal dialogs and snackbars, with every user-facing string resolved
 * through the application's translation service. Suspending helpers wrap an AlertDialog in
 * suspendCancellableCoroutine, so the caller waits until a button, a cancel or coroutine
 * cancellation ends the dialog. Callback-style helpers instead run caller lambdas from button and
 * cancel listeners. Most entry points first check isUnavailable on the activity and return, return
 * null or cancel before building anything. Shown dialogs are usually registered with
 * DialogTracker, and postDialog defers showing to the main looper.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.StyleIds
import app.res.ViewIds
import app.resources.colors.ColorIds
import app.settings.store.PosterRatio
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.AppName
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.player.ui.PlayerActivity
import base.RxActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.suspendCancellableCoroutine
import recordings.EpisodeChoice
import tv.norvator.norvator_components.icons.IconBuilder
import ui.DialogTracker
import ui.isUnavailable
import utils.colorResOrNull
import utils.openUrl
import views.displayImage
import views.setButtonText
import views.setTextOrHide
import kotlin.coroutines.resume
import kotlin.system.exitProcess

object DialogManager {

    /**
     * Read from the application instance on every access rather than cached, so it always reflects
     * the application's current service.
     */
    val translator: TranslationService
        get() = ExApplication.instance().translationService

    private val appName: AppName
        get() = ExApplication.instance().appName

    /**
     * Passes the key with no format arguments; callers that need placeholders, such as the device
     * name, call translator.translateArgs directly.
     */
    private fun translate(key: String): String = translator.translateArgs(key)

    /**
     * Null in gives null out, which lets the promo dialog forward optional texts straight to
     * setTextOrHide.
     */
    private fun translateOrNull(key: String?): String? = if (key != null) translator.translateArgs(key) else null


    /**
     * Asks whether a single episode or the whole series should be recorded.
     */
    private suspend fun askEpisodeOrSeries(activity: Activity): EpisodeChoice = suspendCancellableCoroutine { cont ->
        if (activity.isUnavailable()) cont.cancel() else{
        // The builder only creates the dialog; title, message and buttons are set on the created
        // AlertDialog.
        val builder = AlertDialog.Builder(activity)
        builder.create().apply {
            setTitle(translate("sg.ui.message.record.series.title"))
            setMessage(translate("sg.ui.message.record.series.text"))
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            // Back press or an outside touch cancels the continuation, so the caller sees a
            // CancellationException instead of a choice.
            setOnCancelListener { cont.cancel() }
            // The positive slot holds the single-episode choice and the negative slot holds the
            // whole-series choice.
            setButton(DialogInterface.BUTTON_POSITIVE, translate("sg.ui.message.record.series.btn_choice.episode")) { dlg, which ->
                dlg.dismiss()
                cont.resume(EpisodeChoice.SINGLE)
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, translate("sg.ui.message.record.series.btn_choice.series")) { dlg, which ->
                dlg.dismiss()
                cont.resume(EpisodeChoice.SERIES)
            }
            DialogTracker.trackAlertDialog(activity, this)
            show()
        }}
    }

    /**
     * Resumes with true for the confirmation button, false for the cancellation button
     * and null when the dialog is cancelled.
     */
    private suspend fun confirm(
        activity: Activity,
        title: String,
        body: String?,
        confirmation: String,
        cancellation: String
    ): Boolean? = suspendCancellableCoroutine { cont ->
        if (activity.isUnavailable()) cont.cancel() else {
            // Both buttons share this listener; which tells them apart, so positive resumes true
            // and negative resumes false.
            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                cont.resume(which == DialogInterface.BUTTON_POSITIVE)
            }
            val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(confirmation, onClickListener)
                .setNegativeButton(cancellation, onClickListener)
                .create()
            DialogTracker.trackAlertDialog(activity, dialog)
            dialog.setCanceledOnTouchOutside(true)
            // A cancel resumes null, which is the third state callers use to tell a dismissal
            // apart from an explicit choice.
            dialog.setOnCancelListener { cont.resume(null) }
            dialog.show()
        }
    }

    /**
     * Title and message are taken as given unless shouldTranslate is true, when they are treated
     * as translation keys; the button label is always translated, defaulting to the OK key.
     */
    fun showAlert(activity: Activity,
                  cancelable: Boolean = true,
                  title: String,
                  message: String,
                  shouldTranslate : Boolean = false,
                  okTranslationKey: String? = null,
                  onOkClick: Runnable? = null) {

        if (activity.isUnavailable()) return

        val builder = AlertDialog.Builder(activity)
        builder.create().apply {
            // A blank title, including the empty string passed by showUserBlocked, leaves the
            // dialog without a title; the message is skipped only when it is empty.
            if (title.isNotBlank()) {
                setTitle(if(shouldTranslate) translator.translateArgs(title) else title)
            }
            if (message.isNotEmpty()) {
                setMessage(if(shouldTranslate) translator.translateArgs(message) else message)
            }
            setButton(DialogInterface.BUTTON_POSITIVE, translator.translateArgs(okTranslationKey ?: "sg.ui.action.ok")) { dlg, which ->
                onOkClick?.run()
                dlg.dismiss()
            }
            // One flag drives both back-press cancellation and outside-touch cancellation.
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelable)
            DialogTracker.trackAlertDialog(activity, this)
            // Showing is posted to the main looper, so this method may be called from any thread.
            postDialog(activity, this)
        }
    }


    /**
     * Non-cancelable, so it ends only through the choices in the view built by ConsentDialogView,
     * which is handed both the dialog and the continuation; this method never resumes the
     * continuation itself.
     */
    suspend fun showConsentDialog(
        activity: Activity,
        title: String,
        data: RemindersController<ConsentChoice>,
    ): ConsentChoice = suspendCancellableCoroutine { cont ->

        if (activity.isUnavailable()) cont.cancel() else {

            val consentAlert = AlertDialog.Builder(activity).create().apply {
                val dialog = this
                setView(
                    ConsentDialogView.build(
                        activity.layoutInflater,
                        dialog,
                        data,
                        cont
                    )
                )
                setTitle(title)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }

            DialogTracker.trackAlertDialog(activity, consentAlert)
            consentAlert.show()
        }
    }

    suspend fun chooseEpisodeOrSeries(activity: Activity): EpisodeChoice = askEpisodeOrSeries(activity)

    /**
     * Resumes true for the remove button, false for cancel and null when the dialog is dismissed
     * without a choice.
     */
    suspend fun confirmRemoveRecordings(activity: Activity): Boolean? =
        confirm(
            activity,
            translate("sg.ui.message.record.series.title"),
            translate("sg.ui.account.npvr.remove_recordings_text"),
            translate("sg.ui.action.yes.remove"),
            translate("sg.ui.action.cancel")
        )

    /**
     * Accepts a plain Context; the safe cast turns a non-activity context into null before the
     * availability check.
     */
    fun showRemoveDeviceDialog(ctx: Context, deviceName: String, onOkClicked: DialogInterface.OnClickListener) {

        if ((ctx as? Activity).isUnavailable()) return

        val alertDialog = AlertDialog.Builder(ctx)
            .setTitle(translator.translateArgs("sg.ui.account.devices.remove_device"))
            .setMessage(translator.translateArgs("sg.ui.account.devices.remove_device_text", deviceName))
            .setPositiveButton(translator.translateArgs("sg.ui.action.yes"), onOkClicked)
            .setNegativeButton(translator.translateArgs("sg.ui.action.no")) { dialog, _ ->
                dialog.cancel()
            }.create()

        // RxActivity callers get the posted and tracked path, while any other context shows the
        // dialog directly without tracking.
        if (ctx is RxActivity) return postDialog(ctx as Activity, alertDialog)

        alertDialog.show()
    }

    fun confirmDeleteDownload(activity: Activity, onOkClick: Runnable) {
        showAlert(
            activity = activity,
            title = translate("sg.ui.download.osd.confirmdelete"),
            message = translate("sg.ui.download.osd.confirmdelete.desc"),
            shouldTranslate= true,
            onOkClick = onOkClick)
    }

    /**
     * The custom layout supplies its own title, message and both buttons instead of the
     * AlertDialog button slots.
     */
    fun showDownloadDeleteDialog(ctx: Activity, title: String?, okListener: () -> Unit) {

        val confirmColor = ctx.colorResOrNull()

        // The colour lookup runs before the availability check.
        if (ctx.isUnavailable()) return

        val dialogView = ctx.layoutInflater.inflate(ResourceLayouts.DELETE_DIALOG, null, false)

        val alertDialog = AlertDialog.Builder(ctx).setView(dialogView).create()

        dialogView.findViewById<TextView>(ViewIds.DIALOG_TITLE).text = title ?: translate("sg.ui.download.osd.confirmdelete")
        dialogView.findViewById<TextView>(ViewIds.DIALOG_MESSAGE).text = translate("sg.ui.download.osd.confirmdelete.desc")

        dialogView.findViewById<MaterialButton>(ViewIds.DIALOG_BUTTON_NEGATIVE).apply {
            visibility = View.VISIBLE
            text = translate("sg.ui.action.cancel")
            // When a colour resource is found, both buttons take the same text colour; otherwise
            // the layout's own colour stays.
            if (confirmColor != null) setTextColor(ContextCompat.getColor(ctx, confirmColor))
            setOnClickListener { alertDialog.dismiss() }
        }

        dialogView.findViewById<MaterialButton>(ViewIds.DIALOG_BUTTON_POSITIVE).apply {
            text = translate("sg.ui.action.download.delete")
            if (confirmColor != null) setTextColor(ContextCompat.getColor(ctx, confirmColor))
            setOnClickListener {
                // The listener runs before the dialog is dismissed.
                okListener()
                alertDialog.dismiss()
            }
        }

        alertDialog.show()
    }

    /**
     * The positive button is unschedule only and the negative is unschedule and remove, so true
     * means keep the recordings, false means remove them and null means dismissed.
     */
    suspend fun confirmUnscheduleRemove(activity: Activity): Boolean? =
        confirm(
            activity,
            translate("sg.ui.message.record.series.title"),
            translate("sg.ui.message.record.series.unschedule_remove.desc"),
            translate("sg.ui.message.record.series.unschedule_only"),
            translate("sg.ui.message.record.series.unschedule_remove")
        )

    /**
     * Collapses the three-state result: both cancel and dismissal become false.
     */
    suspend fun confirmRemoveRecording(activity: Activity): Boolean =
        confirm(
            activity,
            translate("sg.ui.message.record.remove_recording_text"),
            null,
            translate("sg.ui.message.record.remove_recording.btn_choice.confirm"),
            translate("sg.ui.message.record.remove_recording.btn_choice.cancel")
        ) == true

    /**
     * The message is treated as a translation key and the only way out is the retry button,
     * because back and outside touch are both disabled.
     */
    fun showRetryDialog(activity: Activity, message: String, buttonCallback: () -> Unit) {

        if (activity.isUnavailable()) return

        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }

        val retryAlert = AlertDialog.Builder(activity)
            .setMessage(translator.translateArgs(message))
            .setPositiveButton(translator.translateArgs("sg.ui.action.retry"), onClickListener)
            .setCancelable(false)
            .setOnCancelListener { it.dismiss() }.create()
            .apply {
                setCanceledOnTouchOutside(false)
            }

        // Dismiss the dialog once the activity reports lifecycle event 5
        (activity as? RxActivity)
            ?.lifecycleEvents(5)
            ?.subscribe { retryAlert.dismiss() }
            .let {disposable ->

                retryAlert.setOnDismissListener {
                    buttonCallback()
                    disposable?.dispose()
                }
                retryAlert.show()
            }
    }

    /**
     * Two choices, allow and disallow, with the description taken from the given key.
     */
    fun buildConsentData(descriptionKey: String) =
        RemindersController(
            description = translate(descriptionKey),
            positiveChoice = translate("sg.ui.action.allow") to ConsentChoice.Allow,
            negativeChoice = translate("sg.ui.action.disallow") to ConsentChoice.Disallow
        )


    /**
     * Adds a neutral Configure choice to the usual allow and disallow pair; used only by
     * showRespectDataConsent.
     */
    private fun buildDefaultConsentData() =
        RemindersController(
            description = translate("sg.ui.consent.respect_data.desc"),
            positiveChoice = translate("sg.ui.action.allow") to ConsentChoice.Allow,
            negativeChoice = translate("sg.ui.action.disallow") to ConsentChoice.Disallow,
            neutralChoice = translate("sg.ui.consent.configure") to ConsentChoice.Configure
        )


    /**
     * Both buttons map to the usual Allow and Disallow results but carry the consent-disabled
     * labels.
     */
    fun buildConsentDisabledData() =
        RemindersController(
            description = translate("sg.ui.error.reminder.consent_disabled"),
            positiveChoice = translate("sg.ui.error.reminder.consent_disabled.enable") to ConsentChoice.Allow,
            negativeChoice = translate("sg.ui.error.reminder.consent_disabled.cancel") to ConsentChoice.Disallow
        )


    /**
     * Returned unshown, so the caller decides when to show and dismiss it; returns null when the
     * activity is unavailable.
     */
    fun createBlockingDialog(activity: Activity, message: String): AlertDialog? {

        if (activity.isUnavailable()) return null

        val builder = AlertDialog.Builder(activity)
            .setMessage(translator.translateArgs(message))
            .setCancelable(false)
            .setOnCancelListener { it.dismiss() }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        // Dismiss the dialog once the activity reports lifecycle event 5
        (activity as? RxActivity)
            ?.lifecycleEvents(5)
            ?.subscribe { dialog.dismiss() }.let { disposable ->
                dialog.setOnDismissListener {
                    disposable?.dispose()
                }
            }
        return dialog
    }

    /**
     * The sign-up button is always shown but is disabled and greyed out when sign-up is
     * unavailable; the dialog is returned already showing.
     */
    fun showSignUpDialog(ctx: Activity, isSignUpAvailable: Boolean, signUpClickListener: () -> Unit, closeListener: () -> Unit = {}): AlertDialog? {

        if (ctx.isUnavailable()) return null

        val dialogView = ctx.layoutInflater.inflate(ResourceLayouts.LOGIN_POPUP, null, false)

        val d = AlertDialog.Builder(ctx).setView(dialogView).create()

        dialogView.apply {

            // The extra message is produced only when sign-up is unavailable, so setTextOrHide
            // receives null in the available case.
            val message = if (!isSignUpAvailable) translate("sg.ui.signup.other_device.short") else null
            findViewById<TextView>(ViewIds.DIALOG_TITLE).setTextOrHide(appName.appName)
            findViewById<TextView>(ViewIds.DIALOG_BODY).setTextOrHide(translate("sg.ui.subscribe.desc"))
            findViewById<TextView>(ViewIds.DIALOG_MESSAGE).setTextOrHide(message)

            findViewById<MaterialButton>(ViewIds.DIALOG_MAIN_BUTTON).apply {
                setButtonText(translate("sg.ui.action.signup"))
                // One colour resource drives both the icon tint and the text colour, so they
                // always match.
                val positiveColor = if(isSignUpAvailable) ColorIds.buttonTextBrandColor else ColorIds.loginButtonTextInActive
                icon = IconBuilder(context, "e9c4").apply {
                    setColor(context.getColor(positiveColor))
                }.build()

                setTextColor(ContextCompat.getColor(context, positiveColor))

                // The inactive background tint is applied only in the disabled case; the enabled
                // button keeps its layout background.
                if(!isSignUpAvailable){
                    backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(context, ColorIds.loginButtonInActive)
                    )
                }

                isEnabled = isSignUpAvailable

                // Each button runs its callback before dismissing.
                setOnClickListener {
                    signUpClickListener()
                    d.dismiss()
                }
            }

            findViewById<MaterialButton>(ViewIds.DIALOG_CLOSE_BTN).apply {
                setButtonText(translate("sg.ui.action.close"))
                setOnClickListener {
                    closeListener()
                    d.dismiss()
                }
            }

        }

        d.apply {
            setCancelable(true)
            // Back press also counts as closing and runs closeListener, while outside touches are
            // ignored.
            setOnCancelListener { closeListener() }
            setCanceledOnTouchOutside(false)
            show()
        }
        return d
    }

    /**
     * Despite the name, the dialog is only built and returned, so the caller must show it; null
     * means the context is unavailable.
     */
    fun showVodRentingNotAllowed(context: Context): AlertDialog? {
        if (context.isUnavailable()) return null
        val dialog = AlertDialog.Builder(context)
            .setMessage(translator.translateArgs("sg.ui.vod.renting.not_allowed"))
            .setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                dialog.cancel()
            }.create()
        return dialog
    }

    /**
     * Returned unshown; cancel sits in the neutral slot and only dismisses, while removal is left
     * to okListener.
     */
    fun showRemoveSeriesRecordings(ctx: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ctx.isUnavailable()) return null
        val alertDialog = AlertDialog.Builder(ctx)
            .setMessage(translate("sg.ui.message.record.remove_series_recordings"))
            .setTitle(translate("sg.ui.message.record.series.title"))
            .setPositiveButton(translate("sg.ui.action.yes.remove"), okListener)
            .setNeutralButton(translate("sg.ui.action.cancel")){ dialog, _ ->
                dialog.dismiss()
            }.create()
        return alertDialog
    }

    /**
     * OK, back press and an outside touch all run onOk; the optional neutral button appears only
     * when secondButtonKey is given and runs secondButtonCallback.
     */
    fun showMessageWithButtons(activity: Activity, message: String?, title : String? = null, secondButtonKey: String? = null, secondButtonCallback: () -> Unit = {}, onOk: () -> Unit = {}) {

        if (activity.isUnavailable()) return

        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            onOk()
            dialog.dismiss()
        }
        val listenerNeutral = DialogInterface.OnClickListener { dialog, _ ->
            secondButtonCallback()
            dialog.dismiss()
        }

        val alertBox = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(translate("sg.ui.action.ok"), onClickListener).create()

        // On the player screen the dialog window is made non-focusable, so it does not take key
        // input focus from the player.
        if (activity is PlayerActivity) {
            alertBox.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        // Title and neutral button are set on the created dialog, because the builder path above
        // covers only the message and OK.
        alertBox.run {
            if (title != null) setTitle(title)

            if (secondButtonKey != null) {
                setButton(DialogInterface.BUTTON_NEUTRAL, translate(secondButtonKey), listenerNeutral)
            }
        }
        DialogTracker.trackAlertDialog(activity, alertBox)
        alertBox.setCanceledOnTouchOutside(true)
        // Cancelling is handled like OK, so onOk runs exactly once whichever way the user leaves.
        alertBox.setOnCancelListener {
            onOk()
            alertBox.dismiss()
        }
        alertBox.show()
    }

    /**
     * Shown immediately and returned; both retry and cancel run buttonCallback.
     */
    fun showNetworkErrorDialog(activity: Activity, buttonCallback: () -> Unit): AlertDialog {
        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            buttonCallback()
            dialog.dismiss()
        }
        return AlertDialog.Builder(activity)
            .setTitle(translate("sg.ui.error.network.title"))
            .setMessage(translator.translateArgs("sg.ui.interactive_services_unreachable"))
            .setPositiveButton(translate("sg.ui.action.retry"), onClickListener)
            .setOnCancelListener { buttonCallback(); it.dismiss() }
            .create()
            .apply { show() }
    }

    /**
     * The availability check is repeated inside the posted block because the activity can finish
     * between posting and running.
     */
    fun postDialog(activity: Activity, dialog: Dialog) {
        Handler(Looper.getMainLooper()).post {
            if (activity.isUnavailable()) return@post
            DialogTracker.trackAlertDialog(activity, dialog)
            dialog.show()
        }
    }

    /**
     * The offset is negated, so a positive value raises the snackbar; for example 48f sets
     * translationY to -48f, moving it 48 pixels up.
     */
    fun showSnackbar(view: View, message: String, translationY: Float = 0f) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.translationY = -translationY
        snackbar.show()
    }

    /** A short message at the bottom of the screen, such as a changed favourite. */
    fun showNotification(view: View, message: String) = showSnackbar(view, message)

    // Runs the callback only when the entered password matches
    fun showInputDialog(context: Activity, onPositiveClick: () -> Unit) {
        // The custom layout only provides the input field; OK and cancel use the standard dialog
        // buttons.
        val inputDialog = context.layoutInflater.inflate(ResourceLayouts.INPUT_DIALOG, null, false)
        val editText = inputDialog.findViewById<EditText>(ViewIds.INPUT_FIELD)

        val alertDialog = AlertDialog.Builder(context)
            .setView(inputDialog)
            .setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                val enteredPassword = editText.text.toString()
                // On a mismatch nothing happens in this listener and onPositiveClick is not
                // called.
                if (enteredPassword == "<dev-password>") {
                    dialog.dismiss()
                    // The dialog is dismissed before the callback runs.
                    onPositiveClick()
                }
            }
            .setNegativeButton(translator.translateArgs("sg.ui.action.cancel")) { dialog, _ ->
                dialog.cancel()
            }.create()
        alertDialog.show()
    }

    /**
     * Shown immediately and returned; the OK button and a cancel both run doOnDismiss once before
     * closing.
     */
    fun showMessageOnDismiss(activity: Activity, message: String, doOnDismiss: () -> Unit): AlertDialog {
        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            doOnDismiss()
            dialog.dismiss()
        }
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(translate("sg.ui.action.ok"), onClickListener)
            .setOnCancelListener { doOnDismiss(); it.dismiss() }
            .create()
            .apply { show() }
    }

    /**
     * The dialog is configured first and given its custom view only after the view's texts and
     * listeners are set.
     */
    fun showEmailPollDialog(activity: Activity, pollUrl: String) {

        if (activity.isUnavailable()) return

        val dialog = AlertDialog.Builder(activity).create()
        dialog.apply {
            setTitle(translator.translateArgs("sg.ui.emailpolling"))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        val dialogView = activity.layoutInflater.inflate(ResourceLayouts.EMAIL_POLL_OPTOUT, null, false)

        dialogView.findViewById<TextView>(ViewIds.MESSAGE_BODY).apply {
            text = translator.translateArgs("sg.ui.emailpolling.desc")
        }

        dialogView.findViewById<TextView>(ViewIds.CONTINUE_SURVEY_TEXT).apply {
            text = translator.translateArgs("sg.ui.action.continue")
            // Dismisses before opening the URL, so the dialog is gone when the browser or the next
            // screen appears.
            setOnClickListener {
                dialog.dismiss()
                activity.openUrl(pollUrl)
            }
        }

        dialogView.findViewById<TextView>(ViewIds.STOP_SURVEY_TEXT).apply {
            text = translator.translateArgs("sg.ui.action.skip")
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.setView(dialogView)

        // RxActivity callers get the posted and tracked show; other activities show directly.
        if (activity is RxActivity) {
            return postDialog(activity, dialog)
        }
        dialog.show()
    }

    /**
     * A landscape layout is chosen only when isLandscape is true and the asset resolves to a URL;
     * otherwise the default dialog style is used and the image width stays null.
     */
    fun showPromoDialog(ctx: Activity,
                        title: String?,
                        subtitle: String?,
                        primaryButton: String?,
                        secondaryButton: String?,
                        assetImage: AssetImage?,
                        isLandscape: Boolean,
                        primaryButtonListener: () -> Unit,
                        closeListener: () -> Unit) : AlertDialog?{

        if (ctx.isUnavailable()) return null

        val dialogView = ctx.layoutInflater.inflate(ResourceLayouts.PROMO_DIALOG, null, false)
        // The URL is resolved against the inflated view, so it depends on that view's own size
        // information.
        val imagePath = assetImage?.urlForViewOrNull(dialogView)
        // In landscape the image gets 42.5% of the screen width, for example 1080 px gives 459 px,
        // and the dialog uses the landscape style.
        val (landscapeImageWidth, promoDialog) = if (isLandscape && imagePath != null) {
            (ctx.resources.displayMetrics.widthPixels * 0.425).toInt() to
                    AlertDialog.Builder(ctx, StyleIds.PROMO_DIALOG_LANDSCAPE).setView(dialogView).create()
        } else null to AlertDialog.Builder(ctx).setView(dialogView).create()

        dialogView.apply {

            findViewById<TextView>(ViewIds.DIALOG_TITLE).setTextOrHide(translateOrNull(title))
            findViewById<TextView>(ViewIds.DIALOG_MESSAGE).setTextOrHide(translateOrNull(subtitle))

            findViewById<MaterialButton>(ViewIds.DIALOG_BUTTON_NEGATIVE).apply {
                setButtonText(translateOrNull(primaryButton))
                // The spacer copies whatever visibility the button has after setButtonText, so a
                // hidden button leaves no gap.
                dialogView.findViewById<View>(ViewIds.DIALOG_BUTTON_SPACER).visibility = if(visibility == View.VISIBLE) View.VISIBLE else View.GONE
                setOnClickListener {
                    primaryButtonListener()
                    promoDialog.dismiss()
                }
            }

            findViewById<MaterialButton>(ViewIds.DIALOG_BUTTON_POSITIVE).apply {
                setButtonText(translateOrNull(secondaryButton))
                dialogView.findViewById<View>(ViewIds.DIALOG_CLOSE_BTN_SPACER).visibility = if(visibility == View.VISIBLE) View.VISIBLE else View.GONE
                setOnClickListener {
                    closeListener()
                    promoDialog.dismiss()
                }
            }

            findViewById<AppCompatImageView>(ViewIds.DIALOG_IMAGE).apply {
                // Only in landscape is the image resized: its width is fixed, its height follows
                // the constraints, and the ratio comes from the PosterRatio float resource.
                if (landscapeImageWidth != null) (layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = landscapeImageWidth
                    height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    dimensionRatio = ResourcesCompat.getFloat(context.resources, PosterRatio.ratio).toString()
                }.let { setLayoutParams(it) }

                displayImage(imagePath)

                // The image view is hidden when no URL resolved, so the dialog then shows only
                // texts and buttons.
                visibility = if (imagePath != null) View.VISIBLE else View.GONE
            }
        }
        promoDialog.apply {
            setCancelable(true)
            // Back press runs closeListener just like the secondary button, while outside touches
            // are ignored.
            setOnCancelListener { closeListener() }
            setCanceledOnTouchOutside(false)
        }.show()

        return promoDialog
    }

    /**
     * Non-cancelable, with a fixed untranslated title; OK ends the whole process with exit status
     * 0.
     */
    fun showWarning(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setTitle("Warning")
            .setMessage(message)
            .setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                dialog.dismiss()
                exitProcess(0)
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Returned unshown; outside touches are blocked, but back press can still close it without
     * running onPositiveClick.
     */
    fun createStorageFullDialog(context: Context, onPositiveClick: () -> Unit = {}): AlertDialog {
        return AlertDialog.Builder(context)
            .setTitle(translate("sg.ui.download.storage_full"))
            .setMessage(translate("sg.ui.download.storage_full.desc"))
            .setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                onPositiveClick()
                dialog.dismiss()
            }
            .create().apply {
                setCanceledOnTouchOutside(false)
            }
    }

    /**
     * Cancel and dismissal both give false, so only the unschedule button gives true.
     */
    suspend fun confirmUnschedule(activity: Activity) : Boolean =
        confirm(
            activity,
            translate("sg.ui.message.record.series.title"),
            translate("sg.ui.message.record.unschedule.text"),
            translate("sg.ui.message.record.unschedule.btn_choice.unschedule"),
            translate("sg.ui.message.record.unschedule.btn_choice.cancel")
        ) == true

    /**
     * Non-cancelable, so the OK runnable is the only way out; the empty title means no title is
     * set.
     */
    fun showUserBlocked(activity: Activity, onOkClick: Runnable) {
        showAlert(
            activity = activity,
            cancelable = false,
            title = "",
            message = translate("sg.ui.sso.fatal.user_blocked"),
            shouldTranslate= true,
            onOkClick = onOkClick)
    }

    /**
     * Not cancelable, so only the neutral OK button closes the warning.
     */
    fun showCellularDownloadWarning(dialogContext: Context) {
        AlertDialog.Builder(dialogContext).apply {
            setTitle(translator.translateArgs("sg.ui.download.cellular.osd"))
            setMessage(translator.translateArgs("sg.ui.download.cellular.osd.desc"))
            setNeutralButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                dialog.dismiss()
            }
            setCancelable(false)
            create()
            show()
        }
    }

    /**
     * Like showConsentDialog, but with the default three-choice data, a fixed title and a 0.9 dim
     * behind the window.
     */
    suspend fun showRespectDataConsent(activity: Activity): ConsentChoice = suspendCancellableCoroutine { cont ->

        if (activity.isUnavailable()) cont.cancel() else {

            val consentAlert = AlertDialog.Builder(activity).create().apply {
                val dialog = this
                setView(
                    ConsentDialogView.build(
                        activity.layoutInflater,
                        dialog,
                        buildDefaultConsentData(),
                        cont
                    )
                )
                setTitle(translate("sg.ui.consent.respect_data"))
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                window?.setDimAmount(0.9f)
            }

            DialogTracker.trackAlertDialog(activity, consentAlert)
            consentAlert.show()
        }
    }

    /**
     * An unavailable context resumes false instead of cancelling, unlike the other suspending
     * dialogs here.
     */
    suspend fun confirmLogout(context: Context): Boolean = suspendCancellableCoroutine { cont ->

        if (context.isUnavailable()) cont.resume(false) else {

            val logoutDialog = AlertDialog.Builder(context)
                .setTitle(translate("sg.ui.action.logout"))
                .setMessage(translate("sg.ui.logout.question.desc"))
                .setPositiveButton(translate("sg.ui.action.yes")) { dialog, _ ->
                    cont.resume(true)
                }
                .setNegativeButton(translate("sg.ui.action.no")) { dialog, _ ->
                    dialog.cancel()
                }
                .setOnCancelListener {
                    cont.resume(false)
                }.show().apply {
                    // If the caller's coroutine is cancelled, the dialog is dismissed; dismissing
                    // does not fire the cancel listener, so the continuation is not resumed a
                    // second time.
                    cont.invokeOnCancellation {
                        dismiss()
                    }
                }
        }
    }

    fun showPlayServicesError(activity: Activity) {

        if (activity.isUnavailable()) {
            return
        }
        val alert = AlertDialog.Builder(activity)
            .setMessage(translate("sg.ui.error.google_play_services"))
            .setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ -> dialog.dismiss() }
            .show()

        // Builder.show() has already displayed the dialog, so tracking happens after it is on
        // screen.
        DialogTracker.trackAlertDialog(activity, alert)
    }
}
