package b.e.h;

/**
 * Declares no members, so implementing it adds only the type.
 */
public interface TintMarker {
}
