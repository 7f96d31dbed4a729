/*
 * Holds the fluid type, the match count and the expiry tick of one player's pending liquid
 * request, which the caller checks against the current server tick.
 */
package com.welletra;

import java.util.UUID;

import net.minecraft.class_3611;

/**
 * Represents a pending confirmation for a mass-liquid-removing operation.
 * Includes timeout tracking to auto-cancel expired requests.
 */
public class PendingLiquidConfirmation {
    private final UUID playerUuid;
    private final class_3611 fluidType;
    private final long createdAtTick;
    private final long expiresAtTick;
    private final int matchCount;

    public PendingLiquidConfirmation(UUID playerUuid, class_3611 fluidType, long createdAtTick, long timeoutTicks, int matchCount) {
        this.playerUuid = playerUuid;
        this.fluidType = fluidType;
        this.createdAtTick = createdAtTick;
        // The expiry is computed once here, so a timeout change in the config does not affect a
        // request that already exists.
        this.expiresAtTick = createdAtTick + timeoutTicks;
        this.matchCount = matchCount;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public class_3611 getFluidType() {
        return fluidType;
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
     * The boundary tick counts as expired: it uses the same >= rule as the other pending request
     * classes.
     */
    public boolean isExpired(long currentTick) {
        return currentTick >= expiresAtTick;
    }

    public double getRemainingSeconds(long currentTick) {
        // Negative remaining ticks are clamped to 0. With 30 ticks left, the result is 1.5
        // seconds.
        long remainingTicks = expiresAtTick - currentTick;
        return Math.max(0, remainingTicks / 20.0);
    }
}
