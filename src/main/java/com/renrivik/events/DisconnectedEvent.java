package com.renrivik.events;

public class DisconnectedEvent extends Event {
    /**
     * Only TIMEOUT has usesReconnect() true. Every other type, including UNEXPECTED, reports
     * false.
     */
    public static enum DisconnectType {
        UNEXPECTED(false, "Connection lost"),

        MANUAL(false, "Disconnected"),

        //this happens when we reach a point in the disconnect/reconnection lifecycle where we
        //try to reconnect and it fails.
        TIMEOUT(true, "Connection timed out"),

        BAD_CREDENTIALS(false, "Login failed"),

        POLICY_VIOLATION(false, "Account temporarily blocked"),

        //we opened too many connections to the server.
        RESOURCE_CONSTRAINT(false, "Server too busy.");

        private final boolean useReconnect;
        /**
         * Fixed text for each type, e.g. BAD_CREDENTIALS gives "Login failed".
         */
        private final String description;

        DisconnectType(boolean useReconnect, String description) {
            this.useReconnect = useReconnect;
            this.description = description;
        }

        public boolean usesReconnect() {
            return useReconnect;
        }

        public String getDescription() {
            return description;
        }
    }

    private final DisconnectType type;

    private final String message;

    public DisconnectType getType() {
        return type;
    }

    /**
     * Description of what caused the disconnect.  This may be null.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Neither argument is checked, so type can be null as well as message.
     */
    public DisconnectedEvent(String message, DisconnectType type) {
        this.message = message;
        this.type = type;
    }

    @Override
    public String toString() {
        return "DisconnectedEvent{" +
                "type=" + type +
                ", message='" + message + '\'' +
                '}';
    }
}
