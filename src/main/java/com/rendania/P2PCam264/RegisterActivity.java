/*
 * Sign-up screen that fills the display and sends the user, password, verification and email
 * fields to the shared CameraClient. A listener added just before the request shows a toast and
 * returns to LoginActivity on REGIST_OK. Otherwise it maps known failure codes to localized hints
 * and shows unknown codes as they are. The back button and the back key also return to
 * LoginActivity.
 */
package com.rendania.P2PCam264;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltavan.camwf.R;

import org.json.JSONArray;

public class RegisterActivity extends SherlockActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.register);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.registerRelativeLayout);
    ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
    // Fixes the layout's height to the display height in pixels.
    layoutParams.height = getWindowManager().getDefaultDisplay().getHeight();
  }

  /**
   * Takes a View so it can serve as a click handler; opens LoginActivity and finishes this screen.
   */
  public void back(View view) {
    Intent mainIntent = new Intent(this, LoginActivity.class);
    startActivity(mainIntent);
    finish();
  }

  public void register(View view) {
    System.out.println("register");

    TextView hinTextView = (TextView) findViewById(R.id.hintTextView);
    // Clears the hint from an earlier attempt.
    hinTextView.setText("");

    // Stays up until the listener gets a result.
    final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getText(R.string.register) + "...");
    EditText userEditText = (EditText) findViewById(R.id.userEditText);
    EditText passwordeEditText = (EditText) findViewById(R.id.passwordEditText);
    EditText verifyPasswordeEditText = (EditText) findViewById(R.id.verifyEditText);
    EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

    // A new listener is added on each tap, before the request is sent.
    CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
      @Override
      public void serverResult(String results,JSONArray data) {
        if(results.equals("REGIST_OK")) {
       	 Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
     	  Intent mainIntent = new Intent(RegisterActivity.this, LoginActivity.class);
          RegisterActivity.this.startActivity(mainIntent);
          RegisterActivity.this.finish();

        }
        else{
        	// Codes not matched below are shown raw.
        	String resultString = results;
          if(results.equals("REGIST_FAIL_USERNAME_WRONGFORMAT"))
            resultString = (String)getResources().getText(R.string.username_error);
          else if(results.equals("REGIST_FAIL_PASSWORD_WRONGFORMAT"))
            resultString = (String)getResources().getText(R.string.password_error);
          else if(results.equals("REGIST_FAIL_EMAIL_WRONGFORMAT"))
              resultString = (String)getResources().getText(R.string.email_error);
          else if(results.equals("REGIST_FAIL_USER_EXIST"))
              resultString = (String)getResources().getText(R.string.username_exists);
          else if(results.equals("REGIST_FAIL_EMAIL_EXIST"))
              resultString = (String)getResources().getText(R.string.email_exists);
          TextView hinTextView = (TextView) findViewById(R.id.hintTextView);
          hinTextView.setText(resultString);
        }


        // Reached on both success and failure.
        dialog.dismiss();
      }
    });
    // The four fields are sent as plain strings.
    CameraClient.shareCameraClient().register(userEditText.getText().toString(), passwordeEditText.getText().toString(), verifyPasswordeEditText.getText().toString(),emailEditText.getText().toString() );

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true skips the default back handling, which would only finish the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent mainIntent = new Intent(this, LoginActivity.class);
      startActivity(mainIntent);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
