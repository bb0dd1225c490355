/*
 * Form for invoice details: title, address, a postal code and the invoice content picked in a
 * spinner. Saved values are read from the "invoice.josn" preferences at startup and prefill the
 * form. All four are written back together, and only when submit passes validation. The spinner
 * listener keeps content in step with the current selection.
 */
package com.zenmenex.mobile.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;

import java.util.List;

public class InvoiceActivity extends BaseActivity {

	private EditText title;
	private EditText address;
	private EditText code;
	private Spinner spinner;
	private Button submit;
	/**
	 * Spinner choices. Index 0 holds either a placeholder or the saved content, so the spinner
	 * opens on it.
	 */
	List<String> contents;
	boolean flag;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_invoice);
		contents = MoreCollections.newArrayList("叫车服务费", "订车服务费", "服务费");
		onViewCreate();
	}

	private void onViewCreate() {
		title = (EditText) findViewById(R.id.invoice_title);
		address = (EditText) findViewById(R.id.invoice_address);
		code = (EditText) findViewById(R.id.invoice_code);
		submit = (Button) findViewById(R.id.submit);
		spinner = (Spinner) findViewById(R.id.invoice_content);
		final SharedPreferences sp = getSharedPreferences("invoice.josn",
				Context.MODE_PRIVATE);
		title.setText(sp.getString("title", ""));
		address.setText(sp.getString("address", ""));
		code.setText(sp.getString("code", ""));
		String savedContent = sp.getString("content", "");
		// A saved choice is removed from its old position and put first, so the list holds no
		// duplicate. A saved value not among the defaults is simply added, giving four items.
		if (Strings.isBlank(savedContent)) {
			contents.add(0, "发票的内容");
		} else {
			contents.remove(savedContent);
			contents.add(0, savedContent);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, contents);
		spinner.setAdapter(adapter);
		spinner.setPrompt("请选择发票的内容");
		spinner.setOnItemSelectedListener(new SpinnerOnItemSelectListener());
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// content holds the spinner's current item, so submitting while the placeholder is
				// shown is rejected. The code must be six digits with a nonzero first digit,
				// because matches needs the whole text to fit: "100080" passes, while "012345" and
				// "1000800" fail.
				if (Strings.isBlank(title.getText())
						|| Strings.isBlank(address.getText())
						|| !Strings.isNumber(code.getText())
						|| Strings.isBlank(content)
						|| "发票的内容".equals(content)|| !code.getText().toString().matches("[1-9]\\d{5}(?!\\d)")) {
					app.mkMessage("请填写完整的信息");
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("title", title.getText().toString());
					editor.putString("address", address.getText().toString());
					editor.putString("code", code.getText().toString());
					editor.putString("content", content);
					// commit writes synchronously, so the values are stored before finish.
					editor.commit();
					app.mkMessage("保持成功");
					finish();
				}
			}
		});
	}

	@Override
	public void titleBack(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private class SpinnerOnItemSelectListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Android also fires this for the initial selection, so content is set even if the
			// user never touches the spinner.
			content = adapterView.getItemAtPosition(position).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}

	}
}
