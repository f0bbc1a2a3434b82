/*
 * Static helpers used by the app's screens: hiding the soft keyboard, opening a PDF in an external
 * viewer, posting an install-result notification that reopens SplashActivity, tinting a label by
 * its field's focus, turning numeric error codes into string resources, building an international
 * phone number, checking e-mail syntax, computing ages and day counts, sizing ListViews to their
 * rows and styling words inside a TextView. The methods keep no shared state and can be called in
 * any order. Most of them catch any Exception, report it through ExceptionExtensionKt.toTreat with
 * this class's simple name and an ExceptionType, and then return a fallback such as "", false or
 * -1. getStringTypeFromDate chains a blocking holder-information lookup into getAge to choose a
 * fare label.
 */
package eu.zensarel.ticketeasy.types;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElementListReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.rilixtech.CountryCodePicker;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIUtils {


    /**
     * The view only supplies a window token, so the keyboard of that whole window is closed
     * whichever field holds focus. Flag 0 puts no condition on the hide.
     */
    public static void hideKeyboard(View view, Context context) {

        try{
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }


    }


    /**
     * Display the specified item into PDF viewer
     *
     * @param item      : resource item
     */
    public static void showPdfContentByUri(Context context, String item) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(item));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(path);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                // Older versions accept a plain file URI, so the PDF type is set explicitly and
                // the user picks an app from a chooser. NO_HISTORY keeps the viewer out of the
                // back stack.
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setDataAndType(Uri.fromFile(new File(item)), "application/pdf");
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent intent = Intent.createChooser(intentUrl, "Open With");
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * isOK only picks between the success and failure title and text. Both texts are formatted
     * with the app's label as their argument.
     */
    public static void showNotificationNew(Activity activity, boolean isOK) {

        try{
            if (isOK){
                createNotification(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.finally_installation_title),
                        activity.getResources().getString(R.string.txt_notif_finally,activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
            } else {
                createNotification(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.ko_finally_installation_title),
                        activity.getResources().getString(R.string.ko_txt_notif_finally,activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
            }

        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * The notification opens SplashActivity in a new task. Request code 0 with FLAG_UPDATE_CURRENT
     * makes every call reuse and refresh the same PendingIntent instead of creating another one.
     */
    private static  void createNotification(Context context,String title, String message)
    {

        try{
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The builder and the channel created below must use the same id, "notify_001", or the
            // notification is not shown on API 26 and later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notify_001");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);

            mBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pendingNotificationIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs an existing channel. Creating a channel whose id
            // already exists does not reset settings the user has changed, so calling this on
            // every notification is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("notify_001",
                        "Informations", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200});
                mBuilder.setChannelId("notify_001");
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // A fixed id of 0 means each new notification replaces the one already showing instead
            // of stacking beside it.
            int mNotificationId = 0;
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * The colour is set once immediately, so the label matches the field's current focus, and the
     * listener then keeps it in step. Calling this replaces any focus listener already set on the
     * field.
     */
    public static void setOnFocusChangeEditText(final TextView hint, EditText editText) {
        try{
            hint.setTextColor(editText.isFocused() ? hint.getContext().getResources().getColor(R.color.colorPrimary)
                    : hint.getContext().getResources().getColor(R.color.colorBlackOpacity54));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    hint.setTextColor(hasFocus ? hint.getContext().getResources().getColor(R.color.colorPrimary)
                            : hint.getContext().getResources().getColor(R.color.colorBlackOpacity54));
                }
            });
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
        }
    }

    /**
     * Only codes 1, 2 and 3 have a message. Any other code, 0 included, gives "".
     */
    public static String getConnectionError (Context context, int error){
        String errorLabel = "";

        switch (error){
            case 1:
                errorLabel = context.getString(R.string.ko_connection_1);
                break;
            case 2:
                errorLabel = context.getString(R.string.ko_connection_2);
                break;
            case 3:
                errorLabel = context.getString(R.string.ko_connection_3);
                break;
            default:break;
        }
        return errorLabel;
    }

    /**
     * The trimmed input loses exactly one leading '0' and is appended to the picker's code.
     * Example: if the picker returns "+33" and the input is " 0612345678 ", the result is
     * "+33612345678". Blank input gives "".
     */
    public static String getCompletePhoneNumber (EditText input, CountryCodePicker dialNumber) {
        String phoneNumber = "";
        try{
            if (!input.getText().toString().trim().isEmpty()){
                phoneNumber = dialNumber.getSelectedCountryCodeWithPlus()
                        + (input.getText().toString().trim().substring(input.getText().toString().trim().charAt(0) == '0' ? 1 : 0));
            }
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
        }

        return phoneNumber;

    }

    /**
     * Only codes 2 and 4 have a message. Any other code gives "".
     */
    public static String getRegistrationError (Context context, int error){
        String errorLabel = "";

        switch (error){
            case 2:
                errorLabel = context.getString(R.string.ko_registration_2);
                break;
            case 4:
                errorLabel = context.getString(R.string.ko_registration_4);
                break;

            default:break;
        }
        return errorLabel;

    }

    /**
     * Uses the token of whichever view currently has focus in the activity. If nothing has focus,
     * the keyboard is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null && activity.getCurrentFocus() != null){
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Null or empty input is rejected by TextUtils.isEmpty before matching. Otherwise the whole
     * text must match Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        try{
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
        }
        return false;
    }

    public static int getAge(Date date) {
        int age=0;
        try{
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            dob.after(now);

             // Starts from the difference in calendar years and takes one off when this year's
             // birthday is still ahead. Example: born 15/08/2000, today 10/03/2024 gives 2024 -
             // 2000 = 24. August comes after March, so the result is 23. Calendar.MONTH is
             // zero-based on both sides, so the comparison is unaffected.
             age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            // If the birthday has not yet occurred this year then decrement age one year
            if ( ( dob.get(Calendar.MONTH) >  now.get(Calendar.MONTH) )
                    ||
                    ( (dob.get(Calendar.MONTH) ==  now.get(Calendar.MONTH) )
                            && (dob.get(Calendar.DATE) > now.get(Calendar.DATE)
                    )
            )) {
                age--;
            }

        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                ExceptionExtensionKt.toTreat(e1, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
                return -1;
            }

        }
        return age;
    }

    /**
     * Fixes the list height to the sum of its rows and dividers, so every row shows without the
     * list scrolling. Returns true when an adapter was present and false when there is none or an
     * error was caught.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        try{
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {

                int numberOfItems = listAdapter.getCount();

                // Get total height of all items.
                int totalItemsHeight = 0;
                for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                    // Each row is inflated fresh, with no convertView, so earlier measurements
                    // cannot leak into later ones. A measure spec of 0 is UNSPECIFIED with size 0,
                    // so each row reports its natural height.
                    View item = listAdapter.getView(itemPos, null, listView);
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }

                // Get total height of all item dividers.
                int totalDividersHeight = listView.getDividerHeight() *
                        (numberOfItems - 1);

                // Set list height.
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalItemsHeight + totalDividersHeight;
                listView.setLayoutParams(params);
                listView.requestLayout();

                return true;

            } else {
                return false;
            }
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }

        return false;
    }

    /**
     * Margins are in pixels. They change only when the view's layout params support margins; with
     * any other params the call does nothing.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        try{
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                p.setMargins(l, t, r, b);
                v.requestLayout();
            }
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
        }

    }


    /**
     * Sets the same kind of fixed height as setListViewHeightBasedOnItems, but measures against
     * the list's current width, so rows that wrap text get a height that fits that width.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null)
                return;

            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // One view is passed back as convertView on every row, so an adapter that recycles
                // views is measured with a single instance. The first row is given
                // AbsListView.LayoutParams so that measure has layout params to work with.
                view = listAdapter.getView(i, view, listView);
                if (i == 0)
                    view.setLayoutParams(new AbsListView.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }


    /**
     * Sums the rows' natural heights without dividers and logs the running total under the tag
     * "HEIGHT" plus the row index. A missing adapter throws inside the try, so -1 is returned.
     */
    public static int getTotalHeightofListView(ListView listView) {
        try{

            ListAdapter mAdapter = listView.getAdapter();

            int totalHeight = 0;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, listView);

                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalHeight += mView.getMeasuredHeight();
                Log.w("HEIGHT" + i, String.valueOf(totalHeight));

            }
            return totalHeight;
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.VIEW_INFLATE);
            return -1;
        }

    }


    public static String getStringHolderInformationTypeByProfileNumber(Context context,int profileNumber) {

        Log.d("getHolderInformation","profileNumber = "+profileNumber);

        return "";

    }

    public static int getCountOfDays(Date createdConvertedDate, Date expireCovertedDate) {

        try{
            // Formatting today's date as dd/MM/yyyy and parsing it back drops the time of day,
            // leaving midnight local time, so comparisons are made by date only.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            Date current = null;
            try {
                current = sdf.parse(sdf.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int createdYear, createdMonth, createdDay;
            // The count starts from the later of the created date and today. Example: created
            // 01/03 and seen on 10/03 with expiry 20/03 gives 10, while a future created date of
            // 15/03 gives 5.
            if (createdConvertedDate.after(current)){
                Calendar createdCal = Calendar.getInstance();
                createdCal.setTime(createdConvertedDate);
                createdYear = createdCal.get(Calendar.YEAR);
                createdMonth = createdCal.get(Calendar.MONTH);
                createdDay = createdCal.get(Calendar.DAY_OF_MONTH);
            } else {
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(current);
                createdYear = todayCal.get(Calendar.YEAR);
                createdMonth = todayCal.get(Calendar.MONTH);
                createdDay = todayCal.get(Calendar.DAY_OF_MONTH);
            }


            Calendar expireCal = Calendar.getInstance();
            expireCal.setTime(expireCovertedDate);
            int expireYear = expireCal.get(Calendar.YEAR);
            int expireMonth = expireCal.get(Calendar.MONTH);
            int expireDay = expireCal.get(Calendar.DAY_OF_MONTH);

            Calendar createdCal = Calendar.getInstance();
            Calendar expireCal1 = Calendar.getInstance();

            // Cleared so that only the date part is kept
            createdCal.clear();
            createdCal.set(createdYear, createdMonth, createdDay);
            expireCal1.clear();
            expireCal1.set(expireYear, expireMonth, expireDay);

            // Both calendars are cleared and hold only a date, so the difference is a whole number
            // of days, give or take the hour a daylight-saving change adds or takes, which the
            // rounding absorbs. Example: start 10/03/2024 and expiry 20/03/2024 give 10. An expiry
            // before the start gives a negative count.
            return Math.round((expireCal1.getTimeInMillis() - createdCal.getTimeInMillis()) / (1000f * 60 * 60 * 24));
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
            return -1;
        }
    }

    /**
     * links[i] is paired with clickableSpans[i], so clickableSpans needs at least as many entries
     * as links. Each link string must occur in the text, and only its first occurrence becomes
     * clickable.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans){
        try{
            SpannableString spannableString = new SpannableString(textView.getText());
            for (int i = 0; i< links.length; i++) {
                ClickableSpan clickableSpan = clickableSpans[i];
                String link = links[i];

                int startIndexOfLink = textView.getText().toString().indexOf(link);
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Without LinkMovementMethod, taps never reach the ClickableSpans. The text is set
            // again as SPANNABLE so the spans are kept.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(textView.getContext().getResources().getColor(R.color.colorPrimaryDark));
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
        }

    }


    /**
     * Gives the first occurrence of each word both the primary colour and the universltstd font
     * through CustomTypefaceSpan. Every word must occur in the text.
     */
    public static void setSpecificWordsColor(TextView textView, String[] links) {
        try{
            Spannable wordtoSpan = new SpannableString(textView.getText());
            for (String link : links) {
                int startIndexOfLink = textView.getText().toString().indexOf(link);

                wordtoSpan.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.colorPrimary)),
                        startIndexOfLink,
                        (startIndexOfLink + link.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.setSpan(new CustomTypefaceSpan("",ResourcesCompat.getFont(textView.getContext(), R.font.universltstd)),
                        startIndexOfLink,
                        (startIndexOfLink + link.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
        }
    }


    /**
     * Returns the under-26 fare label or the general fare label, chosen from the holder's birth
     * date. It returns "" when the lookup fails, no birth date is found or an error is caught.
     */
    public static String getStringTypeFromDate (final Activity activity){
        try{
            String typeAge = "";
            // A one-element array carries the result out of the Runnable, because an anonymous
            // class can only capture effectively final locals.
            final InfoElementListReturnedData[] getHolderInfoResult = new InfoElementListReturnedData[1];
            Thread getHolderInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Get InfoElement list from InfoTag using zensaRel™
                    getHolderInfoResult[0] = new HMPServiceManagement(activity).getHolderInformation(Const.serviceID);
                }
            });
            // join blocks the calling thread until the lookup finishes, so this method returns
            // synchronously and can stall the UI when called from it.
            getHolderInfoThread.start();
            getHolderInfoThread.join();
            getHolderInfoThread.interrupt();
            // An execution code of 0 is taken as success. Any other code skips the loop and
            // returns "".
            if (getHolderInfoResult[0].executionData.executionCode == 0){
                for (InfoElement infoElement : getHolderInfoResult[0].infoElementList){
                    switch (infoElement.label){
                        default: break;
                        case "holderBirthDate":
                            if (infoElement.value != null) {
                                // The birth date must be in dd/MM/yyyy form. Example: 01/06/2000
                                // checked on 10/03/2024 gives getAge 23, which is below 26, so the
                                // under-26 label is chosen. An unparsable date throws and ends in
                                // the catch, which returns "".
                                typeAge = getAge(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(infoElement.value)) < 26
                                        ? activity.getString(R.string.tarif_moins_26)
                                        : activity.getString(R.string.tarif_tout_public);
                            }
                            break;
                    }
                }
            }
            return typeAge;
        }catch (Exception e){
            e.printStackTrace();
            ExceptionExtensionKt.toTreat(e, UIUtils.class.getSimpleName(),ExceptionType.UNKNOWN);
            return "";
        }
    }

}
