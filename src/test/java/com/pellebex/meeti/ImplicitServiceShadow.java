/*
 * Shadows ContextImpl with the service-intent check emptied. Like any custom Robolectric shadow,
 * it takes effect only where the test configuration lists it.
 */
package com.pellebex.meeti;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;

/**
 * The host's part: the app targets SDK 20, where a service may be started by its action string;
 * Robolectric refuses that whatever the target, so this lets the intent through. Host.runStartedServices
 * resolves it through the manifest's intent-filters.
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
