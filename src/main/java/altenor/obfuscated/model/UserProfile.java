/*
 * What a device sync is asked to send: the user's id, name and email, and the custom properties.
 * Null properties leave the stored ones unchanged.
 */
package altenor.obfuscated.model;

import org.json.JSONObject;

public class UserProfile {
    private final String userId;
    private final String name;
    private final String email;
    private final JSONObject properties;

    public UserProfile(String userId, String name, String email, JSONObject properties) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.properties = properties;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
