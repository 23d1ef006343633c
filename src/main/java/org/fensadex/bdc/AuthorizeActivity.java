/*
 * Shows a full-screen consent dialog drawn under a transparent status bar. Agreeing closes only
 * this screen, and only when the checkbox is ticked. Closing instead wipes the "FIRST"
 * preferences, sends the user to the home screen and ends the whole process.
 */
package org.fensadex.bdc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

public class AuthorizeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four window calls make the status bar transparent and let the layout extend beneath
        // it, with stable insets so content positions do not jump when bars change.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.dialog_authorize2);
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = findViewById(R.id.checkbox);
                // An unticked box keeps the dialog open and shows a short toast asking the user to
                // tick it.
                if (checkBox.isChecked()) {
                    finish();
                } else {
                    Toast.makeText(AuthorizeActivity.this, "请勾选同意授权政策", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the cleared preferences reach storage before
                // System.exit below kills the process; an asynchronous apply could be lost.
                getSharedPreferences("FIRST", MODE_PRIVATE).edit().clear().commit();
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                finish();
                System.exit(0);
            }
        });
    }
}
