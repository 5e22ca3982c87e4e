/*
 * Notification carrying a provider name, room id, token, channel, integer expiry value and message
 * key.
 */
package com.melnotia.maimai.net.model.jce;

public class TokenChangeNotify {

    public String provider;
    public long roomId;
    public String token;
    public String channel;
    public int expireAt;
    public String messageKey;

    /**
     * Lists all six fields, with string values in single quotes and the token printed as it is.
     */
    @Override
    public String toString() {
        return "TokenChangeNotify{" +
                "provider='" + provider + '\'' +
                ", roomId=" + roomId +
                ", token='" + token + '\'' +
                ", channel='" + channel + '\'' +
                ", expireAt=" + expireAt +
                ", messageKey='" + messageKey + '\'' +
                '}';
    }
}
