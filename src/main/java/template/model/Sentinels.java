/*
 * Four distinct instances, each of its own anonymous class, so under default equality none equals
 * another.
 */
package template.model;

public interface Sentinels {
    Sentinels FIRST_SENTINEL = new Sentinels() {
    };
    Sentinels SECOND_SENTINEL = new Sentinels() {
    };
    Sentinels THIRD_SENTINEL = new Sentinels() {
    };
    Sentinels FOURTH_SENTINEL = new Sentinels() {
    };

}
