/*
 * Empty interface with no members, usable only as a type marker.
 */
package app.network;

public interface ApiMarker {
}
