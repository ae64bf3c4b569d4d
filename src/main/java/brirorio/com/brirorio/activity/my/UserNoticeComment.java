/*
 * Screen that only shows its layout, with no data loading or event handling.
 */
package brirorio.com.brirorio.activity.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import brirorio.com.brirorio.R;

public class UserNoticeComment extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice_comment);
	}

}
