/*
 * Sends the typed user and password to the shared CameraClient. Before that it installs a listener
 * that opens the camera list on LOGIN_OK and otherwise shows the returned text in the hint view.
 * The register button replaces this screen with RegisterActivity.
 */
package com.rendania.P2PCam264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltavan.camwf.R;

import org.json.JSONArray;

public class LoginActivity extends SherlockActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
  }

  public void login(View view) {
    final TextView hintTextView = (TextView) findViewById(R.id.hintTextView);
    // Cleared so that a hint from an earlier attempt does not stay up while the new request runs.
    hintTextView.setText("");
    EditText userEditText = (EditText) findViewById(R.id.userEditText);
    EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);

    // Must come before login, because login reports input errors through this listener and send
    // captures the listener that is current when it starts.
    CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
      @Override
      public void serverResult(String results, JSONArray data) {
        if (results.equals("LOGIN_OK"))
          startActivity(new Intent(LoginActivity.this, CameraListActivity.class));
        else
          hintTextView.setText(results);
      }
    });
    CameraClient.shareCameraClient().login(userEditText.getText().toString(), passwordEditText.getText().toString());
  }

  public void register(View view) {
    startActivity(new Intent(this, RegisterActivity.class));
    finish();
  }
}
