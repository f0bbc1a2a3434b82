/*
 * Runs the app's startup sequence behind a splash screen and then sends the user to the next
 * screen. Each onResume arms a 1.5 s timer. When it fires on Android P or later, the code may
 * first show a battery-optimisation explanation dialog, then checks storage permissions, and only
 * when both let it through does manageIntent start the offline service-list task. The task
 * callbacks carry the flow on: onPostServiceListOffline chooses an online fetch,
 * PrepareApplication, the welcome screen or the installation screen, and onPostPrepareApplication
 * opens the migration or main screen. Permission requests use request code 100, and the
 * explanation popup lives in the shared CustomAlert.dialog slot, which onDestroy dismisses.
 */
package eu.zensarel.ticketeasy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceListReturnedData
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType
import com.android.digimobee.hcemobeepass.usagemodule.extensions.toTreat

import eu.zensarel.ticketeasy.home.MainActivity
import eu.zensarel.ticketeasy.installation.InstallationActivity
import eu.zensarel.ticketeasy.installation.PrefManager
import eu.zensarel.ticketeasy.installation.WelcomeActivity
import eu.zensarel.ticketeasy.migration.MigrationActivity
import eu.zensarel.ticketeasy.migration.MigrationHelper
import eu.zensarel.ticketeasy.types.Const
import eu.zensarel.ticketeasy.types.CustomAlert
import eu.zensarel.ticketeasy.types.UIUtils

import io.easyprefs.Prefs

/**
 * Implements the three AsyncTaskManager callback interfaces so the tasks it launches report back
 * here; each callback either shows an error with Const.A_CLOSE_APP or starts the next step.
 */
class SplashActivity : Activity(), AsyncTaskManager.GetServiceListOffline.OnReceiveGetServiceListOffline, AsyncTaskManager.GetServiceListOnline.OnReceiveGetServiceListOnline, AsyncTaskManager.PrepareApplication.OnReceivePrepareApplication {

    /**
     * Assigned in onPostServiceListOffline right before it is used there; the non-null assertions
     * in that method rely on that assignment.
     */
    var hmpsseManagement: HMPSSEManagement? = null
    // The startup timer of the last onResume; onPause cancels it.
    private var startupTimer: CountDownTimer? = null

    companion object {
        @JvmField
        var calypso_number : String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        try
        {
            super.onCreate(savedInstanceState)

            // Calls the Application's trim-memory callback directly at the UI-hidden level, so
            // whatever it does at that level runs every time the splash is created.
            application.onTrimMemory(TRIM_MEMORY_UI_HIDDEN)

            setContentView(R.layout.splash_activity)
        }
        catch (exception : Exception)
        {
            //User Treatment for NOT LANCHABLE ACTIVITIES (onCreate)
            val executingClass =  this.javaClass.simpleName
            // Launch failures are tagged ACTIVITY_LAUNCH; the other reporting handlers in this
            // class use UNKNOWN.
            exception.toTreat(executingClass, ExceptionType.ACTIVITY_LAUNCH)
        }

    }

    /**
     * Returns true only once it has shown the explanation dialog, which tells the timer's onFinish
     * to stop there. Returns false below P, when the app already ignores battery optimisations,
     * when the seen flag is set, or on any exception, so the caller goes on to the permission
     * check.
     */
    fun checkForOptimizedApplication() : Boolean
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return false
        }

        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return false
            }

            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return false
            }

            // The flag is set when the user taps the button, so after one tap this dialog is not
            // shown again, even if the user then refuses the system request.
            if(Prefs.read().content("HAS_ALREADY_SAW_BATTERY_OPTIMISATION_DIALOG", false))
                return false
        }
        catch (e: Exception) {

            val executingClass =  this.javaClass.simpleName
            e.toTreat(executingClass,ExceptionType.UNKNOWN)
            return false
        }

        try{
            val materialDialog = MaterialDialog(this@SplashActivity)
            materialDialog.title(text = "Validation(s) de titre(s)")
            materialDialog.message(text = "Merci de toucher Autoriser sur la popup suivante afin de pouvoir valider vos titres en toute sérénité")
            materialDialog.positiveButton(text = "J'ai compris")
            {
                try
                {
                    // Written before startActivity so that a failing settings intent still keeps
                    // the dialog from reappearing.
                    Prefs.write().content("HAS_ALREADY_SAW_BATTERY_OPTIMISATION_DIALOG", true).apply()

                    // The system prompt reads the package: URI to know which app to exempt.
                    val intent =
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))

                    startActivity(intent)
                }
                catch(exception : Exception)
                {
                    val executingClass =  materialDialog.javaClass.simpleName
                    exception.toTreat(executingClass, ExceptionType.UNKNOWN)

                    // If the system prompt cannot be opened, no settings screen will hand control
                    // back through onResume, so the permission check and loading continue from
                    // here.
                    if(checkPermissions())
                    {
                        manageIntent()
                    }
                }
            }

            materialDialog.show()

            // The dialog does not block; returning true only makes onFinish skip permissions and
            // loading until a later onResume.
            return true
        }
        catch(exception : Exception)
        {
            return false
        }
    }

    // Function to check and request permission.
    internal fun checkPermissions() : Boolean {

        // Below P nothing is checked or requested and the caller proceeds as if storage access
        // were granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return true
        }

        try {
            val listPermissionsNeeded = ArrayList<String>()

            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)

            val listToAsk = ArrayList<String>()

            // Keeps only the ungranted permissions; for example, with read granted and write
            // denied, listToAsk holds just WRITE_EXTERNAL_STORAGE.
            for (perm in listPermissionsNeeded) {
                val result = ContextCompat.checkSelfPermission(this@SplashActivity, perm)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listToAsk.add(perm)
                }
            }
            if (!listToAsk.isEmpty()) {
                // The explanation popup is shown instead of a direct request; the real request is
                // made from its accept button.
                showInformationMessagePermissions(listToAsk.toTypedArray())
                // Permission is missing and must be requested.
                return false
            }
            // Permission has already been granted.
        }
        catch(exception : Exception)
        {
            // An exception falls through to return true, so loading still goes ahead.
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
        return true
    }

    /**
     * Handles only the request made by the popup's accept button. It never calls manageIntent
     * itself: when everything is granted it just returns, and loading is left to the timer that
     * the following onResume starts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

        if(requestCode != 100)
        {
            return
        }

        try {
            if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {

                val listToAsk = java.util.ArrayList<String>()

                for (permission in permissions) {

                    // No rationale while still denied is the case where the system prompt no
                    // longer appears, so the app's settings page is opened and the loop stops at
                    // the first such permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this@SplashActivity, permission) && ContextCompat.checkSelfPermission(this@SplashActivity, permission) == PackageManager.PERMISSION_DENIED) {
                        val intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)

                        return

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this@SplashActivity, permission) && ContextCompat.checkSelfPermission(this@SplashActivity, permission) == PackageManager.PERMISSION_DENIED) {
                        // Denied but with rationale allowed, so it is asked for again through the
                        // popup; e.g. write denied this way and read granted gives listToAsk =
                        // [WRITE_EXTERNAL_STORAGE].
                        listToAsk.add(permission)
                    }
                }

                if (listToAsk.size > 0) {
                    showInformationMessagePermissions(listToAsk.toTypedArray())
                    return
                }
            }
            return
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
            return
        }
    }

    /**
     * Builds a non-cancelable popup about storage access: accept dismisses it and requests the
     * given permissions with code 100, decline dismisses it and finishes the activity.
     */
    fun showInformationMessagePermissions(listPermissionsNeeded: Array<String>?) {

        try {
            // CustomAlert.dialog is a shared slot; while the dialog held there is showing, no new
            // popup is built, so repeated calls do not stack popups.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing) {
                return
            }

            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.popup_info_permissions, null)

            val txtInfo = dialogView.findViewById<TextView>(R.id.txt_info)
            txtInfo.text = getText(R.string.info_permissions_androidq)
            val txtStockage = dialogView.findViewById<TextView>(R.id.txt_info)
            // Colours the storage word inside the info text set just above.
            UIUtils.setSpecificWordsColor(txtStockage, arrayOf<String>(this@SplashActivity.getString(R.string.info_permissions_stockage)))

            val button = dialogView.findViewById<TextView>(R.id.txt_button_accept)
            button.text = getText(R.string.info_accept_permissions)
            val buttonClose = dialogView.findViewById<TextView>(R.id.txt_button_decline)
            buttonClose.setText(R.string.close)

            dialogView.findViewById<View>(R.id.txt_button_accept).setOnClickListener { view ->
                CustomAlert.dialog.dismiss()
                // Both callers in this class pass a non-empty array, so the assertion holds for
                // them.
                ActivityCompat.requestPermissions(this@SplashActivity, listPermissionsNeeded!!, 100)
            }

            dialogView.findViewById<View>(R.id.txt_button_decline).setOnClickListener { view -> CustomAlert.dialog.dismiss() ; finish() }

            val alertDialogbuilder = AlertDialog.Builder(this@SplashActivity)
                .setView(dialogView)

            CustomAlert.dialog = alertDialogbuilder.create()
            // Back presses and outside taps cannot close it, so the user must choose accept or
            // decline.
            CustomAlert.dialog.setCancelable(false)

            // Avoids attaching the dialog to an activity that is already going away.
            if(!isFinishing) {
                CustomAlert.dialog.show()
            }
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
    }

    /**
     * Starts service loading. A secure-element manager whose constructor recorded an exception
     * leads to a close-app error built from that exception's code and message type; otherwise
     * GetServiceListOffline runs and reports to onPostServiceListOffline.
     */
    internal fun manageIntent() {

        try
        {
            val hmpsseManagement = HMPSSEManagement(this@SplashActivity)

            if(hmpsseManagement.exceptionInConstructor != null)
            {
                hmpsseManagement.exceptionInConstructor

                CustomAlert.showErrorMessage(this@SplashActivity, ReturnedData(hmpsseManagement.exceptionInConstructor.executionCode, hmpsseManagement.exceptionInConstructor.messageType, getString(R.string.ko_wrong_security_phase, "support@ticketapp.example")), Const.A_CLOSE_APP)
            }
            else
            {
                AsyncTaskManager.GetServiceListOffline(this@SplashActivity, HMPSSEManagement(this@SplashActivity)).execute()
            }
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        try {
            // The slot is shared across screens, so the popup is dismissed here rather than left
            // attached to this destroyed activity.
            if (CustomAlert.dialog != null) {
                CustomAlert.dialog.dismiss()
            }
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the flow from running while another screen is in front; the next onResume starts a
        // fresh timer.
        startupTimer?.cancel()
    }

    override fun onResume() {
        try
        {
            super.onResume()

            // Every onResume starts a new timer, so coming back from a settings screen or a
            // permission prompt runs the startup flow again. onFinish fires after 1500 ms; the 500
            // ms ticks do nothing. A pause before then cancels it.
            startupTimer = object : CountDownTimer(1500, 500) {

                override fun onTick(millisUntilFinished: Long) {

                }

                // Below P, loading starts at once. From P on, a shown battery dialog stops here;
                // otherwise loading waits on checkPermissions, which returns false while its popup
                // is up.
                override fun onFinish() {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        if(!checkForOptimizedApplication())
                        {
                            if(checkPermissions()) {
                                manageIntent()
                            }
                        }
                    }
                    else
                    {
                        manageIntent()
                    }
                }
            }.start()
        }
        catch (exception : Exception)
        {
            // If the timer cannot be set up, the same checks run immediately, but without the
            // battery-optimisation step.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if(checkPermissions()) {
                    manageIntent()
                }
            }
            else
            {
                manageIntent()
            }

            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
    }

    /**
     * Routes on the stored service list: a nonzero execution code closes the app with that error;
     * a null list goes to GetServiceListOnline; a first service with status 2 goes to
     * PrepareApplication; any other status opens welcome on first launch, otherwise installation
     * once the stored service status checks out.
     */
    override fun onPostServiceListOffline(serviceListReturnedData: ServiceListReturnedData) {

        try {

            if(serviceListReturnedData.executionData.executionCode != 0)
            {
                CustomAlert.showErrorMessage(this@SplashActivity, serviceListReturnedData.executionData, Const.A_CLOSE_APP)
            }
            else if(serviceListReturnedData.executionData.executionCode != 0)
            {
                CustomAlert.showErrorMessage(this@SplashActivity, serviceListReturnedData.executionData, Const.A_CLOSE_APP)
            }
            else
            {
                hmpsseManagement = HMPSSEManagement(this@SplashActivity)

                if(serviceListReturnedData.serviceList == null)
                {
                    AsyncTaskManager.GetServiceListOnline(this@SplashActivity, hmpsseManagement).execute()
                }
                else if(serviceListReturnedData.serviceList[0].status == 2)
                {
                    AsyncTaskManager.PrepareApplication(this@SplashActivity, HMPServiceManagement(this@SplashActivity)).execute()
                }
                else
                {
                    if (PrefManager(baseContext).isFirstTimeLaunch()) {
                        startActivity(Intent(this@SplashActivity, WelcomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    } else {
                        // A failing stored-status check closes the app instead of opening
                        // installation; the status is read a second time to build the error
                        // message.
                        if(hmpsseManagement!!.getStoredServiceStatus(Const.serviceID).executionCode != 0)
                        {
                            CustomAlert.showErrorMessage(this@SplashActivity, hmpsseManagement!!.getStoredServiceStatus(Const.serviceID), Const.A_CLOSE_APP)
                        }
                        else
                        {
                            startActivity(Intent(this@SplashActivity, InstallationActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                    }

                    // Runs on every path of this branch, whether a screen was started or an error
                    // popup shown.
                    finish()
                }
            }
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }
    }

    /**
     * A successful online fetch always leads to the welcome screen with NEW_TASK and CLEAR_TOP, as
     * on the offline route, and the splash finishes.
     */
    override fun onPostServiceOnline(serviceListReturnedData: ServiceListReturnedData) {

        try {
            if(serviceListReturnedData.executionData.executionCode != 0)
            {
                CustomAlert.showErrorMessage(this@SplashActivity, serviceListReturnedData.executionData, Const.A_CLOSE_APP)
            }
            else
            {
                startActivity(Intent(this@SplashActivity, WelcomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }

    }

    /**
     * The returned data is not inspected. If Const.checkNFC returns true the method stops and the
     * splash stays open; otherwise a step 0 migration still in progress takes priority over the
     * main screen, and the splash finishes either way.
     */
    override fun onPostPrepareApplication(returnedData: ReturnedData)
    {
        try {
            if(Const.checkNFC(this@SplashActivity)) {
                return
            }

            val migrationHelper = MigrationHelper.getInstance()
            if(migrationHelper.isStep0InProgress){
                val migrationIntent = Intent(this, MigrationActivity::class.java)
                migrationIntent.putExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, MigrationActivity.APP_LAUNCH)
                startActivity(migrationIntent)
            }
            else {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }

            finish()
        }
        catch(exception : Exception)
        {
            val executingClass =  this.javaClass.simpleName
            exception.toTreat(executingClass, ExceptionType.UNKNOWN)
        }

    }
}
