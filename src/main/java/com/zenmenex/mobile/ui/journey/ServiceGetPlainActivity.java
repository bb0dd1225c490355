/*
 * Collects the details for an airport service in one of two modes, switched by two buttons. Left
 * mode asks for a date and a flight number; the other mode asks for a date and time and an arrival
 * airport. Each mode keeps its own two-entry map, which reset() draws into the single table, so in
 * both modes row 0 is the time row and row 1 opens the flight or airport picker. Picks come back
 * through onActivityResult. next() checks the active mode; in left mode it first looks up the
 * flight to fill the airport name and use time. sendOrder() then passes service, car and airport
 * as JSON to OrderGetPlainActivity.
 */
package com.zenmenex.mobile.ui.journey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.ui.order.OrderGetPlainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetPlainActivity extends BaseActivity {

    private UITableView uiTableView;

    /**
     * Linked map, so rows keep insertion order: date first, then flight number. The keys are both
     * the row titles and the lookup keys used by next().
     */
    private Map<String, String> vicinityInfo;

    /**
     * Same layout for the other mode: use time first, then arrival airport.
     */
    private Map<String, String> commonButtonInfo;

    private Button vicinity;

    private Button commonButton;

    /**
     * True in left (flight) mode. It selects which map is shown, what a row tap opens, what the
     * date dialog records, and how next() and sendOrder() proceed.
     */
    private boolean isLeft;

    private HashMap<String, Object> serviceType;

    private HashMap<String, Object> carInfo;

    /**
     * Airport chosen in AriportActivity; it is sent only in the non-left mode.
     */
    private Map<String, Object> airport;

    /**
     * Filled by the flight lookup in next(), or with placeholders by sendOrder(); it is sent only
     * in left mode.
     */
    private Map<String, Object> leftAirport;

    /**
     * Taken once in onCreate and used as the fixed "now" for clamping chosen times, so the
     * three-day window does not move while the screen stays open.
     */
    private long currentTime;

    @Override
    public void onCreate (final Bundle savedInstanceState)
    {
        super .onCreate (savedInstanceState);
        setContentView (R.layout.service_getplain);
        onViewCreate ();
        currentTime = System.currentTimeMillis ();
        ActivityManager.getInstance ().addOrderActivity (this);
        // Both maps are created before any result or lookup can write to them; onActivityResult
        // later replaces airport as a whole.
        airport = MoreCollections.newHashMap ();
        leftAirport = MoreCollections.newHashMap ();
    }

    private void onViewCreate ()
    {
        uiTableView = (UITableView) findViewById (R.id.tableView);
        vicinity = (Button) findViewById (R.id.vicinity);
        vicinity.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                isLeft = true;
                commonButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.btn_white_nor));
                vicinity.setBackgroundDrawable (getResources ().getDrawable (R.drawable.btn_white_press));
                // The active mode's button is disabled and the other enabled, so a button only
                // acts when it switches modes. The other map keeps its entries and reappears on
                // switching back.
                vicinity.setEnabled (false);
                commonButton.setEnabled (true);
                reset (vicinityInfo);
            }
        });
        commonButton = (Button) findViewById (R.id.commonButton);
        commonButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                isLeft = false;
                vicinity.setBackgroundDrawable (getResources ().getDrawable (R.drawable.btn_white_nor));
                commonButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.btn_white_press));
                commonButton.setEnabled (false);
                vicinity.setEnabled (true);
                reset (commonButtonInfo);
            }
        });
        // Starts in left mode, matching the reset(vicinityInfo) below.
        isLeft = true;
        Intent intent = getIntent ();
        String service = intent.getStringExtra ("service");
        String car = intent.getStringExtra ("car");
        serviceType = Jsons.trsnsformHashMap (service);
        carInfo = Jsons.trsnsformHashMap (car);
        vicinityInfo = MoreCollections.newLinkHashMap ("用车日期", "", "航班号码", "");
        commonButtonInfo = MoreCollections.newLinkHashMap ("用车时间", "", "到达机场", "");
        uiTableView.setClickListener (new UITableView.ClickListener () {
            @Override
            public void onClick (int index)
            {
                switch (index) {
                case 0:
                    // The time picker is shown only outside left mode, where the row holds a full
                    // date and time.
                    showDateAndTime (!isLeft);
                    break;
                case 1:
                    if (isLeft) {
                        showPlains ();
                    } else {
                        showAirports ();
                    }
                    break;

                default:
                    break;
                }
            }
        });
        reset (vicinityInfo);
    }

    private void showPlains ()
    {
        final Intent intent = Intents.createIntent (ServiceGetPlainActivity.this, PlainActivity.class);
        // The result is read in onActivityResult by its result code.
        startActivityForResult (intent, Intents.INTENT_RESULT_PLAIN_CODE);
    }

    private void showAirports ()
    {
        final Intent intent = Intents.createIntent (ServiceGetPlainActivity.this, AriportActivity.class);
        startActivityForResult (intent, Intents.INTENT_RESULT_AIRPORT_CODE);
    }

    /**
     * Shared by the picker listeners and the dialog's confirm button. showDateAndTime replaces it
     * with a fresh Calendar, so each dialog starts at the present moment.
     */
    Calendar time = Calendar.getInstance ();

    private void showDateAndTime (boolean showTime)
    {
        time = Calendar.getInstance ();
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from (this).inflate (
                R.layout.service_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById (R.id.DatePicker);
        final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById (R.id.TimePicker);
        timePicker.setIs24HourView (true);
        TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener () {
            @Override
            public void onTimeChanged (TimePicker view, int hourOfDay, int minute)
            {
                time.set (Calendar.HOUR_OF_DAY, hourOfDay);
                time.set (Calendar.MINUTE, minute);
            }
        };

        timePicker.setOnTimeChangedListener (timeListener);

        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener () {
            @Override
            public void onDateChanged (DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                time.set (Calendar.YEAR, year);
                time.set (Calendar.MONTH, monthOfYear);
                time.set (Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
        datePicker.init (time.get (Calendar.YEAR), time.get (Calendar.MONTH), time.get (Calendar.DAY_OF_MONTH),
                dateListener);
        timePicker.setCurrentHour (time.get (Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute (time.get (Calendar.MINUTE));
        // When the time picker is hidden, its hour and minute are still read on confirm, but left
        // mode formats only the date.
        if ( !showTime) {
            timePicker.setVisibility (View.GONE);
        }

        new AlertDialog.Builder (this).setTitle ("设置日期时间").setView (dateTimeLayout).setPositiveButton ("设置",
                new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // Clearing focus commits a value still being typed into a picker field
                        // before it is read back.
                        datePicker.clearFocus ();
                        timePicker.clearFocus ();
                        time.set (Calendar.YEAR, datePicker.getYear ());
                        time.set (Calendar.MONTH, datePicker.getMonth ());
                        time.set (Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth ());
                        time.set (Calendar.HOUR_OF_DAY, timePicker.getCurrentHour ());
                        time.set (Calendar.MINUTE, timePicker.getCurrentMinute ());
                        long chosenTime = time.getTime ().getTime ();
                        // keep the chosen time between now and three days ahead
                        if (chosenTime < currentTime) {
                            // A time earlier than the screen's opening time becomes that time. For
                            // example, a past date in left mode is saved as the opening day.
                            chosenTime = currentTime;
                        } else if (chosenTime - currentTime > TimeUnit.DAYS.toMillis (3)) {
                            // Example: a choice five days after currentTime is saved as exactly
                            // currentTime plus three days.
                            chosenTime = currentTime + TimeUnit.DAYS.toMillis (3);
                        }
                        if (isLeft) {
                            // Left mode stores only the day; the other mode keeps minute
                            // precision.
                            vicinityInfo.put ("用车日期", new SimpleDateFormat ("yyyy-MM-dd").format (new Date (chosenTime)));
                            reset (vicinityInfo);
                        } else {
                            commonButtonInfo.put ("用车时间", new SimpleDateFormat ("yyyy-MM-dd HH:mm").format (new Date (
                                    chosenTime)));
                            reset (commonButtonInfo);
                        }
                    }
                }).setNegativeButton ("取消", Constant.DO_NOTHING_LISTENTER).show ();
    }

    /**
     * Rebuilds the whole table from the map in its iteration order, with each key as the title and
     * its value beside it; an empty value shows as a blank entry.
     */
    private void reset (Map<String, String> data)
    {
        uiTableView.clear ();
        for (final Map.Entry<String, String> entry : data.entrySet ()) {
            uiTableView.addBasicItem (entry.getKey (), entry.getValue ());
        }
        uiTableView.commit ();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Only the first back press finishes the screen; back is always consumed and other keys
        // keep their default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount () == 0)) {
            finish ();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown (keyCode, event);
    }

    @Override
    public void titleBack (View view)
    {
        finish ();
    }

    /**
     * Forwards the collected data to OrderGetPlainActivity and closes this screen. It is reached
     * after the mode's checks in next() or from the flight-error dialog.
     */
    private void sendOrder ()
    {
        Intent intent = Intents.createIntent (ServiceGetPlainActivity.this, OrderGetPlainActivity.class);
        Log.i ("plain>>>>>", String.format ("left (%s),air(%s) ", isLeft, leftAirport));
        if (isLeft) {
            // If no flight lookup filled leftAirport, an empty airport name and zero coordinates
            // are sent.
            if (leftAirport.isEmpty ()) {
                leftAirport.put ("airport_name", "");
                leftAirport.put ("longitude", "0.0");
                leftAirport.put ("latitude", "0.0");
            }
            // In left mode, service_use_time and "plain" are put into serviceType only by a
            // successful flight lookup in next().
            intent.putExtra ("airport", Jsons.toJson (leftAirport));
        } else {
            intent.putExtra ("airport", Jsons.toJson (airport));
            // In the other mode the use time is copied from the table row just before the service
            // is serialized.
            serviceType.put ("service_use_time", commonButtonInfo.get ("用车时间"));
        }
        intent.putExtra ("service", Jsons.toJson (serviceType));
        intent.putExtra ("car", Jsons.toJson (carInfo));
        startActivity (intent);
        finish ();
    }

    /**
     * Offers to continue to the order without flight data. Confirming calls sendOrder();
     * cancelling leaves the user on this screen.
     */
    private void handlerPlanError ()
    {
        AlertDialog dialog = new AlertDialog.Builder (this).setIcon (R.drawable.info).setTitle ("提示").setMessage (
                "抱歉未能从您的航班号查询到到达机场的信息,是否要在订单中重新选择机场位置").setPositiveButton ("重新选择",
                new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i)
                    {
                        sendOrder ();
                    }
                }).setNegativeButton ("取消", Constant.DO_NOTHING_LISTENTER).create ();
        dialog.show ();
    }

    public void next (View view)
    {
        if (isLeft) {
            String time = vicinityInfo.get ("用车日期");
            final String plain = vicinityInfo.get ("航班号码");
            // Both the date and the flight number must be non-blank before any request is made.
            if (Strings.isBlank (time) || Strings.isBlank (plain)) {
                app.mkMessage ("请填写完整的信息,以便我们安排车辆");
                return;
            }
            String url = Constant.flight (plain, time);
            // look up the arrival airport and time of the flight
            ZenmeNexApiClient.get (this, url, new BaseAsyncJsonHttpResponseHandler (this) {
                @Override
                public void onSuccess (String s)
                {
                    Log.i ("plain>>>>>", s);
                    try {
                        JSONObject jsonObject = new JSONObject (s);
                        // Only code 0 with a non-null EndTerm continues. Any other code, a null
                        // EndTerm, a JSON parse error or a request failure all end in
                        // handlerPlanError().
                        if (jsonObject.getInt ("code") == 0) {
                            jsonObject = jsonObject.getJSONObject ("data");
                            if (jsonObject.isNull ("EndTerm")) {
                                handlerPlanError ();
                                return;
                            }
                            // An EndTerm of "--" is stored as an empty airport name; the
                            // coordinates are always zero here.
                            leftAirport.put ("airport_name",
                                    "--".equalsIgnoreCase (jsonObject.getString ("EndTerm"))
                                            ? ""
                                            : jsonObject.getString ("EndTerm"));
                            leftAirport.put ("longitude", "0.0");
                            leftAirport.put ("latitude", "0.0");
                            // The use time is the chosen date, a space, then EndTime; a null
                            // EndTime leaves a trailing space.
                            serviceType.put ("service_use_time", vicinityInfo.get ("用车日期") + " "
                                    + (jsonObject.isNull ("EndTime") ? "" : jsonObject.getString ("EndTime")));
                            serviceType.put ("plain", plain);
                            sendOrder ();
                        } else {
                            handlerPlanError ();
                        }
                    } catch (JSONException e) {
                        handlerPlanError ();
                    }
                }

                @Override
                public void onFailure (Throwable throwable, String s)
                {
                    handlerPlanError ();
                }
            });
        } else {
            String airportName = commonButtonInfo.get ("到达机场");
            String time = commonButtonInfo.get ("用车时间");
            // Both the use time and the airport must be set; no network request is made in this
            // mode.
            if (Strings.isBlank (time) || Strings.isBlank (airportName)) {
                app.mkMessage ("请填写完整的信息,以便我们安排车辆");
                return;
            }
            sendOrder ();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super .onActivityResult (requestCode, resultCode, data);
        // Dispatches on resultCode; a result is applied only when its code matches one of the two
        // constants and data is present, so any other result leaves the rows unchanged.
        if (resultCode == Intents.INTENT_RESULT_AIRPORT_CODE && data != null) {
            String airportJson = data.getStringExtra ("airport");
            airport = Jsons.trsnsformHashMap (airportJson);
            // The airport map is replaced whole, and its "airport_name" must be non-null for the
            // row text.
            commonButtonInfo.put ("到达机场", airport.get ("airport_name").toString ());
            reset (commonButtonInfo);
        }
        if (resultCode == Intents.INTENT_RESULT_PLAIN_CODE && data != null) {
            String plain = data.getStringExtra ("plain");
            vicinityInfo.put ("航班号码", plain);
            reset (vicinityInfo);
        }
    }

    @Override
    protected void onDestroy ()
    {
        super .onDestroy ();
        // Undoes the registration made in onCreate.
        ActivityManager.getInstance ().removeOrderChain (this);
    }
}
