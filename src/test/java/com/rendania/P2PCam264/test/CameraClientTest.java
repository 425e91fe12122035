/*
 * Robolectric test of CameraClient.login. One listener stores each server result in a volatile
 * field. assertLogin sends a login, busy-waits until the field is set, and compares it with the
 * expected code or localized message. The cases cover an empty user, an empty password, success,
 * special characters and a wrong password.
 */
package com.rendania.P2PCam264.test;

import android.test.AndroidTestCase;

import com.rendania.P2PCam264.App;
import com.rendania.P2PCam264.CameraClient;
import com.beltavan.camwf.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CameraClientTest extends AndroidTestCase
{
  /**
   * volatile so the busy-wait in assertLogin sees the write made by the listener.
   */
  volatile String resultsString_;
  public CameraClientTest()
  {

  }

  protected void setUp() throws Exception
  {
    super.setUp();
    System.out.println("setUp");
  }

  @Test
  public void testLogin()
  {
    System.out.println("testLogin");

    CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
      @Override
      public void serverResult(String results,JSONArray data) {
        System.out.println("assertEquals");
        resultsString_ = results;
      }
    });

  	assertLogin("", "12", App.getResourceString(R.string.user_empty));
  	assertLogin("yrf", "", App.getResourceString(R.string.password_empty));
  	assertLogin("yrf", "123", "LOGIN_OK");
  	assertLogin("yrf*# ", "123", App.getResourceString(R.string.input_not_special));
    assertLogin("yrf", "12", "LOGIN_FAIL");
  }

  private void assertLogin(String userString,String passwordString,String resultString)
  {
    // Reset before each login so the loop waits for this call's result; there is no timeout, so a
    // missing result spins forever.
    resultsString_ = null;
    CameraClient.shareCameraClient().login(userString,passwordString);
    while(true)
    {
      if(resultsString_ != null) break;
    }
    assertEquals(resultString,resultsString_);
  }
}
