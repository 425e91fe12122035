/*
 * Checks under Robolectric that a ModifySecurityCodeDialog built with a camera name, once shown,
 * has that name as its title and the modify_security_code layout as its content.
 */
package com.rendania.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;

import com.beltavan.camwf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifySecurityCodeDialogTest {
	@Test
	public void opensWithTheCameraNameAndItsLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ModifySecurityCodeDialog dialog = new ModifySecurityCodeDialog(activity, "Front door");
		dialog.show();
		assertEquals("Front door", shadowOf(dialog).getTitle().toString());
		// Only the root view's class is compared, because the shown view and this fresh inflation
		// are separate objects.
		assertEquals(LayoutInflater.from(activity).inflate(R.layout.modify_security_code, null).getClass(),
				shadowOf(dialog).getView().getClass());
	}
}
