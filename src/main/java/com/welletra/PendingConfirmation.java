package com.welletra;

import java.util.UUID;

import net.minecraft.class_2248;

/**
 * Represents a pending confirmation for a mass-breaking operation.
 * Includes timeout tracking to auto-cancel expired requests.
 */
public class PendingConfirmation {
    private final UUID playerUuid;
    private final class_2248 blockType;
    private final long createdAtTick;
    private final long expiresAtTick;
    private final int matchCount;

    public PendingConfirmation(UUID playerUuid, class_2248 blockType, long createdAtTick, long timeoutTicks, int matchCount) {
        this.playerUuid = playerUuid;
        this.blockType = blockType;
        this.createdAtTick = createdAtTick;
        // Example: created at tick 1,000 with a 100-tick timeout, it expires at 1,100.
        this.expiresAtTick = createdAtTick + timeoutTicks;
        this.matchCount = matchCount;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public class_2248 getBlockType() {
        return blockType;
    }

    public long getCreatedAtTick() {
        return createdAtTick;
    }

    public long getExpiresAtTick() {
        return expiresAtTick;
    }

    public int getMatchCount() {
        return matchCount;
    }

    /**
     * Checks if this confirmation has expired.
     * @param currentTick The current server tick
     * @return true if the confirmation has expired
     */
    public boolean isExpired(long currentTick) {
        // Inclusive, so the example above is already expired at tick 1,100. A timeout of 0 expires
        // at creation.
        return currentTick >= expiresAtTick;
    }

    /**
     * Gets the remaining time in seconds.
     * @param currentTick The current server tick
     * @return Remaining seconds (zero once expired)
     */
    public double getRemainingSeconds(long currentTick) {
        long remainingTicks = expiresAtTick - currentTick;
        // At tick 1,050 this gives 2.5. Past expiry the negative value is clamped to 0.
        return Math.max(0, remainingTicks / 20.0);
    }
}
