package eu.zensarel.ticketeasy;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InUseTariffInfoReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffDescriptionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionConfirmationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.HMPTypes.UserRegistrationReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The type Async task manager.
 */
public class AsyncTaskManager {
    /**
     * The type Get service list offline.
     */
    protected static class GetServiceListOffline extends AsyncTask<Void,Void, ServiceListReturnedData> {
        /**
         * The interface On receive get service list offline.
         */
        public interface OnReceiveGetServiceListOffline{
            /**
             * On post service list offline.
             *
             * @param serviceListReturnedData the service list returned data
             */
            void onPostServiceListOffline(ServiceListReturnedData serviceListReturnedData);
        }

        private WeakReference<Activity> activityReference;
        final OnReceiveGetServiceListOffline onReceiveGetServiceListOffline;
        HMPSSEManagement hmpsseManagement;

        /**
         * Instantiates a new Get service list offline.
         *
         * @param context        the context
         * @param hmpsseManagement the hmpsse management
         */
        GetServiceListOffline(Activity context, HMPSSEManagement hmpsseManagement){
            // The Activity must implement OnReceiveGetServiceListOffline. Otherwise this cast
            // throws ClassCastException out of the constructor and no task is created.
            onReceiveGetServiceListOffline = (OnReceiveGetServiceListOffline) context;
            this.hmpsseManagement = hmpsseManagement;
            activityReference = new WeakReference<>(context);
        }

        /**
         * Runs off the UI thread. It sets credentials first, then asks for the service list with 0
         * as first argument. GetServiceListOnline passes 1 and sets no credentials.
         */
        @Override
        protected ServiceListReturnedData doInBackground(Void... voids) {
            try {
                // The version name is evaluated before setCredentials is entered, so a
                // NameNotFoundException skips setCredentials entirely rather than calling it
                // without a version.
                hmpsseManagement.setCredentials(Const.LOGIN, Const.PASSWORD, Const.PASSPHRASE, Locale.FRANCE.getLanguage(),
                        activityReference.get().getPackageManager().getPackageInfo(activityReference.get().getPackageName(),0).versionName);
                return this.hmpsseManagement.getServiceList(0, Const.language);
            }catch (PackageManager.NameNotFoundException e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                // A failed package lookup is logged but does not stop the request: the list is
                // still fetched, and this task sets no credentials.
                return this.hmpsseManagement.getServiceList(0, Const.language);
            }
        }

        /**
         * Runs on the UI thread. An exception from the super call or the listener is logged
         * through toTreat and not rethrown.
         */
        @Override
        protected void onPostExecute(ServiceListReturnedData serviceListReturnedData) {
            try {
                super.onPostExecute(serviceListReturnedData);
                onReceiveGetServiceListOffline.onPostServiceListOffline(serviceListReturnedData);
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Get service list online.
     */
    protected static class GetServiceListOnline extends AsyncTask<Void,Void, ServiceListReturnedData> {
        /**
         * The interface On receive get service list online.
         */
        public interface OnReceiveGetServiceListOnline{
            /**
             * On post service online.
             *
             * @param serviceListReturnedData the service list returned data
             */
            void onPostServiceOnline(ServiceListReturnedData serviceListReturnedData);
        }

        OnReceiveGetServiceListOnline onReceiveGetServiceListOnline;
        HMPSSEManagement hmpsseManagement;

        /**
         * Instantiates a new Get service list online.
         *
         * @param context        the context
         * @param hmpsseManagement the hmpsse management
         */
        GetServiceListOnline(Activity context, HMPSSEManagement hmpsseManagement){
            // Unlike GetServiceListOffline, a failed cast is caught and logged here instead of
            // thrown. The assignment after it is then skipped, so both fields stay null.
            try {
                this.onReceiveGetServiceListOnline = (OnReceiveGetServiceListOnline) context;
                this.hmpsseManagement = hmpsseManagement;
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }

        /**
         * Requests the list with 1 as first argument and sets no credentials beforehand.
         */
        @Override
        protected ServiceListReturnedData doInBackground(Void... voids) {
            return this.hmpsseManagement.getServiceList(1, Const.language);
        }

        /**
         * A listener left null by the constructor shows up here as a NullPointerException, which
         * is logged and swallowed.
         */
        @Override
        protected void onPostExecute(ServiceListReturnedData serviceListReturnedData) {
            super.onPostExecute(serviceListReturnedData);
            try {
                onReceiveGetServiceListOnline.onPostServiceOnline(serviceListReturnedData);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Install service.
     */
    public static class InstallService extends AsyncTask<Void,Void, ReturnedData> {

        private WeakReference<Activity> activityReference;
        /**
         * The interface On receive install service.
         */
        public interface OnReceiveInstallService{
            /**
             * On post install service.
             *
             * @param returnedData the returned data
             */
            void onPostInstallService(ReturnedData returnedData);
        }

        OnReceiveInstallService onReceiveInstallService;
        HMPServiceInstallation hmpServiceInstallation;

        /**
         * Instantiates a new Install service.
         *
         * @param context                the context
         * @param hmpServiceInstallation the hmp service installation
         */
        public InstallService(Activity context, HMPServiceInstallation hmpServiceInstallation){
            this.activityReference = new WeakReference<>(context);
            // The Activity must implement OnReceiveInstallService, or construction fails with
            // ClassCastException.
            this.onReceiveInstallService = (OnReceiveInstallService) context;
            this.hmpServiceInstallation = hmpServiceInstallation;
        }

        @Override
        protected ReturnedData doInBackground(Void... voids) {
            return this.hmpServiceInstallation.installService(Const.serviceID, Const.language);
        }

        /**
         * Exceptions thrown by the listener are logged, not rethrown.
         */
        @Override
        protected void onPostExecute(ReturnedData returnedData) {
            super.onPostExecute(returnedData);
            try {
                onReceiveInstallService.onPostInstallService(returnedData);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Install sse activity.
     */
    public static class InstallSSEActivity extends AsyncTask<Void,Void, ReturnedData> {

        private WeakReference<Activity> activityReference;
        /**
         * The interface On receive install sse.
         */
        public interface OnReceiveInstallSSE{
            /**
             * On post install sse.
             *
             * @param returnedData the returned data
             */
            void onPostInstallSSE(ReturnedData returnedData);
        }

        OnReceiveInstallSSE onReceiveInstallSSE;
        HMPSSEManagement hmpsseManagement;
        HMPServiceInstallation hmpServiceInstallation;

        /**
         * Instantiates a new Install sse activity.
         *
         * @param context                the context
         * @param hmpsseManagement         the hmpsse management
         * @param hmpServiceInstallation the hmp service installation
         */
        public InstallSSEActivity(Activity context, HMPSSEManagement hmpsseManagement, HMPServiceInstallation hmpServiceInstallation){
            this.activityReference = new WeakReference<>(context);
            // Same contract as InstallService: the Activity must implement OnReceiveInstallSSE.
            this.onReceiveInstallSSE = (OnReceiveInstallSSE) context;
            this.hmpsseManagement = hmpsseManagement;
            this.hmpServiceInstallation = hmpServiceInstallation;
        }

        /**
         * The install goes through hmpsseManagement, not hmpServiceInstallation.
         */
        @Override
        protected ReturnedData doInBackground(Void... voids) {
            return this.hmpsseManagement.installSSE(Const.serviceID, Const.language);
        }

        @Override
        protected void onPostExecute(ReturnedData returnedData) {
            super.onPostExecute(returnedData);
            try {
                onReceiveInstallSSE.onPostInstallSSE(returnedData);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Prepare application frag.
     */
    public static class PrepareApplicationFrag extends AsyncTask<Void,Void, ReturnedData> {
        /**
         * The interface On receive prepare application.
         */
        public interface OnReceivePrepareApplication{
            /**
             * On post prepare application.
             *
             * @param returnedData the returned data
             */
            void onPostPrepareApplication(ReturnedData returnedData);
        }

        OnReceivePrepareApplication onReceivePrepareApplication;
        HMPServiceManagement hmpServiceManagement;

        /**
         * Instantiates a new Prepare application frag.
         *
         * @param fragment             the fragment
         * @param hmpServiceManagement the hmp service management
         */
        public PrepareApplicationFrag(Fragment fragment, HMPServiceManagement hmpServiceManagement){
            // Takes a Fragment rather than an Activity. The Fragment itself must implement
            // OnReceivePrepareApplication, or ClassCastException is thrown here.
            onReceivePrepareApplication = (OnReceivePrepareApplication) fragment;
            this.hmpServiceManagement = hmpServiceManagement;
        }

        /**
         * The language is fixed to Locale.FRANCE ("fr") instead of Const.language, and the last
         * argument is always 1.
         */
        @Override
        protected ReturnedData doInBackground(Void... voids) {
            return hmpServiceManagement.prepareApplication(Const.serviceID, Locale.FRANCE.getLanguage(), 1);
        }

        @Override
        protected void onPostExecute(ReturnedData returnedData) {
            super.onPostExecute(returnedData);
            try {
                onReceivePrepareApplication.onPostPrepareApplication(returnedData);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Prepare application.
     */
    public static class PrepareApplication extends AsyncTask<Void,Void, ReturnedData> {
        /**
         * The interface On receive prepare application.
         */
        public interface OnReceivePrepareApplication{
            /**
             * On post prepare application.
             *
             * @param returnedData the returned data
             */
            void onPostPrepareApplication(ReturnedData returnedData);
        }

        OnReceivePrepareApplication onReceivePrepareApplication;
        HMPServiceManagement hmpServiceManagement;

        /**
         * Instantiates a new Prepare application.
         *
         * @param context              the context
         * @param hmpServiceManagement the hmp service management
         */
        public PrepareApplication(Activity context, HMPServiceManagement hmpServiceManagement){
            // As in GetServiceListOnline, a failed cast is only logged. It leaves both
            // onReceivePrepareApplication and hmpServiceManagement null.
            try {
                onReceivePrepareApplication = (OnReceivePrepareApplication) context;
                this.hmpServiceManagement = hmpServiceManagement;
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }

        /**
         * Same request as PrepareApplicationFrag. Only the type that owns the callback differs.
         */
        @Override
        protected ReturnedData doInBackground(Void... voids) {
            return hmpServiceManagement.prepareApplication(Const.serviceID, Locale.FRANCE.getLanguage(), 1);
        }

        @Override
        protected void onPostExecute(ReturnedData returnedData) {
            super.onPostExecute(returnedData);
            try {
                onReceivePrepareApplication.onPostPrepareApplication(returnedData);
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Register user.
     */
    public static class RegisterUser extends AsyncTask<Void,Void, UserRegistrationReturnedData> {

        private WeakReference<Activity> activityReference;
        /**
         * The interface On receive register user.
         */
        public interface OnReceiveRegisterUser{
            /**
             * On post register user.
             *
             * @param userRegistrationReturnedData the user registration returned data
             */
            void onPostRegisterUser(UserRegistrationReturnedData userRegistrationReturnedData);
        }

        OnReceiveRegisterUser onReceiveRegisterUser;
        HMPServiceManagement hmpServiceManagement;
        HMPServiceInstallation hmpServiceInstallation;
        UserInformation userInformation;
        /**
         * These two flags choose the request made in doInBackground, and confirmConnect takes
         * precedence over acceptConnect.
         */
        boolean acceptConnect, confirmConnect;

        /**
         * Instantiates a new Register user.
         *
         * @param context                the context
         * @param hmpServiceManagement   the hmp service management
         * @param hmpServiceInstallation the hmp service installation
         * @param userInformation        the user information
         * @param acceptConnect          the accept connect
         * @param confirmConnect         the confirm connect
         */
        public RegisterUser(Activity context, HMPServiceManagement hmpServiceManagement, HMPServiceInstallation hmpServiceInstallation, UserInformation userInformation, boolean acceptConnect, boolean confirmConnect){
            this.activityReference = new WeakReference<>(context);
            // The Activity must implement OnReceiveRegisterUser.
            this.onReceiveRegisterUser = (OnReceiveRegisterUser) context;
            this.hmpServiceManagement = hmpServiceManagement;
            this.userInformation = userInformation;
            this.hmpServiceInstallation = hmpServiceInstallation;
            this.acceptConnect = acceptConnect;
            this.confirmConnect = confirmConnect;
        }

        /**
         * Three outcomes. With only acceptConnect set, registerUser is called with its fourth
         * argument true. With confirmConnect set, whatever acceptConnect is, confirmUserConnection
         * is called. With neither set, registerUser is called with both boolean arguments false.
         */
        @Override
        protected UserRegistrationReturnedData doInBackground(Void... voids) {
            try {
                if (acceptConnect && !confirmConnect){
                    // Same empty string and third argument as the fallback below; only the fourth
                    // argument differs.
                    return hmpServiceManagement.registerUser(Const.serviceID, "", false, true, userInformation);
                }else if (confirmConnect){
                    // Email and password are read from userInformation. If userInformation is
                    // null, this throws and ends in the fallback registration below.
                    UserConnectionConfirmationReturnedData userConnectionConfirmationReturnedData = hmpServiceInstallation.confirmUserConnection(Const.serviceID, Const.language, userInformation.email, userInformation.password);
                    // Any non-zero connectionResult becomes an error result. Zero passes the
                    // confirmation's execution code through unchanged.
                    if (userConnectionConfirmationReturnedData.connectionResult != 0){
                        // The byte cast keeps only the low 8 bits, so results above 127 wrap: 200
                        // becomes -56. The error text is looked up with the uncast value.
                        return new UserRegistrationReturnedData(
                                new ReturnedData((byte) userConnectionConfirmationReturnedData.connectionResult, (byte) 3, UIUtils.getConnectionError(activityReference.get(), userConnectionConfirmationReturnedData.connectionResult)));
                    }else{
                        return new UserRegistrationReturnedData(userConnectionConfirmationReturnedData.executionCode);
                    }
                }
            }catch(Exception e){
                // An exception in either branch is logged, and control falls through to the plain
                // registration below. So the accept and confirm paths can still end in
                // registerUser with both flags false.
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
            // Reached when neither flag is set, or after any exception above.
            return this.hmpServiceManagement.registerUser(Const.serviceID, "", false, false, userInformation);
        }

        @Override
        protected void onPostExecute(UserRegistrationReturnedData userRegistrationReturnedData) {
            super.onPostExecute(userRegistrationReturnedData);
            try {
                // Exceptions thrown by the listener are logged, not rethrown.
                onReceiveRegisterUser.onPostRegisterUser(userRegistrationReturnedData);
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Connect user.
     */
    public static class ConnectUser extends AsyncTask<Void,Void, UserConnectionReturnedData> {

        /**
         * ConnectUser holds no callback and does not override onPostExecute. Callers must read the
         * result from the task, for example with get(), or override onPostExecute.
         */
        private WeakReference<Activity> activityReference;
        HMPServiceInstallation hmpServiceInstallation;
        String email, password;

        /**
         * Instantiates a new Connect user.
         *
         * @param context                the context
         * @param hmpServiceInstallation the hmp service installation
         * @param email                  the email
         * @param password               the password
         */
        public ConnectUser(Activity context, HMPServiceInstallation hmpServiceInstallation, String email, String password){
            this.activityReference = new WeakReference<>(context);
            this.email = email;
            this.password = password;
            this.hmpServiceInstallation = hmpServiceInstallation;
        }

        @Override
        protected UserConnectionReturnedData doInBackground(Void... voids) {
            // Email and password are passed to connectUser as given. Null or empty values are not
            // checked here.
            return this.hmpServiceInstallation.connectUser(Const.serviceID, Const.language, email, password);
        }
    }

    /**
     * The type Get available tariff list.
     */
    public static class GetAvailableTariffList extends AsyncTask<Void,Void, TariffListReturnedData> {

        private WeakReference<Fragment> fragmentReference;
        /**
         * The interface On receive available list.
         */
        public interface OnReceiveAvailableList{
            /**
             * On post available list.
             *
             * @param tariffListReturnedData the tariff list returned data
             */
            void onPostAvailableList(TariffListReturnedData tariffListReturnedData);
        }

        OnReceiveAvailableList onReceiveAvailableList;
        HMPServiceManagement hmpServiceManagement;

        /**
         * Instantiates a new Get available tariff list.
         *
         * @param fragment             the fragment
         * @param hmpServiceManagement the hmp service management
         */
        public GetAvailableTariffList(Fragment fragment, HMPServiceManagement hmpServiceManagement){
            this.fragmentReference = new WeakReference<>(fragment);
            // The Fragment must implement OnReceiveAvailableList, or ClassCastException is thrown
            // here.
            this.onReceiveAvailableList = (OnReceiveAvailableList) fragment;
            this.hmpServiceManagement = hmpServiceManagement;
        }

        /**
         * Uses Const.language, whereas GetInUseTariffInfo and GetLoadedTariffList fix the language
         * to French.
         */
        @Override
        protected TariffListReturnedData doInBackground(Void... voids) {
            return this.hmpServiceManagement.getAvailableTariffList(Const.serviceID, Const.language);
        }

        @Override
        protected void onPostExecute(TariffListReturnedData tariffListReturnedData) {
            super.onPostExecute(tariffListReturnedData);
            try {
                onReceiveAvailableList.onPostAvailableList(tariffListReturnedData);
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Get in use tariff info.
     */
    public static class GetInUseTariffInfo extends AsyncTask<Void,Void, InUseTariffInfoReturnedData> {

        /**
         * The interface On receive get in use tariff.
         */
        public interface OnReceiveGetInUseTariff{
            /**
             * On post get in use tariff.
             *
             * @param inUseTariffInfoReturnedData the in use tariff info returned data
             */
            void onPostGetInUseTariff(InUseTariffInfoReturnedData inUseTariffInfoReturnedData);
        }

        OnReceiveGetInUseTariff onReceiveGetInUseTariff;
        HMPServiceManagement hmpServiceManagement;

        /**
         * Instantiates a new Get in use tariff info.
         *
         * @param fragment             the fragment
         * @param hmpServiceManagement the hmp service management
         */
        public GetInUseTariffInfo(Fragment fragment, HMPServiceManagement hmpServiceManagement){
            // The Fragment must implement OnReceiveGetInUseTariff, or ClassCastException is thrown
            // here.
            onReceiveGetInUseTariff = (OnReceiveGetInUseTariff) fragment;
            this.hmpServiceManagement = hmpServiceManagement;
        }

        @Override
        protected InUseTariffInfoReturnedData doInBackground(Void... voids) {
            // The language is fixed to Locale.FRANCE ("fr"), not Const.language.
            return hmpServiceManagement.getInUseTariffInfo(Const.serviceID, Locale.FRANCE.getLanguage());
        }

        @Override
        protected void onPostExecute(InUseTariffInfoReturnedData inUseTariffInfoReturnedData) {
            super.onPostExecute(inUseTariffInfoReturnedData);
            try {
                onReceiveGetInUseTariff.onPostGetInUseTariff(inUseTariffInfoReturnedData);
            }catch(Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }

    /**
     * The type Get loaded tariff list.
     */
    public static class GetLoadedTariffList extends AsyncTask<Void,Void, TariffDescriptionReturnedData> {
        /**
         * The interface On receive get loaded tariff list.
         */
        public interface OnReceiveGetLoadedTariffList{
            /**
             * On post get loaded tariff list.
             *
             * @param tariffDescriptionReturnedData the tariff description returned data
             */
            void onPostGetLoadedTariffList(TariffDescriptionReturnedData tariffDescriptionReturnedData);
        }

        OnReceiveGetLoadedTariffList onReceiveGetLoadedTariffList;
        HMPServiceManagement hmpServiceManagement;

        /**
         * Instantiates a new Get loaded tariff list.
         *
         * @param fragment             the fragment
         * @param hmpServiceManagement the hmp service management
         */
        public GetLoadedTariffList(Fragment fragment, HMPServiceManagement hmpServiceManagement){
            // The Fragment must implement OnReceiveGetLoadedTariffList, or ClassCastException is
            // thrown here.
            onReceiveGetLoadedTariffList = (OnReceiveGetLoadedTariffList) fragment;
            this.hmpServiceManagement = hmpServiceManagement;
        }

        @Override
        protected TariffDescriptionReturnedData doInBackground(Void... voids) {
            // Same fixed French language as GetInUseTariffInfo.
            return hmpServiceManagement.getLoadedTariffList(Const.serviceID, Locale.FRANCE.getLanguage());
        }

        @Override
        protected void onPostExecute(TariffDescriptionReturnedData tariffDescriptionReturnedData) {
            super.onPostExecute(tariffDescriptionReturnedData);
            try {
                onReceiveGetLoadedTariffList.onPostGetLoadedTariffList(tariffDescriptionReturnedData);
            }catch (Exception exception){
                ExceptionExtensionKt.toTreat(exception, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
            }
        }
    }
}
