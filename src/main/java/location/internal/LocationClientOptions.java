/*
 * Empty options type that satisfies ApiOptions and carries no settings.
 */
package location.internal;

public final class LocationClientOptions implements com.google.android.gms.common.api.Api.ApiOptions {
}
