/*
 * Alert dialog showing the modify_security_code layout with the given name as title; the
 * constructor is protected, so only this package or subclasses build it.
 */
package com.rendania.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.beltavan.camwf.R;

public class ModifySecurityCodeDialog extends AlertDialog {
	protected ModifySecurityCodeDialog(Context context,String name) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.modify_security_code, null);
		this.setView(view);
		this.setTitle(name);

	}

}
