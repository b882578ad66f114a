// The host's start, in place of a device: gives it the external storage and the documents provider
// that a phone has, then launches the activity that the manifest names for the launcher, as the device's launcher would.
package com.evnetor.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public final class Host {

	public static Activity launch() throws ClassNotFoundException {
		ShadowEnvironment.addExternalDir("sdcard");
		Robolectric.setupContentProvider(DocumentsStub.class, DocumentsStub.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
