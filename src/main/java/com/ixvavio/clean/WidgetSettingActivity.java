/*
 * Configuration screen shown when a widget is added: it shows the EULA if needed, lets the user
 * toggle one-tap clearing by tapping the option row or its description, and confirms with the save
 * button. Its fields are package-visible for the listener classes, which receive this activity.
 * The checkbox image and text colours are set from the stored one-tap flag when the screen opens.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings option when adding a Widget
 * 
 */
public class WidgetSettingActivity extends Activity {
	private LinearLayout selectLayout;
	ImageView selectButton;
	TextView eulaText;
	TextView oneTapDescText;
	TextView oneTapTitleText;
	private int defaultValue = 20;

	int appWidgetId = 0;
	boolean selected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog);
		selectLayout = (LinearLayout) this.findViewById(R.id.select_layout);
		Bundle extras = getIntent().getExtras();
		selectButton = (ImageView) this.findViewById(R.id.select_button);
		eulaText = (TextView) this.findViewById(R.id.widget_setting_eula_text);
		oneTapDescText = (TextView) this.findViewById(R.id.widget_setting_one_tap_desc_text);
		oneTapTitleText = (TextView) this.findViewById(R.id.widget_setting_one_tap_title_text);

		eulaText.setOnClickListener(new WidgetEulaClickListener(this));
		EulaHelper.showEulaIfNeeded(this, false);

		selected = false;
		Button okButton = (Button) findViewById(R.id.save_button);

        View.OnClickListener toggleListener = new WidgetToggleClickListener(this); 
        selectLayout.setOnClickListener(toggleListener);
        oneTapDescText.setOnClickListener(toggleListener);

		// The result starts as RESULT_CANCELED carrying the widget id, so backing out without
		// confirming cancels the widget; without extras the activity finishes at once.
		if (extras != null) {
			// An absent id gives INVALID_APPWIDGET_ID.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		}else{
			finish();
		}
		okButton.setOnClickListener(new WidgetConfirmClickListener(this));
		if (!SettingActivity.isOneTapClear(this)) {
            this.selectButton.setImageResource(R.drawable.app_manager_unselected);
            // Grey text marks one-tap off; an orange description and white title mark it on.
            oneTapDescText.setTextColor(0xff656565);
            oneTapTitleText.setTextColor(0xff656565);
		} else {
            this.selectButton.setImageResource(R.drawable.app_manager_selected);
            oneTapDescText.setTextColor(0xffea8d1e);
            oneTapTitleText.setTextColor(0xffffffff);
		}

	}

}
