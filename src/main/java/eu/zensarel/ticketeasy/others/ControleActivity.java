/*
 * Shows the traveller's current ticket state for an inspection, with a live clock, the trip
 * details and a countdown until the ticket expires. onCreate calls asyncCheckControleTripInfo,
 * which queries the inspection info in the background and then shows either the no-trip layout or
 * the trip layout. setLayoutVoyage starts asyncCheckValidation, whose result goes to
 * setLayoutValidation to run the countdown; when the countdown ends, or the expiry has already
 * passed, asyncCheckControleTripInfo runs again, so the screen keeps refreshing itself.
 * remainingDate and inUseTariffInfoReturnedData are written by the trip check before the layout
 * methods read them.
 */
package eu.zensarel.ticketeasy.others;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import at.grabner.circleprogress.CircleProgressView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InUseTariffInfoReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElementListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.bumptech.glide.Glide;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ControleActivity extends BaseActivity {

    /**
     * Runs the blocking service queries, always from doInBackground, never on the UI thread.
     */
    HMPServiceManagement hmpServiceManagement;
    /**
     * Supplies the stored user identity, read on the UI thread to decide whether to show the
     * holder section.
     */
    HMPServiceInstallation hmpServiceInstallation;
    Toolbar toolbar;
    ProgressBar progressBar;
    LinearLayout linearInfoUser;
    /**
     * Moment the ticket counts as expired; null until the first successful check with a tariff. It
     * picks the layout and sets the countdown length.
     */
    Date remainingDate;
    /**
     * Last successful result with a non-null tariff. setLayoutVoyage reads its tariff, dates and
     * additionalInfo.
     */
    InUseTariffInfoReturnedData inUseTariffInfoReturnedData;
    // The running countdown and clock, stopped when replaced and when the screen is destroyed.
    CountDownTimer countDownTimer;
    Thread clock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Runs before the layout is inflated; the same check repeats in onRestart.
            Const.checkNFC(this);

            setContentView(R.layout.activity_controle);
            initValues();
            // Must follow initValues, because onPreExecute shows progressBar and doInBackground
            // uses hmpServiceManagement, both set there.
            asyncCheckControleTripInfo();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    void initValues() {
        try {
            hmpServiceManagement = new HMPServiceManagement(this);
            hmpServiceInstallation = new HMPServiceInstallation(this);
            toolbar = findViewById(R.id.toolbar);
            linearInfoUser = findViewById(R.id.linearInfoUser);
            setSupportActionBar(toolbar);
            // The spinner lives inside the toolbar layout, so it is looked up from the toolbar
            // rather than the activity root.
            progressBar = toolbar.findViewById(R.id.progressBar);

            // The done button behaves like the back key.
            findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Fetches the holder's details in the background and fills in the birth date. It is called
     * only from the branch that shows the holder section.
     */
    void asyncTaskHolderInformation() {
        try {
            new AsyncTask<Void, Void, InfoElementListReturnedData>() {
                @Override
                protected void onPreExecute() {
                    try {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected InfoElementListReturnedData doInBackground(Void... voids) {
                    try {
                        return (hmpServiceManagement.getHolderInformation(Const.serviceID));
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(InfoElementListReturnedData data) {
                    try {
                        super.onPostExecute(data);
                        progressBar.setVisibility(View.GONE);
                        // If doInBackground returned null, this dereference throws and the outer
                        // catch reports it, leaving the birth date field unchanged.
                        if (data.executionData.executionCode == 0) {

                            for (InfoElement infoElement : data.infoElementList) {
                                // Only the holderBirthDate label is used; every other element is
                                // ignored.
                                switch (infoElement.label) {
                                    case "holderBirthDate":
                                        if (infoElement.value != null) {
                                            try {
                                                // Parsing and re-formatting with the same pattern
                                                // gives "05/03/1990" back unchanged. Because
                                                // SimpleDateFormat is lenient by default,
                                                // "32/01/1990" comes out as "01/02/1990". A value
                                                // that cannot be parsed leaves the field as it was.
                                                Date birthdate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(infoElement.value);
                                                ((TextView) findViewById(R.id.birthdate)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(birthdate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                }
                            }

                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);

        }
    }

    /**
     * Main refresh step, reached from onCreate, from setLayoutValidation when the expiry has
     * passed, and from the countdown's onFinish. It decides between the trip and no-trip layouts
     * and sets remainingDate.
     */
    void asyncCheckControleTripInfo() {
        try {
            new AsyncTask<Void, Void, InUseTariffInfoReturnedData>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected InUseTariffInfoReturnedData doInBackground(Void... voids) {
                    try {
                        // Asks in Const.language, unlike asyncCheckValidation, which always asks
                        // in French.
                        return (hmpServiceManagement.getInspectionInfo(Const.serviceID, Const.language));
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(InUseTariffInfoReturnedData inUseTariffInfoReturnedData) {
                    super.onPostExecute(inUseTariffInfoReturnedData);
                    try {
                        progressBar.setVisibility(View.GONE);


                        // Code 0 is success; any other code, or a null result from doInBackground,
                        // shows the error dialog with the retry action.
                        if (inUseTariffInfoReturnedData == null) {
                            CustomAlert.showErrorMessage(ControleActivity.this, null, Const.A_RETRY);
                        } else if (inUseTariffInfoReturnedData.executionData.executionCode == 0) {
                            // Success without a tariff means no ticket is in use.
                            if (inUseTariffInfoReturnedData.tariff == null) {
                                setLayoutNoVoyage();
                            } else {
                                // Stored before either layout method runs, because setLayoutVoyage
                                // reads this field instead of taking a parameter.
                                ControleActivity.this.inUseTariffInfoReturnedData = inUseTariffInfoReturnedData;
                                if (inUseTariffInfoReturnedData.tariff.id.equals("3008")) {
                                    // For this tariff id, expiry is validityEndDate plus
                                    // Const.END_SERVICE_DATEMILLIS, so the trip layout stays up
                                    // for that much longer.
                                    remainingDate = new Date(inUseTariffInfoReturnedData.validityEndDate.getTime() + Const.END_SERVICE_DATEMILLIS);
                                    if (new Date().after(remainingDate)) {
                                        setLayoutNoVoyage();
                                    } else {
                                        setLayoutVoyage();
                                    }
                                } else if (inUseTariffInfoReturnedData.tariff.type == 3 && !hmpServiceInstallation.getUserInformation().name.isEmpty()) {

                                    linearInfoUser.setVisibility(View.VISIBLE);
                                    asyncTaskHolderInformation();

                                    UserInformation userInformation = hmpServiceInstallation.getUserInformation();
                                    ((TextView) findViewById(R.id.nameFirstName)).setText(StringUtils.capitalize(userInformation.firstName) + " " + StringUtils.capitalize(userInformation.name));
                                    remainingDate = new Date(inUseTariffInfoReturnedData.validityEndDate.getTime() + Const.END_SERVICE_DATEMILLIS);
                                    if (new Date().after(remainingDate)) {
                                        setLayoutNoVoyage();
                                    } else {
                                        setLayoutVoyage();
                                    }
                                } else {
                                    // All other tariffs hide the holder section and expire exactly
                                    // at validityEndDate, with no added offset.
                                    linearInfoUser.setVisibility(View.GONE);
                                    remainingDate = inUseTariffInfoReturnedData.validityEndDate;
                                    if (new Date().after(remainingDate)) {
                                        setLayoutNoVoyage();
                                    } else {
                                        setLayoutVoyage();
                                    }
                                }
                            }
                        } else {
                            // The returned executionData is passed so the dialog can describe the
                            // failure. Same retry action as the null case.
                            CustomAlert.showErrorMessage(ControleActivity.this, inUseTariffInfoReturnedData.executionData, Const.A_RETRY);
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);

        }
    }

    /**
     * Second query, started by setLayoutVoyage, that reads the in-use tariff and starts the
     * countdown. It shows no spinner.
     */
    void asyncCheckValidation() {
        try {
            new AsyncTask<Void, Void, InUseTariffInfoReturnedData>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected InUseTariffInfoReturnedData doInBackground(Void... voids) {
                    try {
                        // Locale.FRANCE.getLanguage() is "fr", so this query always asks for
                        // French.
                        return (hmpServiceManagement.getInUseTariffInfo(Const.serviceID, Locale.FRANCE.getLanguage()));
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(InUseTariffInfoReturnedData inUseTariffInfoReturnedData) {
                    super.onPostExecute(inUseTariffInfoReturnedData);
                    try {

                        // A null result throws here and is caught. Only code 0 with a tariff
                        // reaches setLayoutValidation, and any other outcome leaves the countdown
                        // as it was.
                        if (inUseTariffInfoReturnedData.executionData.executionCode == 0) {
                            if (inUseTariffInfoReturnedData.tariff != null) {
                                setLayoutValidation(inUseTariffInfoReturnedData);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);

        }
    }

    /**
     * Gives the share of the interval from start to end that is still left, as a whole percent
     * from 0 to 100. For start 10:00, end 11:00 and now 10:15 it returns 100×45/60 = 75. Integer
     * division truncates, so 44.9 becomes 44.
     */
    int getPercentageLeft(Date start, Date end) {
        try {
            Date now = new Date();
            final long nowMillis = now.getTime();
            final long startMillis = start.getTime();
            final long endMillis = end.getTime();
            // An empty or inverted interval, or a time past the end, gives 0. This also keeps the
            // division below from ever dividing by zero.
            if (startMillis >= endMillis || nowMillis >= endMillis) {
                return 0;
            }
            // Before the interval starts, nothing has been used, so the result is 100.
            if (nowMillis <= startMillis) {
                return 100;
            }
            return (int) ((100L * (endMillis - nowMillis)) / (endMillis - startMillis));
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

        return 0;
    }

    /**
     * Shows the validity text and runs the countdown donut until remainingDate. It expects
     * remainingDate to have been set by asyncCheckControleTripInfo, which always happens before
     * setLayoutVoyage starts the query that calls this method.
     */
    void setLayoutValidation(final InUseTariffInfoReturnedData inUseTariffInfoReturnedData) {
        try {
            LinearLayout layoutValidation = findViewById(R.id.validation);
            Date now = new Date();
            long nowMillis = now.getTime();
            // If the expiry passed while the query ran, the check runs again instead of starting a
            // countdown.
            if (now.after(remainingDate)) {
                asyncCheckControleTripInfo();
            } else {
                final CircleProgressView donutProgress = findViewById(R.id.donut_progress);

                // Tariff type 3 shows the end day ("dd/MM/yyyy") and hides the donut. Other
                // tariffs show the end time as "HH:mm" with the donut visible.
                if (inUseTariffInfoReturnedData.tariff.type == 3) {
                    ((TextView) findViewById(R.id.txt_until)).setText(this.getString(R.string.valid_until));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    String date = dateFormat.format(inUseTariffInfoReturnedData.validityEndDate);
                    donutProgress.setVisibility(View.GONE);
                    ((TextView) layoutValidation.findViewById(R.id.info_tariff)).setText(this.getString(R.string.include, date));
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                    String date = dateFormat.format(inUseTariffInfoReturnedData.validityEndDate);
                    ((TextView) layoutValidation.findViewById(R.id.info_tariff)).setText(this.getString(R.string.corresp_until, date));
                }
                // The countdown runs to remainingDate, which can lie past validityEndDate when the
                // offset was added. The donut percentage, by contrast, uses validityEndDate.
                long countDown = remainingDate.getTime() - nowMillis;
                // Cancelling first keeps a single timer alive when this method runs again after a
                // refresh.
                if (countDownTimer != null) countDownTimer.cancel();
                // Ticks every 30 s. CountDownTimer calls onTick right after start, so the donut
                // fills at once.
                countDownTimer = new CountDownTimer(countDown, 30000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            // The time left is truncated to whole minutes, so 90,500 ms shows as
                            // 1.
                            long minutes = TimeUnit.SECONDS.toMinutes(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                            // More than 1440 minutes shows whole days, so 3000 minutes displays as
                            // 2 JRS.
                            if (minutes > TimeUnit.HOURS.toMinutes(24)) {
                                long days = minutes / 24 / 60;
                                donutProgress.setText(Long.toString(days));
                                donutProgress.setUnit("JRS");
                            } else {
                                // More than 120 minutes shows whole hours, so 150 minutes displays
                                // as 2 H.
                                if (minutes > TimeUnit.HOURS.toMinutes(2)) {
                                    long hours = minutes / 60;
                                    donutProgress.setText(Long.toString(hours));
                                    donutProgress.setUnit("H");
                                } else {
                                    // At 120 minutes or below the value is shown as minutes, so 45
                                    // minutes displays as 45 MIN.
                                    if (minutes <= TimeUnit.HOURS.toMinutes(2) && minutes >= TimeUnit.HOURS.toMinutes(1)) {
                                        donutProgress.setText(Long.toString(minutes));
                                        donutProgress.setUnit("MIN");
                                    } else {
                                        donutProgress.setText(Long.toString(minutes));
                                        donutProgress.setUnit("MIN");
                                    }
                                }
                            }
                            // Measured from the first validation to validityEndDate, so the ring
                            // reaches 0 at validityEndDate even when the countdown runs longer.
                            long percentage = getPercentageLeft(inUseTariffInfoReturnedData.firstValidationDate, inUseTariffInfoReturnedData.validityEndDate);
                            donutProgress.setValue(percentage);
                        } catch (Exception e) {
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            // Re-checks when the countdown ends, which shows the no-trip layout
                            // once the expiry has passed.
                            asyncCheckControleTripInfo();
                        } catch (Exception e) {
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

                        }
                    }
                }.start();

            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }

    /**
     * Swaps in the no-trip layout with today's date, a ticking clock and an animated image.
     */
    void setLayoutNoVoyage() {
        try {
            LinearLayout layoutNoVoyage = findViewById(R.id.item_controle_novoyage);
            findViewById(R.id.item_controle_voyage).setVisibility(View.GONE);
            layoutNoVoyage.setVisibility(View.VISIBLE);
            ((TextView) layoutNoVoyage.findViewById(R.id.header_title)).setText(R.string.cntrl_no_voyage);
            final TextView txt_nb_deplacement = layoutNoVoyage.findViewById(R.id.txt_nb_deplacement);
            final TextView txt_date = layoutNoVoyage.findViewById(R.id.txt_date);
            final TextView txt_temps = layoutNoVoyage.findViewById(R.id.txt_temps);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            Date now = new Date();
            String dateS = simpleDateFormat.format(now);
            txt_date.setText(dateS);
            updateTime(txt_temps);
            ImageView imvAnimControl = findViewById(R.id.imv_anim_control);
            int imageResource = R.drawable.controle_loupe;
            // Its own try block, so a failed GIF load still lets the text on the last line be set.
            try {
                Glide.with(this).
                        asGif().
                        load(imageResource).
                        into(imvAnimControl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            txt_nb_deplacement.setText(R.string.cntrl_no_voyage);

        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }

    /**
     * Swaps in the trip layout from the stored inUseTariffInfoReturnedData, which must be non-null
     * before this method runs.
     */
    void setLayoutVoyage() {
        try {
            // Started first, but its result arrives on the UI thread only after this method has
            // returned, so the countdown begins after the layout is filled.
            asyncCheckValidation();
            LinearLayout layoutVoyage = findViewById(R.id.item_controle_voyage);
            findViewById(R.id.item_controle_novoyage).setVisibility(View.GONE);

            layoutVoyage.setVisibility(View.VISIBLE);
            ((TextView) layoutVoyage.findViewById(R.id.header_title)).setText(inUseTariffInfoReturnedData.tariff.name);
            final TextView txt_date = layoutVoyage.findViewById(R.id.txt_date);
            final TextView txt_ligne = layoutVoyage.findViewById(R.id.txt_ligne);
            final TextView txt_sens = layoutVoyage.findViewById(R.id.txt_sens);
            final TextView txt_temps = layoutVoyage.findViewById(R.id.txt_temps);
            final TextView txt_nb_deplacement = layoutVoyage.findViewById(R.id.txt_nb_deplacement);
            final TextView validation_detail = layoutVoyage.findViewById(R.id.validation_detail);
            final TextView affichageZonePeage = layoutVoyage.findViewById(R.id.affichageZonePeage);
            final ImageView imvAnimControlContrl = findViewById(R.id.imv_anim_control_contrl);
            // The tariff description is XML. A profile row appears only when it carries a
            // non-empty profile title.
            XMLTariffDescription xmlTariffDescription = XMLParser.getXMLTariffDescription(inUseTariffInfoReturnedData.tariff.description);
            if (xmlTariffDescription.profilLabel != null && xmlTariffDescription.profilLabel.title != null && !xmlTariffDescription.profilLabel.title.isEmpty()) {
                layoutVoyage.findViewById(R.id.profile_type).setVisibility(View.VISIBLE);
                ((TextView) layoutVoyage.findViewById(R.id.txt_profile_type)).setText(xmlTariffDescription.profilLabel.title);
            }
            int imageResource = R.drawable.controle;
            Glide.with(this).
                    asGif().
                    load(imageResource).
                    into(imvAnimControlContrl);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            SimpleDateFormat hsformat = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);
            String fristValidationDate = simpleDateFormat.format(inUseTariffInfoReturnedData.firstValidationDate);
            // "HH'h'mm" renders 14:05 as 14h05.
            String hour = hsformat.format(inUseTariffInfoReturnedData.firstValidationDate);
            validation_detail.setText(ControleActivity.this.getString(R.string.validate_the_at, fristValidationDate, hour));

            updateTime(txt_temps);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            Date now = new Date();
            String dateS = sdf.format(now);
            txt_date.setText(dateS);
            txt_nb_deplacement.setText(inUseTariffInfoReturnedData.tariff.name);
            // Only line_ID, direction and affichageZonePeage change the screen; the other labels
            // listed, and any unknown ones, are skipped.
            for (InfoElement ie : inUseTariffInfoReturnedData.additionalInfo) {
                switch (ie.label) {
                    case "bus_number":
                    case "time":
                        break;
                    case "line_ID":
                        txt_ligne.setText(ie.value);
                        break;
                    case "direction":
                        // A value of 1 shows the outbound text and any other number the return
                        // text. A non-numeric value throws, which ends the loop through the outer
                        // catch.
                        if (Integer.parseInt(ie.value) == 1)
                            txt_sens.setText(R.string.aller);
                        else
                            txt_sens.setText(R.string.retour);
                        break;
                    case "bus_ride_number":
                        break;
                    case "ride_start_time":
                        break;
                    case "affichageZonePeage":
                        if (ie.value != null)
                            affichageZonePeage.setText(ie.value);
                        break;
                }
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }

    /**
     * Starts a background thread that writes the current time (e.g. 14h05m09s) into textView every
     * second, in place of the previous one. The loop ends on interrupt, or when sleep throws and
     * exits through the catch.
     */
    void updateTime(final TextView textView) {
        try {
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {

                            // The text is set on the UI thread, because views must not be touched
                            // from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH'h'mm'm'ss's'", Locale.FRANCE);
                                        Date now = new Date();
                                        String dateS = sdf.format(now);
                                        textView.setText(dateS);
                                    } catch (Exception e) {
                                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN
                                        );
                                    }
                                }
                            });
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };

            // Interrupting the previous clock makes its sleep throw InterruptedException, which
            // ends its loop. This leaves one clock writing at a time.
            if (clock != null) clock.interrupt();
            clock = t;
            t.start();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Also sets the action bar title and enables the up arrow, which onOptionsItemSelected
            // handles.
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.controle));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Reached only when building the menu threw.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The up arrow acts as the back key.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // Dismisses the shared static dialog if it is showing, and clears the reference on
            // every pause.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing())
                CustomAlert.dialog.dismiss();
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Stops the timer so onFinish cannot start a query after the screen is gone, and
            // interrupts the clock thread so its loop ends.
            if (countDownTimer != null) countDownTimer.cancel();
            if (clock != null) clock.interrupt();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();

            // Repeats the launch-time check whenever the activity returns from being stopped.
            Const.checkNFC(this);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
