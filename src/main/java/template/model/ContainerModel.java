/*
 * A MapModel subtype that adds only an empty nested Marker interface.
 */
package template.model;

public interface ContainerModel extends MapModel {

    interface Marker {
    }
}
