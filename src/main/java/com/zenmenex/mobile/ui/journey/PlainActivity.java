/*
 * Lets the user pick an airline from a fixed list of two-letter codes with icons, then type a
 * flight number in a dialog. The code and the number are returned together to the caller, and the
 * activity finishes. Rows are rebuilt from datas on each resume, and a row index is also an index
 * into datas, which the click handler relies on. Blank input, the back key and the cancel action
 * all leave without setting a result.
 */
package com.zenmenex.mobile.ui.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.UITableView;

import java.util.List;
import java.util.Map;

public class PlainActivity extends Activity {
	private UITableView uiTableView;
	/**
	 * Each map holds one entry, from airline code to icon resource; list order is row order.
	 */
	private List<Map<String, Integer>> datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plain);
		onCreateView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        // Back, repeats included, is consumed; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	private void onCreateView() {
		uiTableView = (UITableView) findViewById(R.id.tableView);
		datas = MoreCollections.newArrayList(
			MoreCollections.newHashMap("CA", R.drawable.flight_icon_ca),
			MoreCollections.newHashMap("8L", R.drawable.flight_icon_8l),
			MoreCollections.newHashMap("3U", R.drawable.flight_icon_3u),
			MoreCollections.newHashMap("9C", R.drawable.flight_icon_9c),
			MoreCollections.newHashMap("BK", R.drawable.flight_icon_bk),
			MoreCollections.newHashMap("CN", R.drawable.flight_icon_cn),
			MoreCollections.newHashMap("CZ", R.drawable.flight_icon_cz),
			MoreCollections.newHashMap("EU", R.drawable.flight_icon_eu),
			MoreCollections.newHashMap("FM", R.drawable.flight_icon_fm),
			MoreCollections.newHashMap("G5", R.drawable.flight_icon_g5),
			MoreCollections.newHashMap("GS", R.drawable.flight_icon_gs),
			MoreCollections.newHashMap("HO", R.drawable.flight_icon_ho),
			MoreCollections.newHashMap("HU", R.drawable.flight_icon_hu),
			MoreCollections.newHashMap("JD", R.drawable.flight_icon_jd),
			MoreCollections.newHashMap("JR", R.drawable.flight_icon_jr),
			MoreCollections.newHashMap("KN", R.drawable.flight_icon_kn),
			MoreCollections.newHashMap("KY", R.drawable.flight_icon_ky),
			MoreCollections.newHashMap("MF", R.drawable.flight_icon_mf),
			MoreCollections.newHashMap("MU", R.drawable.flight_icon_mu),
			MoreCollections.newHashMap("MF", R.drawable.flight_icon_mf),
			MoreCollections.newHashMap("NS", R.drawable.flight_icon_ns),
			MoreCollections.newHashMap("OQ", R.drawable.flight_icon_oq),
			MoreCollections.newHashMap("PN", R.drawable.flight_icon_pn),
			MoreCollections.newHashMap("SC", R.drawable.flight_icon_sc),
			MoreCollections.newHashMap("TV", R.drawable.flight_icon_tv),
			MoreCollections.newHashMap("VD", R.drawable.flight_icon_vd),
			MoreCollections.newHashMap("ZH", R.drawable.flight_icon_zh)
		);
		
		uiTableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(final int index) {
				final EditText editText = new EditText(PlainActivity.this);
				editText.setHint("请输入航班号码");
				// The phone input type brings up a phone-style keypad for the flight digits.
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				editText.setMaxLines(10);
				
				new AlertDialog.Builder(PlainActivity.this).setView(editText)
					.setTitle("输入航班号码").setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// With blank text the dialog still closes, since AlertDialog buttons
							// dismiss it, but nothing is returned and the list stays open.
							if(!Strings.isBlank(editText.getText())){
								// index is the row tapped when the dialog opened, captured as
								// final for both listeners.
								Map<String, Integer> airline = datas.get(index);
								
								Intent intent = Intents.createIntent();
								// The code is read from the map's single key, so picking "CA" and
								// typing "1234" returns "CA1234".
								intent.putExtra("plain", String.format("%s%s", airline.keySet().iterator().next(), editText.getText().toString()));
								Log.i("plain", String.format("%s%s", airline.keySet().iterator().next(), editText.getText().toString()));
								// The result code is Intents.INTENT_RESULT_PLAIN_CODE rather than
								// RESULT_OK, so the caller has to match that value.
								setResult(Intents.INTENT_RESULT_PLAIN_CODE, intent);
								finish();
							}
						}
					}).setNegativeButton("取消", Constant.DO_NOTHING_LISTENTER).create().show();
			}
		});
	}

	private void loadData() {
		// Clearing first stops rows from piling up, since this runs on every resume over the same
		// datas.
		uiTableView.clear();
		
		for (Map<String, Integer> airline : datas) {
			// Each map has one entry, so this adds one row per map and keeps the rows in step with
			// datas.
			for (Map.Entry<String, Integer> entry : airline.entrySet()) {
				uiTableView.addBasicItem(entry.getValue(), entry.getKey(), null);
			}
		}
		uiTableView.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	/**
	 * Finishes with no result set, like the back key.
	 */
	public void cancel(View v){
		finish();
	}
}
