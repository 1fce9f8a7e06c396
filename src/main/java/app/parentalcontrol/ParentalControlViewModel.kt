/*
 * Drives the parental-control PIN screens: the UI sets a ParentalState and passes each entered PIN
 * to onPinEntered, which picks the verify, change or confirm step by that state and calls
 * ParentalControlDataAccess. Results reach the UI as LiveData state, a loading flag and translated
 * error messages, while API errors are also emitted on appMessageEvent and reported to
 * PlayerStatsRepository. Wrong PINs are counted in UserPreferences, and the third one starts a
 * 60-second lockout held in _timeStateFlow. startTimer counts that lockout down once per second,
 * and updateRemainingTime restores it from the saved lock time. A PIN change goes through CHANGE,
 * NEW and CONFIRM, keeping the old and new PIN in fields between those steps.
 */
package app.parentalcontrol

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import app.config.ConfigSource
import app.config.isSmsEnabled
import app.core.ParentalControlDataAccess
import app.core.PermissionManager
import app.core.TranslationService
import app.core.toErrorDetails
import app.dialogs.AnalyticsProvider
import app.di.members.BaseViewModel
import app.flow.tickerFlow
import app.members.RemovedMemberUseCase
import app.parentalcontrol.state.ParentalState
import app.playerstats.PlayerStatsRepository
import app.settings.SettingsManager
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.player_stats.PlayerStatsContext
import utils.ContextUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ParentalControlViewModel(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: TranslationService,
    permissionManager: PermissionManager,
    sharedPrefs: UserPreferences,
    private val settingsManager: SettingsManager,
    private val playerStatsRepository: PlayerStatsRepository,
    private val parentalControlDataAccess: ParentalControlDataAccess,
    private val flavorConstantsKt: ConfigSource
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Runs at construction, so an expired lockout from an earlier session is cleared before any
     * PIN is checked; it only reads sharedPrefs from the base class.
     */
    init {
        checkGracePeriod()
    }

    private val _currentState = MutableLiveData<ParentalState>()
    private val _errorMessage = MutableLiveData<String>()
    private val _loading = MutableLiveData<Boolean>()
    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    /**
     * Non-null while a countdown runs; startTimer uses it to avoid starting a second ticker, and
     * onTick clears it when the countdown ends.
     */
    private var timerJob: Job? = null
    /**
     * Remaining lockout seconds; zero means no lockout is in force.
     */
    private val _timeStateFlow = MutableStateFlow(0)
    /**
     * newPin and oldPin carry values between the steps of one PIN change and stay in memory only
     * for the life of this view model.
     */
    private var newPin = ""
    private var oldPin = ""

    /**
     * Read once when the view model is built, so isInGracePeriod does not follow later changes to
     * the grace period.
     */
    private val isGracePeriodValid = parentalControlDataAccess.isGracePeriodValid()
    private val isTooMany get() = _timeStateFlow.value > 0

    var timeStateFlow: StateFlow<Int> = _timeStateFlow
        private set
    val currentState: LiveData<ParentalState> = _currentState
    val isLockedOut: Boolean get() = isTooMany
    val errorMessage: LiveData<String> = _errorMessage
    val isInGracePeriod: Boolean get() = isGracePeriodValid
    val loading: LiveData<Boolean> = _loading
    val analyticsEvents: AnalyticsEvents get() = AnalyticsProvider.AnalyticsHelperProvider.events
    val analyticsTracker: AnalyticsTracker get() = AnalyticsProvider.AnalyticsHelperProvider.tracker
    val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent

    fun getTimeState(): StateFlow<Int> = timeStateFlow

    fun getTranslationService(): TranslationService = translator

    // Resets the wrong PIN counter once the lockout period has passed.
    private fun checkGracePeriod() {
        // For example, with the lock saved 61,000 ms ago, 61,000 > 60,000, so the counter is reset
        // if it stands at exactly three.
        val isValidGracePeriod =
            System.currentTimeMillis() - sharedPrefs.parentalPinLockTime >
                TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())

        if (isValidGracePeriod && sharedPrefs.wrongParentalPinCount == WRONG_PIN_CHANCES.toLong()) {
            sharedPrefs.resetParentalPinAttempts()
        }
    }

    /**
     * Returns true when SMS is enabled in the config; otherwise it checks the permission that
     * ContextUtils names for this context.
     */
    fun isFeatureAvailable(context: Context): Boolean {
        if (flavorConstantsKt.isSmsEnabled()) {
            return true
        }
        return permissionManager.hasPermission(
            ContextUtils.getRequiredPermission(context)
        )
    }

    suspend fun isParentalControlEnabled(): Boolean {
        // A null settings object counts as disabled.
        return settingsManager.getSettings()?.parentalControlEnabled == true
    }

    fun onPinEntered(pin: String, withGracePeriod: Boolean) {
        viewModelScope.launch {
            // Reads the state when the coroutine runs; for any state other than the four PIN-entry
            // ones, the PIN is ignored.
            when (currentState.value) {
                ParentalState.NEW -> setNewPin(pin)

                ParentalState.CONFIRM -> submitNewPin(pin)

                ParentalState.CHANGE -> submitOldPin(pin)

                ParentalState.VERIFY -> verifyPinAndUpdateGrace(pin, withGracePeriod)

                else -> Unit
            }
        }
    }

    fun setState(state: ParentalState) {
        _currentState.postValue(state)
    }

    /**
     * A short PIN shows a length error, but a lockout makes this return false with no message. For
     * example, "123" fails on length, while "1234" during a 30-second lockout fails silently.
     */
    fun isPinValid(pin: String): Boolean {
        val isValid = pin.length >= 4
        if (!isValid) {
            showError("sg.ui.account.purchasepin.incorrect_length")
        }
        return isValid && !isTooMany
    }

    suspend fun isPinSet(): Boolean {
        val response = parentalControlDataAccess.isPinSet()
        // An error result or missing data counts as no PIN set.
        return response.getData() == true
    }

    private suspend fun submitOldPin(oldPin: String) {
        _loading.postValue(true)
        // On success this also starts the grace period, because updateGracePeriod is true here.
        val oldPinVerified = verifyPinInternal(oldPin, true)
        if (oldPinVerified) {
            this.oldPin = oldPin
            _currentState.postValue(ParentalState.NEW)
        }
        _loading.postValue(false)
    }

    private fun setNewPin(pin: String) {
        // Rejects a new PIN that equals the old PIN verified in the CHANGE step; the state stays
        // NEW so the user can try again.
        if (this.oldPin == pin) {
            showError("sg.ui.error.parental.pin.not_the_same")
            return
        }
        this.newPin = pin
        _currentState.postValue(ParentalState.CONFIRM)
    }

    private suspend fun submitNewPin(pin: String) {
        _loading.postValue(true)
        // A mismatch keeps the state at CONFIRM and never calls the API.
        if (pin != newPin) {
            showError("sg.ui.error.parental.pin.new.different")
            _loading.postValue(false)
            return
        }
        val pinChanged = changePinInternal(this.oldPin, pin)
        if (pinChanged) {
            _currentState.postValue(ParentalState.CHANGE_SUCCESSFUL)
        }
        _loading.postValue(false)
    }

    private suspend fun verifyPinAndUpdateGrace(pin: String, updateGracePeriod: Boolean) {
        _loading.postValue(true)
        val pinVerified = verifyPinInternal(pin, updateGracePeriod)
        if (pinVerified) {
            _currentState.postValue(ParentalState.VERIFY_SUCCESSFUL)
        }
        _loading.postValue(false)
    }

    /**
     * Only a NorvatorErrorResult counts against the wrong-PIN limit; transport errors show a
     * generic message and do not increment the counter.
     */
    private suspend fun verifyPinInternal(pin: String, updateGracePeriod: Boolean): Boolean {
        return if (!isPinValid(pin)) {
            false
        } else {
            when (val verifyPinResult = parentalControlDataAccess.verifyPin(pin)) {
                is ErrorResult -> {
                    verifyPinResult.throwable.printStackTrace()
                    showError("sg.ui.error.something.wrong")
                    false
                }

                is NorvatorErrorResult -> {
                    val errorMsg =
                        verifyPinResult.error.label ?: "sg.ui.error.parental.incorrect_parental_pin"
                    handleVerifyFailure(errorMsg, verifyPinResult.error.userCode)
                    reportApiError(verifyPinResult)
                    false
                }

                is SuccessResult -> {
                    if (updateGracePeriod) {
                        sharedPrefs.startPinGracePeriod()
                    }
                    true
                }
            }
        }
    }

    private fun handleVerifyFailure(
        errorMsg: String,
        errorCode: String?
    ) {
        // Each failure increments the stored count. When the count reaches three, the countdown
        // value is set to 60 seconds and the lock time is saved, so checkGracePeriod and
        // updateRemainingTime can measure from it.
        sharedPrefs.incrementWrongParentalPinCount()
        val availablePinChances = sharedPrefs.wrongParentalPinCount
        if (availablePinChances >= WRONG_PIN_CHANCES) {
            _timeStateFlow.value = WRONG_PERIOD_IN_SEC
            sharedPrefs.saveParentalPinLockTime()
        }
        showError(errorMsg, errorCode)
    }

    private suspend fun changePinInternal(oldPin: String, newPin: String): Boolean {
        // The event is tracked before the call, so it is recorded whether or not the change
        // succeeds.
        analyticsTracker.trackEvent("pin_set")
        return when (val changePinResult = parentalControlDataAccess.changePin(oldPin, newPin)) {
            is ErrorResult -> {
                changePinResult.throwable.printStackTrace()
                showError("sg.ui.error.something.wrong")
                false
            }

            is NorvatorErrorResult -> {
                val errorDetails = changePinResult.error.toErrorDetails(sharedPrefs.errorConfig)
                // Localized details are shown without the user code; other details are shown with
                // it appended through translateWithErrorCode.
                if (errorDetails.isLocalized()) {
                    showError(errorDetails.message())
                } else {
                    showError(errorDetails.message(), changePinResult.error.userCode)
                }
                reportApiError(changePinResult)
                false
            }

            is SuccessResult -> true
        }
    }

    private fun reportApiError(result: NorvatorErrorResult<*>) {
        // Emitted in its own coroutine so the caller does not wait for collectors of the shared
        // flow.
        viewModelScope.launch {
            _appMessageEvent.emit(
                AppMessageEvent(
                    statusCode = result.error.userCode,
                    label = result.error.label,
                )
            )
        }
        val errorCode = result.error.userCode
        val errorMessage = result.error.message
        val errorTitle = result.error.label?.let { translator.translateArgs(it) }
        val reportResult = result.error.errorLevel
        // The label is translated before it is sent as the error title, and the server's error
        // level is passed as the report result.
        playerStatsRepository.reportError(
            PlayerStatsContext.API,
            errorCode,
            errorMessage,
            errorTitle,
            reportResult
        )
    }

    /**
     * Starts the countdown only if no ticker is running; the caller must first set the remaining
     * time, for example through a failed verify or updateRemainingTime.
     */
    fun startTimer() {
        if (timerJob == null) {
            timerJob = viewModelScope.launch(Dispatchers.Default) {
                tickerFlow(1, TimeUnit.SECONDS)
                    .collect { onTick() }
            }
        }
    }

    /**
     * Runs inside the ticker coroutine, so cancel() stops that coroutine and ends collection.
     */
    private fun CoroutineScope.onTick() {
        _timeStateFlow.value = _timeStateFlow.value - 1

        // Lockout is over: allow verification again and stop the countdown.
        if (_timeStateFlow.value == 0) {
            // The state returns to VERIFY, the job reference is dropped so startTimer can run
            // again, and the stored wrong-PIN count is cleared.
            _currentState.postValue(ParentalState.VERIFY)
            timerJob = null
            sharedPrefs.resetParentalPinAttempts()
            cancel()
        }
    }

    /**
     * For example, 25,400 ms after the lock, toSeconds gives 25, so 35 seconds remain. Once 60,000
     * ms or more have passed, the value is left unchanged.
     */
    fun updateRemainingTime() {
        val currentTime = System.currentTimeMillis()
        val startTime = sharedPrefs.parentalPinLockTime
        val elapsedMillis = currentTime - startTime

        if (elapsedMillis < TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())) {
            val remainingTime = WRONG_PERIOD_IN_SEC - TimeUnit.MILLISECONDS.toSeconds(elapsedMillis).toInt()
            _timeStateFlow.value = remainingTime
        }
    }

    private fun showError(errorMessage: String, errorCode: String? = null) {
        // postValue delivers only the latest message if several are posted before the main thread
        // runs.
        _errorMessage.postValue(translator.translateWithErrorCode(errorMessage, errorCode))
    }

    companion object {
        private const val TEN_SEC = 10
        private const val WRONG_PERIOD_IN_SEC = 60
        private const val WRONG_PIN_CHANCES = 3
    }
}
