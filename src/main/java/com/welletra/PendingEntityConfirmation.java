/*
 * Records one player's pending entity request: the entity type, the number of matches counted when
 * the request was made, and the server tick at which it lapses.
 */
package com.welletra;

import java.util.UUID;

import net.minecraft.class_1299;

public class PendingEntityConfirmation {
    private final UUID playerUuid;
    private final class_1299<?> entityType;
    private final long createdAtTick;
    private final long expiresAtTick;
    private final int matchCount;

    public PendingEntityConfirmation(UUID playerUuid, class_1299<?> entityType, long createdAtTick, long timeoutTicks, int matchCount) {
        this.playerUuid = playerUuid;
        this.entityType = entityType;
        this.createdAtTick = createdAtTick;
        // The expiry is fixed at construction, as the creation tick plus the timeout in ticks.
        this.expiresAtTick = createdAtTick + timeoutTicks;
        this.matchCount = matchCount;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public class_1299<?> getEntityType() {
        return entityType;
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
     * Inclusive: with creation at tick 100 and a timeout of 100, tick 200 already counts as
     * expired.
     */
    public boolean isExpired(long currentTick) {
        return currentTick >= expiresAtTick;
    }

    public double getRemainingSeconds(long currentTick) {
        long remainingTicks = expiresAtTick - currentTick;
        // The answer is 0 once expired. At tick 150 with expiry at 200, 50 ticks remain, giving
        // 2.5 seconds.
        return Math.max(0, remainingTicks / 20.0);
    }
}
