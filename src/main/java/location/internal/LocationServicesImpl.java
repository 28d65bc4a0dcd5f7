/*
 * Declares LocationServicesApi but adds no members of its own.
 */
package location.internal;

public final class LocationServicesImpl implements locationapi.LocationServicesApi {
}
