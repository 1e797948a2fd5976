package com.talrotra.vmmo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talrotra.tanks.R;

import java.util.Calendar;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        final TextView gameText = (TextView) findViewById(R.id.text_game);
        final TextView copyRightText = (TextView) findViewById(R.id.text_copyright);
        final TextView versionText = (TextView) findViewById(R.id.text_version);

        // Read from the device clock at each creation, so the line follows the calendar year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyRightText.setText(String.format("Copyright %d Examplesoft. Все права защищены.", year));

        // If a package lookup fails, the views keep what the layout gave them; the version is set
        // before the name lookup, so a failure there leaves only the name unset.
        try {
            versionText.setText("Версия " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            CharSequence gameName = getPackageManager().getApplicationLabel(appInfo);
            gameText.setText(gameName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutActivity", "Can't get appVersionName");
        }
    }

    public void onScreenClicked(View view) {
        finish();
    }
}
