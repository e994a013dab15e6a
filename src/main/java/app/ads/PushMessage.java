/*
 * Holds one push's title and description, tied to its PushConfig.
 */
package app.ads;

public class PushMessage {
    public String title;
    public String description;
    final PushConfig owner;

    public PushMessage(PushConfig pushConfig) {
        owner = pushConfig;
    }
}
