package dev.oblemex;

import java.util.UUID;

/**
 * Direction arrives as null, higher or lower.
 */
public record TwinSession(UUID targetId, int offset, String direction) {
    
    /**
     * Calculates the ping value the source player should set to.
     * 
     * @param targetBasePing The target player's base ping (latency)
     * @param offset The requested offset
     * @param direction "higher" or "lower" (optional)
     * @param actualPing The source player's actual physical ping
     * @return Desired ping value (never below actualPing, as latency cannot be lower than RTT)
     */
    public static int calculateDesiredPing(int targetBasePing, int offset, String direction, int actualPing) {
        int desired;
        if (direction == null) {
            desired = targetBasePing;
        } else {
            if (direction.equalsIgnoreCase("higher")) {
                desired = targetBasePing + offset;
            } else {
                // Any other non-null direction subtracts. Example: base 40 and offset 30 give 10,
                // which is raised to actualPing if that is higher.
                desired = targetBasePing - offset;
            }
        }
        
        return Math.max(desired, actualPing);
    }
}
