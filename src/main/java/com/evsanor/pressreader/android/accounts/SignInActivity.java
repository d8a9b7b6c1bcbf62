package com.evsanor.pressreader.android.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.view.model.UserInfo;

/**
 * Stand-in for the sign-in service, which this app does not include: its button signs the current
 * service in as the user the "sign_in_user" setting names (u1 by default) and gives back the
 * extras it was started with; back leaves it signed out.
 */
public class SignInActivity extends Activity {
    public static final String USER = "sign_in_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        findViewById(R.id.sign_in).setOnClickListener(v -> {
            Clock.getCurrentService().setUser(new UserInfo(App.instance.getSettings().preferences.getString(USER, "u1")));
            Intent result = new Intent();
            if (getIntent().getExtras() != null) {
                result.putExtras(getIntent().getExtras());
            }
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
