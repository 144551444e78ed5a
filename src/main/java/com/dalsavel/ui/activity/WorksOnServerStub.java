/*
 * Shows a server-work screen whose retry button, once the data manager reports a connection,
 * resets the application status and relaunches SplashActivity, then closes itself; taps while
 * offline do nothing.
 */
package com.dalsavel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import photo.BaseActivity;

public class WorksOnServerStub extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_on_server);
		
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChocoApplication.getInstance().getDataManager().isConnected(false)) {
					// Status 0 is below 2, so SplashActivity runs its full setup rather than
					// jumping to the main screen.
					ChocoApplication.getInstance().setApplicationStatus(0);
					
					Intent intent = new Intent(WorksOnServerStub.this, SplashActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
