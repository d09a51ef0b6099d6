/*
 * Base activity giving subclasses a confirm dialog whose positive button runs the caller's
 * listener and whose negative button only closes it.
 */
package com.sysavo.bubujingx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sysavo.bubujingx.util.IData;

public class BaseActivity extends Activity implements IData {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void showDialog(String title ,String msg ,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Only an empty title is skipped; any other value is set as the title.
		if(!"".equals(title)){
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.setPositiveButton(getText(R.string.queding).toString(), listener);
		dialog.setNegativeButton(getText(R.string.quxiao).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.show();
	}
	
}
