package com.ibm.mobile.uib.plugins.core.comms.messaging;

import com.ibm.mobile.uib.plugins.PluginManager;
import com.ibm.mobile.uib.plugins.core.prefs.PreferencesManager;

import java.util.Calendar;

/**
 * 
 * Action
 * 
 */
public final class Action {

    private String label = null;

    private String topic = null;

    private String response = null;

    private String key = null;

    private boolean closeWindow = true;
    
    /**
     * Fetched once on first use and cached for all actions.
     */
    private static PreferencesManager.GeneralPreference gp = null;

    /**
     * Constructor
     * 
     * @param label
     *            menu item
     * @param topic
     *            action topic
     * @param response
     *            message
     * @param key
     *            action key
     * @param closeWindow
     *            whether to close window or not after response
     */
    public Action(String label, String topic, String response, String key, boolean closeWindow) {
        this.label = label;
        this.topic = topic;
        this.response = response;
        this.key = key;
        this.closeWindow = closeWindow;
    }

    /**
     * Get label for this action
     * 
     * @return
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the response for this action
     * 
     * @return
     */
    public String getResponse() {
        return response;
    }

    /**
     * Get the topic to publish response on
     * 
     * @return
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Get action key
     * 
     * @return
     */
    public String getKey() {
        return key;
    }

    /**
     * Get close window
     * 
     * @return
     */
    public boolean getCloseWindow() {
        return closeWindow;
    }

    /**
	 * Send the response for this action
	 * 
	 */
    public void respond() {

        ConnectionPool pool;

        // Does nothing when no plugin is registered as "Connection Pool". That name has to match
        // the one ConnectionPool passes to its constructor.
        if ((pool = (ConnectionPool) PluginManager.getManager().getPlugin("Connection Pool")) != null) {
            String payload = processSubstitutionTags(getResponse());
            // The one-argument Source uses the default broker from preferences.
            Message msg = new Message(new Source(getTopic()), payload);
            try {
                // Null publish properties. Publish failures are printed, not rethrown.
                pool.publish(msg, null);
            } catch (CommsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the substitution tags in the payload with their values
     * 
     * @param payload
     * @return the payload with tags substituted, or "" if payload is null
     */
    private String processSubstitutionTags(String payload) {
        /*
         * These could be defined in an xml file
         */
        String name = "$name";
        String timestamp = "$time";
        String input = "$input";

        // A null response is published as an empty payload.
        if (payload == null) {
            return "";
        }
        // Only the first occurrence of each tag is replaced. Any other '$' character is left out
        // of the result.
        int nameIndex = payload.indexOf(name);
        int timestampIndex = payload.indexOf(timestamp);
        int inputIndex = payload.indexOf(input);

        StringBuffer fullPayload = new StringBuffer();
        int inputLength = input.length();
        int payloadLength = payload.length();
        /*
         * Quite a cludgy way of doing this but Strings don't have enough
         * function calls
         */
        if (nameIndex == -1 && timestampIndex == -1 && inputIndex == -1) {
            // With no tags, the payload is returned as is, including any '$' characters.
            return payload;
        }

        for (int i = 0; i < payloadLength; i++) {

            char a = payload.charAt(i);

            if (a != '$') {
                fullPayload.append(a);
                /* If not substitution char then print the character */
            } else if (i == nameIndex) {
                /* If substitution char then print extended substitution tag */
                fullPayload.append(getGeneralPrefs().getDefaultClientID());
                // "$name" is 5 characters: this skips 4 and the loop's i++ skips the last. A tag
                // at 0 resumes copying at 5.
                i = i + 4;
            } else if (i == timestampIndex) {
                Calendar c = Calendar.getInstance();
                // Appended in Date.toString form.
                fullPayload.append(c.getTime());
                // "$time" is also 5 characters long.
                i = i + 4;
            } else if (i == inputIndex) {
                // The end is kept within the payload, for a tag that ends it.
                payload.substring(i + inputLength, Math.min(i + inputLength + 1, payloadLength));
                /* need to code for input */
            }
        }

        return fullPayload.toString();
    }
    
    private static PreferencesManager.GeneralPreference getGeneralPrefs() {
        if (gp == null) {
            gp = PreferencesManager.getInstance().getGeneralPreferences();
        }
        return gp;
    }
    
}
