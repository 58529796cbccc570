// Stand-in for the IronSource mediation SDK: a tracking event, an id with its data.
package integration.ads.tracking;

import org.json.JSONObject;

public final class AdEvent {
    public final int id;
    public final JSONObject data;
    public final long timestamp;

    public AdEvent(int id, JSONObject data) {
        this.id = id;
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "AdEvent{id=" + id + ", data=" + data + "}";
    }
}
