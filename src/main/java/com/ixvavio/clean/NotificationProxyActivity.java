/*
 * Shows a small titleless screen, opened from the cache notification, with an icon, a positive
 * button, a close button and a save checkbox; each control gets a listener that holds this
 * activity.
 */
package com.ixvavio.clean;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Hidden Proxy Activity to be called on the notifications
 */
public class NotificationProxyActivity extends Activity {

	/**
	 * Package-visible so SaveCheckListener can read its checked state.
	 */
	CheckBox saveCheckBox;
	private ImageView iconView;
	private Button positiveButton;
	private Button negativeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or the platform throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.proxy);
		iconView = (ImageView) findViewById(R.id.icon_imageview);
		positiveButton = (Button) findViewById(R.id.positive_button);
        negativeButton = (Button) findViewById(R.id.negative_button);
        saveCheckBox = (CheckBox) findViewById(R.id.save_checkbox);
		

		iconView.setImageResource(R.drawable.icon);
		positiveButton.setOnClickListener(new PositiveClickListener(this));
		negativeButton.setOnClickListener(new NotificationCloseListener(this));
		saveCheckBox.setOnClickListener(new SaveCheckListener(this));
	}

}
