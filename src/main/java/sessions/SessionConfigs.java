/*
 * Immutable value holder for session settings, each nullable to mean unset. equals and hashCode
 * compare all five fields in the same order, so two instances with equal fields are
 * interchangeable in sets and maps, and toString prints every field.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigs {
    private final Boolean sessionEnabled;
    private final Double samplingRate;
    private final Integer restartTimeout;
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;

    public SessionConfigs(Boolean sessionEnabled, Double samplingRate, Integer restartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.samplingRate = samplingRate;
        this.restartTimeout = restartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getRestartTimeout() {
        return this.restartTimeout;
    }

    public final Double getSamplingRate() {
        return this.samplingRate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs sessionConfigs = (SessionConfigs) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so an unset
        // field matches only another unset field.
        if (!Intrinsics.areEqual(this.sessionEnabled, sessionConfigs.sessionEnabled) || !Intrinsics.areEqual(this.samplingRate, sessionConfigs.samplingRate) || !Intrinsics.areEqual(this.restartTimeout, sessionConfigs.restartTimeout) || !Intrinsics.areEqual(this.cacheDuration, sessionConfigs.cacheDuration) || !Intrinsics.areEqual(this.cacheUpdatedTime, sessionConfigs.cacheUpdatedTime)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field's hash, 0 when null, is added to the running total and multiplied by 31
        // before the next field is added. With only sessionEnabled set to TRUE, 1231 times 31 four
        // times gives 1136854351, and cacheUpdatedTime adds nothing.
        Boolean enabled = this.sessionEnabled;
        int lastHash = 0;
        int hashCode = (enabled == null ? 0 : enabled.hashCode()) * 31;
        Double rate = this.samplingRate;
        int hashCode2 = (hashCode + (rate == null ? 0 : rate.hashCode())) * 31;
        Integer timeout = this.restartTimeout;
        int hashCode3 = (hashCode2 + (timeout == null ? 0 : timeout.hashCode())) * 31;
        Integer duration = this.cacheDuration;
        int hashCode4 = (hashCode3 + (duration == null ? 0 : duration.hashCode())) * 31;
        Long updatedTime = this.cacheUpdatedTime;
        if (updatedTime != null) {
            lastHash = updatedTime.hashCode();
        }
        return hashCode4 + lastHash;
    }

    @Override
    public String toString() {
        // The label names differ from the field names for the sampling rate and restart timeout.
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.samplingRate + ", sessionRestartTimeout=" + this.restartTimeout + ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ')';
    }
}
