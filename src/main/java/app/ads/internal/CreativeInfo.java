/*
 * Holds a creative id and its demand source in final fields; toString quotes each value and prints
 * a null field as 'null'.
 */
package app.ads.internal;

/**
 * Creative info
 */
public class CreativeInfo {

    public final String id;
    public final String demandSource;

    public CreativeInfo(String id, String demandSource) {
        this.id = id;
        this.demandSource = demandSource;
    }

    @Override
    public String toString() {
        return "CreativeInfo{" +
                "id='" + id + '\'' +
                ", demandSource='" + demandSource + '\'' +
                '}';
    }
}
