/*
 * One stored metric: its row id and its JSON text.
 */
package altenor.obfuscated.model;

public class Metric {
    private final long id;
    private final String json;

    public Metric(long id, String json) {
        this.id = id;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public String getJson() {
        return json;
    }
}
