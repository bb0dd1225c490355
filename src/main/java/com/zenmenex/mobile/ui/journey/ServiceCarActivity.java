/*
 * Lists the car types a service offers in the current city and lets the user pick one. onCreate
 * parses the "service" extra into currentService and sets up the click handlers. Each onResume
 * redraws the city row from the application's city and reloads the cars through the cacheable
 * client, keyed by city id and the service's "sid". A tap on a car either returns that car as JSON
 * to the caller or starts the order screen for the sid. The activity is added to ActivityManager's
 * order activities on create and removed from its order chain on destroy.
 */
package com.zenmenex.mobile.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;
import com.zenmenex.mobile.ui.car.CityActivity;
import com.zenmenex.mobile.ui.order.OrderRentfortimexActivity;
import com.zenmenex.mobile.ui.order.OrderSendPlainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceCarActivity extends BaseActivity {

    /**
     * Rows backing carInfos in display order, so a row index from the click listener maps straight
     * to cars.get(index); both are cleared and refilled together.
     */
    private List<Map<String, String>> cars;

    private UITableView carInfos;

    private UITableView cityView;

    /**
     * Parsed from the "service" extra; its "sid" must parse as an int because it feeds the URL,
     * the cache key, the price subtitles and the click routing.
     */
    private HashMap<String, Object> currentService;

    /**
     * True when the launching intent has no non-blank "car" extra; a click then starts the next
     * order screen. False means a click hands the chosen car back with setResult.
     */
    private boolean isNotSetResult;

    @Override
    public void onCreate (final Bundle savedInstanceState)
    {
        super .onCreate (savedInstanceState);
        setContentView (R.layout.journey_car_type);
        onViewCreate ();
        isNotSetResult = Strings.isBlank (getIntent ().getStringExtra ("car"));
        ActivityManager.getInstance ().addOrderActivity (this);
    }

    private void onViewCreate ()
    {
        carInfos = (UITableView) findViewById (R.id.tableView);
        cityView = (UITableView) findViewById (R.id.cityView);
        String json = getIntent ().getStringExtra ("service");
        currentService = Jsons.trsnsformHashMap (json);
        cars = MoreCollections.newArrayList ();
        carInfos.setClickListener (new CarClickListener ());
        // CityActivity is started without waiting for a result; a newly chosen city shows up
        // because onResume reloads from app.getCity().
        cityView.setClickListener (new UITableView.ClickListener () {
            @Override
            public void onClick (int index)
            {
                final Intent intent = Intents.createIntent (ServiceCarActivity.this, CityActivity.class);
                startActivity (intent);
            }
        });

        TextView show = (TextView) findViewById (R.id.show);
        show.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view)
            {
                final Intent intent = Intents.createIntent (ServiceCarActivity.this, PirceInfoActivity.class);
                startActivity (intent);
            }
        });
    }

    /**
     * Redraws the single city row from the application's current city, then fetches the cars for
     * that city.
     */
    private void loadData ()
    {
        final ZenmeNexApplication app = (ZenmeNexApplication) getApplication ();
        cityView.clear ();
        cityView.addBasicItem (app.getCity ().get ("city_name"));
        cityView.commit ();
        loadCarData ();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Only the first back press finishes; back is consumed, other keys keep their default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount () == 0)) {
            finish ();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown (keyCode, event);
    }

    private void loadCarData ()
    {
        final ZenmeNexApplication app = (ZenmeNexApplication) getApplication ();
        Log.i ("current_city", app.getCity ().toString ());
        // The URL and the cache builder use the same city id and sid, so cached answers are kept
        // apart per city and service.
        String url = Constant.carService (app.getCity ().get ("city_id"), currentService.get ("sid").toString ());
        CacheBuilder<String, String> builder = CacheBuilder.newCarsCacheBuilder (app.getCity ().get ("city_id"),
                currentService.get ("sid").toString (),
                CacheBuilder.default_values);
        final int sid = Integer.parseInt (currentService.get ("sid").toString ());
        CacheableZenmeNexApiClient.get (this, url, new CachableHandler (this, builder) {
            @Override
            public void handlerResponse (List<Map<String, String>> response)
            {
                // Clearing both before refilling keeps cars and the table rows aligned index by
                // index, even when the response is empty.
                cars.clear ();
                carInfos.clear ();
                if ( !MoreCollections.isBlank (response)) {
                    // One entry per "lid"; if the response holds two cars with the same lid, the
                    // later one wins.
                    Map<Integer, Map<String, String>> carsByLid = MoreCollections.newHashMap ();
                    for (Map<String, String> car : response) {
                        Log.i ("car>>>>", car.toString ());
                        int carType = Integer.parseInt (car.get ("lid"));
                        carsByLid.put (carType, car);
                    }

                    // display order of the car types, by "lid"
                    cars.add (carsByLid.get (1));
                    // Only lids 1 to 5 are taken, in the order 1, 2, 4, 3, 5; cars with any other
                    // lid are never shown.
                    cars.add (carsByLid.get (2));
                    cars.add (carsByLid.get (4));
                    cars.add (carsByLid.get (3));
                    cars.add (carsByLid.get (5));
                    // skip car types this city doesn't offer
                    cars.removeAll (Collections.singleton (null));
                    for (Map<String, String> car : cars) {
                        int drawable = R.drawable.car_middle_pic;
                        int carType = Integer.parseInt (car.get ("lid"));
                        switch (carType) {
                        case 1:
                            drawable = R.drawable.car_economy;
                            break;
                        case 2:
                            drawable = R.drawable.car_middle_pic;
                            break;
                        case 3:
                            drawable = R.drawable.car_high_pic;
                            break;
                        case 4:
                            drawable = R.drawable.car_business_pic;
                            break;
                        case 5:
                            drawable = R.drawable.car_deluxe_pic;
                            break;
                        default:
                            break;
                        }
                        // base_price is divided by 100 with integer division, so "12050" shows as
                        // 120 and the remainder is dropped; the field must parse as an int.
                        String title = String.format ("%s        %s元", car.get ("car_model_name"),
                                Integer.parseInt (car.get ("base_price")) / 100);
                        String subTitle = Constant.createPiceBySercice (car, sid);
                        carInfos.addBasicItem (drawable, title, subTitle, R.color.qqblue);
                    }
                    carInfos.commit ();
                } else {
                    // A null or empty response leaves the table empty and shows a message naming
                    // the city.
                    app.mkMessage (String.format ("未在%s找到相关车型", app.getCity ().get ("city_name")));
                }
            }
        });
    }

    /**
     * Reloading on every resume picks up a city changed in CityActivity.
     */
    @Override
    protected void onResume ()
    {
        super.onResume ();
        loadData ();
    }

    @Override
    public void titleBack (View view)
    {
        finish ();
    }

    /**
     * Handles taps on car rows; cars.get(index) relies on cars matching the table rows.
     */
    private class CarClickListener implements UITableView.ClickListener
    {
        @Override
        public void onClick (int index)
        {
            // Picking mode: the caller gets the chosen car as JSON under "car", with result code
            // CAR_TYPE_RESULT_ADRESS_CODE.
            if ( !isNotSetResult) {
                final Intent intent = Intents.createIntent ();
                intent.putExtra ("car", Jsons.toJson (cars.get (index)));
                setResult (Intents.CAR_TYPE_RESULT_ADRESS_CODE, intent);
                finish ();
            } else {
                final int sid = Integer.parseInt (currentService.get ("sid").toString ());
                // Only sids 1, 2 and 5 have a next screen; for any other sid a tap does nothing.
                // Each next screen gets the service and the chosen car as JSON.
                switch (sid) {
                case 1:
                    final Intent intent = Intents.createIntent (ServiceCarActivity.this, ServiceGetPlainActivity.class);
                    intent.putExtra ("service", Jsons.toJson (currentService));
                    intent.putExtra ("car", Jsons.toJson (cars.get (index)));
                    startActivity (intent);
                    break;
                case 2:
                    final Intent send = Intents.createIntent (ServiceCarActivity.this, OrderSendPlainActivity.class);
                    send.putExtra ("service", Jsons.toJson (currentService));
                    send.putExtra ("car", Jsons.toJson (cars.get (index)));
                    startActivity (send);
                    break;
                case 5:
                    final Intent rent = Intents.createIntent (ServiceCarActivity.this, OrderRentfortimexActivity.class);
                    rent.putExtra ("service", Jsons.toJson (currentService));
                    rent.putExtra ("car", Jsons.toJson (cars.get (index)));
                    startActivity (rent);
                    break;
                }
            }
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
